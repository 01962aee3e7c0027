/*
 * An immutable value made with its Lombok builder; every field is a String, the created and
 * updated times included, so no date parsing happens here.
 */
package almero.connector.databricks.v1.unitycatalog.jdbc.client;

import lombok.Builder;
import lombok.Value;

/** A table's row of information_schema.tables, with its view definition for a view. */
@Value
@Builder
public class TableMetadata {
    String type;
    String comment;
    String owner;
    String dataSourceFormat;
    String storagePath;
    String createdTime;
    String createdBy;
    String updatedTime;
    String updatedBy;
    String viewText;
}
