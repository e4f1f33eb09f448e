/*
 * Dynamic proxy handler that forwards every interface call to a remote server: it packs the Method
 * and arguments into a MethodInvocation and hands it to an RMServerInvoker.
 */
package net.syralia.dp.mgmnt;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Properties;

public class RMInvocationHandler implements InvocationHandler, RMConnectorConstants {
    private MBeanServerInvoker invoker = null;

    public RMInvocationHandler ( Properties config ) {
        String protocol  = config.getProperty(RM_PROTCOL, "https");
        String host = config.getProperty(RM_HOST, "localhost");
        String port = config.getProperty(RM_PORT, "9443");
        String path = config.getProperty(RM_PATH, "sda/servlet/ApiHandler");
        String url = protocol + "://" + host + ":" + port + "/" + path ;
        invoker = new RMServerInvoker(url);
    }

    /**
     * Returns whatever the remote call returns. Exceptions from the invoker propagate to the
     * proxy's caller unchanged.
     */
    public Object invoke( Object proxy, Method method, Object[] initargs ) throws Throwable {
        String operation = method.getName();
        MethodInvocation invocation = new MethodInvocation(method);
        invocation.setParams(initargs);

        return invoker.invoke(invocation);
    }
}
