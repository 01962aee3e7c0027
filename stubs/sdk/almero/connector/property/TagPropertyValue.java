// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.property;

import java.util.List;

import lombok.EqualsAndHashCode;
import lombok.ToString;

@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TagPropertyValue extends PropertyValue {
    public TagPropertyValue(List<String> values) {
        super(values, null);
    }
}
