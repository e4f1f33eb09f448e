package net.syralia.dp.webadmin.property;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.syralia.util.PropertyConstants;

import org.apache.struts.action.ActionMapping;

/**
 * Struts form for the RADIUS settings. It implements PropertyConstants so the constants can be
 * used without qualification.
 */
public final class RadiusPropertyForm extends AbstractPropertyForm implements
        PropertyConstants {
    /**
     * Commented as accepting either a host name or an IP address. No format check is made in this
     * class.
     */
    private String hostName;

    private int authPort;

    private int acctPort;

    private String authProtocol;

    /**
     * Kept as plain text and returned unchanged by its getter.
     */
    private String globalSharedSecret;

    private int authTimeout;

    private int authRetries;

    private String authStrategy;

    private boolean authAutoUserCreate;

    private String authAutoUserSpace;

    /**
     * Choices for authAutoUserSpace. They are set by the caller and not filled in by reset.
     */
    private List spaceSelection;

    /**
     * CHAP becomes the protocol default whenever the form is reset, so a request that omits
     * authProtocol saves CHAP. Other fields keep their previous values, including the
     * authAutoUserCreate checkbox, which reset does not clear.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        authProtocol = "CHAP";
    }

    /**
     * @return Returns the acctPort.
     */
    public int getAcctPort() {
        return acctPort;
    }

    /**
     * @param acctPort
     *            The acctPort to set.
     */
    public void setAcctPort(int acctPort) {
        this.acctPort = acctPort;
    }

    /**
     * @return Returns the authPort.
     */
    public int getAuthPort() {
        return authPort;
    }

    /**
     * @param authPort
     *            The authPort to set.
     */
    public void setAuthPort(int authPort) {
        this.authPort = authPort;
    }

    /**
     * @return Returns the authProtocol.
     */
    public String getAuthProtocol() {
        return authProtocol;
    }

    /**
     * @param authProtocol
     *            The authProtocol to set.
     */
    public void setAuthProtocol(String authProtocol) {
        this.authProtocol = authProtocol;
    }

    /**
     * @return Returns the authRetries.
     */
    public int getAuthRetries() {
        return authRetries;
    }

    /**
     * @param authRetries
     *            The authRetries to set.
     */
    public void setAuthRetries(int authRetries) {
        this.authRetries = authRetries;
    }

    /**
     * @return Returns the authTimeout.
     */
    public int getAuthTimeout() {
        return authTimeout;
    }

    /**
     * @param authTimeout
     *            The authTimeout to set.
     */
    public void setAuthTimeout(int authTimeout) {
        this.authTimeout = authTimeout;
    }

    /**
     * @return Returns the hostName.
     */
    public String getHostName() {
        return hostName;
    }

    /**
     * @param hostName
     *            The host name or IP address to set.
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    /**
     * @return Returns the globalSharedSecret.
     */
    public String getGlobalSharedSecret() {
        return globalSharedSecret;
    }

    /**
     * @param globalSharedSecret
     *            The globalSharedSecret to set.
     */
    public void setGlobalSharedSecret(String globalSharedSecret) {
        this.globalSharedSecret = globalSharedSecret;
    }

    /**
     * @return Returns the authAutoUserCreate.
     */
    public boolean isAuthAutoUserCreate() {
        return authAutoUserCreate;
    }

    /**
     * @param authAutoUserCreate
     *            The authAutoUserCreate to set.
     */
    public void setAuthAutoUserCreate(boolean authAutoUserCreate) {
        this.authAutoUserCreate = authAutoUserCreate;
    }

    /**
     * @return Returns the authStrategy.
     */
    public String getAuthStrategy() {
        return authStrategy;
    }

    /**
     * @param authStrategy
     *            The authStrategy to set.
     */
    public void setAuthStrategy(String authStrategy) {
        this.authStrategy = authStrategy;
    }

    public List getSpaceSelection() {
        return spaceSelection;
    }

    public void setSpaceSelection(List spaceSelection) {
        this.spaceSelection = spaceSelection;
    }

    /**
     * @return Returns the authAutoUserSpace.
     */
    public String getAuthAutoUserSpace() {
        return authAutoUserSpace;
    }

    /**
     * @param authAutoUserSpace
     *            The authAutoUserSpace to set.
     */
    public void setAuthAutoUserSpace(String authAutoUserSpace) {
        this.authAutoUserSpace = authAutoUserSpace;
    }

}
