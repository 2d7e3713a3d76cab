package esign;

public final class NodeWrapper extends AbstractElement {
    /**
     * Diese Variable enthält den Knoten des Elements.
     */
    public Extent node;



    /**
     * Creates a new instance of NodeWrapper
     * @param node an Extent
     */
    private NodeWrapper(final Extent node) {
        this.node = node;
    }//construct().



    /**
     * Creates a new instance of NodeWrapper
     * @param size a int
     */
    public NodeWrapper(final int size) {
        this(new Extent(size));
    }//construct().



    /**
     * Liefert den Knoten des Elements.
     * @return Extent
     */
    @Override
    public final Extent getPreferredSize() {
        return node;
    }//getNode().



    /**
     * Hat fuer dieses Element keine Wirkung.
     * @param figure Area
     * @param snapshot ModelingContext
     * @param group Gruppenknoten
     */
    @Override
    public final void paint(final Figure figure,
            final Graphics2 snapshot, final Extent group) {
    }//apply().



}//class NodeWrapper.
