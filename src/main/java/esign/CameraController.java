/*
 * Moves and turns an X3D viewpoint in response to mouse, keyboard, timer and tick input. It keeps
 * a look-at point (center) and yaw/pitch angles in step with the viewpoint's position and
 * orientation. The constructor reads camera settings from ApplicationConfig, attaches AWT
 * listeners to the browser component and creates three repeating timers, whose tags "rotate",
 * "move" and "animate" are dispatched in timeIntervalExpired. Drags orbit, turn, zoom or walk by
 * changing yaw, pitch or distance and then rebuilding the viewpoint; arrow and page keys start
 * timers that step the camera until the key is released. Clicks and scene zooms fit a bounding box
 * into view, either at once or through a precomputed animation.
 */
package esign;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.Timer;
import com.belretra.util.TimerEvent;
import com.belretra.util.TimerListener;
import com.belretra.x3d.CameraListener;
import com.belretra.x3d.X3DBrowser;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Registers itself as the browser's viewer and as listener of its own timers, so the fields below
 * are read and written both by AWT listener callbacks and by the timer callback.
 */
public class CameraController
    implements ClientListener, TimerListener
{
	
	// Navigationstyp: 0=examine, 1=zoom, 2=examine_zoom, 3=walk_examine, 4=walk, 5=walk_examine_without_zoom
	private int navigationMode = 3;
	private boolean zoomOnLeftClick = true;  // Zoom auf linken Mausklick
	private boolean zoomOnRightClick = true; // Zoom auf rechten Mausklick
	
	public X3DBrowser browser; // Referenz auf den Browser
	public ViewNode viewpoint; // Viewpoint Node
	/**
	 * Created from the browser in the constructor and used both to pick the node under a click and
	 * to cast the collision rays in translateCamera and zoomByDistance.
	 */
	public PickSource picker = null;
	
	private TransformNode2 transformer = null;
	/**
	 * When true, setCenterFromBounds also passes the box center and half-size to transformer
	 * through applyTransform.
	 */
	private boolean useCenterOffset = false;
	
	/**
	 * Set true by setCenterFromBounds and setCenter. Set false by translateCamera, rotateView,
	 * syncCenterToView and by zoom drags in mode 3. It decides whether drags orbit around center
	 * or turn the camera in place.
	 */
	private boolean centerFixed = true; // Blickfokus/Mittelpunkt fix
	/**
	 * Look-at point that the camera orbits, zooms towards and walks relative to; zoom, walk, key
	 * rotation and animation all replace it.
	 */
	public Vector3f2 center;
	

	private int movingInterval = 20; // Zeit zwischen den Sprüngen
	private int rotationInterval = 20; // Zeit zwischen Rotationssprüngen
	
	/**
	 * Also scales the distance of mouse-drag zoom and walk steps; holding shift multiplies key
	 * movement by five.
	 */
	private float movingSpeed = 0.04f; // Anzahl bzw. Distanz an Sprüngen bei Bewegung
	private float rotationSpeed = 0.04f; // Anzahl bzw. Radius an Sprüngen bei Rotation
	
	private boolean shiftDown = false;  // Shift-Key gedrückt?
	private boolean invertZoom = false;  // Zoomrichtung umkehren
	private float minimumHeight = 0.0f; // Höhe, unter die nicht gegangen werden darf
	private boolean hasMinimumHeight = false;  // Existiert so eine Höhe?
	
	private int moveDirection; // 0=nach_vorn, 1=nach_hinten, 2=nach_oben, 3=nach_unten
		
	// Richtung in die es rotiert oder nach unten/oben geneigt wird
	private int rotateDirection; // f.Richtung
	
	private Timer rotationTimer; // Timer, rotation f.Richtung
	private Timer movingTimer;   // Timer, f.Bewegung/eine der 4 Richtungen
	
	/**
	 * Read by translateCamera and zoomByDistance; change it through setCollisionDetection so
	 * collisionLimit is recomputed with it.
	 */
	private boolean collisionDetection = false; 
	private float collisionDistance = 0.2f;  // in Meter
	// step offsets for collision detection
	// if collision detection, then for each movement distance is checked 
	// between scene and each point in array
	private float[][] collisionOffsets = { 
			{ -0.05f, 0.0f, 0.0f },
			{ 0.0f, 0.0f, 0.0f }, 
			{ 0.05f, 0.0f, 0.0f } }; 
	/**
	 * With collision detection on it becomes half of collisionDistance, e.g. 0.2 gives 0.1. It
	 * caps each drag step and each shifted key step.
	 */
	private float collisionLimit = 10000.0f; // Bei Kollisionsprüfung max.Bewegung (m)
	
	/**
	 * Lower bound on the camera-to-center distance chosen by zoomToBox; 0 leaves the distance
	 * unbounded from below.
	 */
	private float minimumDistanceForZoom = 0.0f;
	
	// Soll beim Loszoomen animiert werden?
	public boolean animationForZoom = false;
	
	private Timer animationTimer; // Timer, für die Animation
	
	private int baseSteps = 20; // Anzahl Schritte in Animation
	/**
	 * Set per animation in startAnimation to 20, 30 or 40; both animation arrays have exactly this
	 * length.
	 */
	private int stepCount;      // Anzahl Animationsschritte, kann erhöht werden
	
	// Index des aktuellen Animationsschritts, kann bis stepCount gehen
	private int animationIndex = 0;  	
	
	// zu durchfahrende Weg, aufgeteilt in Schritte
	private Vector3f2[] animationPositions = null;    
	// Kamerarotation, aufgeteilt in Anzahl Schritte
	private Vector4f[] animationRotations = null;    
	/**
	 * Set at mouse press while an animation is running, so the drag and click that follow are
	 * ignored.
	 */
	private boolean busy = false; // Nutzerbedingt busy (wird mit mouseEvents hochgesetzt)
	
	/**
	 * Empty hook called after clicks, mouse release, key release in walk modes, immediate moveTo
	 * jumps and the end of an animation; being public and non-final, a subclass may override it.
	 */
	public void onCameraChanged(){}

	private MouseListener mouseListener;
	private MouseMotionListener mouseMotionListener;
	private KeyListener keyListener; 
	
	/**
	 * Scratch boxes filled in place by Util3D for every zoom, then read by zoomToBox or
	 * zoomToTarget.
	 */
	private Vector3f2 boundsMin = new Vector3f2(), boundsMax = new Vector3f2();
	
	/**
	 * Previous mouse position. Drags use the difference to it and then overwrite it, so each event
	 * applies only its own movement.
	 */
	private int lastMouseX, lastMouseY;
	
	/**
	 * Angles in radians. rotateView, syncCenterToView and zoomByDistance rebuild the orientation
	 * from yaw - 3.14 and -pitch, which undoes the +3.14 and sign change in
	 * syncAnglesFromViewpoint.
	 */
	private float yaw=0; // Drehen um y-Achse
	private float pitch=0; // Drehen um x-Achse

	/**
	 * In degrees, converted with PI/180 in zoomToTarget; the constructor keeps both away from
	 * zero.
	 */
	private double defaultViewPhi = 22.5;
	private double defaultViewTheta = 22.5;
	/**
	 * Multiplies the fitted distance in zoomToTarget, e.g. 2.0 places the camera twice as far from
	 * the scene center.
	 */
	private double defaultViewDistanceFactor = 1.0;

	/**
	 * When false, notifyCameraListeners sends nothing.
	 */
	private boolean notifyCameraPlaced = false;

	public CameraController(X3DBrowser a_browser, ViewNode a_viewpoint)
    {
        // Fails fast with an unchecked exception when either argument is missing.
        if (a_browser == null)
            throw new RuntimeException("Camera: no browser!!");
        browser=a_browser;
        // Registers this controller as the browser's viewer.
        browser.viewer = this;

        if (a_viewpoint == null)
            throw new RuntimeException("Camera: no viewpoint!!");
        viewpoint=a_viewpoint;

        // Picker erstellen (kann auch von anderen Klassen verwendet werden)
        picker = browser.createPicker();
        
        // Listeners are created here, but the timers they start are only built near the end of the
        // constructor.
        createInputListeners();
        
        center = new Vector3f2(0,0,0);
        
        String value;
        
        // NAVIGATIONMODE -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_
        
        if ((value = ApplicationConfig.getStringProperty("Camera.navigationMode", null)) 
        		!= null)
        {
        	// Values that match none of these strings leave the default mode 3.
        	if (value.equals("examine"))
        		navigationMode=0;
        	else if (value.equals("examine_zoom"))
        		navigationMode=2;
        	else if (value.equals("zoom"))
        		navigationMode=1;
        	else if (value.equals("walk"))
        		navigationMode=4;
        	else if (value.equals("walk_examine"))
        		navigationMode=3;
        	else if (value.equals("walk_examine_without_zoom"))
        		navigationMode=5;
        }
        
        // zoomOnLeftClick -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-
        
        if ("FALSE".equalsIgnoreCase(value = ApplicationConfig.getStringProperty("Camera.zoomOnLeftMouseClick", null)))
        {
        	// Only "FALSE" in any case disables it; any other value, or none, keeps click zoom on.
        	zoomOnLeftClick=false;
        }
        
        // zoomOnRightClick -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-
        
        if ("FALSE".equalsIgnoreCase(value = ApplicationConfig.getStringProperty("Camera.zoomOnRightMouseClick", null)))
        {
        	zoomOnRightClick=false;
        }
        
        // MinimumHeight -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_
        
        if ((value = ApplicationConfig.getStringProperty("Camera.minimumHeight", null)) 
        		!= null)
        {
        	hasMinimumHeight = true;
        	// Float.valueOf throws NumberFormatException on a non-numeric value, which aborts
        	// construction.
        	minimumHeight = Float.valueOf(value).floatValue();
        }

        // MovingSpeed -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_
        
        double[] movingArr;
        // One value sets the speed with interval 20, two values set speed and interval, and other
        // lengths are ignored. The timer that setMovingSpeed builds here is replaced further down
        // by one using the stored interval and animationPriority.
        if ((movingArr = ApplicationConfig.getDoubleArrayProperty("Camera.movingSpeed", null)) 
        		!= null)
        {
					if (movingArr.length == 1)setMovingSpeed((float)movingArr[0], 20);
					else if (movingArr.length == 2) setMovingSpeed((float)movingArr[0], (int)movingArr[1]);

        }
        
        // RotationSpeed -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-
        
        double[] rotationArr;
        // Same pattern as movingSpeed, for the rotation step and interval.
        if ((rotationArr = ApplicationConfig.getDoubleArrayProperty("Camera.rotationSpeed", null)) 
        		!= null)
        {
					if (rotationArr.length == 1)setRotationSpeed((float)rotationArr[0], 20);
					else if (rotationArr.length == 2) setRotationSpeed((float)rotationArr[0], (int)rotationArr[1]);

        }
        
        // CollisionDetection -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-
        
        if ((value = ApplicationConfig.getStringProperty("Camera.collisionDetection", null)) != null)
        {
        	
        	// Only exact "TRUE" or "true" turns it on. collisionDistance is read whenever the key
        	// exists, even when detection stays off.
        	if (value.equals("TRUE") || value.equals("true"))
        		collisionDetection = true;
        	collisionDistance = ((float)ApplicationConfig.getDoubleProperty("Camera.collisionDistance", null));
        	// Recomputes collisionLimit from the distance just read.
        	setCollisionDetection(collisionDetection);
        }
        
        // AnimationForZoom
        
        if ((value = ApplicationConfig.getStringProperty("Camera.animationForZoom", null)) 
        		!= null)
        {
        	if (value.equals("TRUE") || value.equals("true"))
        		animationForZoom = true;
        }
        
        // Seeds yaw and pitch from the viewpoint's current orientation, so the first drag
        // continues from the visible view.
        syncAnglesFromViewpoint();
        
        // Priority handed to all three timers: 10 by default, 5 for "norm", 1 for "min"; other
        // values keep 10.
        int animationPriority = 10;
        if ((value = ApplicationConfig.getStringProperty("Camera.animationPriority", null)) 
        		!= null)
        {
        	if (value.equals("norm")) animationPriority = 5;
        	else if (value.equals("min")) animationPriority = 1;
        }
        
        if ((value = ApplicationConfig.getProperty("Camera.defaultViewPhi")) != null)
        	defaultViewPhi = Double.valueOf(value).doubleValue();
        // Keeps the angle off zero, so signPhi or signTheta in zoomToTarget comes out +1 rather
        // than -1 and the cosine stays just below 1.
        if (Math.abs(defaultViewPhi) < 0.001) defaultViewPhi = 0.001;
        if ((value = ApplicationConfig.getProperty("Camera.defaultViewTheta")) != null)
        	defaultViewTheta = Double.valueOf(value).doubleValue();
        if (Math.abs(defaultViewTheta) < 0.001) defaultViewTheta = 0.001;
        if ((value = ApplicationConfig.getProperty("Camera.defaultViewDistanceFactor")) != null)
        	defaultViewDistanceFactor = Double.valueOf(value).doubleValue();
        
        if ((value = ApplicationConfig.getProperty("Camera.minimumDistanceForZoom")) != null)
        	minimumDistanceForZoom = Float.valueOf(value).floatValue();
        
        // Inverting swaps the sign of the vertical drag difference in dragPitch and dragYaw.
        if ("true".equalsIgnoreCase((String)ApplicationConfig.getProperty("Camera.invertZoomDirection"))) invertZoom = true;
        
        
            // Built after the speed settings, so the configured intervals apply. The tags
            // "rotate", "move" and "animate" are what timeIntervalExpired dispatches on.
            rotationTimer = new Timer("rotationTimer", "rotate", rotationInterval, 0, true, animationPriority);
            rotationTimer.addTimerListener(this);
            movingTimer = new Timer("movingTimer", "move", movingInterval, 0, true, animationPriority);
            movingTimer.addTimerListener(this);
            animationTimer = new Timer("animationTimer", "animate", 20, 0, true, animationPriority);
            animationTimer.addTimerListener(this);
        
        // von welchem Typ ist der Browser?
        if (browser.getClass().getName().equals("com.belretra.x3d.java3d.Java3DBrowser"))
        	viewpoint.setFieldOfView(0.95f);
        else
        	viewpoint.setFieldOfView(0.785f);
    }

	/**
	 * Builds the mouse, motion and key listeners and attaches them to the browser component; with
	 * no component they are kept in fields but never registered.
	 */
	private void createInputListeners() {
		
		mouseListener= new MouseListener() {
    		   public void mouseClicked(MouseEvent me)
    		   {
    			   // A press during an animation set busy, so its click does nothing.
    			   if (busy) return; 
    			   boolean linksClick = false;
    			   // Only an exact BUTTON1_MASK counts as left. A right click, or a left click
    			   // with a modifier key, takes the right-click branch.
    			   if (me.getModifiers() == (InputEvent.BUTTON1_MASK)) linksClick = true;
    			   if ((linksClick && zoomOnLeftClick) || 
    					   (!linksClick && zoomOnRightClick))
    			   {
	    			   // Picking misses return null and leave the camera where it is.
	    			   if (navigationMode == 1
	    		             || navigationMode == 2
	    		             || navigationMode == 3)
	    		        {
	    		            TypedNamed[] mousePath = picker.pick(me.getX(), me.getY());
	    		            if (mousePath != null)
	    		            {
	    		                zoomToPick(mousePath, animationForZoom);
	    		            }
	    		        }
	    			   // With animation on, the hook fires instead when the animation finishes in
	    			   // timeIntervalExpired.
	    			   if (!animationForZoom)
	    				   onCameraChanged();
    			   }
    		   }
    		   public void mousePressed(MouseEvent me)
    		   {
    			    // busy is re-evaluated at every press, so input resumes with the first press
    			    // after the animation ends.
    			    if (animationTimer.running) 
    		        {
    		            busy = true;
    		            return;
    		        }
    		        else busy = false;

    		            // Resync because keys, moveTo or animations may have changed the
    		            // orientation since the last drag.
    		            syncAnglesFromViewpoint();
    		            lastMouseX = me.getX();
    		            lastMouseY = me.getY();
    			   
    		   }
    		   public void mouseReleased(MouseEvent me)
    		   {
    			   onCameraChanged();
    		   }
    		   public void mouseEntered(MouseEvent me){}
    		   public void mouseExited(MouseEvent me){}
    	};
    	
    	mouseMotionListener= new MouseMotionListener()
    	{
    		public void mouseDragged(MouseEvent me)
    		{
    			
    			
    			// Ignores drags that began during an animation.
    			if (busy) return;
    			
    			int linksClick = InputEvent.BUTTON1_MASK;
    			
    			// Exact left button: orbit (fixed center) or turn in place; any other button or
    			// modifier combination zooms or walks.
    			if (me.getModifiers() == linksClick)
    			{
   	
	    			// mouse+left
	    			if (navigationMode == 0
	    				|| navigationMode == 2
	    				|| navigationMode == 3
	    				|| navigationMode == 5)
	    			{
	    				// Fixed center orbits around it at constant distance; otherwise the camera
	    				// stays put and center is moved in front of it.
	    				if (centerFixed) dragPan(me);
	    				else dragPanAndSync(me);
	    			}
	    			else if (navigationMode == 1)
	    				dragPitch(me);
	    			else if (navigationMode == 4) // walk+pan
	    				dragPanAndSync(me);
    			}
    			else {
	    			// mouse alone
	    			if (navigationMode == 1
	    				|| navigationMode == 2
	    				|| navigationMode == 3
	    				|| navigationMode == 5)
	    			{ 
	    				// Fixed center changes the distance to it; otherwise camera and center are
	    				// moved together along the view line.
	    				if (centerFixed) dragPitch(me);
	    				else dragYaw(me);
	    			}
	    			else if (navigationMode == 4) // walk move
	    				dragYaw(me);
    			}
    				
    				
    		}
    		public void mouseMoved(MouseEvent me)
    		{
    			
    		}   
    		// Upward drag gives a positive diff unless zoom is inverted. E.g. 50 px up with
    		// movingSpeed 0.04 gives 50*0.6*0.04 = 1.2, which raises the camera-to-center distance
    		// in zoomByDistance.
    		private void dragPitch(MouseEvent me)
    		{
    			float diff=0;
	    		if (invertZoom) diff=(float)(me.getY()-lastMouseY);
				else diff=(float)(lastMouseY-me.getY());
	    		diff *= 0.6f;
	    		diff *= movingSpeed;
				lastMouseX = me.getX(); lastMouseY = me.getY();
				// Clamps to collisionLimit, so with detection on and distance 0.2 the 1.2 above
				// becomes 0.1.
				if (diff > collisionLimit) diff = collisionLimit;
				if (diff < -collisionLimit) diff = -collisionLimit;
				
				zoomByDistance(diff);
    		}
    		// Same difference as dragPitch, but moveForward shifts camera and center together, so
    		// the distance to center does not change.
    		private void dragYaw(MouseEvent me)
    		{
    			float diff=0;
				if (invertZoom) diff=(float)(me.getY()-lastMouseY);
				else diff=(float)(lastMouseY-me.getY());
				diff *= 0.6f;
				diff *= movingSpeed;
				lastMouseX = me.getX(); lastMouseY = me.getY();
				if (diff > collisionLimit) diff = collisionLimit;
				if (diff < -collisionLimit) diff = -collisionLimit;
				moveForward(diff);
    		}
    		// 300 px of horizontal drag turns yaw by one radian. zoomByDistance(0) keeps the
    		// current distance and only re-places the camera on its orbit around center.
    		private void dragPan(MouseEvent me)
    		{
        		yaw -= (float)(me.getX() - lastMouseX) / 300;
    			pitch += (float)(me.getY() - lastMouseY) / 300;
    			lastMouseX = me.getX(); lastMouseY = me.getY();
	    		zoomByDistance(0.0f);
    		}
    		// Same angle change as dragPan, but the camera keeps its position and syncCenterToView
    		// moves center one unit ahead along the new view.
    		private void dragPanAndSync(MouseEvent me)
    		{
    			yaw -= (float)(me.getX() - lastMouseX) / 300;
    			pitch += (float)(me.getY() - lastMouseY) / 300;
    			lastMouseX = me.getX(); lastMouseY = me.getY();
	    		syncCenterToView();
    		}
    	};
    	
    	keyListener= new KeyListener()
    	{
    		   public void keyPressed(KeyEvent ke)
    		   {

    		        // Key input is ignored while an animation runs.
    		        if (animationTimer.running) return;
    		        
    		        if (navigationMode == 3
    		        		|| navigationMode == 4 || navigationMode == 5)
    		        {
    		        		// sync only when keys start to send events
    		        		syncAnglesFromViewpoint();
						
					switch (ke.getKeyCode())
					{
						// nach vorn -_--_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-
						
						case KeyEvent.VK_UP:
							// A press while the timer already runs is ignored, so repeated press
							// events for a held key do not restart it.
							if (!movingTimer.running)
								{
									
									if (viewpoint != null)
									{
										Vector3f2 a_vec3 = viewpoint.getPosition();
										Vector4f a_vec4 = viewpoint.getOrientation();
										Vector3f2 init = new Vector3f2(0, 0, -1);
										Matrix4 rotM = Matrix4.fromRotation(a_vec4);
										Vector3f2 trans = rotM.transformPoint(init);
										// Puts center one unit ahead along the current view, so
										// the horizontal direction in moveCamera follows where the
										// camera looks.
										center = a_vec3.add(trans);
									}
									
									moveDirection = 0;
									movingTimer.start();
								}
							break;
							
						// nach hinten -_--_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_--_-_-
						
						case KeyEvent.VK_DOWN: 
							if (!movingTimer.running)
							{
								if (viewpoint != null)
								{
									Vector3f2 a_vec3 = viewpoint.getPosition();
									Vector4f a_vec4 = viewpoint.getOrientation();
									Vector3f2 init = new Vector3f2(0, 0, -1);
									Matrix4 rotM = Matrix4.fromRotation(a_vec4);
									Vector3f2 trans = rotM.transformPoint(init);
									center = a_vec3.add(trans);
								}
								
								moveDirection = 1; // backwards
								movingTimer.start();
							}
							break;
						
						// nach oben -_--_-_-_-_-_-_-_-_-_-_-_-_-_-_-_
						
						case KeyEvent.VK_PAGE_UP:
							// Vertical moves use a fixed up or down vector, so center is not reset
							// first.
							if (!movingTimer.running)
							{
								moveDirection = 2; // move up
								movingTimer.start();
							}
							break;
							
						// nach unten -_--_-_-_-_-_-_-_-_-_-_-_-_-_-_-_
						
						case KeyEvent.VK_PAGE_DOWN:
							if (!movingTimer.running)
							{
								moveDirection = 3;				// move down
								movingTimer.start();
							}
							break;
							
						// nach links drehen -_--_-_-_-_-_-_-_-_-_-_-_-_-_-_-_
						
						case KeyEvent.VK_LEFT:
							if (!rotationTimer.running)
							{
								rotateDirection = 0; // rotate left
								rotationTimer.start();
							}
							break;
							
						// nach rechts drehen -_--_-_-_-_-_-_-_-_-_-_-_-_-_-_
							
						case KeyEvent.VK_RIGHT: 
							if (!rotationTimer.running)
							{
								rotateDirection = 1; // rotate right
								rotationTimer.start();
							}
							break;
							
						// Umschalt -_--_-_-_-_-_-_-_-_-_-_-_-_-_-_
							
						case KeyEvent.VK_SHIFT: 
							// Read by moveCamera to multiply each key step by five.
							shiftDown = true;
							break;
							
						// nach unten drehen -_--_-_-_-_-_-_-_-_-_-_-_-_-_-_
							
						case KeyEvent.VK_SUBTRACT: 
							// Keypad minus and plus tilt the view down and up through rotateView.
							if (!rotationTimer.running)
							{
								rotateDirection = 3; // rotate down
								rotationTimer.start();
							}
							break;
							
						case KeyEvent.VK_ADD: 
							if (!rotationTimer.running)
							{
								rotateDirection = 2;		 // rotate upwards
								rotationTimer.start();
							}
							break;
							
						default: break;
					}
    		        }
    		   }
    		   // Stops the timer that the matching press started; releases of other keys only
    		   // trigger the resync and the change hook.
    		   public void keyReleased(KeyEvent ke)
    		   {

    			   if (navigationMode == 3
	    		        		|| navigationMode == 4 || navigationMode == 5)
    			   {
    				   
    				   // Resync because rotation ticks changed the orientation through yaw and
    				   // pitch.
    				   syncAnglesFromViewpoint();
    				   
    				   switch (ke.getKeyCode()) {
    				   	case KeyEvent.VK_UP:
		    					movingTimer.stop(); 
		    					break;
		    				case KeyEvent.VK_DOWN:
		    					movingTimer.stop();	
							
		    					break;
		    				case KeyEvent.VK_LEFT:
		    					rotationTimer.stop(); 
							
		    					break;
		    				case KeyEvent.VK_PAGE_UP:
		    					movingTimer.stop(); 
							
		    					break;
		    				case KeyEvent.VK_RIGHT:	
							
		    					rotationTimer.stop(); 
							
		    					break;
		    				case KeyEvent.VK_ADD:	
							
		    					rotationTimer.stop(); 
							
		    					break;
		    				case KeyEvent.VK_SUBTRACT:	
								
		    					rotationTimer.stop(); 
								
		    					break;
		    				case KeyEvent.VK_PAGE_DOWN:	
							
		    					movingTimer.stop(); 
							
		    					break;
		    				case KeyEvent.VK_SHIFT: 
							
		    					shiftDown = false;
							
		    					break;
		    				default:	
		    					break;
    				   }
    				   
    					onCameraChanged();
    			   }
    		   }
    		   public void keyTyped(KeyEvent ke){}
    	};
    	
    	// Without a component the listeners are never attached and mouse and key input has no
    	// effect.
    	Component myComp = browser.getComponent();
    	if (myComp == null)
    	{
    		return;
    	}
    	
    	myComp.addMouseListener(mouseListener);
    	myComp.addMouseMotionListener(mouseMotionListener);
    	myComp.addKeyListener(keyListener);

	}	
	
	/**
	 * Turning detection on caps steps at half the collision distance; off, the cap becomes 10000.
	 */
	public final void setCollisionDetection(boolean on)
	{
		collisionDetection = on;
		if (on)
			collisionLimit = collisionDistance/2.0f;
		else
			collisionLimit = 10000.0f;
	}
	
	/**
	 * Replaces movingTimer with a new timer of priority 10 using the new interval.
	 */
	public final void setMovingSpeed(float speed, int interval)
	{
		movingSpeed = speed;
		movingInterval = interval;
		
		movingTimer = new Timer("movingTimer", "move", movingInterval, 0, true, 10);
		movingTimer.addTimerListener(this);
	}
	
	/**
	 * Replaces rotationTimer with a new timer of priority 10 using the new interval.
	 */
	public final void setRotationSpeed(float speed, int interval)
	{
		rotationSpeed = speed;
		rotationInterval = interval;
		
		rotationTimer = new Timer("rotationTimer", "rotate", rotationInterval, 0, true, 10);
		rotationTimer.addTimerListener(this);
	}
	/**
	 * Without animation, position, orientation and center are set at once and the change hook
	 * runs.
	 */
	public final void moveTo(ViewpointState path, boolean animation)
	{
		if (viewpoint != null)
		{
			// schnellste Version zuerst
			if (! animation)
			{
				viewpoint.setPosition(path.position);
				viewpoint.setOrientation(path.orientation);
				center = path.center;
				onCameraChanged();
			}
			else
			{
				// The animated look point lies one unit ahead along the target orientation, since
				// (0,0,-1) is turned by it. startAnimation makes that point the new center, and
				// path.center is not read on this branch.
				Matrix4 rotM = Matrix4.fromRotation(path.orientation);
				Vector3f2 init = new Vector3f2(0, 0, -1);
				Vector3f2 trans = rotM.transformPoint(init);
				Vector3f2 punkt = path.position.add(trans);
				startAnimation(viewpoint.getPosition(), 
						path.position, 
						center, 
						punkt);
			}

		}
	}
	
	/**
	 * Sends the current placement at once; with the flag off the call reaches no listener.
	 */
	public final void setCameraPlacedNotify(boolean on)
	{
		notifyCameraPlaced = on;
		notifyCameraListeners(
	    		new CameraEvent(viewpoint.getPosition(), viewpoint.getOrientation(), 
	    				this.center));
	}
	
	
    /**
     * When a node is clicked, then zoom in to the picked path.
     * If animation is false then make immediate jump, no animation.
     */
    private void zoomToPick(TypedNamed[] path, boolean animation)
    {
        // Fits the camera to the bounding box of the picked node path, with factor 1.
        Util3D.boundingBoxFromNodePath(path, boundsMin, boundsMax);
        lengthBetween(boundsMin, boundsMax);
        
        zoomToBox(boundsMin, boundsMax, 1.0f, animation);
    }

    public final void zoomToScene()
    {
        // Same as zoomToSceneBounds without animation.
        zoomToSceneBounds(false); // normal no animation
    }
		
    public final void zoomToSceneBounds(boolean animation)
    {
        // Uses the box around all root nodes and zoomToTarget, which places the camera at the
        // configured default angles rather than keeping its direction.
        Util3D.boundingBoxFromRoots(browser.getRootNodes(), boundsMin, boundsMax);
        lengthBetween(boundsMin, boundsMax);
        // immer default-Kameraposition wählen, da sonst die Verhältnisse nicht hinhauen
        zoomToTarget(boundsMin, boundsMax, 1.0f, animation);
    }

    private void zoomToBox(Vector3f2 boundsMin, Vector3f2 boundsMax, 
        float factor, boolean animation)
    {
        // Copies the old center before setCenterFromBounds replaces it; the copy is where the
        // animation's view starts.
        Vector3f2 mCenter = new Vector3f2(center.toFloatArray());
        setCenterFromBounds(boundsMin, boundsMax);
        Vector3f2 move, viewpPos = viewpoint.getPosition();
        float dist2center = (move = center.subtract(viewpPos)).length();
        // now scale size of bounding box, then shrink
        Vector3f2 bboxSize = boundsMax.subtract(boundsMin);
        // targetRadius is half the box diagonal times factor, with 15% margin. E.g. diagonal 2
        // gives 1.15, and dividing by tan(0.3925) of about 0.414 gives a distance of about 2.78.
        float newDistance, targetRadius = bboxSize.length()/2.0f*factor*1.15f;
        double angle = 0.785;
        newDistance = (float)(targetRadius/Math.tan(angle/2.0));
        if (newDistance < minimumDistanceForZoom) newDistance = 
        		minimumDistanceForZoom;
        // Moves along the camera-to-center line until newDistance remains. E.g. from 10 away,
        // d_alpha = 1 - 2.78/10 = 0.722, a move of 7.22 toward center; a camera already closer
        // than newDistance gets a negative d_alpha and backs off.
        float d_alpha = (float)(1.0f-newDistance/dist2center);
        move = move.scale(d_alpha);
        if (animation)
        {
            startAnimation(viewpPos, viewpPos.add(move), 
            			mCenter, 
            			center);
            return;
        }
        
        // The orientation looks from the new position toward center, so a click turns the camera
        // onto the picked object.
        float[] rot = quatFromDelta(viewpPos.add(move).toFloatArray(), 
        		center.toFloatArray());
         
        setViewpoint(viewpPos.add(move), new Vector4f(rot));
    }
    

    private void zoomToTarget(Vector3f2 boundsMin, Vector3f2 boundsMax, 
        float factor, boolean animation)
    {
        Vector3f2 mCenter = new Vector3f2(center.toFloatArray());
        setCenterFromBounds(boundsMin, boundsMax);
        Vector3f2 viewpPos = viewpoint.getPosition();
        center.subtract(viewpPos).length();
        // now scale size of bounding box, then shrink
        Vector3f2 bboxSize = boundsMax.subtract(boundsMin);
        float newDistance, targetRadius = bboxSize.length()/2.0f*factor;
        double angle = 0.785;
        // Same fit as zoomToBox without the 15% margin, scaled by defaultViewDistanceFactor.
        newDistance = (float)(targetRadius*this.defaultViewDistanceFactor/Math.tan(angle/2.0));
        
        Vector3f2 desired = new Vector3f2(
        		(float)(0), (float)(0), newDistance);
        
        // The sign choices and cosines select the viewing direction for quatFromDirs; with the
        // defaults of 22.5 degrees both cosines are about 0.924.
        double signPhi = this.defaultViewPhi > 0 ? 1 : -1;
        double signTheta = this.defaultViewTheta > 0 ? 1 : -1;
        Matrix4 rotM = Matrix4.fromAxisAngle(quatFromDirs(
        		Math.cos(this.defaultViewPhi*Math.PI/180.0), 
        		Math.cos(this.defaultViewTheta*Math.PI/180.0), 
        		signPhi, signTheta));
        // Turns the offset (0,0,newDistance) into the chosen direction; adding it to center gives
        // the camera position.
        Vector3f2 trans = rotM.transformPoint(desired);
        
        Vector3f2 pos = center.add(trans);
        
        // Points the camera from pos back at center, using the same argument order as the other
        // callers of quatFromDelta.
        float[] rot = quatFromDelta(pos.toFloatArray(), 
        		center.toFloatArray());
        
        Vector4f rotation = new Vector4f(rot[0], rot[1], rot[2], rot[3]);
        
        if (animation)
        {
            startAnimation(viewpPos, pos, 
            			mCenter, 
            			center);
            return;
        }
        setViewpoint(pos, rotation);
    }

    /**
     * Precomputes stepCount positions and orientations from start to end, which the "animate"
     * timer then applies one per tick.
     */
    private void startAnimation(Vector3f2 startPos, Vector3f2 endPos, 
    	Vector3f2 vrStart, Vector3f2 vrEnd)
    {
        
    	// z. Schluß gehen...
    	center = vrEnd;
    	
        // 20 steps by default; another 20 when the horizontal (xz) angle between start and end
        // view directions exceeds 90 degrees, or 10 when it exceeds 45 degrees.
        stepCount = baseSteps;
        
        Vector3f2 startDir, endDir;
        startDir = vrStart.subtract(startPos);
        endDir = vrEnd.subtract(endPos);
        Vector4f axisRotation = rotationFromVectors(startDir, endDir);
        float alpha;
        if (
        		( alpha = Vector3f2.angle(
        		new Vector3f2(startDir.x, 0.0f, startDir.z),
				new Vector3f2(endDir.x, 0.0f, endDir.z))
				)
				> Math.PI/2.0)
        	this.stepCount += baseSteps; // wenn der Winkel projiziert xz steiler wird soll mehr animiert werden
        else
        	if (alpha > Math.PI/4.0)
        		stepCount += baseSteps/2;
        Vector3f2 posDirection = endPos.subtract(startPos);
        posDirection.length();
        
        // x,y,z weg pro step
        // xxx: lineare Verteilung -> z.Schluß eventuell exp o.ä. für 
        // abbremsungseffekte,
        // wobei DA die gesamtanzahl der schritte natürlich fix wäre...
        
        animationPositions = new Vector3f2[stepCount];
        // Linear steps. The first stored position is start + increment and the last is start +
        // stepCount*increment, i.e. endPos, so the camera ends exactly at the target.
        Vector3f2 increment = posDirection.scale((float)1.0f/(float)stepCount);
        Vector3f2 oldPos = startPos.add(increment);
        for (int i = 0; i < stepCount; i++)
        {
            animationPositions[i] = new Vector3f2(oldPos.toFloatArray());
            oldPos = oldPos.add(increment);
        }
        
        animationRotations = new Vector4f[stepCount];
        // Splits the turn from the start view direction to the end view direction evenly over the
        // steps.
        axisRotation.alpha /= (float)stepCount;
        Matrix4 rotMatrix = Matrix4.fromRotation(axisRotation);
        
        for (int i = 0; i < stepCount; i++)
        {
            // Turns the view direction cumulatively, so after the last step it has made the whole
            // turn to endDir.
            startDir = rotMatrix.transformPoint(startDir);
            Vector3f2 nextPos = animationPositions[i].add(startDir);
            // Orientation looking from each step position along the current direction.
            float[] rotation = quatFromDelta(animationPositions[i].toFloatArray(), 
                nextPos.toFloatArray());
            animationRotations[i] = new Vector4f(rotation);
        }
        
        // Restarting resets the index, so a new animation replaces any that was running.
        animationIndex = 0;
        animationTimer.start();
    }

    /**
     * Shifts camera and center by the same vector; the whole step is dropped when it would go
     * below minimumHeight or come within collisionDistance of scene geometry.
     */
    private void translateCamera(Vector3f2 moveVector)
    {
        Vector3f2 viewpointPos = viewpoint.getPosition();
        Vector3f2 newViewpointPos = viewpointPos.add(moveVector);
        
        if (hasMinimumHeight)
        {
            // The step is rejected rather than clipped, so the camera stops just before the height
            // limit.
            if (newViewpointPos.y < minimumHeight) return;
        }
        Vector3f2 newCenter = center.add(moveVector);
        Vector4f axisRotation;
        
        if (collisionDetection)
        {
            // now compute colldet vectors and intersect
            Matrix4 rotM = 
            Matrix4.fromRotation(axisRotation = 
            		rotationFromVectors(new Vector3f2(0, 0, 1), moveVector)
            );
            // Casts three rays from the new position, one straight along the move and two offset
            // by 0.05 to the sides after the offsets are turned from +z into the move direction;
            // one close hit cancels the move.
            for (int i = 0; i < 3; i++)
            {
                Vector3f2 stepOffset = new Vector3f2(collisionOffsets[i]);
                Vector3f2 newOffset = rotM.transformPoint(stepOffset);
                // now for this offset compute distance
                picker.setRay(newViewpointPos, newViewpointPos.add(moveVector).add(newOffset));
                Vector3f2 distPoint;
                float dist;
                if ( (distPoint = picker.getIntersection()) != null) 
                {
                	if ((dist = (distPoint.subtract(newViewpointPos)).length()) < collisionDistance)
                	{
                		return;
                	}
                }
            }
        }
        // schiebe den Blickpunkt mit
        center = newCenter;
        // Orientation is left as it is; only the position changes.
        setViewpoint(newViewpointPos, null);
        // After a walk the drags turn in place around the camera instead of orbiting a fixed
        // center.
        centerFixed = false;
    }
    
	private void setCenterFromBounds(Vector3f2 boundsMin, Vector3f2 boundsMax)
	{
		// Box center becomes the orbit point, so later drags orbit around it.
		centerFixed = true;
	    this.center = new Vector3f2(
	        ( (boundsMin.x + boundsMax.x) / 2.0f) , 
	        ( (boundsMin.y + boundsMax.y) / 2.0f) ,
	        ( (boundsMin.z + boundsMax.z) / 2.0f) );
	    if (useCenterOffset)
	    {
	        Vector3f2 offsets = new Vector3f2(
	          boundsMax.x - boundsMin.x, 
	          boundsMax.y - boundsMin.y, 
	          boundsMax.z - boundsMin.z);
	        applyTransform(center, 
	            null, 
	            new Vector3f2(
	              offsets.x / 2.0f, 
	              offsets.y / 2.0f, 
	              offsets.z / 2.0f)
	        );
	    }
	}

	public final void setCenter(Vector3f2 cen)
	{
		// Stores a copy of the given vector and switches drags to orbiting around it.
		center = new Vector3f2(cen.toFloatArray());
		centerFixed = true;
	}
	
	/**
	 * Translation and center offset are always set; rotation only when given.
	 */
	private void applyTransform(Vector3f2 pos, Vector4f rot, Vector3f2 centOffset)
	{
        transformer.setTranslation(pos);
        if(rot != null)
        {
            transformer.setRotation(rot);
        }
        transformer.setCenter(centOffset);
	}

    /**
     * Orientation for looking from vec1 toward vec2, computed from the difference vec1 - vec2.
     */
    private float[] quatFromDelta(float[] vec1, float[] vec2)
    {
		return quatFromAngles(vec1[0]-vec2[0], vec1[1]-vec2[1], 
		vec1[2]-vec2[2]);
    }

	/**
	 * Returns four floats used as axis-angle: the axis in the first three and the angle in the
	 * fourth. E.g. (1,0,0) gives cosPhi 0, cosGamma 1, a_max 1, b_max 2 and divider 2, hence
	 * (0,1,0) with angle acos(0) = PI/2, which turns the default -z view to -x.
	 */
	private static float[] quatFromAngles(double x, double y, double z) 
	{
		double lengthXZ, lengthXYZ, 
    	cosGamma, cosPhi, sinGamma, sinPhi;
		float[] res = new float[4];
	    lengthXZ = Math.sqrt(x * x + z * z);
	    lengthXYZ = Math.sqrt(x * x + z * z + 
	    		y * y);

	    // Without horizontal extent the heading is taken as straight along +z.
	    cosPhi = (lengthXZ > 0) ? z/lengthXZ : 1;
	    cosGamma = lengthXZ / lengthXYZ;
	    sinPhi = (x < 0) ? -1 : 1;
	    sinGamma = (y < 0 ) ? -1 : 1;

	    // (0,0,1) gives cosPhi = cosGamma = 1 and skips the branch. A zero vector makes cosGamma
	    // NaN, the comparisons fail, and the same (0,1,0,0) no-turn result comes back.
	    if (cosPhi < 1 || cosGamma < 1)
	    {
	        double a_max = (cosPhi > -1) ? 1 + cosPhi : 0,
	            b_max = (cosGamma > -1) ? 1 + cosGamma : 0;
	        double divider = 4 - a_max * b_max;
	        res[0] = (float)(-sinPhi * Math.sqrt(a_max * (1 - cosGamma) / divider));
	        res[1] = (float)(sinGamma * Math.sqrt(b_max * (1 - cosPhi) / divider));
	        res[2] = (float)Math.sqrt((1 - cosPhi) * (1 - cosGamma) / divider);
	        res[3] = (float)(sinPhi * sinGamma * Math.acos( (a_max * b_max) / 2 - 1));
	    } else
	    {
	        res[1] = 1; // Length of the given vector was ~= 0
	    }

	    return res;
	}
    
    /**
     * Plain Euclidean distance between the first three components.
     */
    public static float distanceBetween(float[] vec1, float[] vec2)
    {
    	float dx = vec1[0] - vec2[0];
    	float dy = vec1[1] - vec2[1];
    	float dz = vec1[2] - vec2[2];
    	return (float)Math.sqrt(dx*dx+dy*dy+dz*dz);
    }
    
    /**
     * One timer step of key movement; forward and backward are kept horizontal by zeroing y before
     * normalizing.
     */
    private void moveCamera(int moveDirection)
    {
        Vector3f2 normalizedDirection = null,
          cameraPos = viewpoint.getPosition();
        
        switch (moveDirection)
        {
            case 0: // forward, towards center
            {
                normalizedDirection = center.subtract(cameraPos);
                // Zeroing y keeps walking level even when center is above or below the camera.
                normalizedDirection.y = 0;
                normalizedDirection = normalizedDirection.normalize();
            } break;
            case 1: // backward from camera
            {
                normalizedDirection = (cameraPos.subtract(center));
                normalizedDirection.y = 0;
                normalizedDirection = normalizedDirection.normalize();
                 
            } break;
            case 2: // upwards
            {
                normalizedDirection = new Vector3f2(0, 1, 0);
            } break;
            case 3: // downwards
            {
                normalizedDirection = new Vector3f2(0, -1, 0);
            } break;
            default: break;
        }
        Vector3f2 scaledVector; 
        if (!shiftDown) 
            scaledVector = normalizedDirection.scale(movingSpeed);
        else 
        {
        	// E.g. speed 0.04 gives 0.2 with shift, capped to 0.1 when collision distance is 0.2;
        	// unshifted steps are not capped.
        	float scaleFactor = movingSpeed * 5.0f;
        	if (scaleFactor > collisionLimit) 
        		scaleFactor = collisionLimit;

            scaledVector = normalizedDirection.scale(scaleFactor);
        }
        translateCamera(scaledVector);
    }
    
    /**
     * Moves camera and center together along the center-to-camera line, so positive distances move
     * away from center.
     */
    private void moveForward(float dist)
    {
    	Vector3f2 vP = viewpoint.getPosition();
        Vector3f2 normalizedDirection = null;
        normalizedDirection = vP.subtract(center).normalize();
        translateCamera(normalizedDirection.scale(dist));
    }

    // Rotation, die den Vektor from in den Vektor to dreht
    private static Vector4f rotationFromVectors(Vector3f2 from, Vector3f2 to)
    {
        float angle;
        float[] axis;
        // Returns axis and angle turning from onto to. Nearly parallel vectors give angle 0 about
        // z. Nearly opposite ones give PI about an axis perpendicular to from, since crossing with
        // a fixed y or x vector avoids a zero cross product.
        if ((angle = Vector3f2.angle(from, to)) < 0.001)
        {
            angle = 0.0f;
            axis = new float[]{0.0f, 0.0f, 1.0f};
        }
        else if (Math.abs(Math.PI - angle) < 0.001)
        {
            // entgegengesetzte Vektoren: beliebige senkrechte Achse
            angle = 3.1415927f;
            // from lies on the x axis here, so crossing with x would give zero; y is used instead.
            if (from.y == 0.0f && from.z == 0.0f)
            {
                Vector3f2 cross = Vector3f2.cross(from, new Vector3f2(0.0f, 1.0f, 0.0f));
                axis = new float[]{cross.x, cross.y, cross.z};
            }
            else
            {
                Vector3f2 cross = Vector3f2.cross(from, new Vector3f2(1.0f, 0.0f, 0.0f));
                axis = new float[]{cross.x, cross.y, cross.z};
            }
        }
        else
        {
            Vector3f2 cross = Vector3f2.cross(from, to);
            axis = new float[]{cross.x, cross.y, cross.z};
        }
        return new Vector4f(axis[0], axis[1], axis[2], angle);
    }
    
    /**
     * One timer step of key rotation. yaw or pitch changes by rotationSpeed and the whole
     * orientation is rebuilt from both angles.
     */
    private void rotateView(int rotation)
    {
        centerFixed = false;
    	Matrix4 deltaMatrix = null;
        switch (rotation)
        {
            case 0:  // left
            {
                yaw += rotationSpeed;
                deltaMatrix = 
                	Matrix4.fromRotation(
                		new Vector4f(0, 1, 0, +rotationSpeed));
            } break;
            case 1:  // right
            {
                yaw -= rotationSpeed;
                deltaMatrix = 
                	Matrix4.fromRotation(
                		new Vector4f(0, 1, 0, -rotationSpeed));
            } break;
            case 2:    // upwards
            {
            	pitch += rotationSpeed;
            	deltaMatrix = Matrix4.fromRotation(
            			new Vector4f(1, 0, 0, rotationSpeed));
            } break;
            case 3:    // downwards
            {
            	pitch -= rotationSpeed;
            	deltaMatrix = Matrix4.fromRotation(
            			new Vector4f(1, 0, 0, -rotationSpeed));
            } break;
            default: break;
        }
        	
        // Orientation is yaw about y applied after pitch about x, with the same offsets as in
        // zoomByDistance and syncCenterToView.
        Matrix4 pitchMatrix =
        	Matrix4.fromRotation(new Vector4f(1, 0, 0, -pitch));
        Matrix4 yawMatrix =
        	Matrix4.fromRotation(new Vector4f(0, 1, 0, yaw - 3.14f));
        
        yawMatrix.multiplyBy(pitchMatrix);
        
        // compute new cameraRotation
        float[] r = yawMatrix.toAxisAngle();
        // and set it for viewpoint
        setViewpoint(null, new Vector4f(r));
       
        // now shift center position if left or right rotate
        if(rotation == 0 || rotation == 1)
        {
        	// Left and right turns swing center around the camera by the same angle, so forward
        	// keys keep following the view; up and down leave it in place.
        	Vector3f2 vP = viewpoint.getPosition();
            Vector3f2 tVec = deltaMatrix.transformPoint(center.subtract(vP));
            center = vP.add(tVec);
        }
    }

    /**
     * Dispatches on the tags given to the three timers in the constructor.
     */
    @Override
    public void timeIntervalExpired(TimerEvent event)
    {
        if (event.tag.equals("rotate"))
        {
            rotateView(rotateDirection);
            return;
        }
        if (event.tag.equals("move"))
        {
            moveCamera(moveDirection);
            return;
        }
        if (event.tag.equals("animate"))
        {
            // Applies the next precomputed step; the index starts at 0 in startAnimation.
            setViewpoint(animationPositions[animationIndex], animationRotations[animationIndex]);
            animationIndex++;
            // Stops right after the last array entry, so the index never reaches past stepCount -
            // 1.
            if (animationIndex == stepCount)
            {
                animationTimer.stop();
                onCameraChanged();
            }
        }
    }

    /**
     * Turns the camera in place from yaw and pitch and puts center one unit ahead along the new
     * view.
     */
    private void syncCenterToView()
    {
        centerFixed = false; 
        Matrix4 pitchMatrix =
        	Matrix4.fromRotation(new Vector4f(1, 0, 0, -pitch));
        Matrix4 yawMatrix =
        	Matrix4.fromRotation(new Vector4f(0, 1, 0, yaw - 3.14f));
       
        yawMatrix.multiplyBy(pitchMatrix);
        
        // compute new cameraRotation
        float[] angles = yawMatrix.toAxisAngle();
        // and set it for viewpoint
        setViewpoint(null, new Vector4f(angles));

        // (0,0,-1) is the unturned view direction, so lookDir is the unit vector the camera now
        // faces.
        Vector3f2 lookDir = yawMatrix.transformPoint(new Vector3f2(0,0,-1));
        center = viewpoint.getPosition().add(lookDir);
    }
    
    
    /**
     * Places the camera on the sphere around center given by yaw and pitch, at the current
     * distance plus delta; delta 0 just re-places it at the same distance.
     */
    private void zoomByDistance(float delta)
    {
        float newDistance;
        // now compute rotated new vector for zooming
        
        Matrix4 pitchMatrix =
        	Matrix4.fromRotation(new Vector4f(1, 0, 0, -pitch));
        Matrix4 yawMatrix =
        	Matrix4.fromRotation(new Vector4f(0, 1, 0, yaw - 3.14f));
        
        yawMatrix.multiplyBy(pitchMatrix);
        float[] angles = yawMatrix.toAxisAngle();
        
        Vector3f2 vP = viewpoint.getPosition();
        float[] vp = vP.toFloatArray();
        float[] ce = this.center.toFloatArray();
        
        newDistance = distanceBetween(vp, ce);
        
        if(delta != 0.0f)
        {
            newDistance += delta;
            // In mode 3, a zoom drag switches the following drags from orbiting to turning in
            // place.
            if (navigationMode == 3)
            	centerFixed = false;
        	
        }
        
        // Keeps the camera from reaching or passing center; e.g. distance 0.5 with delta -1 stays
        // at 0.0001.
        if(newDistance < 0.0001f)
            newDistance = 0.0001f;
        
        // reconstruction
        Vector3f2 desired = new Vector3f2(0, 0, -newDistance);
         
        // Offset (0,0,-d) turned by pitch and then yaw; added to center it gives the new position.
        Matrix4 rotM = Matrix4.fromRotation(new Vector4f(1, 0, 0, (float) (pitch)));
        Matrix4 rotM2 = Matrix4.fromRotation(new Vector4f(0, 1, 0, yaw));
        rotM2.multiplyBy(rotM);
        Vector3f2 tVec = rotM2.transformPoint(desired);
        Vector3f2 newViewpointPos = this.center.add(tVec);
        Vector4f newAngles;
        boolean doit=true;
        
        if (collisionDetection)
        {
            // now compute colldet vectors and intersect
            Vector3f2 moveVector = tVec;
            // Moving closer flips the ray direction, so the rays follow the sign of the zoom step.
            if (delta < 0.0f) moveVector = tVec.negate();
            Matrix4 rotM3 = 
            Matrix4.fromRotation(newAngles = 
            		rotationFromVectors(new Vector3f2(0, 0, 1), moveVector)
            );
            for (int i = 0; i < 3; i++)
            {
                Vector3f2 stepOffset = new Vector3f2(collisionOffsets[i]);
                // i.e. rotate XZ into line, then add newOffset
                Vector3f2 newOffset = rotM3.transformPoint(stepOffset);
                // now for this offset compute distance
                picker.setRay(newViewpointPos, 
                	newViewpointPos.add(moveVector).add(newOffset));
                Vector3f2 distPoint;
                float dist;
                if ( (distPoint = picker.getIntersection()) != null) 
                 {
                	if ((dist = (distPoint.subtract(newViewpointPos)).length()) < 
                			collisionDistance)
                	{
                		doit = false; break;
                	}
                }
            }
        }
        
        // A close hit leaves the viewpoint unchanged for this event.
        if (doit) setViewpoint(newViewpointPos, new Vector4f(angles));
    }

	/**
	 * Berechnet yaw und pitch aus der aktuellen Rotation des Viewpoints.
	 */
    public final void syncAnglesFromViewpoint()
    {
    	if(viewpoint == null)
	    {
	    	Log.error("Viewpoint nicht vorhanden!");
	    	return;
	    }
    	Vector4f viewRot = viewpoint.getOrientation();
    	
    	// Rotations about a pure x or y axis take their angles straight from the axis-angle value
    	// instead of through Euler angles.
    	if (viewRot.isXAxis(5e-09f))
        {
        	yaw = 3.14f;
        	pitch=viewRot.alpha;
        	return;
        }
        if (viewRot.isYAxis(5e-09f))
        {
        	yaw = viewRot.alpha + 3.14f;
        	pitch = 0;
        	return;
        }

    	Matrix4 rot = Matrix4.fromRotation(viewRot);
    	float[] angles = rot.toEulerAngles();
        yaw = angles[1] + 3.14f; // this way, standard orientation of -z corresponds to 0.0,0.0 angles
        pitch = -angles[0];
    }

    /**
     * Distance between two corners, e.g. the bounding-box diagonal.
     */
    private static float lengthBetween(Vector3f2 a, Vector3f2 b)
    {
        return b.subtract(a).length();
    }
    
    /**
     * Each tick refits the whole scene, scaled by the tick's percent.
     */
    @Override
    public final void onTick(TickEvent e)
    {
        this.zoomByPercent(e.percent);
        return;
    }

    private void zoomByPercent(int percent)
    {
        Util3D.boundingBoxFromRoots(browser.getRootNodes(), boundsMin, boundsMax);
        lengthBetween(boundsMin, boundsMax);
        // E.g. 50 percent halves the fitted radius and brings the camera to half the distance that
        // 100 gives.
        zoomToBox(boundsMin, boundsMax, percent/100.0f, false);
    }
    
    /**
     * A null argument leaves that part of the viewpoint unchanged.
     */
    private void setViewpoint(Vector3f2 pos, Vector4f rot)
    {
        if (pos != null) 
        {
            viewpoint.setPosition(pos);
        }
        if (rot != null) 
        {
            viewpoint.setOrientation(rot);
        }
    }
   
    /**
     * Same formula as quatFromAngles, but takes the two cosines and the signs directly; both
     * cosines at 1 return (0,1,0,0), which means no turn.
     */
    public static float[] quatFromDirs(double phi, double gamma, double sinPhi, double sinGamma)
  	{
  		float[] res = new float[4];

  	    if (phi < 1 || gamma < 1)
  	    {
  	        double a_max = (phi > -1) ? 1 + phi : 0,
  	            b_max = (gamma > -1) ? 1 + gamma : 0;
  	        double divider = 4 - a_max * b_max;
  	        res[0] = (float)(-sinPhi * Math.sqrt(a_max * (1 - gamma) / divider));
  	        res[1] = (float)(sinGamma * Math.sqrt(b_max * (1 - phi) / divider));
  	        res[2] = (float)Math.sqrt((1 - phi) * (1 - gamma) / divider);
  	        res[3] = (float)(sinPhi * sinGamma * Math.acos( (a_max * b_max) / 2 - 1));
  	    } else
  	    {
  	        res[1] = 1;
  	    }

  	    return res;
  	}

	/**
	 * Fixed array holding at most nine listeners; cameraListenerCount marks the filled prefix.
	 */
	private CameraListener[] cameraListeners = new CameraListener[10];
	private int cameraListenerCount = 0;
	public final void addCameraListener(CameraListener newListener)
    {
    	if(newListener == null)
	    {
	    	Log.error("addCameraListener: listener is null");
	    	return;
	    }
        // Adding the same listener again is a no-op.
        for (int i = 0; i <= this.cameraListenerCount; i++)
        {
        	if(this.cameraListeners[i] == newListener)
        	{
        		return;
        	}
        }
        // Accepted listeners receive a back-reference through setCamera; a tenth one throws.
        if (this.cameraListenerCount < 9)
        {
        	this.cameraListeners[this.cameraListenerCount] = newListener;
        	this.cameraListenerCount++;
        	newListener.setCamera(this);
        	return;
        }
        throw new ArrayIndexOutOfBoundsException("listener array full!");
    }

    /**
     * Calls each registered listener in order of registration, only while notifyCameraPlaced is
     * set.
     */
    public final void notifyCameraListeners(CameraEvent e)
    {
    	if (this.notifyCameraPlaced)
    	{
	        for (int i = 0; i < this.cameraListenerCount; i++)
	        {
	        	this.cameraListeners[i].cameraPlaced(e);
	        }
    	}
    }
}
