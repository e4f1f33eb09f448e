package net.syralia.dp.api;

import java.io.IOException;

/** 
 * WriteException is a thin wrapper around the IOException -- used to "wrap"
 * thrown IOExceptions in an unchecked exception.
 */
public class WriteException
  extends RuntimeException {

	//----------------------------------------------------
	// Private instance variables
	//----------------------------------------------------
	private IOException _ioe;
	//----------------------------------------------------
	// Constructors
	//----------------------------------------------------
    public WriteException(IOException e) 
    {
        // Takes e's message, so e must not be null, and keeps e for getIOException. The
        // IOException is not set as the cause.
        super(e.getMessage());
        _ioe = e;
    }
    
	//----------------------------------------------------
	// Public instance method(s)
	//----------------------------------------------------
    public IOException getIOException()
	{
    	
    	// Returns the wrapped IOException.
    	return _ioe;
    }
    
}
