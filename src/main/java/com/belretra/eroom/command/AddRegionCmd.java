/*
 * Lets the user trace a polygon on a floor, point by point, with the mouse or typed coordinates,
 * and adds it to that floor as a region through an undoable action. start() takes the floor from
 * the current selection, puts a red preview polygon on a room layer and resets the input panel.
 * The first press or Add click creates a DimensioningLine whose point 0 is the last fixed vertex
 * and whose point 1 is the moving end. Mouse moves and field edits pass through updateFromPoint,
 * refreshFields and updateEndPoint, which write that end into the last slot of pointCoords and
 * shapeCoords. stop() removes the preview and, given at least three points and a non-null combine
 * with the floor outline, adds the closed path as a region.
 */
package com.belretra.eroom.command;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.EroomSelectionListener;
import com.belretra.eroom.Floor;
import com.belretra.eroom.FloorRegion;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.geom.Path;
import com.belretra.eroom.geom.PathUtilities;
import com.belretra.eroom.representation.Representation2D;
import com.belretra.eroom.undoable.AddFloorRegionAction;
import com.belretra.unit.UnitValue;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;
import com.belretra.util.Utilities;

import esign.AngleUnit;
import esign.CollapsibleGroupPanel;
import esign.DrawingPanel;
import esign.LengthUnits;
import esign.NamedElement;
import esign.UnitValueField;
import esign.PolygonElement;
import esign.PolygonRegion;
import esign.SvgDocument;
import esign.Vector2d;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * This command adds a floor region to a floor.
 */
public class AddRegionCmd extends Command implements EroomSelectionListener {
	
	// The target coordinates of the region (without duplicate first position at the end)
	public double[][]     pointCoords;
	// The array of coords as assigned to the preview shape
	public double[][]     shapeCoords;

	// This is a preview shape which is added to a room layer
	public PolygonElement previewShape;
	// A reference to the SVG document
	public SvgDocument    document;
	// A reference to the layer holding the preview shape
	public NamedElement   layer;

	// The floor of which the region is targeted
	public Floor          targetFloor;
	// If the floor was preset, this is a reference to it
	public Floor          presetFloor;
	// This is a temporary dimensioning line object
	public DimensioningLine dimLine;
	// A reference to the graphics manager
	public DrawingPanel   graphicsManager;

	/**
	 * Built on the first getUI call and reused afterwards.
	 */
	private JComponent uiComponent = null;
	/**
	 * Index 0 is absolute x/y, 1 is relative dx/dy, 2 is angle and length; a selection change runs
	 * applyInputMode.
	 */
	private JComboBox inputMethodBox;
	// The input method to restore once the first point is set
	private int savedInputMethod = 1;

	/**
	 * Absolute entry shows the end relative to the room origin, with y negated against the
	 * internal axis.
	 */
	private JLabel xLabel, yLabel;
	private UnitValueField xField, yField;
	/**
	 * Value holders passed to the fields by refreshFields and read back by the apply methods.
	 */
	private UnitValue xValue = new UnitValue (LengthUnits.getUnitSystem ());
	private UnitValue yValue = new UnitValue (LengthUnits.getUnitSystem ());
	// The absolute coordinates of the line end
	public double x, y;

	/**
	 * A selected toggle means the typed distance runs against the displayed axis: left for dx,
	 * down for dy.
	 */
	private JToggleButton dxToggle, dyToggle;
	private UnitValueField dxField, dyField;
	private UnitValue dxValue = new UnitValue (LengthUnits.getUnitSystem ());
	private UnitValue dyValue = new UnitValue (LengthUnits.getUnitSystem ());
	/**
	 * Vector from dimLine point 0 to the current end (x, y) in internal coordinates.
	 */
	private Vector2d offset = new Vector2d ();

	/**
	 * Left, right, up and down actions that set the toggle direction and focus the matching field;
	 * enabled only in mode 1.
	 */
	private Action [] arrowActions;

	private JLabel angleLabel, lengthLabel;
	private UnitValueField angleField, lengthField;
	/**
	 * angle is in degrees, 0 to 360, counterclockwise on screen; width is the distance from point
	 * 0 to the end.
	 */
	private UnitValue angleValue = new UnitValue (AngleUnit.getUnitSystem ());
	private UnitValue lengthValue = new UnitValue (LengthUnits.getUnitSystem ());
	private double angle, width;

	private JButton addButton;
	private JButton stopButton;

	/**
	 * Create a new AddRegionCmd.
	 */
	public AddRegionCmd () {
		super ("Add Floor Region", FloorRegion.class, null);
	}

	/**
	 * Create a new AddRegionCmd for a specific floor passed by the argument.
	 */
	public AddRegionCmd (Floor targetFloor) {
		// A preset floor makes start() go straight to stop(), which adds a region built from the
		// floor alone.
		this ();
		this.presetFloor = targetFloor;
	}

	public void setCommandPanel (CommandPanel commandPanel) {
		// Kept before super replaces the panel, so the listener can be removed from the old room.
		CommandPanel previousPanel = this.commandPanel;
		super.setCommandPanel (commandPanel);
		if (commandPanel != null) {
			commandPanel.getRoom ().addEroomSelectionListener (this);
			// Stays disabled until selectionChanged sees a Floor or FloorRegion selected.
			component.setEnabled (false);
		}
		else {
			if (previousPanel != null)
				previousPanel.getRoom ().removeEroomSelectionListener (this);
			component.setEnabled (true);
		}
	}

	/**
	 * Adjust the dimensioning line end point and reflect the changes to the preview shape.
	 */
	public void moveEvent (MouseEvent e, double worldX, double worldY, RoomObject ro) {
		// Before the first point is set there is no line, so the position only updates x, y and
		// the fields.
		if (dimLine != null) {
			// Holding Ctrl turns snapping off.
			updateEndPoint (worldX, worldY, !e.isControlDown ());
			// Take back the actually selected point
			worldX = dimLine.getPoint (1).x;
			worldY = dimLine.getPoint (1).y;
		}
		commandPanel.getRoom ().setFastUpdates (Representation2D.class);
		// Passing dimLine as sender stops refreshFields from moving the end point again after it
		// was just placed.
		updateFromPoint (worldX, worldY);
		refreshFields (dimLine);
	}

	/**
	 * Moves line point 1, then copies its possibly snapped position into the last slot of both
	 * arrays, so pointCoords always ends with the moving end.
	 */
	public final void updateEndPoint (double x, double y, boolean useSnapping) {
		if (useSnapping)
			dimLine.movePointSnap (1, x, y);
		else
			dimLine.movePoint (1, x, y);

		Vector2d endPoint = dimLine.getPoint (1);

		// The last slot belongs to the moving end; earlier slots hold fixed vertices.
		int last = pointCoords [0].length - 1;
		pointCoords [0][last] = endPoint.x;
		pointCoords [1][last] = endPoint.y;

		shapeCoords [0][last] = endPoint.x;
		shapeCoords [1][last] = endPoint.y;
		// With only the first vertex and the end, the preview still needs three vertices, so it is
		// drawn as a sliver; e.g. start (0,0) and end (2,1) give (0,0), (2,1), (2.0001,1.0001).
		if (last < 2) {
			shapeCoords [0][0] = pointCoords [0][0];
			shapeCoords [1][0] = pointCoords [1][0];
			shapeCoords [0][1] = pointCoords [0][last];
			shapeCoords [1][1] = pointCoords [1][last];
			shapeCoords [0][2] = pointCoords [0][last] + 0.0001;
			shapeCoords [1][2] = pointCoords [1][last] + 0.0001;
		}
		else {
			// Nudge the end point so that it never coincides with the previous one
			if (shapeCoords [0][last] == shapeCoords [0][last-1])
				shapeCoords [0][last] += 0.0001;
			// Each axis is compared on its own, so a purely vertical edge has its x shifted by
			// 0.0001 in the preview only; pointCoords keeps the exact value.
			if (shapeCoords [1][last] == shapeCoords [1][last-1])
				shapeCoords [1][last] += 0.0001;
		}
		previewShape.setPoints (shapeCoords);
		// Mark the document as modified
		document.dirty = true;
		// Force a repaint
		graphicsManager.getContainer ().repaint ();
	}

	/**
	 * This event handler is triggered when the user starts the definition of the points or continues adding them.
	 */
	public void pressEvent (MouseEvent e, double worldX, double worldY, boolean isDrag, RoomObject ro) {
		// Must start a new dimensioning
		if (pointCoords == null) {
			// pointCoords is null until the first point, as set by start() and stop().
			startDimensioning (worldX, worldY, !e.isControlDown ());
		}
		// Continue dimensioning
		else {
			// A later press fixes the current end where the pointer is, with Ctrl again turning
			// snapping off.
			updateEndPoint (worldX, worldY, !e.isControlDown ());
			if (isDrag) {
				// A drag press ends input through stopAfterRelease instead of adding a slot.
				stopAfterRelease ();
			}
			// Offset the start slightly as a preparation for adding the next point
			else {
				Vector2d startPoint = dimLine.getPoint (1);
				dimLine.movePoint (0, startPoint.x + 0.00001, startPoint.y);
				// The fixed vertex stays in the old last slot and the new slot becomes the moving
				// end.
				growPointArrays ();
			}
		}
	}

	/**
	 * Extends both point arrays by one slot; the preview arrays are rebuilt only when shorter,
	 * copying all but the last slot, which the next updateEndPoint fills. E.g. at four points,
	 * shapeCoords grows from 3 to 4 slots.
	 */
	public final void growPointArrays () {
		// Add space for the next point
		pointCoords [0] = (double []) Utilities.resizeArray (pointCoords [0], pointCoords [0].length + 1);
		pointCoords [1] = (double []) Utilities.resizeArray (pointCoords [1], pointCoords [1].length + 1);
		// Enlarge the preview shape's coords if they are too short
		if (shapeCoords [0].length < pointCoords [0].length) {
			shapeCoords [0] = new double [pointCoords [0].length];
			System.arraycopy (pointCoords [0], 0, shapeCoords [0], 0, pointCoords [0].length - 1);
			shapeCoords [1] = new double [pointCoords [1].length];
			System.arraycopy (pointCoords [1], 0, shapeCoords [1], 0, pointCoords [1].length - 1);
		}
	}

	/**
	 * Start the features of this command, making the necessary preparations.
	 */
	public void start () {
		// Floor is given at construction -> skip floor selection
		if (presetFloor != null) {
			// Skips super.start(), the preview and the panel setup; stop() takes the preset
			// branch.
			targetFloor = presetFloor;
			stop ();
			return;
		}
		super.start ();
		// A selected region leads to its floor, so both kinds of selection target the same floor.
		RoomObject ro = commandPanel.getRoom ().getSelectedObject ();
		targetFloor = null;
		if (ro instanceof Floor)
			targetFloor = (Floor) ro;
		else if (ro instanceof FloorRegion)
			targetFloor = ((FloorRegion) ro).getFloor ();
		// Command aborted since neither a floor nor a region is selected
		if (targetFloor == null) {
			// super.stop() rather than stop(), because no preview, layer or graphics manager
			// exists yet for stop() to tear down.
			super.stop ();
			return;
		}

		pointCoords = null;
		// Three slots are the least the two-point sliver preview in updateEndPoint needs.
		shapeCoords = new double [2][3];
		
		// Set up the preview shape to be drawn while defining the points
		document = commandPanel.getRoom ().getDocument ();
		layer = commandPanel.getRoom ().getLayer (3);
		previewShape = new PolygonElement (null, document);
		layer.appendChild (previewShape);
		previewShape.setStrokeColor (Color.black);
		// Stroke width is in the document's internal units.
		previewShape.setStrokeWidth (0.01);
		previewShape.setFillColor (Color.RED);

		graphicsManager = commandPanel.getRoom ().getGraphicsManager ();
		updatePropertiesTarget (true);

		// Remember the chosen input method and use absolute input for the first point
		savedInputMethod = inputMethodBox.getSelectedIndex ();
		// Disabled until startDimensioning restores the saved method, since relative and polar
		// input need a start point.
		inputMethodBox.setSelectedIndex (0);
		inputMethodBox.setEnabled (false);

		// The end starts at the room origin, so the absolute fields show 0 and 0.
		x = commandPanel.getRoom ().getOriginX ();
		y = commandPanel.getRoom ().getOriginY ();
		offset.x = offset.y = 0;
		angle = width = 0;
		refreshFields (null);

		// The x field takes focus because absolute input is forced for the first point.
		xField.requestFocus ();
		// Prevent the drawing area from taking the keyboard focus
		graphicsManager.getContainer ().setFocusable (false);
	}

	/**
	 * Stops processing, removes the preview and adds the defined region to the floor.
	 */
	public void stop () {
		FloorRegion newRegion;
		UndoableActionGroup aug = null;
		// Preset path: no preview to remove, no undo group and no selection change; the region is
		// built from the floor alone.
		if (presetFloor != null) {
			newRegion = new FloorRegion (targetFloor);
		}
		else {
			graphicsManager.getContainer ().setFocusable (true);
			updatePropertiesTarget (false);
			super.stop ();
			layer.removeChild (previewShape);
			document = null;
			layer = null;
			previewShape = null;

			// The temporary line is removed from the room whether or not a region is added.
			commandPanel.getRoom ().removeObject (dimLine);
			dimLine = null;

			// The count includes the moving end, so three entries mean two fixed vertices plus the
			// current end; less ends the command without a region.
			if (pointCoords == null || pointCoords [0].length < 3) {
				graphicsManager.getContainer ().repaint ();
				graphicsManager = null;
				return;
			}
			graphicsManager = null;

			// Create a general path representation of the defined shape
			Path regionPath = new Path ();
			// Every slot becomes a vertex, the moving end included, in the order the points were
			// set.
			for (int i = 0; i < pointCoords [0].length; i++) {
				Vector2d point = new Vector2d (pointCoords [0][i], pointCoords [1][i]);
				if (i == 0)
					regionPath.moveTo (point);
				else
					regionPath.lineTo (point);
			}
			// Closing the path joins the last point back to the first, which pointCoords does not
			// repeat.
			regionPath.closePath ();

			// Abort if the region cannot be combined with the floor outline
			PolygonRegion combined = PolygonRegion.combine (
					PathUtilities.toArea (regionPath),
					Floor.toArea (targetFloor.getPoints ()), 1);
			if (combined == null) {
				return;
			}
			newRegion = new FloorRegion (targetFloor, regionPath);
			// begin and end bracket the add action and the selection change into one group
			// described by the resource string.
			aug = new UndoableActionGroup (getString ("AddFloorRegionAction.undoDescription"));
			aug.begin ();
		}
		RepresentationFactory.getInstance ().createRepresentations (newRegion);

		AddFloorRegionAction act = new AddFloorRegionAction (targetFloor, newRegion);
		try {
			// A failure is only logged; stop() goes on to select the region and reset its state.
			act.execute (true);
		}
		catch (Exception ex) {
			Log.d (ex);
		}
		if (aug != null) {
			commandPanel.getRoom ().setSelectedObjects (newRegion, true);
			aug.end ();
			try {
				aug.execute (true);
			}
			catch (Exception ex) {
				Log.d (ex);
			}
		}

		// Clearing both lets the next press start a new polygon.
		pointCoords = null;
		targetFloor = null;
	}

	private void startDimensioning (double worldX, double worldY, boolean useSnapping) {
		// Clearing the selection first keeps it from pointing at another object while the polygon
		// is drawn.
		commandPanel.getRoom ().setSelectedObjects (null, true);
		// Create a dimensioning line for binding the first point
		dimLine = new DimensioningLine ();
		RepresentationFactory.getInstance ().createRepresentations (dimLine);
		commandPanel.getRoom ().addObject (dimLine);
		// Point 1 is set first, 0.00001 to the right, so the line never has zero length while
		// point 0 snaps.
		dimLine.movePoint (1, worldX + 0.00001, worldY);
		if (useSnapping)
			dimLine.movePointSnap (0, worldX, worldY);
		else
			dimLine.movePoint (0, worldX, worldY);
		Vector2d startPoint = dimLine.getPoint (0);
		// Slot 0 holds the possibly snapped start and slot 1 the raw position, which
		// updateEndPoint replaces at once.
		pointCoords = new double [][] {
				new double []{startPoint.x, worldX},
				new double []{startPoint.y, worldY}
		};
		updateEndPoint (worldX, worldY, true);
		// Restores the method saved in start() and focuses its first control.
		inputMethodBox.setSelectedIndex (savedInputMethod);
		inputMethodBox.setEnabled (true);
		focusSelectedField ();
	}

	/**
	 * Check if the command is to be enabled or disabled based on the selected room object type.
	 */
	public void selectionChanged () {
		boolean enabled;
		RoomObject ro = commandPanel.getRoom ().getSelectedObject ();
		// Enables the command for exactly the selections start() can resolve to a floor.
		if (ro == null || !(ro instanceof FloorRegion) && !(ro instanceof Floor))
			enabled = false;
		else
			enabled = true;
		// Calls setEnabled only when the state actually changes.
		if (component.isEnabled () != enabled)
			component.setEnabled (enabled);
	}

	// Creation of command panel
	public JComponent getUI () {
		if (uiComponent == null)
			uiComponent = buildPanel ();
		return uiComponent;
	}

	private JComponent buildPanel () {
		// Rows from top: method box, x/y, dx/dy, angle/length, separator, buttons; all are built
		// and applyInputMode hides the unused ones.
		CollapsibleGroupPanel panel = new CollapsibleGroupPanel (
				new GridBagLayout (), getString ("CommandPanel.Add_Floor_Region"));
		GridBagConstraints c = new GridBagConstraints ();
		c.gridx = c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		// Create input method control
		inputMethodBox = new JComboBox ();
		inputMethodBox.setToolTipText (getString ("AddRegionCmd.inputMethod.tooltip"));
		inputMethodBox.addItem (getString ("AddRegionCmd.inputMethod.absolute"));
		inputMethodBox.addItem (getString ("AddRegionCmd.inputMethod.relative_distances"));
		inputMethodBox.addItem (getString ("AddRegionCmd.inputMethod.relative_length"));
		c.gridwidth = 4;
		c.insets.bottom = 5;
		panel.add (inputMethodBox, c);
		inputMethodBox.addItemListener (new ItemListener () {
			public final void itemStateChanged (ItemEvent e) {
				applyInputMode (inputMethodBox.getSelectedIndex ()); } });

		// Create inputs for absolute point entry
		xLabel = new JLabel (getString ("AddRegionCmd.x"));
		c.gridy ++;
		c.gridwidth = 1;
		c.insets.right = 2;
		panel.add (xLabel, c);
		// Each field gets the same Enter handling: in dx or dy, Enter goes to Add; in the others
		// it moves to the next component.
		xField = new UnitValueField (6) {
			{
				setHorizontalAlignment (SwingConstants.RIGHT);
				setActionEventPolicy (false);
				setFocusLostPolicy (true);
			}
			// Enter moves the focus on
			public void enterKeyAction () {
				if (this == dxField || this == dyField)
					addButton.requestFocus ();
				else
					transferFocus ();
			}
		};
		c.gridx ++;
		c.insets.right = 5;
		panel.add (xField, c);
		// applyXInput reads xValue, the object refreshFields hands to this field.
		xField.addActionListener (new ActionListener () {
			public final void actionPerformed (ActionEvent e) {
				applyXInput (); } });

		yLabel = new JLabel (getString ("AddRegionCmd.y"));
		c.gridx ++;
		c.insets.right = 2;
		panel.add (yLabel, c);
		yField = new UnitValueField (6) {
			{
				setHorizontalAlignment (SwingConstants.RIGHT);
				setActionEventPolicy (false);
				setFocusLostPolicy (true);
			}
			// Enter moves the focus on
			public void enterKeyAction () {
				if (this == dxField || this == dyField)
					addButton.requestFocus ();
				else
					transferFocus ();
			}
		};
		c.gridx ++;
		panel.add (yField, c);
		yField.addActionListener (new ActionListener () {
			public final void actionPerformed (ActionEvent e) {
				applyYInput (); } });

		// Create relative distance fields
		dxToggle = new JToggleButton (loadIcon (getString ("AddRegionCmd.dx.icon")));
		dxToggle.setSelectedIcon (loadIcon (getString ("AddRegionCmd.dx.selected_icon")));
		dxToggle.setContentAreaFilled (false);
		dxToggle.setToolTipText (getString ("AddRegionCmd.dx.tooltip"));
		dxToggle.setMargin (new Insets (2, 2, 2, 2));
		c.gridx = 0;
		c.gridy ++;
		c.insets.right = 2;
		panel.add (dxToggle, c);
		// Switching the toggle reapplies dx at once, so the end flips to the other side of the
		// start.
		dxToggle.addItemListener (new ItemListener () {
			public final void itemStateChanged (ItemEvent e) {
				applyDxInput (); } });
		// Enter on the dx toggle moves to the dy toggle, and Enter on the dy toggle moves to Add.
		dxToggle.getInputMap (JComponent.WHEN_FOCUSED).put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), "enter");
		dxToggle.getActionMap ().put ("enter", new AbstractAction () {
			public final void actionPerformed (ActionEvent e) {
				dyToggle.requestFocus (); } });

		dxField = new UnitValueField (6) {
			{
				setHorizontalAlignment (SwingConstants.RIGHT);
				setActionEventPolicy (false);
				setFocusLostPolicy (true);
			}
			// Enter moves the focus on
			public void enterKeyAction () {
				if (this == dxField || this == dyField)
					addButton.requestFocus ();
				else
					transferFocus ();
			}
		};
		dxField.setToolTipText (dxToggle.getToolTipText ());
		c.gridx ++;
		c.insets.right = 5;
		panel.add (dxField, c);
		dxField.addActionListener (new ActionListener () {
			public final void actionPerformed (ActionEvent e) {
				applyDxInput (); } });

		dyToggle = new JToggleButton (loadIcon (getString ("AddRegionCmd.dy.icon")));
		dyToggle.setSelectedIcon (loadIcon (getString ("AddRegionCmd.dy.selected_icon")));
		dyToggle.setContentAreaFilled (false);
		dyToggle.setToolTipText (getString ("AddRegionCmd.dy.tooltip"));
		dyToggle.setMargin (new Insets (2, 2, 2, 2));
		c.gridx ++;
		c.insets.right = 2;
		panel.add (dyToggle, c);
		dyToggle.addItemListener (new ItemListener () {
			public final void itemStateChanged (ItemEvent e) {
				applyDyInput (); } });
		dyToggle.getInputMap (JComponent.WHEN_FOCUSED).put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), "enter");
		dyToggle.getActionMap ().put ("enter", new AbstractAction () {
			public final void actionPerformed (ActionEvent e) {
				addButton.requestFocus (); } });

		dyField = new UnitValueField (6) {
			{
				setHorizontalAlignment (SwingConstants.RIGHT);
				setActionEventPolicy (false);
				setFocusLostPolicy (true);
			}
			// Enter moves the focus on
			public void enterKeyAction () {
				if (this == dxField || this == dyField)
					addButton.requestFocus ();
				else
					transferFocus ();
			}
		};
		dyField.setToolTipText (dyToggle.getToolTipText ());
		c.gridx ++;
		panel.add (dyField, c);
		dyField.addActionListener (new ActionListener () {
			public final void actionPerformed (ActionEvent e) {
				applyDyInput (); } });

		arrowActions = new Action [] {
				new AbstractAction () { public final void actionPerformed (ActionEvent e) {
					dxToggle.setSelected (true); dxField.requestFocus (); } },
				new AbstractAction () { public final void actionPerformed (ActionEvent e) {
					dxToggle.setSelected (false); dxField.requestFocus (); } },
				new AbstractAction () { public final void actionPerformed (ActionEvent e) {
					dyToggle.setSelected (false); dyField.requestFocus (); } },
				new AbstractAction () { public final void actionPerformed (ActionEvent e) {
					dyToggle.setSelected (true); dyField.requestFocus (); } }
		};
		// Ancestor bindings let the arrow keys and shortcuts work from any focused control in the
		// panel.
		InputMap inputMap = panel.getInputMap (JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		ActionMap actionMap = panel.getActionMap ();
		inputMap.put (KeyStroke.getKeyStroke (KeyEvent.VK_LEFT, 0), "left");
		actionMap.put ("left", arrowActions [0]);
		inputMap.put (KeyStroke.getKeyStroke (KeyEvent.VK_RIGHT, 0), "right");
		actionMap.put ("right", arrowActions [1]);
		inputMap.put (KeyStroke.getKeyStroke (KeyEvent.VK_UP, 0), "up");
		actionMap.put ("up", arrowActions [2]);
		inputMap.put (KeyStroke.getKeyStroke (KeyEvent.VK_DOWN, 0), "down");
		actionMap.put ("down", arrowActions [3]);

		// Create polar input fields
		angleLabel = new JLabel (loadIcon (getString ("AddRegionCmd.angle.icon")));
		angleLabel.setToolTipText (getString ("AddRegionCmd.angle.tooltip"));
		c.gridx = 0;
		c.gridy ++;
		c.insets.right = 2;
		panel.add (angleLabel, c);
		angleField = new UnitValueField (6) {
			{
				setHorizontalAlignment (SwingConstants.RIGHT);
				setActionEventPolicy (false);
				setFocusLostPolicy (true);
			}
			// Enter moves the focus on
			public void enterKeyAction () {
				if (this == dxField || this == dyField)
					addButton.requestFocus ();
				else
					transferFocus ();
			}
		};
		angleField.setToolTipText (angleLabel.getToolTipText ());
		c.gridx ++;
		c.insets.right = 5;
		panel.add (angleField, c);
		angleField.addActionListener (new ActionListener () {
			public final void actionPerformed (ActionEvent e) {
				applyAngleInput (); } });

		lengthLabel = new JLabel (loadIcon (getString ("AddRegionCmd.length.icon")));
		lengthLabel.setToolTipText (getString ("AddRegionCmd.length.tooltip"));
		c.gridx ++;
		c.insets.right = 2;
		panel.add (lengthLabel, c);
		lengthField = new UnitValueField (6) {
			{
				setHorizontalAlignment (SwingConstants.RIGHT);
				setActionEventPolicy (false);
				setFocusLostPolicy (true);
			}
			// Enter moves the focus on
			public void enterKeyAction () {
				if (this == dxField || this == dyField)
					addButton.requestFocus ();
				else
					transferFocus ();
			}
		};
		lengthField.setToolTipText (lengthLabel.getToolTipText ());
		c.gridx ++;
		panel.add (lengthField, c);
		lengthField.addActionListener (new ActionListener () {
			public final void actionPerformed (ActionEvent e) {
				applyLengthInput (); } });

		// Create buttons
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy ++;
		c.gridwidth = 4;
		c.insets.bottom = 5;
		panel.add (new JSeparator (), c);

		JPanel p2 = new JPanel (new GridLayout (1, 3, 5, 0));
		c.fill = GridBagConstraints.NONE;
		c.gridy ++;
		panel.add (p2, c);
		addButton = new JButton ();
		addButton.setIcon (loadIcon (getString ("AddRegionCmd.add.icon")));
		addButton.setToolTipText (getString ("AddRegionCmd.add.tooltip"));
		p2.add (addButton);
		addButton.addActionListener (new ActionListener () {
			public final void actionPerformed (ActionEvent e) {
				// With no line yet, Add starts the polygon at the typed x, y without snapping.
				if (dimLine == null) {
					startDimensioning (x, y, false);
					return;
				}
				// A line whose getWidthInternal is not positive is not added, so zero-length edges
				// are skipped.
				if (dimLine.getWidthInternal () <= 0.0)
					return;
				// The current end becomes the new fixed vertex: point 1 is nudged by 0.00001
				// before point 0 moves onto the old end.
				double dimX = dimLine.getPoint (1).x;
				double dimY = dimLine.getPoint (1).y;
				dimLine.movePoint (1, dimX + 0.00001, dimY);
				dimLine.movePoint (0, dimX, dimY);
				growPointArrays ();
				// Puts the new end on the new start, e.g. end (3,2) gives start (3,2) and dx = dy
				// = 0, so the user then types the next offset.
				updateFromOffset (0, 0);
				refreshFields (null);
				commandPanel.getRoom ().rescaleViews ();
			} });
		addButton.getInputMap (JComponent.WHEN_FOCUSED).put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), "enter");
		addButton.getActionMap ().put ("enter", new AbstractAction () {
			public final void actionPerformed (ActionEvent e) {
				// Clicks Add, then returns focus to the first control of the current input method.
				addButton.doClick ();
				focusSelectedField ();
			}
		});
		// The keyboard shortcut from the resource string reuses the Enter action of Add; the stop
		// shortcut below does the same for stop.
		inputMap.put (KeyStroke.getKeyStroke (getString ("AddRegionCmd.add.shortcut")), "add");
		actionMap.put ("add", addButton.getActionMap ().get ("enter"));

		stopButton = new JButton ();
		stopButton.setIcon (loadIcon (getString ("AddRegionCmd.stop.icon")));
		stopButton.setToolTipText (getString ("AddRegionCmd.stop.tooltip"));
		p2.add (stopButton);
		stopButton.addActionListener (new ActionListener () {
			public final void actionPerformed (ActionEvent e) {
				stop (); } });
		stopButton.getInputMap (JComponent.WHEN_FOCUSED).put (KeyStroke.getKeyStroke (KeyEvent.VK_ENTER, 0), "enter");
		stopButton.getActionMap ().put ("enter", new AbstractAction () {
			public final void actionPerformed (ActionEvent e) {
				stopButton.doClick (); } });
		inputMap.put (KeyStroke.getKeyStroke (getString ("AddRegionCmd.stop.shortcut")), "stop");
		actionMap.put ("stop", stopButton.getActionMap ().get ("enter"));

		// refreshFields reads the room origin, so the command panel must be set before getUI is
		// first called.
		refreshFields (null);
		inputMethodBox.setSelectedIndex (savedInputMethod);

		// Keeps Tab traversal inside the panel.
		panel.setFocusCycleRoot (true);

		return panel;
	}

	private void applyInputMode (int mode) {
		xLabel.setVisible (mode == 0);
		yLabel.setVisible (mode == 0);
		xField.setVisible (mode == 0);
		yField.setVisible (mode == 0);
		dxToggle.setVisible (mode == 1);
		dyToggle.setVisible (mode == 1);
		dxField.setVisible (mode == 1);
		dyField.setVisible (mode == 1);
		// Arrow keys act only in relative mode, where they pick the sign of dx and dy.
		for (int i = arrowActions.length - 1; i >= 0; i--)
			arrowActions [i].setEnabled (mode == 1);
		angleLabel.setVisible (mode == 2);
		lengthLabel.setVisible (mode == 2);
		angleField.setVisible (mode == 2);
		lengthField.setVisible (mode == 2);
	}

	private void focusSelectedField () {
		// Deferred so the focus request runs after the events in progress, such as the button
		// click, have been handled.
		EventQueue.invokeLater (new Runnable () {
			public final void run () {
				switch (inputMethodBox.getSelectedIndex ()) {
				case 0:
					xField.requestFocus ();
					break;
				case 1:
					dxToggle.requestFocus ();
					break;
				case 2:
					angleField.requestFocus ();
					break;
				} }});
	}

	private void applyXInput () {
		// Field values are converted to internal units and shifted by the room origin.
		x = LengthUnits.getUnitTable ().toInternal (xValue).doubleValue () + commandPanel.getRoom ().getOriginX ();
		updateFromPoint (x, y);
		refreshFields (xField);
	}

	private void applyYInput () {
		// The entered y is negated because displayed y grows upward; e.g. origin y 20 and input 5
		// give internal y 15.
		y = -LengthUnits.getUnitTable ().toInternal (yValue).doubleValue () + commandPanel.getRoom ().getOriginY ();
		updateFromPoint (x, y);
		refreshFields (yField);
	}

	/**
	 * Stores the end, then derives offset, width and angle from dimLine point 0; before the first
	 * point only x, y change.
	 */
	private void updateFromPoint (double x, double y) {
		this.x = x;
		this.y = y;
		if (dimLine == null)
			return;

		Vector2d start = dimLine.getPoint (0);
		offset.x = this.x - start.x;
		offset.y = this.y - start.y;
		double secSquare = offset.x * offset.x + offset.y * offset.y;

		if (secSquare < 0)
			width = 0.0;
		else
			width = Math.sqrt (secSquare);
		// When width is zero the angle keeps its previous value.
		if (width != 0) {
			double cosine = offset.x / width;
			double sine = offset.y / width;
			// Negative sine means the end lies above the start on screen, giving an angle under
			// 180; e.g. offset (0,-1) gives 90 and (0,1) gives -90, wrapped to 270.
			if (sine < 0)
				angle = (float) Math.acos (cosine);
			else
				angle = - (float) Math.acos (cosine);
			angle = (angle * 180 / Math.PI);
			if (angle < 0)
				angle += 360;
		}
	}

	private void applyDxInput () {
		offset.x = LengthUnits.getUnitTable ().toInternal (dxValue).doubleValue ();
		// E.g. entering 2 with the toggle selected gives offset.x = -2.
		offset.x = dxToggle.isSelected () ? -offset.x : offset.x;
		updateFromOffset (offset.x, offset.y);
		refreshFields (dxField);
	}

	private void applyDyInput () {
		// Negated like absolute y, so entering 3 with the toggle off gives offset.y = -3, above
		// the start.
		offset.y = -LengthUnits.getUnitTable ().toInternal (dyValue).doubleValue ();
		offset.y = dyToggle.isSelected () ? -offset.y : offset.y;
		updateFromOffset (offset.x, offset.y);
		refreshFields (dyField);
	}

	/**
	 * Offsets are taken from line point 0; without a line nothing changes.
	 */
	private void updateFromOffset (double dx, double dy) {
		if (dimLine == null)
			return;
		Vector2d start = dimLine.getPoint (0);
		updateFromPoint (dx + start.x, dy + start.y);
	}

	private void applyAngleInput () {
		angle = AngleUnit.getUnitTable ().toInternal (angleValue).doubleValue ();
		// A typed angle keeps the current length, and a typed length keeps the current angle.
		updateFromPolar (angle, width);
		refreshFields (angleField);
	}

	private void applyLengthInput () {
		width = LengthUnits.getUnitTable ().toInternal (lengthValue).doubleValue ();
		updateFromPolar (angle, width);
		refreshFields (lengthField);
	}

	private void updateFromPolar (double angle, double width) {
		if (dimLine == null)
			return;
		// Negated radians make positive angles turn counterclockwise with internal y down; e.g. 90
		// and width 2 from (1,1) give (1,-1).
		double radAngle = angle * - (Math.PI / 180);
		Vector2d start = dimLine.getPoint (0);
		updateFromPoint (
				width * Math.cos (radAngle) + start.x,
				width * Math.sin (radAngle) + start.y);
	}

	/**
	 * Rewrites every field except the sender, so the value being typed is not overwritten, then
	 * moves the line end to (x, y) without snapping.
	 */
	private void refreshFields (Object sender) {
		if (sender != xField) {
			double xPos = x - commandPanel.getRoom ().getOriginX ();
			LengthUnits.getUnitTable ().fromInternal (new BigDecimal (xPos), xValue);
			xField.setValue (xValue);
		}
		if (sender != yField) {
			double yPos = -(y - commandPanel.getRoom ().getOriginY ());
			LengthUnits.getUnitTable ().fromInternal (new BigDecimal (yPos), yValue);
			yField.setValue (yValue);
		}
		if (sender != dxField) {
			double dxVal = offset.x;
			boolean reverse = false;
			// The field shows the magnitude and the toggle carries the sign, matching
			// applyDxInput.
			if (dxVal < 0) {
				dxVal = -dxVal;
				reverse = true;
			}
			LengthUnits.getUnitTable ().fromInternal (new BigDecimal (dxVal), dxValue);
			dxField.setValue (dxValue);
			if (dxToggle.isSelected () != reverse)
				dxToggle.setSelected (reverse);
		}
		if (sender != dyField) {
			// dy is shown upward positive, the inverse of applyDyInput.
			double dyVal = -offset.y;
			boolean reverse = false;
			if (dyVal < 0) {
				dyVal = -dyVal;
				reverse = true;
			}
			LengthUnits.getUnitTable ().fromInternal (new BigDecimal (dyVal), dyValue);
			dyField.setValue (dyValue);
			if (dyToggle.isSelected () != reverse)
				dyToggle.setSelected (reverse);
		}

		if (sender != lengthField) {
			LengthUnits.getUnitTable ().fromInternal (new BigDecimal (width), lengthValue);
			lengthField.setValue (lengthValue);
		}
		if (sender != angleField) {
			AngleUnit.getUnitTable ().fromInternal (new BigDecimal (angle), angleValue);
			angleField.setValue (angleValue);
		}

		// Skipped when dimLine is the sender, as moveEvent has already placed the end.
		if (sender != dimLine && dimLine != null)
			updateEndPoint (x, y, false);
	}

}
