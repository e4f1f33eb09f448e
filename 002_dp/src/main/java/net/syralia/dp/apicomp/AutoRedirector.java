/*
 * Strategy that, when executed, turns a configured host name and IP address into URLs of the form
 * scheme, address, slash, and gathers the ones built into a list local to the call. A malformed
 * address is not thrown to the caller but logged to the context's session as a major exception
 * entry.
 */
package net.syralia.dp.apicomp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.syralia.dp.api.Context;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.Strategy;
import net.syralia.dp.apicomp.log.MajorExLog;

public class AutoRedirector implements Strategy
{ 
    private static final String SCHEME = "en://";
    private static final String SLASH = "/";
    private String host;
    private String ip;

    public AutoRedirector(String host, String ip)
    {
        setRedirectHost(host);
        setRedirectIP(ip);
    }

    public void setRedirectHost(String host)
    {
        this.host = host;
    }

    public void setRedirectIP(String ip)
    {
        this.ip = ip;
    }

    public void execute(Context context)
    {
        Session session = context.getSession();

        try
        {
            URL hostURL, ipURL;
            List list = new ArrayList();

            // If building the host URL throws, the IP URL is never built, because the exception
            // leaves the try block at once.
            hostURL = createURL(host);
            ipURL = createURL(ip);

            if(hostURL != null)
                list.add(hostURL);
            if(ipURL != null)
                list.add(ipURL);
        }
        catch(MalformedURLException e)
        {
            session.log(e.getMessage(), new MajorExLog(this));
        }
    }

    private URL createURL(String address) throws MalformedURLException
    {
        StringBuffer sb = new StringBuffer();

        sb.append(SCHEME).append(address).append(SLASH);

        return new URL(sb.toString());
    }
}
