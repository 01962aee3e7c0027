/*
 * Array node of the FieldType tree. It renders as array<…> around its element's SQL form. For
 * example, an element of "integer" gives "array<int>", and the description "Array of int".
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.fields;

import lombok.Getter;

@Getter
public class ArrayFieldType extends FieldType {
    private final FieldType elementType;

    ArrayFieldType(FieldType elementType) {
        super("array");
        this.elementType = elementType;
    }

    @Override
    public String getNativeType() {
        return "array<" + elementType.getNativeType() + ">";
    }

    public String getDescription() {
        return "Array of " + elementType.getNativeType();
    }
}
