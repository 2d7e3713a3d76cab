package com.belretra.eroom.command;

import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Wall;
import com.belretra.eroom.representation.Representation2D;
import com.belretra.unit.UnitValue;

import esign.AngleUnit;
import esign.CollapsibleGroupPanel;
import esign.LengthUnits;
import esign.UnitValueField;
import esign.Vector2d;

import java.awt.Container;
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
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
* This class supports adding multiple walls to an already existing wall.
* Contrary to the AddWallCmd, where each single wall has to be started with a
* mouse press, this command adds directly connected walls to a wall until
* user cancels adding (predefined buttons) or until he draws a figure and the
* last wall end hits the first wall end. It can be started either by an existing
* wall, which then is the initial wall, or by a mouse click into empty space.
*/
public class AddOpenWallGroupCmd extends AddWallCmd {

	/** The panel that contains all elements to use this command */
	private JComponent panel = null;

	/** Index of the input method that is restored when the first wall is started */
	private int savedInputMethod = 1;

	/** Selection of the input method */
	private JComboBox inputMethodCombo;

	/** Label for edit field of absolute x position */
	private JLabel xLabel;
	/** Label for edit field of absolute y position */
	private JLabel yLabel;

	/** Edit field of absolute values of the end point of the last wall */
	private UnitValueField xField, yField;
	/** Current x length in default length unit */
	private UnitValue xUnit = new UnitValue(LengthUnits.getUnitSystem());
	private UnitValue yUnit = new UnitValue(LengthUnits.getUnitSystem());

	/** The absolute position */
	public double x, y;

	/** Toggle buttons for positive or negative relative x */
	private JToggleButton dxSignToggle;
	/** Toggle buttons for positive or negative relative y */
	private JToggleButton dySignToggle;

	/** Edit field of relative x offset */
	private UnitValueField dxField;
	/** Edit field of relative y offset */
	private UnitValueField dyField;

	/** Current delta x length in default length unit */
	private UnitValue dxUnit = new UnitValue(LengthUnits.getUnitSystem());
	/** Current delta y length in default length unit */
	private UnitValue dyUnit = new UnitValue(LengthUnits.getUnitSystem());

	/** The offset of the moving wall end to the fixed wall end */
	private Vector2d offset = new Vector2d();

	// Actions to press direction toggle buttons by arrow keys
	private Action[] shortcutActions;

	/** Label for input of relative angle */
	private JLabel angleLabel;
	/** Label for input of relative length */
	private JLabel lengthLabel;
	/** Edit field of relative angle to a reference line */
	private UnitValueField angleField;
	/** Edit field of relative length */
	private UnitValueField lengthField;

	/** Current angle in default angle unit */
	private UnitValue angleUnit = new UnitValue(AngleUnit.getUnitSystem());
	/** Current length in default length unit */
	private UnitValue lengthUnit = new UnitValue(LengthUnits.getUnitSystem());

	/** The relative angle value */
	private double angle;
	/** The relative length value */
	private double width;

	/** Button to add another wall */
	private JButton addButton;
	/** Button to close all walls to the start of the chain */
	private JButton closeButton;
	/** Button to stop adding walls */
	private JButton stopButton;

	public AddOpenWallGroupCmd() {
		description = "Add Open Wall Group";
	}

	/**
	* This is the event that is called each time when the mouse is moved, so
	* we get feedback for the command while drawing the walls.
	* @param me The mouse event that occurred
	* @param x The mapped x component of the mouse event
	* @param y The mapped y component of the mouse event
	* @param om The object that the mouse is over
	*/
	public void moveEvent(MouseEvent me, double x, double y, RoomObject om) {
		super.moveEvent(me, x, y, om);
		// Override snapped mouse position by current known point
		if (wall != null) {
			Vector2d p = wall.getPoint(movingIndex);
			x = p.x;
			y = p.y;
		}
		commandPanel.getRoom().setFastUpdates(Representation2D.class);
		updateFromPoint(x, y);
		refreshFields(wall);
	}

	/**
	* This is event that is called if the mouse is pressed. If no wall already
	* is started, then a new wall is created. Otherwise the current wall is ended
	* by the mouse press. The wall end is held exactly at this position, the
	* other wall end continues to follow the mouse.
	* @param me The mouse event that occurred
	* @param x The mapped x component of the mouse event
	* @param y The mapped y component of the mouse event
	* @param shiftIsDown True if shift key is pressed
	* @param om The object that the mouse is over
	*/
	public void pressEvent(MouseEvent me, double x, double y,
							boolean shiftIsDown, RoomObject om) {
		if (wall == null) {
			startWallAt(x, y);
		}
		else {
			// Move moving wall point to clicked position
			wall.movePointSnap(movingIndex, x, y);
			Wall lastWall = wall;
			if (shiftIsDown || wall.getNeighbour(movingIndex) != null) {
				// Shift down or clicked an object: drawing has ended
				stopAfterRelease();
			}
			else {
				// Start a new wall at this position and keep it connected
				startWall();
				wall.connectTo(lastWall, fixedIndex);
				wall.movePointSnap(movingIndex, x, y);
				// Select the new wall
				commandPanel.getRoom().setSelectedObjects(wall, true);
				// Draw dimension line to the other wall if "auto dimension" is on
				if (autoDimension) {
					(new AddDimensioningLineCmd(wall)).start();
				}
				updateButtons();
			}
		}
	}

	/**
	* Prepare panel and enter into add wall mode
	*/
	public void start() {
		super.start();

		// Update properties editor to match this command
		updatePropertiesTarget(true);

		// Save current input method index
		savedInputMethod = inputMethodCombo.getSelectedIndex();
		// Select absolute data input initially (hides all other panels)
		inputMethodCombo.setSelectedIndex(0);
		inputMethodCombo.setEnabled(false);

		// Use origin of the room as initial position
		x = commandPanel.getRoom().getOriginX();
		y = commandPanel.getRoom().getOriginY();
		offset.x = width = angle = offset.y = 0;
		refreshFields(null);
		// Focus on x input field
		xField.requestFocus();

		// Deactivate focus on room view
		Container component = commandPanel.getRoom().getGraphicsManager().getContainer();
		component.setFocusable(false);

		updateButtons();
	}

	/**
	* Restore focus on the room view and stop the command
	*/
	public void stop() {
		// Activate focus on room view
		Container component = commandPanel.getRoom().getGraphicsManager().getContainer();
		component.setFocusable(true);
		// Update properties editor from selection
		updatePropertiesTarget(false);

		super.stop();
	}

	/**
	* Updates the buttons after a neighbour of the wall changed.
	* @param fixedEnd At which end index the wall is kept fixed
	* @param discardedWall The wall that was there before
	* @param newWall The wall that is there now
	*/
	public void neighbourChanged(int fixedEnd, Wall discardedWall, Wall newWall) {
		super.neighbourChanged(fixedEnd, discardedWall, newWall);
		updateButtons();
	}

	/**
	* Start to add a wall at the given position.
	* The initial wall has the given start point and a tiny length.
	* @param x The x component of the start point
	* @param y The y component of the start point
	*/
	private void startWallAt(double x, double y) {
		startWall();
		wall.movePoint(1, x + 1E-5, y);
		wall.movePointSnap(0, x, y);

		// Did initial click hit empty space?
		if (wall.getNeighbour(0) == null) {
			wall.movePointSnap(1, x, y);
			// If we hit the other point of something...
			if (wall.getNeighbour(1) != null) {
				// ...fix the other point instead
				fixedIndex = 1;
				movingIndex = 0;
			}
		}

		// Select the new wall
		commandPanel.getRoom().setSelectedObjects(wall, true);

		// Draw dimension line to the other wall if "auto dimension" is on
		if (autoDimension) {
			(new AddDimensioningLineCmd(wall)).start();
		}

		// Switch to the selected input method and focus to an input field
		inputMethodCombo.setSelectedIndex(savedInputMethod);
		inputMethodCombo.setEnabled(true);
		focusSelectedField();
		updateButtons();
	}

	public JComponent getUI() {
		if (panel == null) {
			panel = buildUI();
		}

		return panel;
	}

	/**
	* Build the user interface that contains the input method selection, the
	* input fields and the buttons.
	*/
	private JComponent buildUI() {
		JComponent container;
		JPanel rowsContainer;
		GridBagConstraints c;
		InputMap inputMap;
		ActionMap actionMap;

		// Build a panel with all fields
		container = new CollapsibleGroupPanel(new GridBagLayout(),
											  getString("CommandPanel.Add_Open_Wall_Group"));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;

		inputMethodCombo = new JComboBox();
		inputMethodCombo.setToolTipText(getString("AddOpenWallGroupCmd.inputMethod.tooltip"));
		inputMethodCombo.addItem(getString("AddOpenWallGroupCmd.inputMethod.absolute"));
		inputMethodCombo.addItem(getString("AddOpenWallGroupCmd.inputMethod.relative_distances"));
		inputMethodCombo.addItem(getString("AddOpenWallGroupCmd.inputMethod.relative_length"));
		c.gridwidth = 4;
		c.insets.bottom = 5;
		container.add(inputMethodCombo, c);

		inputMethodCombo.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent ie) {
				applyInputMode(inputMethodCombo.getSelectedIndex());
			}
		});

		// Create input field for absolute x and y coordinate
		xLabel = new JLabel(getString("AddOpenWallGroupCmd.x"));
		c.gridy++;
		c.gridwidth = 1;
		c.insets.right = 2;
		container.add(xLabel, c);
		xField = new UnitValueField(6) {
			{
				setHorizontalAlignment(JTextField.RIGHT);
				setActionEventPolicy(false);
				setFocusLostPolicy(true);
			}
			public void enterKeyAction() {
				if (this == dxField || this == dyField) {
					addButton.requestFocus();
				}
				else {
					transferFocus();
				}
				if (closeButton.isEnabled() && isCloseToChainStart()) {
					closeButton.requestFocus();
				}
			}
		};
		c.gridx++;
		c.insets.right = 5;
		container.add(xField, c);
		xField.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				applyXInput();
			}
		});

		yLabel = new JLabel(getString("AddOpenWallGroupCmd.y"));
		c.gridx++;
		c.insets.right = 2;
		container.add(yLabel, c);
		yField = new UnitValueField(6) {
			{
				setHorizontalAlignment(JTextField.RIGHT);
				setActionEventPolicy(false);
				setFocusLostPolicy(true);
			}
			public void enterKeyAction() {
				if (this == dxField || this == dyField) {
					addButton.requestFocus();
				}
				else {
					transferFocus();
				}
				if (closeButton.isEnabled() && isCloseToChainStart()) {
					closeButton.requestFocus();
				}
			}
		};
		c.gridx++;
		container.add(yField, c);
		yField.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				applyYInput();
			}
		});


		// Create input field for one relative direction
		dxSignToggle = new JToggleButton(loadIcon(getString("AddOpenWallGroupCmd.dx.icon")));
		dxSignToggle.setSelectedIcon(loadIcon(getString("AddOpenWallGroupCmd.dx.selected_icon")));
		dxSignToggle.setContentAreaFilled(false);
		dxSignToggle.setToolTipText(getString("AddOpenWallGroupCmd.dx.tooltip"));
		dxSignToggle.setMargin(new Insets(2, 2, 2, 2));
		c.gridx = 0;
		c.gridy++;
		c.insets.right = 2;
		container.add(dxSignToggle, c);
		dxSignToggle.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent ie) {
				applyDxInput();
			}
		});
		dxSignToggle.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
																	KeyEvent.VK_ENTER, 0), "enter");
		dxSignToggle.getActionMap().put("enter", new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				dySignToggle.requestFocus();
			}
		});
		dxField = new UnitValueField(6) {
			{
				setHorizontalAlignment(JTextField.RIGHT);
				setActionEventPolicy(false);
				setFocusLostPolicy(true);
			}
			public void enterKeyAction() {
				if (this == dxField || this == dyField) {
					addButton.requestFocus();
				}
				else {
					transferFocus();
				}
				if (closeButton.isEnabled() && isCloseToChainStart()) {
					closeButton.requestFocus();
				}
			}
		};
		dxField.setToolTipText(dxSignToggle.getToolTipText());
		c.gridx++;
		c.insets.right = 5;
		container.add(dxField, c);
		dxField.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				applyDxInput();
			}
		});

		dySignToggle = new JToggleButton(loadIcon(getString("AddOpenWallGroupCmd.dy.icon")));
		dySignToggle.setSelectedIcon(loadIcon(getString("AddOpenWallGroupCmd.dy.selected_icon")));
		dySignToggle.setContentAreaFilled(false);
		dySignToggle.setToolTipText(getString("AddOpenWallGroupCmd.dy.tooltip"));
		dySignToggle.setMargin(new Insets(2, 2, 2, 2));
		c.gridx++;
		c.insets.right = 2;
		container.add(dySignToggle, c);
		dySignToggle.addItemListener(new ItemListener() {
			public final void itemStateChanged(final ItemEvent ie) {
				applyDyInput();
			}
		});
		dySignToggle.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
																	KeyEvent.VK_ENTER, 0), "enter");
		dySignToggle.getActionMap().put("enter", new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				addButton.requestFocus();
			}
		});
		dyField = new UnitValueField(6) {
			{
				setHorizontalAlignment(JTextField.RIGHT);
				setActionEventPolicy(false);
				setFocusLostPolicy(true);
			}
			public void enterKeyAction() {
				if (this == dxField || this == dyField) {
					addButton.requestFocus();
				}
				else {
					transferFocus();
				}
				if (closeButton.isEnabled() && isCloseToChainStart()) {
					closeButton.requestFocus();
				}
			}
		};
		dyField.setToolTipText(dySignToggle.getToolTipText());
		c.gridx++;
		container.add(dyField, c);
		dyField.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				applyDyInput();
			}
		});
		// Create direction key presses for focus on direction toggle buttons
		shortcutActions = new Action[4];
		shortcutActions[0] = new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				dxSignToggle.setSelected(true);
				dxField.requestFocus();
			}
		};
		shortcutActions[1] = new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				dxSignToggle.setSelected(false);
				dxField.requestFocus();
			}
		};
		shortcutActions[2] = new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				dySignToggle.setSelected(false);
				dyField.requestFocus();
			}
		};
		shortcutActions[3] = new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				dySignToggle.setSelected(true);
				dyField.requestFocus();
			}
		};
		inputMap = container.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		actionMap = container.getActionMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "left");
		actionMap.put("left", shortcutActions[0]);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "right");
		actionMap.put("right", shortcutActions[1]);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
		actionMap.put("up", shortcutActions[2]);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
		actionMap.put("down", shortcutActions[3]);

		// Create input field for one relative angle
		angleLabel = new JLabel(loadIcon(getString("AddOpenWallGroupCmd.angle.icon")));
		angleLabel.setToolTipText(getString("AddOpenWallGroupCmd.angle.tooltip"));
		c.gridx = 0;
		c.gridy++;
		c.insets.right = 2;
		container.add(angleLabel, c);
		angleField = new UnitValueField(6) {
			{
				setHorizontalAlignment(JTextField.RIGHT);
				setActionEventPolicy(false);
				setFocusLostPolicy(true);
			}
			public void enterKeyAction() {
				if (this == dxField || this == dyField) {
					addButton.requestFocus();
				}
				else {
					transferFocus();
				}
				if (closeButton.isEnabled() && isCloseToChainStart()) {
					closeButton.requestFocus();
				}
			}
		};
		angleField.setToolTipText(angleLabel.getToolTipText());
		c.gridx++;
		c.insets.right = 5;
		container.add(angleField, c);
		angleField.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				applyAngleInput();
			}
		});

		// Create input field for one relative length
		lengthLabel = new JLabel(loadIcon(getString("AddOpenWallGroupCmd.length.icon")));
		lengthLabel.setToolTipText(getString("AddOpenWallGroupCmd.length.tooltip"));
		c.gridx++;
		c.insets.right = 2;
		container.add(lengthLabel, c);
		lengthField = new UnitValueField(6) {
			{
				setHorizontalAlignment(JTextField.RIGHT);
				setActionEventPolicy(false);
				setFocusLostPolicy(true);
			}
			public void enterKeyAction() {
				if (this == dxField || this == dyField) {
					addButton.requestFocus();
				}
				else {
					transferFocus();
				}
				if (closeButton.isEnabled() && isCloseToChainStart()) {
					closeButton.requestFocus();
				}
			}
		};
		lengthField.setToolTipText(lengthLabel.getToolTipText());
		c.gridx++;
		container.add(lengthField, c);
		lengthField.addActionListener(new ActionListener() {
			public final void actionPerformed(ActionEvent ae) {
				applyLengthInput();
			}
		});

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy++;
		c.gridwidth = 4;
		c.insets.bottom = 5;
		container.add(new JSeparator(), c);

		rowsContainer = new JPanel(new GridLayout(1, 3, 5, 0));
		c.fill = GridBagConstraints.NONE;
		c.gridy++;
		container.add(rowsContainer, c);

		addButton = new JButton();
		addButton.setIcon(loadIcon(getString("AddOpenWallGroupCmd.add.icon")));
		addButton.setToolTipText(getString("AddOpenWallGroupCmd.add.tooltip"));
		rowsContainer.add(addButton);
		addButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent ae) {
				if (wall == null) {
					startWallAt(x, y);
					return;
				}
				// Do nothing if the current wall has zero length
				if (wall.getWidthInternal() <= 0) {
					return;
				}
				Wall lastWall = wall;
				// Start a new wall at this position and keep it connected
				startWall();
				wall.connectTo(lastWall, fixedIndex);
				// Reset offset points
				updateFromOffset(0, 0);
				// Reset properties
				refreshFields(null);
				// Select the new wall
				commandPanel.getRoom().setSelectedObjects(wall, true);
				// Draw dimension line to the other wall if "auto dimension" is on
				if (autoDimension) {
					(new AddDimensioningLineCmd(wall)).start();
				}
				// Rescale the views
				commandPanel.getRoom().rescaleViews();
				updateButtons();
			}
		});
		addButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
																	KeyEvent.VK_ENTER, 0), "enter");
		addButton.getActionMap().put("enter", new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				addButton.doClick();
				focusSelectedField();
			}
		});
		inputMap.put(KeyStroke.getKeyStroke(getString("AddOpenWallGroupCmd.add.shortcut")),
			"add");
		actionMap.put("add", addButton.getActionMap().get("enter"));

		closeButton = new JButton();
		closeButton.setIcon(loadIcon(getString("AddOpenWallGroupCmd.close.icon")));
		closeButton.setToolTipText(getString("AddOpenWallGroupCmd.close.tooltip"));
		rowsContainer.add(closeButton);
		closeButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent ae) {
				Wall chainStart = findChainStart();
				wall.connectTo(chainStart, movingIndex);
				// Rescale the views
				commandPanel.getRoom().rescaleViews();
				stop();
			}
		});
		closeButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
																KeyEvent.VK_ENTER, 0), "enter");
		closeButton.getActionMap().put("enter", new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				closeButton.doClick();
			}
		});
		inputMap.put(KeyStroke.getKeyStroke(getString("AddOpenWallGroupCmd.close.shortcut")),
			"close");
		actionMap.put("close", closeButton.getActionMap().get("enter"));

		stopButton = new JButton();
		stopButton.setIcon(loadIcon(getString("AddOpenWallGroupCmd.stop.icon")));
		stopButton.setToolTipText(getString("AddOpenWallGroupCmd.stop.tooltip"));
		rowsContainer.add(stopButton);
		stopButton.addActionListener(new ActionListener() {
			public final void actionPerformed(final ActionEvent ae) {
				stop();
			}
		});
		stopButton.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(
																KeyEvent.VK_ENTER, 0), "enter");
		stopButton.getActionMap().put("enter", new AbstractAction() {
			public final void actionPerformed(ActionEvent ae) {
				stopButton.doClick();
			}
		});
		inputMap.put(KeyStroke.getKeyStroke(getString("AddOpenWallGroupCmd.stop.shortcut")),
			"stop");
		actionMap.put("stop", stopButton.getActionMap().get("enter"));

		// Initial display of property fields
		refreshFields(null);
		inputMethodCombo.setSelectedIndex(savedInputMethod);

		container.setFocusCycleRoot(true);

		return container;
	}

	/**
	* Hide all input fields except those of the currently selected input method.
	* @param optionIndex The selected list index
	*/
	private void applyInputMode(int optionIndex) {
		// Configure absolute data input
		xLabel.setVisible(optionIndex == 0);
		yLabel.setVisible(optionIndex == 0);
		xField.setVisible(optionIndex == 0);
		yField.setVisible(optionIndex == 0);
		// Configure relative distance input
		dxSignToggle.setVisible(optionIndex == 1);
		dySignToggle.setVisible(optionIndex == 1);
		dxField.setVisible(optionIndex == 1);
		dyField.setVisible(optionIndex == 1);
		for (int i = shortcutActions.length - 1; i >= 0; i--) {
			shortcutActions[i].setEnabled(optionIndex == 1);
		}
		// Configure relative polar input
		angleLabel.setVisible(optionIndex == 2);
		lengthLabel.setVisible(optionIndex == 2);
		angleField.setVisible(optionIndex == 2);
		lengthField.setVisible(optionIndex == 2);
	}

	/**
	* Focus to the edit field that corresponds to the selected input method.
	*/
	private void focusSelectedField() {
		// Request the focus once pending events are processed
		EventQueue.invokeLater(new Runnable() {
			public final void run() {
				switch (inputMethodCombo.getSelectedIndex()) {
					case 0:
						xField.requestFocus();
						break;
					case 1:
						dxSignToggle.requestFocus();
						break;
					case 2:
						angleField.requestFocus();
						break;
				}
			}
		});
	}

	/**
	* Get absolute x value from edit field and update internal state.
	*/
	private void applyXInput() {
		x = LengthUnits.getUnitTable().toBaseValue(xUnit).doubleValue()
				+ commandPanel.getRoom().getOriginX();
		updateFromPoint(x, y);
		refreshFields(xField);
	}

	/**
	* Get absolute y value from edit field and update internal state.
	*/
	private void applyYInput() {
		y = -LengthUnits.getUnitTable().toBaseValue(yUnit).doubleValue()
				+ commandPanel.getRoom().getOriginY();
		updateFromPoint(x, y);
		refreshFields(yField);
	}

	/**
	* Set the absolute position of the new moving wall end point and correct
	* offset, length and angle values.
	* @param x2 The absolute x of the new point
	* @param y2 The absolute y of the new point
	*/
	private void updateFromPoint(double x2, double y2) {
		this.x = x2;
		this.y = y2;
		if (this.wall == null) {
			return;
		}
		Vector2d p = this.wall.getPoint(fixedIndex);
		// vector dx components from the last point to this click point
		this.offset.x = this.x - p.x;
		this.offset.y = this.y - p.y;
		// Calculate length
		double dd = this.offset.x * this.offset.x + this.offset.y * this.offset.y;
		if (dd < 0) {
			this.width = 0;
		}
		else {
			this.width = Math.sqrt(dd);
		}
		if (this.width != 0) {
			// Measure the angle anticlockwise from the x axis
			double cos = this.offset.x / this.width;
			double sin = this.offset.y / this.width;
			if (sin < 0) {
				// 0 <= angle <= 180
				this.angle = (float)Math.acos(cos);
			}
			else {
				// -180 <= angle <= 0
				this.angle = -(float)Math.acos(cos);
			}
			// Convert to degrees and normalize
			this.angle = this.angle * 180 / Math.PI;
			if (this.angle < 0) {
				this.angle += 360;
			}
		}
	}

	/**
	* Get relative x offset from edit field and update internal state.
	*/
	private void applyDxInput() {
		offset.x = LengthUnits.getUnitTable().toBaseValue(dxUnit).doubleValue();
		offset.x = dxSignToggle.isSelected()? -offset.x: offset.x;
		updateFromOffset(offset.x, offset.y);
		refreshFields(dxField);
	}

	/**
	* Get relative y offset from edit field and update internal state.
	*/
	private void applyDyInput() {
		offset.y = -LengthUnits.getUnitTable().toBaseValue(dyUnit).doubleValue();
		offset.y = dySignToggle.isSelected()? -offset.y: offset.y;
		updateFromOffset(offset.x, offset.y);
		refreshFields(dyField);
	}

	/**
	* Update position of the new moving wall end from the current relative
	* values.
	* @param dx The relative horizontal distance
	* @param dy The relative vertical distance
	*/
	private void updateFromOffset(double dx, double dy) {
		if (wall == null) {
			return;
		}
		Vector2d p = wall.getPoint(fixedIndex);
		updateFromPoint(p.x + dx, p.y + dy);
	}

	/**
	* Get value for relative polar angle from edit field and
	* update internal state.
	*/
	private void applyAngleInput() {
		angle = AngleUnit.getUnitTable().toBaseValue(angleUnit).doubleValue();
		updateFromPolar(angle, width);
		refreshFields(angleField);
	}

	/**
	* Get value for relative polar length from edit field and
	* update internal state.
	*/
	private void applyLengthInput() {
		width = LengthUnits.getUnitTable().toBaseValue(lengthUnit).doubleValue();
		updateFromPolar(angle, width);
		refreshFields(lengthField);
	}

	/**
	* Update position of the new moving wall end from the current relative
	* polar values.
	* @param angle The relative polar angle to the x axis
	* @param length The relative polar distance
	*/
	private void updateFromPolar(double angle, double length) {
		if (wall == null) {
			return;
		}
		double rad = angle * (-Math.PI / 180);
		Vector2d p = wall.getPoint(fixedIndex);
		updateFromPoint(p.x + length * Math.cos(rad), p.y + length * Math.sin(rad));
	}

	/**
	* The source field will not be updated by this method. All other fields
	* will be updated from the current values and finally the wall end is
	* moved to the absolute x,y position, if a wall is in use and it is not
	* the source.
	* @param source The field that should not be updated
	*/
	private void refreshFields(Object source) {
		if (source != xField) {
			double x2 = x - commandPanel.getRoom().getOriginX();
			LengthUnits.getUnitTable().fromBaseValue(
				new BigDecimal(x2), xUnit);
			xField.setValue(xUnit);
		}
		if (source != yField) {
			double y2 = -(y - commandPanel.getRoom().getOriginY());
			LengthUnits.getUnitTable().fromBaseValue(
				new BigDecimal(y2), yUnit);
			yField.setValue(yUnit);
		}
		if (source != dxField) {
			// Remember sign and update magnitude
			double dx2 = offset.x;
			boolean neg = false;
			if (dx2 < 0) {
				neg = true;
				dx2 = -dx2;
			}
			LengthUnits.getUnitTable().fromBaseValue(
				new BigDecimal(dx2), dxUnit);
			dxField.setValue(dxUnit);
			// Update sign
			if (dxSignToggle.isSelected() != neg) {
				dxSignToggle.setSelected(neg);
			}
		}
		if (source != dyField) {
			// Remember sign and update magnitude
			double dy2 = -offset.y;
			boolean neg = false;
			if (dy2 < 0) {
				neg = true;
				dy2 = -dy2;
			}
			LengthUnits.getUnitTable().fromBaseValue(
				new BigDecimal(dy2), dyUnit);
			dyField.setValue(dyUnit);
			// Update sign
			if (dySignToggle.isSelected() != neg) {
				dySignToggle.setSelected(neg);
			}
		}
		if (source != lengthField) {
			LengthUnits.getUnitTable().fromBaseValue(
				new BigDecimal(width), lengthUnit);
			lengthField.setValue(lengthUnit);
		}
		if (source != angleField) {
			AngleUnit.getUnitTable().fromBaseValue(
				new BigDecimal(angle), angleUnit);
			angleField.setValue(angleUnit);
		}
		// Changing fields updates the wall immediately
		if (source != wall && wall != null) {
			wall.movePoint(movingIndex, x, y);
		}
	}

	/**
	* Enables the add button if no wall is started or the moving wall end is
	* not connected, and the close button if the chain can also be closed.
	*/
	private void updateButtons() {
		boolean enableAdd = false;
		boolean enableClose = false;
		if (wall == null) {
			enableAdd = true;
		}
		else {
			if (wall.getNeighbour(movingIndex) == null) {
				enableAdd = true;
				if (findChainStart() != null) {
					enableClose = true;
				}
			}
		}
		if (addButton.isEnabled() != enableAdd) {
			addButton.setEnabled(enableAdd);
		}
		if (closeButton.isEnabled() != enableClose) {
			closeButton.setEnabled(enableClose);
		}
	}

	/**
	* Find the wall that initially started this chain.
	* @return The initial start wall of the added walls that currently is
	*         still assigned to this wall and not the current added one
	*/
	private Wall findChainStart() {
		Wall current = this.wall;
		Wall previous;
		do {
			previous = current;
			current = current.getNeighbour(fixedIndex);
		} while (current != null && current != this.wall);
		if (current != this.wall
				&& previous != this.wall
				&& previous != this.wall.getNeighbour(fixedIndex)) {
			// Use previous wall
			return previous;
		}
		return null;
	}

	/**
	* @return true if the last end point of the currently moving wall is close
	*         to the fixed start point of the chain start wall
	*/
	public final boolean isCloseToChainStart() {
		boolean result = false;
		Wall startWall = findChainStart();
		if (startWall != null) {
			Vector2d p1 = startWall.getPoint(fixedIndex);
			Vector2d p2 = wall.getPoint(movingIndex);
			Vector2d diff = new Vector2d(p1.x - p2.x, p1.y - p2.y);
			double distance = diff.getEuklidNorm();
			if (distance < 0.1) result = true;
		}
		return result;
	}
}
