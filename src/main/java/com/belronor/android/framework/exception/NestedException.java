/*
 * Abstract exception needing a message and a cause; only same-package classes can subclass it.
 */
package com.belronor.android.framework.exception;

public abstract class NestedException extends BaseFrameworkException {

	NestedException(String theMessage, Throwable theCause){
		super(theMessage, theCause);
	}
}
