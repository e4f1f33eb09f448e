/*
 * Supplies security scheme settings for a URL by handing the lookup to the ServerInfo singleton,
 * which throws if ServerInfo has not been created.
 */
package net.syralia.dp.apicomp;

import java.net.URL;

import net.syralia.edp.common.SecuritySchemeSettings;
import net.syralia.edp.common.SecuritySchemeSource;

public class ApplicationSecuritySource implements SecuritySchemeSource
{
    public ApplicationSecuritySource()
    {
    }

    public SecuritySchemeSettings getSecuritySchemeSettings(URL url)
    {
        return ServerInfo.getInstance().getSecuritySchemeSettings(url);
    }
}
