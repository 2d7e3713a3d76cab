/*
 * Draws a wall in a 2D document as a group node that holds a body polygon and, at each end without
 * a neighbour, a small end-cap polygon. setActive adds editing parts: a world-space outline, two
 * endpoint handles and an optional angle arc. update redraws these parts, and applyScale sizes
 * them from the canvas zoom. A press opens an undoable action group and records the endpoints,
 * drags move one point or the whole wall, and a release records each endpoint change as an action
 * and closes the group. While a drag is running, the wall reports neighbour changes here, and
 * these become separate actions inside the same group.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Wall;
import com.belretra.eroom.WallListener;
import com.belretra.eroom.undoable.ChangeWallNeighbourAction;
import com.belretra.eroom.undoable.ChangeWallSelectedPointAction;
import com.belretra.eroom.undoable.MoveWallPointAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;

import esign.ArcElement;
import esign.GroupNode;
import esign.NamedElement;
import esign.PolygonElement;
import esign.SvgGraphicElement;
import esign.Vector2d;

import java.awt.Color;
import java.awt.event.MouseEvent;

/**
 * Wall2D
 *
 */
public class Wall2D extends Representation2D implements WallRepresentation,
    WallListener {
  //
  // wall object
  //
  public Wall wall;
  //
  // handles
  //
  public ArcElement pointHandles[] = new ArcElement[2];
  /**
   * Stays null when the wall has no neighbour angle, and update and applyScale check for that
   * case.
   */
  public ArcElement angleHandle;
  //
  // end caps
  //
  public PolygonElement endCapShapes[] = new PolygonElement[2];
  //
  // move action
  //
  public UndoableActionGroup moveAction = null;
  //
  // initial wall points
  //
  public Vector2d pressedPoints[] = new Vector2d[] {
      new Vector2d(),
      new Vector2d()
  };
  //
  // temp wall points
  //
  public Vector2d dragPoints[] = new Vector2d[] {
      new Vector2d(),
      new Vector2d()
  };
  //
  // wall color
  //
  public static final Color WALL_COLOR = new Color(70, 70, 160);
  public static final Color FIXED_WALL_COLOR = Color.lightGray;

  public static final Color FIRST_END_COLOR = Color.white;
  public static final Color SECOND_END_COLOR = new Color(0.75f, 0.75f, 0.75f);

  /**
   * Constructor
   */
  public Wall2D(Wall w) {
    super(w);
    wall = w;
    layerIndex = 1;
  }
  /**
   * Clean up.
   */
  public void unregisterUse() {
    // The caps are removed and nulled here so that a later update builds them again on a new node.
    for (int i = 0; i < 2; i++) {
      if (endCapShapes[i] != null) {
        node.removeChild(endCapShapes[i]);
        endCapShapes[i] = null;
      }
    }
    super.unregisterUse();
  }
  /**
   * Update document representation.
   */
  public void update() {
    // The node is created on the first update. The body polygon is appended first and is read back
    // as child 0 on each later update, so it must stay the first child. End caps are appended
    // after it.
    if (node == null) {
      node = new GroupNode(null, canvas.getDocument());
      node.userData = this;
      attachNode();
      PolygonElement graphNode =
          new PolygonElement(null, canvas.getDocument());
      graphNode.setStrokeWidth(0.0);
      graphNode.setStrokeColor(new Color(40, 40, 150));
      node.appendChild(graphNode);
    }
    // update wall body
    PolygonElement graphNode = (PolygonElement) node.getChild(0);
    node.setTransform(wall.getTransform());
    graphNode.setPoints(wall.getLocalWallPolygon());
    if (wall.getFixed()) {
      graphNode.setFillColor(FIXED_WALL_COLOR);
    } else {
      graphNode.setFillColor(WALL_COLOR);
    }
    // update end caps
    double l = wall.getWidthInternal();
    double w = wall.getDepthInternal();
    for (int i = 0; i < 2; i++) {
      // A cap exists only at an end with no neighbour. It is created once, reshaped on each update
      // and removed when a neighbour appears. End 0 is white and end 1 is grey, matching the point
      // handles.
      if (wall.getNeighbour(i) == null) {
        if (endCapShapes[i] == null) {
          endCapShapes[i] = new PolygonElement(null, canvas.getDocument());
          endCapShapes[i].setStrokeColor(Color.black);
          endCapShapes[i].setStrokeWidth(0.0);
          if (i == 0) {
            endCapShapes[i].setFillColor(FIRST_END_COLOR);
          } else {
            endCapShapes[i].setFillColor(SECOND_END_COLOR);
          }
          node.appendChild(endCapShapes[i]);
        }
        if (i == 0) {
          buildEndCapA(w);
          endCapShapes[i].setPoints(endCapPointsA);
        } else {
          buildEndCapB(l, w);
          endCapShapes[i].setPoints(endCapPointsB);
        }
      } else {
        if (endCapShapes[i] != null) {
          node.removeChild(endCapShapes[i]);
          endCapShapes[i] = null;
        }
      }
    }
    // update handles
    if (activeParts.size() > 0) {
      applyScale(canvas.getScale());
      // update handle points
      Vector2d p = wall.getPoint(0);
      pointHandles[0].setX(p.x);
      pointHandles[0].setY(p.y);
      p = wall.getPoint(1);
      pointHandles[1].setX(p.x);
      pointHandles[1].setY(p.y);
      if (angleHandle != null) {
        // update angle handle
        int selected = wall.getSelectedPoint();
        p = wall.getPoint(selected);
        angleHandle.setX(p.x);
        angleHandle.setY(p.y);
        // For point 1 the arc shows the angles of the neighbour at end 1; with no such neighbour
        // the arc keeps its previous angles.
        Wall target = wall;
        if (selected == 1) {
          target = wall.getNeighbour(1);
        }
        if (target != null) {
          angleHandle.setStartAngle(target.getAngle(true));
          angleHandle.setEndAngle(target.getAngle(false));
        }
      }
      // update wall shape
      graphNode = (PolygonElement) wallShape;
      graphNode.setPoints(wall.getWallPolygon());
    }
    canvas.getDocument().dirty = true;
    canvas.getGraphicsManager().getContainer().repaint();
  }
  //
  // build end cap shape
  //
  public double endCapPointsA[][] = new double[2][5];
  public double endCapPointsB[][] = new double[2][5];
  private void buildEndCapA(double w) {
    // With depth 0.2, p is 0.1, giving (0,0), (0.08,0.1), (0.10,0.1), (0.10,-0.1), (0.08,-0.1).
    double p = w / 2.0;
    endCapPointsA[0][0] = 0.0;
    endCapPointsA[1][0] = 0.0;
    endCapPointsA[0][1] = 0.08;
    endCapPointsA[1][1] = p;
    endCapPointsA[0][2] = 0.10;
    endCapPointsA[1][2] = p;
    endCapPointsA[0][3] = 0.10;
    endCapPointsA[1][3] = -p;
    endCapPointsA[0][4] = 0.08;
    endCapPointsA[1][4] = -p;
  }
  private void buildEndCapB(double l, double w) {
    // Mirror of cap A placed at x = l: with width 3.0 and depth 0.2 the points are (2.92,0),
    // (3,-0.1), (2.9,-0.1), (2.9,0.1), (3,0.1).
    double p = w / 2.0;
    endCapPointsB[0][0] = l - 0.08;
    endCapPointsB[1][0] = 0.0;
    endCapPointsB[0][1] = l;
    endCapPointsB[1][1] = -p;
    endCapPointsB[0][2] = l - 0.10;
    endCapPointsB[1][2] = -p;
    endCapPointsB[0][3] = l - 0.10;
    endCapPointsB[1][3] = p;
    endCapPointsB[0][4] = l;
    endCapPointsB[1][4] = p;
  }
  /**
   * Add wall polygon.
   * @param parent NamedElement
   */
  public final void addWallShape(NamedElement parent) {
    PolygonElement elem =
        new PolygonElement(null, canvas.getDocument());
    elem.setPoints(wall.getWallPolygon());
    elem.setStrokeColor(Color.red);
    elem.setFillColor(new Color(90, 90, 180));
    wallShape = elem;
    // Without geometry controls the outline is not put in the document, but it is still listed in
    // activeParts, so update and applyScale keep changing it.
    if (isGeometryControllsEnabled()) {
      parent.appendChild(wallShape);
    }
    activeParts.addElement(wallShape);
  }
  /**
   * Add point handles.
   * @param parent NamedElement
   * @param index int
   */
  public final void addPointHandle(NamedElement parent, int index) {
    pointHandles[index] =
        new ArcElement(null, canvas.getDocument());
    pointHandles[index].setStrokeColor(Color.black);
    if (index == 0) {
      pointHandles[index].setFillColor(FIRST_END_COLOR);
    } else {
      pointHandles[index].setFillColor(SECOND_END_COLOR);
    }
    if (isGeometryControllsEnabled()) {
      parent.appendChild(pointHandles[index]);
    }
    activeParts.addElement(pointHandles[index]);
  }
  /**
   * Add angle handle.
   * @param parent NamedElement
   */
  public final void addAngleHandle(NamedElement parent) {
    // With no neighbour angle there is no arc, and angleHandle keeps its current value. The arc is
    // never added to activeParts.
    if (!wall.hasNeighbourAngle()) {
      return;
    }
    // This stroke width and the 0.252 size are initial values; applyScale overwrites all three.
    final double ww = 0.0002;
    angleHandle =
        new ArcElement(null, canvas.getDocument());
    angleHandle.setWidth(0.252);
    angleHandle.setHeight(0.252);
    angleHandle.setStrokeColor(Color.red);
    angleHandle.setStrokeWidth(ww);
    angleHandle.setFillColor(null);
    if (isGeometryControllsEnabled()) {
      parent.appendChild(angleHandle);
    }
  }
  /**
   * Add interaction handles.
   * @param active boolean
   */
  public final void setActive(boolean active) {
    // The outline is added before the handles. It becomes the active part only when geometry
    // editing is enabled. Deactivation removes the parts and empties activeParts, so the following
    // update skips the handle block.
    if (active) {
      addWallShape(docSource);
      addPointHandle(docSource, 0);
      addPointHandle(docSource, 1);
      addAngleHandle(docSource);
      // set active part
      if (isGeometryControllsEnabled()) {
        activePart = wallShape;
      } else {
        activePart = null;
      }
      docSource.userData = this;
      canvas.addScaleListener(this);
    } else {
      canvas.removeScaleListener(this);
      if (angleHandle != null) {
        docSource.removeChild(angleHandle);
        angleHandle = null;
      }
      docSource.removeChild(pointHandles[0]);
      docSource.removeChild(pointHandles[1]);
      docSource.removeChild(wallShape);
      docSource.userData = null;
      activeParts.removeAllElements();
    }
    update();
  }
  /**
   * Apply zooming.
   *
   * @param scale double
   */
  public final void applyScale(double scale) {
    // Sizes are divided by the zoom so the handles keep a steady size on screen. At scale 2:
    // handles 0.001, stroke 0.0001, angle arc 0.005.
    double handleSize = 0.002 / scale;
    double strokeWidth = 0.0002 / scale;
    if (angleHandle != null) {
      double angleSize = handleSize * 5.0;
      angleHandle.setWidth(angleSize);
      angleHandle.setHeight(angleSize);
      angleHandle.setStrokeWidth(strokeWidth);
    }
    pointHandles[0].setWidth(handleSize);
    pointHandles[0].setHeight(handleSize);
    pointHandles[0].setStrokeWidth(strokeWidth);
    pointHandles[1].setWidth(handleSize);
    pointHandles[1].setHeight(handleSize);
    pointHandles[1].setStrokeWidth(strokeWidth);
    ((SvgGraphicElement)wallShape).setStrokeWidth(0.002 / scale);
  }
  /**
   * Set active part.
   *
   * @param e NamedElement
   * @param pressed boolean
   * @param x double
   * @param y double
   */
  public void processActivePart(NamedElement e, boolean pressed,
                                double x, double y) {
    super.processActivePart(e, pressed, x, y);
    if (pressed) {
      // find pressed point handle
      int i = -1;
      // Pressing an endpoint handle selects that endpoint through an undoable action, but only if
      // it is not already selected.
      if (activePart == pointHandles[0]) {
        i = 0;
      } else if (activePart == pointHandles[1]) {
        i = 1;
      }
      //
      // select wall point
      //
      if (i != -1 && wall.getSelectedPoint() != i) {
        ChangeWallSelectedPointAction action =
            new ChangeWallSelectedPointAction(wall, i);
        try {
          action.execute(true);
        } catch (Exception e1) {
          Log.d(e1);
        }
      }
      // begin move
      moveAction =
          new UndoableActionGroup(ApplicationConfig.getLocalizedString(
          "UndoableActionGroup.moveWall"));
      // pressedPoints are the baseline for commitPointMoves. dragPoints gather raw pointer
      // movement for whole-wall drags. Registering as listener lets neighbour changes during the
      // drag be recorded.
      moveAction.begin();
      pressedPoints[0].set(wall.getPoint(0));
      pressedPoints[1].set(wall.getPoint(1));
      wall.setWallListener(this);
      dragPoints[0].set(wall.getPoint(0));
      dragPoints[1].set(wall.getPoint(1));
    } else {
      // A release without an earlier press does nothing. Exceptions from running the group are
      // ignored, and the listener is removed either way.
      if (moveAction != null) {
        // end move
        commitPointMoves();
        moveAction.end();
        try {
          moveAction.execute(true);
        } catch (Exception e1) {
          // ignored
        }
        wall.setWallListener(null);
        moveAction = null;
      }
    }
  }
  /**
   * Callback from interaction controller
   *
   * @param e MouseEvent
   * @param x double
   * @param y double
   */
  public void processDrag(MouseEvent e, double x, double y) {
    double dx, dy;
    if (activePart == pointHandles[0]) {
      // Holding Ctrl moves the point freely; otherwise the snapping variant is used.
      if (e.isControlDown()) {
        wall.movePoint(0, x, y);
      } else {
        wall.movePointSnap(0, x, y);
      }
    } else if (activePart == pointHandles[1]) {
      if (e.isControlDown()) {
        wall.movePoint(1, x, y);
      } else {
        wall.movePointSnap(1, x, y);
      }
    } else if (activePart == wallShape) {
      // The change since the last drag event is added to dragPoints, which are never read back
      // from the wall. The pointer's unsnapped path is therefore kept apart from the wall's
      // snapped position.
      dx = x - dragX;
      dy = y - dragY;
      dragPoints[0].x += dx;
      dragPoints[0].y += dy;
      dragPoints[1].x += dx;
      dragPoints[1].y += dy;
      if (e.isControlDown()) {
        wall.move(dragPoints);
      } else {
        wall.moveSnap(dragPoints);
      }
      dragX = x;
      dragY = y;
    }
  }
  //
  // commit point moves
  //
  public final void commitPointMoves() {
    int index[] = new int[] {
        0, 1
    };
    for (int i = 0; i < index.length; i++) {
      Vector2d p = wall.getPoint(index[i]);
      Vector2d ip = pressedPoints[index[i]];
      // Only endpoints that moved create an action, which holds the new and old coordinates.
      // Example: pressed (1,0), now (2,0) gives an action from (1,0) to (2,0), and the baseline
      // becomes (2,0), so a later commit records only further movement.
      if (!ip.equals(p)) {
        MoveWallPointAction pointAction =
            new MoveWallPointAction(wall, index[i],
                                    p.x, p.y, ip.x, ip.y);
        try {
          pointAction.execute(true);
        } catch (Exception e1) {
          Log.d(e1);
        }
        ip.set(p);
      }
    }
  }
  //
  // wall event
  //
  public void pointMoved(int index, double oldX, double oldY,
                         double newX, double newY) {
  }
  /**
   * Point moves made so far are committed first, so they are recorded as actions ahead of the
   * neighbour change in the open group.
   */
  public void neighbourChanged(int index, Wall oldNeighbour,
                               Wall newNeighbour) {
    // split the action
    commitPointMoves();
    // make an undoable action
    ChangeWallNeighbourAction action =
        new ChangeWallNeighbourAction(wall, index, oldNeighbour,
                                      newNeighbour);
    try {
      action.execute(true);
    } catch (Exception e) {
      Log.d(e);
    }
  }

}
