package esign;

/**
 * a structure that summarizes all the information of a single laying plan
 */
public final class LayingSummary
{
  /**
   * a descriptive text for the type of laying pattern
   */
  public String   layingType  = null;

  /**
   * total polygon area that shall be covered
   */
  public double   area        = 0;

  /**
   * number of bars used to cover the area in the different directions
   */
  public int[]    pieceCounts = null;

  /**
   * the wastes of the bars in each direction
   */
  public double[] wasteAmounts  = null;

  /**
   * the ids of this laying plan
   */
  public String[] ids;

  /**
   * the bar sizes for each of the four entries
   */
  public Vector2d[] regions;

  // ///////////////////////////////////////////////////////////////////////////

  /**
   * adjust the members to the given layer
   * 
   * @param layer
   *          the layer to load the information from
   */
  public final void loadFrom(Layer layer)
  {
    this.layingType = layer.label;
    this.area = layer.totalArea;
    // The arrays are shared with the layer, not copied, so a later add() on this summary also
    // changes the layer's counts and used lengths.
    this.pieceCounts = layer.barCounts;
    this.wasteAmounts = layer.usedLength;
    this.ids = layer.typeNames;
    // Exactly four regions are built, so barLength and barWidth need at least four entries.
    regions = new Vector2d[4];
    for( int k=0; k<4; k++ )
    {
      regions[k] = new Vector2d( layer.barLength[k], layer.barWidth[k] );
    }
  }

  /**
   * add the information in another summary to this one, assume that both summaries are describing
   * the same laying pattern type
   * 
   * @param other
   *          the other summary that holds information that is to be added to this one
   */
  public final void add(LayingSummary other)
  {
    // Type, ids and regions are taken over from the last added summary rather than merged.
    this.layingType = other.layingType;
    this.ids = other.ids;
    this.area += other.area;
    this.regions = other.regions;
    if ((pieceCounts != null) && (wasteAmounts != null))
    {
      // Summing needs at least four counts and amounts in both summaries.
      for (int i = 0; i < 4; i++)
      {
        pieceCounts[i] += other.pieceCounts[i];
        wasteAmounts[i] += other.wasteAmounts[i];
      }
    }
    else
    {
      // The first add copies the other's arrays, so later sums leave the other summary untouched.
      pieceCounts = (other.pieceCounts != null) ? other.pieceCounts.clone() : null;
      wasteAmounts = (other.wasteAmounts != null) ? other.wasteAmounts.clone() : null;
    }
  }

  // //////////////////////////////////////////////////////////////////////////////////////////////

  /**
   * the string representation of the summary
   * 
   * @return the summary as text string
   */
  public final String toString()
  {
    String properties_0, properties_1, properties_2;
    properties_0 = null;
    if (ids != null)
    {
      // ids needs at least four entries here.
      properties_0 = "\nId: " + ids[0] + ", " + ids[1] + ", " + ids[2] + ", " + ids[3];
    }

    // the piece count line
    properties_1 = null;
    if (pieceCounts != null)
    {
      properties_1 = "\nStueckzahl: " + pieceCounts[0] + ", " + pieceCounts[1] + ", " + pieceCounts[2] + ", " + pieceCounts[3];
    }

    // the waste line
    properties_2 = null;
    if (wasteAmounts != null)
    {
      // The cast to float shortens the printed waste values.
      properties_2 = "\nVerschnitt: " + (float) wasteAmounts[0] + ", " + (float) wasteAmounts[1] + ", " + (float) wasteAmounts[2] + ", " + (float) wasteAmounts[3];
    }

    // create the properties
    return new String("Verlegeart: " + this.layingType + "\nPolygonflaeche: " + this.area + properties_0 + properties_1 + properties_2);
  }
}
