/*
 * Asks the JDBC client once for the target table's column lineage, by catalog, schema and name,
 * and lets FieldLineageExtractor.toOperations keep the columns of the source tables. The client is
 * null when the factory found a blank jdbc_url.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

import java.util.List;

import almero.connector.commons.log.TracingContext;
import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import almero.connector.databricks.v2.commons.client.Table;
import almero.connector.databricks.v2.unitycatalog.rest.jdbc.DatabricksJdbcClient;
import almero.connector.process.Operation;

/** Field lineage from system.access.column_lineage; unavailable (null) without a JDBC client. */
public class JdbcFieldLineageExtractor implements FieldLineageExtractor {
    private final DatabricksJdbcClient jdbcClient;
    private final DatabricksDataSourceIdentifier dataSourceIdentifier;

    public JdbcFieldLineageExtractor(DatabricksJdbcClient jdbcClient, DatabricksDataSourceIdentifier dataSourceIdentifier) {
        this.jdbcClient = jdbcClient;
        this.dataSourceIdentifier = dataSourceIdentifier;
    }

    @Override
    public List<Operation> extract(TracingContext ctx, List<Table> sourceTables, Table targetTable) {
        if (jdbcClient == null) {
            // Null rather than an empty list, so a caller can tell a strategy that could not run
            // from a run that found no lineage.
            return null;
        }
        return FieldLineageExtractor.toOperations(dataSourceIdentifier, sourceTables, jdbcClient.getColumnLineage(ctx,
                targetTable.getCatalogName(), targetTable.getSchemaName(), targetTable.getName()));
    }
}
