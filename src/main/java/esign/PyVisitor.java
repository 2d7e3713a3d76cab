package esign;

public interface PyVisitor {

    /**
     * Accepts the given target.
     *
     * @param expression
     */
    public abstract void accept(VisitTarget expression);

}
