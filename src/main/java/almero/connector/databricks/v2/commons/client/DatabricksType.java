/*
 * Turns a Spark type name, as found in type_json, into the connector's DataType, ignoring case and
 * any parameters.
 */
package almero.connector.databricks.v2.commons.client;

import java.util.Locale;

import almero.connector.field.DataType;

/** Maps the type names of a column's type_json (integer, decimal(10,2), struct...) to data types. */
public final class DatabricksType {

    private DatabricksType() {
    }

    public static DataType dataType(String typeName) {
        // Lowercasing with Locale.US keeps the result free of locale-specific case rules, and
        // replaceFirst drops everything from the first parenthesis on, so "Decimal(10,2)" becomes
        // "decimal" and maps to DECIMAL. A null name throws NullPointerException.
        switch (typeName.toLowerCase(Locale.US).replaceFirst("\\(.*", "")) {
            case "string":
            case "char":
            case "varchar":
                return DataType.STRING;
            case "byte":
            case "short":
            case "integer":
            case "long":
                return DataType.INTEGER;
            case "decimal":
                return DataType.DECIMAL;
            case "float":
            case "double":
                return DataType.FLOAT;
            case "boolean":
                return DataType.BOOLEAN;
            case "date":
                return DataType.DATE;
            case "timestamp":
            case "timestamp_ntz":
                return DataType.DATETIME;
            case "binary":
                return DataType.BINARY;
            case "struct":
            case "map":
                return DataType.OBJECT;
            case "array":
                return DataType.ARRAY;
            default:
                // Unlisted names, such as interval or variant, give UNKNOWN rather than an error.
                return DataType.UNKNOWN;
        }
    }
}
