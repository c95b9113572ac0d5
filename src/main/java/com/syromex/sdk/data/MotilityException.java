package com.syromex.sdk.data;

/**
 * The Class MotilityException. Throw this Exception if the error could not be handled and is fatal
 * for the current operation of the SDK.
 */
public class MotilityException extends Exception {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = -781520598501421740L;

    /**
     * Instantiates a new motility exception.
     * 
     * @param detailMessages
     *            the detail message
     */
    public MotilityException(String detailMessages) {
	// The message is kept as given, with no cause.
	super(detailMessages);
    }

    /**
     * Instantiates a new motility exception.
     * 
     * @param throwable
     *            the throwable
     */
    public MotilityException(Throwable throwable) {
	// The message becomes the cause's toString(), or null when the cause is null.
	super(throwable);
    }

    /**
     * Instantiates a new motility exception.
     * 
     * @param detailMessages
     *            the detail message
     * @param throwable
     *            the throwable
     */
    public MotilityException(String detailMessages, Throwable throwable) {
	// Message and cause are both kept; the message is not derived from the cause.
	super(detailMessages, throwable);
    }

}
