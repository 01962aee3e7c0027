/*
 * A Jackson model of a Unity Catalog table as the REST API returns it, read from snake_case keys
 * with unknown keys ignored. Beyond its getters, it derives the ordered partition columns from the
 * columns' partition indexes. It also turns catalog, schema and name into a
 * DatabricksTableIdentifier, from which an inventory item for a given data source is made.
 */
package almero.connector.databricks.v2.commons.client;

import java.util.Comparator;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import almero.connector.commons.referential.DatabricksTableIdentifier;
import almero.connector.databricks.v2.commons.client.constraints.TableConstraint;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** A Unity Catalog table as the REST API returns it; createdAt and updatedAt are epoch milliseconds. */
@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class Table {
    private String name;
    private String catalogName;
    private String schemaName;
    private String tableType;
    private String dataSourceFormat;
    private List<Field> columns;
    private String storageLocation;
    private String viewDefinition;
    private String owner;
    private String comment;
    private String metastoreId;
    private String tableId;
    private String createdAt;
    private String createdBy;
    private String updatedAt;
    private String updatedBy;
    private List<TableConstraint> tableConstraints;

    /** The partition columns in partition order, or null when the table is not partitioned. */
    public String[] getPartitionedBy() {
        if (columns == null) {
            return null;
        }
        // Only columns with a partition index count, and they are sorted by that index; columns c
        // with index 1 and d with index 0, listed in that order, give [d, c].
        final String[] partitionColumns = columns.stream()
                .filter(column -> column.getPartitionIndex() != null)
                .sorted(Comparator.comparing(Field::getPartitionIndex))
                .map(Field::getName)
                .toArray(String[]::new);
        // An empty result also becomes null, so both an unpartitioned table and a table without
        // any columns give the same null.
        return partitionColumns.length == 0 ? null : partitionColumns;
    }

    public ItemIdentifier toIdentifier() {
        return DatabricksTableIdentifier.of(catalogName, schemaName, name);
    }

    public ItemInventory toInventoryItem(DatabricksDataSourceIdentifier dataSourceIdentifier) {
        // Pairs this table's identifier, rebuilt on each call, with the data source it belongs to.
        return new ItemInventory(toIdentifier(), dataSourceIdentifier);
    }
}
