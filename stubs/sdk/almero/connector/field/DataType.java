// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.field;

public enum DataType {
    STRING, INTEGER, DECIMAL, FLOAT, BOOLEAN, DATE, DATETIME, BINARY, OBJECT, ARRAY, UNKNOWN
}
