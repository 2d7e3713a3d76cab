package esign;

/**
 * A policy that gives an edit part one kind of editing behaviour.
 */
public interface EditPolicy
{
}
