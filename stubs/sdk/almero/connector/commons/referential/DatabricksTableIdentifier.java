// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.commons.referential;

import java.util.List;

import almero.connector.common.ItemIdentifier;

/** Identifiers of a table (catalog, schema, table) and of a field within a table (its path). */
public final class DatabricksTableIdentifier {
    public static final String TABLE = "databricks_table";
    public static final String FIELD = "databricks_field";

    private DatabricksTableIdentifier() {
    }

    public static ItemIdentifier of(String catalog, String schema, String table) {
        return new ItemIdentifier(TABLE, List.of(catalog, schema, table));
    }

    public static ItemIdentifier fieldRelativeIdentifier(List<String> path) {
        return new ItemIdentifier(FIELD, List.copyOf(path));
    }
}
