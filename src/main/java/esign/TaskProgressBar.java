/*
 * A progress bar that maps a double total onto a fixed 0 to 1000 scale, with determinate and
 * indeterminate modes.
 */
package esign;

import javax.swing.JProgressBar;

public class TaskProgressBar extends JProgressBar {
	private double main;

	private double value;

	private boolean indeterminate = true;

	public final void startIndeterminate() {
		done();
		setIndeterminate(true);
		indeterminate = true;
	}

	public final void startDeterminate(int total) {
		done();
		setIndeterminate(false);
		main = total;
		value = 0.0;
		setMinimum(0);
		setMaximum(1000);
		setValue(0);
		indeterminate = false;
	}

	public void done() {
		if (!indeterminate) {
			setMinimum(0);
			setMaximum(0);
			setValue(0);
		}
	}

	public final void completeRemaining() {
		advance(main - value);
	}

	public final boolean advance(double amount) {
		if (amount == 0.0 || indeterminate)
			return false;
		this.value += amount;
		if (value > main)
			value = main;
		if (value < 0)
			value = 0;
		// For example, a total of 40 and a value of 10 give 250.
		int progress = (int) (value / main * 1000);
		// The bar only moves forward: a negative amount lowers the value but not the bar, and the
		// method then returns false.
		if (getValue() < progress) {
			setValue(progress);
			return true;
		}
		return false;
	}
}
