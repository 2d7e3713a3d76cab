package esign;

/**
 * An indexed geometry (line set or face set).
 */
public interface IndexedGeometryNode extends PanelMarker {

    FloatArrayHolder getCoord();

    int[] getCoordIndex();

    void setCoord(FloatArrayHolder coord);

    void setCoordIndex(int[] coordIndex);
}
