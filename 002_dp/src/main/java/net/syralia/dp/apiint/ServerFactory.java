/*
 * Builds ServerInitiator instances. The no-argument path wraps a new GeneralServerInfo in a
 * BasicServerInfo, installs the service mapping policy and, when a system property asks for it,
 * sets a redirect list of URLs. That list holds the redirect host and then the redirect IP.
 */
package net.syralia.dp.apiint;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.service.ServiceMappingPolicyFactory;

public class ServerFactory {

	private static final String REDIRECT_FLAG = "server.redirect.flag";
	private static final String REDIRECT_HOST = "server.redirect.host";
	private static final String REDIRECT_IP   = "server.redirect.ip";

	private static final String DEFAULT_BLANK = "";


    public static ServerInitiator create() { 
        return create(new GeneralServerInfo());
    }

    private static ServerInitiator create(GeneralServerInfo gsInfo) {
         BasicServerInfo serverInfo = new BasicServerInfo(gsInfo);
          
         //Install the policy for locating services
         ServerInfo.create(serverInfo, ServiceMappingPolicyFactory.create());

		 //Check for redirection
		 if ("true".equals(System.getProperty(REDIRECT_FLAG, DEFAULT_BLANK))
		 ) {
			 // Redirect is set up only when "server.redirect.flag" is exactly "true".
			 try {
				 String redirectIp = System.getProperty(REDIRECT_IP, DEFAULT_BLANK);
				 String redirectHost = System.getProperty(REDIRECT_HOST, DEFAULT_BLANK);
				
				 List redirect = new ArrayList();

				 // The host is parsed before the IP, so a malformed host skips the IP and the
				 // setRedirect call too.
				 URL host = createURL(redirectHost);
				 if (host != null)
					 redirect.add(host);

				 URL ip = createURL(redirectIp);
				 if (ip != null)
					 redirect.add(ip);

				 gsInfo.setRedirect(redirect);

				 String message = "Server set to redirect all modules to:\n" +
								  "\tHost name = " + redirectHost + "\n" +
								  "\tIP Address = " + redirectIp;
				 gsInfo.dispatch(new DebugLogEvent(message));
			 } catch (MalformedURLException e) {
				 // On a malformed URL the failure is logged as a debug event and no redirect is
				 // set.
				 gsInfo.dispatch(new DebugLogEvent(e.getMessage() + " Unable to setup redirect"));
			 }
		 }

         return serverInfo;
    }

	private static URL createURL(String urlString) throws MalformedURLException {
		return new URL(urlString);
	}

    /**
     *
     * @param gsInfo GeneralServerInfo
     * @param serverId server id
     * @return ServerInitiator
     */
    public static ServerInitiator create(GeneralServerInfo gsInfo, String serverId) {
        // Unlike the no-argument path, this one installs no service mapping policy and sets no
        // redirect.
        return new BasicServerInfo(gsInfo, serverId);
    }
}
