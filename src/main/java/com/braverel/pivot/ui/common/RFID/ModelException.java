package com.braverel.pivot.ui.common.RFID;

/**
 * A simple Exception extension for use with the models
 */
public class ModelException extends Exception {

	/**
	 * Serialization version id
	 */
	private static final long serialVersionUID = 469698280001919043L;

	/**
	 * Create an Exception
	 */
	public ModelException() {
	}

	/**
	 * Create an Exception with the supplied details
	 * @param detailMessage Description of the exception
	 */
	public ModelException(String detailMessage) {
		// The cause stays null unless initCause is called later.
		super(detailMessage);
	}

	/**
	 * Create an Exception with the supplied details and cause
	 * @param detailMessage Description of the exception
	 * @param throwable The exception which caused this Exception
	 */
	public ModelException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Create an Exception with the supplied cause
	 * @param throwable The exception which caused this Exception
	 */
	public ModelException(Throwable throwable) {
		// The message becomes the cause's toString(), or null when the cause is null.
		super(throwable);
	}

}
