package net.syralia.dp.webadmin;

import java.util.Calendar;
import java.util.Date;

/**
 * The days the reports cover, taken when the object is made: today, yesterday, the first day
 * of the last 7 and the last 30 days before today, and the first day of all (the epoch). Each
 * is the start (midnight, local time) of its day.
 */
public class ReportDates
{
	private Date today;
	private Date yesterday;
	private Date days7;
	private Date days30;

	public ReportDates()
	{
		// Cut to local midnight first, so every date below is also a midnight.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		today = c.getTime();
		// Steps back from the previous date. For day D: yesterday is D-1, days7 is D-1-6 = D-7,
		// and days30 is D-7-23 = D-30.
		c.add(Calendar.DATE, -1);
		yesterday = c.getTime();
		c.add(Calendar.DATE, -6);
		days7 = c.getTime();
		c.add(Calendar.DATE, -23);
		days30 = c.getTime();
	}

	public Date getToday()
	{
		return today;
	}

	public Date getYesterday()
	{
		return yesterday;
	}

	public Date getDays7()
	{
		return days7;
	}

	public Date getDays30()
	{
		return days30;
	}

	public Date getAll()
	{
		// Returns a new Date on each call, unlike the other getters, which return the instances
		// stored at construction.
		return new Date(0);
	}
}
