package esign;

import java.util.Collection;

import javax.swing.ListModel;

/**
 * A list of entries whose content can be replaced as a whole.
 */
public interface EntryListModel extends ListModel
{
   public int indexOf(Object entry);
   public void replaceEntries(Collection entries);
}
