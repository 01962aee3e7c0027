/*
 * An immutable triple made with the Lombok builder; any part left unset stays null.
 */
package almero.connector.databricks.v1.commons.client;

import lombok.Builder;
import lombok.Value;

/** A table of the Unity Catalog: catalog, schema and table name. */
@Value
@Builder
public class ItemRef {
    String catalog;
    String schema;
    String name;
}
