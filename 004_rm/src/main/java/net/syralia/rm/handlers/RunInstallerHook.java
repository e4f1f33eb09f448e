/*
 * Runs the relationship manager's installer hook on request and ignores the request's parameters.
 * Success gives an empty id and a fixed status text, and any exception gives an error result.
 */
package net.syralia.rm.handlers;

import net.syralia.appproto.BadParameterException;
import net.syralia.appproto.ParameterSource;
import net.syralia.appproto.Result;
import net.syralia.rm.facade.RelationshipManager;

public class RunInstallerHook extends AbstractHandler {

	public static final String NAME = "run_installer_hook";

	public RunInstallerHook() {
		super(NAME);
	}

	public Result execute(ParameterSource params) throws BadParameterException {
		// The document is fetched but never validated or read.
		params.getDocument();

		StringBuffer response = new StringBuffer();
		try {

			RelationshipManager rm = new RelationshipManager();
			rm.getInstallerHook().install();

			response.append(hc.XML);
			response.append(hc.RESULT_BEGIN);

			append(response, hc.ID, hc.BLANK);
			append(response, hc.ERROR, hc.BLANK);
			append(response, hc.STATUS, "ran installer hook");

			response.append(hc.RESULT_END);
		} catch (Exception e) {
			appendExceptionInfo("", response, e);
		}

		return new RequestResult(parseResult(response.toString()));

	}

}
