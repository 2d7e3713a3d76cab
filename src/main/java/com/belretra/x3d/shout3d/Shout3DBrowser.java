/*
 * Adapts a Shout3D applet to the X3DBrowser interface: it hosts the applet in a panel, starts it,
 * loads scenes by URL, looks up nodes by DEF name and wraps new Shout3D nodes in adapter types.
 * Load progress is kept in loadState2. loadNodes2 and load set it, and onLoadDone consumes it to
 * fire a ShapeEvent to listeners. Rendering stays paused by default and runs on demand: a mouse
 * press resumes the loop, a release pauses it, a mouse move renders one frame, and renderOnce
 * starts a timer that renders a burst of frames. onPreRender and onPostRender publish a static
 * rendering flag under renderLock so other threads can wait on it. load and the node methods need
 * the browser field, which createPanel or run sets.
 */
package com.belretra.x3d.shout3d;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.Log;
import com.belretra.util.Timer;
import com.belretra.util.TimerEvent;
import com.belretra.util.TimerListener;
import com.belretra.x3d.X3DBrowser;

import esign.SceneHolder;
import esign.FaceSetNode;
import esign.CoordWrapper;
import esign.PickerSelection;
import esign.TransformNode;
import esign.TextureNode;
import esign.TextureCoordinateNode;
import esign.BoundaryHolder;
import esign.FloatArrayHolder;
import esign.ImageLink;
import esign.TransformNode2;
import esign.PointSource;
import esign.AwtEventForwarder;
import esign.PickSource;
import esign.MaterialNode;
import esign.FloatArrayNode;
import esign.TypedNamed;
import esign.AppearanceNode;
import esign.DataException;
import esign.ShapeNode;
import esign.AppletHost;
import esign.FaceSetAccessor;
import esign.PointLightWrapper;
import esign.GroupNode2;
import esign.ShapeWrapper;
import esign.X3DHelpPanel;
import esign.ShapeEvent;
import esign.GroupWrapper;
import esign.ColoredItem;
import esign.PointLightNode;
import esign.SwitchWrapper;
import esign.NodeAdapter;
import esign.SyncedShout3DApplet;

import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import shout3d.core.Appearance;
import shout3d.core.Coordinate;
import shout3d.core.DeviceInput;
import shout3d.core.DeviceObserver;
import shout3d.core.Field;
import shout3d.core.FieldObserver;
import shout3d.core.Group;
import shout3d.core.ImageTexture;
import shout3d.core.IndexedFaceSet;
import shout3d.core.IndexedLineSet;
import shout3d.core.Material;
import shout3d.core.Node;
import shout3d.core.Picker;
import shout3d.core.RenderObserver;
import shout3d.core.Renderer;
import shout3d.core.ResourceObserver;
import shout3d.core.Shape;
import shout3d.core.Shout3DException;
import shout3d.core.Switch;
import shout3d.core.TextureCoordinate;
import shout3d.core.Transform;

public class Shout3DBrowser extends X3DBrowser implements Runnable,
		ResourceObserver, DeviceObserver, FieldObserver, TimerListener, RenderObserver {

    /**
     * The wrapped applet, set either by createPanel or by run, which looks it up by appletName.
     * Every other method dereferences it without a null check.
     */
    public SyncedShout3DApplet browser;
    /**
     * Static, so the lock and the flag are shared by all instances. The render callbacks flip
     * rendering inside this lock and notify waiters.
     */
    static public Object renderLock = new Object();
    static public boolean rendering = false;
    
    /**
     * Parent that loadURL fills with the loaded scene's nodes. loadNodes2 creates a fresh one on
     * each call, and loadNodes sets it to null once the nodes are wrapped.
     */
    private Transform rootTransform = new Transform();
    public String appletName;
    // 0 = load done, 1 = loading nodes, 2 = loading the initial scene
    public int loadState2 = 2;
    /**
     * Holds the most recently constructed browser.
     */
    static public Shout3DBrowser instance = null;
    
    /**
     * Fires every 200 ms while running; renderOnce starts it and timeIntervalExpired stops it.
     */
    private Timer renderOnceTimer;
    private int renderCount = 0;
    
    /**
     * The timer is only created and wired to this listener here; nothing renders until renderOnce
     * starts it.
     */
    public Shout3DBrowser() {
    	instance = this;
    	renderOnceTimer = new Timer("renderOnceTimer", null, 200);
    	renderOnceTimer.addTimerListener(this);
    }

    @Override
	public void run() {
		// Polls once a second until the applet context returns the applet named appletName. An
		// interrupt is swallowed and polling continues.
		while (browser == null) {
			try {
				Log.logCategory(2048L, "X3DBrowser: connecting ...");
				Thread.currentThread();
				Thread.sleep(1000);
				browser = (SyncedShout3DApplet) applet.getAppletContext().getApplet(appletName);
			} catch (InterruptedException e) {
				// ignore
			}
		}
		browser.waitForInitialized();
		Log.info("X3DBrowser connected");
		
		// Turns off separate-thread resource loading; the logged value confirms what the applet
		// reports afterwards.
		browser.setLoadResourcesInSeparateThread(false);
		Log.logCategory(2048L, "lRIST: " + browser.isLoadResourcesInSeparateThread());

		// Registers for load-done callbacks (onLoadDone) and for mouse device input
		// (onDeviceInput) before announcing the connection with a ShapeEvent.
		browser.getResourceListener().addResourceObserver(this, null);
		browser.getDeviceListener().addDeviceObserver(this, "MouseInput", null);
		Group scene = browser.getScene();

		Object s3dNode = null;

		fireEvent(new ShapeEvent(this));
	}

	@Override
	public final Panel createPanel(String url) {
        // Marks the initial-scene phase, so a load failure in loadNodes2 throws instead of firing
        // a status 3 event.
        loadState = 2;
        AppletHost applet = new AppletHost();
		browser = new SyncedShout3DApplet();

		applet.registerApplet("shout3d", browser);
		applet.setParameter("src", url);
		applet.setParameter("headlightOn", "true");

		String regname = null;
		String regcode = null;

		// Registration values are only passed on when the property exists and are trimmed first. A
		// missing value leaves the parameter unset and logs null.
		if ((regcode = ApplicationConfig.getProperty("Shout3D.Regcode")) != null) {
		    regcode = regcode.trim();
		    applet.setParameter("regcode", regcode);
		}
		Log.debug("########### Shout3D.Regcode: " + regcode);
		if ((regname = ApplicationConfig.getProperty("Shout3D.Regname")) != null) {
		    regname = regname.trim();
		    applet.setParameter("regname", regname);
		}
		Log.debug("########### Shout3D.Regname: " + regname);

		String helpPanelEnabled = ApplicationConfig.getProperty("X3DHelpPanel.enabled");
	    // The comparison ignores case, so "true" or "True" enables the help panel. A missing or
	    // other value returns the applet itself as the panel.
	    if (helpPanelEnabled != null  &&
	    		helpPanelEnabled.toUpperCase().equals("TRUE")) {
		    helpPanel = new X3DHelpPanel(this, browser);
		    return helpPanel;
	    }

	    return (Panel) browser;
	}
	
	@Override
	public final void load() {
		// initialize the Shout3D applet:
		if(!browser.isShowing()) {
			// The applet must already be showing; a panel that is too small only produces a
			// warning.
			throw new RuntimeException("Shout3DBrowser.startX3DViewer: call show() before start()!!");
		}
		if (browser.getSize().width < 50 || browser.getSize().height < 50 )
		{
			Log.warn("Shout3DBrowser.startX3DViewer: call setSize(x,y) with x,y>=50 before start()!!");
		}
		// Resets to the initial-scene phase, so the first onLoadDone after start reports status 1
		// without checking rootTransform.
		this.loadState2 = 2;
		
		browser.setSize(browser.getSize().width-1, browser.getSize().height-1);
		
		browser.init();
		browser.start();

		// The resource observer is added before waitForInitialized, so the load-done callback for
		// the src scene can reach onLoadDone.
		browser.getResourceListener().addResourceObserver(this, null);
		browser.waitForInitialized();
		
		 // DOING SOME HEAVY AWT HACKING To ALLOW US TO USE JMENUs!! :-)
        Log.logCategory(2048L, "DOING SOME HEAVY AWT HACKING"+
                " To ALLOW US TO USE JMENUs!! :-)");
		new AwtEventForwarder(browser.getPanel());

		// Without this registration onPreRender and onPostRender never run, and the rendering flag
		// stays false.
		browser.getRenderer().addRenderObserver(this, null);
		
		Log.info("Shout3DBrowser connected");

		String antialiased = ApplicationConfig.getProperty("Shout3D.AntiAliased");
		if (antialiased != null) {
			Log.debug("Shout3D.AntiAliased: " + antialiased);
			// Boolean parsing yields true only for "true" in any case. Any other text yields
			// false.
			browser.setAntiAliased(new Boolean(antialiased).booleanValue());
		}
		String bilinearFiltering = ApplicationConfig.getProperty("Shout3D.BilinearFiltering");
		if (bilinearFiltering != null) {
			browser.setBilinearFiltering(new Boolean(bilinearFiltering).booleanValue());
		}
		String pixelDoublingEnabled = ApplicationConfig.getProperty("Shout3D.PixelDoubling");
		String pixelDoublingEnd = ApplicationConfig.getProperty("Shout3D.PixelDoublingSmoothStyle");
		// Pixel doubling is switched on only when its property parses as true. The smooth-style
		// flag defaults to false when its property is absent.
		if (pixelDoublingEnabled != null && new Boolean(pixelDoublingEnabled).booleanValue()) {
			if(pixelDoublingEnd != null) {
				browser.setPixelDoubling(true, new Boolean(pixelDoublingEnd).booleanValue());
			} else {
				browser.setPixelDoubling(true, false);
			}
		}
		
		// Press and release bracket a drag, so the render loop runs continuously only while a
		// button is held.
		MouseListener mouseListener = new MouseListener () {
			public final void mousePressed(MouseEvent event) {
				browser.setRenderLoopPaused(false);
			}
			public final void mouseReleased(MouseEvent event) {
				browser.setRenderLoopPaused(true);
			}

			public final void mouseClicked(MouseEvent event) {}
			public final void mouseEntered(MouseEvent event) {}
			public final void mouseExited(MouseEvent event) {}
		};
		MouseMotionListener motionListener = new MouseMotionListener() {
			public final void mouseDragged(MouseEvent event) {}
			// A move renders a single frame directly on the applet, not through the 200 ms timer.
			public final void mouseMoved(MouseEvent event) {
				browser.renderOnce();				
			}
		};
		
		Component comp = this.getComponent();
		comp.addMouseListener(mouseListener);
		comp.addMouseMotionListener(motionListener);
		
		// The render loop starts paused; the mouse handlers and renderOnce are what produce frames
		// afterwards.
		browser.setPanelAutoFillsApplet(true);
		browser.setRenderLoopPaused(true);

		// fire event:
		fireEvent(new ShapeEvent(this, 0));
	}

	@Override
	public final TypedNamed[] loadNodes(String url) throws DataException
	{
		// Loads the URL synchronously, then wraps every top-level node in an adapter. A failure
		// surfaces as a DataException from loadNodes2.
		Node[] nodes = loadNodes2(url);
		TypedNamed[] cNodes = NodeAdapter.wrapAll(nodes);
		this.rootTransform = null;
		return cNodes;
	}
	
	/**
	 * Loads into a new Transform and sets loadState2 to 1, so onLoadDone checks that Transform's
	 * children. A Shout3DException is rethrown as a DataException only while loadState is 2.
	 * Otherwise it fires a status 3 event and falls through to the child check.
	 */
	private Node[] loadNodes2(String url) throws DataException {
		Node[] nodes = null;
		try {
            rootTransform = new Transform();
            loadState2 = 1;
			String arr[];
			arr = new String[1];
			arr[0] = url;
			browser.setLoadResourcesInSeparateThread(false);
			browser.loadURL(arr, rootTransform);
		} catch (Shout3DException e) {
			Shout3DException e1 = e;
            e1.printStackTrace();
			if (loadState == 2){
				throw new DataException("Shout3DBrowser: failed to load URL " + url);
			} else {
				if(listeners != null)
					fireEvent(new ShapeEvent(this, 3, null,url));
			}
		}
		// Reached after either a success or a tolerated failure. For example, a failed load
		// outside the initial phase fires status 3, finds zero children and then still throws.
		nodes = rootTransform.children.getValue();
		if (nodes.length == 0){
			throw new DataException("Shout3DBrowser: no nodes, failed to load URL " + url);
		}
		// Resource caches are cleared only after the nodes have been read successfully.
		browser.clearResourceCaches();
		return nodes;
	}

	@Override
	public final TypedNamed findNode( String nodeName ) {
		Node node = null;
		try
		{
			// The browser's own name lookup comes first. Both a Shout3DException and a null result
			// fall back to the depth-first scene search.
			node = browser.getNodeByName(nodeName);
		}
		catch(Shout3DException e)
		{
			node = findNodeByName(nodeName);
		}
		
		// fall back to a tree search if the browser lookup found nothing
		if ( node == null )
		{
			node = findNodeByName(nodeName);
		}
		TypedNamed child = NodeAdapter.wrap(node);
		return child;
		
	}
	
	/**
	 * Searches each root child in order and returns the first match found depth-first. It returns
	 * null when there is no scene or no match.
	 */
	private Node findNodeByName(String code) {
		Node[] nodes = null;
		Group scene = browser.getScene();
		Node node = null;
		if (scene != null) {
			nodes = scene.children.getValue();	
		}
		if (nodes != null) {
			for (int i = 0; i < nodes.length; i++) {
				if( (node = this.findNodeInTree(nodes[i], code)) != null){
					return node;
				}
			}
		}
		return null;
	}
	
	/**
	 * Matches on DEF name only. It recurses into Group or Transform children and Switch choices.
	 * For Shape, Appearance and the indexed sets it checks only the directly attached geometry,
	 * appearance, material, texture or coordinate nodes, one level deep.
	 */
	private Node findNodeInTree(Node node, String code) {
		if (node == null) return null;
		if (code == null) return null;
		String defName	= node.getDEFName();
		String typeName = node.getTypeName();
		// Calling equals on code means a node without a DEF name never matches.
		if (code.equals(defName)) return node;
		
		// children:
		Node[] nodes;
		// The exact type-name test decides recursion. The Group cast is also applied to Transform
		// nodes.
		if (typeName.equals("Transform") || typeName.equals("Group")){
			nodes = ((Group) node).children.getValue();
			if (nodes != null){
				for (int j=0; j<nodes.length; j++){
					Node node0;
					if ( (node0 = findNodeInTree(nodes[j], code)) != null){
						return node0;
					}
				}
			}
		}
		
		// choices:
		if ( typeName.equals("Switch") ){
			Node[] cNodes = ((Switch) node).choice.getValue();
			if(cNodes != null){
				for(int j=0; j<cNodes.length; j++){
					Node node0;
					if ( (node0 = findNodeInTree(cNodes[j], code)) != null){
						return node0;
					}
				}
			}		
		}
		
		// shape:
		if ( node.isOfType("Shape") ){
			// geometry:
			Node geometry = ((Shape) node).geometry.getValue();
			if (geometry != null && geometry.getDEFName() != null){
				if (geometry.getDEFName().equals(code))
					return geometry;
			}
			
			// appearance:
			nodes = ((Shape) node).appearance.getValue() == null ? null : new Node[] {((Shape) node).appearance.getValue()};
			if (nodes != null){
				     
				for (int j=0; j<nodes.length; j++){
					if (code.equals(nodes[j].getDEFName()))						
						return nodes[j];
				}
			}
		}
		
		// appearance:
		if ( node.isOfType("Appearance") ){
			// material:
			Node material = ((Appearance) node).material.getValue();
			if (material != null && material.getDEFName() != null){
				if (material.getDEFName().equals(code))
					return material;
			}
			
			// texture:
			Node texture = ((Appearance) node).texture.getValue();
			if (texture != null && texture.getDEFName() != null){
				if (texture.getDEFName().equals(code))
					return texture;
			}
		}
		
		// line set:
		if( node.isOfType("IndexedLineSet")){
			Node coord = ((IndexedLineSet)node).coord.getValue();
			if (coord != null && coord.getDEFName() != null){
				if (coord.getDEFName().equals(code))
					return coord;
			}
		}

		// face set:
		if ( node.isOfType("IndexedFaceSet") ){
			// coord:
			Node coord = ((IndexedFaceSet) node).coord.getValue();
			if (coord != null && coord.getDEFName() != null){
				if (coord.getDEFName().equals(code))
					return coord;
			}
			
			// textureCoord:
			Node textureCoord = ((IndexedFaceSet) node).texCoord.getValue();
			if (textureCoord != null && textureCoord.getDEFName() != null){
				if (textureCoord.getDEFName().equals(code))
					return textureCoord;
			}
		}

		return null;
	}
	
	
	@Override
	public final TypedNamed[] getRootNodes() {
		Group scene;
		Node[] nodes;
		// Returns null, not an empty array, when the applet has no scene yet.
		if ( (scene = browser.getScene()) != null) {
			nodes = scene.children.getValue();
			TypedNamed[] gNodes = NodeAdapter.wrapAll(nodes);	
			return gNodes;
		}
		return null;
	}

	/**
	 * A call made while the timer runs neither restarts it nor resets the count. A burst is 20
	 * ticks at 200 ms, about 4 s of frames.
	 */
	public final void renderOnce() {
		if(!renderOnceTimer.running) {
			renderCount = 0;
			renderOnceTimer.start();
		}
	}
    
    @Override
	public final GroupNode2 createGroup( ){
		// Each factory builds a bare Shout3D node, clears the applet's resource caches and returns
		// the node in its adapter.
		Group group = new Group();
		browser.clearResourceCaches();
		return new GroupWrapper(group);
	}
    
    @Override
	public final ImageLink createImageTexture( )
    {
    	ImageTexture image = new ImageTexture();
    	browser.clearResourceCaches();
    	return new TextureNode(image);
    }
    
    @Override
	public final TransformNode2 createTransform( )
	{
    	Transform transform = new Transform();
    	browser.clearResourceCaches();
    	return new TransformNode(transform);
	}

    @Override
	public final PointSource createSwitch( )
    {
    	Switch switchObject = new Switch();
    	browser.clearResourceCaches();
    	return new SwitchWrapper(switchObject);
    }
    
    @Override
	public final ShapeNode createShape( )
    {
    	Shape shape = new Shape();
    	browser.clearResourceCaches();
    	return new ShapeWrapper(shape);
    }

    @Override
	public final BoundaryHolder createAppearance( )
    {
    	Appearance appearance = new Appearance();
    	browser.clearResourceCaches();
    	return new AppearanceNode(appearance);
    }
    
    @Override
	public final ColoredItem createMaterial( )
    {
    	Material material = new Material();
    	browser.clearResourceCaches();
    	return new MaterialNode(material);
    }
    
    @Override
	public final PointLightNode createPointLight( )
    {
    	// Unlike the other factories, this one builds no Shout3D node here and leaves the caches
    	// untouched.
    	return new PointLightWrapper();
    }

    @Override
	public final FaceSetAccessor createIndexedFaceSet( )
    {
    	IndexedFaceSet fs = new IndexedFaceSet();
    	browser.clearResourceCaches();
    	return new FaceSetNode(fs);
    }

    @Override
	public final FloatArrayHolder createCoordinate( )
    {
    	Coordinate coord = new Coordinate();
    	browser.clearResourceCaches();
    	return new CoordWrapper(coord);
    }
    @Override
	public final FloatArrayNode createTextureCoordinate( )
    {
    	TextureCoordinate uvcoords = new TextureCoordinate();
    	browser.clearResourceCaches();
    	return new TextureCoordinateNode(uvcoords);
    }

    @Override
	public final PickSource createPicker( )
    {
    	Picker picker = null;
    	// The picker comes from the applet rather than a constructor, so it is tied to this
    	// browser's renderer.
    	picker = browser.getNewPicker();
    	browser.clearResourceCaches();
    	return new PickerSelection(picker);
    }


    @Override
	public final Component getComponent( )
    {
    	// load attaches its mouse listeners to this same panel.
    	return browser.getPanel();
    }

	/**
	 * Only logs the change with the current thread; no state is updated.
	 */
	public void onFieldChange(Field field, Object component) {
		Log.log("[" + Thread.currentThread() + "]: FIELD_CHANGED " + field);
	}

	/**
	 * State 0 means the result was already reported, so repeat callbacks are ignored. In state 1
	 * an empty rootTransform gives status 2, otherwise status 1. State 2 always reports 1.
	 */
	public void onLoadDone(String url, boolean goodLoad, Object component) {
        if ( loadState2 == 0)
        {
        	return;
        }
        int status = 1;
    
        Node nodes[] = null;        
        if( loadState2 == 1)
        {
        	nodes = rootTransform.children.getValue();
        	if(nodes == null || nodes.length == 0){
        		status = 2;
        	}
		}

        // Reset before firing, so callbacks during or after the event are ignored until the next
        // load.
        loadState2 = 0;
        if ( listeners != null )   
			fireEvent(new ShapeEvent(this, status, component,url));
	}

	public boolean onDeviceInput(DeviceInput deviceInput, Object component) {
	    // Returns false for every device input and acts on none.
	    return false;
	}

	/**
	 * Implements TimerListener i/f.  i.e., this should be called 5 times/sec:
	 */
	@Override
	public void timeIntervalExpired(TimerEvent e) {
		// call Shout3d to render one frame:
		browser.renderOnce();
		renderCount++;
		if(renderCount >= 20) {
			// after 20 frames (approx. 4 sec) stop rendering again
			renderOnceTimer.stop();
		}
	}

    /**
     * Implements RenderObservers interface.  This is called right before a
     * frame is rendered.
     */
    public void onPreRender(Renderer renderer, Object o) {
        // notifyAll wakes every thread waiting on renderLock so it can re-read the flag; the
        // post-render callback does the same with false.
        synchronized(renderLock) {
            rendering = true;
            renderLock.notifyAll();
        }
    }

    /**
     * Implements RenderObservers interface.  This is called right after a
     * frame is rendered.
     */
    public void onPostRender(Renderer renderer, Object o) {
        synchronized(renderLock) {
            rendering = false;
            renderLock.notifyAll();
        }
    }
    
	/**
	 * Return instance of <code>Image</code> (best supported type may vary from
	 * implementation to implementation!)
	 */
	@Override
	public final Image createImage(int width, int height) {
		// The panel is cast to SceneHolder and renders the scene into an image of the requested
		// size.
		return ((SceneHolder)browser.getPanel()).renderToImage(width, height);
	}

}
