package com.belretra.x3d.java3d;

import com.belretra.util.ApplicationConfig;
import com.belretra.util.Utilities;
import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.vrml97.VrmlLoader;
import com.sun.j3d.loaders.vrml97.VrmlScene;
import com.sun.j3d.loaders.vrml97.impl.Background;
import com.sun.j3d.loaders.vrml97.impl.BaseNode;
import com.sun.j3d.loaders.vrml97.impl.BindableNode;
import com.sun.j3d.loaders.vrml97.impl.Field;
import com.sun.j3d.loaders.vrml97.impl.FieldArrayList;
import com.sun.j3d.loaders.vrml97.impl.MFFloat;
import com.sun.j3d.loaders.vrml97.impl.MFNode;
import com.sun.j3d.loaders.vrml97.impl.NavigationInfo;
import com.sun.j3d.loaders.vrml97.impl.SFBool;
import com.sun.j3d.loaders.vrml97.impl.SFFloat;
import com.sun.j3d.loaders.vrml97.impl.SFNode;
import com.sun.j3d.loaders.vrml97.impl.Scene;
import com.sun.j3d.loaders.vrml97.impl.TextureLoader;
import com.sun.j3d.loaders.vrml97.impl.Viewpoint;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.GraphicsConfigTemplate3D;
import javax.media.j3d.ImageComponent;
import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Locale;
import javax.media.j3d.Node;
import javax.media.j3d.SceneGraphObject;
import javax.media.j3d.Screen3D;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.View;
import javax.media.j3d.VirtualUniverse;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3f;

/** This class holds a viewable VRML scene. It can be added to any
  * Container or Frame as a vrml viewing Panel-component.
  * <p>
  *
  * Example :
  * <pre>
  * Frame f = new Frame( "MyVrmlApp");
  * Java3DViewerPanel vrml = new Java3DViewerPanel( browser );
  * vrml.initialize();
  * f.add( vrml, BorderLayout.CENTER );
  * </pre>
  *
  */
public class Java3DViewerPanel extends Panel {

  private static Logger log = Logger.getLogger("com.belretra.x3d.java3d.Java3DViewerPanel");

  private String filename = null;
  private Hashtable nodesByName;
  private Hashtable sceneNodesByName;
  private Java3DBrowser browser;

  /**
   * transformation stacks for Bindables
   */
  public Stack viewpointStack = new Stack();
  public Stack navigationStack = new Stack();
  public Stack backgroundStack = new Stack();
  private Vector viewpoints;
  private Vector sceneViewpoints;

  /**
   * The Java3D classes to render a VRML scene
   */
  public Locale locale;
  public Canvas3D canvas;   // on-screen canvas

  /*
   * A canvas3D to draw offScreen
   */
  public OffScreenCanvas3D offScreenCanvas;
  public View view;

  public BaseNode[] rootNodes;

  public BranchGroup sceneRoot;
  public TransformGroup viewTransform = new TransformGroup();

  private BranchGroup contentGroup;

  private AmbientLight ambientLight;
  private DirectionalLight headlight;

  public VrmlLoader loader;

  public Scene currentScene;

  private int status = 0; // 0 - not initialized;
  // 1 - nodes loaded
  // 2 - activated

  /**
   * option to handle off-screen reference image (snapshot) issue
   * - java-3D version 1.2.1 / 1.5 : memory size and width, height of reference can't be changed
   * - other versions : memory size and width, height of reference can be changed
   */
  private BranchGroup offScreenRoot = new BranchGroup();
  public int offScreenMode = -1;
  public int offScreenWidth = -1;
  public int offScreenHeight = -1;

  /**
   * Creates the panel for the given browser. The Java3D machinery
   * is built by initialize().
   */
  public Java3DViewerPanel( Java3DBrowser browser )
  {
    this.browser = browser; // The parent Browser
  }

  public final void addToLocale() {
    locale.addBranchGraph(sceneRoot);
  }

  /**
   * Loads a scene from a file without adding it to the universe's
   * branch graph.
   * @param filename the name or URL of the file to load nodes from
   * @return the root nodes read in, or null on error
   */
  public final BaseNode[] loadNodes(String filename) {
    BaseNode[] result = null;
    try{
      URL cwd = null;
      URL url;

      if(!Utilities.isUrl(filename))
        url = Utilities.getResource(filename);
      else
        url = new URL( filename );

      // loader.hH and loader.hI bracket readScene. If readScene throws, hI is not called.
      loader.hH();
      result = readScene( url );
      loader.hI();

    }catch(FileNotFoundException fne){
      log.log(Level.SEVERE, "", fne);
      return null;
    } catch ( ParsingErrorException pee ) {
      log.log(Level.SEVERE, "", pee);
      return null;
    } catch ( IncorrectFormatException ife ) {
      log.log(Level.SEVERE, "", ife);
      return null;
    } catch ( MalformedURLException mue ) {
      log.log(Level.SEVERE, "", mue);
    }
    // These fields are cleared only on success or a malformed URL; the other errors return before
    // reaching here.
    sceneNodesByName = null;
    sceneViewpoints = null;
    currentScene = null;
    return result;
  }

  /**
   * read a scene, return nodes parsed - does
   * not do anything with scene.
   * utility for separate nodes and scene file loading
   * @param url the URL to load the scene from
   * @return an array of BaseNodes read in
   */
  public final BaseNode[] readScene( URL url )
    throws FileNotFoundException
  {
    Hashtable ret = new Hashtable();

    VrmlScene scene = ( VrmlScene ) loader.load( url );
    currentScene = scene.a;

    BaseNode[] result
      = new BaseNode[ currentScene.aF.size() ];
    for ( int i = 0; i < result.length; i ++ ) {
      result[ i ] =
        ( BaseNode ) currentScene.aF.elementAt( i );
    }

    sceneNodesByName = currentScene.l;
    sceneViewpoints = currentScene.Q;
    return result;
  }

  /**
   * Loads the scene from a URL or file name; names without a protocol
   * are resolved against the working directory.
   */
  public final void loadFile(String filename) throws FileNotFoundException, MalformedURLException {
    URL url = null;
    try{
        url = new URL(filename);
    }catch(MalformedURLException me){
        String mess = me.getMessage();
        // Only a URL without a protocol falls back to a file under user.dir. For example,
        // "scenes/a.wrl" becomes a file URL in the working directory. Other malformed URLs are
        // rethrown.
        if(mess != null && mess.indexOf("no protocol")>=0)
        url = new java.io.File(System.getProperty("user.dir"), filename).toURI().toURL();
        else
        throw me;
    }
    loadUrl(url);
  }

  /**
   * Loads the scene at the given URL into this panel. A scene that
   * replaces a previous one is activated immediately.
   * @param url the scene to load, and substitute for the current scene
   */
  public final void loadUrl( URL url )
    throws FileNotFoundException, ParsingErrorException, IncorrectFormatException
  {
    // filename is set only after a successful loadUrl. The first scene therefore waits for
    // activateScene, while later scenes replace the old one and are activated here.
    boolean replaceCurrent = ( filename != null );
    status = 0;

    String newName = url.getFile();

    currentScene = null;

    // The new scene is read before the old root is detached, so a read that throws leaves the
    // current scene graph attached.
    BaseNode[] newRootNodes = readScene( url );

    if ( replaceCurrent ) {
      // Detaching a live group requires the ALLOW_DETACH capability set in activateScene.
      sceneRoot.detach();
    }
    rootNodes = newRootNodes;
    sceneRoot = new BranchGroup();
    for ( int i = 0; i < rootNodes.length; i ++ ) {
      SceneGraphObject sg;
      // Only parts that are Java3D Nodes can be children of the branch group; other objects are
      // skipped.
      if ( ( sg = rootNodes[ i ].a() ) instanceof Node ) {
        sceneRoot.addChild( (Node) sg );
      }
    }
    filename = newName;
    nodesByName = sceneNodesByName;

    viewpoints = sceneViewpoints;
    // set up to intial viewpoint
    if (viewpoints != null && viewpoints.size() != 0) {
      // The first viewpoint and first NavigationInfo are applied directly, without being pushed on
      // the bind stacks.
      setViewTransform( (TransformGroup) ((Viewpoint)viewpoints.get( 0 ) ).a() );
    }
    if ( currentScene.aG != null
         && currentScene.aG.size() > 0 ) {
      applyNavigationInfo( (NavigationInfo)currentScene.aG.get( 0 ) );
    }
    status = 1;

    if ( replaceCurrent ) {
      // set the capabilities of the new scene root and add it to the locale
      activateScene();
    }
    // currentScene is cleared again because it is only valid during a load.
    currentScene = null;
  }

  /**
   * Makes the loaded scene active by adding it to the locale. Does nothing
   * unless a scene has been loaded and not yet activated.
   */
  public final void activateScene() {
    // Capabilities must be set before the group becomes live. ALLOW_DETACH allows the detach in
    // loadUrl, and the children capabilities allow setContentGroup to add to a live root.
    if ( status == 1 ) {
      sceneRoot.setCapability(sceneRoot.ALLOW_DETACH);
      sceneRoot.setCapability(sceneRoot.ALLOW_CHILDREN_WRITE);
      sceneRoot.setCapability(sceneRoot.ALLOW_CHILDREN_EXTEND);
      addToLocale();
      // Status 2 prevents a second addBranchGraph of the same root.
      status = 2;
    }
  }


  /**
   * Add a vector of nodes to the nodesByName hashtable
   * - don't set up scripts, parse fields
   */
  public final void registerNodes(BaseNode[] nodes) {
    for ( int i = 0; i < nodes.length; i ++ ) {
      registerNode( nodes[ i ] );
    }
  }


  /**
   * Add all nodes reachable from the node to the nodesByName hashtable
   * - don't set up scripts, parse fields
   */
  public final void registerNode( BaseNode node ) {
    if ( node == null ) {
      return;
    }

    String name;
    if ( ( name = node.Y ) != null ) {
      // The ay counter makes a node reachable by several paths enter the table only once. Children
      // are still walked on every visit, so their counters rise once per path.
      if ( node.ay == 0 ) {
        // first time encountering this node with this name
        Object ret;
        // On a name clash put has already replaced the old value with this node. The value is then
        // rebuilt as an ArrayList holding the earlier node or nodes plus this one, and stored
        // again.
        if ( ( ret = nodesByName.put( name, node ) ) != null ) {
          // a clash
          ArrayList nodeList;
          if ( ret instanceof BaseNode ) {
            nodeList = new ArrayList( 2 );
            nodeList.add( ret );
          }
          else {
            // else its an ArrayList
            nodeList = ( ArrayList ) ret;
          }
          nodeList.add( node );
          // put it back again
          nodesByName.put( name, nodeList );
        }
      }
    }
    node.ay ++;
    if ( !( node instanceof com.sun.j3d.loaders.vrml97.impl.Node ) ) {
      return;
    }
    com.sun.j3d.loaders.vrml97.impl.Node aNode = ( com.sun.j3d.loaders.vrml97.impl.Node ) node;

    FieldArrayList aList = aNode.a_24;
    int num = aList.size;
    for ( int i = 0; i < num; i ++ ) {
      Field childField;
      if ( ( childField = aList.a( i ) ) instanceof SFNode ) {
        registerNode( ( (SFNode) childField ).e );
      }
      else if ( childField instanceof MFNode ) {
        BaseNode[] n;
        if ( ( n = ( (MFNode) childField ).b ) != null ) {
          for ( int j = 0; j < n.length; j ++ ) {
            registerNode( n[ j ] );
          }
        }
      }
    }
  }

  /*
   * Remove a vector of nodes from the nodesByName hashtable
   * - does not do anything with scripts
   */
  public final void unregisterNodes(BaseNode[] nodes) {
    for ( int i = 0; i < nodes.length; i ++ ) {
      unregisterNode( nodes[ i ] );
    }
  }


  /*
   * Remove all nodes reachable from the node from the nodesByName hashtable
   * - does not do anything with scripts
   */
  public final void unregisterNode( BaseNode node ) {
    if ( node == null ) {
      return;
    }

    String name = node.Y;

    // An entry is removed only when the counter falls back to zero, matching the single insertion
    // in registerNode. A single-node value is dropped outright. A list loses this node and is
    // stored again while non-empty, still as a list even with one element left.
    node.ay--;

    Object val;
    if  ( name != null && node.ay == 0 && (val = nodesByName.remove( name )) != null) {

      if ( val instanceof ArrayList) {
        ArrayList isList = (ArrayList) val;
        isList.remove( node );
        if ( isList.size() > 0) {
          // put it back in with 1 less in list
          nodesByName.put( name, isList);
        }
      }
    }

    if (!(node instanceof com.sun.j3d.loaders.vrml97.impl.Node) )
      return;

    com.sun.j3d.loaders.vrml97.impl.Node aNode = (com.sun.j3d.loaders.vrml97.impl.Node) node;

    FieldArrayList aList = aNode.a_24;
    int num = aList.size;
    for ( int i = 0; i < num; i ++ ) {
      Field childField;
      if ( ( childField = aList.a( i ) ) instanceof SFNode ) {
        unregisterNode( ( (SFNode) childField ).e );
      }
      else if ( childField instanceof MFNode ) {
        BaseNode[] n;
        if ( ( n = ( (MFNode) childField ).b ) != null ) {
          for ( int j = 0; j < n.length; j ++ ) {
            unregisterNode( n[ j ] );
          }
        }
      }

    }
  }


  /**
   * Notified by node when set_bind or isBound changes
   */
  public final void setBound( BindableNode node, boolean bind ) {
    Stack stack = null;
    if ( node instanceof Viewpoint ) {
      stack = viewpointStack;
    }
    else if ( node instanceof Background ) {
      stack = backgroundStack;
    }
    else if ( node instanceof NavigationInfo) {
      stack = navigationStack;
    }
    if ( bind ) {
      // Only Viewpoint, Background and NavigationInfo have stacks; other bindables are logged and
      // ignored.
      if ( stack == null ) {
        log.severe("Bind called on bindable with null stack");
        return;
      }
      BindableNode top = ( stack.empty() ) ? null : (BindableNode) stack.peek();
      // Binding the node already on top is a no-op. Otherwise the node is moved, not duplicated,
      // so each node appears on the stack at most once.
      if ( top != node ) {
        // move the node to the top of the stack
        if ( stack.contains( node ) ) {
          // was already on stack
          stack.removeElement( node );
        }
        stack.push( node );
        applyBinding( stack );
      }
    }
    else {
      // unbinding
      if ( stack == null ) {
        return; // alredy null
      }
      if ( !stack.empty() && ( BindableNode ) stack.peek() == node ) {
        // reset to the bound transformation to
        // the next valid transformation on the stack
        stack.pop();
        // The recursive bind on the new top changes nothing, because it is already on top. The
        // applyBinding below is what applies it. When the stack empties, the last applied binding
        // stays in effect.
        BindableNode top = ( stack.empty() ) ? null : ( BindableNode ) stack.peek();
        if ( top != null ) {
          /* send setBind TRUE event   */
          setBound( top, true );
        }
        applyBinding( stack );
      }
      else {
        // is unbinding something that's lower down in
        // the stack - presumably
        if ( stack.contains( node ) ) {
          stack.removeElement( node );
        }
      }
    }
  }

  public final void applyBinding( Stack stack) {
    if (stack == viewpointStack) {
      Viewpoint vp;
      if ( !viewpointStack.empty() && ( vp = (Viewpoint)viewpointStack.peek() ) != null ) {
        setViewTransform( (TransformGroup) vp.a() );
      }
    }
    else if (stack == navigationStack) {
      NavigationInfo ni;
      if ( !navigationStack.empty() && ( ni = (NavigationInfo) navigationStack.peek() ) != null ) {
        applyNavigationInfo( ni );
      }
    }
    else if (stack == backgroundStack) {
      // background
      Background b;
      if ( !backgroundStack.empty() && ( b = (Background) backgroundStack.peek() ) != null ) {
        setContentGroup( b.c_3 );
      }
    }
  }

  public final void setViewTransform( TransformGroup vp ) {
    Transform3D viewTransform3D = new Transform3D();
    Vector3f trans = new Vector3f();
    vp.getTransform( viewTransform3D );

    this.viewTransform.setTransform( viewTransform3D );

  }

  public final void applyNavigationInfo( NavigationInfo ni ) {
    boolean headlight = ( (SFBool) ni.b( "headlight" )).value;
    // One headlight flag switches both the directional and the ambient light; both had
    // ALLOW_STATE_WRITE set in initialize so this works while they are live.
    this.headlight.setEnable( headlight);
    ambientLight.setEnable( headlight);
    MFFloat avatarSize = (MFFloat) ni.b( "avatarSize" );
    double frontClipDistance;
    if (avatarSize.getSize() > 0) {
      // Front clip is half the first avatarSize value, or 0.125 when avatarSize is empty.
      frontClipDistance = avatarSize.a( 0 ) / 2d;
    }
    else {
      frontClipDistance = .010 * 12.5;
    }
    view.setFrontClipDistance( frontClipDistance );
    SFFloat visibilityLimit = (SFFloat) ni.b( "visibilityLimit" );
    double backClipDistance;
    if ( visibilityLimit.value > 0d ) {
      backClipDistance = visibilityLimit.value;
    }
    else {
      // infinite, but back clip has to be finite
      backClipDistance = frontClipDistance * 2999d;
    }
    view.setBackClipDistance(backClipDistance);
  }


  /**
   * Notified by Background when this BC has an effect on
   * the color of the scene
   */
  public final void setContentGroup(BranchGroup bg) {
    if ( contentGroup != null ) {
      // Only one content group is attached at a time; the previous one is detached before the new
      // one is added under sceneRoot.
      contentGroup.detach();
    }
    contentGroup = bg;
    sceneRoot.addChild( contentGroup );
  }


  /**
   * Returns the node with the given name
   */
  public final BaseNode findNode( String nodeName ) {
    if ( nodeName == null ) {
      return null;
    }
    Object obj = nodesByName.get( nodeName );
    // some names are not unique (defined as shapes with USE) and
    // have 1 or more nodes bound to the same name - handle that
    if ( obj != null && obj instanceof ArrayList ) {
      ArrayList nodeList = (ArrayList)obj;
      // dealing with instances, so just return the first one
      obj = nodeList.get( 0 );
    }
    return ( BaseNode ) obj;
  }

  /**
   * Create the java3D machinery, two canvas one for screen one for off-Screen
   *
   */
  public final void initialize() 
  {
   
      BoundingSphere sphere = new BoundingSphere(
          new Point3d( 0.0, 0.0, 0.0),
          Double.MAX_VALUE);

      setLayout( new BorderLayout());

      // Create a simple Canvas3D
      // ...for 3D display
      GraphicsConfiguration onScreenGC =
        SimpleUniverse.getPreferredConfiguration();

      canvas = new Canvas3D( onScreenGC );

      add( "Center", canvas );

      // What are the limit fot texture on the 3D card
      Map cProp = canvas.queryProperties();
      Integer maxW = (Integer) cProp.get("textureWidthMax");
      Integer maxH = (Integer) cProp.get("textureHeightMax");
      Dimension maxDimension = new Dimension(maxW.intValue(),maxH.intValue());

      // Texture size limits of the card are read from the canvas and passed to TextureLoader.a.
      TextureLoader.a(maxDimension);

      // Create a SimpleUniverse object
      SimpleUniverse universe = new SimpleUniverse( canvas );

      locale = universe.getLocale();

      view = universe.getViewer().getView();

      // Create the off-screen canvas
      offScreenCanvas = new OffScreenCanvas3D(onScreenGC,true);

      // The off-screen canvas shares the view, so snapshots show the current viewpoint. The Java3D
      // off-screen Screen3D needs its pixel and physical sizes set before rendering, and they are
      // copied from the on-screen one.
      view.addCanvas3D(offScreenCanvas);

      Screen3D sOn = canvas.getScreen3D();
      Screen3D sOff = offScreenCanvas.getScreen3D();

      sOff.setSize(sOn.getSize());

      sOff.setPhysicalScreenWidth (sOn.getPhysicalScreenWidth ());
      sOff.setPhysicalScreenHeight (sOn.getPhysicalScreenHeight ());

    // These are defaults until a NavigationInfo is applied.
    view.setFrontClipDistance( 0.01f );
    view.setBackClipDistance( 5000 );

      // This replaces the TransformGroup created with the field. setViewTransform writes into the
      // platform transform, so a viewpoint moves the camera. The lights and mouse behavior added
      // below move with the viewer.
      viewTransform =
        universe.getViewingPlatform().getViewPlatformTransform();

    BranchGroup objRoot = new BranchGroup();

    // Install mouse navigation
    objRoot.addChild(new MouseInputBehavior(browser));

    Color3f lightColor = new Color3f(1f, 1f, 1f);

    ambientLight = new AmbientLight(true, lightColor);
    ambientLight.setCapability( AmbientLight.ALLOW_STATE_WRITE );

    headlight = new DirectionalLight();
    headlight.setColor( new Color3f(1f, 1f, 1f) );
    headlight.setCapability( DirectionalLight.ALLOW_STATE_WRITE );
    // An infinite radius lets the headlight reach every object regardless of scene size.
    headlight.setInfluencingBounds( sphere );
    objRoot.addChild(headlight);
    objRoot.addChild(ambientLight);

    viewTransform.addChild(objRoot);

    loader = new VrmlLoader( true );

  }

  /**
   * appends pairs of "key = value" to the buffer where key locations match
   * one of the keys given in the keyPatterns array. Values in the array
   * can be wild-card, e.g. with embedded '*' characters. a pattern must
   * only have 1 '*' character, in the last character position.
   * All remaining keys of the map are appended at the end.
   */
  private static void appendMatchingProperties(StringBuffer buf, Map map, String[] keyPatterns) {
    // sort keys,
    List matches = new ArrayList(map.keySet());
    // Keys are sorted, so prefix matches and the trailing remainder come out in natural order.
    Collections.sort(matches);
    // used to prevent multiple entries for same key
    Set seen = new HashSet();
    for (int i = 0; i < keyPatterns.length; i++) {
      int l = keyPatterns[i].length();
      int starLoc = keyPatterns[i].indexOf('*');
      if (starLoc < 0) {
        // find matching key
        String key = keyPatterns[i];
        if (!seen.contains(key)) {
          // An exact key is written even when the map lacks it, giving "key = null".
          buf.append(key + " = " + map.get(key) + "\n");
          seen.add(key);
        }
      } else if (starLoc == l-1) {
        // we only deal with location at very end
        String prefix = keyPatterns[i].substring(0, l-1);
        for (Iterator it = matches.iterator(); it.hasNext(); ) {
          String key = (String) it.next();
          if (key.startsWith(prefix)) {
            if (!seen.contains(key)) {
              buf.append(key + " = " + map.get(key) + "\n");
              seen.add(key);
            }
          }
        }
      } else {
        // report problem with key pattern in buffer
        buf.append(keyPatterns[i] + " = ERROR: KEY WITH EMBEDDED WILD CARD IGNORED\n");
        continue;
      }
    }
    // and put any remaining properties, in natural order, at the end.
    for (Iterator it2 = matches.iterator(); it2.hasNext(); ) {
      String key = (String) it2.next();
      if (!seen.contains(key)) {
        buf.append(key + " = " + map.get(key) + "\n");
      }
    }
  }

  public static String getJava3DInfo() {
    VirtualUniverse vu = new VirtualUniverse();
    java.util.Map props = VirtualUniverse.getProperties();
    String[] uniProps = {
      "j3d.version",
      "j3d.vendor",
      "j3d.specification.version",
      "j3d.specification.vendor",
      "j3d.*",
    };
    StringBuffer result = new StringBuffer();
    appendMatchingProperties(result, props, uniProps);
    result.append("\n");

    GraphicsConfigTemplate3D gc3D = new GraphicsConfigTemplate3D();
    gc3D.setStereo(GraphicsConfigTemplate3D.PREFERRED);
    gc3D.setSceneAntialiasing(GraphicsConfigTemplate3D.PREFERRED);

    GraphicsDevice graphicsDevice = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
    GraphicsConfiguration config =
        graphicsDevice.getBestConfiguration(gc3D);

    Canvas3D onScreenCanvas = new Canvas3D(config);

    props = onScreenCanvas.queryProperties();
    String[] canvasProps = new String[]{
      "native.*"
      ,"doubleBufferAvailable"
      ,"stereoAvailable"
      ,"sceneAntialiasing*"
      ,"compressedGeometry.majorVersionNumber"
      ,"compressedGeometry.minorVersionNumber"
      ,"compressedGeometry.*"
      ,"textureUnitStateMax"
      ,"textureWidthMax"
      ,"textureHeightMax"
      ,
    };
    appendMatchingProperties(result, props, canvasProps);
    return result.toString();
  }

  private static boolean useJava3DBrowser() {
    boolean result = false;
    String s = ApplicationConfig.getProperty("Setup3D.selectedBrowser");
    if (s != null) {
      int i = Integer.parseInt(s);
      // Only the value "1" selects the Java3D browser; a missing property gives false.
      result = i == 1;
    }
    return result;
  }

  public final Image snapshot(int width, int height) {
    // The mode is decided once, on the first snapshot: -1 means undecided, 1 means fixed size and
    // 0 means free size. In mode 1 the first call's size is kept, so a later 320x240 request after
    // a first 640x480 one still renders 640x480.
    if (offScreenMode == -1) {
      // The specification version is checked only when setup selects a browser other than 1; with
      // browser 1 the mode is always 0.
      if (useJava3DBrowser() == false) {
      // default to version 1.2 when the package reports no version
      String JAVA3D_VERSION = "1.2";

      // Retrieve from package
      Package j3dPackage = Package.getPackage("javax.media.j3d");
      if (j3dPackage != null) {
          JAVA3D_VERSION = j3dPackage.getSpecificationVersion();
      }

      // 1.2.1 or 1.5 (not modify offscreen imaging memory without re-alloc)
      if (JAVA3D_VERSION.equals("1.2") || JAVA3D_VERSION.equals("1.5")) {
        offScreenMode = 1;
        offScreenWidth = width;
        offScreenHeight = height;
        log.severe("Java3D: assuming D3D v1.2.1 / 1.5, offscreen memory and size must be kept constant.");
      }
      else {
        offScreenMode = 0;
      }     }
   else {
     offScreenMode = 0;
   }
    }

    if (offScreenMode == 1) {
      width = offScreenWidth;
      height = offScreenHeight;
    }

    BufferedImage bImage = offScreenCanvas.renderImage(width, height);

    view.removeCanvas3D(offScreenCanvas);
    view.addCanvas3D(offScreenCanvas);

    // In mode 0 a 1x1 buffer replaces the full-size one, so the canvas does not keep holding the
    // last snapshot's buffer between calls.
    if (offScreenMode == 0) {
      // Replace the off-screen buffer by a dummy 1x1 buffer
      BufferedImage bufImage = new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB);

      ImageComponent2D buffer = new ImageComponent2D(ImageComponent.FORMAT_RGB, bufImage);
      buffer.setCapability(ImageComponent.ALLOW_IMAGE_READ);
      offScreenCanvas.setOffScreenBuffer( buffer );

    }

    return bImage;
  }

  /**
   * Canvas that renders the view into an off-screen image
   */
  public class OffScreenCanvas3D extends Canvas3D {

    public OffScreenCanvas3D( GraphicsConfiguration gc, boolean offScreen )
    {
      super( gc, offScreen );
    }

    public final BufferedImage renderImage(int width, int height)
    {
      Screen3D sOff = getScreen3D();
      Dimension sz = sOff.getSize();
      double aspect = (double)sz.width/sz.height;
      double reqAspect = (double)width/height;
      // The off-screen Screen3D is resized to keep its own aspect ratio while covering the
      // requested size. For example, a 1000x500 screen (aspect 2.0) and a 400x400 request (aspect
      // 1.0) give 800x400.
      if(reqAspect<aspect)
        sOff.setSize((int)(height*aspect),height);
      else
        sOff.setSize(width,(int)(width/aspect));

      BufferedImage bImage = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);

      ImageComponent2D buffer = new ImageComponent2D(ImageComponent.FORMAT_RGB, bImage);
      buffer.setCapability(ImageComponent.ALLOW_IMAGE_READ);
      setOffScreenBuffer( buffer );

      // Draw into off-screen buffer
      renderOffScreenBuffer();
      waitForOffScreenRendering();

      bImage = (BufferedImage) buffer.getImage();

      return bImage;
    }
  }

}
