/*
 * Form bean carrying a single value, the SMTP server name, which its setter stores unchanged, null
 * or empty included; reset only defers to the base form.
 */
package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Action Form for smtpserver attributes.
 *
 */
public final class SmtpServerPropertyForm
    extends AbstractPropertyForm
{

    private String smtpServerName;

    public void reset(
        ActionMapping mapping,
        HttpServletRequest request)
    {
        super.reset(mapping,request);
    }
    public void setSmtpServerName(String name) {
        smtpServerName = name;
    }
    public String getSmtpServerName() {
        return smtpServerName;
    }
}
