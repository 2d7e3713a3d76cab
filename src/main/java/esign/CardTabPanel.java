package esign;

import com.sun.java.swing.plaf.windows.WindowsToggleButtonUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicPanelUI;

import sun.swing.SwingUtilities2;

/**
 * This is a tabbed panel that is implemented using a card layout.
 */

public final class CardTabPanel extends JPanel {

    /**
     * A pointer to the panel that contains the buttons for the tabs.
     */
    public JComponent leftPanel;

    /**
     * A pointer to the panel that contains the different Cards.
     */
    public JComponent cardPanel;

    /**
     * A pointer to the ButtonGroup for the tabs.
     */
    public ButtonGroup buttonGroup;

    /**
     * A hashtable to store the buttons
     */
    public Hashtable buttons;

    /**
     * Only one <code>ChangeEvent</code> is needed per panel instance since the
     * event's only state is the source property. The source of events generated is always
     * "this".
     */
    public transient ChangeEvent changeEvent = null;


    /**
     * Creates the panel with the tab button bar on top and the cards below it.
     */
    public CardTabPanel() {
        super(new BorderLayout());

        leftPanel = new JPanel();
        ((JPanel) leftPanel).setUI(new BasicPanelUI() {
            @Override
            public final void paint(Graphics g, JComponent jc) {
                g.setColor(new Color(0xb8cdec));
                int yMid = jc.getHeight() / 2;
                g.fillRect(0, 0, jc.getWidth(), yMid);
                g.setColor(new Color(0x99bae2));
                g.fillRect(0, yMid, jc.getWidth(), jc.getHeight() - yMid);
                g.setColor(new Color(0x7eb3fc));
                g.drawLine(0, jc.getHeight() - 2, jc.getWidth(), jc.getHeight() - 2);
                g.setColor(new Color(0x455d80));
                g.drawLine(0, jc.getHeight() - 1, jc.getWidth(), jc.getHeight() - 1);
            }
        });
        this.add(leftPanel, BorderLayout.NORTH);

        buttonGroup = new ButtonGroup();
        buttons = new Hashtable();
        cardPanel = new JPanel(new CardLayout());
        this.add(cardPanel, BorderLayout.CENTER);
    }

    /**
     * Adds a card to this panel.
     * 
     * @param name the name of the card, used to identify it.
     * @param component the component to add.
     */
    public final void addCard(String name, Component component) {
        cardPanel.add(component, name);
        component.setName(name);
    }

    /**
     * Returns the number of cards in this panel.
     */
    public final int getCardCount() {
        return cardPanel.getComponentCount();
    }

    /**
     * Returns the name of the card at index <code>index</code>.
     * 
     * @exception ArrayIndexOutOfBoundsException if <code>index</code> is out of
     *            bounds
     */
    public final String getCardName(int index) {
        Component cmp = cardPanel.getComponent(index);

        if (cmp != null)
            return cmp.getName();
        else
            return null;
    }

    /**
     * Returns the index of the card with name <code>name</code>.
     */
    public final int indexOfCard(String name) {
        if (name == null)
            return -1;

        Component component = null;
        for (int i = 0; i < cardPanel.getComponentCount(); i++) {
            component = cardPanel.getComponent(i);
            if (name.equals(component.getName()))
                return i;
        }
        return -1;
    }

    /**
     * Returns the name of the card which is currently visible.
     */
    public final String getVisibleCardName() {
        Component component = null;
        for (int i = 0; i < cardPanel.getComponentCount(); i++) {
            component = cardPanel.getComponent(i);
            if (component.isVisible())
                break;
        }

        if (component != null)
            return component.getName();
        else
            return null;
    }

    /**
     * Shows the card with name <code>name</code>.
     */
    public final void showCard(String name) {
        if (name == null)
            return;

        AbstractButton b = getTabButton(name);
        if (b != null) {
            ButtonModel model = b.getModel();
            if (!buttonGroup.isSelected(model))
                buttonGroup.setSelected(model, true);
        }

        CardLayout cardLayout = (CardLayout) ((CardLayout) cardPanel.getLayout());
        cardLayout.show(cardPanel, name);

        fireStateChanged();
    }

    /**
     * Registers the tab button for the card <code>name</code>.
     * 
     * @param name
     * @param button
     */
    public final void addTabButton(String name, AbstractButton button) {
        buttonGroup.add(button);
        buttons.put(name, button);
    }

    /**
     * Returns the tab button registered for the card <code>name</code>.
     */
    public final AbstractButton getTabButton(String name) {
        return (AbstractButton) buttons.get(name);
    }

    /**
     * Notify all listeners that have registered interest for notification on this
     * event type.
     * 
     * @see EventListenerList
     */
    private void fireStateChanged() {
        final Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // Lazily create the event:
                if (changeEvent == null)
                    changeEvent = new ChangeEvent(this);
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    public static JToggleButton createTabButton(String text, final boolean leftEdge,
            final boolean rightEdge) {
        JToggleButton jtb = new JToggleButton();
        jtb.setText(text);
        jtb.setToolTipText(text);
        jtb.setBorderPainted(false);
        jtb.setContentAreaFilled(false);

        jtb.setUI(new WindowsToggleButtonUI() {
                    public boolean showLeft = leftEdge;
                    public boolean showRight = rightEdge;

                    @Override
                    public final Dimension getMaximumSize(JComponent c) {
                        Dimension dim = super.getMaximumSize(c);
                        if (dim != null)
                            dim.height = Integer.MAX_VALUE;
                        return dim;
                    }

                    @Override
                    public final void paint(Graphics g, JComponent c) {
                        AbstractButton b = (AbstractButton) c;
                        ButtonModel bm = b.getModel();

                        Graphics2D g2d = (Graphics2D) g;
                        final int yMid = c.getHeight() / 2;
                        final int x = yMid / 2;

                        if (showLeft) {
                            g.setColor(new Color(0xc0c5d6ef, true));
                            g.fillRect(0, x, 3, yMid);
                            g.setColor(new Color(0xc09cb2d7, true));
                            g.drawLine(1, x, 1, x + yMid);
                        }
                        if (showRight) {
                            g.setColor(new Color(0xc0c5d6ef, true));
                            g.fillRect(c.getWidth() - 3, x, 3, yMid);
                            g.setColor(new Color(0xc09cb2d7, true));
                            g.drawLine(c.getWidth() - 2, x, c.getWidth() - 2, x + yMid);
                        }

                        Color clr = null;
                        if (bm.isSelected())
                            clr = new Color(0xa0366ab3, true);
                        else if (bm.isRollover())
                            clr = new Color(0x80ffffff, true);

                        if (clr != null) {
                            Object obj = g2d
                                    .getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                    RenderingHints.VALUE_ANTIALIAS_ON);

                            g.setColor(clr);
                            g.fillRoundRect(0, 0, c.getWidth() - 1, c.getHeight() * 2,
                                    12, 12);

                            g.setColor(clr.darker());
                            g.drawRoundRect(0, 0, c.getWidth() - 1, c.getHeight() * 2,
                                    12, 12);

                            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, obj);
                        }

                        super.paint(g, c);
                    }

                    public final void paintText(Graphics g, AbstractButton b,
                            Rectangle textRect, String text) {
                        ButtonModel model = b.getModel();
                        FontMetrics fm = SwingUtilities2.getFontMetrics(b, g);
                        int mnemIndex = b.getDisplayedMnemonicIndex();

                        if (model.isEnabled()) {
                            Color fgColour = b.getForeground();
                            if (model.isSelected() && fgColour instanceof UIResource) {
                                Color color;
                                if (((color = UIManager
                                        .getColor("InternalFrame.activeTitleForeground")) != null))
                                    fgColour = color;
                            }
                            g.setColor(fgColour);
                            SwingUtilities2.drawStringUnderlineCharAt(b, g, text,
                                    mnemIndex, textRect.x
                                            + getTextShiftOffset(), textRect.y
                                            + fm.getAscent() + getTextShiftOffset());
                        } else {
                            // draw the disabled button text
                            g.setColor(b.getBackground().brighter());
                            SwingUtilities2.drawStringUnderlineCharAt(b, g, text,
                                    mnemIndex, textRect.x, textRect.y + fm.getAscent());
                            g.setColor(b.getBackground().darker());
                            SwingUtilities2.drawStringUnderlineCharAt(b, g, text,
                                    mnemIndex, textRect.x - 1, textRect.y
                                            + fm.getAscent() - 1);
                        }
                    }
                });
        return jtb;
    }

}
