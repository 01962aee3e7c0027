/*
 * A Jackson model of one table_constraints entry. Jackson fills only the field whose key appears
 * in the entry, so a primary-key entry leaves foreignKeyConstraint null, and a foreign-key entry
 * leaves primaryKeyConstraint null.
 */
package almero.connector.databricks.v2.commons.client.constraints;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Getter;
import lombok.NoArgsConstructor;

/** One entry of a table's table_constraints: a primary key or a foreign key. */
@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class TableConstraint {
    private PrimaryKeyConstraint primaryKeyConstraint;
    private ForeignKeyConstraint foreignKeyConstraint;
}
