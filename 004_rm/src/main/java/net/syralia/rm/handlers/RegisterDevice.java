package net.syralia.rm.handlers;

import java.util.ArrayList;
import java.util.List;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.MaxChecker;
import net.syralia.dp.srvcomp.attributes.MinChecker;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.ServiceNotAllowedException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Register a device with its accounts.<p>
 */
public class RegisterDevice extends AbstractHandler {

    public static final String NAME = "register_device";
    private static final int MIN_ACCT = 1;
    private static final int MAX_ACCT = 10;

    private RelationshipManager rm;

    public RegisterDevice() {
        super(NAME);
        this.rm = new RelationshipManager();
        addChecker(new MinChecker(hc.ACCOUNT, MIN_ACCT));
        addChecker(new MaxChecker(hc.ACCOUNT, MAX_ACCT));
    }

    /**
     * Registers the device with the accounts in the request and returns its
     * status. A device that is already registered is rejected.
     *
     * @param ps ParameterSource
     * @throws BadParameterException
     * @return Result
     */
    public Result execute(ParameterSource ps) throws BadParameterException {
        Document doc = ps.getDocument();

        // validate basic structure
        validate(doc);
        StringBuffer buff = new StringBuffer();

        String devID = getID(doc);

        try {
            DeviceIdentifier did = getDID(devID);

            /*
             * This first call will prevent registration if the device is already
             * registered.
             */
            verifyNotRegistered(did);

            // this call must be made BEFORE the registration
            List accts = getAccounts(doc, did);

            rm.registerDevice(did, accts);

            // check for a LKA
            String lka = getLKA(doc);
            if (lka != null) {
                rm.setLastKnownAddress(did, lka);
            }

            // get current status
            String status = rm.getDeviceStatus(did);

            buff.append(hc.X_HEADER);
            buff.append(hc.X_RESULT);

            append(buff, hc.ID, devID);
            append(buff, hc.ERROR, "");
            append(buff, hc.STATUS, status);

            buff.append(hc.X_END_RESULT);
        }
        catch (ServiceNotAllowedException x) {
            appendExceptionInfo(devID, buff,
                                "No services available  or service not allowed for device.");
        }
        catch (OrphanedDeviceException x) {
            appendExceptionInfo(devID, buff,
                                "This device has  no offering and cannot be registered.");
        }
        catch (Exception x) {
            appendExceptionInfo(devID, buff, x);
        }

        return new RequestResult(parseResult(buff.toString()));
    }

    /**
     * Builds the accounts from the account elements of the given document,
     * verifying each service for the device. <p>
     *
     * @param doc the request document
     * @param did the device identifier
     */

    private List getAccounts(Document doc, DeviceIdentifier did) throws
        ServiceNotAllowedException, PersistenceException,
        OrphanedDeviceException {
        List accountList = new ArrayList();

        String offering = this.rm.getDeviceOfferingName(did);

        // verify that an offering has been set for this device before
        // proceeding.

        if (offering == null) {
            throw new OrphanedDeviceException(this);
        }

        NodeList nodes = doc.getElementsByTagName(hc.ACCOUNT);

        for (int i = 0; i < nodes.getLength(); i++) {
            Element el = (Element) nodes.item(i);

            String serviceName = getText(el, hc.SERVICE);
            String acctName = getText(el, hc.ACCT_NAME);
            String login = getText(el, hc.LOGIN);
            String pwd = getText(el, hc.PWD);
            String acctInfo = getText(el, hc.ACCT_INFO);

            rm.verifyService(did, serviceName); { //throws ServiceNotAllowedException

               DeviceAccount account = new DeviceAccount(did, acctName,
                        serviceName, login, pwd, acctInfo);
               accountList.add(account);
             }
         }

        return accountList;
    }


    /**
     * Returns the last known address from the given document.<p>
     *
     * @param doc Document
     */
    private String getLKA(Document doc) {
        return getText(doc, hc.LKA);
    }

    private void verifyNotRegistered(DeviceIdentifier did) throws
        AlreadyRegisteredException {
        RelationshipManager rm = new RelationshipManager();

        if (rm.isEnabled(did)) {
            throw new AlreadyRegisteredException(this);
        }
    }

    /* Exceptions for special conditions. */

    /**
     * OrphanedDeviceException.
     */
    static class OrphanedDeviceException extends Exception {

        private final RegisterDevice owner;

        public OrphanedDeviceException(RegisterDevice owner) {
            super("orphaned device");
            this.owner = owner;
        }

    }

    /**
     * AlreadyRegisteredException.
     */
    static class AlreadyRegisteredException extends Exception {

        private final RegisterDevice owner;

        public AlreadyRegisteredException(RegisterDevice owner) {
            super("already registered");
            this.owner = owner;
        }

    }


}
