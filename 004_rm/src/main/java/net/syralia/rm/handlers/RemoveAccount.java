/*
 * Removes one named account from a device but refuses when the device has exactly one account.
 * Both the refusal and any other failure come back as an error result carrying the id, and success
 * returns the device status after the deletion.
 */
package net.syralia.rm.handlers;

import java.util.List;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

import org.w3c.dom.Document;

public class RemoveAccount extends AbstractHandler {

	/**
	 * Thrown and caught within execute, so its message reaches the client only through
	 * appendExceptionInfo.
	 */
	static class LastAccountDeleteException extends Exception {

		private final RemoveAccount owner;

		public LastAccountDeleteException(RemoveAccount owner, String message) {
			super(message);
			this.owner = owner;
		}
	}

	public static final String NAME = "remove_account";

	public RemoveAccount() {
		super(NAME);
		addChecker(new ValueChecker(hc.NAME));
	}

	public Result execute(ParameterSource params) throws BadParameterException {
		Document doc = params.getDocument();

		validate(doc);

		String id = getID(doc);

		StringBuffer response = new StringBuffer();

		try {
			DeviceIdentifier did = getDID(id);
			RelationshipManager rm = new RelationshipManager();
			List accounts = rm.getAccounts(did);
			// With zero accounts this check passes and deleteAccount is still called.
			if (accounts.size() == 1) {
				throw new LastAccountDeleteException(this, "Attempt to delete last account");
			} else {
				rm.deleteAccount(did, getText(doc, hc.NAME));
			}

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

}
