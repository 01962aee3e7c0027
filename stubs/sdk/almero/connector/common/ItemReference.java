// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.common;

import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import lombok.Value;

/** Points at an item of a data source. */
@Value
public class ItemReference {
    DatabricksDataSourceIdentifier dataSourceIdentifier;
    ItemIdentifier itemIdentifier;
}
