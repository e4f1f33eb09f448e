/*
 * Unchecked error whose message marks an unresolvable dotted tag path.
 */
package net.syralia.dp.webadmin.custom;

public class MalformedIndexException extends RuntimeException
{
    public MalformedIndexException(String badLine)
    {
        super("Malformed index: " + badLine);
    }
}
