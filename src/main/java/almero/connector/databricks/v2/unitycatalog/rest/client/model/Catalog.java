/*
 * Holds a catalog's name read from JSON; any other JSON properties are ignored.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Catalog {
    private String name;
}
