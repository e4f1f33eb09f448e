/*
 * Updates a device account with the name, service, login, password and account info read from the
 * request, after checking the service for that device. The response is the device status, or an
 * error result carrying the id.
 */
package net.syralia.rm.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.dp.srvcomp.attributes.TagChecker;
import net.syralia.dp.srvcomp.attributes.ValueChecker;
import net.syralia.rm.facade.DeviceAccount;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

import org.w3c.dom.Document;

public class UpdateAccount extends AbstractHandler {
	
	public static final String NAME = "update_account";
	
	private RelationshipManager rm = new RelationshipManager();

	
	public UpdateAccount() {
		super(NAME);
		
		// Requires an account element and values for name, service, login and password; account
		// info is read without a checker.
		addChecker(new TagChecker(hc.ACCOUNT));
		addChecker(new ValueChecker(hc.NAME));
		addChecker(new ValueChecker(hc.SERVICE));
		addChecker(new ValueChecker(hc.LOGIN));
		addChecker(new ValueChecker(hc.PASSWORD));
	}
	
	public Result execute(ParameterSource params) throws BadParameterException {
		Document doc = params.getDocument();
		
		validate(doc);
		
		String id = getID(doc);
		
		StringBuffer response = new StringBuffer();
		try {
			DeviceIdentifier did = getDID(id);
			
			// Fields are read from the whole document, not from within the account element.
			String svc = getText(doc, hc.SERVICE);
			String name = getText(doc, hc.NAME);
			String login = getText(doc, hc.LOGIN);
			String password = getText(doc, hc.PASSWORD);
			String acct_info = getText(doc, hc.ACCT_INFO);
			DeviceAccount da = new DeviceAccount(did, name, svc, login, password, acct_info);
			
			// If verifyService throws, updateAccount is skipped and the exception becomes the
			// error response.
			rm.verifyService(did, svc);
			rm.updateAccount(da);

			String status = rm.getDeviceStatus(did);
			
			response.append(hc.XML);
			response.append(hc.RESULT_BEGIN);
			
			append(response, hc.ID, id);
			append(response, hc.ERROR, hc.BLANK);
			append(response, hc.STATUS, status);			
			
			response.append(hc.RESULT_END);		
 		}
		catch(Exception e) {
			appendExceptionInfo(id, response, e);
		}
			
		return new RequestResult(parseResult(response.toString()));
	}


}
