/*
 * Draws a door model as a brown polygon inside its own group node and, while active, adds a
 * red-outlined copy of that polygon as a drag handle and a small square frame handle at the wall's
 * first point. update() creates the node on its first call and then copies the door polygon, and
 * while handles exist, also copies that polygon's transform and points onto the handle. Dragging
 * the handle moves the door only along its own local x axis. A press and a release in
 * processActivePart compare the front shape position to record one move action. The scale listener
 * is registered only while the door is active.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.Door;
import com.belretra.eroom.undoable.MoveWallComponentAction;
import com.belretra.util.Log;

import esign.AffineTransform2D;
import esign.DoubleRectangle;
import esign.GroupNode;
import esign.NamedElement;
import esign.PolygonElement;
import esign.RectElement;
import esign.SvgGraphicElement;
import esign.Vector2d;

import java.awt.Color;
import java.awt.event.MouseEvent;

public class Door2D extends Representation2D
{
	public Door door;

	public RectElement frameHandle;
	public Vector2d pressPoint;

	public Door2D(Door model)
	{
		super(model);
		this.door = model;
	}

	@Override
	public void update()
	{
		if (node == null)
		{
			node = new GroupNode(null, canvas.getDocument());
			node.userData = this;
			attachNode();

			// Add door shape
			PolygonElement nodeDoor = new PolygonElement(
				null, canvas.getDocument());
			nodeDoor.setStrokeWidth(0.0);
			nodeDoor.setFillColor(new Color(160, 80, 0));
			node.appendChild(nodeDoor);
		}

		// Update door shapes
		PolygonElement nodeDoor = (PolygonElement)node.getChild(0);
		nodeDoor.setPoints(door.getDoorPolygon());

		if(activeParts.size()>0)
		{
			applyScale(canvas.getScale());

			PolygonElement wallShape = (PolygonElement)this.wallShape;
			wallShape.setTransform(nodeDoor.buildTransform());
			wallShape.setPoints(nodeDoor.getPolygonPoints());
		}
		canvas.getDocument().dirty = true;
		canvas.getGraphicsManager().getContainer().repaint();
	}

	public final void addPolygonHandle(NamedElement container)
	{
		PolygonElement wallShape = new PolygonElement(null, canvas.getDocument());
		// node must already exist, so update() has to have run before activation.
		PolygonElement doorShape = (PolygonElement)node.getChild(0);
		wallShape.setTransform(doorShape.buildTransform());
		wallShape.setPoints(doorShape.getPolygonPoints());
		wallShape.setStrokeColor(Color.red);
		wallShape.setFillColor(new Color(180, 100, 20));
		this.wallShape = wallShape;
		if (isGeometryControllsEnabled())
		{
			container.appendChild(this.wallShape);
		}
		activeParts.addElement(this.wallShape);
	}

	/**
	 * Unlike the polygon handle, this square is not added to activeParts; it is positioned here
	 * and again in applyScale.
	 */
	public final void addFrameHandle(NamedElement container)
	{
		// Add frame handle
		frameHandle = new RectElement(null, canvas.getDocument());
		Vector2d point = door.getWall().getPoint(0);
		frameHandle.setX(point.x);
		frameHandle.setY(point.y);
		frameHandle.setWidth(0.002);
		frameHandle.setHeight(0.002);
		frameHandle.setStrokeColor(Color.black);
		frameHandle.setFillColor(Color.white);
		if (isGeometryControllsEnabled())
		{
			container.appendChild(frameHandle);
		}
	}


	@Override
	public final void setActive(boolean active)
	{
		if (active)
		{
			addFrameHandle(docSource);
			addPolygonHandle(docSource);
			if (isGeometryControllsEnabled())
			{
				activePart = wallShape;
			} else
			{
				activePart = null;
			}
			docSource.userData = this;

			// The listener is added only while active and removed when the door is deactivated.
			canvas.addScaleListener(this);
		} else
		{
			canvas.removeScaleListener(this);

			docSource.removeChild(frameHandle);
			docSource.removeChild(wallShape);
			docSource.userData = null;
			activeParts.removeAllElements();
		}
		update();
	}

	@Override
	public final void applyScale(double scale)
	{
		// Scale handle size and stroke widths
		double side = 0.002/scale;
		double strokeWidth = 0.0002 / scale;
		// Offsetting by half the side centres the square on the wall point; at scale 1 the side is
		// 0.002 and x is point.x - 0.001.
		double nodeSize = side / 2.;
		Vector2d point = door.getWall().getPoint(0);
		frameHandle.setX(point.x - nodeSize);
		frameHandle.setY(point.y - nodeSize);
		frameHandle.setWidth(side);
		frameHandle.setHeight(side);
		frameHandle.setStrokeWidth(strokeWidth);

		((SvgGraphicElement)wallShape).setStrokeWidth(0.002 / scale);
	}

	@Override
	public void processActivePart(
		NamedElement activePart,
		boolean press,
		double x, double y)
	{
		// super runs first here, before the press or release is handled.
		super.processActivePart(activePart, press, x, y);
		DoubleRectangle front = door.getFrontShape();

		if(press)
		{
			// The press records the front shape origin; a release records a move only if a press
			// was stored and the origin changed.
			pressPoint = new Vector2d(front.x, front.y);
		}else if(pressPoint!=null && (front.x!=pressPoint.x || front.y!=pressPoint.y))
		{
			//add coord change action
			MoveWallComponentAction action = new MoveWallComponentAction(door,
						front.x, front.y,
						pressPoint.x, pressPoint.y);
			try
			{
				action.execute(true);
			} catch (Exception e)
			{
				Log.d(e);
			}

			// Cleared so a later release without a new press records nothing.
			pressPoint = null;
		}
	}

	@Override
	public void processDrag(MouseEvent e, double x, double y)
	{
		double temp;
		if (this.activePart == wallShape)
		{
			PolygonElement wallShape = (PolygonElement)node.getChild(0);

			// Get door transform
			AffineTransform2D transform = wallShape.buildTransform()
				.createInverse();

			// Transform cursor locations
			double[][] coords =
				{
				{x, dragX}
				,
				{y, dragY}
			};
			// Both cursor points are transformed together as columns into the door's local frame.
			// Only the x difference is used, so the door slides along its local x axis; with the
			// identity transform, x = 5 and dragX = 3 give move(2, 0).
			transform.transform(coords, 0, coords, 0, 2);

			// Move door back and forth along wall
			temp = coords[0][0] - coords[0][1];
			door.move(temp, 0);

			dragX = x;
			dragY = y;
		}
	}
}
