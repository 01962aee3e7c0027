/*
 * The factory reads this with valueOf, so the setting must spell a constant exactly, in upper
 * case.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

/** Where field lineage is read from: the REST column-lineage API, or system.access.column_lineage over JDBC. */
public enum FieldLineageStrategy {
    REST_API,
    JDBC_COMPUTE
}
