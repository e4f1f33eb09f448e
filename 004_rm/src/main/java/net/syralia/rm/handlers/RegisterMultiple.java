/*
 * Handles a register_multiple request. It validates the request document and reads the device id,
 * offering, device count, an optional service host and the account entries. Through one
 * RelationshipManager it adds the offering, links a service to it, creates a range of devices and
 * registers the accounts to that range. The reply is an XML result holding the device status, or
 * error details from appendExceptionInfo; either one is parsed and wrapped in a RequestResult.
 */
package net.syralia.rm.handlers;

import java.util.ArrayList;
import java.util.List;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.MaxChecker;
import net.syralia.dp.srvcomp.attributes.MinChecker;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.DeviceTypeInfo;
import net.syralia.rm.facade.DuplicateOfferingException;
import net.syralia.rm.facade.DuplicateServiceException;
import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegisterMultiple extends AbstractHandler {

	public static final String NAME = "register_multiple";

	/**
	 * Created with the handler and shared by every execute call on this instance.
	 */
	private RelationshipManager rm = new RelationshipManager();

	public RegisterMultiple() {
		super(NAME);

		// These checkers are registered here and applied later by validate in execute.
		addChecker(new MinChecker(hc.ACCOUNT, 1));
		addChecker(new MaxChecker(hc.ACCOUNT, 1));
		addChecker(new ValueChecker(hc.OFFERING));
		addChecker(new ValueChecker(hc.DEVICE_TYPE));

	}

	public Result execute(ParameterSource params) throws BadParameterException {
		Document doc = params.getDocument();

		// Validation runs outside the try, so a BadParameterException reaches the caller instead
		// of becoming an error result.
		validate(doc);

		String id = getID(doc);
		String offering = getOffering(doc);
		int numDevices = getCount(doc);

		StringBuffer response = new StringBuffer();
		try {
			DeviceIdentifier did = getDID(id);

			// The steps run in this order: add the offering, add the optional host service, link
			// the first account's service to the offering, then create and register the devices.
			addOffering(offering);

			Service service = getService(doc);
			if(service != null) {
				addService(service);
			}

			List accts = getAccounts(doc, did);

			// Only the first parsed account's service is linked to the offering, and any failure
			// here goes to the catch below as an error result.
			addService(offering, ((DeviceAccount)accts.get(0)).getService());

			DeviceTypeInfo type = new DeviceTypeInfo(getDT(doc));

			// Both range calls use the same device id and count, so numDevices from getCount (0
			// when the count cannot be parsed) sizes both of them.
			rm.addDevicesByRange(type, did, offering, numDevices);

			rm.registerDevicesByRange(did, numDevices, accts);

			String status = rm.getDeviceStatus(did);

			response.append(hc.XML);
			response.append(hc.RESULT_BEGIN);

			append(response, hc.ID, id);
			append(response, hc.ERROR, hc.BLANK);
			append(response, hc.STATUS, status);

			response.append(hc.RESULT_END);
		} catch (Exception e) {

			appendExceptionInfo(id, response, e);
		}

		return new RequestResult(parseResult(response.toString()));

	}

	/**
	 * Builds one DeviceAccount per account element, in document order and all tied to the same
	 * device id, reading each field from inside its element.
	 */
	private List getAccounts(Document doc, DeviceIdentifier did) {

		List accts = new ArrayList();

		NodeList nl = doc.getElementsByTagName(hc.ACCOUNT);
		for (int i = 0; i < nl.getLength(); i++) {
			Element acct = (Element) nl.item(i);
			String svc = getText(acct, hc.SERVICE);
			String name = getText(acct, hc.NAME);
			String login = getText(acct, hc.LOGIN);
			String password = getText(acct, hc.PASSWORD);
			String acct_info = getText(acct, hc.ACCT_INFO);
			accts.add(new DeviceAccount(did, name, svc, login, password, acct_info));
		}

		return accts;
	}

	/**
	 * Only the first service-host element is read; null means there is none, and execute then
	 * skips adding a host.
	 */
	private Service getService(Document doc) {
		NodeList nl = doc.getElementsByTagName(hc.SERVICE_HOST);
		if(nl.getLength() > 0) {
			Element svc = (Element) nl.item(0);
			String name = getText(svc, hc.NAME);
			String ip = getText(svc, hc.IP);
			String host = getText(svc, hc.HOST);
			String repTarget = getText(svc, hc.REPTARGET);
			return new Service(name, ip, host, repTarget);
		}
		else {
			return null;
		}
	}

	/**
	 * An offering that already exists is accepted, while any other failure propagates.
	 */
	private void addOffering(String offering) throws Exception {
		try {
			rm.addOffering(offering);
		}
		catch(DuplicateOfferingException doe) {
			// offering already exists
		}
	}

	/**
	 * Any exception from linking propagates, since no duplicate case is swallowed here.
	 */
	private void addService(String offering, String service) throws Exception {
		rm.addService(offering, service);
	}

	private void addService(Service svc) throws Exception {
		try {
			rm.addService(svc);
		}
		catch(DuplicateServiceException dse) {
			// service already exists
		}
	}

	private String getDT(Document doc) {
		return getText(doc, hc.DEVICE_TYPE);
	}

	private String getOffering(Document doc) {
		return getText(doc, hc.OFFERING);
	}

	/**
	 * For example, "12" gives 12, while text that is not an integer, such as "twelve", gives 0.
	 */
	private int getCount(Document doc) {
		String count = getText(doc, "count");
		try {
			return Integer.parseInt(count);
		}
		catch(NumberFormatException nfe) {
			return 0;
		}
	}

}
