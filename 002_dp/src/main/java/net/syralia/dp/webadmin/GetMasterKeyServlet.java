/*
 * Sends the master key produced by KeyMgmt.writeMasterKey from a DbSecurity source to the browser
 * as a download named "masterkey". The key is first written completely into a memory buffer and
 * only then copied to the response. So an exception while writing leaves the response uncommitted,
 * and the catch block can still turn it into a 500 error. doPost delegates to doGet.
 */
package net.syralia.dp.webadmin;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.syralia.dp.db.DbSecurity;
import net.syralia.security.KeyMgmt;
import net.syralia.util.log.Log;

// download the master key to a file from the database  

public class GetMasterKeyServlet extends HttpServlet 
{
	public void doGet(HttpServletRequest request,
					  HttpServletResponse response) 
		throws ServletException, IOException
	{
		try
		{
			response.setHeader("Content-type","application/download");
			response.setHeader("Content-disposition",
							   "attachment; filename=masterkey");
			
            // Generate the body of the response
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			DataOutputStream dout = new DataOutputStream(buf);
			// Writing into the buffer instead of the response stream means a failure here sends no
			// partial key bytes to the client.
			KeyMgmt.writeMasterKey(new DbSecurity(), dout) ;
			dout.close();
			javax.servlet.ServletOutputStream out = response.getOutputStream();
			out.write(buf.toByteArray());
			out.close();
			
			Log.log(this,
					"GetMasterKeyServlet: Master key downloaded successfuly.",
					2,
					4096);
		}
		catch (Exception e)
		{
			Log.log(this,
					"GetMasterKeyServlet: Master key download failed \n"
					+e.getMessage(),
					2,
					6144);
			// reset also clears the download headers, so the error is not delivered as a file; it
			// can only run while nothing has been committed.
			if (!response.isCommitted())
			{
				response.reset();
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	public void doPost(HttpServletRequest request,
					  HttpServletResponse response) 
		throws ServletException, IOException
	{
		doGet(request,response);
	}
}
