// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.commons.log;

import almero.connector.common.ItemDesignator;
import lombok.Value;

/** What a log line is about: an operation of a connection, and the item it works on, if any. */
@Value
public class TracingContext {
    String operation;
    String connectionName;
    ItemDesignator designator;

    public static TracingContext inventory(String connectionName) {
        return new TracingContext("inventory", connectionName, null);
    }

    public static TracingContext extractItem(String connectionName, ItemDesignator designator) {
        return new TracingContext("extract_item", connectionName, designator);
    }
}
