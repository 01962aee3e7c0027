// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.property;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/** A property's value (a string, a list of strings, an instant or a URI) and its label, if any. */
@Getter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor
public class PropertyValue {
    private final Object value;
    private final String label;
}
