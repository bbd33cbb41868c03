/*
 * Framework exception that always carries a message and can also carry a cause.
 */
package com.belronor.android.framework.exception;

public class MessageException extends BaseFrameworkException {
	public MessageException(String theMessage) {
		super(theMessage);		
	}
	public MessageException(String theMessage, Throwable cause) {
		super(theMessage, cause);		
	}
}
