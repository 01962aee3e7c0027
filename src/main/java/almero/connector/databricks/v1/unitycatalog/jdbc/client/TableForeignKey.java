/*
 * Immutable; @Value supplies an all-arguments constructor taking the fields in declared order,
 * constraint name first and target column last.
 */
package almero.connector.databricks.v1.unitycatalog.jdbc.client;

import lombok.Value;

/** One source column of a foreign key and the column it refers to. */
@Value
public class TableForeignKey {
    String constraintName;
    String sourceColumn;
    String targetCatalog;
    String targetSchema;
    String targetTable;
    String targetColumn;
}
