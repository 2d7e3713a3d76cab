package esign;

/**
 * A tick of the zoom control.
 */
public class TickEvent {

    /** the zoom in percent */
    public int percent;

    public TickEvent(int percent) {
        this.percent = percent;
    }
}
