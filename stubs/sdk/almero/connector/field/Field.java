// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.field;

import java.util.Map;

import almero.connector.common.ItemIdentifier;
import almero.connector.property.PropertyValue;
import lombok.Value;

/** A column, or a part of one (a struct member, an array element, a map key or value). */
@Value
@lombok.Builder(builderClassName = "Builder")
public class Field {
    ItemIdentifier id;
    String name;
    int nativeIndex;
    boolean multivalued;
    boolean nullable;
    Map<String, PropertyValue> properties;
    String nativeType;
    DataType dataType;
    String description;
}
