package esign;

import com.belretra.util.GUID;

/**
 * A source of data for the importers of com.belretra.jdbc, identified by its GUID.
 */
public interface DataSource {

    GUID getGuid();
}
