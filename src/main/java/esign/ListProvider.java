package esign;

import java.util.List;

public interface ListProvider {

    /**
     * Returns a list of objects.
     */
    public abstract List getItems();

}
