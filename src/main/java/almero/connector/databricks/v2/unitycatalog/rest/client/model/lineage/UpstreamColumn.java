/*
 * One upstream column, filled either from JSON through snake_case names or by the all-arguments
 * constructor.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** A column that feeds a column of another table: one entry of a column-lineage answer. */
@Getter
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class UpstreamColumn {
    /**
     * The all-arguments constructor takes name, catalogName, schemaName, tableName in this order.
     * The JDBC client passes positionally in that order, so reordering these fields would silently
     * mix the values up.
     */
    private String name;
    private String catalogName;
    private String schemaName;
    private String tableName;
}
