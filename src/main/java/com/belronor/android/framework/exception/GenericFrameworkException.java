/*
 * Concrete framework exception; only the implicit constructor exists, so it has no message.
 */
package com.belronor.android.framework.exception;

public class GenericFrameworkException extends BaseFrameworkException {
}
