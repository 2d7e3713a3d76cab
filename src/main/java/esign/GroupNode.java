package esign;

import com.belretra.xml.Document;
import com.belretra.xml.Node;

import java.util.Enumeration;

/**
 * Encapsulates a group node. All contained
 * child nodes are drawn.
 */
public final class GroupNode extends SvgGraphicElement {
	public GroupNode() {}

	public GroupNode(String namespaceUri, Document ownerDocument) {
		super(namespaceUri, ownerDocument);
	}
	
	@Override
	public final String getLocalName() {
		return "g";
	}

	/**
	 * Paints this group onto the given drawing panel.
	 * Just forwards the paint to all members.
	 */
	@Override
	public final void paint(DrawingPanel gc, boolean highlighted) {
		Node child;
	    if(children != null) {
	    	final Enumeration elements = children.elements();
	    	while(elements.hasMoreElements()) {
	    		child = (Node)elements.nextElement();
	    		if(child instanceof NamedElement)
	    			((NamedElement)child).draw(gc, highlighted);
	    	}
	    }
	}
}
