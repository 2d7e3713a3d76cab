/*
 * Keeps the scale values of a room's wall segments, split by position parity into two lists, along
 * with a pending selection, rank orders, a rotatable wall polygon and a set of listeners. select
 * stores a value and position, and apply writes it into the matching segment, reorders the ranks
 * and calls the onSelectionChanged hook. distribute and distributeSegments then rewrite
 * neighbouring scales so that chosen segments add up to another segment's scale, using the order
 * values to decide which scale gives way. Each rewritten scale is pushed to the DimensionPanel
 * listeners through fireChange, while the polygon is built lazily by computeWallPolygon and
 * rotated in place.
 */
package esign;

import com.belretra.util.Log;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a base class for the 2d model representations of a room.
 * The model holds a wall polygon that can be rotated.
 */
public abstract class RoomModel {

  /**
   * Pending value and position set by select and consumed by apply; -1 means nothing is selected.
   * apply does not reset them, so a later apply reuses the same selection.
   */
  public double selectedValue = -1;
  public int selectedIndex = -1;

  /**
   * Segments at even and at odd positions.
   */
  public Vector evenSegments = new Vector();
  /**
   * Position pos lives in evenSegments or oddSegments, whichever matches its parity, at index pos
   * / 2, so position 5 is oddSegments element 2.
   */
  public Vector oddSegments = new Vector();

  public Vector listeners = new Vector();
  /**
   * Number of segment positions over both lists; isValidIndex accepts 0 to count - 1 and
   * fireSegmentsChanged walks all of them.
   */
  public int count;
  /**
   * Row 0 holds the x and row 1 the y values of the wall polygon; null until computeWallPolygon
   * fills it.
   */
  public double[][] coordinates;
  /**
   * Angle in radians, set by setRotationDegrees and applied to the coordinates only when
   * rotateWall runs.
   */
  public double rotation;


  // -----------------------------------------
  // Selection
  // -----------------------------------------

  /**
   * Sets the current selection.
   * @param pos must be a (valid) segment position.
   */
  public final void select(int pos, double scale) {
    // A non-positive scale or a bad position leaves the previous selection untouched; a bad
    // position is also logged by isValidIndex.
    if (scale > 0 && isValidIndex(pos)) {
      selectedValue = scale;
      selectedIndex = pos;
    }
  }

  /**
   * Applies the selected value to the selected segment and updates
   * the ranks.
   *
   * @param bUserInput if true, the value is applied without asking {@link #canEdit()}
   */
  public final void apply(boolean bUserInput) {
    
    if (selectedIndex == -1) {
      return;
    }
    // Get the selected seg
    ScaleParams pSeg;
    Vector segments;
    int n = selectedIndex / 2;

    segments = (selectedIndex %2 == 0) ? evenSegments : oddSegments;
    pSeg = (ScaleParams) segments.elementAt(n);

    // An unchanged value returns early, so neither the ranks nor onSelectionChanged are touched.
    if (pSeg.scale == selectedValue) {
      return;
    }

    // User input skips the canEdit check; otherwise the subclass may veto the change, leaving the
    // segment as it was.
    if (bUserInput || canEdit()) {
      pSeg.scale = selectedValue;

      // Update the order groups.
      updateRanks(n, segments);
      // The hook runs after the ranks are updated, so it already sees the new order values.
      onSelectionChanged(selectedIndex);
    }
  }

  public abstract boolean canEdit();

  // -----------------------------------
  // Updating the view
  // -----------------------------------

  public final void fireSegmentsChanged() {
    // Sends each segment's depth and scale to every listener, in position order.
    for (int i = 0; i < count; ++i) {
      ScaleParams pSeg = getSegment(i);
      fireChange(new ChangeEvent2(pSeg.depth, pSeg.scale));
    }
  }

  public final void setRotationDegrees(double rotDegrees) {
    // For example 90 degrees gives PI / 2.
    double rot = Math.PI * rotDegrees / 180; // 2*PI / 360
    rotation = rot;
  }


  // -----------------------------------
  // Polygon related stuff
  // -----------------------------------
  public final void rotateWall() {

    // Builds the polygon on first use; the rotation is then applied to the stored coordinates in
    // place.
    if (coordinates == null) { computeWallPolygon(); }

    if(rotation == 0) {
      return;
    }

    double cosRot = Math.cos(rotation);
    double sinRot = Math.sin(rotation);

    // Each point is turned by -rotation in standard axes: with rotation PI / 2, the point (1, 0)
    // becomes (0, -1). Because the result overwrites the coordinates, every call adds another turn
    // by the same angle.
    for(int i = 0; i < coordinates[0].length; ++i) {
      double x =
          coordinates[0][i] * cosRot + coordinates[1][i] * sinRot;
      double y =
          -coordinates[0][i] * sinRot + coordinates[1][i] * cosRot;
      coordinates[0][i] = x;
      coordinates[1][i] = y;
    }
  }

  /**
   * Repeated calls accumulate, since rotateWall works on the already rotated points.
   */
  public final void rotate(double rotation) {
    setRotationDegrees(rotation);
    rotateWall();
  }

  public final ScaleParams getSegment(int pos) {
    ScaleParams pSeg = null;

    // Returns null for a position outside 0 to count - 1, after isValidIndex logs it.
    if (isValidIndex(pos)) {
      int tmp = pos / 2;

      if (pos % 2 == 0) {
        pSeg = (ScaleParams) evenSegments.elementAt(tmp);
      }
      else {
        pSeg = (ScaleParams) oddSegments.elementAt(tmp);
      }
    }

    return pSeg;
  }


  // -----------------------------------
  // Generally useful stuff
  // -----------------------------------

  public final boolean isValidIndex(int pos) {
    // Logs the rejected position as well as returning false, so select and getSegment do no
    // logging of their own.
    if (pos < 0 || pos >= count){
      Log.error("value "+pos+" out of Bounds.");
      return false;
    }
    else {
      return true;
    }
  }


  public final double[][] getWallPolygon() {
    // Returns the stored array itself, so a later rotateWall changes what callers hold.
    if (coordinates == null){ computeWallPolygon(); }
    return coordinates;
  }
  

  /**
   * Creates the polygon describing the model to display.
   * Does nothing by default.
   */
  public void computeWallPolygon() { }

  /**
   * Triggered by {@link #apply(boolean)} when the selected segment changes.
   */
  public void onSelectionChanged(int pos) { }


  // -----------------------------------
  // Rank calculation
  // ----------------------------------

  public final void updateRanks(int tmp0, Vector segments) {
    // Scans the first count / 2 entries of the given parity list; the local count shadows the
    // field and ends as the highest order found.
    int j = count/2;
    int count = 0;
    for (int i = 0; i < j; i++) {
      ScaleParams pSeg = (ScaleParams) segments.elementAt(i);
      if (pSeg.order > count) {
        count = pSeg.order;
      }
    }

    ScaleParams pSeg = (ScaleParams) segments.elementAt(tmp0);

    // When no entry has a positive order yet, the changed segment simply gets order 1.
    if (count == 0) {
      pSeg.order = 1;
      return;
    }

    // Moves the changed segment to the top rank and shifts every higher one down by one. With
    // orders [1, 2, 3] and tmp0 = 0, the maximum is 3 and min 1: entry 0 becomes 3, entries 1 and
    // 2 drop to 1 and 2, giving [3, 1, 2]. A segment already at the top leaves all orders
    // unchanged.
    if (pSeg.order < count) // Rank has fallen.
    {
      int min = pSeg.order;
      // When the changed segment had order 0, no other order is lowered and it goes one above the
      // maximum, so [0, 1, 2] becomes [3, 1, 2].
      for (int i = 0; i < j; i++) {
        ScaleParams tmp = (ScaleParams) segments.elementAt(i);
        if (tmp.order > min) {
          if (min > 0) tmp.order--;
        }
        else if (i == tmp0) {
          // We are at the last position
          tmp.order = count; if (min == 0) tmp.order++;
        }
      }
    }
  }



  // -----------------------------------
  // Listeners
  // -----------------------------------

  public final void addListener(DimensionPanel listener) {
    // A null listener is logged and ignored; one already present by equals is not added twice.
    if (listener==null) {
      Log.error("addRoomListener: listener is null!!!!!!!!!!!");
      return;
    }

    if (listeners.contains(listener)) return;

    listeners.addElement(listener);
  }

  public final void fireChange(ChangeEvent2 event) {
    // Listeners are notified synchronously in the order they were added.
    Enumeration elements = listeners.elements();
    while (elements.hasMoreElements()) {
      DimensionPanel dp = (DimensionPanel) elements.nextElement();
      dp.setValues(event);
    }
  }


  // ---------------------------------------------------------
  // Line distribution algorithm
  // ---------------------------------------------------------
  
  /**
   * Distributes the value of {@code pSeg1} over the other segments
   * depending on their ranks.
   */
  public final void distribute(ScaleParams pSeg1,
                               ScaleParams pSeg2,
                               ScaleParams pSeg3,
                               ScaleParams pSeg4) {

    // Chooses a helper from the relative orders of pSeg2, pSeg3 and pSeg4, always passing pSeg3 as
    // the value argument that later decides in resolveSplit which segment takes the remainder.
    // When all three orders differ, balance receives them from lowest to highest order, e.g.
    // orders 2, 1, 3 for pSeg2, pSeg3, pSeg4 give balance(pSeg1, pSeg3, pSeg2, pSeg4).
    if (pSeg4.order == pSeg2.order) {
      if (pSeg3.order == pSeg2.order) {
        // All the same rank
        settleAll(pSeg1, pSeg2, pSeg3, pSeg4, pSeg3);
      }
      else {
        resolveTail(pSeg1, pSeg3, pSeg2, pSeg4, pSeg3);
      }
    }
    else
    if (pSeg4.order > pSeg2.order) {
      if (pSeg3.order == pSeg2.order) {
        // Seg1 must resolve with seg4
        resolveTail(pSeg1, pSeg4, pSeg2, pSeg3, pSeg3);
      }
      else
      if (pSeg3.order > pSeg2.order) {
        // All are different
        if (pSeg3.order < pSeg4.order) {
          // Seg4 is last
          balance(pSeg1, pSeg2, pSeg3, pSeg4, pSeg3);
        }
        else {
          // Seg3 is last
          balance(pSeg1, pSeg2, pSeg4, pSeg3, pSeg3);
        }
      }
      else {
        balance(pSeg1, pSeg3, pSeg2, pSeg4, pSeg3);
      }
    }
    else {
      // Rank 2 > 4
      if (pSeg3.order == pSeg4.order) {
        // Seg1 resolves with Seg2
        resolveTail(pSeg1, pSeg2, pSeg3, pSeg4, pSeg3);
      }
      else
      if (pSeg3.order > pSeg4.order) {
        // All are different
        if (pSeg3.order < pSeg2.order) {
          // Seg2 is last
          balance(pSeg1, pSeg4, pSeg3, pSeg2, pSeg3);
        }
        else {
          // Seg3 is last
          balance(pSeg1, pSeg4, pSeg2, pSeg3, pSeg3);
        }
      }
      else {
        balance(pSeg1, pSeg3, pSeg4, pSeg2, pSeg3);
      }
    }
  }

  private void resolveSplit(ScaleParams pSeg1,
                            ScaleParams tmp1,
                            ScaleParams tmp2,
                            double compensation,
                            ScaleParams value) {

    // Remainder after tmp2
    double newP = compensation - tmp2.scale;
    // Makes pSeg1 and tmp1 add up to compensation. If value is not tmp2 (compared by reference)
    // and something is left after tmp2's scale, one of the pair copies tmp2's scale and the other
    // takes the remainder, which goes to tmp1 when value is tmp1; e.g. compensation 5 and tmp2 2
    // give 3 and 2. Otherwise the pair gets rounded halves.
    if (value != tmp2 && newP > 0) {
      boolean select3 = (value == tmp1);
      ScaleParams p3 = select3 ? tmp1 : pSeg1;
      ScaleParams p4 = select3 ? pSeg1 : tmp1;
      p4.scale = tmp2.scale;
      p3.scale = newP;
    }
    else {
      splitRounded(pSeg1, tmp1,compensation, 3);
    }

    // Only pSeg1's change is announced here; each caller in this class fires the event for tmp1
    // itself.
    fireChange(new ChangeEvent2(pSeg1));
  }

  /**
   * Balances pSeg2, pSeg3 and pSeg4 against the value of pSeg1.
   */
  private void balance(ScaleParams pSeg1,
                       ScaleParams pSeg2,
                       ScaleParams pSeg3,
                       ScaleParams pSeg4,
                       ScaleParams value) {

    // Tries to make pSeg2 + pSeg3 + pSeg4 equal pSeg1, rewriting the first scale that stays
    // positive: pSeg2, then pSeg3, then pSeg4. E.g. pSeg1 10, pSeg3 3 and pSeg4 4 give pSeg2 = 3.
    double p1 = pSeg1.scale - pSeg3.scale - pSeg4.scale;
    if (p1 > 0) {
      // Only seg2 left
      pSeg2.scale = p1;
      fireChange(new ChangeEvent2(pSeg2));
    }
    else {
      // pSeg2 and pSeg3 share what remains after pSeg4; if pSeg2's current scale leaves nothing
      // for pSeg3, resolveSplit divides p2 between them.
      double p2 = pSeg1.scale - pSeg4.scale;
      if (p2 > 0) {
        double p3 = p2 - pSeg2.scale;
        if (p3 > 0) {
          pSeg3.scale = p3;
        }
        else {
          resolveSplit(pSeg2, pSeg3, pSeg4, p2, value);
        }
        fireChange(new ChangeEvent2(pSeg3));
      }
      else {
        double p4 = pSeg1.scale - pSeg3.scale;
        if (p4 >0) {
          double p5 = p4 - pSeg2.scale;
          if (p5 >0) {
            pSeg4.scale = p5;
          }
          else {
            resolveSplit(pSeg2,pSeg4, pSeg3, p4, value);
          }
        }
        else {
          // pSeg3 and pSeg4 share what remains after pSeg2; if even that is not positive, pSeg1 is
          // split into rounded thirds.
          double p6 = pSeg1.scale - pSeg2.scale;
          if (p6>0) {
            resolveSplit(pSeg3, pSeg4, pSeg2,p6, value);
          }
          else {
            roundSplit(pSeg1, pSeg2, pSeg3, pSeg4, 3);
            fireChange(new ChangeEvent2(pSeg2));
            fireChange(new ChangeEvent2(pSeg3));
          }
        }

        fireChange(new ChangeEvent2(pSeg4));
      }
    }
  }

  private static void roundSplit(ScaleParams pSeg1,
                              ScaleParams pSeg134,
                              ScaleParams pSeg3,
                              ScaleParams p4,
                              int fractionDigits) {
    // Splits pSeg1's scale into three parts rounded to fractionDigits places that add back up: two
    // get the rounded third and pSeg134 absorbs the rounding step. With scale 1.0 and 3 digits,
    // div is 333.33 and r 333, so pSeg3 and p4 get 0.333 and pSeg134 0.334; with 2.0, r is 667
    // above div 666.67, so pSeg134 gets 0.666.
    double p = Math.pow(10, fractionDigits);
    double newValue = 1d/p;
    double div = pSeg1.scale * p / 3;
    double r = Math.round(div);
    pSeg3.scale = r/p;
    p4.scale = pSeg3.scale;

    // A third of a whole count is off by 0, 1/3 or 2/3 of a step, so the 0.2 margin tells an exact
    // third from rounding down or up.
    if (r < div - 0.2d) {
      pSeg134.scale = pSeg3.scale + newValue;
    }
    else if (r > div + 0.2d) {
      pSeg134.scale = pSeg3.scale - newValue;
    }
    else {
      pSeg134.scale = pSeg3.scale;
    }
  }

  public static void splitRounded(ScaleParams pSeg0,
                                  ScaleParams pSeg1,
                                  double compensation,
                                  int fractionDigits) {
    double p = Math.pow(10, fractionDigits);
    // pSeg0 gets half of compensation rounded to fractionDigits places and pSeg1 the rest, so the
    // pair keeps the sum; e.g. 0.005 with 3 digits gives 0.003 and 0.002.
    double newValue = Math.round(compensation * p / 2) / p;
    pSeg0.scale = newValue;
    pSeg1.scale = compensation - newValue;
  }

  private void settleAll(ScaleParams p1,
                         ScaleParams p2,
                         ScaleParams p3,
                         ScaleParams p4,
                         ScaleParams pn1) {

    // If p1 exceeds exactly one of the others, the remaining two are rewritten so that p2 + p3 +
    // p4 equals p1; e.g. p1 above p2 only gives p3 + p4 = p1 - p2. With none, two or three
    // exceeded, p1 is split into rounded thirds.
    boolean su1 = p1.scale > p2.scale;
    boolean su2 = p1.scale > p3.scale;
    boolean su3 = p1.scale > p4.scale;

    if (su1 && !su2 &&!su3) {
      double d = p1.scale - p2.scale;
      resolveSplit(p3,p4,p2,d,pn1);

      fireChange(new ChangeEvent2(p4));
    }

    else if (!su1 && su2 && !su3) {
      double d = p1.scale - p3.scale;
      resolveSplit(p4, p2, p3, d,pn1);
      fireChange(new ChangeEvent2(p2));
    }

    else if (!su1 && !su2 && su3) {
      double d = p1.scale - p4.scale;
      resolveSplit(p2,p3,p4,d,pn1);

      fireChange(new ChangeEvent2(p3));
    }

    else {
      roundSplit(p1, p2, p3, p4, 3);

      fireChange(new ChangeEvent2(p2));
      fireChange(new ChangeEvent2(p3));
      fireChange(new ChangeEvent2(p4));
    }
  }

  private void settlePair(ScaleParams p1,
                          ScaleParams p2,
                          ScaleParams p3,
                          ScaleParams p4) {

    // Keeps p1 + p2 + p3 equal to p4: p3 takes the remainder when positive, otherwise p4 grows to
    // the sum.
    double d = p4.scale - p1.scale - p2.scale;
    if (d > 0) {
      p3.scale = d;
      fireChange(new ChangeEvent2(p3));
    }
    else {
      p4.scale = p1.scale + p2.scale + p3.scale;
      fireChange(new ChangeEvent2(p4));
    }
  }

  private void resolveTail(ScaleParams p1,
                           ScaleParams p2,
                           ScaleParams p3,
                           ScaleParams p4,
                           ScaleParams pn1) {

    // check if seg1 exceeds seg2
    boolean su1 = p1.scale > p2.scale;

    // If p1 exceeds p2, the excess is spread over p3 and p4; otherwise p2 is set so that p2 + p3 +
    // p4 equals p1, falling back to rounded thirds when that would not be positive.
    if (su1) {
      // Distribute the difference of seg1 and seg2
      resolveByValue(p1.scale - p2.scale, p2, p3, p4, pn1);
    }
    else {
      // Fix seg2
      double p = p1.scale - p3.scale -p4.scale;
      if (p > 0) {
        p2.scale = p;
        fireChange(new ChangeEvent2(p2));
      }
      else {
        roundSplit(p1,p2,p3,p4,3);
        fireChange(new ChangeEvent2(p2));
        fireChange(new ChangeEvent2(p3));
        fireChange(new ChangeEvent2(p4));
      }
    }
  }

  private void resolveByValue(double p1,
                              ScaleParams p2,
                              ScaleParams p3,
                              ScaleParams p4,
                              ScaleParams pn1) {

    // Makes p3 + p4 equal p1. If p1 exceeds just one of them, the other takes the remainder, e.g.
    // p1 5, p3 2, p4 6 give p4 = 3; if it exceeds both or neither, resolveSplit shares p1 between
    // them, measured against p2.
    boolean un1 = p1 > p3.scale;
    boolean un2 = p1 > p4.scale;

    if (un1 && !un2) {
      p4.scale = p1 - p3.scale;
      fireChange(new ChangeEvent2(p4));
    }
    else if (!un1 && un2) {
      p3.scale = p1 - p4.scale;
      fireChange(new ChangeEvent2(p3));
    }
    else {
      resolveSplit(p3,p4,p2,p1,pn1);
      fireChange(new ChangeEvent2(p4));
    }
  }

  public final void distributeSegments(ScaleParams p1,
                                       ScaleParams p2,
                                       ScaleParams p3,
                                       ScaleParams p4,
                                       boolean even) {

    // Aims at p1 + p2 + p3 = p4, so p2 and p3 must share total = p4 - p1. target is the value
    // resolveByValue hands on to resolveSplit: with even it is p3, so p2 copies p1 and p3 takes
    // the rest; otherwise it is p1, which makes resolveSplit halve the total.
    ScaleParams target = even ? p3 : p1;
    double total = p4.scale - p1.scale;
    // With no room left, or with p4 ranked below both p2 and p3, p4 is recomputed as the sum
    // instead.
    if (total <= 0 || (p3.order > p4.order && p2.order > p4.order)) {
      // Nothing to distribute, p4 becomes the sum
      p4.scale = p1.scale + p2.scale + p3.scale;
      fireChange(new ChangeEvent2(p4));
    }
    else if (p4.order == p2.order) {
      if (p3.order == p2.order) {
        resolveRemainder(p1,p2,p3, total, even);
      }
      else {
        // p2 takes the value of p1 if p3 fits into the rest
        double d = total - p3.scale;
        // E.g. p1 2, p2 1, p3 3, p4 10: total 8 leaves 5 after p3, so p2 becomes 2 and p4 7.
        if (d>0) {
          p2.scale = p1.scale;
          fireChange(new ChangeEvent2(p2));
        }
        // p4 becomes the sum
        p4.scale = p1.scale + p2.scale + p3.scale;
        fireChange(new ChangeEvent2(p4));
      }
    }
    else if (p4.order > p2.order) {
      if (p3.order == p2.order) {
        resolveByValue(total, p1, p2, p3, target);
      }
      else if (p3.order > p2.order) {
        if (p4.order > p3.order) {
          resolveOrdering(p1, p2, p3, total, even, true);
        }
        else {
          settlePair(p1, p3, p2, p4);
        }
      }
      else {
        resolveOrdering(p1, p2, p3, total, even, false);
      }
    }
    else {
      // Reached when p4 ranks below p2 and p3 does not rank above p4; p3 takes what p1 and p2
      // leave of p4.
      double t = p4.scale - p1.scale - p2.scale;
     
      if (t <= 0) {
        p4.scale = p1.scale + p2.scale + p3.scale;

        fireChange(new ChangeEvent2(p4));
      }
      else {
        // With equal ranks p4 is recomputed instead: even sets p3 to half of p1 + p2 rounded to
        // three places, e.g. 1 and 2 give 1.5 and p4 4.5, while odd copies p2.
        if (p3.order == p4.order) {
          p3.scale = even ?
              Math.round((p1.scale + p2.scale) * 500d) / 1000d :
              p2.scale;

          p4.scale = p1.scale + p2.scale + p3.scale;
          fireChange(new ChangeEvent2(p4));
        }
        else {
          p3.scale = t;
        }

        fireChange(new ChangeEvent2(p3));
      }
    }
  }

  /**
   * @param resolveByOrder if true, p2 first takes the rest after p3;
   *                       otherwise p3 first takes the rest after p2
   */
  private void resolveOrdering(ScaleParams p1,
                               ScaleParams p2,
                               ScaleParams p3,
                               double total,
                               boolean even,
                               boolean resolveByOrder) {

    ScaleParams v1 = resolveByOrder ? p3 : p2;
    ScaleParams v2 = resolveByOrder ? p2 : p3;

    // The lower-ranked of p2 and p3 is rewritten first: v2 takes total minus v1, e.g. total 5 and
    // v1 2 give 3; failing that, v1 takes total minus v2.
    double t = total - v1.scale;
    if (t > 0) {
      v2.scale = t;
      fireChange(new ChangeEvent2(v2));
    }
    else {
      t = total - v2.scale;
      if (t > 0) {
        v1.scale = t;
        fireChange(new ChangeEvent2(v1));
      }
      else {
        // Neither fits, split the total
        resolveRemainder(p1,p2, p3, total, even);
      }
    }
  }

  /**
   * Splits {@code total} over p2 and p3.
   *
   * @param even if true and {@code total} exceeds p1, p2 takes the value
   *             of p1 and p3 the rest; otherwise the total is split in halves
   */
  private void resolveRemainder(ScaleParams p1,
                                ScaleParams p2,
                                ScaleParams p3,
                                double total,
                                boolean even) {

    double compensate = total - p1.scale;
    // E.g. total 5 and p1 2 with even give p2 = 2 and p3 = 3; a total not above p1, or odd, gives
    // rounded halves.
    if (even && compensate > 0) {
      p2.scale = p1.scale;
      p3.scale = compensate;
    }
    else {
      splitRounded(p2, p3, total, 3);
    }
    fireChange(new ChangeEvent2(p2));
    fireChange(new ChangeEvent2(p3));
  }
}
