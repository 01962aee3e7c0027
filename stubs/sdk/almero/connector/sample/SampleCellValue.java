// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.sample;

import lombok.Value;

/** One cell of a data sample: its type and its value, null for SQL NULL. */
@Value
public class SampleCellValue {
    SampleFieldType type;
    Object value;
}
