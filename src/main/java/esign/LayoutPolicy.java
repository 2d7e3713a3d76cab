package esign;

/**
 * A layout policy that gives no commands.
 */
public class LayoutPolicy extends AbstractEditPolicy
{
}
