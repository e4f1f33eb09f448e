package net.syralia.dp.apisrvint;

/**
 * API interface to dynamic DNS client
 */
public interface DDNSClient {

    /**
     * PASS and FAILURE match the boolean results of supersede and delete.
     */
    public static final boolean PASS = true;
    public static final boolean FAILURE = false;

    /**
     * Normal response
     */
    public static final int OPERATION_OK = 2000;

    /**
     * Unable to contact server
     */
    public static final int OPERATION_TIMEOUT = 5000;

    /**
     * Base value for client side error status codes
     */
    public static final int RESPONSE_ERROR_BASE = 5000;

    /**
     * Unknown response
     */
    public static final int RESPONSE_UNKNOWN = -1;

    /**
     * Submit a forward ddns update request
     * @param hostname The FQDN
     * @param ipAddr The IP address
     * @return true on success, false otherwise
     */
    public boolean supersede(String hostname, String ipAddr);

    /**
     * Submit a forward ddns update request
     * @param hostname The FQDN
     * @param ipAddr The IP address
     * @param cacheVal The cache reference to the item
     * @return true on success, false otherwise
     */
    public boolean supersede(String hostname, String ipAddr, String cacheVal);

    /**
     * Delete a forward ddns entry
     * @param hostname the FQDN
     * @return true on success, false otherwise
     */
    public boolean delete(String hostname);

    /**
     * Delete a forward ddns entry
     * @param hostname the FQDN
     * @param ipAddr The IP address
     * @return true on success, false otherwise
     */
    public boolean delete(String hostname, String ipAddr);

    /**
     * Delete a forward ddns entry
     * @param hostname the FQDN
     * @param ipAddr The IP address
     * @param cacheVal the cache reference to the item
     * @return true on success, false otherwise
     */
    public boolean delete(String hostname, String ipAddr, String cacheVal);

    /**
     * Obtain the error message associated with the last transaction
     * @return The error message, null if no error
     */
    public String getErrorMessage();

    /**
     * Obtain the response code associated with the last transaction
     * @return The response code or RESPONSE_UNKNOWN if unknown
     */
    public int getResponseCode();

    /**
     * Indicates if this host is enabled for dynamic dns
     * @return true if enabled false otherwise
     */
    public boolean isDDNSEnabled();

    /**
     * Indicates whether names are to be removed
     * @return true if names are to be removed
     */
    public boolean isRemoveOnDisconnect();
}
