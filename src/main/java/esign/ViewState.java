/*
 * Holds the per-view state of a polygon region: its bounding box, scale factors, slot, visibility,
 * ranges, lock flag and cached matrices, plus a list of distinct indices. Changing the region
 * through setSource recomputes the box and drops the cached matrix.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;

import java.util.ArrayList;

public final class ViewState
{

    public PolygonRegion source;
    public BoundingBox lookup;
    public double scaleX;
    public double scaleY;
    public int slot;
    /**
     * The private constructor always overwrites this default with its visible argument.
     */
    public boolean visible = true;
    public InstallableItem item;
    public ItemCondition handler;

    public boolean active;
    public boolean locked = false;
    
    public Double weight;
    
    public double rangeX;
    public double rangeY;
    public double[][][] matrix;
    public float[][][] drawMatrix;
    public double originX;
    public double originY;

    public int count = 0;
    public ArrayList indices = new ArrayList();
    /**
     * Starts at -1, which is never a valid position in indices.
     */
    public int selectedIndex = -1;

    //********************************************************************
    //Constructors
    //********************************************************************
    public ViewState(
            PolygonRegion s,
            double scaleX,
            double scaleY,
            int slot,
            boolean visible,
            double rangeX,
            double rangeY,
            boolean locked)
    {
        // Hands the shared fields to the private constructor, then sets locked, which otherwise
        // keeps its default of false.
        this(s, scaleX, scaleY, slot, visible, rangeX, rangeY);
        this.locked = locked;
    }

    private ViewState(
            PolygonRegion s,
            double scaleX,
            double scaleY,
            int slot,
            boolean visible,
            double rangeX,
            double rangeY)
    {
        // Going through setSource derives lookup from s at construction, just as later source
        // changes do.
        this.setSource(s);
        this.slot = slot;
        this.visible = visible;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.rangeX = rangeX;
        this.rangeY = rangeY;
    }
    
    //******************************************************************
    // Change Source
    //******************************************************************
    /*
     * Set source to s and computes the associated box from s. 
     * The matrix is cleared.
     */
    public final void setSource(PolygonRegion s)
    {
        this.source = s;
        this.lookup = BoundingBox.fromNodes(s);
        // Only matrix is cleared here; drawMatrix keeps its previous value.
        this.matrix = null;
    }
    
    //********************************************************************
    // Section for Managing Indices
    //********************************************************************
    public final void addIndex(int pi)
    {
        // pi is boxed and compared by value in a linear scan, so adding 4 twice leaves one entry;
        // n additions cost O(n²) in total.
        if (!indices.contains(pi))
        {
            this.indices.add(pi);
        }
    }

}
