/*
 * Declares an empty abstract subclass that adds nothing to ActionBase.
 */
package esign;

public abstract class AbstractNode extends ActionBase {
 	
}
