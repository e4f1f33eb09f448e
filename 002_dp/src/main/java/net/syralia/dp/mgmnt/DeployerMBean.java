/*
 * Management interface through which the JMX server exposes Deployer's deploy and undeploy
 * operations.
 */
package net.syralia.dp.mgmnt;

import java.net.URL;
import java.util.Set;

public interface DeployerMBean
{
	public Set deploy(URL url) throws DeployException;
	public void undeploy(String objectName) throws DeployException; 
}
