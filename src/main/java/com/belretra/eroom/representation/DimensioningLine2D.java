/*
 * Draws a dimensioning line model on the 2D canvas as a group node that holds a filled polygon and
 * a text label showing the model's width, and lets the user edit the line through handles.
 * update() builds the nodes on its first call and refreshes the geometry on every call.
 * updateLabel() runs from update() and also on each scale change, through the listener added in
 * registerUse. setActive(true) creates a polygon handle, two endpoint handles and a text handle in
 * docSource and stores them in activeParts, and the handle code in update() and updateLabel() runs
 * only while that list is non-empty. Mouse input arrives as a press and a release through
 * processActivePart, with processDrag between them; an endpoint move is wrapped in one undoable
 * group.
 */
package com.belretra.eroom.representation;

import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.undoable.ChangeDimensioningLineSnappingAction;
import com.belretra.eroom.undoable.MoveDimensioningLinePointAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;
import com.belretra.xml.Node;
import com.belretra.xml.Text;

import esign.AffineTransform2D;
import esign.DoubleRectangle;
import esign.GroupNode;
import esign.HandleElement;
import esign.NamedElement;
import esign.PolygonElement;
import esign.Scene2;
import esign.SvgGraphicElement;
import esign.TextElement;
import esign.Vector2d;
import esign.Vector4f;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseEvent;

public class DimensioningLine2D extends Representation2D
{
	public DimensioningLine lineModel;

	public PolygonElement dimLine;

	public HandleElement[] endpoints;
	public TextElement textHandle, textShape;
	public Text textNode, textHandleNode;
	public UndoableActionGroup moveAction = null;
	public Vector2d[] originalPoints;
	/**
	 * A 2x1 column buffer, x in row 0 and y in row 1, reused by processDrag so the affine
	 * transform can work on it in place on every mouse move.
	 */
	public double[][] dragBuffer;

	public DimensioningLine2D(DimensioningLine model)
	{
		super(model);

		this.originalPoints = new Vector2d[]{new Vector2d(), new Vector2d()};
		this.endpoints = new HandleElement[2];
		this.dragBuffer = new double[2][1];

		this.lineModel = model;
		this.layerIndex = 3;
	}

	@Override
	public void registerUse(Scene2 source, Representation2D parentRep)
	{
		source.addScaleListener(this);
		super.registerUse(source, parentRep);
	}

	@Override
	public void unregisterUse()
	{
		// Removes the listener added in registerUse, so a detached representation stops getting
		// scale callbacks.
		canvas.removeScaleListener(this);
		super.unregisterUse();
	}

	@Override
	public void viewerScaleChanged(double scale)
	{
		updateLabel(scale);
		super.viewerScaleChanged(scale);
	}

	private void updateLabel(double scale)
	{
		// The font size is 10/scale cut to an int, so the label shrinks as the scale grows; scale
		// 2 gives size 5, and any scale above 10 gives size 0. textShape must already exist, so
		// update() has to run before the first scale change.
		Font dFont = new Font("Default", Font.PLAIN, (int)(10 / scale));
		textShape.setFont(dFont);

		// Get text position
		Vector2d tPos = lineModel.getTextPosition();

		final double distance = lineModel.getDistanceInternal();
		final double width = lineModel.getWidthInternal();
		final String text = lineModel.getWidth().toString();

		// The new text is set before the bounds are read, so the bounds measure the current label.
		textNode.setNodeValue(text);
		DoubleRectangle bounds = textShape.getBounds();

		// Get line angle
		double x = tPos.x * width, y = tPos.y + distance;
		Vector4f rotAxisAngle = lineModel.getRotation();

		final double s = Math.sin(rotAxisAngle.alpha), c = Math.cos(rotAxisAngle.alpha);
		final double width2 = Math.abs(c), height2 = Math.abs(s);

		// The rotation is converted to degrees, shifted by 180 and wrapped. Java's % keeps the
		// sign of the dividend, so negative results are corrected below. For example, alpha =
		// -3π/2 gives -270 + 180 = -90, which becomes 270.
		double angle = (rotAxisAngle.alpha * 180 / Math.PI + 180) % 360.0;

		if (angle < 0)
		{
			angle += 360;
		}

		// Offset the label depending on the quadrant of the line angle
		final double margin = 3 * lineModel.getLineThickness();
		if (angle > 0 && angle <= 90)
		{
			if (distance > 0)
			{
				y -= s * bounds.width - margin;
			} else
			{
				y += c * bounds.height - margin;
			}
		} else if (angle > 90 && angle <= 180)
		{
			if (distance > 0)
			{
				y += c * bounds.height - s * bounds.width + margin;
			} else
			{
				y -= margin;
			}
		} else if (angle > 180 && angle <= 270)
		{
			if (distance < 0)
			{
				y -= s * bounds.width + margin;
			} else
			{
				y += c * bounds.height + margin;
			}
		} else
		{
			// Reached for angles in (270, 360) and also for exactly 0, because the first test
			// needs angle > 0.
			if (distance < 0)
			{
				y += c * bounds.height - s * bounds.width - margin;
			} else
			{
				y += margin;
			}
		}

		textShape.setX(x);
		textShape.setY(y);

		// Handles exist only while the line is active, because setActive fills activeParts.
		if(activeParts.size()>0)
		{
			// update text position
			textHandle.setFont(dFont);
			// textHandle sits in docSource, outside node, so it gets the line transform set
			// directly; textShape inherits that transform from node.
			textHandle.setTransform(lineModel.getTransform());

			textHandle.setX(x);
			textHandle.setY(y);
			textHandleNode.setNodeValue(text);
		}
	}

	@Override
	public void update()
	{
		// Only the first call builds and attaches the group node, the line polygon and the label;
		// later calls only refresh them.
		if (node == null)
		{
			// Create parent node
			node = new GroupNode(null, canvas.getDocument());
			node.userData = this;
			attachNode();

			// Create line
			dimLine = new PolygonElement(null, canvas.getDocument());
			dimLine.setStrokeWidth(0.0);
			dimLine.setStrokeColor(Color.black);
			dimLine.setFillColor(Color.black);
			dimLine.setStroke(1.f, lineModel.getLineThickness());
			node.appendChild(dimLine);

			// Create text label
			textShape = new TextElement(null, canvas.getDocument());
			node.appendChild(textShape);
			textNode = new Text();
			textShape.appendChild(textNode);
		}
		// This transform places both the local polygon and the label. The active wallShape has no
		// transform of its own and takes getPolygon() instead.
		node.setTransform(lineModel.getTransform());
		// Update line
		double[][] polygon = lineModel.getLocalPolygon();
		dimLine.setPoints(polygon);

		double scale = canvas.getScale();
		updateLabel(scale);

		if(activeParts.size()>0)
		{
			// applyScale touches the endpoint handles and wallShape, so it may run only inside
			// this guard.
			applyScale(scale);

			// Set end points
			Vector2d p = lineModel.getPoint(0);
			endpoints[0].setCenterX(p.x);
			endpoints[0].setCenterY(p.y);
			p = lineModel.getPoint(1);
			endpoints[1].setCenterX(p.x);
			endpoints[1].setCenterY(p.y);

			// Set active polygon
			PolygonElement wallShape = (PolygonElement)this.wallShape;
			wallShape.setPoints(lineModel.getPolygon());
		}
		// Marks the document dirty and repaints so the changed geometry is drawn.
		canvas.getDocument().dirty = true;
		canvas.getGraphicsManager().getContainer().repaint();
	}

	public void setVisibleLine(boolean visible)
	{
		if (visible)
		{
			// The line is inserted at index 0 only when it is not already a child, which avoids
			// adding it twice and keeps it ahead of the label in child order.
			if (((Node) dimLine).parent != node)
			{
				node.insertChild(dimLine, 0);
			}
		} else
		{
			node.removeChild(dimLine);
		}
		update();
	}

	public final void addPolygonHandle(NamedElement container)
	{
		PolygonElement wallShape = new PolygonElement(null, canvas.getDocument());
		wallShape.setPoints(lineModel.getPolygon());
		wallShape.setStrokeColor(Color.red);
		wallShape.setFillColor(Color.black);
		this.wallShape = wallShape;
		// The handle is always created and tracked in activeParts, so update() keeps its points
		// current, but it is shown only when geometry controls are on.
		if (isGeometryControllsEnabled())
		{
			container.appendChild(this.wallShape);
		}
		activeParts.addElement(this.wallShape);
	}

	public final void addEndpointHandle(NamedElement container, int index)
	{
		endpoints[index] = new HandleElement(null, canvas.getDocument());
		endpoints[index].setStrokeColor(Color.black);
		endpoints[index].setFillColor(Color.white);
		if (isGeometryControllsEnabled())
		{
			container.appendChild(endpoints[index]);
		}
		activeParts.addElement(endpoints[index]);
	}

	public final void addTextHandle(NamedElement container)
	{
		textHandle = new TextElement(null, canvas.getDocument());
		textHandleNode = new Text();
		textHandle.appendChild(textHandleNode);
		textHandle.setFillColor(Color.red);
		if (isGeometryControllsEnabled())
		{
			container.appendChild(textHandle);
		}
		activeParts.addElement(textHandle);
	}

	@Override
	public final void setActive(boolean active)
	{
		if (active)
		{
			// All four handles must exist before update() at the end, because that path calls
			// applyScale and positions the endpoints. Deactivating removes them and clears
			// activeParts, so update() then skips the handle code.
			addPolygonHandle(docSource);
			addEndpointHandle(docSource, 0);
			addEndpointHandle(docSource, 1);
			addTextHandle(docSource);

			if (isGeometryControllsEnabled())
			{
				activePart = wallShape;
			} else
			{
				activePart = null;
			}
			docSource.userData = this;
		} else
		{
			docSource.removeChild(textHandle);
			docSource.removeChild(endpoints[0]);
			docSource.removeChild(endpoints[1]);
			docSource.removeChild(wallShape);
			docSource.userData = null;
			activeParts.removeAllElements();
		}
		update();
	}

	@Override
	public final void applyScale(double scale)
	{
		// Handle size and stroke vary inversely with scale; scale 2 gives side 0.001 and stroke
		// 0.0001.
		double side = 0.002/scale;
		double strokeWidth = 0.0002/scale;

		endpoints[0].setHandleWidth(side);
		endpoints[0].setHandleHeight(side);
		endpoints[0].setStrokeWidth(strokeWidth);

		endpoints[1].setHandleWidth(side);
		endpoints[1].setHandleHeight(side);
		endpoints[1].setStrokeWidth(strokeWidth);

		((SvgGraphicElement)wallShape).setStrokeWidth(0.002 / scale);
	}

	@Override
	public void processActivePart(NamedElement activePart, boolean begin, double x, double y)
	{
		// On press the endpoint is taken from the activePart argument, and on release from the
		// activePart field; -1 means neither endpoint is involved.
		int endIndex = -1;

		if (begin)
		{
			if (activePart == endpoints[0])
			{
				endIndex = 0;
			} else if (activePart == endpoints[1])
			{
				endIndex = 1;
			}
			if (endIndex != -1)
			{
				// Begin undoable action group
				moveAction = new UndoableActionGroup(
					ApplicationConfig.getLocalizedString("UndoableActionGroup.moveDimensioningLine"));
				moveAction.begin();

				// remember where we started
				this.originalPoints[endIndex].set(lineModel.getPoint(endIndex));

				// un-snap if snapped
				if (lineModel.getTarget(endIndex) != null)
				{
					ChangeDimensioningLineSnappingAction action = new ChangeDimensioningLineSnappingAction(
						lineModel,
						lineModel.getTarget(endIndex),
						lineModel.getTargetPointsIndex(endIndex),
						endIndex,
						true);
					try
					{
						action.execute(true);
					} catch (Exception e)
					{
						Log.d(e);
					}
				}
			}
		} else
		{
			if (this.activePart == endpoints[0])
			{
				endIndex = 0;
			} else if (this.activePart == endpoints[1])
			{
				endIndex = 1;
			}
			if (endIndex != -1)
			{
				Vector2d currentPos = lineModel.getPoint(endIndex);
				Vector2d originalPos = this.originalPoints[endIndex];

				// If the position has actually changed
				if (!originalPos.equals(currentPos))
				{
					//add coord change action
					MoveDimensioningLinePointAction action = new MoveDimensioningLinePointAction(lineModel, endIndex,
								currentPos.x, currentPos.y,
								originalPos.x, originalPos.y);
					try
					{
						action.execute(true);
					} catch (Exception e)
					{
						Log.d(e);
					}

					// The target is checked again after the drag, because movePointSnap in
					// processDrag may have changed it.
					if (lineModel.getTarget(endIndex) != null)
					{
						//add snapping action
						ChangeDimensioningLineSnappingAction snapAction = new ChangeDimensioningLineSnappingAction(
							lineModel,
							lineModel.getTarget(endIndex),
							lineModel.getTargetPointsIndex(endIndex),
							endIndex,
							false);

						try
						{
							snapAction.execute(true);
						} catch (Exception e)
						{
							Log.d(e);
						}
					}
				}

				// Finish the move action
				moveAction.end();
				try
				{
					moveAction.execute(true);
				} catch (Exception e)
				{
				}
			}
		}

		super.processActivePart(activePart, begin, x, y);
	}

	@Override
	public void processDrag(MouseEvent e, double x, double y)
	{
		// Holding Ctrl moves the endpoint freely; otherwise movePointSnap is used.
		if (this.activePart == endpoints[0])
		{
			if (e.isControlDown())
			{
				lineModel.movePoint(0, x, y);
			} else
			{
				lineModel.movePointSnap(0, x, y);
			}
		} else if (this.activePart == endpoints[1])
		{
			if (e.isControlDown())
			{
				lineModel.movePoint(1, x, y);
			} else
			{
				lineModel.movePointSnap(1, x, y);
			}
		} else if (this.activePart == textHandle)
		{
			// The cursor change since the last event is mapped through the inverse node transform,
			// and the translation m02 and m12 is then subtracted, leaving only the linear part, as
			// a direction needs. If the inverse is a pure translation by (5, -2), the delta (1, 1)
			// becomes (6, -1) and then (1, 1) again.
			AffineTransform2D inverse = node.buildTransform()
				.createInverse();
			dragBuffer[0][0] = x - dragX;
			dragBuffer[1][0] = y - dragY;
			inverse.transform(dragBuffer, 0, dragBuffer, 0, 1);

			dragBuffer[0][0] -= inverse.m02;
			dragBuffer[1][0] -= inverse.m12;

			// transform to line coordinatesystem
			Vector2d textPos = lineModel.getTextPosition();

			// Converts back to the width fraction used by updateLabel; a zero width would give an
			// infinite or NaN position.
			dragBuffer[0][0] /= lineModel.getWidthInternal();
			dragBuffer[0][0] += textPos.x;
			dragBuffer[1][0] += textPos.y;

			// set new position
			lineModel.setTextPosition(dragBuffer[0][0], dragBuffer[1][0]);
			// Moves the drag origin forward so the next event adds only its own change.
			dragX = x;
			dragY = y;
		} else if (this.activePart == wallShape)
		{
			// Here the absolute cursor position, not a change, is mapped into the line's local
			// frame; the local y becomes the new distance and x is ignored.
			AffineTransform2D inverse = node.buildTransform()
									.createInverse();
			dragBuffer[0][0] = x;
			dragBuffer[1][0] = y;
			inverse.transform(dragBuffer, 0, dragBuffer, 0, 1);

			lineModel.setDistanceInternal(dragBuffer[1][0]);
		}
	}
}
