package com.pelviza.dms.alarms;

import com.pelviza.config.core.KvpNode;
import com.pelviza.config.core.RciCommandError;

import java.util.ArrayList;

/**
 * The alarm settings a SoftDevice keeps on the server (its soft attribute groups):
 * <pre>
 * mgmt_server_alarms         mgmt_link_down       on | off   alarm when the device's management
 *                                                            connection goes down
 *                            mgmt_link_down_time  seconds    ... and stays down that long (0)
 * mgmt_server_alarm_actions  snmp_notification    on | off   send an SNMP notification for an alarm
 * </pre>
 */
public class AlarmHelper {

	public static final String ALARMS = "mgmt_server_alarms";
	public static final String ACTIONS = "mgmt_server_alarm_actions";
	public static final String LINK_DOWN = "mgmt_link_down";
	public static final String LINK_DOWN_TIME = "mgmt_link_down_time";
	public static final String SNMP_NOTIFICATION = "snmp_notification";
	public static final String ON = "on";

	/** Error ids: a field the group does not have, a value the field does not take. */
	static final int UNKNOWN_FIELD = 2;
	/**
	 * The error ids are set on the result node of the group.
	 */
	static final int INVALID_VALUE = 3;

	/**
	 * Checks the alarm groups of a set's parameters: each one given gets its node in the results,
	 * with an error for each unknown field or invalid value.
	 */
	public static void validateAlarms(KvpNode params, KvpNode results) {
		String[] groups = {ALARMS, ACTIONS};
		for (int g = 0; g < groups.length; g++) {
			KvpNode group = params.getChild(groups[g]);
			if (group == null)
				continue;
			KvpNode result = new KvpNode(groups[g]);
			ArrayList fields = new ArrayList();
			group.getChildren(fields);
			for (int i = 0; i < fields.size(); i++) {
				KvpNode field = (KvpNode)fields.get(i);
				String name = field.getName();
				String value = field.getStringValue();
				// Index 0 is ALARMS and 1 is ACTIONS, so the groups array must keep this order.
				boolean known = g == 0 ? name.equals(LINK_DOWN) || name.equals(LINK_DOWN_TIME) : name.equals(SNMP_NOTIFICATION);
				if (!known)
					result.addError(new RciCommandError(name, UNKNOWN_FIELD, RciCommandError.SERVER, "unknown field " + name));
				else if (name.equals(LINK_DOWN_TIME) ? seconds(value) < 0 : !value.equals(ON) && !value.equals("off"))
					result.addError(new RciCommandError(name, INVALID_VALUE, RciCommandError.SERVER, "invalid value " + value));
			}
			// Any node the results already had for the group is replaced, so checking the same
			// group twice leaves one node. The new node goes last.
			results.removeChild(groups[g]);
			results.addChild(result);
		}
	}

	/**
	 * Returns the number of seconds, -1 if the value is none; "" is 0.
	 */
	static int seconds(String value) {
		// An empty time counts as 0, so the alarm is raised at once.
		if (value.length() == 0)
			return 0;
		try {
			int seconds = Integer.parseInt(value);
			// "30" gives 30; "-5", "abc" and numbers too large for int give -1.
			return seconds < 0 ? -1 : seconds;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
