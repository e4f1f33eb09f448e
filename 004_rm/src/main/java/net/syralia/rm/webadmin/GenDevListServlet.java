/*
 * Streams the device table that ListDeviceAction stores in the session under "DevicesTable" back
 * to the browser as a CSV download named devices.csv. The first output row holds the header names,
 * and every following row holds one body row's cell values, each passed through
 * StringUtil.formatCSV and joined by commas. POST requests go through the same path as GET.
 */
package net.syralia.rm.webadmin;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.syralia.util.lang.StringUtil;
import net.syralia.util.log.Log;
import net.syralia.util.web.Table;
import net.syralia.util.web.TableEntry;
import net.syralia.util.web.TableHeaderEntry;
import net.syralia.util.web.TableMember;

public class GenDevListServlet extends HttpServlet {
  
   public void doGet(HttpServletRequest req, HttpServletResponse res)
       throws ServletException, IOException {
     
    HttpSession session = req.getSession();
    
    try {
      // If the session holds no table, the null reference throws inside this try, and the catch
      // only logs the failure, so the response stays empty.
      Table dt = (Table)session.getAttribute("DevicesTable");
      TableMember head = dt.getHeader();
      TableMember body = dt.getBody();
      // Headers are set before getWriter so that they are in place before any body text is
      // written.
      res.setHeader("Content-type", "application/download");
      res.setHeader("Content-disposition", "attachment; filename=devices.csv");
      PrintWriter writer = res.getWriter();
        
      String outstring = "";
      for (int i =0; i< head.size(); i++) {
        TableHeaderEntry tth = (TableHeaderEntry)head.get(i);
        if (i > 0) {
            outstring = outstring + ",";
        }
        outstring = outstring + StringUtil.formatCSV(tth.getName());
      }
           
      writer.println(outstring);
      
      
      for (int i =0; i<body.size(); i++) {
        // Each body element is itself a row of TableEntry cells; a row with cells "a" and "b"
        // becomes the line a,b after formatting.
        TableMember bodies = (TableMember) body.get(i);
        outstring = "";
        for (int idx=0; idx<bodies.size(); idx++) {
          TableEntry tbe = (TableEntry)bodies.get(idx);
          if (idx >0 ) {
            outstring = outstring + ",";
          }
          outstring = outstring + StringUtil.formatCSV(tbe.getValueString());
          
        }
        writer.println(outstring);
      }
      writer.close();
      Log.log(this,
              "GenDevListServlet: Devices list downloaded successfuly.",
              2, 4096);
    }
    catch (Exception e) {
      Log.log(this,
              "GenDevListServlet: Devices list download failed \n"
              +e.toString(),
              2, 6144);
    }
    
  }
  
    public void doPost(HttpServletRequest req, HttpServletResponse res)
        throws ServletException, IOException {
        doGet(req, res);
    } 
}
