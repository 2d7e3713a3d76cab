package esign;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class IndexedComponent extends ContainerBase implements PropertyChangeListener {
	public int index;
	
	public Refreshable2 getModel () {
		return null;
	}
	
	public void propertyChange (PropertyChangeEvent event) {
		revalidate();
	}
}
