/*
 * Keeps named layout functions in a static Hashtable, filled by registerPatterns when the class
 * loads and read back by lookup. Each layout's apply copies the given Appearance2 into a new one.
 * It then rewrites the copy's layout conditions, appends child ItemConditions for the extra
 * boards, and reassigns items so that each condition gets one. The registered instances are
 * anonymous subclasses, because the constructor is private.
 */
package esign;

import com.belretra.parquet.pattern.InstallableItem;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Defines pattern layout functions
 */
public abstract class PatternLayoutFactory {

  /**
   * Maps pattern names to layouts; Hashtable rejects null keys and values.
   */
  private static Hashtable patternRegistry;

  static {
    patternRegistry = new Hashtable();
    // Must follow the line above, since register writes into the table.
    registerPatterns();
  }

  private PatternLayoutFactory() {
  }

  /**
   * Registers built-in patterns
   */
  public static void registerPatterns() {

    /**
     * The boxed layout
     */
    PatternLayoutFactory boxedLayout = new PatternLayoutFactory() {
      @Override
      public final Appearance2 apply(Appearance2 appearance) {
        // Every later edit goes through this new Appearance2, not the argument.
        Appearance2 result = new Appearance2();
        appearance.copyTo(result);

        ArrayList sourceConditions = result.layout.elements;
        int size = sourceConditions.size();

        ArrayList items = new ArrayList();

        // Number of boards along one side
        double width = result.getItem(0).getDepth() / appearance.getItem(0).getWidth();

        // Only slots 0 and 1 are filled, so the layout needs at least two conditions. The ratio
        // above divides result item 0 depth by the argument's item 0 width, e.g. 1.0 / 0.2 = 5.0.
        ItemCondition[] parts = new ItemCondition[size];
        parts[0] = (ItemCondition) sourceConditions.get(0);
        items.add(result.getItem(0));
        parts[1] = (ItemCondition) sourceConditions.get(1);
        items.add(result.getItem(1));

        Vector2d[] positions = new Vector2d[size];

        InstallableItem itemA = result.getItem(0);
        positions[0] = new Vector2d(0.0, 0.0);
        parts[0].origin = new Vector2d(positions[0]);
        parts[0].xAxis = new Vector2d(2.0 * itemA.getDepth(), 0.0);
        // The base tile repeats every twice the board depth in x and y.
        parts[0].yAxis = new Vector2d(0.0, 2.0 * itemA.getDepth());

        InstallableItem voidBoard = result.getItem(1);
        positions[1] = new Vector2d(0.0, 0.0);
        parts[1].origin = new Vector2d(positions[1]);
        parts[1].xAxis = new Vector2d(2.0 * voidBoard.getDepth(), 0.0);
        parts[1].yAxis = new Vector2d(0.0, 2.0 * voidBoard.getDepth());
        // The second group lies a quarter turn from the first.
        parts[1].rotation = Math.PI / 2.0;

        InstallableItem firstBoard = result.getItem(0);
        InstallableItem secondBoard = result.getItem(1);

        // start is positions[0] itself, not a copy; parts[0].origin was copied earlier and stays
        // at zero.
        Vector2d start = positions[0];
        start.y += firstBoard.getWidth();

        // Counts with a fractional limit: width 5.0 gives four boards (i up to 3), and 4.5 also
        // gives four.
        for(int i = 0; i < (double) width - 1.0; i++) {
          ItemCondition pattern = new ItemCondition();
          parts[0].addChild(pattern);
          pattern.origin = new Vector2d(start);
          sourceConditions.add(pattern);
          items.add(firstBoard);
          start.y += firstBoard.getWidth();
        }

        start.x = result.getItem(0).getDepth();
        start.y = result.getItem(0).getDepth();

        // The second column starts at (depth, depth); width 5.0 or 4.5 gives five boards.
        for(int i = 0; i < width; i++) {
          ItemCondition pattern = new ItemCondition();
          parts[0].addChild(pattern);
          pattern.origin = new Vector2d(start);
          sourceConditions.add(pattern);
          items.add(firstBoard);
          start.y += firstBoard.getWidth();
        }

        // Switches to the second vector and steps along x by the second board's width.
        start = positions[1];
        start.x = result.getItem(0).getDepth();
        start.y = result.getItem(0).getDepth();

        for(int i = 0; i < width; i++) {
          ItemCondition pattern = new ItemCondition();
          parts[1].addChild(pattern);
          pattern.origin = new Vector2d(start);
          sourceConditions.add(pattern);
          items.add(secondBoard);
          start.x += secondBoard.getWidth();
        }

        start.x = 0.0;
        // The last row sits two depths up, starting one board width in, with one board fewer than
        // the row above.
        start.y = 2.0 * result.getItem(0).getDepth();
        start.x += secondBoard.getWidth();

        for(int i = 0; i < (double) width - 1.0; i++) {
          ItemCondition pattern = new ItemCondition();
          parts[1].addChild(pattern);
          pattern.origin = new Vector2d(start);
          sourceConditions.add(pattern);
          items.add(secondBoard);
          start.x += secondBoard.getWidth();
        }

        // Passes the layout back after conditions were appended to its element list.
        result.setLayout(result.layout);

        // Items were appended in the same order as the conditions, so index i pairs each item with
        // condition i.
        for(int i = 0; i < items.size(); i++) {
          result.setItem(i, (InstallableItem) items.get(i));
        }

        return result;
      }
    };

    /**
     * The irregular layout
     */
    PatternLayoutFactory irregularLayout = new PatternLayoutFactory() {
      @Override
      public final Appearance2 apply(Appearance2 appearance) {

        Appearance2 result = new Appearance2();
        appearance.copyTo(result);

        // Conditions are read from the argument's layout and written onto the copies in result.
        Pattern source = appearance.layout;

        ArrayList sourceConditions = result.layout.elements;
        int size = sourceConditions.size();

        // The size comes from result, so the argument's layout needs at least that many elements.
        for(int i = 0; i < size; i++) {
          ItemCondition condition = (ItemCondition) sourceConditions.get(i);
          ItemCondition foreign = source.getElement(i);
          foreign.copyTo(condition);
        }

        return result;
      }
    };

    register("boxed", boxedLayout);
    register("irregular", irregularLayout);

    /**
     * The old German layout
     */
    PatternLayoutFactory oldGermanLayout = new PatternLayoutFactory() {
      @Override
      public final Appearance2 apply(Appearance2 appearance) {

        Appearance2 result = new Appearance2();
        appearance.copyTo(result);

        ArrayList sourceConditions = result.layout.elements;
        int size = sourceConditions.size();

        ItemCondition[] parts = new ItemCondition[size];
        ArrayList items = new ArrayList();

        ItemCondition left = parts[0] = (ItemCondition) sourceConditions.get(0);
        ItemCondition bottom = parts[1] = (ItemCondition) sourceConditions.get(1);
        items.add(result.getItem(0));
        items.add(result.getItem(1));

        // Counts how many item-1 widths fit across item 0's depth.
        double width = result.getItem(0).getDepth() / result.getItem(1).getWidth();

        // Round up to whole boards when the remainder is almost a full board
        int cut = (int) width;
        // Example: 2.995 gives cut 3, and 2.5 stays 2. A ratio under 1, such as 0.5, gives 0 and
        // is raised to 1 below.
        if(width - (double) cut > 0.99) {
          cut++;
        }
        if(cut == 0) {
          cut = 1;
        }

        // Example: depth 1.0 and board width 0.3 give ratio 3.33, cut 3 and offset 0.9.
        double offset = cut * result.getItem(1).getWidth();

        // With those numbers 1.0 - 0.9 = 0.1, which gives true. After rounding up, the offset can
        // reach or pass the depth, which gives false.
        result.layout.hasRemainder = result.getItem(0).getDepth() - offset > 0.001;

        InstallableItem itemA = result.getItem(0);
        InstallableItem itemB = result.getItem(1);

        left.origin = new Vector2d(0.0, offset);
        left.xAxis = new Vector2d(itemA.getWidth() + itemB.getDepth(), 0.0);
        left.yAxis = new Vector2d(0.5 * (itemA.getWidth() + itemB.getDepth()), offset);
        left.rotation = Math.PI / 2.0;

        // start will alias this vector; bottom.origin takes its copy first and so keeps this
        // value.
        Vector2d position = new Vector2d(itemA.getWidth(), 0.0);

        bottom.origin = new Vector2d(position);
        bottom.xAxis = new Vector2d(new Vector2d(itemA.getWidth() + itemB.getDepth(), 0.0));
        bottom.yAxis = new Vector2d(0.0, 2.0 * offset);

        Vector2d start = position;

        // The first column climbs from (item A width, 0) in steps of the board width.
        for(int i = 0; i < cut; i++) {
          ItemCondition pattern = new ItemCondition();
          parts[1].addChild(pattern);
          pattern.origin = new Vector2d(start);
          sourceConditions.add(pattern);
          items.add(itemB);
          start.y += itemB.getWidth();
        }

        start.y = offset;
        // The second column is shifted half a repeat in x and starts at the offset height. It
        // holds cut - 1 boards, so none when cut is 1.
        start.x = itemA.getWidth() + 0.5 * (itemA.getWidth() + itemB.getDepth());

        for(int i = 0; i < cut - 1; i++) {
          ItemCondition pattern = new ItemCondition();
          parts[1].addChild(pattern);
          pattern.origin = new Vector2d(start);
          sourceConditions.add(pattern);
          items.add(itemB);
          start.y += itemB.getWidth();
        }

        result.setLayout(result.layout);

        // Items follow condition order, so index i pairs each item with condition i.
        for(int i = 0; i < items.size(); i++) {
          result.setItem(i, (InstallableItem) items.get(i));
        }

        return result;
      }
    };

    // Both names map to the same instance.
    register("old_german_1", oldGermanLayout);
    register("old_german_2", oldGermanLayout);
  }

  /**
   * Adds a pattern under the given name
   *
   * @param name    the name of the new pattern
   * @param pattern a pattern layout. Must not be null.
   */
  public static void register(String name, PatternLayoutFactory pattern) {
    // put replaces any layout already under this name. A null name or pattern throws
    // NullPointerException.
    patternRegistry.put(name, pattern);
  }

  /**
   * Returns the pattern layout corresponding to the given pattern name
   *
   * @param name a pattern name that applies to a registered pattern. If the
   *             pattern name is unknown, a null pattern is returned.
   * @return the pattern the given name maps to
   */
  public static PatternLayoutFactory lookup(String name) {
    // Returns null for names never registered.
    PatternLayoutFactory pattern = (PatternLayoutFactory) patternRegistry.get(name);
    return pattern;
  }

  /**
   * Applies this pattern to the given appearance.
   *
   * @param appearance the appearance to which the pattern is to be applied.
   * @return a new appearance with the pattern layout applied.
   */
  public abstract Appearance2 apply(Appearance2 appearance);

}
