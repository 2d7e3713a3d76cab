/*
 * Shout3D panel that can render its scene into an offscreen Image. renderToImage points the shared
 * RedirectingGraphics at a new image, registers this panel as a render observer and waits until
 * onPostRender reports a finished frame, then switches drawing back to the screen. The flags and
 * imageSize are read and written under this object's monitor, which coordinates the calling thread
 * with the rendering thread through wait and notifyAll.
 */
package esign;

import com.belretra.util.Log;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import shout3d.Shout3DApplet;
import shout3d.Shout3DPanel;
import shout3d.core.Renderer;

public final class SceneHolder extends Shout3DPanel {
	public RedirectingGraphics offscreenGraphics = null;
	public Dimension imageSize = null;
	public boolean renderRequested = false;
	public boolean renderFinished = false;
	public boolean captureRequested = false;
	public Dimension cachedSize = null;
	public boolean sizeRequested = false;
	public boolean pending = false;
	private SyncedShout3DApplet applet;

	public SceneHolder(Shout3DApplet applet) {
		super(applet);
		// The applet must be a SyncedShout3DApplet; any other type makes this cast throw
		// ClassCastException.
		this.applet = (SyncedShout3DApplet) applet;
	}

	public final void customInitialize() {
		applet.setInitialized(true);
	}

	public final void onPostRender(Renderer renderer, Object param) {
		if (imageSize != null)
			synchronized (this) {
				// renderFinished is set only on a frame that starts with renderRequested already
				// true, and the block below sets renderRequested when captureRequested is set, so
				// completion is reported on the frame after the capture request.
				if (renderRequested)
					renderFinished = true;
				notifyAll();
			}
		super.onPostRender(renderer, param);
		if (imageSize != null)
			synchronized (this) {
				if (captureRequested) {
					renderRequested = true;
					notifyAll();
				}
			}
	}

	public final Image renderToImage(int width, int height) {
		Image image = null;
		if ((image = createImage(width, height)) != null) {
			synchronized (this) {
				renderRequested = false;
				renderFinished = false;
				imageSize = new Dimension(width, height);
				// offscreenGraphics must already exist, created by getGraphics or paint, before
				// this call.
				offscreenGraphics.setImageGraphics(image.getGraphics());
				offscreenGraphics.setImageMode(true);
				getRenderer().addRenderObserver(this, null);
				renderOnce();
				captureRequested = false;
			}
			synchronized (this) {
				try {
					// The condition is checked again after each wakeup; when the applet's render
					// loop is paused, a frame is requested here so that onPostRender still runs.
					while (!renderFinished) {
						if ((applet).isRenderLoopPaused())
							applet.renderOnce();
						wait();
					}
				} catch (InterruptedException interruptedexception) {
					// After an interrupt the method goes on to cleanup and returns the image,
					// which may hold an unfinished frame.
					Log.error("getImage: Wait() failed");
				}
			}
			// Restores screen drawing and resets every flag, so the next call starts from the same
			// state.
			synchronized (this) {
				getRenderer().removeRenderObserver(this);
				offscreenGraphics.setImageMode(false);
				imageSize = null;
				renderRequested = false;
				renderFinished = false;
				captureRequested = false;
			}
		}
		return image;
	}

	public final Graphics getGraphics() {
		if (offscreenGraphics == null)
			offscreenGraphics = new RedirectingGraphics(super
					.getGraphics());
		return offscreenGraphics;
	}

	public final void paint(Graphics g) {
		if (offscreenGraphics == null)
			offscreenGraphics = new RedirectingGraphics(super
					.getGraphics());
		// Takes fresh screen graphics on each paint, so screen drawing follows the panel's current
		// peer.
		offscreenGraphics.setScreenGraphics(super.getGraphics());
		renderOnce();
	}

	public final void reshape(int x, int y, int width, int height) {
		// Clamps each size to at least 1: reshape(0, 0, 0, 300) becomes a 1x300 panel.
		if (width < 1)
			width = 1;
		if (height < 1)
			height = 1;
		super.reshape(x, y, width, height);
	}
}
