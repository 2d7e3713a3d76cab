package esign;

import java.awt.EventQueue;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Defers the update requests for {@link Figure} components.
 * <p>
 * Dirty regions and components to validate are accumulated into
 * {@link #pendingBounds pendingBounds} and
 * {@link #invalidComponents invalidComponents}, respectively, and then
 * processed by a {@link Runnable} delivered to the event queue with
 * {@link EventQueue#invokeLater(Runnable) EventQueue.invokeLater}.
 */
public final class DeferredUpdater extends UpdateManager {
	/**
	 * Whether the processing is currently running.
	 */
	private boolean running;

	/**
	 * Whether the processing has been scheduled on the event queue.
	 */
	private boolean scheduled = false;

	/**
	 * Task run once after the pending updates have been processed.
	 */
	private ChainedTask pendingTask;

	/**
	 * The root component that is painted.
	 */
	private Figure rootComponent;

	/**
	 * Provides the graphics for display updates.
	 */
	private RenderTarget updateHandler;

	/**
	 * Components to validate in the next update pass.
	 * 
	 * @see Figure#validate()
	 */
	private List invalidComponents = new ArrayList();

	/**
	 * Cumulative dirty region flushed in the next update pass, built from the
	 * {@link #pendingBounds pendingBounds}.
	 */
	private IntRect pendingRegion;

	/**
	 * Dirty bounds per component, accumulated until the next update pass.
	 */
	private Map pendingBounds = new HashMap();

	@Override
	public synchronized final void addDirtyRegion(Figure child, int x, int y,
			int w, int h) {

		if (w == 0 || h == 0 || !child.isShowing()) {
			return;
		}

		IntRect region = (IntRect) pendingBounds.get(child);
		if (region == null) {
			pendingBounds.put(child, new IntRect(x, y, w, h));
		} else {
			region.union(x, y, w, h);
		}
		scheduleProcessing();
	}

	@Override
	public synchronized final void addInvalidComponent(Figure component) {
		if (!invalidComponents.contains(component)) {
			scheduleProcessing();
			invalidComponents.add(component);
		}
	}

	private Graphics2 computeUpdate(IntRect region) {
		if (updateHandler == null)
			return null;
		else
			return updateHandler.beginPaint(region);
	}

	/**
	 * Paints the root component onto the given graphics.
	 */
	@Override
	public final void paint(Graphics2D graphics2D) {
		ClipTranslatingGraphics g = new ClipTranslatingGraphics(graphics2D);

		if (!running) {

			Map components = new HashMap();
			IntRect clipBounds = g.getClipBounds(new IntRect());
			components.put(rootComponent, clipBounds);
		}

		rootComponent.paint(g);
		g.dispose();
	}
	
	/**
	 * Validates the invalid components, repaints the dirty regions and then
	 * runs the pending task, unless updates are suspended or already running.
	 */
	@Override
	public synchronized final void processUpdates() {
		if (!suspended) {
			if (running)
				return;
			running = true;
			try {

				validateInvalidComponents();

				scheduled = false;
				flushPendingBounds();

				if (pendingTask != null) {
					ChainedTask keyTask = pendingTask;
					pendingTask = null;
					keyTask.run();
					if (pendingTask != null)
						scheduleProcessing();

				}

			} finally {
				running = false;
			}
		}
	}

	/**
	 * Validate all components.
	 * 
	 * @see #addInvalidComponent(Figure)
	 * @see Figure#validate()
	 */
	private void validateInvalidComponents() {
		if (!invalidComponents.isEmpty()) {
			try {
				for (int i = 0; i < invalidComponents.size(); i++) {
					Figure component = (Figure) invalidComponents.get(i);
					invalidComponents.set(i, null);
					component.validate();
				}
			} finally {
				invalidComponents.clear();
			}
		}
	}

	/**
	 * Marks the region of the root component dirty and processes the updates
	 * immediately.
	 */
	@Override
	public final synchronized void repaintRegion(IntRect region) {
		addDirtyRegion(rootComponent, region);
		processUpdates();
	}

	private void scheduleProcessing() {
		if (!scheduled) {
			queueProcessing();
			scheduled = true;
		}
	}

	private void queueProcessing() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public final void run() {
				processUpdates();
			}
		});
	}

	private void disposeUpdate(Graphics2 g) {
		g.dispose();
		updateHandler.endPaint();
	}

	/**
	 * Clips each pending dirty region by the bounds of its component and its
	 * ancestors, merges them into one region and repaints it.
	 */
	private final void flushPendingBounds() {
		for (Iterator iter = pendingBounds.keySet().iterator(); iter.hasNext();) {
			Figure child = (Figure) iter.next();
			Figure component = child.getParent();
			IntRect region = (IntRect) pendingBounds.get(child);
			region.intersect(child.getBounds());
			while (!region.isEmpty() && component != null) {
				component.translateToParent((Translatable) region);
				region.intersect(component.getBounds());
				component = component.getParent();
			}
			if (pendingRegion == null) {
				pendingRegion = new IntRect(region);
			} else {
				pendingRegion.union(region);
			}
		}

		if (!pendingBounds.isEmpty()) {
			pendingBounds = new HashMap();
		}

		if (pendingRegion != null && !pendingRegion.isEmpty()) {
			Graphics2 g = computeUpdate(pendingRegion);
			if (g != null) {
				rootComponent.paint(g);

				disposeUpdate(g);
			}
		}
		pendingRegion = null;
	}

	@Override
	public final void setUpdateHandler(RenderTarget handler) {
		updateHandler = handler;
	}

	@Override
	public final void setRootComponent(Figure component) {
		rootComponent = component;
	}
}
