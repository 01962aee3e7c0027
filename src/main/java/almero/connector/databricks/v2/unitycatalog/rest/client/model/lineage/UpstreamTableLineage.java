/*
 * Holds the upstream list of a table-lineage answer; other properties are ignored.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** The upstream part of a table-lineage answer. */
@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpstreamTableLineage {
    /**
     * Stays null, not empty, when the answer has no "upstreams".
     */
    private List<TableLineageStream> upstreams;
}
