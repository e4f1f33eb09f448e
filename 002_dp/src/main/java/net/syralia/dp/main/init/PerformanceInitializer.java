package net.syralia.dp.main.init;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

import net.syralia.util.PropertiesManager;
import net.syralia.util.log.Log;
import net.syralia.util.performance.Counters;
import net.syralia.util.performance.ICountersReporter;

import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Singleton that schedules PerformanceReportJob and writes VAL/MIN/MAX report lines for the
 * selected Counters groups to Log, the console or a file.
 */
public class PerformanceInitializer {

  private static String SERVER_FREQ = "server.perf.freq";  //frequency of performance reports generation
  private static final int SERVER_FREQ_DEF = 0;            //by default, the periodic report generation is disabled

  private static String SERVER_OUTPUT = "server.perf.output"; //where shall the reports be sent
  private static String SERVER_OUTPUT_LOG = "log"; //to standard log_ table
  private static String SERVER_OUTPUT_CONSOLE = "console"; //the console
  private static final String SERVER_OUTPUT_DEF = SERVER_OUTPUT_LOG; //by default - to the Log
  //other possibilities: performance log - i.e. the file name. Period.
  private static final int OUTPUT_LOG = 0;
  private static final int OUTPUT_CONSOLE = 1;
  private static final int OUTPUT_PATH = 2;
  private static final int OUTPUT_UNDEFINED = 3;

  private static String SERVER_REPORT_ALL = "all";
  private static String SERVER_REPORT = "server.perf.report";
  private static final String SERVER_REPORT_DEF = SERVER_REPORT_ALL;

  private static final String SERV_PERF_THREAD = "perf_reports"; //name of the thread


  private static final String VALUE_TAG = "VAL";
  private static final String MIN_TAG = "MIN";
  private static final String MAX_TAG = "MAX";

  /**
   * Singleton instance of this class.
   */
  private static PerformanceInitializer instance = null;

  /**
   * if the performance reports are enabled
   */
  private static boolean stopped = false;

  private Counters counters = null;

  /**
   * the total number of groups and counters; needed to decide if groups and counters
   * must be re-initialized, by comparing agains current values of Counters class
   */
  private int nbGroups = 0;
  private int nbCounters = 0;

  /**
   * array of reporters associated with counter groups;
   * some reporters might be null if the group is not in groupIds
   */
  private ICountersReporter[] reporters = null;


  /**
   * the ids of groups which will be reported.
   * for non-selected groups, according array element in reporters[] is null.
   */
  private ArrayList groupIds = null;

  /**
   * true if all groups must be reported; in that case string reportGroup (from configuration)
   * must be equal to SERVER_REPORT_ALL
   */
  private boolean allGroups = false;

  /**
   * just maintaining ords of groups as position in performance counters gave us a hint
   */
  private int[] groupOrd = null;

  /**
   * Output stream if the output is the custom file
   */
  private PrintStream filePrintStream = null;

  /**
   * Output stream if the output is the console
   */
  private PrintStream consolePrintStream = null;


  
  private static final String JOB_REPT     = "Report";  //quartz Name of the Job
  private static final String TRIGGER_REPT = "trReport"; //quartz Name of the trigger
    
  private PerformanceInitializer() {
    //the "System.out" only here, not with reset, etc.
    this.consolePrintStream = LogInitializer.getInstance().getOriginalStandardOut();
  }

  /**
   * Returns singleton instance of this class.
   * @return     singleton instance of this class.
   */
  public static PerformanceInitializer getInstance(){
    if (null == instance){
      instance = new PerformanceInitializer();
    }
    return instance;
  }


  /**
   * sets up the configuration imposed/desired by user in config file
   *
   */
  public void initialize() {
    this.printInfo("Invoking PerformanceInitializer.");
    stopped = false; //it might have been stopped before
    // Clearing counters makes the next genReports rebuild the reporter arrays from the new group
    // selection.
    counters = null; //re-initialize...

    //what groups shall be selected for reporting
    String requestedGroups = PropertiesManager.getInstance().getProperty(SERVER_REPORT, SERVER_REPORT_DEF);

    //what interval shall be used for reports generation
    int repFreq = PropertiesManager.getInstance().getNumericProperty(SERVER_FREQ, SERVER_FREQ_DEF);
    // A frequency of 0 or an empty group list disables reporting before any job is scheduled.
    if ( (repFreq == 0) || (requestedGroups.equals("")) ) {
      this.printInfo("No performance reports configured.");
      return;
    }

    //parse the settings

    this.groupIds = new ArrayList(); //initialize the ids array
    this.allGroups = false;

    //this will decide which groups will be used
    StringTokenizer st = new StringTokenizer(requestedGroups, ",");
    // Tokens are not trimmed, so "a, b" asks for the group " b". Reaching "all" anywhere stops
    // parsing. The tokens already added are then replaced in genReports.
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if (token.equalsIgnoreCase(SERVER_REPORT_ALL)) {
        this.allGroups = true;
        break; //no need to parse other tokens...
      }
      this.groupIds.add(token);
    }

    this.printInfo("Performance reports for groups: " + requestedGroups);

    try {
      StdSchedulerFactory schedulerFactory = new StdSchedulerFactory();
      Scheduler scheduler = schedulerFactory.getScheduler();


      // Engage the Job - first remove any previous schedule
      scheduler.unscheduleJob(TRIGGER_REPT, "Performance");
      JobDetail jobDetail = new JobDetail(JOB_REPT, "Performance", PerformanceReportJob.class);

      SimpleTrigger trigger = new SimpleTrigger(TRIGGER_REPT, "Performance", JOB_REPT, "Performance", new Date(),
              null, SimpleTrigger.REPEAT_INDEFINITELY, repFreq * 1000);

      scheduler.scheduleJob(jobDetail, trigger);
      Log.log(this, "Performance Report generation started. Interval = " + repFreq + " seconds.",
              2, 32768);
      stopped = false;
    } catch (Exception e) {
      Log.log(this, "Unable to start PerformanceReportJob: " + e.toString(), 4,
              32768);
    }

  }


  /**
   * stops the performance report generation
   */
  public void stop() {
    try {
      StdSchedulerFactory schedulerFactory = new StdSchedulerFactory();
      Scheduler scheduler = schedulerFactory.getScheduler();
      scheduler.unscheduleJob(TRIGGER_REPT, "Performance");
      Log.log(this, "Performance Report generation stopped.",
              2, 32768);
      stopped = true;
    } catch (Exception e) {
        Log.log(this, "Unable to stop PerformanceReportJob: " + e.toString(), 4,
                32768);
    }
  }

  public static boolean isStopped() {
    return stopped;
  }


  /**
   * generates reports for all selected groups and all counters
   * invoked by PerformanceReportJob.execute();
   */
  public void genReports() {
    String reportLine = null;
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss.SSS");

    //initialize (or re-initialize) counter groups and reporters
    if ((this.counters == null) || (this.nbGroups != this.counters.getNbGroups()) ||
            ((this.nbCounters != this.counters.getNbCounters()))) {
      this.counters = Counters.getInstance();

      //remember the number of counters
      this.nbCounters = this.counters.getNbCounters();

      if (this.allGroups) {
        //yes - all groups from Counters will be reported
        this.nbGroups = this.counters.getNbGroups();

        //create array of reporters
        this.reporters = new ICountersReporter[this.nbGroups];
        this.groupOrd = new int[this.nbGroups];
        // In "all" mode, groupIds is rebuilt from Counters so that index i matches groupOrd and
        // reporters.
        groupIds.clear();
        for (int i = 0; i < this.nbGroups; i++) {
          groupIds.add(this.counters.getId(i));
          this.groupOrd[i] = i;
          this.reporters[i] = this.counters.getReporter(i);
        }
      } else {
        //only groups from this.groupIds shall be reported
        this.nbGroups = this.groupIds.size();

        //create array of reporters
        this.reporters = new ICountersReporter[this.nbGroups];
        this.groupOrd = new int[this.nbGroups];
        for (int i = 0; i < this.nbGroups; i++) {
          int ord = this.counters.getGroupOrd((String)this.groupIds.get(i));
          this.groupOrd[i] = ord;
          // A requested group that Counters does not know gets ord -1. Its reporter stays null, so
          // the group is skipped in the loop below.
          if( ord != -1 ) this.reporters[i] = this.counters.getReporter(ord);
        }
      }
    }

    //generate all/selected reports
    for (int i = 0; i < this.nbGroups; i++) {
      ICountersReporter reporter = this.reporters[i];
      if( reporter == null) continue; //this group is deactivated
      String reportHeader = "[" + (String)this.groupIds.get(i) + " " + dateFormat.format(new Date()) + " ";

      //report current values;
      int grpOrd = this.groupOrd[i];
      // Rows 0, 1 and 2 are reported as current, minimum and maximum values (VAL, MIN, MAX).
      int[][]cnts = this.counters.getGroup(grpOrd);
      this.print(reportHeader + VALUE_TAG + " " + reporter.getReportRow(cnts[0]) + "]");

      //report minimum and maximum values
      this.print(reportHeader + MIN_TAG + " " + reporter.getReportRow(cnts[1]) + "]");
      this.print(reportHeader + MAX_TAG + " " + reporter.getReportRow(cnts[2]) + "]");
    }


  }

  
  /*****************************************
   *   general output methods (private)    *
   *****************************************/
  private void print(String reportLine) {
    // The output setting is re-read for every line, so a changed property takes effect on the next
    // line.
    switch (getOutput()) {
      case OUTPUT_CONSOLE:
        this.consolePrintStream.println(reportLine);
        break;
      case OUTPUT_PATH:
        this.filePrintStream.println(reportLine);
        break;
      case OUTPUT_LOG:
        Log.log(this, reportLine, 2, 32768);
        break;
      // OUTPUT_UNDEFINED, returned when the file cannot be opened, silently drops the line.
      default:
        break;
    }
  }


  /*
   * used for output of information, error and similar messages, it is NOT used to output reports or their titles
   */
  private void printInfo(String infoMsg) {
    //apart from reports it might make sense to display who is selected.... or abort the init process if nothing...
    switch (getOutput()) {
      case OUTPUT_CONSOLE:
        this.consolePrintStream.println(infoMsg);
        break;
      case OUTPUT_LOG:
        //there is a question about PATH - should info go through the path???
      case OUTPUT_PATH:
        Log.log(this, infoMsg, 2, 32768);
        break;
      default:
        break;
    }
  }

  
  //the output file is opened only once, the first time it is needed
  private int getOutput() {
    //what output have been chosen
    String out = PropertiesManager.getInstance().getProperty(SERVER_OUTPUT, SERVER_OUTPUT_DEF);

    if (out.equalsIgnoreCase(SERVER_OUTPUT_CONSOLE)) {
      return OUTPUT_CONSOLE; //results go to the system output
    }

    if (out.equalsIgnoreCase(SERVER_OUTPUT_LOG)) {
      return OUTPUT_LOG; //DEFAULT - results go through Log standard table
    }

    //specific file path for the output?
    if (this.filePrintStream == null) {
      try {
        this.filePrintStream = new PrintStream(new FileOutputStream(out, true));
      } catch (Exception e) {
        Log.log(this, "Unable to open performance report file " + out + ": " + e.toString(),
                4, 49344);
        return OUTPUT_UNDEFINED;
      }
    }
    return OUTPUT_PATH; //all out through different path
  }



}
