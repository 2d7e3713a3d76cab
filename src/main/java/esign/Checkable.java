package esign;

/**
 * Reports whether the implementor is currently enabled.
 *
 */
public interface Checkable
{
    public abstract boolean isEnabled() ;
}
