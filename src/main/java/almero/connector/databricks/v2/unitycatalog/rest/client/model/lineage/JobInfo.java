/*
 * A job reference holding only its id. Equality and hash follow jobId, so equal ids compare equal
 * in sets and maps.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@EqualsAndHashCode
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class JobInfo {
    @JsonProperty("job_id")
    private String jobId;
}
