package esign;

import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Text input with localised button texts.
 */
public final class InputDialogs
{
    /** Returns the text entered, or null when the user cancelled. */
    public static String showInputDialog(Frame owner, String title, String text, String ok, String cancel)
    {
        JOptionPane pane = new JOptionPane(text, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION,
                                           null, new Object[] {ok, cancel}, ok);
        pane.setWantsInput(true);
        pane.createDialog(owner, title).setVisible(true);

        Object input = pane.getInputValue();
        if (pane.getValue() != ok || input == JOptionPane.UNINITIALIZED_VALUE)
          return null;
        return (String)input;
    }
}
