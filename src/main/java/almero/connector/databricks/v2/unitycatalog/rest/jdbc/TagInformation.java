/*
 * An immutable tag name and value pair, compared by both values.
 */
package almero.connector.databricks.v2.unitycatalog.rest.jdbc;

import lombok.Value;

/** A tag set on a table or a column; the value may be null. */
@Value
public class TagInformation {
    String tagName;
    String tagValue;
}
