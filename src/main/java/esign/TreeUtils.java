package esign;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class TreeUtils {

    /**
     * Returns the EditableNodes of the canvas that have no ancestor among
     * the canvas items.
     **/
    public static List getRootItems( Canvas2 canvas ) {
        List part = canvas.getItems();
        List result = new ArrayList();
        for ( int i = 0; i < part.size(); i++ ) {
            EditableNode pd = (EditableNode) part.get( i );
            if ( !hasAncestorIn( part, pd ) ) {
                result.add( pd );
            }
        }
        return result;
    }

    /**
     * Removes all edit parts from the list for which containsChild( ct ) is false.
     **/
    public static void filterList( List list, CommandEvent ct ) {
        EditPart part;
        Iterator iter = list.iterator();
        while ( iter.hasNext() ) {
            part = (EditPart) iter.next();
            if ( !part.containsChild( ct ) ) {
                iter.remove();
            }
        }
    }

    private static boolean hasAncestorIn( Collection c, EditPart pd ) {
        EditPart ancestor = pd.getParent();
        while ( ancestor != null ) {
            if ( c.contains( ancestor ) ) {
                return true;
            }
            ancestor = ancestor.getParent();
        }
        return false;
    }

}
