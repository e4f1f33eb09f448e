/*
 * Carries attribute errors either as a message or as a wrapped exception, whose own toString then
 * stands for this one.
 */
package net.syralia.dp.attributes;

public class CustomAttributesException extends Exception {
	
	private Exception wrapped;

	public CustomAttributesException(Exception e) {
		wrapped = e;
	}

	public CustomAttributesException(String msg) {
		super(msg);
	}
	
	public String toString() {
		if (wrapped!=null)
			return wrapped.toString();
		else
			return getMessage();
	}
}
