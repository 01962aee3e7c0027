/*
 * Struct node of the FieldType tree. It renders its members in list order as name:type pairs.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.fields;

import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;

@Getter
public class StructFieldType extends FieldType {
    private final List<JsonField> fields;

    StructFieldType(List<JsonField> fields) {
        super("struct");
        this.fields = fields;
    }

    @Override
    public String getNativeType() {
        // For example, members sku:string and qty:integer give "struct<sku:string,qty:int>"; an
        // empty list gives "struct<>".
        return fields.stream()
                .map(field -> field.getName() + ":" + field.getType().getNativeType())
                .collect(Collectors.joining(",", "struct<", ">"));
    }
}
