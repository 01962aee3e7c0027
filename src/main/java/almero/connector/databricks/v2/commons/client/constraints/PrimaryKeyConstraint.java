/*
 * A Jackson model of one primary_key_constraint entry: only its key columns, in child_columns, are
 * read, and every other key of the entry is skipped.
 */
package almero.connector.databricks.v2.commons.client.constraints;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Getter;
import lombok.NoArgsConstructor;

@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class PrimaryKeyConstraint {
    private List<String> childColumns;
}
