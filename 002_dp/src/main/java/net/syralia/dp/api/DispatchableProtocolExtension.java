/*
 * Installable protocol extension that also names its processor, its receiver class and the class
 * it dispatches.
 */
package net.syralia.dp.api;

public interface DispatchableProtocolExtension
    extends InstallableProtocolExtension {

    String getProcessorName();

    String getReceiverClassName();

    Class getDispatchedClass();
}
