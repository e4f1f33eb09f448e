/*
 * Unregisters the device named by the request id and answers with its status, read afterwards so
 * that it shows the state after unregistering. Failures become an error result carrying the id.
 */
package net.syralia.rm.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.rm.facade.DeviceIdentifier;
import net.syralia.rm.facade.RelationshipManager;

import org.w3c.dom.Document;

public class UnregisterDevice extends AbstractHandler {
	
	public static final String NAME = "unregister_device";
	
	/**
	 * One instance per handler, shared by all of its execute calls.
	 */
	private RelationshipManager rm = new RelationshipManager();
	
	
	public UnregisterDevice() {
		super(NAME);
	}

	public Result execute(ParameterSource params) throws BadParameterException
	{
		Document doc = params.getDocument();
		// Validation outside the try lets a BadParameterException propagate to the caller instead
		// of becoming an error result.
		validate(doc);
		String id = getID(doc);
		
		StringBuffer response = new StringBuffer();
		try {
			DeviceIdentifier did = getDID(id);
			
			rm.unregisterDevice(did);
			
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
