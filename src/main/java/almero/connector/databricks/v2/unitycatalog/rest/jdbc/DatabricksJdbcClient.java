/*
 * Every public read goes through query(), which binds catalog, schema and table into three
 * placeholders, runs the statement on the shared connection, and maps each row with a RowReader.
 * Column reads then pass through byKey to group rows by column name. Any SQLException is logged
 * and yields an empty list, so a map result is empty too. The connection belongs to the client:
 * close() must come last, and reads after it fail on the closed connection and come back empty.
 */
package almero.connector.databricks.v2.unitycatalog.rest.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.UpstreamColumn;

/**
 * Reads tags and column lineage from the system tables over one JDBC connection, and closes it in
 * close(). Failures are logged and turned into empty results.
 */
public class DatabricksJdbcClient implements AutoCloseable {
    private static final SimpleLogger log = SimpleLogger.of(DatabricksJdbcClient.class);

    /**
     * All three queries take catalog, schema and table as placeholders 1 to 3, because query()
     * binds them positionally. A new query must keep that order.
     */
    private static final String GET_TABLE_TAGS_QUERY =
            "SELECT tag_name, tag_value " +
            "FROM `system`.`information_schema`.`table_tags` " +
            "WHERE catalog_name = ? AND schema_name = ? AND table_name = ?";

    private static final String GET_COLUMN_TAGS_QUERY =
            "SELECT column_name, tag_name, tag_value " +
            "FROM `system`.`information_schema`.`column_tags` " +
            "WHERE catalog_name = ? AND schema_name = ? AND table_name = ?";

    /**
     * DISTINCT keeps each target/source pair once, however many rows record it. ORDER BY fixes the
     * iteration order of byKey's result: targets alphabetical, and each target's sources sorted by
     * catalog, schema, table, then column.
     */
    private static final String GET_COLUMN_LINEAGE_QUERY =
            "SELECT DISTINCT target_column_name, source_table_catalog, source_table_schema, " +
                "source_table_name, source_column_name " +
            "FROM `system`.`access`.`column_lineage` " +
            "WHERE target_table_catalog = ? AND target_table_schema = ? AND target_table_name = ? " +
            "ORDER BY target_column_name, source_table_catalog, source_table_schema, source_table_name, source_column_name";

    private final Connection databricksConnection;

    public DatabricksJdbcClient(Connection databricksConnection) {
        this.databricksConnection = databricksConnection;
    }

    @Override
    public void close() {
        try {
            databricksConnection.close();
        } catch (SQLException e) {
            log.entry("databricks_unity_catalog_jdbc_close_connection_failed").error(e);
        }
    }

    /**
     * There is no ORDER BY, so tags come in whatever order the database returns them. The list is
     * empty when the table has no tags or the query fails.
     */
    public List<TagInformation> getTableTags(TracingContext ctx, String catalog, String schema, String table) {
        return query(ctx, GET_TABLE_TAGS_QUERY, catalog, schema, table,
                rs -> new TagInformation(rs.getString("tag_name"), rs.getString("tag_value")));
    }

    /** The tags of each column of the table, by column name. */
    public Map<String, List<TagInformation>> getColumnTags(TracingContext ctx, String catalog, String schema, String table) {
        // Column keys appear in the order their first row arrives, since this query sets no order.
        return byKey(query(ctx, GET_COLUMN_TAGS_QUERY, catalog, schema, table,
                rs -> new SimpleEntry<>(rs.getString("column_name"),
                        new TagInformation(rs.getString("tag_name"), rs.getString("tag_value")))));
    }

    /** The source columns of each column of the table, by target column name. */
    public Map<String, List<UpstreamColumn>> getColumnLineage(TracingContext ctx, String catalog, String schema, String table) {
        // Each row becomes an entry keyed by target column, holding the source column and its
        // table. The query's ordering carries through to the map.
        return byKey(query(ctx, GET_COLUMN_LINEAGE_QUERY, catalog, schema, table,
                rs -> new SimpleEntry<>(rs.getString("target_column_name"), new UpstreamColumn(
                        rs.getString("source_column_name"),
                        rs.getString("source_table_catalog"),
                        rs.getString("source_table_schema"),
                        rs.getString("source_table_name")))));
    }

    /**
     * Groups entries by key into a LinkedHashMap, so keys keep first-seen order and values keep
     * row order. For example, (a,x),(b,y),(a,z) gives {a=[x,z], b=[y]}; no entries gives an empty
     * map.
     */
    private static <V> Map<String, List<V>> byKey(List<SimpleEntry<String, V>> entries) {
        return entries.stream().collect(Collectors.groupingBy(SimpleEntry::getKey, LinkedHashMap::new,
                Collectors.mapping(SimpleEntry::getValue, Collectors.toList())));
    }

    /**
     * ResultSet getters throw the checked SQLException, which java.util.function.Function cannot
     * declare, so readers use this interface instead.
     */
    private interface RowReader<T> {
        T read(ResultSet resultSet) throws SQLException;
    }

    private <T> List<T> query(TracingContext ctx, String query, String catalog, String schema, String table,
                              RowReader<T> reader) {
        // Logged at debug level before the statement is prepared, so the parameters show up even
        // when the query later fails.
        log.entry("databricks_unity_catalog_jdbc_query")
                .context(ctx)
                .with("catalog", catalog)
                .with("schema", schema)
                .with("table", table)
                .with("query", query)
                .debug();
        // try-with-resources closes the statement, and the inner block closes the result set, even
        // when a reader throws partway through.
        try (PreparedStatement statement = databricksConnection.prepareStatement(query)) {
            statement.setString(1, catalog);
            statement.setString(2, schema);
            statement.setString(3, table);
            // All rows are copied out before the result set closes, so the caller never holds a
            // live cursor.
            final List<T> rows = new ArrayList<>();
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    rows.add(reader.read(resultSet));
                }
            }
            return rows;
        } catch (SQLException e) {
            log.entry("databricks_unity_catalog_jdbc_query_failed")
                    .context(ctx)
                    .with("query", query)
                    .error(e);
            return List.of();
        }
    }
}
