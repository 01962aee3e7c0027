/*
 * An immutable column description made with its builder; type is kept as a plain String.
 */
package almero.connector.databricks.v1.unitycatalog.jdbc.client;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class TableColumn {
    String name;
    String type;
    String comment;
    boolean nullable;
}
