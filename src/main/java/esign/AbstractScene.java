/*
 * Provides a base scene that is set up in two phases after its root node is made to wrap the scene
 * itself. initialize asks the subclass for a component, wraps it in a new DefaultValueProvider and
 * installs that provider, then registers tools, runs initComponents and applies the bindings.
 * install builds a SceneCanvas on the container, feeds it the model and an element factory, adds
 * it to the view manager and attaches the same bindings tree, so bindings is shared by the value
 * provider and the viewer.
 */
package esign;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

/**
 * A base scene implementation.
 *
 */
public abstract class AbstractScene
    extends ViewBase
{
    public Canvas2 viewer;

    public PaletteRoot theme;
    public SegmentTree bindings = new SegmentTree();

    public AbstractScene()
    {
        setRoot( new ObjectNode( this ) );
    }

    public final Object getService( final Class type )
    {
        // Workbench lookups are answered from the value provider's properties under the key
        // Workbench.class.toString(), so they depend on initialize having set the provider; every
        // other type goes to the superclass.
        if( type == Workbench.class )
            return valueProvider.getProperty( Workbench.class.toString() );
        else
            return super.getService( type );
    }

    public PaletteRoot createContent()
    {
        if( theme == null )
            theme = PaletteFactory.createPalette();
        return theme;
    }

    public final void registerBindings()
    {
        valueProvider.applyBindings( bindings );
    }

    public abstract Component createComponent();

    public final void initialize( Container view )
    {
        final ValueProvider handle = new DefaultValueProvider();

        final Component display = createComponent();
        handle.setComponent( display );

        // The cast requires createComponent to return a Display; any other component throws
        // ClassCastException here.
        final Display control = (Display)display;
        control.view.pane.setOpaque( false );

        // The provider is set before registerTools, which reads valueProvider to add its
        // controller and handler.
        setValueProvider( handle );
        registerTools();
        initComponents();
        registerBindings();
    }

    public void registerTools()
    {
        super.registerTools();

        final ValueProvider handle = valueProvider;
        final ActionController controller = new ActionController();
        final Settings2 attributes = (Settings2)controller.getSettings();
        attributes.active = false;

        final List actions = new ArrayList( 3 );
        actions.add( Workbench.PRIMARY_ACTION );
        actions.add( Workbench.SECONDARY_ACTION );
        actions.add( Workbench.TERTIARY_ACTION );

        Tool newTool = new NewTool( controller.context );
        Tool zoomOut = new ZoomOutAction( controller.context );
        getTools().put( newTool.id, newTool );
        getTools().put( zoomOut.id, zoomOut );

        handle.addController( controller );
        handle.addHandler( new SceneHandler() );
    }

    public final void install( Container view )
    {
        viewer = new SceneCanvas();
        viewer.attach( view );
        installHandlers();
        attachViewer();
        bindEvents();
    }

    public final void installHandlers()
    {
        viewer.setSource( model );
        viewer.setElementFactory( new ElementFactory() );
    }

    public final void attachViewer()
    {
        getViewManager().addView( viewer );
    }

    public final void bindEvents()
    {
        viewer.attachBindings( bindings );
    }
}
