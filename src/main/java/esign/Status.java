package esign;

/**
 * Pure data object to provide information about the status of operation(s).
 */
public class Status {
	/* The severity of the status object: information, warning or error. */
	public int severity = 0;
	/* The source of the problem. */
	private String source;
	/* The code of the status object. */
	private int code;
	/* The human-readable message of the status object in the current locale. */
	public String message;
	/* A low-level exception, or null if not applicable. */
	private Throwable exception = null;

	/**
	 * Returns the message describing the outcome of the object's operation in the
	 * current locale, or <code>null</code> if this object has no message.
	 *
	 * @return a message describing the outcome in the current locale, possibly
	 *   <code>null</code>
	 */
	public final String getMessage() { return message; }

	/**
	 * Returns a severity code indicating the severity of the object.
	 * @return the severity code
	 */
	public final int getSeverity() { return severity; }

	/**
	 * Tells whether the object severity is OK.
	 * @return <code>true</code> if the object severity is OK, <code>false</code> if not.
	 */
	public final boolean isOK() {
		if(severity == 0) return true;
		return false;
	}

	/**
	 * Tells whether the object severity matches the given severity mask.
	 * @param severityMask bitwise mask of severities to match
	 * @return <code>true</code> if the object's severity matches any of the specified severity, <code>false</code> if not.
	 */
	public final boolean hasSeverity(int severityMask) {
		if((severity & severityMask) != 0) return true;
		return false;
	}

	/**
	 * Returns a string representation of the status, suitable
	 * for debugging purposes only.
	 * @return text
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("Status ");
		if(severity == 0)
			sb.append("OK");
		else if(severity == 4)
			sb.append("ERROR");
		else if(severity == 2)
			sb.append("WARNING");
		else if(severity == 1)
			sb.append("INFO");
		else {
			sb.append("severity=");
			sb.append(severity);
		}
		sb.append(source);
		sb.append(" code=");
		sb.append(code);
		sb.append(' ');
		sb.append(message);
		sb.append(' ');
		sb.append(exception);
		return sb.toString();
	}

	/**
	 * Assertion: this check succeeds when argument is not null.
	 * @param value Object to test for not null. Must not be null!
	 */
	public static void assertNotNull(/*not null*/ Object value) {
		if(value == null)
			throw new NullPointerException("assert failed, argument is null!");
	}
}
