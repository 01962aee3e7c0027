/*
 * Defines what every field lineage strategy must do, together with the shared step that turns
 * per-column upstream lineage into operations. Each implementation gathers a map from each target
 * column name to the columns feeding it. It then hands that map to toOperations, which keeps only
 * upstream columns belonging to the given source tables and builds one operation per target column
 * that has any.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import almero.connector.commons.referential.DatabricksTableIdentifier;
import almero.connector.databricks.v2.commons.client.Table;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.UpstreamColumn;
import almero.connector.process.Operation;

public interface FieldLineageExtractor {

    /**
     * The operations by which columns of the source tables feed columns of the target table, or
     * null when this strategy cannot run.
     */
    List<Operation> extract(TracingContext ctx, List<Table> sourceTables, Table targetTable);

    /** One operation per target column fed by a column of one of the source tables. */
    static List<Operation> toOperations(DatabricksDataSourceIdentifier dataSourceIdentifier,
                                        List<Table> sourceTables,
                                        Map<String, List<UpstreamColumn>> upstreamColumnsByTarget) {
        // Source tables are matched by their dotted catalog.schema.table text, so the names must
        // agree exactly, letter case included.
        final Set<String> sourceNames = sourceTables.stream().map(TableFullName::of).collect(Collectors.toSet());
        final List<Operation> operations = new ArrayList<>();
        upstreamColumnsByTarget.forEach((targetColumn, upstreamColumns) -> {
            // Upstream columns are grouped under their table's item reference in first-seen order.
            // For example, a target fed by a.s.t.x, a.s.u.y and a.s.t.z gives a.s.t with [x, z],
            // then a.s.u with [y].
            final Map<ItemReference, List<ItemIdentifier>> sourceFields = upstreamColumns.stream()
                    .filter(column -> sourceNames.contains(
                            TableFullName.of(column.getCatalogName(), column.getSchemaName(), column.getTableName())))
                    .collect(Collectors.groupingBy(column -> dataSourceIdentifier.toItemReference(
                                    DatabricksTableIdentifier.of(column.getCatalogName(), column.getSchemaName(), column.getTableName())),
                            LinkedHashMap::new,
                            Collectors.mapping(column -> DatabricksTableIdentifier.fieldRelativeIdentifier(List.of(column.getName())),
                                    Collectors.toList())));
            // A target column whose upstream columns all lie outside the source tables gives no
            // operation, so the result can be empty; operations follow the map's iteration order.
            if (!sourceFields.isEmpty()) {
                operations.add(Operation.builder()
                        .targetField(DatabricksTableIdentifier.fieldRelativeIdentifier(List.of(targetColumn)))
                        .sourceFields(sourceFields)
                        .build());
            }
        });
        return operations;
    }
}
