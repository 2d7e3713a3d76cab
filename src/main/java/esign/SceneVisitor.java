/*
 * Callback interface whose single method receives a ProgressMonitor.
 */
package esign;

public interface SceneVisitor {

    public void visit( ProgressMonitor monitor );

}
