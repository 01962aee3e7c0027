package almero.connector.databricks.v2.unitycatalog.rest.client.model.fields;

import lombok.Getter;

@Getter
public class ArrayFieldType extends FieldType {
    private final FieldType elementType;
    private final boolean containsNull;

    ArrayFieldType(FieldType elementType, boolean containsNull) {
        super("array");
        this.elementType = elementType;
        this.containsNull = containsNull;
    }

    @Override
    public String getNativeType() {
        return "array<" + elementType.getNativeType() + ">";
    }

    public String getDescription() {
        return "Array of " + elementType.getNativeType();
    }
}
