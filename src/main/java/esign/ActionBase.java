/*
 * Empty public base class that only declares a no-argument constructor.
 */
package esign;

public class ActionBase {

    public ActionBase() {
    }
}
