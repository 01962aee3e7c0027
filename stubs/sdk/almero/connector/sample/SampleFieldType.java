// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.sample;

public enum SampleFieldType {
    STRING, INTEGER, DECIMAL, FLOAT, BOOLEAN, DATE, TIMESTAMP, BINARY
}
