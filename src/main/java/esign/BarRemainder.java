/*
 * Holds one record of what is left over after a bar is added: an area, a usable remainder, a bar
 * kind and a border index, all public fields set by the constructors and printed by toString.
 * Nothing here computes them.
 */
package esign;

/*
 *    BarRemainder
 *      - remainder information for a bar
 *->
 */

public final class BarRemainder
{
  public int barAdded;
  public double area;
  public double usableRemainder;
  public int kindOfBar;
  public int usableForBorder;

  /**
   * Area, usableRemainder and kindOfBar start at -1, which marks them as not yet known;
   * usableForBorder keeps its default of 0.
   */
  public BarRemainder(int init_barAdded)
  {
    barAdded = init_barAdded;
    area = (double) -1;
    usableRemainder = (double) -1;
    kindOfBar = -1;
  }

  public BarRemainder(int init_barAdded,
		      double init_area,
		      double init_usableRemainder,
		      int init_kindOfBar,
		      int init_kindOfBarR,
		      int init_whichBorder)
  {
    barAdded = init_barAdded;
    area = init_area;
    usableRemainder = init_usableRemainder;

    kindOfBar = init_kindOfBarR;

    // The border index comes from init_whichBorder.
    usableForBorder = init_whichBorder;
  }

  /**
   * Builds a multi-line text with one labelled value per line, for reading in logs or the console.
   */
  public final String toString()
  {
    String message = new String("\nRemainder:\n  " +
                                "barAdded: " + barAdded + "\n  " +
                                "Area: " + area + "\n    " +
                                "usableRemainder: " + usableRemainder + "\n " +
                                "KindOfBar: " + kindOfBar + "\n " +
                                "usableForWhichBorder: " + usableForBorder + "\n");

    return message;
  }
}
