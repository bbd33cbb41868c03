/*
 * Root checked exception for the framework; its three constructors pass the message and cause
 * straight to Exception.
 */
package com.belronor.android.framework.exception;

public abstract class BaseFrameworkException extends Exception {
	public BaseFrameworkException() {
		super();
	}

	public BaseFrameworkException(String theMessage) {
		super(theMessage);
	}

	public BaseFrameworkException(String theMessage, Throwable theCause) {
		super(theMessage, theCause);
	}
}
