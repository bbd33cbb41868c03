/*
 * A checked exception that holds either a message or a wrapped cause, depending on which
 * constructor builds it.
 */
package com.fentario.OBSDK;

/**
 * The SDK's error: a failed registration, or a failed recommendations request as passed to
 * WidgetCallback.onError.
 */
public class SdkException extends Exception {

	public SdkException(String message) {
		super(message);
	}

	public SdkException(Exception cause) {
		super(cause);
	}

}
