package esign;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class IndexedComponent extends ContainerBase implements PropertyChangeListener, ItemHandle {
	public int index;
	
	public Refreshable2 getModel () {
		return null;
	}
	
	/** Returns the tool that drags this handle: the one of {@link #getModel()}. */
	public final Refreshable2 getFigure () {
		return getModel();
	}

	public void propertyChange (PropertyChangeEvent event) {
		revalidate();
	}
}
