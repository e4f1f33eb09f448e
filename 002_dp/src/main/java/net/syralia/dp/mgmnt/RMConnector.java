/*
 * Runs a MethodInvocation against a local MBeanServer and turns a failed invocation status into a
 * thrown exception.
 */
package net.syralia.dp.mgmnt;

import javax.management.MBeanServer;

public class RMConnector implements MBeanServerInvoker {
    private MBeanServer server = null;

    public RMConnector( MBeanServer server ) {
        this.server = server;
    }

    /**
     * Sets the server on the invocation and runs it. On failure it rethrows the Exception carried
     * as the return value, or a generic RuntimeException if none is carried; otherwise it returns
     * the return value.
     */
    public Object invoke( MethodInvocation invocation ) throws Exception {
        invocation.setMBeanServer( server );
        invocation.invoke();
        // -99 marks a failed invocation
        if ( invocation.getStatus() == -99 ) {
            Object retObj = invocation.getReturnValue();
            if(retObj instanceof Exception) {
                throw ((Exception)retObj);
            } else {
                throw new RuntimeException("Error on invoke method.");
            }
        }
        return invocation.getReturnValue();
    }
}
