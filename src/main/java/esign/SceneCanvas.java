package esign;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

/**
 * A viewer of a model: the parts made by its element factory, a root figure painted on a Swing pane, and the
 * mouse and key events of the pane passed to the tool manager.
 */
public class SceneCanvas implements Canvas2
{
	/** The Swing component the figures are painted on. */
	public JComponent pane;
	/** The figure painted on the pane, or null. */
	public Figure root;
	public ElementFactory elementFactory;
	public Object source;
	public KeyHandler keyHandler;
	public ToolManager toolManager;

	private final Map partMap = new HashMap();
	private final Map properties = new HashMap();
	private final Map resolvers = new HashMap();
	private EditPart contents;
	private EditPart focusedPart;

	@Override
	public void attach(Container container)
	{
		pane = new JComponent()
		{
			@Override
			protected void paintComponent(Graphics g)
			{
				if (root != null) {
					ClipTranslatingGraphics graphics = new ClipTranslatingGraphics((Graphics2D)g.create());
					root.paint(graphics);
					graphics.dispose();
				}
			}
		};
		MouseAdapter mouse = new MouseAdapter()
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				if (toolManager != null) toolManager.mousePressed2(e, SceneCanvas.this);
			}

			@Override
			public void mouseReleased(MouseEvent e)
			{
				if (toolManager != null) toolManager.mouseReleased(e, SceneCanvas.this);
			}

			@Override
			public void mouseDragged(MouseEvent e)
			{
				if (toolManager != null) toolManager.mouseDragged2(e, SceneCanvas.this);
			}

			@Override
			public void mouseMoved(MouseEvent e)
			{
				if (toolManager != null) toolManager.mouseMoved(e, SceneCanvas.this);
			}
		};
		pane.addMouseListener(mouse);
		pane.addMouseMotionListener(mouse);
		pane.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				if (keyHandler == null || !keyHandler.onKeyPressed(e))
					if (toolManager != null) toolManager.keyPressed(e, SceneCanvas.this);
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				if (keyHandler == null || !keyHandler.onKeyReleased(e))
					if (toolManager != null) toolManager.keyReleased(e, SceneCanvas.this);
			}
		});
		pane.setFocusable(true);
		container.add(pane);
	}

	/** Repaints the pane. */
	public final void redraw()
	{
		if (pane != null)
			pane.repaint();
	}

	/** Shows the figure as the root. */
	public final void applySettings(Figure figure)
	{
		root = figure;
		redraw();
	}

	/** Returns the parts by the visual they show. */
	public final Map getPartMap()
	{
		return partMap;
	}

	@Override
	public final void setSource(Object model)
	{
		source = model;
		contents = null;
	}

	@Override
	public final void setElementFactory(ElementFactory factory)
	{
		elementFactory = factory;
	}

	@Override
	public final void attachBindings(SegmentTree bindings)
	{
		keyHandler = bindings;
	}

	@Override
	public final List getItems()
	{
		return new ArrayList(partMap.values());
	}

	@Override
	public final java.awt.Component getComponent()
	{
		return pane;
	}

	@Override
	public final Map getResolvers()
	{
		return resolvers;
	}

	@Override
	public final Collection getLayers()
	{
		return root == null ? new ArrayList() : root.getChildren();
	}

	@Override
	public final void setCursor(Cursor cursor)
	{
		if (pane != null)
			pane.setCursor(cursor);
	}

	@Override
	public final Object getProperty(Object key)
	{
		return properties.get(key);
	}

	public final void setProperty(Object key, Object value)
	{
		properties.put(key, value);
	}

	@Override
	public final void attachToolManager(ToolManager manager)
	{
		toolManager = manager;
	}

	@Override
	public final KeyHandler getKeyHandler()
	{
		return keyHandler;
	}

	@Override
	public final void flush()
	{
		redraw();
	}

	@Override
	public final EditPart getHoveredPart()
	{
		return focusedPart;
	}

	@Override
	public final void setFocusedPart(EditPart part)
	{
		focusedPart = part;
	}

	/** Returns the part of the model, made by the element factory when first asked. */
	@Override
	public final EditPart getDefaultSelection()
	{
		if (contents == null && elementFactory != null && source != null)
			contents = elementFactory.transform(null, source);
		return contents;
	}

	/** The pane shows the whole scene. */
	@Override
	public final void focus(EditPart part)
	{
	}

	/** Returns the part of the model unless excluded or refused; the scene's parts are not hit-tested one by one. */
	@Override
	public final EditPart collectMatching(Position position, Collection exclude, ItemFilter filter)
	{
		EditPart part = getDefaultSelection();
		if (part == null || exclude.contains(part) || (filter != null && !filter.accept(part)))
			return null;
		return part;
	}
}
