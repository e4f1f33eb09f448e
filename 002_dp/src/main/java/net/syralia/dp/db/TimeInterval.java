package net.syralia.dp.db;

import java.util.Date;

/**
 * A reporting interval of whole days: from the day of start through the day of end, both
 * included. TimeInterval(today, today) is today.
 */
public class TimeInterval
{
	private Date start;
	private Date end;

	/**
	 * Neither date is checked. A start after the end is kept as given.
	 */
	public TimeInterval(Date start, Date end)
	{
		this.start = start;
		this.end = end;
	}

	public Date getStart()
	{
		return start;
	}

	public Date getEnd()
	{
		return end;
	}
}
