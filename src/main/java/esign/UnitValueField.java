package esign;

import com.belretra.unit.UnitValue;
import com.belretra.util.ApplicationConfig;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * A text field for a value with a unit ("12,5 cm"); a number without unit keeps
 * the unit shown. Listeners get an ActionEvent when the value is committed:
 * on Enter if the action event policy is set (else by enterKeyAction), and
 * on focus loss if the focus lost policy is set and the text changed.
 * Up/Down add/subtract the difference value.
 */
public class UnitValueField extends JTextField
{
    public UnitValueField(int columns)
    {
        super(columns);

        addFocusListener(new FocusAdapter()
          {
              public final void focusLost(FocusEvent e)
              {
                  if (focusLostPolicy && !getText().equals(committedText))
                    commit();
              }
          });

        addKeyListener(new KeyAdapter()
          {
              public final void keyPressed(KeyEvent e)
              {
                  if (diffValue == null || value == null)
                    return;

                  UnitValue v = getValue();

                  if (e.getKeyCode() == KeyEvent.VK_UP)
                    v.add(diffValue);
                  else if (e.getKeyCode() == KeyEvent.VK_DOWN)
                    v.subtract(diffValue);
                  else
                    return;

                  setValue(v);
                  commit();
              }
          });
    }

    public void setValue(UnitValue value)
    {
        this.value = value.copy();
        committedText = this.value.toString();
        setText(committedText);
    }

    /** Returns the value of the text; the last value when the text is no number. */
    public UnitValue getValue()
    {
        UnitValue result = value.copy();
        String text = getText().trim();
        int end = 0;

        while (end < text.length() && "+-0123456789.,".indexOf(text.charAt(end)) >= 0)
          end++;

        String number = text.substring(0, end).replace(
            ApplicationConfig.getDecimalFormatSymbols().getDecimalSeparator(), '.');
        String symbol = text.substring(end).trim();

        try
        {
            result.set(new BigDecimal(number), (symbol.length() > 0) ? symbol : value.displayName);
        }
        catch (NumberFormatException e)
        {
            setFieldColor(false);
        }
        return result;
    }

    public void setDiffValue(UnitValue diffValue)
    {
        this.diffValue = diffValue;
    }

    /** Shows whether the value is the one set (true) or was not taken (false). */
    public void setFieldColor(boolean valid)
    {
        setBackground(valid ? UIManager.getColor("TextField.background") : new Color(255, 200, 200));
    }

    public void setActionEventPolicy(boolean onEnter)
    {
        actionEventPolicy = onEnter;
    }

    public void setFocusLostPolicy(boolean onFocusLost)
    {
        focusLostPolicy = onFocusLost;
    }

    /** Called on Enter; commits the value unless the action event policy already did. */
    public void enterKeyAction()
    {
        if (!actionEventPolicy)
          commit();
    }

    protected void fireActionPerformed()
    {
        if (actionEventPolicy)
          commit();
        enterKeyAction();
    }

    private void commit()
    {
        committedText = getText();
        super.fireActionPerformed();
    }

    private UnitValue value, diffValue;
    private String committedText = "";
    private boolean actionEventPolicy = true;
    private boolean focusLostPolicy;
}
