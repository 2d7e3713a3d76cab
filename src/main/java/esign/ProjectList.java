package esign;

import com.belretra.generic_client.B3DClient;
import com.belretra.x3d.X3DBrowser;

import java.util.Vector;

/**
 * ProjectList is a container which manages ViewpointState objects.
 */
public final class ProjectList {
	/** The X3D browser this list belongs to. */
	private X3DBrowser browser;
	private X3DHelpPanel updater;
	/** The viewpoints in this list. */
	public Vector views = new Vector();
	
	/**
	 * Constructor.
	 * @param newBrowser the X3DBrowser component associated with these views.
	 */
	public ProjectList(X3DBrowser newBrowser, X3DHelpPanel updater) {
		browser = newBrowser;
		this.updater = updater;
	} //... ProjectList()
	
	/**
	 * Adds a new view to the list with its name set by the user.
	 * It uses {@link NameDialog} to get the viewpoint name from the user.
	 * @return The View that has been added, or null if none was added.
	 */
	public final ViewpointState addView() {
		ViewpointState view = null;
		NameDialog nameDialog = new NameDialog(B3DClient.instance.frame);
		if (nameDialog.m_name != null) {
			view = addProject(nameDialog.m_name);
			if (browser.helpPanel != null) {
				updater.refreshViewCombo();
				updater.selectLastView();
			}
		}
		return view;
	} //... addProjectFromDialog()
	
	/**
	 * Adds a new viewpoint to the project list.
	 * @param name The name of the new viewpoint.
	 * @return The viewpoint that has been added to the project list.
	 */
	public final ViewpointState addProject(String name) {
		CameraController navigation = browser.viewer;
		Vector3f2 position = navigation.viewpoint.getPosition();
		Vector4f orientation = navigation.viewpoint.getOrientation();
		
		ViewpointState newProject = new ViewpointState(name, position, orientation, navigation.center);
		views.addElement(newProject);
		return newProject;
	} //... addProject()
	
	/**
	 * Removes the given view from the list. It updates the view combo box too.
	 * @param i The view to remove.
	 */
	public final void deleteView(int i) {
		views.removeElementAt(i);
		if (browser.helpPanel != null) {
			updater.refreshViewCombo();
		}
	} //... removeProject()
	
	/**
	 * @param i The ViewpointState object's index.
	 * @param name The new name for this Viewpoint State.
	 */
	public final void renameView(int i, String name) {
		ViewpointState project = (ViewpointState) views.elementAt(i);
		project.m_name = name;
		if (browser.helpPanel != null) {
			updater.refreshViewCombo();
		}
	} //... renameProject()
	
	/**
	 * Moves the camera to a view.
	 * @param i 0 resets the camera, otherwise the index + 1 of the ViewpointState to show.
	 */
	public final void showView(int i) {
		if (i == 0) {
			browser.viewer.zoomToSceneBounds(browser.animateViews);
		} else {
			ViewpointState up = (ViewpointState) views.elementAt(i - 1);
			browser.viewer.moveTo(up, browser.animateViews);
		}
		if (browser.helpPanel != null) {
			updater.selectView(i);
		}
	} //... moveProjectUp()
} //... ProjectList
