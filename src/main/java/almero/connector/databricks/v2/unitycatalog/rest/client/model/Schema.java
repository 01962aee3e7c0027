/*
 * Holds a schema's name and the catalog it belongs to, read from JSON. The snake_case naming
 * strategy binds catalogName from "catalog_name", and unknown properties are ignored.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class Schema {
    private String name;
    private String catalogName;
}
