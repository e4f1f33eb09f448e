/*
 * Handles the admin form that creates, edits or deletes device records through
 * RelationshipManager, and keeps the separate host-name registry in HostNameUtils in step with
 * each change. perform first checks logon, access level and the address, host-name and count
 * fields, then branches on the form's action. A create builds a DeviceSetInfo from the typed IDs
 * via parseDeviceIDList and prepareDeviceSet, while update and delete walk the form's selection
 * list. One chain of handlers turns facade exceptions from any branch into Struts ActionErrors,
 * and processErrors trims that list before it is put in the session under "err" for the previous
 * screen.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.api.srvint.DeviceLicenseException;
import net.syralia.dp.webadmin.DefaultAction;
import net.syralia.protocol.common.Identifier;
import net.syralia.rm.db.DisplayListMgr;
import net.syralia.rm.facade.AddDeviceHookException;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.DeviceSetInfo;
import net.syralia.rm.facade.DuplicateDeviceException;
import net.syralia.rm.facade.PersistenceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.RestrictedException;
import net.syralia.rm.facade.UnknownDeviceException;
import net.syralia.rm.facade.UnknownOfferingException;
import net.syralia.rm.utility.HostNameUtils;
import net.syralia.rm.utility.URLUtils;
import net.syralia.util.log.Log;

import org.apache.struts.action.ActionError;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

/**
 * Saves new or edited device record.
 * Works on a DeviceForm. <br>
 *
 */

public class SaveDeviceAction extends DefaultAction {

    public SaveDeviceAction() {
        super();
    }

    /**
     * Returns the logon, failure, success or previous screen, or a mapping forward for an action
     * it does not handle itself. Errors are placed in the session attribute "err" rather than the
     * request.
     */
    public ActionForward perform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {

        /////////////////////////////////////////////////////
        // INIT
        /////////////////////////////////////////////////////

        getLocale(request);
        HttpSession session = request.getSession();

        DeviceForm deviceForm = (DeviceForm) form;
        String doAction = deviceForm.getAction();
        String successMessage = "";
        boolean success = true;

        MessageResources messageResources = getResources();
        ActionErrors errors = new ActionErrors();

        // A form with no action is treated as a create.
        if (doAction == null) {
            doAction = "create";
        }

        /////////////////////////////////////////////////////
        // VALIDATION
        /////////////////////////////////////////////////////

        if (!isLoggedOnUser(request)) {
            return toLogonScreen();
        }

        try {
            // Any exception from the authorization check itself is logged and leads to the failure
            // screen, while a plain refusal returns to the previous screen.
            if (!isAuthorizedUser(request, 5)) {
                saveError(errors, "error.accesslevel");
                return toPreviousScreen(mapping);
            }
        } catch (Exception e) {
            logMinor(e.getMessage(), true);
            saveError(errors, "error.accesslevel");
            return toFailureScreen(mapping);
        }

        // validate LKA
        String lka = deviceForm.getLastKnownAddress();
        // Only a non-empty address is checked; an empty or null one passes and is later stored as
        // given.
        if (lka != null && lka.length() > 0 && URLUtils.hasUnsafeCharacters(lka)) {
            errors.add("ipAddr", new ActionError("error.ipAddress.invalid"));
        }

        // validate host name valid
        String hostName = deviceForm.getHostName();
        if (hostName != null && hostName.length() > 0) {
            try {
                // assertInvalidName signals a bad name by throwing, and the exception's message
                // becomes the argument of the error text.
                HostNameUtils.assertInvalidName(hostName);
            } catch (Exception e) {
                errors.add("hostName", new ActionError("error.deviceHostName.invalid", e.getMessage()));
            }
        }

        // validate deviceCount is a non-negative integer
        String sDeviceCount = deviceForm.getDeviceCount();
        int nDeviceCount = 0;
        try {
            if (sDeviceCount != null && sDeviceCount.length() > 0) {
                // A blank field leaves the count at 0. "abc" fails in parseInt and "-2" fails the
                // sign test, and both end in the same devcount error.
                nDeviceCount = Integer.parseInt(sDeviceCount);
                if (nDeviceCount < 0) {
                    throw new Exception("Negative integer");
                }
            }
        } catch (Exception e) {
            errors.add("devcount", new ActionError("error.deviceCount.invalid"));
        }

        // All three field checks run before this point, so every field error is reported together
        // and nothing has been changed in the store yet.
        if (!errors.empty()) {
            session.setAttribute("err", errors);
            return toPreviousScreen(mapping);
        }

        /////////////////////////////////////////////////////
        // BEGIN BUSY BLOCK
        /////////////////////////////////////////////////////

        // defaults
        boolean delayUpdates = false;

        try {

            // fetch selection list
            List selectionList = deviceForm.getSelectionList();
            // The size is taken once here; the update branch uses it to decide whether address and
            // host name may be changed, which only happens for a single selected device.
            int selectionListCount = selectionList.size();

            // init iteration
            Iterator selectionListIter = selectionList.iterator();

            // One manager per request, shared by whichever branch runs.
            RelationshipManager relMgr = new RelationshipManager();

            // retrieve update values
            String restricted = deviceForm.getRestricted();

            // eval ADD DEVICE rules
            if ("create".equalsIgnoreCase(doAction)) {

                // build the device set from the entered IDs and optional range

                DeviceSetInfo dsi = prepareDeviceSet(parseDeviceIDList(deviceForm.getDeviceId(),
                                                                       relMgr,
                                                                       deviceForm.getSkipExistingDevices(),
                                                                       errors),
                                                     nDeviceCount);

                int deviceSetInfoCount = dsi.size();
                // With exactly one device, a host name already in the registry stops the create
                // before addDevices runs, so no record is written.
                if (deviceSetInfoCount == 1 && HostNameUtils.isDuplicate(deviceForm.getHostName())) {
                    throw new DuplicateHostNameException(this);
                }

                // initialize the device attributes based on the values given
                dsi.setType(deviceForm.getDeviceTypeName());
                dsi.setOfferingName(deviceForm.getOfferingName());
                // Any value other than "restricted", ignoring case, creates unrestricted devices.
                dsi.setRestricted(restricted.equalsIgnoreCase("restricted"));

                // create device and commit

                relMgr.addDevices(dsi, deviceForm.getSkipExistingDevices());

                // set remainder of values for a single device
                if (deviceSetInfoCount == 1) {
                    // The address and host name fields describe one device, so they are applied
                    // only when the set holds a single ID; for a list or range they are ignored.
                    String lastKnownAddress = deviceForm.getLastKnownAddress();
                    String demID = dsi.getDeviceInfo().getId().toString();
                    relMgr.setLastKnownAddress(relMgr.getDID(demID), lastKnownAddress);

                    String newHostName = deviceForm.getHostName();
                    relMgr.setHostName(relMgr.getDID(demID), newHostName);

                    // handled externally to the persistence facility
                    HostNameUtils.addDeviceHostName(demID, newHostName);
                }

                // build add success message and log it
                successMessage = getCreateMessage(dsi, deviceSetInfoCount, messageResources);

                // Replaces whatever was selected in the form before the create with the IDs of the
                // new set.
                saveSelectionList(dsi, deviceForm);

            // eval UPDATE DEVICE rules
            } else if ("update".equalsIgnoreCase(doAction)) {

                String changeType = deviceForm.getDeviceTypeName();
                String lastKnownAddress = deviceForm.getLastKnownAddress();
                String newHostName = deviceForm.getHostName();

                while (selectionListIter.hasNext()) {
                    String demID = (String) selectionListIter.next();

                    // support device type change?
                    if (!"{No change}".equalsIgnoreCase(changeType)) {
                        relMgr.setDeviceTypeByRange(relMgr.getDID(demID), 1, changeType);
                    }

                    // support offering change?
                    // but only change if a real option is selected
                    String offeringName = deviceForm.getOfferingName();
                    // An empty value or the "{Multiple}" placeholder keeps each device's current
                    // offering.
                    if (offeringName != null && offeringName.length() > 0 && !"{Multiple}".equalsIgnoreCase(offeringName)) {
                        relMgr.setOffering(relMgr.getDID(demID), offeringName);
                    }

                    // support restrict?
                    if ("restricted".equalsIgnoreCase(restricted)) {
                        // A restricted value other than these two, such as an empty one, leaves
                        // the restriction unchanged.
                        relMgr.restrictDevicesByRange(relMgr.getDID(demID), 1);
                    } else if ("unrestricted".equalsIgnoreCase(restricted)) {
                        relMgr.unrestrictDevicesByRange(relMgr.getDID(demID), 1);
                    }

                    DeviceIdentifier did = relMgr.getDID(demID);
                    // The old name is read before any change because it is needed both to write it
                    // back unchanged and to remove it from the registry.
                    String oldHostName = relMgr.getHostName(did);

                    // ONLY handle last known address and host name change if single
                    if (selectionListCount > 1) {
                        // With several devices selected the shared address and host name fields do
                        // not apply, so each device's own stored values are written back
                        // unchanged.
                        relMgr.setLastKnownAddress(did, relMgr.getLastKnownAddress(did));
                        relMgr.setHostName(did, oldHostName);
                    } else {

                        relMgr.setLastKnownAddress(did, lastKnownAddress);

                        // handled externally to the persistence facility
                        HostNameUtils.removeDeviceHostName(did.toString(), oldHostName);

                        // The old name was removed from the registry just above so that keeping
                        // the same name is not seen as a duplicate of itself. On a real duplicate
                        // the old entry is put back and the exception is thrown before
                        // setHostName.
                        if (HostNameUtils.isDuplicate(newHostName)) {
                            HostNameUtils.addDeviceHostName(did.toString(), oldHostName);
                            throw new DuplicateHostNameException(this);
                        }

                        relMgr.setHostName(did, newHostName);
                        // handled externally to the persistence facility
                        HostNameUtils.addDeviceHostName(did.toString(), newHostName);

                        // The comparison ignores case, so changing "Dev1" to "dev1" does not
                        // trigger the reconnect note.
                        if (!oldHostName.equalsIgnoreCase(newHostName)) {
                            delayUpdates = true;
                        }
                    }
                }

                // build success message and log it
                successMessage = "Edited " + sDeviceCount + " device(s)";

                if (delayUpdates) {
                    // When a host name changed, this note replaces the edit count as the message.
                    successMessage = "Note host name change will not take effect until the device reconnects";
                }

            // eval DELETE DEVICE rules
            } else if ("delete".equalsIgnoreCase(doAction)) {

                int deletedCount = 0;
                while (selectionListIter.hasNext()) {

                    String demID = (String) selectionListIter.next();
                    // handled externally to the persistence facility

                    String deviceHostName = relMgr.getHostName(relMgr.getDID(demID));
                    // The host name is read and removed from the registry before the record itself
                    // is deleted.
                    HostNameUtils.removeDeviceHostName(deviceHostName);

                    relMgr.deleteDevicesByRange(relMgr.getDID(demID), 1);
                    deletedCount++;
                }

                // build delete message - no msg key
                successMessage = "Deleted " + deletedCount + " device(s)";

            } else {

                // any other action goes to its matching forward, or back to the view
                ActionForward actionForward = mapping.findForward(doAction);
                // Unknown actions fall back to the "view" forward; either return skips the display
                // reset and the success and error handling below.
                if (actionForward == null) {
                    logInfo("No matching forward for action: " + doAction);
                    return mapping.findForward("view");
                } else {
                    logInfo("Handling EMC action: " + doAction);
                    return actionForward;
                }
            }

            // make displays reset
            DisplayListMgr.getDLM(session).reset();
            logInfo(successMessage);

        } catch (AddDeviceHookException adhe) {
            // Each handler clears success and adds a global error whose key names the facade check
            // that failed. The RuntimeException and Exception handlers come last and catch
            // whatever the specific ones do not.
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("device.add.hook.failure", adhe.getMessage()));
            logMinor("Add device failed for the following reason: " + adhe.getMessage(), true);
        } catch (UnknownDeviceException ude) {
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.unknownDevice", ude.getMessage()));
            logInfo("Unknown device ID: " + ude.getMessage());
        } catch (UnknownOfferingException unge) {
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.unknownOffering", deviceForm.getOfferingName()));
            logInfo(unge.getMessage());
        } catch (DuplicateDeviceException dupe) {
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.alreadyExists", dupe.getMessage()));
            logInfo("Device " + dupe.getMessage() + " already exists.");
        } catch (PersistenceException pe) {
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.persistenceExcpn", pe.getMessage()));
            logSysError("Offering details could not be retrieved. " + pe.getMessage());
        } catch (RestrictedException re) {
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.restrOffering"));
            logInfo("Unable to add device: the specified offering has no available services");
        } catch (DeviceLicenseException dle) {
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.insufficientLicenses", dle.getMessage()));
            logInfo("Insufficient Device Licenses. " + dle.getMessage() + " additional license(s) required.");
        } catch (BailoutException e) {
            // parseDeviceIDList has already added one error for each bad or duplicate line before
            // throwing.
            success = false; // no logging, errors recorded already
        } catch (DuplicateHostNameException dhne) {
            success = false; // no logging
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.deviceHostName.duplicate"));
        } catch (RuntimeException rte) {
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.generic", rte.getMessage()));
            logSysError("Error (Runtime): " + rte.getMessage());
            rte.printStackTrace();
        } catch (Exception e) {
            success = false;
            errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.unknown", e.getMessage()));
            logSysError("SaveDeviceAction: Unhandled error in <" + doAction + ">\n" + e.toString());
            e.printStackTrace();
        }

        // process successMessage
        if (success) {
            successMessage80(successMessage, session);
        } else {
            session.setAttribute("deviceErrorMessage", successMessage);
        }

        if (errors == null || (errors != null && errors.empty())) {
            return toSuccessScreen(mapping);
        } else {
            // Long error lists are shortened by processErrors before the previous screen shows
            // them.
            session.setAttribute("err", processErrors(errors));
            return toPreviousScreen(mapping);
        }
    }

    /**
     * Lists of more than four errors are cut to the first three plus one "moreErrors" entry, so
     * five errors become four lines; four or fewer are returned unchanged.
     */
    private ActionErrors processErrors(ActionErrors errors) {
        if (errors.size() > 4) {
            ActionErrors newErrors = new ActionErrors();
            Iterator eit = errors.get();
            int eCount = 0;
            while (eCount < 3 && eit.hasNext()) {
                newErrors.add(ActionErrors.GLOBAL_ERROR, (ActionError) eit.next());
                eCount++;
            }
            newErrors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.moreErrors"));
            return newErrors;
        } else {
            return errors;
        }
    }

    /**
     * Signals a host name already in the registry; perform turns it into the duplicate-host-name
     * error. It carries the action that raised it.
     */
    static public class DuplicateHostNameException extends Exception {
        private final SaveDeviceAction action;

        public DuplicateHostNameException(SaveDeviceAction action) {
            this.action = action;
        }
    }

    /**
     * Thrown only by parseDeviceIDList after it has recorded its own errors, so perform's handler
     * adds nothing more.
     */
    private static class BailoutException extends Exception {
        private final SaveDeviceAction action;

        private BailoutException(SaveDeviceAction action) {
            this.action = action;
        }
    }

    private void logSysError(String message) {
        Log.log(this, message, 4, 6144);
    }

    /**
     * Each line of the input is split on CR and LF, which skips blank lines, and is passed through
     * createDeviceIdString to a DeviceIdentifier. The TreeSet drops repeats and yields the IDs in
     * sorted order. Every line is checked before bailing out, so all format and duplicate errors
     * are reported together.
     */
    private List parseDeviceIDList(String inputIDs, RelationshipManager relMgr,
                                   boolean skipExisting, ActionErrors errors) throws BailoutException {
        boolean bailout = false;
        String currentIDStr = null;
        Collection<DeviceIdentifier> deviceIDSet = new TreeSet<DeviceIdentifier>();
        StringTokenizer tokenizedIDList = new StringTokenizer(inputIDs, "\r\n");
        while (tokenizedIDList.hasMoreTokens()) {
            try {
                currentIDStr = tokenizedIDList.nextToken();
                // add returns false for a repeat of an earlier line; with skipExisting set the
                // repeat is simply dropped, otherwise it becomes an error.
                if (!deviceIDSet.add(relMgr.getDID(relMgr.createDeviceIdString(currentIDStr)))) {
                    if (!skipExisting) {
                        bailout = true;
                        logInfo("Duplicate device ID in list: " + currentIDStr);
                        errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.IdDuplicate", currentIDStr));
                    }
                }
            } catch (IllegalArgumentException iae) {
                // A malformed line is reported with the parser's message and the line text, then
                // the loop continues with the next line.
                logInfo("Format error: " + iae.getMessage() + " in ID " + currentIDStr);
                errors.add(ActionErrors.GLOBAL_ERROR, new ActionError("error.device.add.IdFormat", iae.getMessage(), currentIDStr));
                bailout = true;
            }
        }

        if (bailout) {
            throw new BailoutException(this);
        }
        return new ArrayList<DeviceIdentifier>(deviceIDSet);
    }

    /**
     * A count of 0 uses exactly the listed IDs. Otherwise only the first ID, the lowest since the
     * list comes from a TreeSet, starts a range of rangeSize + 1 devices. An ID with count 3 thus
     * yields four devices, and any further listed IDs are ignored.
     */
    private DeviceSetInfo prepareDeviceSet(List deviceIDSet,
                                           int rangeSize) {
        DeviceSetInfo dsi;
        if (rangeSize == 0) {
            dsi = new DeviceSetInfo(deviceIDSet);
        } else {
            Identifier firstDevice = (Identifier) deviceIDSet.iterator().next();
            dsi = new DeviceSetInfo(firstDevice, rangeSize + 1);
        }
        return dsi;
    }

    /**
     * rsvCount is the set size minus the excluded list size. For 5 IDs with 2 excluded it picks
     * the multiple-device text with 3 and appends the skipped text with 2. The ID itself appears
     * only when the set held a single ID.
     */
    private String getCreateMessage(DeviceSetInfo dsi, int deviceIDCount, MessageResources mr) {
        String deviceIdentifier = (deviceIDCount == 1 ?
                                  ": " + dsi.getDeviceInfo().getId().toString() : ".");
        int eListSize = dsi.excludedListSize();
        int rsvCount = deviceIDCount - eListSize;
        String successMessage;

        if (rsvCount == 0) {
            successMessage = mr.getMessage("device.add.success.none");
        } else if (rsvCount == 1) {
            successMessage = mr.getMessage("device.add.success.single", deviceIdentifier);
        } else {
            successMessage = mr.getMessage("device.add.success.multiple", String.valueOf(rsvCount));
        }

        if (eListSize > 0) {
            String skipMessage = mr.getMessage("device.add.skipped", String.valueOf(eListSize));
            successMessage += ("  " + skipMessage);
        }

        return successMessage;
    }

    /**
     * Stores the string form of each ID in the set, in the set's iteration order.
     */
    private void saveSelectionList(DeviceSetInfo dsi, DeviceForm deviceForm) {
        Iterator dsiIter = dsi.iterator();
        List<String> selectionList = new ArrayList<String>();
        while (dsiIter.hasNext()) {
            selectionList.add(((Identifier) dsiIter.next()).toString());
        }
        deviceForm.setSelectionList(selectionList);
    }
}
