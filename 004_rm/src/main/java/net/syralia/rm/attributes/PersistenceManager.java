/*
 * Installs each attribute store of the application in a fixed order: service, accounts, messages,
 * device, offering, offering services. APP_NAME is the application name every store passes to its
 * base constructor.
 */
package net.syralia.rm.attributes;

public class PersistenceManager {
    public static final String APP_NAME = "RelationshipManager";

    public static void initialize() throws Exception {
	PersistentService pService = new PersistentService();
	// An exception from any install stops the sequence, so the stores after it are not installed.
	pService.install();
	PersistentAccounts pAccounts = new PersistentAccounts();
	pAccounts.install();
	PersistentMessages pMsgs = new PersistentMessages();
	pMsgs.install();
	PersistentDevice pDevice = new PersistentDevice();
	pDevice.install();
	PersistentOffering pOffering = new PersistentOffering();
	pOffering.install();
	PersistentOfferingServices pOfferingServices = new PersistentOfferingServices();
	pOfferingServices.install();
    }

}
