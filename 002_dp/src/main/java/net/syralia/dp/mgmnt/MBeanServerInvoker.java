package net.syralia.dp.mgmnt;

/**
 * Defines the contract for invoking MBean operations on the MBean server.
 */
public interface MBeanServerInvoker
{
    /**
     * Returns the operation's result; any failure of the invocation is passed to the caller.
     */
    public Object invoke(MethodInvocation methodInvocation) throws Exception;
}
