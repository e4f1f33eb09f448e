/*
 * Form bean for the log settings page. It holds four severity checkboxes, an enabled flag, the
 * selected keywords, the trim settings, the e-mail settings and the core size. All text inputs are
 * kept as raw Strings and are not parsed or checked here. The keyword option list is rebuilt on
 * each call as the "Any Keyword" entry followed by Log.KEYWORDS. reset clears every field, so a
 * request starts from a blank form.
 */
package net.syralia.dp.webadmin.property;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

import net.syralia.util.log.Log;

import org.apache.struts.action.ActionMapping;

/**
 * Log property form for use with JSP pages.
 *
 */

public final class LogPropertyForm
    extends AbstractPropertyForm {

  // --------------------------------------------------------- Public Methods

  /////////////////////////
  // Bean Getter Methods //
  /////////////////////////

  public boolean getEnabled() {

    // A plain boolean field, so it is false unless it was set after the last reset.
    return enabled;
  }

  public boolean getSeverityMajor() {

    return severityMajor;
  }

  public boolean getSeverityMinor() {

    return severityMinor;
  }

  public boolean getSeverityInfo() {

    return severityInfo;
  }

  public boolean getSeverityDebug() {

    return severityDebug;
  }

  public ArrayList getKeywordsLabels() {

    // A new list is built on every call, so a caller can change the result without touching the
    // form or later calls.
    ArrayList keywordsLabels = new ArrayList();

    // "Any Keyword" always sits at index 0, ahead of the log keywords. If Log.KEYWORDS held two
    // entries, the list would have three.
    keywordsLabels.add(KEYWORDS_ANY);

    // Copies the keywords in array order, so the option order on the page follows Log.KEYWORDS.
    for(int i = 0; i < Log.KEYWORDS.length; i++) {
      keywordsLabels.add(Log.KEYWORDS[i]);
    }

    return keywordsLabels;
  }

  public ArrayList getKeywordsValues() {

    // Builds a list with the same entries as getKeywordsLabels, so each option's shown text equals
    // its submitted value.
    ArrayList keywordsLabels = new ArrayList();

    keywordsLabels.add(KEYWORDS_ANY);

    for(int i = 0; i < Log.KEYWORDS.length; i++) {
      keywordsLabels.add(Log.KEYWORDS[i]);
    }

    return keywordsLabels;
  }

  public String[] getSelectedKeywords() {

    // Returns the stored array itself, which is null after reset when nothing has been selected.
    return selectedKeywords;
  }

  public String getTrimRecordNumber() {

    // Kept as text exactly as entered; turning it into a number is left to whatever code reads the
    // form.
    return trimRecordNumber;
  }

  public String getSelectTrimInterval() {

    return selectTrimInterval;
  }

  public String getEmailSmtpHost() {

    return emailSmtpHost;
  }

  public String getEmailSenderAddr() {

    return emailSenderAddr;
  }

  public String getEmailSenderName() {

    return emailSenderName;
  }

  public String getEmailSubjectLine() {

    return emailSubjectLine;
  }

  public String getEmailAddresses() {

    return emailAddresses;
  }

  public String getLogCoreSize() {

    return logCoreSize;
  }

  /////////////////////////
  // Bean Setter Methods //
  /////////////////////////

  public void setEnabled(boolean enabled) {

    this.enabled = enabled;
  }

  public void setSeverityMajor(boolean severityMajor) {

    this.severityMajor = severityMajor;
  }

  public void setSeverityMinor(boolean severityMinor) {

    this.severityMinor = severityMinor;
  }

  public void setSeverityInfo(boolean severityInfo) {

    this.severityInfo = severityInfo;
  }

  public void setSeverityDebug(boolean severityDebug) {

    this.severityDebug = severityDebug;
  }

  public void setSelectedKeywords(String[] keywords) {

    // Stores the caller's array reference as given, without copying it.
    this.selectedKeywords = keywords;
  }

  public void setTrimRecordNumber(String trimRecordNumber) {

    this.trimRecordNumber = trimRecordNumber;
  }

  public void setSelectTrimInterval(String selectTrimInterval) {

    this.selectTrimInterval = selectTrimInterval;
  }

  public void setEmailSmtpHost(String emailSmtpHost) {

    this.emailSmtpHost = emailSmtpHost;
  }

  public void setEmailSenderAddr(String emailSenderAddr) {

    this.emailSenderAddr = emailSenderAddr;
  }

  public void setEmailSenderName(String emailSenderName) {

    this.emailSenderName = emailSenderName;
  }

  public void setEmailSubjectLine(String emailSubjectLine) {

    this.emailSubjectLine = emailSubjectLine;
  }

  public void setEmailAddresses(String emailAddresses) {

    this.emailAddresses = emailAddresses;
  }

  public void setLogCoreSize(String logCoreSize) {

    this.logCoreSize = logCoreSize;
  }

  /////////////////////
  // Superclass Hook //
  /////////////////////

  public void reset(ActionMapping mapping, HttpServletRequest request) {

    // Call superclass
    super.reset(mapping, request);

    // Checkboxes that are left unchecked are not sent in the request. Clearing the booleans here
    // lets an unchecked box read as false once the request values are applied.
    this.enabled                    = false;
    // Null means that no keyword has been chosen.
    this.selectedKeywords           = null;
    this.trimRecordNumber           = null;
    this.selectTrimInterval         = null;
    this.emailSmtpHost              = null;
    this.emailSenderAddr            = null;
    this.emailSenderName            = null;
    this.emailSubjectLine           = null;
    this.emailAddresses             = null;
    this.logCoreSize                = null;
    this.severityMajor              = false;
    this.severityMinor              = false;
    this.severityInfo               = false;
    this.severityDebug              = false;
  }

  // ----------------------------------------------------- Instance Variables

  /** Various properties to trim the log file / table. */
  private String trimRecordNumber = null;

  /** Various configurations for interval trimming. */
  private String selectTrimInterval = null;

  /** Log e-mail settings */
  private String emailSmtpHost = null;

  private String emailSenderName = null;

  private String emailSenderAddr = null;

  private String emailSubjectLine = null;

  private String emailAddresses = null;

  private String logCoreSize = null;

  /** Array of strings for which keywords to trim with */
  private String[] selectedKeywords = null;

  /**
   * The enabled flag and the four severity flags back checkboxes, and reset sets all five back to
   * false.
   */
  private boolean enabled = false;
  private boolean severityMajor = false;
  private boolean severityMinor = false;
  private boolean severityInfo = false;
  private boolean severityDebug = false;

  // -------------------------------------------------------- Static Members

  public static final String SEVERITY_MAJOR = "major";
  public static final String SEVERITY_MINOR = "minor";
  public static final String SEVERITY_INFO = "info";
  public static final String SEVERITY_DEBUG = "debug";

  /**
   * The first entry of both keyword option lists.
   */
  public static final String KEYWORDS_ANY = "Any Keyword";
  public static final String KEYWORDS_DEF = "default";
}
