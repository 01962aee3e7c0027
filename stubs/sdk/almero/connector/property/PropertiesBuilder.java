// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.property;

import java.net.URI;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Collects property values by their definition's key; a null value is left out. */
public final class PropertiesBuilder {
    private final Map<String, PropertyValue> properties = new LinkedHashMap<>();

    private PropertiesBuilder() {
    }

    public static PropertiesBuilder create() {
        return new PropertiesBuilder();
    }

    public PropertiesBuilder put(PropertyDefinition definition, String value) {
        return add(definition, value, null);
    }

    public PropertiesBuilder put(PropertyDefinition definition, String[] values) {
        return add(definition, values == null ? null : Arrays.asList(values), null);
    }

    public PropertiesBuilder put(PropertyDefinition definition, Instant value) {
        return add(definition, value, null);
    }

    public PropertiesBuilder put(PropertyDefinition definition, URI value) {
        return add(definition, value, null);
    }

    public PropertiesBuilder put(PropertyDefinition definition, URI value, String label) {
        return add(definition, value, label);
    }

    private PropertiesBuilder add(PropertyDefinition definition, Object value, String label) {
        if (value != null) {
            properties.put(definition.getKey(), new PropertyValue(value, label));
        }
        return this;
    }

    public Map<String, PropertyValue> build() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(properties));
    }
}
