/*
 * Runnable that shows its stored message on the owner's outer display when run.
 */
package esign;

public final class ShowMessageTask
     implements Runnable {

  public final String  message ;
  public final ViewHandler owner ;

  public ShowMessageTask(ViewHandler owner, String message) {
    this.owner      = owner ;
    this.message    = message ;
  }

  public final void run() {
    owner.outer.display.showMessage(message) ;
  }
}
