// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.common;

import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import lombok.Value;

/** One item found by an inventory. */
@Value
public class ItemInventory {
    ItemIdentifier itemIdentifier;
    DatabricksDataSourceIdentifier dataSourceIdentifier;
}
