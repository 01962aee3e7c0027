// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.common;

import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import lombok.Value;

/** What the host asks a connection to extract. */
@Value
public class ItemDesignator {
    ItemIdentifier itemIdentifier;
    DatabricksDataSourceIdentifier dataSourceIdentifier;
}
