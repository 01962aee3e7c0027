/*
 * Job read from JSON. The two snake_case keys are mapped explicitly, name and description come
 * from a nested settings object, and unknown properties are ignored everywhere.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** A job as the jobs API returns it; createdTime is epoch milliseconds. */
@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class Job {
    @JsonProperty("creator_user_name")
    private String creatorName;
    @JsonProperty("created_time")
    private String createdTime;
    private Settings settings;

    @Getter
    @NoArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Settings {
        private String name;
        private String description;
    }
}
