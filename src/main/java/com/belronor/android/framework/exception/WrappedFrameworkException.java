/*
 * Public concrete nested exception that wraps a cause with a message.
 */
package com.belronor.android.framework.exception;

public class WrappedFrameworkException extends NestedException {
	public WrappedFrameworkException(String theMessage, Throwable theCause) {
		super(theMessage, theCause);			
	}
}
