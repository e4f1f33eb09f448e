package net.syralia.dp.apisrvint;

public interface DDNSManager {

    /**
     * Interface name
     */
    public static final String NAME = "DDNSManager";

    /**
     * Obtain the current DDNSClient
     * @return The instance of the DDNSClient, null if none
     */
    public DDNSClient getDDNSClient(String zone);
}
