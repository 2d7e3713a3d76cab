/*
 * Keeps one status message with a severity inherited from Status: 0 when clear, 2 for a warning
 * and 4 for an error.
 */
package esign;

public final class ErrorMessagePanel extends Status {

	public ErrorMessagePanel() {
		this(0, null);
	}

	private ErrorMessagePanel(int severity, String message) {
		super();
		this.message = message;
		this.severity = severity;
	}

	public final boolean isError() {
		return super.severity == 4;
	}

	public final void setError(String message) {
		// The message is checked before either field is written.
		assertNotNull(message);
		this.message = message;
		this.severity = 4;
	}

	public final void setWarning(String message) {
		assertNotNull(message);
		this.message = message;
		this.severity = 2;
	}

	public final void clear() {
		this.message = null;
		this.severity = 0;
	}

}
