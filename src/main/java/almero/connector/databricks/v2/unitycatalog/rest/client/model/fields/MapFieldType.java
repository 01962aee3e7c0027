/*
 * Map node of the FieldType tree. It keeps key and value types and whether values may be null.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.fields;

import lombok.Getter;

@Getter
public class MapFieldType extends FieldType {
    private final FieldType keyType;
    private final FieldType valueType;
    private final boolean valueContainsNull;

    MapFieldType(FieldType keyType, FieldType valueType, boolean valueContainsNull) {
        super("map");
        this.keyType = keyType;
        this.valueType = valueType;
        this.valueContainsNull = valueContainsNull;
    }

    @Override
    public String getNativeType() {
        // For example, key "string" and value "integer" render as "map<string,int>".
        // valueContainsNull does not appear in the text.
        return "map<" + keyType.getNativeType() + "," + valueType.getNativeType() + ">";
    }

    public String getDescription() {
        return "Map value of " + valueType.getNativeType();
    }
}
