/*
 * Shared cursor constants plus a lookup from handle direction bits to a resize cursor. In the
 * bits, 1 is north, 4 is south, 8 is west and 16 is east, and corners are their sums. Mirroring
 * swaps the east and west bits before the lookup.
 */
package esign;

import java.awt.Cursor;
import java.awt.dnd.DragSource;

public class ResizeCursors {
  public static final Cursor defaultCursor = Cursor.getDefaultCursor();
  public static final Cursor N;
  public static final Cursor NE;
  public static final Cursor E;
  public static final Cursor SE;
  public static final Cursor S;
  public static final Cursor SW;
  public static final Cursor W;
  public static final Cursor NW;
  public static final Cursor crosshairCursor;
  public static final Cursor handCursor;
  public static final Cursor copyNoDropCursor;
  public static final Cursor moveCursor;
 
  static {
    N = Cursor.getPredefinedCursor(8);
    NE = Cursor.getPredefinedCursor(7);
    E = Cursor.getPredefinedCursor(11);
    SE = Cursor.getPredefinedCursor(5);
    S = Cursor.getPredefinedCursor(9);
    SW = Cursor.getPredefinedCursor(4);
    W = Cursor.getPredefinedCursor(10);
    NW = Cursor.getPredefinedCursor(6);
    Cursor.getPredefinedCursor(8);
    Cursor.getPredefinedCursor(10);
    crosshairCursor = Cursor.getPredefinedCursor(1);
    handCursor = Cursor.getPredefinedCursor(12);
    // Comes from DragSource's drag-and-drop cursors rather than from a predefined Cursor type.
    copyNoDropCursor = DragSource.DefaultCopyNoDrop;
    moveCursor = Cursor.getPredefinedCursor(13);
  }

  /**
   * @param direction
   *          the handle direction bits.
   * @param mirrored
   *          if true, the east and west bits of the direction are swapped.
   * @return the resize cursor, or null for an unknown direction.
   */
  public static Cursor cursorFor(int direction, boolean mirrored) {
    // XOR with 24 flips both horizontal bits. Example: NW 9 becomes 9 ^ 24 = 17, which is NE. West
    // 8 becomes 16, which is east. If both bits were set, both would be cleared.
    if(mirrored && (direction & 24) != 0) {
      direction ^= 24;
    }

    Cursor cursor = null;
    // Only 1, 4, 8, 9, 12, 16, 17 and 20 map to a cursor. Any other value, such as 0 or 2, returns
    // null.
    switch(direction) {
    case 1:
      cursor = N;
      break;
    case 4:
      cursor = S;
      break;
    case 8:
      cursor = W;
      break;
    case 9:
      cursor = NW;
      break;
    case 12:
      cursor = SW;
      break;
    case 16:
      cursor = E;
      break;
    case 17:
      cursor = NE;
      break;
    case 20:
      cursor = SE;
    }

    return cursor;
  }
}
