// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.property;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.ToString;

/** A property that items may carry; its key names the value in an item's properties. */
@Getter
@EqualsAndHashCode
@ToString
@RequiredArgsConstructor
public class PropertyDefinition {
    private final String key;
    private final String label;
}
