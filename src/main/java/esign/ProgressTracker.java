package esign;

/**
 * A simple and compact tracker that reports increments against a total.
 */
public final class ProgressTracker extends ProgressMonitorWrapper
{
	private int totalWork = 0;
	private double workDone = 0;
	// Used when stepping to a finite progress range
	private double stepRatio = 0;
	// Nesting depth of start calls; only the outermost level is tracked
	private int depth = 0;
	private boolean finished = false;
	// Bit 2 ignores messages, bit 4 prefixes messages with the task name
	private int style;
	private String prefix;

	public ProgressTracker(final ProgressMonitor monitor, final int work) {
		this(monitor, work, 0);
	}

	private ProgressTracker(final ProgressMonitor monitor, final int work, final int flags) {
		super(monitor);
		this.totalWork = work;
		this.style = flags;
	}

	@Override
	public final void start(final String name, final int total) {
		++depth;

		if (depth > 1) {
			return;
		}

		stepRatio = (total <= 0) ? 0 : (double) totalWork / total;
		if ((style & 4) != 0) {
			prefix = name;
		}
	}

	@Override
	public final void done() {
		if (depth == 0) {
			return;
		}

		--depth;

		if (depth > 0) {
			return;
		}

		double remaining;

		if ((remaining = (totalWork - workDone)) > 0) {
			super.advance(remaining);
		}
		setMessage("");
		workDone = 0;
	}

	@Override
	public final void advance(final double work) {
		// Stops advancing once the total is reached and ignores nested levels
		if (finished || depth != 1) {
			return;
		}

		double increment = (stepRatio * work);

		super.advance(increment);
		workDone += increment;

		if (workDone >= totalWork) {
			finished = true;
		}
	}

	@Override
	public final void setMessage(final String message) {
		if ((style & 2) != 0) {
			return;
		}

		String newMessage = message;

		if (((style & 4) != 0) && (prefix != null) && (prefix.length() > 0)) {
			newMessage = prefix + ' ' + message;
		}

		super.setMessage(newMessage);
	}

	@Override
	public final void advanceBy(final int amount) {
		advance(amount);
	}
}
