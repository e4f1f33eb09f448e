package net.syralia.dp.webadmin.property;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionMapping;

/**
 * Property form for use with JSP pages.
 *
 */

public final class ReplicationPropertyForm
    extends AbstractPropertyForm {

  // --------------------------------------------------------- Public Methods

  //////////////////////
  // Bean Set Methods //
  //////////////////////

  public void reset(ActionMapping mapping, HttpServletRequest request) {
    // Call superclass
    super.reset(mapping, request);
  }

  // sets the maximum number of replication requests
  public void setRequestMaximum(int max) {
    // No range check is made; the values are passed through exactly as given.
    this.requestMaximum = max;
  }

  // returns the maximum number of replication requests
  public int getRequestMaximum() {
    return requestMaximum;
  }

  // sets the interval between target scans
  public void setTargetScanInterval(int interval) {
    this.targetScanInterval = interval;
  }

  // returns the interval between target scans
  public int getTargetScanInterval() {
    return targetScanInterval;
  }

  // sets the interval between checks of the replication queue
  public void setQueueScanInterval(int interval) {
    this.queueScanInterval = interval;
  }

  // returns the interval between checks of the replication queue
  public int getQueueScanInterval() {
    return queueScanInterval;
  }

  // sets the error queue interval
  public void setErrorQueueInterval(int interval) {
    this.errorQueueInterval = interval;
  }

  // returns the error queue interval
  public int getErrorQueueInterval() {
    return errorQueueInterval;
  }

  // sets whether this server is a publisher
  public void setPublisher(boolean pub) {
    this.publisher = pub;
  }

  // returns whether this server is a publisher
  public boolean isPublisher() {
    return publisher;
  }

  // ----------------------------------------------------- Instance Variables

  private int requestMaximum;
  /**
   * The fields start as 0 and false, and reset does not clear them.
   */
  private int targetScanInterval;
  private int queueScanInterval;
  private int errorQueueInterval;
  private boolean publisher;
}
