package esign;

/**
 * Reports whether the implementor is currently available.
 *
 */
public interface StateCheck
{
    public abstract boolean isAvailable();
}
