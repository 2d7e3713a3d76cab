/*
 * Keeps a list of per-child data beside the inherited child list, so that a child can be found by
 * its data. The two lists stay aligned by index through these overrides.
 */
package esign;

import java.util.ArrayList;
import java.util.List;

public class FigureContainer extends TreeNode2 {

	private List items = new ArrayList();

	public FigureContainer() {
		super();

		addChild(new RootFigure());
	}

	@Override
	public void insertChild(Figure f, Object mydata, int index) {
		// An index of -1 means append, so the data list's size is used as the end position.
		if(index == -1) index = items.size();

		super.insertChild(f, null, index);
		items.add(index, mydata);
	}

	public final TreeNode2 findChild(Object mydata) {
		int idx = -1;

		if((idx = items.indexOf(mydata)) == -1) return null;

		return (TreeNode2)children.get(idx);
	}

	@Override
	public void removeChild(Figure f) {
		int idx = -1;

		if((idx = children.indexOf(f)) != -1) items.remove(idx);

		super.removeChild(f);
	}
}
