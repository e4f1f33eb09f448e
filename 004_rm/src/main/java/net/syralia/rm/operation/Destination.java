/*
 * Builds redirect URLs for an account from a named service. create looks up the service through
 * the relationship manager and makes up to two URLs, one from the host name and one from the IP
 * address. Each URL carries the account name as a query parameter. A missing host or address, or
 * one that forms an invalid URL, is left out.
 */
package net.syralia.rm.operation;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.syralia.rm.facade.RelationshipManager;
import net.syralia.rm.facade.Service;

public class Destination
{
  private static final String SLASH="/";
  private static final String QUERY="?account=";
  private String hostName;
  private String accountName;
  
  public Destination(String hostName,String accountName)
  {
    this.hostName=hostName;
    this.accountName=accountName;
  }
  
  public URL toURL()
  {
    // a service may lack a host name or IP address
    if (hostName == null) {
      return null;
    }
    if (!hostName.endsWith(SLASH)) {
      hostName=hostName + SLASH;
    }
    
    String url = hostName;
    // A null or empty account leaves only the host part.
    if (accountName!= null && accountName.length() > 0) {
      url=url + QUERY + accountName;
    }
    
    // A host with no scheme makes the URL constructor throw, which returns null here.
    try { return new URL(url); }
    catch (MalformedURLException e) { return null; }
  }
  
  public static List create(String service,String accountName)
  {
    List destinations=new ArrayList();
    // Lookup failures make getService return null, so create returns an empty list.
    Service embrService=getService(service);
    if (embrService!=null) {
      String hostName=embrService.getHostName();
      String ipAddress=embrService.getIpAddress();
      URL url = new Destination(hostName,accountName).toURL();
      if (hostName!=null && url!= null) {
        destinations.add(url);
      }
      // The host-name URL is added before the IP URL, and the list keeps that order.
      url = new Destination(ipAddress,accountName).toURL();
      if (ipAddress!=null && url!= null) {
        destinations.add(url);
      } 
    }
    return destinations;
  }
  
  private static Service getService(String name)
  {
    try {
      return getRM().getService(name);
    }
    catch (Exception e) {
    }
    return null;
  }
  
  private static RelationshipManager getRM()
  {
    return new RelationshipManager();
  }
}
