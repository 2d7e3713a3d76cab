package esign;

/**
 * The component policy of a part whose model offers no delete command of its own: it hands the orphaning of
 * children on to the parent part and gives no delete command.
 */
public class ComponentEditPolicy extends ChildCommandHandler {
}
