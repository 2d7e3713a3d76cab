/*
 * Declares one contract: any implementer returns a Position when getScene is called.
 */
package esign;

public interface Provider {
	
    public Position getScene();
}
