/*
 * Jackson fills it from snake_case JSON, so type_json and partition_index land in typeJson and
 * partitionIndex; unknown keys are skipped.
 */
package almero.connector.databricks.v2.commons.client;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** A column of a Unity Catalog table; typeJson is its Spark StructField JSON. */
@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class Field {
    private String name;
    private String typeJson;
    /**
     * Null for a column that is not a partition column; Table.getPartitionedBy sorts by this
     * value.
     */
    private Integer partitionIndex;
}
