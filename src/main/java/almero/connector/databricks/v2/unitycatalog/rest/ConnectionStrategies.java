/*
 * Immutable public fields, set in declared order through the Lombok all-arguments constructor,
 * which DatabricksRestConnectionFactory fills from its settings.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

import lombok.AllArgsConstructor;

/** Which optional extractions the connection runs, and how. */
@AllArgsConstructor
public class ConnectionStrategies {
    public final boolean tagsEnabled;
    public final boolean fieldLineageEnabled;
    public final FieldLineageStrategy fieldLineageStrategy;

    /** Tags are read over JDBC, so enabling them means reading them there. */
    public boolean isJdbcTagEnabled() {
        return tagsEnabled;
    }
}
