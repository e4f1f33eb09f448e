/*
 * Handles a web-admin request that sends each device's last known address to dynamic DNS under its
 * host name. perform calls refreshDns, which walks the device manager's devices, filters them
 * through the HostName and LKA checks and sends updates through the DDNS client for each device.
 * The update count becomes a session success message, and the request goes to the success forward.
 */
package net.syralia.dp.webadmin.property;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.DDNSClient;
import net.syralia.dp.apisrvint.DDNSManager;
import net.syralia.dp.mgmnt.JmxMBeanConstants;
import net.syralia.protocol.common.DeviceIdentifier;
import net.syralia.util.log.Log;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class RefreshDnsAction extends Action implements JmxMBeanConstants {

  // No-arg constructor.
  public RefreshDnsAction() {}

  String getDefaultAction() {
    return "ddns";
  }

  String getDisplayName() {
    return "Dynamic DNS";
  }

  String getJmxObjectNameString() {
    return "Configuration:name=Server";
  }

  /**
   * Any exception becomes a ServletException with the same text. errorMessage reaches the session
   * only when the failure comes after getSession, so an exception inside refreshDns is logged and
   * rethrown without it.
   */
  public ActionForward perform(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
    throws IOException, ServletException {
    
    HttpSession session = null;
    try {            
      Log.log(this, "DNS Refresh started.", 2, 4096);

      int ddnsRefreshCount = refreshDns();

      String successMessage = "DNS refresh completed. " + ddnsRefreshCount + " updates sent";

      session = request.getSession();
      session.setAttribute("successMessage", successMessage );

      Log.log(this, successMessage, 2, 4096);

      return (mapping.findForward("success"));
    } catch (Exception exception) {
      String exceptionMessage = "DNS refresh failed: " + exception.getMessage();
      
      if( session != null ) session.setAttribute("errorMessage", exceptionMessage ); 
            
      Log.log(this, exceptionMessage, 2, 6144);
            
      throw new ServletException(exceptionMessage);
    }
  }

  /**
   * Counts only updates that supersede accepts. Devices with a null or empty host name or address
   * are skipped, but a missing client or disabled DDNS ends the loop and returns the count so far.
   * For example, with three devices where the first has no host name, the second updates and the
   * third is refused, the result is 1.
   */
  private int refreshDns() {
    DeviceManager dm = ServerInfo.getInstance().getDeviceManager();
    Iterator it = dm.getDevices();
      
    int successfulDnsUpdateCount = 0;
      
    while( it.hasNext() ) {
      DeviceIdentifier deviceIdentifier = (DeviceIdentifier) it.next();

      HostName hostName = new HostName( dm.getHostName( deviceIdentifier ));
                                        
      if( !hostName.isValid() ) continue;

      LKA lka = new LKA( dm.getLastKnownAddress( deviceIdentifier ) );

      if( !lka.isValid() ) continue;
      
      DDNSClient ddnsClient = getDDNSClient( deviceIdentifier.toString() );
                      
      // A missing DDNSManager extension or a missing client for this device stops the refresh for
      // every remaining device.
      if( ddnsClient == null ) break;

      if( !ddnsClient.isDDNSEnabled() ) {
        Log.log(this, "Dynamic DNS is disabled. Refresh attempted stopped.", 2, 4096);
        
        break;
      }
         
      if( ddnsClient.supersede( hostName.hostName, lka.lka ) ) { 
        successfulDnsUpdateCount++;
      } else {
        Log.log(this,"DDNS update failed with error["+ddnsClient.getResponseCode()+"]: " + ddnsClient.getErrorMessage(), 2, 6144);
      }
    }  
      
    return successfulDnsUpdateCount;
  }

  /**
   * Looks up the client by the device identifier's string form and returns null when no
   * DDNSManager extension is registered.
   */
  private DDNSClient getDDNSClient( String macString ) {
    DDNSManager ddnsm = (DDNSManager) ServerInfo.getInstance().getExtension("DDNSManager");

    if( ddnsm != null ) return ddnsm.getDDNSClient( macString );
    else return null;
  }
 
  // nested class 

  final class HostName {
    public String hostName;
  
    public HostName( String hostName ) {
      this.hostName = hostName;
    }
  
    /**
     * Null and empty names are invalid, while whitespace-only names pass.
     */
    public boolean isValid() {
      if( hostName == null || "".equals( hostName ) )  return false;
      else return true;
    }
  }
  
  final class LKA {
    public String lka;
  
    public LKA( String lka ) {
      this.lka = lka;
    }
  
    /**
     * Uses the same null-or-empty rule as HostName, and the raw string goes to supersede as is.
     */
    public boolean isValid() {
      if( lka == null || "".equals( lka ) )  return false;
      else return true;
    }
  }
}
