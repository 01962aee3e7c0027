/*
 * Builds the dotted catalog.schema.table name from an identifier, from a Table, or from three
 * parts; no variant quotes or escapes dots.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

import almero.connector.common.ItemIdentifier;
import almero.connector.commons.itemdesignator.InvalidItemDesignatorException;
import almero.connector.commons.referential.DatabricksTableIdentifier;
import almero.connector.databricks.v2.commons.client.Table;

/** A table's full name, catalog.schema.table, as the REST API takes it. */
public final class TableFullName {

    private TableFullName() {
    }

    public static String of(ItemIdentifier identifier) throws InvalidItemDesignatorException {
        // Only a TABLE identifier with exactly three path parts passes; anything else, null
        // included, throws InvalidItemDesignatorException.
        if (identifier == null || !DatabricksTableIdentifier.TABLE.equals(identifier.getType())
                || identifier.getPath().size() != 3) {
            throw new InvalidItemDesignatorException("Not a Databricks table identifier: " + identifier);
        }
        return String.join(".", identifier.getPath());
    }

    public static String of(Table table) {
        return of(table.getCatalogName(), table.getSchemaName(), table.getName());
    }

    public static String of(String catalog, String schema, String table) {
        // Null parts are joined as the text null, so a missing catalog gives null.s.t.
        return catalog + "." + schema + "." + table;
    }
}
