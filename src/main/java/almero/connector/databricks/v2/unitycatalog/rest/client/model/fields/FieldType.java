/*
 * Turns Spark's type JSON into a tree of FieldType nodes and renders the tree back as Databricks
 * SQL type text. Jackson hands the raw JSON value to of(). A string becomes a leaf. An object is
 * dispatched on its "type" to the array, map or struct subclass, recursing for each child; struct
 * members go through JsonField.of, which calls back into of(). getNativeType() walks the same
 * tree, and each subclass wraps its children's renderings.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.fields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.Getter;

/**
 * The type of a field in Spark's type JSON: a name such as "integer" or "decimal(10,2)", or an
 * object whose "type" is array, map or struct.
 */
@Getter
public class FieldType {
    /**
     * Only these four names are renamed. Every other name passes through unchanged, including
     * parameterised ones such as decimal(10,2).
     */
    private static final Map<String, String> SQL_NAMES = Map.of(
            "byte", "tinyint", "short", "smallint", "integer", "int", "long", "bigint");

    private final String type;

    FieldType(String type) {
        this.type = type;
    }

    /** The type as Databricks SQL writes it, e.g. int or array<struct<sku:string>>. */
    public String getNativeType() {
        // For example, "long" becomes "bigint" and "string" stays "string".
        return SQL_NAMES.getOrDefault(type, type);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static FieldType of(JsonNode node) {
        if (!node.isObject()) {
            return new FieldType(node.asText());
        }
        final String type = node.get("type").asText();
        switch (type) {
            case "array":
                return new ArrayFieldType(of(node.get("elementType")));
            case "map":
                return new MapFieldType(of(node.get("keyType")), of(node.get("valueType")),
                        node.path("valueContainsNull").asBoolean(true));
            case "struct":
                final List<JsonField> fields = new ArrayList<>();
                node.path("fields").forEach(field -> fields.add(JsonField.of(field)));
                return new StructFieldType(fields);
            default:
                // An object whose type is none of the three containers becomes a plain leaf named
                // by that type.
                return new FieldType(type);
        }
    }
}
