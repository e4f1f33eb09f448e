/*
 * One check run against a ServiceAction; it rejects input by throwing.
 */
package net.syralia.rm.facade.service;

public interface Verifier
{
    void verify(ServiceAction act) throws Exception;
}
