// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.dataset;

import java.util.List;
import java.util.Map;

import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.common.QueryReference;
import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import almero.connector.field.Field;
import almero.connector.property.PropertyValue;
import lombok.Value;

/** A table or a view, with its fields, keys, properties and where its data comes from. */
@Value
@lombok.Builder(builderClassName = "Builder")
public class Dataset implements Item {
    ItemIdentifier id;
    String name;
    List<Field> fields;
    String description;
    List<ItemIdentifier> primaryKeyIdentifiers;
    List<ForeignKey> foreignKeys;
    Map<String, PropertyValue> properties;
    DatabricksDataSourceIdentifier dataSourceIdentifier;
    QueryReference[] sourceQueries;
    List<ItemReference> sourceDatasets;

    public static class Builder {
        public Builder() {
        }
    }
}
