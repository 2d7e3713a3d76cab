package esign;

/**
 * The task that a ProgressDialog runs: SceneVisitor under its other name.
 */
public interface ProgressVisitor extends SceneVisitor {
}
