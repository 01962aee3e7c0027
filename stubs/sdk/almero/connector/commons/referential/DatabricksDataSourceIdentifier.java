// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.commons.referential;

import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import lombok.Value;

/** A Databricks workspace, named by its host. */
@Value(staticConstructor = "of")
public class DatabricksDataSourceIdentifier {
    String host;

    public ItemReference toItemReference(ItemIdentifier itemIdentifier) {
        return new ItemReference(this, itemIdentifier);
    }
}
