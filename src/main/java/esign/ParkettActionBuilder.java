/*
 * Adjusts the client's actions and menu bar after the base builder has done its own work.
 * prepareMenus hides actions with setPresentable(false), depending on standardMode and on the
 * License.enable_pl, License.enable_oa and License.enable_rp configuration flags. It also binds
 * the undo and redo retarget actions to the client's own actions and registers an F5 key binding.
 * buildMenuBar removes or fills the gallery, favorites and room template menus, then calls
 * setMenuVisibility, which can be called again later to toggle them. The favorites callbacks
 * switch the client state on selection and commit the document on close, all through the shared
 * client2 field.
 */
package esign;

import com.belretra.generic_client.ActionBuilder;
import com.belretra.generic_client.B3DClient;
import com.belretra.generic_client.actions.BaseAction;
import com.belretra.generic_client.actions.DeleteRetargetAction;
import com.belretra.generic_client.actions.ExitAction;
import com.belretra.generic_client.actions.OpenAction;
import com.belretra.generic_client.actions.RedoRetargetAction;
import com.belretra.generic_client.actions.RetargetAction;
import com.belretra.generic_client.actions.UndoRetargetAction;
import com.belretra.license.LicenseManager;
import com.belretra.parkettstudio.ParkettstudioClient;
import com.belretra.parkettstudio.actions.ArConCancelAction;
import com.belretra.parkettstudio.actions.ArConCommitAction;
import com.belretra.parkettstudio.actions.CalculateWasteAction;
import com.belretra.parkettstudio.actions.ExportToVRMLAction;
import com.belretra.parkettstudio.actions.GalleryBatchRendererAction;
import com.belretra.parkettstudio.actions.ImportOptiAufmassAction;
import com.belretra.parkettstudio.actions.NewAction;
import com.belretra.parkettstudio.actions.ShowCustomersAction;
import com.belretra.parkettstudio.ui.EditInstallationAction;
import com.belretra.util.ApplicationConfig;
import com.belretra.util.UndoManager;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Sets up the actions and menus of the Parkettstudio client according to
 * its mode and the licensed options.
 */
public final class ParkettActionBuilder extends ActionBuilder
{
	/**
	 * The same client passed to the base class, kept under its concrete type; the constructor's
	 * cast throws ClassCastException for any other client type.
	 */
	private ParkettstudioClient client2;

	/**
	 * Constructor for the ParkettActionBuilder object
	 */
	public ParkettActionBuilder(final B3DClient client) {
		super(client);
		client2 = (ParkettstudioClient) client;
	}

	/**
	 * This method is called to intialize the menu creation
	 * requirements. It runs on the event dispatch thread.
	 */
	@Override
	public final void prepareMenus() {
		// Swing components must be touched on the event dispatch thread, so a call from any other
		// thread re-enters this method there and blocks until it finishes; an exception from
		// invokeAndWait is only printed, not rethrown.
		if (!EventQueue.isDispatchThread()) {
			try {
				EventQueue.invokeAndWait(new Runnable() {
					@Override
					public final void run() {
						prepareMenus();
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			// The base preparation runs first, so the hiding and binding below are applied after
			// it.
			super.prepareMenus();

			// Standard mode hides the new, open and exit actions; any other mode hides the commit
			// and cancel actions instead.
			if (client2.standardMode) {
				BaseAction manager = (BaseAction) BaseAction.getInstance(NewAction.class);

				manager.setPresentable(false);

				manager = (BaseAction) BaseAction.getInstance(OpenAction.class);
				manager.setPresentable(false);

				manager = (BaseAction) BaseAction.getInstance(ExitAction.class);
				manager.setPresentable(false);
			} else {
				BaseAction manager = (BaseAction) BaseAction.getInstance(ArConCommitAction.class);

				manager.setPresentable(false);

				manager = (BaseAction) BaseAction.getInstance(ArConCancelAction.class);
				manager.setPresentable(false);
			}

			// The undo and redo menu actions delegate to the client's own undo and redo actions.
			RetargetAction undo = (RetargetAction) RetargetAction.getInstance(UndoRetargetAction.class);

			undo.bindTarget(client2.undoAction);

			RetargetAction redo = (RetargetAction) RetargetAction.getInstance(RedoRetargetAction.class);

			redo.bindTarget(client2.redoAction);

			// Boolean.valueOf gives true only for the text true in any letter case, so a missing
			// property (null) or any other value counts as false and hides the actions below.
			boolean isfull_pl = Boolean.valueOf(ApplicationConfig.getProperty("License.enable_pl")).booleanValue();

			if (!isfull_pl) {
				BaseAction manager = (BaseAction) BaseAction.getInstance(ExportToVRMLAction.class);

				manager.setPresentable(false);

				manager = (BaseAction) BaseAction.getInstance(ShowCustomersAction.class);
				manager.setPresentable(false);

				manager = (BaseAction) RetargetAction.getInstance(DeleteRetargetAction.class);
				manager.setPresentable(false);
			}

			boolean isfull_oa = Boolean.valueOf(ApplicationConfig.getProperty("License.enable_oa")).booleanValue();

			if (!isfull_oa) {
				BaseAction manager = (BaseAction) BaseAction.getInstance(ImportOptiAufmassAction.class);

				manager.setPresentable(false);
			}

			// The same enable_pl flag, checked again, also hides the waste calculation.
			if (!isfull_pl) {
				BaseAction manager = (BaseAction) BaseAction.getInstance(CalculateWasteAction.class);
				manager.setPresentable(false);
			}

			boolean isfull_rp = Boolean.valueOf(ApplicationConfig.getProperty("License.enable_rp")).booleanValue();

			if (!isfull_rp) {
				BaseAction manager = (BaseAction) BaseAction.getInstance(EditInstallationAction.class);

				manager.setPresentable(false);
			}

			// Gallery batch rendering stays presentable only when the product ID option equals
			// exactly the given string; a missing option hides it as well.
			String productID = LicenseManager.getOption("MaschineVerifier.productID");

			if ((productID == null) || (!productID.equals("00-1"))) {
				BaseAction galleryBatchRendererAction =
						(BaseAction) BaseAction.getInstance(GalleryBatchRendererAction.class);

				galleryBatchRendererAction.setPresentable(false);
			}

			// F5 clears the image caches and shows a status text for six seconds
			AbstractAction cacheClearAction =
					new AbstractAction() {
						@Override
						public final void actionPerformed(ActionEvent evt) {
							// The gallery may be absent, so its cache is cleared only when it
							// exists, while the static model image cache is cleared on every
							// press.
							if (getClient(ParkettActionBuilder.this).gallery != null) {
								getClient(ParkettActionBuilder.this).gallery.clearImageCache();
							}
							ParquetModel.imageCache.clear();
							getClient(ParkettActionBuilder.this).setStatusBarText("image cache cleared");

							// Each press creates and starts its own 6000 ms timer; Swing timers
							// fire on the event dispatch thread, so the listener can set the
							// status text directly.
							Timer statusTimer =
									new Timer(6000,
											new ActionListener() {
												@Override
												public final void actionPerformed(ActionEvent evt) {
													getClient(ParkettActionBuilder.this).setStatusBarText("");
												}
											});

							statusTimer.start();
						}
					};

			JComponent panel = (JComponent) client.frame.getContentPane();

			// WHEN_IN_FOCUSED_WINDOW lets F5 fire whenever the frame's window has focus, whichever
			// child holds keyboard focus; the input map and the action map are linked by the key
			// clearCache.
			panel.getInputMap(panel.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0), "clearCache");
			panel.getActionMap().put("clearCache", cacheClearAction);
		}
	}

	/**
	 * Builds the menu bar and adapts the gallery, favorites and room
	 * template menus.
	 */
	@Override
	public final void buildMenuBar() {
		super.buildMenuBar();

		ComponentGroup menuBar = ((B3DClient) client).menuBarGroup;
		// Read the same way as in prepareMenus, so an unset property means false.
		boolean isfull_pl = Boolean.valueOf(ApplicationConfig.getProperty("License.enable_pl")).booleanValue();

		if (client2.gallery == null) {
			menuBar.removeById("GalleryMenu");
		}

		// Standard mode or a false enable_pl flag removes both menus; otherwise the favorites and
		// room template entries are inserted after the item with id mru in each menu that exists.
		if (client2.standardMode || (!isfull_pl)) {
			menuBar.removeById("FavoritesMenu");
			menuBar.removeById("RoomTemplatesMenu");
		} else {
			ComponentGroup favoritesMenu = (ComponentGroup) menuBar.findById("FavoritesMenu");

			if (favoritesMenu != null) {
				favoritesMenu.insertAfter("mru", new FavoritesAction());
			}

			ComponentGroup templateMenu = (ComponentGroup) menuBar.findById("RoomTemplatesMenu");

			if (templateMenu != null) {
				templateMenu.insertAfter("mru", new RoomTemplateActions());
			}
		}

		// The menu bar starts with the view and room template menus hidden and the gallery menu
		// shown.
		setMenuVisibility(false, true);
	}

	/**
	 * Shows or hides the view, room template and gallery menus.
	 * @param viewEnabled visibility of the view and room template menus
	 * @param galleryEnabled visibility of the gallery menu
	 */
	public final void setMenuVisibility(final boolean viewEnabled, final boolean galleryEnabled) {
		ComponentGroup menuBar = ((B3DClient) client).menuBarGroup;

		// Outside standard mode the view and room template menus follow viewEnabled; in standard
		// mode buildMenuBar has already removed the room template menu.
		if (!client2.standardMode) {
			ActionMenuItem amenu = (ActionMenuItem) menuBar.findById("ViewMenu");

			if (amenu != null) {
				amenu.component.setVisible(viewEnabled);
			}

			amenu = (ActionMenuItem) menuBar.findById("RoomTemplatesMenu");
			if (amenu != null) {
				amenu.component.setVisible(viewEnabled);
			}
		}

		ActionMenuItem ameni;

		// The gallery menu is looked up only when a gallery exists, matching buildMenuBar, which
		// removes that menu when there is none.
		if (client2.gallery != null && (ameni = (ActionMenuItem) menuBar.findById("GalleryMenu")) != null) {
			ameni.component.setVisible(galleryEnabled);
		}

		if (menuBar != null) {
			// Invalidate then validate makes the menu bar lay out again for the changed visibility
			// before it repaints.
			menuBar.component.invalidate();
			menuBar.component.validate();
			menuBar.component.repaint();
		}
	}

	/**
	 * Reacts to the selection of this action
	 */
	public final void onFavoritesSelected(final String id) {
		// Only ids ending in favorites have an effect, and only when the client has a construction
		// profile; the state switches to construction unless it is already the mode, then the
		// favorites panel is activated.
		if (id.endsWith("favorites")) {
			if (client2.hasProfile("construction")) {
				if (!client2.getMode().equals("construction")) {
					client2.setState("construction");
				}
				client2.favoritesPanel.setActive(true);
			}
		}
	}

	/**
	 * Reacts to the deselection of this action
	 */
	public final void onFavoritesClosed(final String id) {
		// The viewer cursor and views are reset for every id. The commit, the restart of the
		// autosave timer and the undo reset apply only to favorites ids. Because the undo history
		// is cleared after the commit, the committed changes cannot be undone, and the document
		// then counts as unmodified.
		client2.eroomViewer.setDefaultCursorPosition();
		client2.eroomViewer.rescaleViews();
		if (id.endsWith("favorites")) {
			// Commit changes.
			client2.documentManager.commitChanges();
			client2.autoSaveTimer.start();
			UndoManager.getInstance().reset();
			UndoManager.getInstance().setModified(false);
		}
	}

	/**
	 * Static accessor that the anonymous F5 action and timer listener use to reach the cast client
	 * through the enclosing builder.
	 */
	public static ParkettstudioClient getClient(final ParkettActionBuilder builder) {
		return builder.client2;
	}
}
