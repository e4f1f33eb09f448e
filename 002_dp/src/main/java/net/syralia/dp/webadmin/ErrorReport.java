/*
 * Builds a summary of major and minor error counts for a set of servers over several periods,
 * formatted as display strings. The constructor does all the work: it resolves the servers,
 * defines five named time intervals, asks GenServerStats for the two error stats over those
 * intervals, copies any reported errors, and fills the count fields. After construction the object
 * is read only through its getters.
 */
package net.syralia.dp.webadmin;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import net.syralia.dp.db.GenServerStats;
import net.syralia.dp.db.IntStatsList;
import net.syralia.dp.db.ServersListManager;
import net.syralia.dp.db.TimeInterval;

/**
 * Server Error Report implementation.
 */
public class ErrorReport
{
	// major (2) and minor (1) error stat ids
	protected static final int []stats={2, 1};
	/**
	 * Each count is kept as an already formatted string that starts at "0", so a getter still
	 * returns zero for any count the constructor does not set.
	 */
	protected String majorHour  = "0";
	protected String majorToday  = "0";
	protected String majorYesterday = "0";
	protected String majorDays7 = "0";
	protected String majorDays30= "0";
	protected String majorYear = "0";
	protected String minorHour = "0";
	protected String minorToday = "0";
	protected String minorYesterday  = "0";
	protected String minorDays7 = "0";
	protected String minorDays30= "0";
	protected String minorYear = "0";
	protected String allHour = "0";
	protected String allToday= "0";
	protected String allYesterday = "0";
	protected String allDays7 = "0";
	protected String allDays30= "0";
	protected String allYear = "0";
	/**
	 * Set by the constructor to "yes" or "no", depending on whether stats came back for the Today
	 * interval.
	 */
	protected String available = null;

	protected Map serversList = null;
	protected ReportDates rd = null;
	/**
	 * Stays null unless GenServerStats reports errors, so callers must check for null before
	 * reading it.
	 */
	protected HashMap errors = null;
	
	public ErrorReport(int[] serverIDs)
	{
        DecimalFormat fmt;
        // Groups thousands and drops any fraction, so 1234567 becomes "1,234,567" under a locale
        // whose grouping separator is a comma.
        fmt = new DecimalFormat("###,###");

        rd = new ReportDates();
        ServersListManager slm = new ServersListManager(serverIDs);
        serversList = ActivityReport.genServersList(slm.getServers());
            
		// The keys put here must match the names passed to getIntervalStats below. Days7 and
		// Days30 end at yesterday and so leave out today's counts, while All runs through today.
		HashMap tiHolder = new HashMap();
		//get the data into table format           
        tiHolder.put("Today", new TimeInterval(rd.getToday(), rd.getToday()));
        tiHolder.put("Yesterday", new TimeInterval(rd.getYesterday(), rd.getYesterday()));
        tiHolder.put("Days7", new TimeInterval(rd.getDays7(), rd.getYesterday()));
        tiHolder.put("Days30", new TimeInterval(rd.getDays30(), rd.getYesterday()));
        tiHolder.put("All",  new TimeInterval(rd.getAll(), rd.getToday()));

        GenServerStats GSS = new GenServerStats(slm,stats,tiHolder);           
        // The returned errors are copied into this object's own map, which is created on first
        // use.
        HashMap tmp = GSS.getErrors();
        if (tmp !=null)
        {
        	if (errors == null)
        	{
        		errors=new HashMap();
        	}
        	errors.putAll(tmp);
        }
        IntStatsList isTodayRep = GSS.getIntervalStats("Today");
        IntStatsList isYesterdayRep = GSS.getIntervalStats("Yesterday");
        IntStatsList isDays7Rep = GSS.getIntervalStats("Days7");
        IntStatsList isDays30Rep = GSS.getIntervalStats("Days30");
        IntStatsList isAllRep = GSS.getIntervalStats("All");

        // Availability is judged from the Today result alone, and the other four intervals are
        // read whenever Today is present.
        if (isTodayRep != null){
        	available = "yes";
            majorToday = fmt.format(isTodayRep.getStat(2));
            majorYesterday = fmt.format(isYesterdayRep.getStat(2));
            majorDays7 = fmt.format(isDays7Rep.getStat(2));
            majorDays30 = fmt.format(isDays30Rep.getStat(2));
            majorYear = fmt.format(isAllRep.getStat(2));
            minorToday = fmt.format(isTodayRep.getStat(1));
            minorYesterday = fmt.format(isYesterdayRep.getStat(1));
            minorDays7 = fmt.format(isDays7Rep.getStat(1));
            minorDays30 = fmt.format(isDays30Rep.getStat(1));
            minorYear = fmt.format(isAllRep.getStat(1));
            // Each "all" figure is the sum of the minor (1) and major (2) stats before formatting,
            // so 3 minor plus 5 major gives "8".
            allToday = fmt.format(isTodayRep.getStat(1)+isTodayRep.getStat(2));
            allYesterday = fmt.format(isYesterdayRep.getStat(1)+isYesterdayRep.getStat(2));
            allDays7 = fmt.format(isDays7Rep.getStat(1)+isDays7Rep.getStat(2));
            allDays30 = fmt.format(isDays30Rep.getStat(1)+isDays30Rep.getStat(2));
            allYear = fmt.format(isAllRep.getStat(1)+isAllRep.getStat(2));
        	
        }else
        	available = "no";
	}
    
	
    /**
     * 12 is the sum of the major value 8 and the minor value 4 returned below.
     */
    public int getAllSeverity(){
        return 12;
    }
    public int getMinSeverity(){
        return 4;
    }
    public int getMajSeverity(){
        return 8;
    }
	
	public String getMajorHour()
	{
		return majorHour;
	}
	public String getMajorToday()
	{
		return majorToday;
	}
	public String getMajorYesterday()
	{
		return majorYesterday;
	}
	public String getMajorDays7()
	{
		return majorDays7;
	}
	public String getMajorDays30()
	{
		return majorDays30;
	}
	public String getMajorYear()
	{
		return majorYear;
	}
	
	
	public String getMinorHour()
	{
		return minorHour;
	}
	public String getMinorToday()
	{
		return minorToday;
	}
	public String getMinorYesterday()
	{
		return minorYesterday;
	}
	public String getMinorDays7()
	{
		return minorDays7;
	}
	public String getMinorDays30()
	{
		return minorDays30;
	}
	public String getMinorYear()
	{
		return minorYear;
	}
	
	
	public String getAllHour()
	{
		return allHour;
	}
	public String getAllToday()
	{
		return allToday;
	}
	public String getAllYear()
	{
		return allYear;
	}
	public String getAllYesterday()
	{
		return allYesterday;
	}
	public String getAllDays30()
	{
		return allDays30;
	}
	public String getAllDays7()
	{
		return allDays7;
	}
    public ReportDates getReportDates(){
        return rd;
    }
    public Map getServersList(){
        return serversList;
    }
	/**
	 * Returns null when no errors were reported.
	 */
	public HashMap getErrors()
	{
		return errors;
	}
	public String getAvailable()
	{
		return available;
	}	
	
}
