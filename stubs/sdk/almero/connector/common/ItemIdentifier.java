// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.common;

import java.util.List;

import lombok.Value;

/** Identifies an item by its kind and its path, e.g. databricks_table [main, sales, orders]. */
@Value
public class ItemIdentifier {
    String type;
    List<String> path;
}
