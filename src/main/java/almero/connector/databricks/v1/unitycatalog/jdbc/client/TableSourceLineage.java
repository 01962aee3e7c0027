/*
 * An immutable catalog, schema and table triple, set once through its all-arguments constructor.
 */
package almero.connector.databricks.v1.unitycatalog.jdbc.client;

import lombok.Value;

/** A table that the data of another table comes from. */
@Value
public class TableSourceLineage {
    String catalog;
    String schema;
    String table;
}
