// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.property;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/** A tag, as a property keyed by the tag's name. */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class TagPropertyDefinition extends PropertyDefinition {
    public TagPropertyDefinition(String tagName) {
        super(tagName, tagName);
    }
}
