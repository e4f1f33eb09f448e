package com.pelviza.config.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class RciCommandTest {

	/**
	 * Returns the request exactly as the command writes it, decoded as UTF-8.
	 */
	static String request(RciCommand command) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		command.writeToStream(new DataOutputStream(out));
		return out.toString("UTF-8");
	}

	/**
	 * Feeds the XML to the command as the device's reply.
	 */
	static void reply(RciCommand command, String xml) throws Exception {
		command.readResult(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void requestWritesParametersWithoutFilteredGroups() throws Exception {
		KvpNode params = new KvpNode();
		KvpNode system = new KvpNode("system");
		system.addChild(new KvpNode("contact", "R&D <lab>"));
		params.addChild(system);
		KvpNode alarms = new KvpNode("mgmt_server_alarms");
		alarms.addChild(new KvpNode("mgmt_link_down", "on"));
		alarms.setHiddenAttribute("soft_attr", "1");
		params.addChild(alarms);
		RciCommand set = new RCIv1SetSetting(params);
		// The filtered group, which carries hidden attribute soft_attr=1, is left out of the
		// request. The & < > in the contact come out escaped.
		set.setXmlFilter(new KvpNodeAttributeFilter("soft_attr", "1", false, true));
		assertEquals("<rci_request version=\"1.1\"><set_setting><system><contact>R&amp;D &lt;lab&gt;</contact></system>"
				+ "</set_setting></rci_request>", request(set));
		// With no filter every group is written, including the alarm group.
		set.setXmlFilter(null);
		assertTrue(request(set).indexOf("<mgmt_server_alarms><mgmt_link_down>on</mgmt_link_down></mgmt_server_alarms>") != -1);
		assertEquals("<rci_request version=\"1.1\"><query_state></query_state></rci_request>", request(new RCIv1QueryState()));
	}

	@Test
	public void replyBecomesTheResultWithErrorsWhereTheyBelong() throws Exception {
		RciCommand query = new RCIv1QuerySetting();
		// The error sits under nosuch, so it belongs to that group and not to the root. An empty
		// <location/> reads back as "".
		reply(query, "<rci_reply version=\"1.1\"><query_setting><system><contact>R&amp;D</contact><location/></system>"
				+ "<nosuch><error id=\"1\"><desc>unknown group</desc></error></nosuch></query_setting></rci_reply>");
		assertEquals("R&D", query.getResultData().getChild("system").getChild("contact").getStringValue());
		assertEquals("", query.getResultData().getChild("system").getChild("location").getStringValue());
		assertFalse(query.getResultData().hasLocalErrors());
		assertTrue(query.getResultData().getChild("nosuch").hasLocalErrors());
		assertTrue(query.hasErrors());
		assertEquals(1, ((RciCommandError)query.getErrors().iterator().next()).getId());
		// An error directly under the command element lands on the root.
		reply(query, "<rci_reply version=\"1.1\"><query_setting><error id=\"3\"><desc>unknown command</desc></error>"
				+ "</query_setting></rci_reply>");
		assertTrue(query.getResultData().hasLocalErrors());
		// clearResult drops the errors. addProcessingError reports a failure for which no reply
		// exists.
		query.clearResult();
		assertFalse(query.hasErrors());
		query.addProcessingError("no reply");
		assertTrue(query.hasErrors());
	}
}
