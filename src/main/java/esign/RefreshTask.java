/*
 * Runnable that asks the owner's outer display to refresh when run.
 */
package esign;

public final class RefreshTask
     implements Runnable {

  public final ViewHandler owner ;

  public RefreshTask(ViewHandler owner) {
    this.owner = owner ;
  }

  public final void run() {
    owner.outer.display.refresh() ;
  }
}
