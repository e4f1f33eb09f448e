/*
 * Holds one sample of connection statistics: the peak count, the connection-seconds total and the
 * interval length. The values are either passed in directly or read from a StatMessage.
 * toCanonical flattens the sample into a list in a fixed order, and toString renders a readable
 * line with the average.
 */
package net.syralia.dp.connection;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import net.syralia.dp.api.Loggable;
import net.syralia.util.log.StatMessage;

public class ConnectionNumber implements Loggable {

	private static final String TEXT = "Simultaneous Connections";
	private static final String DATE_FORMAT = "MM/dd/yy hh:mm:ss a";
	
	private Date eventTime = null;
	
	private int max;
	private int integrated;
	private int interval;
	
	static final int CODE = 4;
	
	public ConnectionNumber(int max, int integrated, int interval) {
		this.max = max;
		this.integrated = integrated;
		this.interval = interval;
	}
	
	public ConnectionNumber(StatMessage msg) {
		eventTime = msg.getTime();
		
		max = msg.getValueInt();
		integrated = msg.getValueInt2();
		interval = msg.getValueInt3();
	}
	
	public int getCode() {return CODE;}
	public String getText() {return TEXT;}
	/**
	 * Appends six entries in fixed order: the code, a 0, an empty string in the date slot, then
	 * max, integrated and interval. The eventTime taken from a message is never written out.
	 */
	public void toCanonical(List v) {
		v.add(new Integer(CODE));
		v.add(new Integer(0));	
		v.add("");	//do not need the date here
		v.add(new Integer(max));
		v.add(new Integer(integrated));
		v.add(new Integer(interval));	
	}
	@Override
	public String toString() {
    	DecimalFormat df = new DecimalFormat("###,###.##");
    	
		StringBuilder b = new StringBuilder();
		b.append(TEXT).append(": ");
		b.append("maximum = ").append(max);
		b.append(", average = ");
		// A zero or negative interval prints n/a, which also keeps the division below from
		// running. For example, integrated 7200 over interval 3600 prints 2/sec.
		if (interval <= 0) b.append("n/a.");
		else {
			b.append(df.format(integrated * 1.0 / interval)).append("/sec.");
		}
		return b.toString();
	}
	public Loggable getNested() {return null;}
	public Loggable getNested(int i) {return null;}
	
}
