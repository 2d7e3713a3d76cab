package esign;

/**
 * Told by the client of its timer ticks.
 */
public interface ClientListener
{
    void onTick(TickEvent e);
}
