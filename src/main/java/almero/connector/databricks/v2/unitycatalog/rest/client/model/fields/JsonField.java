/*
 * Builds one named field from its JSON, delegating the type to FieldType.of. This is how struct
 * members and whole columns enter the type tree.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.fields;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.JsonNode;

import lombok.Builder;
import lombok.Value;

/** A column's type_json (Spark's StructField JSON), or a member of a struct; its comment sits in metadata. */
@Value
@Builder(toBuilder = true)
public class JsonField {
    String name;
    FieldType type;
    boolean nullable;
    String comment;

    /**
     * The class is immutable, so changes made through the returned builder produce a new field and
     * leave this one as it is.
     */
    public static JsonFieldBuilder copyOf(JsonField field) {
        return field.toBuilder();
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static JsonField of(JsonNode node) {
        // A missing "nullable" counts as true. A missing metadata object or comment gives a null
        // comment, because path() never returns null.
        return new JsonField(node.get("name").asText(),
                FieldType.of(node.get("type")),
                node.path("nullable").asBoolean(true),
                node.path("metadata").path("comment").asText(null));
    }
}
