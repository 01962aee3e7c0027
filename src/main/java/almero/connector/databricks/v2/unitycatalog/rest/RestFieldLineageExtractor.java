/*
 * Builds the target column to upstream columns map by asking the REST client about each column of
 * the target table in turn. FieldLineageExtractor.toOperations then turns that map into operations
 * for the source tables. A table with n columns costs n requests, sent one after another.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import almero.connector.commons.log.TracingContext;
import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import almero.connector.databricks.v2.commons.client.Table;
import almero.connector.databricks.v2.unitycatalog.rest.client.DatabricksRestClient;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.UpstreamColumn;
import almero.connector.process.Operation;

/** Field lineage from the REST column-lineage API, one request per column of the target table. */
public class RestFieldLineageExtractor implements FieldLineageExtractor {
    private final DatabricksRestClient client;
    private final DatabricksDataSourceIdentifier dataSourceIdentifier;

    public RestFieldLineageExtractor(DatabricksRestClient client, DatabricksDataSourceIdentifier dataSourceIdentifier) {
        this.client = client;
        this.dataSourceIdentifier = dataSourceIdentifier;
    }

    @Override
    public List<Operation> extract(TracingContext ctx, List<Table> sourceTables, Table targetTable) {
        final String targetName = TableFullName.of(targetTable);
        // A LinkedHashMap keeps the column order, so operations come out in column order; a
        // repeated column name keeps the later answer.
        final Map<String, List<UpstreamColumn>> upstreamColumnsByTarget = new LinkedHashMap<>();
        // Stream.ofNullable makes a table without a columns list send no requests and give an
        // empty list. A failed request yields an empty list from the client, so that column simply
        // produces no operation.
        Stream.ofNullable(targetTable.getColumns())
                .flatMap(Collection::stream)
                .forEach(column -> upstreamColumnsByTarget.put(column.getName(),
                        client.getColumnUpstreamLineage(ctx, targetName, column.getName())));
        return FieldLineageExtractor.toOperations(dataSourceIdentifier, sourceTables, upstreamColumnsByTarget);
    }
}
