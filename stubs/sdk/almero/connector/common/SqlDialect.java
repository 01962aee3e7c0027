// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.common;

public enum SqlDialect {
    DATABRICKS
}
