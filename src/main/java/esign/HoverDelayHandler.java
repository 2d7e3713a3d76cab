package esign;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

/**
 * Invokes a method when the mouse rests over the handled component for a
 * while after a mouse move, with no other mouse events in between.
 */
public abstract class HoverDelayHandler {
    //{Member Variables
    /** The timer used to raise mouse-hover events, fires after 750 ms. */
    public Timer timer;
    /** The mouse event that caused the timer to start. */
    public MouseEvent pendingEvent;
    //}Member Variables

    //{Constructors
    /**
     * Constructs a hover delay handler with a non-repeating mouse-hover timer.
     */
    public HoverDelayHandler() {
        // Create a timer for the mouse-hover event
        timer = new Timer(750, new ActionListener() {
            @Override
            public final void actionPerformed(final ActionEvent e) {
                onHover(pendingEvent);
            }
        });
        timer.setRepeats(false);
    }
    //}Constructors

    /**
     * Performs a task to occur at the time of the hover.
     */
    public abstract void onHover(MouseEvent e);

    /**
     * Classes that extend Hover Delay Handler must call this method when a
     * mouse-exit event occurs; otherwise, this Hover Delay Handler will not work.
     */
    public void mouseExited(final MouseEvent e) {
        timer.stop();
        pendingEvent = null;
    }

    /**
     * Classes that extend Hover Delay Handler must call this method when a mouse
     * down event occurs; otherwise, this Hover Delay Handler will not work.
     */
    public void mousePressed(final MouseEvent e) {
        timer.stop();
        pendingEvent = null;
    }

    /**
     * Classes that extend Hover Delay Handler must call this method when a
     * mouse-move event occurs; otherwise, this Hover Delay Handler will not
     * work.
     */
    public void mouseMoved(final MouseEvent e) {
        pendingEvent = e;
        timer.restart();
    }
}
