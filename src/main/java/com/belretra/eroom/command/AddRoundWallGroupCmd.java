package com.belretra.eroom.command;

import com.belretra.eroom.CommandPanel;
import com.belretra.eroom.DimensioningLine;
import com.belretra.eroom.RepresentationFactory;
import com.belretra.eroom.RoomObject;
import com.belretra.eroom.Wall;
import com.belretra.eroom.Window;
import com.belretra.eroom.representation.Representation2D;
import com.belretra.eroom.undoable.AddWallAction;
import com.belretra.eroom.undoable.AddWallComponentAction;
import com.belretra.unit.UnitValue;
import com.belretra.util.Log;
import com.belretra.util.UndoableActionGroup;

import esign.AffineTransform2D;
import esign.CollapsibleGroupPanel;
import esign.DoubleRectangle;
import esign.DrawingPanel;
import esign.LengthUnits;
import esign.NamedElement;
import esign.NumericField;
import esign.OutlineBuilder;
import esign.PolylineShape;
import esign.SvgDocument;
import esign.UnitValueField;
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
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

/**
 * Command for adding a group of walls which approximate an arc.
 */

public class AddRoundWallGroupCmd
	extends AddWallCmd
{

	// PROPERTIES

	/** The currently used number of arc segments to be computed */
	public static int segments = 15;
	// VARIABLES

	/** Current step in the creation process */
	public int step;
	/** Initial point (= start point) */
	public Vector2d startPoint;
	/** Intermediate end point (= dependent on previous and relative movement) */
	public Vector2d endPoint;
	/** Center of round walls */
	public Vector2d center;
	/** Mid-point between start- and end- (= sagitta reference) */
	public Vector2d midPoint;
	/** Third point (= to be computed through center and relative movement) */
	public Vector2d arcPoint;
	/** Current sagitta distance (= mid-point relative distance) */
	public double sagitta;
	/** The current outline points of the arc */
	public double[][] points;
	/** The preview shape of the arc */
	public PolylineShape preview;
	/** The document used for the preview */
	public SvgDocument document;
	/** The current graphics manager used */
	public DrawingPanel graphicsManager;
	/** The root element holding the preview */	
	public NamedElement objectManager;
	/** The current dimensioning line visuals */
	public DimensioningLine dimensionLine;
	/** The current used affine transformation */
	public AffineTransform2D transform;
	/** The inverse transformation to compute angles */
	public AffineTransform2D inverseTransform;

	/** The UI for this command */
	private JComponent ui = null;
	
	/** The current input method */
	private JComboBox inputMethodCombo;
	/** The current mode */
	private int inputMethod = 2;
	
	/** X label */
	private JLabel xLabel;
	/** Y label */
	private JLabel yLabel;
	/** The start x field */
	private UnitValueField startXField;
	/** The start y field */
	private UnitValueField startYField;
	/** The current x-start value */
	private UnitValue startXValue = new UnitValue(LengthUnits.getDefault());
	/** The current y-start value */
	private UnitValue startYValue = new UnitValue(LengthUnits.getDefault());

	/** X label */
	private JLabel endXLabel;
	/** Y label */
	private JLabel endYLabel;
	/** The end x field */
	private UnitValueField endXField;
	/** The end y field */
	private UnitValueField endYField;
	/** The current x-end value */
	private UnitValue endXValue = new UnitValue(LengthUnits.getDefault());
	/** The current y-end value */
	private UnitValue endYValue = new UnitValue(LengthUnits.getDefault());

	/** Reverse toggle */
	private JToggleButton reverseToggle;
	/** The distance field */
	private UnitValueField distanceField;
	/** The current distance value */
	private UnitValue distanceValue = new UnitValue(LengthUnits.getDefault());
	
	/** Actions for up and down arrow keys */
	private Action[] arrowActions;

	/** The next button */
	private JButton nextButton;
	/** The stop button */
	private JButton stopButton;
	
	// flag to avoid infinite recursion after sync'ing reverse toggle with current sagitta
	public boolean syncingToggle = false;

	private NumericField segmentsField;

	private ButtonGroup windowGroup;

	private JRadioButton noWindowsButton;

	private JRadioButton standardWindowButton;

	private JRadioButton wallHeightWindowButton;

	// CONSTRUCTORS

	/** Constructor */
	public AddRoundWallGroupCmd() {

		startPoint= new Vector2d();
		endPoint= new Vector2d();
		center= new Vector2d();
		midPoint= new Vector2d();
		arcPoint= new Vector2d();
		transform= new AffineTransform2D();

		step= 0;

		description= "Add Round Wall Group";

	}

	// METHODS

	/** Advances to the next step in the command */
	public final void nextStep() {

		// Step -1 is only set by start(); this branch and the next two move through start point
		// (0), end point (1) and arc distance (2). Step 2 is final, which is why the next button
		// is disabled there. The panel from getUI() must exist before this runs, because it uses
		// inputMethodCombo and nextButton.
		if( step == -1 ) {

			step++;
		
			inputMethodCombo.setSelectedIndex( 0 );
			inputMethod= 0;
			inputMethodCombo.setEnabled( false );
			nextButton.setEnabled( true );

		} else if( step == 0 ) {

			step++;
		
			inputMethodCombo.setSelectedIndex( 1 );
			inputMethod= 1;

		} else if( step == 1 ) {

			step++;
			
			inputMethodCombo.setSelectedIndex( 2 );
			inputMethod= 2;
			inputMethodCombo.setEnabled( true );
			nextButton.setEnabled( false );

		}

		focusCurrentField();
		updateFields( (Object) null );

	}

	/** Moves the point of the current step */
	@Override
	public void moveEvent( MouseEvent event, double roomX, double roomY,
		RoomObject selectedObject ) {

		super.moveEvent( event, roomX, roomY, selectedObject );
		if( step == 0 ) {

			// move first point with grid snap
			dimensionLine.movePointSnap( 0, roomX, roomY );

			// take over the snapped start point
			Vector2d p= dimensionLine.getPoint( 0 );
			startPoint.set( p.x, p.y );
			updatePoints();

			// update the other point, based on where first point actually is
			dimensionLine.movePoint( 1, endPoint.x, endPoint.y );

		} else {

			// prepare a vector of proposed position
			// default is the mouse position
			Vector2d p= new Vector2d( roomX, roomY );

			if( step == 1 ) {

				// move second point with grid snap
				dimensionLine.movePointSnap( 1, roomX, roomY );
				p.set( dimensionLine.getPoint( 1 ) );

				endPoint.set( p.x, p.y );
			} else {

				// In the arc step the mouse only proposes a point. updateArc replaces it with the
				// arc mid-point.
				arcPoint.set( p.x, p.y );

			}
			updatePoints();
			updateArc();

		}

		commandPanel.getRoom().setFastUpdates(
			Representation2D.class );
		// In steps 0 and 1 the dimension line was already moved by the mouse, so it is passed as
		// the source and not moved again. In step 2 it is redrawn from midPoint to arcPoint.
		updateFields( step == 2 ? null : dimensionLine );

	}

	/** Updates arc to current endpoint */
	private void updateArc() {

		// compute new mid-point
		Vector2d dv= new Vector2d( endPoint.x-startPoint.x, endPoint.y-startPoint.y );
		midPoint.set(
			startPoint.x+dv.x/2.0, startPoint.y+dv.y/2.0 );

		// if wall has no length
		if( dv.x == 0 && dv.y == 0 ) {

			// try using arcPoint instead
			dv.set( arcPoint.x-startPoint.x, arcPoint.y-startPoint.y );

			// if that has no length either
			if( dv.x == 0 && dv.y == 0 ) {

				// nothing to be done
				return;

			}

			// use arcPoint as a proxy
			center.set(
				startPoint.x+dv.x/2.0, startPoint.y+dv.y/2.0 );

		} else {

			// aligned case: center has to be equal to mid-point
			if( endPoint.equals( arcPoint ) ) {

				// In step 1 arcPoint is kept equal to endPoint, which would make the circumcenter
				// degenerate. Using the chord mid-point gives a half circle.
				center.set( midPoint );

			} else {

				// compute circumcenter
				computeCircumcenter( center, startPoint, endPoint, arcPoint );

			}

			// Collinear points make the circumcenter's denominator zero, giving infinite or NaN
			// coordinates. Falling back to the chord mid-point turns the arc into a half circle
			// instead of leaving an unusable center.
			if( Double.isInfinite( center.x ) ||
				Double.isNaN( center.x ) ||
				Double.isInfinite( center.y ) ||
				Double.isNaN( center.y ) ) {

					center.set( midPoint );

			}

		}

		// normalize
		dv= dv.normalizeVector();

		// use scale and rotation = orthonormal base
		transform.setTransform(
			dv.x, dv.y,
			-dv.y, dv.x,
			center.x, center.y );
		// The base built above maps local (1,0) onto the chord direction and the origin onto the
		// center. The inverse therefore places start and end relative to the center, with the
		// chord along the local x axis.
		inverseTransform= transform.createInverse();

		// create point array
		double[][] points= new double[][] {
			new double[] { startPoint.x, endPoint.x },
			new double[] { startPoint.y, endPoint.y } };

		// transform
		inverseTransform.transformPoints(
			points, 0, points, 0, points[0].length );

		// sagitta direction
		boolean sagittaDirection= ( dv.y*(arcPoint.x-startPoint.x) - dv.x*(
			arcPoint.y-startPoint.y ) ) > 0.0;

		// compute radius
		dv.set(
			points[0][0], points[1][0] );
		double radius= dv.getEuklidNorm();

		// compute angles
		dv= dv.normalizeVector();

		// Angles are mirrored when y > 0, so they are measured with y negated. The mid-point below
		// uses -sin to match this convention.
		double startAngle= Math.acos( dv.x );
		if( dv.y > 0 ) {

			startAngle= 2.0*Math.PI-startAngle;

		}

		dv.set(
			points[0][1], points[1][1] );
		dv= dv.normalizeVector();

		double endAngle= Math.acos( dv.x );
		if( dv.y > 0 ) {

			endAngle= 2.0*Math.PI-endAngle;

		}

		double fromAngle, dAngle;

		// The cross-product sign above tells which side of the chord arcPoint lies on. Swapping
		// start and end makes the sweep run over that side.
		if( sagittaDirection ) {

			fromAngle= endAngle;
			endAngle= startAngle;
			startAngle= fromAngle;

		}

		// The sweep is always in (0, 2π]. For example, start 3π/2 and end π/2 give 2π + π/2 - 3π/2
		// = π. Equal angles give a full circle.
		if( endAngle > startAngle ) {

			dAngle= endAngle-startAngle;

		} else {

			dAngle= 2.0*Math.PI+endAngle-startAngle;

		}

		// apply outline builder
		this.points= OutlineBuilder.sampleEllipse(
			0, 0, radius, radius, startAngle, dAngle, segments );

		// compute arc mid-point
		double midAngle= startAngle+dAngle/2.0;
		// arcPoint is replaced by the true arc mid-point, so after every update it lies on the
		// arc. The sagitta is then measured from the chord mid-point to that point.
		points[0][0]= radius*Math.cos( midAngle );
		points[1][0]= -radius*Math.sin( midAngle );
		transform.transformPoints(
			points, 0, points, 0, 1 );
		arcPoint.set( points[0][0], points[1][0] );

		// compute sagitta
		dv.set(
			arcPoint.x-midPoint.x, arcPoint.y-midPoint.y );
		sagitta= dv.getEuklidNorm();
		if( sagittaDirection ) {

			// A negative sagitta marks the side found by sagittaDirection. applyDistanceField and
			// updateFields rely on this sign.
			sagitta= -sagitta;

		}

		// finish by transforming back the points
		if( this.points != null ) {

			// The samples were taken around the origin in the local frame; they are moved into
			// room coordinates only at the end.
			transform.transformPoints(
				this.points, 0,
				this.points, 0,
				this.points[0].length );

		}

	}

	/** Computes the circumcenter of a triangle */
	private static Vector2d computeCircumcenter( Vector2d center,
		Vector2d a, Vector2d b, Vector2d c ) {

		Vector2d M= new Vector2d(
			b.x-a.x, b.y-a.y );
		Vector2d N= new Vector2d(
			c.x-a.x, c.y-a.y );
		
		double a2= a.x*a.x+a.y*a.y;
		double b2= b.x*b.x+b.y*b.y;
		double c2= c.x*c.x+c.y*c.y;
		
		double B= ( b2-a2 )/2.0;
		double C= ( c2-a2 )/2.0;
		
		// This solves (b-a)·P = (|b|²-|a|²)/2 and (c-a)·P = (|c|²-|a|²)/2 by Cramer's rule. For
		// example, a=(0,0), b=(2,0), c=(0,2) gives B=C=2 and center (1,1). Collinear points give a
		// zero denominator, which the caller checks.
		center.x= ( B*N.y-C*M.y )/( M.x*N.y-N.x*M.y );
		center.y= ( B*N.x-C*M.x )/( M.y*N.x-N.y*M.x );
		
		return( center );

	}

	/** Ends current step */
	@Override
	public void pressEvent( MouseEvent event, double roomX, double roomY,
		boolean wasDragging, RoomObject selectedObject ) {

		// A plain click advances the step. A click after dragging, or any click in the arc step,
		// ends the command and builds the walls in stop().
		if( !wasDragging && step != 2 ) {

			nextStep();

		} else {

			stopAfterRelease();

		}
		
	}

	/** Overrides start method to add wall preview and dimension line */
	@Override
	public void start() {

		super.start();

		document= commandPanel.getRoom().getDocument();
		objectManager= document.getSvgRoot();
		preview= new PolylineShape(
			null, document );
		objectManager.appendChild( preview );
		preview.setStrokeColor( Color.black );
		preview.setStrokeWidth( 0.001 );
		preview.setFillColor( null );
		graphicsManager= commandPanel.getRoom().getGraphicsManager();
		
		updatePropertiesTarget( true );

		step= -1;
		nextStep();
		
		// The field shows the number of walls. segments is the sample count, which is one more, so
		// the default of 15 shows 14.
		segmentsField.setValue( segments-1 );
		
		// init start and end points
		startPoint.x= endPoint.x= arcPoint.x= midPoint.x= commandPanel.getRoom().getOriginX();
		startPoint.y= endPoint.y= arcPoint.y= midPoint.y= commandPanel.getRoom().getOriginY();
		sagitta= 0.0;

		// install dimension line
		dimensionLine= new DimensioningLine();

		// create representation from factory
		RepresentationFactory
			.getInstance().createRepresentations( dimensionLine );

		// add dimension line to room
		commandPanel.getRoom().addObject( dimensionLine );
		dimensionLine.movePoint( 0, startPoint.x, startPoint.y );
		dimensionLine.movePoint( 1, endPoint.x, endPoint.y );

		// start out as absolute first point
		updateFields( (Object) null );
		startXField.requestFocus();
		
		// With the drawing container not focusable, keystrokes stay with the command fields.
		// stop() makes it focusable again.
		graphicsManager.getContainer().setFocusable( false );
		
	}

	/** Overrides stop method to stop preview and dimension line */
	@Override
	public void stop() {

		super.stop();

		graphicsManager.getContainer().setFocusable( true );
		
		updatePropertiesTarget( false );
		
		objectManager.removeChild( preview );
		document=null;
		objectManager=null;
		preview= null;

		commandPanel.getRoom().removeObject( dimensionLine );
		dimensionLine= null;

		// Walls are built only if the arc step was reached. Otherwise only the preview is removed
		// and repainted.
		if( step == 2 && points != null ) {

			// release the graphics manager
			graphicsManager= null;

			// create the action group
			UndoableActionGroup aGroup= new UndoableActionGroup(
				CommandPanel.getLocalizedDescription( this ) );

			// start beginning a group
			aGroup.begin();

			// create all necessary walls
			Wall[] walls= new Wall[points[0].length-1];
			// After the loop this refers to the last wall in the array.
			Wall wall= null;

			for( int i= 0; i < walls.length; i++ ) {

				wall= (Wall) constructObject();
				walls[i]= wall;

			}

			// add, attach first segement
			addWall( walls[0] );
			attachWall( walls[0] );
			// The inner end is placed first and only the outer end snaps, so the segment can
			// attach to an existing wall at that end.
			walls[0].movePoint( 1, points[0][1], points[1][1] );
			walls[0].movePointSnap( 0, points[0][0], points[1][0] );
			releaseWall();

			// add, attach last segment
			addWall( wall );
			attachWall( wall );
			wall.movePoint(
				0, points[0][points[0].length-2], points[1][points[0].length-2] );
			wall.movePointSnap( 1, points[0][points[0].length-1], points[1][points[0].length-1] );
			releaseWall();

			// If neither end attached to a neighbour, the points are reversed and the end walls
			// are placed again. This lets attachment be tried with the arc running the other way.
			if( walls[0].getNeighbour( 0 ) == null &&
				wall.getNeighbour( 1 ) == null ) {

				// reverse the order of the points
				for( int p= 0; p < 2; p++ ) {

					int jEnd= points[0].length-1;
					for( int i= 0; i < jEnd; i++, jEnd-- ) {

						double backup= points[p][i];
						points[p][i]= points[p][jEnd];
						points[p][jEnd]= backup;

					}

				}

				// attach as much as possible
				attachWall( wall );
				wall.movePoint(
					0, points[0][points[0].length-2], points[1][points[0].length-2] );
				wall.movePoint( 1, points[0][points[0].length-1], points[1][points[0].length-1] );
				releaseWall();

				// re-attach first segment
				attachWall( walls[0] );
				walls[0].movePoint( 1, points[0][1], points[1][1] );
				walls[0].movePointSnap( 0, points[0][0], points[1][0] );
				releaseWall();

			}

			// add window to first segment
			addWindow( walls[0] );

			// add, attach all in between segments
			for( int i= 2; i < points[0].length; i++ ) {

				Wall w0= walls[i-2];
				Wall w1= walls[i-1];

				attachWall( w1 );

				// Only the final point snaps. Inner points stay exactly on the sampled arc.
				if( i+1 == points[0].length ) {

					w1.movePointSnap( 1, points[0][i], points[1][i] );

				} else {

					w1.movePoint( 1, points[0][i], points[1][i] );

				}

				w1.connectTo( w0, 0 );
				releaseWall();

				addWindow( w1 );

				// the last segment has already been added
				if( i+1 != points[0].length ) {

					addWall( w1 );

				}

			}

			// finish by selecting all created walls
			commandPanel.getRoom().setSelectedObjectsList(
				walls, true );

			// end beginning a group
			aGroup.end();

			try {

				// execute the action
				aGroup.execute(
					true );

			} catch( Exception exception ) {

				// log for debugging
				Log.d( exception );

			}

			// dispose of points
			points= null;
			wall= null;

		} else {

			graphicsManager.getContainer().repaint();

			graphicsManager= null;

		}

	}
	
	/** Adds a wall to the room */
	public final void addWall( Wall wall ) {

		// create the action
		AddWallAction action= new AddWallAction(
			commandPanel.getRoom(), wall );

		try {

			// execute the action
			action.execute( true );

		} catch( Exception exception ) {

			// log for debugging
			Log.d( exception );

		}

	}

	/** Adds window to a wall */
	public final void addWindow( Wall wall ) {

		// leave immediately if no windows are desired
		if( noWindowsButton.isSelected() ) {

			return;

		}
		// compute maximum acceptable size
		double windowWidth= wall.getWidthInternal()-0.01;
		double windowHeight= wall.getHeightInternal()-0.01;

		// create window
		Window window= null;
		if(standardWindowButton.isSelected()) {
			
			window= new Window();

			// center the window on the wall
			DoubleRectangle rect= window.getFrontShape();
			// This centers the window horizontally. For example, a 2.0 internal width and a 1.0
			// wide window give x = 0.5. If the wall's constraints reject the window, the wall gets
			// no window.
			rect.x= ( windowWidth-rect.width )/2.0;
			wall.adjustToFreeSpace( rect );
			if( !wall.checkComponentConstraints( window ) ) {
				return;
			}
			
		} else {
			window= new Window(
				windowWidth, windowHeight, 0.005 );
		}
		
		// generate all necessary representations
		RepresentationFactory
			.getInstance().createRepresentations( window );
	
		// create the action
		AddWallComponentAction action= new AddWallComponentAction(
			wall, window );
	
		try {
	
			// execute the action
			action.execute( true );
	
		} catch( Exception exception ) {
	
			// log for debugging
			Log.d( exception );
	
		}
		
		// This runs after the window has been added to its wall.
		if(wallHeightWindowButton.isSelected()) {
			window.resizeNiches( 0, 0, 0 );
		}
	
	}

	// UI METHODS

	@Override
	public JComponent getUI() {

		if( ui == null ) {

			ui= createPanel();

		}
		return( ui );

	}
	
	/** Creates command panel */
	private JComponent createPanel() {

		// create panel
		JComponent commandPanel= new CollapsibleGroupPanel(
			new GridBagLayout(), getString( "CommandPanel.Add_Round_Wall_Group" ) );

		// create constraints
		GridBagConstraints c= new GridBagConstraints();

		// method combo
		c.gridx= 0;
		c.gridy= 0;
		c.anchor= GridBagConstraints.WEST;
		inputMethodCombo= new JComboBox();
		inputMethodCombo.setToolTipText( getString( "AddRoundWallGroupCmd.inputMethod.tooltip" ) );
		inputMethodCombo.addItem( getString( "AddRoundWallGroupCmd.inputMethod.absolute_start" ) );
		inputMethodCombo.addItem( getString( "AddRoundWallGroupCmd.inputMethod.absolute_end" ) );
		inputMethodCombo.addItem( getString( "AddRoundWallGroupCmd.inputMethod.distance" ) );
		c.gridwidth= 4;
		c.insets.bottom= 5;
		commandPanel.add( inputMethodCombo, c );
		inputMethodCombo.addItemListener(
			new ItemListener() {
				public final void itemStateChanged( ItemEvent event ) {

					setFieldVisibility( inputMethodCombo.getSelectedIndex() );

				}
			} );

		// start x label
		xLabel= new JLabel( getString( "AddRoundWallGroupCmd.x" ) );
		c.gridy++;
		c.gridwidth= 1;
		c.insets.right= 2;
		commandPanel.add( xLabel, c );

		// start x field
		startXField= new UnitValueField( 6 ) {

			{
				setHorizontalAlignment( JTextField.RIGHT );
				setActionEventPolicy( false );
				setFocusLostPolicy( true );
			}

			@Override
			public void enterKeyAction() {

				transferFocus();

			}

		};
		c.gridx++;
		c.insets.right= 5;
		commandPanel.add( startXField, c );
		startXField.addActionListener(
			new ActionListener() {
				public final void actionPerformed( ActionEvent event ) {

					applyStartXField();

				}
			} );

		// start y label
		yLabel= new JLabel( getString( "AddRoundWallGroupCmd.y" ) );
		c.gridx++;
		c.insets.right= 2;
		commandPanel.add( yLabel, c );

		// start y field
		startYField= new UnitValueField( 6 ) {

			{
				setHorizontalAlignment( JTextField.RIGHT );
				setActionEventPolicy( false );
				setFocusLostPolicy( true );
			}

			@Override
			public void enterKeyAction() {

				transferFocus();

			}

		};
		c.gridx++;
		commandPanel.add( startYField, c );
		startYField.addActionListener(
			new ActionListener() {
				public final void actionPerformed( ActionEvent event ) {

					applyStartYField();

				}
			} );

		// end x label
		endXLabel= new JLabel( getString( "AddRoundWallGroupCmd.x" ) );
		c.gridx= 0;
		c.gridy++;
		c.gridwidth= 1;
		c.insets.right= 2;
		commandPanel.add( endXLabel, c );

		// end x field
		endXField= new UnitValueField( 6 ) {

			{
				setHorizontalAlignment( JTextField.RIGHT );
				setActionEventPolicy( false );
				setFocusLostPolicy( true );
			}

			@Override
			public void enterKeyAction() {

				transferFocus();

			}

		};
		c.gridx++;
		c.insets.right= 5;
		commandPanel.add( endXField, c );
		endXField.addActionListener(
			new ActionListener() {
				public final void actionPerformed( ActionEvent event ) {

					applyEndXField();

				}
			} );

		// end y label
		endYLabel= new JLabel( getString( "AddRoundWallGroupCmd.y" ) );
		c.gridx++;
		c.insets.right= 2;
		commandPanel.add( endYLabel, c );

		// end y field
		endYField= new UnitValueField( 6 ) {

			{
				setHorizontalAlignment( JTextField.RIGHT );
				setActionEventPolicy( false );
				setFocusLostPolicy( true );
			}

			@Override
			public void enterKeyAction() {

				transferFocus();

			}

		};
		c.gridx++;
		commandPanel.add( endYField, c );
		endYField.addActionListener(
			new ActionListener() {
				public final void actionPerformed( ActionEvent event ) {

					applyEndYField();

				}
			} );

		// reverse toggle
		reverseToggle= new JToggleButton(
			loadIcon( getString( "AddRoundWallGroupCmd.dy.icon" ) ) );
		reverseToggle.setSelectedIcon(
			loadIcon( getString( "AddRoundWallGroupCmd.dy.selected_icon" ) ) );
		reverseToggle.setContentAreaFilled( false );
		reverseToggle.setToolTipText( getString( "AddRoundWallGroupCmd.dy.tooltip" ) );
		reverseToggle.setMargin( new Insets( 2, 2, 2, 2 ) );
		c.gridx= 0;
		c.gridy++;
		c.insets.right= 2;
		commandPanel.add( reverseToggle, c );
		reverseToggle.addItemListener(
			new ItemListener() {

				public final void itemStateChanged( ItemEvent event ) {

					if( !syncingToggle ) {

						applyDistanceField();
					}

				}

			} );
		reverseToggle.getInputMap().put(
			KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "enter" );
		reverseToggle.getActionMap().put(
			"enter", new AbstractAction() {

				public final void actionPerformed( ActionEvent event ) {

					nextButton.requestFocus();

				}

			} );

		// distance field
		distanceField= new UnitValueField( 6 ) {

			{
				setHorizontalAlignment( JTextField.RIGHT );
				setActionEventPolicy( false );
				setFocusLostPolicy( true );
			}

			@Override
			public void enterKeyAction() {

				transferFocus();

			}

		};
		distanceField.setToolTipText( reverseToggle.getToolTipText() );
		c.gridx++;
		commandPanel.add( distanceField, c );
		distanceField.addActionListener(
			new ActionListener() {
				public final void actionPerformed( ActionEvent event ) {

					applyDistanceField();

				}
			} );

		// add arrow actions
		arrowActions= new Action[2];

		// up
		arrowActions[0]= new AbstractAction() {
			public final void actionPerformed( ActionEvent event ) {

				reverseToggle.setSelected( false );
				distanceField.requestFocus();

			}
		};

		// down
		arrowActions[1]= new AbstractAction() {
			public final void actionPerformed( ActionEvent event ) {

				reverseToggle.setSelected( true );
				distanceField.requestFocus();

			}
		};

		// set input/action map
		InputMap inputMap= commandPanel.getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		ActionMap actionMap= commandPanel.getActionMap();

		// up
		inputMap.put(
			KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0 ), "up" );
		actionMap.put( "up", arrowActions[0] );

		// down
		inputMap.put(
			KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0 ), "down" );
		actionMap.put( "down", arrowActions[1] );

		// add separator
		c.fill= GridBagConstraints.HORIZONTAL;
		c.gridx= 0;
		c.gridy++;
		c.gridwidth= 4;
		c.insets.bottom= 5;
		commandPanel.add( new JSeparator(), c );

		// add button panel
		JPanel buttonPanel= new JPanel( new GridLayout( 1, 3, 5, 0 ) );
		c.fill= GridBagConstraints.NONE;
				
		c.gridy++;
		commandPanel.add( buttonPanel, c );

		// add next button
		nextButton= new JButton();
		nextButton.setIcon(
			loadIcon( getString( "AddRoundWallGroupCmd.next.icon" ) ) );
		nextButton.setToolTipText( getString( "AddRoundWallGroupCmd.next.tooltip" ) );
		buttonPanel.add( nextButton );
		nextButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed( ActionEvent event ) {

					nextStep();

				}
			} );
		nextButton.getInputMap().put(
			KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "enter" );
		nextButton.getActionMap().put(
			"enter", new AbstractAction() {

				public final void actionPerformed( ActionEvent event ) {

					nextButton.doClick();

				}

			} );
		inputMap.put(
			KeyStroke.getKeyStroke( getString( "AddRoundWallGroupCmd.next.shortcut" ) ), "add" );
		// The shortcut reuses the button's enter action, so it behaves like clicking next.
		actionMap.put( "add", nextButton.getActionMap().get( "enter" ) );

		// add stop button
		stopButton= new JButton();
		stopButton.setIcon(
			loadIcon( getString( "AddRoundWallGroupCmd.stop.icon" ) ) );
		stopButton.setToolTipText( getString( "AddRoundWallGroupCmd.stop.tooltip" ) );
		buttonPanel.add( stopButton );
		stopButton.addActionListener(
			new ActionListener() {
				public final void actionPerformed( ActionEvent event ) {

					stop();

				}
			} );
		stopButton.getInputMap().put(
			KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "enter" );
		stopButton.getActionMap().put(
			"enter", new AbstractAction() {

				public final void actionPerformed( ActionEvent event ) {

					stopButton.doClick();

				}

			} );
		inputMap.put(
			KeyStroke.getKeyStroke( getString( "AddRoundWallGroupCmd.stop.shortcut" ) ), "stop" );
		// The shortcut reuses the stop button's enter action, so it also goes through stop().
		actionMap.put( "stop", stopButton.getActionMap().get( "enter" ) );
		
		// panel for the wall segments and windows
		JPanel optionsPanel= new JPanel( new GridBagLayout() );
		
		c.gridx= 0;
		c.gridy++;
		c.insets.top= 10;
		c.fill= GridBagConstraints.HORIZONTAL;
		commandPanel.add( optionsPanel, c );
		
		// number of wall segments
		GridBagConstraints oc= new GridBagConstraints();
		oc.fill= GridBagConstraints.NONE;

		oc.gridx= 0;
		oc.gridy= 0;
		oc.gridwidth= 1;
		oc.anchor= GridBagConstraints.WEST;
		
		optionsPanel.add( new JLabel( getString( "AddRoundWallGroupCmd.numberOfSegments" ) ), oc );
		segmentsField= new NumericField( 2 );
		segmentsField.setHorizontalAlignment( JTextField.RIGHT );
		segmentsField.liveValidation= false;
		segmentsField.commitOnFocusLost= true;
		segmentsField.setDecimalPlaces( 0 );
		segmentsField.setMinValue( 2.0 );
		segmentsField.setMaxValue( 50.0 );
		oc.gridx++;
		oc.insets.bottom= 5;
		optionsPanel.add( segmentsField, oc );
		segmentsField.addActionListener(
			new ActionListener() {
				public final void actionPerformed( ActionEvent event ) {

					// This stores the wall count plus one. The field's 2 to 50 range gives 3 to
					// 51. segments is static, so the value carries over to later uses of the
					// command.
					segments= 1+(int) segmentsField.value;
					updateArc();
					updateFields( (Object) null );

				}
			} );
		oc.gridx++;
		oc.weightx= 1.0;
		optionsPanel.add( Box.createHorizontalGlue(), oc );

		// new row, columns span 2 cells.
		JLabel windowLabel= new JLabel( getString( "AddRoundWallGroupCmd.windows" ) );
		windowGroup= new ButtonGroup();
		
		oc.gridx= 0;
		oc.gridy++;
		oc.gridwidth= 2;
		oc.insets.left= 5;
		oc.insets.bottom= 0;
		oc.weightx= 0;
		optionsPanel.add( windowLabel, oc );
		
		noWindowsButton= new JRadioButton(getString( "AddRoundWallGroupCmd.windows.no_windows" ));
		noWindowsButton.setSelected( true );
		windowGroup.add( noWindowsButton );
		oc.gridy++;
		optionsPanel.add( noWindowsButton, oc );
		
		standardWindowButton= new JRadioButton(getString( "AddRoundWallGroupCmd.windows.standard" ));
		windowGroup.add( standardWindowButton );
		oc.gridy++;
		optionsPanel.add( standardWindowButton, oc );
		
		wallHeightWindowButton= new JRadioButton(getString( "AddRoundWallGroupCmd.windows.wall_height" ));
		windowGroup.add( wallHeightWindowButton );
		oc.gridy++;
		optionsPanel.add( wallHeightWindowButton, oc );

		updateFields( (Object) null );
		inputMethodCombo.setSelectedIndex( inputMethod );
		
		// The panel is its own focus cycle root, so transferFocus from the fields cycles within
		// the command panel.
		commandPanel.setFocusCycleRoot(true);
		
		return( commandPanel );		
		
	}

	/** Sets appropriate visibility for components according to selected method */
	private void setFieldVisibility( int method ) {

		// set visibility and enabled of all relevant components
		xLabel.setVisible( method == 0 );
		yLabel.setVisible( method == 0 );
		startXField.setVisible( method == 0 );
		startYField.setVisible( method == 0 );
		endXLabel.setVisible( method == 1 );
		endYLabel.setVisible( method == 1 );
		endXField.setVisible( method == 1 );
		endYField.setVisible( method == 1 );
		reverseToggle.setVisible( method == 2 );
		distanceField.setVisible( method == 2 );

		// update arrow key action's enabled property
		for( int i= arrowActions.length-1; i >= 0; i-- ) {

			// The up and down arrows set the side of the arc. They are active only in distance
			// mode, where the toggle is visible.
			arrowActions[i].setEnabled( method == 2 );

		}

	}

	/** Focuses the input component of the current method */
	private void focusCurrentField() {

		// Focus is requested later on the event queue, after the combo change and visibility
		// updates have been processed.
		EventQueue.invokeLater( new Runnable() {

			public final void run() {

				switch( inputMethod ) {

					case 0: {
						startXField.requestFocus();
						break;
					}

					case 1: {
						endXField.requestFocus();
						break;
					}

					case 2:
						reverseToggle.requestFocus();
						break;

				}

			}

		} );

	}
	
	/** Updates points after start or endPoint move */
	private void updatePoints() {

		switch( step ) {

			case 0: {

				// keep the end point slightly apart from the start point
				endPoint.set(
					startPoint.x+1e-5, startPoint.y );

				break;

			}

			// Making arcPoint equal to endPoint selects the aligned half-circle case in updateArc.
			case 1:
				arcPoint.set(
					endPoint.x, endPoint.y );
				break;

		}

	}

	/** Applies the entered X for the start position */
	private void applyStartXField() {

		startPoint.x=
			LengthUnits.getInstance().toBigDecimal( startXValue ).doubleValue()+
			commandPanel.getRoom().getOriginX();

		reapplySagitta( startXField );
		updateFields( startXField );

	}

	/** Applies the entered Y for the start position */
	private void applyStartYField() {

		// Entered y values are negated against the room's y axis. updateFields negates them back
		// for display.
		startPoint.y=
			-LengthUnits.getInstance().toBigDecimal( startYValue ).doubleValue()+
			commandPanel.getRoom().getOriginY();

		reapplySagitta( startYField );
		updateFields( startYField );
	
	}

	/** Reapplies sagitta: start points have changed */
	private void reapplySagitta( Object source ) {

		// Only the magnitude is kept. setSagitta re-applies it along the current arcPoint
		// direction after updateArc has recomputed midPoint. The final updatePoints and updateArc
		// then bring the dependent points back in line with the current step.
		double factor= Math.abs( sagitta );
		updateArc();
		setSagitta( factor );
		updatePoints();
		updateArc();

	}	

	/** Applies the entered X for the end position */
	private void applyEndXField() {

		endPoint.x=
			LengthUnits.getInstance().toBigDecimal( endXValue ).doubleValue()+
			commandPanel.getRoom().getOriginX();

		refreshAll( endXField );

		updateFields( endXField );

	}

	/** Applies the entered Y for the end position */
	private void applyEndYField() {

		endPoint.y=
			-LengthUnits.getInstance().toBigDecimal( endYValue ).doubleValue()+
			commandPanel.getRoom().getOriginY();

		refreshAll( endYField );

		updateFields( endYField );

	}

	/** Refreshes point determination from endPoint change */
	private void refreshAll( Object source ) {

		// update arc
		reapplySagitta( source );

	}

	/** Sets a new sagitta by repositioning arcPoint away from midPoint */
	private void setSagitta( double factor ) {

		// The distance is measured along the current midPoint-to-arcPoint direction. A negative
		// factor therefore moves arcPoint across the chord to the other side.
		Vector2d dVector= new Vector2d(
			arcPoint.x-midPoint.x, arcPoint.y-midPoint.y ).normalizeVector();
		arcPoint.set(
			midPoint.x+factor*dVector.x, midPoint.y+factor*dVector.y );

		updateArc();

	}

	/** Applies the entered distance */
	private void applyDistanceField() {

		boolean negative= sagitta < 0;

		sagitta= LengthUnits.getInstance().toBigDecimal( distanceValue ).doubleValue();

		// affect sign depending on relation of both negative states
		if( negative != reverseToggle.isSelected() ) {

			sagitta= -sagitta;

		}

		setSagitta( sagitta );

		updateFields( distanceField );

	}

	/** Updates non-focused fields by copying current variable values */
	private void updateFields( Object focus ) {

		if( focus != startXField ) {

			double x=
				startPoint.x-commandPanel.getRoom().getOriginX();
			LengthUnits.getInstance().setValue( new BigDecimal( x ),
				startXValue );
			startXField.setValue( startXValue );

		}
		if( focus != startYField ) {

			double y=
				-( startPoint.y-commandPanel.getRoom().getOriginY() );
			LengthUnits.getInstance().setValue( new BigDecimal( y ),
				startYValue );
			startYField.setValue( startYValue );

		}
		if( focus != endXField ) {

			double x=
				endPoint.x-commandPanel.getRoom().getOriginX();
			LengthUnits.getInstance().setValue( new BigDecimal( x ),
				endXValue );
			endXField.setValue( endXValue );

		}
		if( focus != endYField ) {

			double y=
				-( endPoint.y-commandPanel.getRoom().getOriginY() );
			LengthUnits.getInstance().setValue( new BigDecimal( y ),
				endYValue );
			endYField.setValue( endYValue );

		}
		if( focus != distanceField ) {

			double absSagitta= sagitta;
			boolean negative= false;

			if( sagitta < 0 ) {

				absSagitta= -absSagitta;
				negative= true;

			}

			LengthUnits.getInstance().setValue( new BigDecimal( absSagitta ), distanceValue );
			distanceField.setValue( distanceValue );

			boolean wasDisabled= startPoint.equals( endPoint );
			boolean wasEnabled= reverseToggle.isEnabled();
			// The toggle is enabled only while start and end differ, because a zero chord has no
			// side. The enabled state is changed only when it is wrong.
			if( wasDisabled == wasEnabled ) {

				reverseToggle.setEnabled(
					!wasDisabled);

			}
			// check if distance field has to change sign
			if( wasEnabled && reverseToggle.isSelected() != negative ) {

				// set flag to avoid recursion
				syncingToggle = true;
				reverseToggle.setSelected( negative );
				syncingToggle = false;

			}

		}

		// set new preview points
		if( points != null && step > 0 && preview != null) {
			preview.setPoints( points );
			document.dirty= true;
			graphicsManager.getContainer().repaint();
		}

		// update dimension line unless it triggered the update
		if( focus != dimensionLine && dimensionLine != null) {

			if( step == 0 || step == 1 ) {

				dimensionLine.movePoint( 0, startPoint.x, startPoint.y );
				dimensionLine.movePoint( 1, endPoint.x, endPoint.y );

			} else if(step == 2) {

				dimensionLine.movePoint( 0, midPoint.x, midPoint.y );
				dimensionLine.movePoint( 1, arcPoint.x, arcPoint.y );

			}

		}

	}
	
}
