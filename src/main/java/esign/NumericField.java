package esign;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.Utilities;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * A textfield designed for numeric inputs.
 */
public final class NumericField extends JTextField implements FocusListener, KeyListener
{
	private char decimalSeparator = '.';
	private int decimalPlaces = -1;
	// range of values which can be used
	private double minValue = -9999999999999.0;
	private double maxValue = 9999999999999.0;
	// the current stored value
	public double value;
	private Vector actionListeners;
	// value stepping for the up and down arrow keys
	public double step = 0.0;
	public boolean liveValidation = true;
	public boolean commitOnFocusLost = false;

	/**<br>
	 * Creates a new instance of this numeric field.
	 */
	public NumericField(int columns)
	{
		super(columns);

		// get the decimal seperator from current locale settings.
		decimalSeparator = ApplicationConfig.getDecimalFormatSymbols().getDecimalSeparator();

		setText("0");

		addKeyListener(this);
		addFocusListener(this);
	}

	/**
	 * Sets the value of this numeric field.
	 * @param newValue the new value saved in the field
	 */
	public final void setValue(double newValue)
	{
		if(value==newValue) return;
		value = newValue;
		String val = Utilities.formatDecimal(value, decimalSeparator, decimalPlaces);
		super.setText(val);
	}

	/**
	 * Sets the value of this numeric field.
	 * @param newValue the new big decimal value saved in the field
	 */
	public final void setBigDecimalValue(BigDecimal newValue)
	{
		double newval = newValue.doubleValue();
		if(value==newval) return;
		value = newval;
		super.setText(newValue.toString().replace('.', decimalSeparator));
	}

	/**
	 * Adds an action listener to the numeric field.
	 * @param listener the listener to be notified
	 */
	public final void addActionListener(ActionListener listener)
	{
		if(actionListeners == null) actionListeners = new Vector();
		actionListeners.addElement(listener);
	}

	/**
	 * Removes an action listener.<br>
	 * Components are recognized by reference.
	 * @param listener the listener to be removed
	 */
	public final void removeActionListener(ActionListener listener)
	{
		if(actionListeners == null) return;
		actionListeners.remove(listener);
	}

	private void fireActionEvent(ActionEvent action)
	{
		ActionListener listener;
		if(actionListeners == null) return;

		for(int i=0; i<actionListeners.size(); i++)
		{
			listener = (ActionListener) actionListeners.elementAt(i);
			listener.actionPerformed(action);
		}
	}

	/**
	 * Overwrites the setText method by adding a decimal limitation to the string.<br>
	 * Values which exceed the numbers of decimal places will be cutted while updating
	 * the text automatically.
	 * @param s the string to update to
	 */
	public final void setText(String s)
	{
		// truncate the text if it has more fractional digits
		if(decimalPlaces >= 0 && s.indexOf(decimalSeparator) > 0)
			s = Utilities.truncateAfterLast(s, decimalSeparator, decimalPlaces);
		if(!isValidText(s)) return;
		super.setText(s);
		validate(true);
	}

	// validates the text and sets the componente color
	private void validate(boolean applyNewValue)
	{
		String val;
		// check if vaue is in valid range
		val = this.getText().replace(decimalSeparator, '.');
		int valid = checkRange(val);
		if(!liveValidation && !applyNewValue) setFieldColor(valid==0);
        else
        {
        	if(valid==0) value = Double.parseDouble(val);
			notifyValidity(valid==0);
		}
	}

	// notify the action listeners about the value validity.
	private void notifyValidity(boolean valid)
	{
		setFieldColor(valid);
		if(valid) fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "New Value"));
		else fireActionEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Invalid Value"));
	}

	// set the background color to white for a true valid flag otherwise to red.
	private void setFieldColor(boolean valid)
	{
		if(valid) setBackground(Color.white);
		else setBackground(new Color(255, 100, 100));
	}

	/**
	 * Sets the number of decimal places.<br>
	 * A negative value sets -1, which means no limit.
	 * @param val the new number of decimal places
	 */
	public final void setDecimalPlaces(int val)
	{
		if(val >= 0) decimalPlaces = val;
		else decimalPlaces = -1;
	}

	/**
	 * Sets the maximum possible number to a given one.
	 * @param val the new max value
	 */
	public final void setMaxValue(double val)
	{
		if (val >= minValue)
			maxValue = val;
		else
			throw new RuntimeException("Max value must be greater then min value!");
	}

	/**
	 * Sets the minimum possible number to a given one.
	 * @param val the new min value
	 */
	public final void setMinValue(double val)
	{
		if (val <= maxValue)
			minValue = val;
		else
			throw new RuntimeException("Min value must be smaller then max value!");
	}

	// commits the currently entered value or restores the former one
	private void endEditing()
	{
		String val = this.getText().replace(decimalSeparator, '.');
		int valid = checkRange(val);
		
		// commit
		if(valid==0)
		{
			double newValue = Double.parseDouble(val);
			if(this.value != newValue)
			{
				this.value =newValue;
				notifyValidity(true);
			}
			else setFieldColor(true);

			// or recover the former number
		} else {
			double oldvalue = this.value;
			this.value -= 1.0;
			setValue(oldvalue);
			setFieldColor(true);
		}
	}
	
	/** Filters pressed keys and steps the value with the arrow keys.
	 * @see java.awt.event.KeyListener
	 */
	public final void keyPressed(KeyEvent e)
	{
		char c = e.getKeyChar();
		int code = e.getKeyCode();
	
		int    cp   = this.getCaretPosition();
		String cont = this.getText();

		// check if valid char
		if(isAcceptedChar(c))
		{
			// proof if text length is valid
			if(isValidText(cont.substring(0, cp)+String.valueOf(c)+cont.substring(cp))) return; // yes

		// check for special keys
		} else {
			// increase / decrease value
			if(code == KeyEvent.VK_UP) { setValue(value + step); }   // arrow up
			else if(code == KeyEvent.VK_DOWN) { setValue(value - step); } // arrow down
			// allowed keys
			else if(code == KeyEvent.VK_DELETE) return;  // delete
			else if(code == KeyEvent.VK_BACK_SPACE) return; // backspace
			else if(code == KeyEvent.VK_TAB) return; // tabulator
			else if(code == KeyEvent.VK_HOME) return; // Home
			else if(code == KeyEvent.VK_END) return; // End
			else if(code == KeyEvent.VK_LEFT) return; // arrow left
			else if(code == KeyEvent.VK_RIGHT) return; // arrow right
		}

		e.consume(); // discard not valid events
	}

	private boolean isAcceptedChar(char c)
	{
		if(c != '+' && c != '-' && !Character.isDigit(c) && c != decimalSeparator) return false;
		else return true;
	}

	// the next validity check tests the format of the text
	private boolean isValidText(String s)
	{
		if(s == null || s.length() == 0)
		{
			Log.log(8L, "text zu kurz");
			return false;
		} else {
			// check the first char. operatoren und digits sind gültig
			char c = s.charAt(0);
			if(c != '+' && c != '-' && !Character.isDigit(c))
			{
				Log.log(8L, "text hat kein +,- oder ziffer am anfang");
				return false;
			// den rest durchprüfen
			} else {
				int commaCount = 0;
				for(int i=0; i<s.length(); i++)
				{
					c = s.charAt(i);
					if(!isAcceptedChar(c)) { Log.log(8L, "ungültiges zeichen"); return false; }
					if(c == decimalSeparator) commaCount++;
				}

				if(decimalPlaces == 0 && commaCount != 0) { Log.log(8L, "text hat ein komma"); return false; }
				if(decimalPlaces != 0 && commaCount > 1) { Log.log(8L, "text hat mehr als ein komma"); return false; }

				// reject too many decimal places unless text is selected
				if(decimalPlaces >= 0)
				{
					int fpos = s.indexOf(decimalSeparator);
					if(fpos >= 0)
					{
						int decL = s.length() - fpos - 1;
						if(decL > decimalPlaces && (getSelectionEnd() - getSelectionStart())==0) { Log.log(8L, "zuviele nachkommastellen"); return false; }
					}
				}
				return true;
			}
		}
	}

	// check if the value described by the text representation is inside the range
	private int checkRange(String val)
	{
		double num;
		try { num = Double.parseDouble(val); }
		catch(NumberFormatException e) { return -1; }
		if(num < minValue || num > maxValue) return 1;
		return 0;
	}

	// Up, down and enter apply the new value, other keys only validate the text.
	/** Validates the text after a key was released.
	 * @see java.awt.event.KeyListener
	 */
	public final void keyReleased(KeyEvent e)
	{
		int key = e.getKeyCode();

		// the number input is complete and we can apply the new value
		boolean acceptValue = false;
		if(key == KeyEvent.VK_UP || key == KeyEvent.VK_DOWN || key == KeyEvent.VK_ENTER)
			acceptValue = true;

		// validate the text
		validate(acceptValue);
	}
	
	/** Filters typed characters.
	 * @see java.awt.event.KeyListener
	 */
	public final void keyTyped(KeyEvent e)
	{
		char c = e.getKeyChar();
		int cp = this.getCaretPosition();
		String cont = this.getText();
		
		if(isAcceptedChar(c))
		{
			// proof if text length is valid
			if(!isValidText(cont.substring(0, cp)+String.valueOf(c)+cont.substring(cp))) e.consume();
		// backspace is always allowed
		} else {
			if(e.getKeyChar() != KeyEvent.VK_BACK_SPACE) e.consume();
		}
	}

	/** dummy method.
	 * @see java.awt.event.FocusListener
	 */
	public final void focusGained(FocusEvent e)
	{}

	/** Commits the value if enabled.
	 * @see java.awt.event.FocusListener
	 */
	public final void focusLost(FocusEvent e)
	{
		if(commitOnFocusLost) endEditing();
	}

}
