/*
 * Reads Unity Catalog table metadata, column layouts, primary and foreign keys, upstream lineage,
 * row counts and data samples over one JDBC Connection. Metadata lookups run parameterized queries
 * against the system information_schema views. The data-reading methods build their select list
 * and FROM target with DatabricksJdbcUtils and insert them into format templates. Each method
 * opens and closes its own PreparedStatement and ResultSet, so calls can come in any order and the
 * connection is the only shared state. SQL failures are logged with the tracing context and turned
 * into an empty list, null or zero rather than thrown, and closing the client closes the
 * connection.
 */
package almero.connector.databricks.v1.unitycatalog.jdbc.client;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.databricks.v1.commons.client.DatabricksType;
import almero.connector.databricks.v1.commons.client.ItemRef;
import almero.connector.databricks.v1.unitycatalog.jdbc.util.DatabricksJdbcUtils;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleFieldType;

/**
 * Implementing AutoCloseable lets callers hold the client in try-with-resources. The connection
 * handed to the constructor is closed along with the client, so other code must not keep using
 * that connection after close().
 */
public class DatabricksJdbcClient implements AutoCloseable{

    /**
     * The LEFT JOIN on views keeps tables that are not views in the result, with view_definition
     * null for them. The three placeholders are catalog, schema and table name, bound in that
     * order.
     */
    private static final String GET_TABLE_INFORMATION_QUERY =
            "SELECT " +
                "t.table_catalog, " +
                "t.table_schema, " +
                "t.table_name, " +
                "t.table_type, " +
                "t.table_owner, " +
                "t.comment, " +
                "t.created, " +
                "t.created_by, " +
                "t.last_altered, " +
                "t.last_altered_by, " +
                "t.data_source_format, " +
                "t.storage_path, " +
                "v.view_definition " +
            "FROM `system`.`information_schema`.`tables` t " +
            "LEFT JOIN `system`.`information_schema`.`views` v " +
                "ON t.table_catalog = v.table_catalog " +
                "AND t.table_schema = v.table_schema " +
                "AND t.table_name = v.table_name " +
            "WHERE t.table_catalog = ? AND t.table_schema = ? AND t.table_name = ?;";

    /**
     * Ordering by ordinal_position returns the columns in table order. The sampling methods read
     * result columns by index and depend on that order when given this list.
     */
    private static final String GET_COLUMNS_INFORMATION_QUERY =
            "SELECT " +
                "column_name, " +
                "ordinal_position, " +
                "is_nullable, " +
                "data_type, " +
                "comment " +
            "FROM `system`.`information_schema`.`columns` " +
            "WHERE table_catalog = ? " +
                "AND table_schema = ? " +
                "AND table_name = ? " +
            "ORDER BY ordinal_position;";

    /**
     * Takes no parameters and lists every table visible to the connection. It leaves out each
     * information_schema schema and the system and __databricks_internal catalogs, and sorts by
     * catalog, schema and name so the output order is stable.
     */
    private static final String LIST_TABLES_QUERY =
            "SELECT" +
                    " table_catalog," +
                    " table_schema," +
                    " table_name" +
            " FROM `system`.`information_schema`.`tables` " +
            "WHERE table_schema != 'information_schema'" +
                " AND table_catalog NOT IN ('system','__databricks_internal')" +
            " ORDER BY table_catalog, table_schema, table_name;";

    /**
     * The joins are written as LEFT JOIN, but the WHERE filter on tc.constraint_type drops rows
     * without a constraint, so only tables that have a foreign key return rows. The two aliases
     * separate the local column from the referenced one.
     */
    private static final String GET_TABLE_FOREIGN_KEYS_QUERY =
            "SELECT tc.constraint_name," +
                    "kcu.column_name as `source_column_name`," +
                    "ccu.table_catalog," +
                    "ccu.table_schema," +
                    "ccu.table_name," +
                    "ccu.column_name as `target_column_name`" +
            "FROM `system`.`information_schema`.`tables` t " +
                "LEFT JOIN information_schema.table_constraints tc ON t.table_catalog = tc.table_catalog AND t.table_schema = tc.table_schema AND t.table_name = tc.table_name " +
                "LEFT JOIN information_schema.key_column_usage kcu ON tc.constraint_catalog = kcu.constraint_catalog AND tc.constraint_schema = kcu.constraint_schema AND tc.constraint_name = kcu.constraint_name " +
                "JOIN information_schema.constraint_column_usage ccu ON tc.constraint_catalog = ccu.constraint_catalog AND tc.constraint_schema = ccu.constraint_schema AND tc.constraint_name = ccu.constraint_name " +
            "WHERE t.table_catalog = ? " +
                "AND t.table_schema = ? " +
                "AND t.table_name = ? " +
                "AND tc.constraint_type = 'FOREIGN KEY';";

    /**
     * Returns one row per column of the table's primary key constraint, and no rows for a table
     * without one.
     */
    private static final String GET_TABLE_PRIMARY_KEYS_QUERY =
            "SELECT kcu.column_name " +
            "FROM `system`.`information_schema`.`tables` t " +
                "LEFT JOIN information_schema.table_constraints tc ON t.table_catalog = tc.table_catalog AND t.table_schema = tc.table_schema AND t.table_name = tc.table_name " +
                "LEFT JOIN information_schema.key_column_usage kcu ON tc.constraint_catalog = kcu.constraint_catalog AND tc.constraint_schema = kcu.constraint_schema AND tc.constraint_name = kcu.constraint_name " +
            "WHERE t.table_catalog = ? " +
                "AND t.table_schema = ? " +
                "AND t.table_name = ? " +
                "AND tc.constraint_type = 'PRIMARY KEY';";

    /**
     * DISTINCT collapses repeated lineage rows so each upstream table appears once. Rows whose
     * target_type is VIEW are left out. Unlike the other templates, this one has no trailing
     * semicolon.
     */
    private static final String GET_TABLE_LINEAGE = "SELECT DISTINCT " +
            "t.source_table_catalog, " +
            "t.source_table_schema, " +
            "t.source_table_name " +
        "FROM system.access.table_lineage t " +
        "WHERE t.target_table_catalog = ? " +
            "AND t.target_table_schema = ? " +
            "AND t.target_table_name = ? " +
            "AND t.target_type NOT IN ('VIEW')";

    /**
     * The two %s slots take the select list and the FROM target. The row count stays a JDBC
     * parameter, so a sample size of 100 asks for at most 100 rows.
     */
    public static final String RETRIEVE_SAMPLE_QUERY = "SELECT %s FROM %s TABLESAMPLE (? ROWS)";
    /**
     * The single %s takes the FROM target built from an ItemRef.
     */
    public static final String COUNT_RECORDS_QUERY = "SELECT COUNT(*) FROM %s";
    /**
     * String.format fills all three slots, including the percentage, so 10 yields TABLESAMPLE (10
     * PERCENT). The fixed REPEATABLE seed makes repeated calls on unchanged data return the same
     * rows.
     */
    public static final String RETRIEVE_RANDOM_RECORDS_QUERY = "SELECT %s FROM %s TABLESAMPLE (%s PERCENT) REPEATABLE(420666)";


    private static final SimpleLogger log = SimpleLogger.of(DatabricksJdbcClient.class);
    /**
     * May be null. The metadata lookups check for that and return null or an empty list, and
     * close() skips it.
     */
    private final Connection databricksConnection;

    /**
     * The connection is stored as given; it is not opened, checked or wrapped here.
     */
    public DatabricksJdbcClient(Connection databricksConnection){
        this.databricksConnection = databricksConnection;
    }

    /**
     * Close failures are logged rather than rethrown, which is why this override declares no
     * checked exception.
     */
    @Override
    public void close() {
        try{
            if (databricksConnection != null) {
                databricksConnection.close();
            }
        } catch (SQLException e){
            log.entry("databricks_unity_catalog_jdbc_close_connecition_failed").error(e);
        }
    }

    /**
     * List the tables present in the Databricks Unity Catalog
     * @param ctx the log context for tracing
     * @return a list of ItemRefs from the tables
     */
    public List<ItemRef> executeListTables(TracingContext ctx) {
        log.entry("databricks_unity_catalog_jdbc_executing_list_tables_query")
                .context(ctx)
                .with("query", LIST_TABLES_QUERY)
                .debug();

        List<ItemRef> inventoryList = new ArrayList<>();

        // Failure to prepare the statement reaches the outer catch and returns an empty list.
        // Failure while executing or reading reaches the inner catch, after which the method
        // returns the rows added before the failure.
        try (PreparedStatement statement = databricksConnection.prepareStatement(LIST_TABLES_QUERY);){

            try(ResultSet resultSet = statement.executeQuery()){
                while (resultSet.next()){
                    String tableCatalog = resultSet.getString("table_catalog");
                    String tableSchema = resultSet.getString("table_schema");
                    String tableName = resultSet.getString("table_name");

                    // Each row becomes a three-part ItemRef, the same catalog, schema and name
                    // triple that the other methods take as input.
                    inventoryList.add(ItemRef.builder()
                            .catalog(tableCatalog)
                            .schema(tableSchema)
                            .name(tableName)
                            .build());
                }
            }catch (SQLException exception){
                log.entry("databricks_unity_catalog_jdbc_list_tables_query_execution_failed")
                        .context(ctx)
                        .with("query", LIST_TABLES_QUERY)
                        .error(exception);
            }
        }catch (SQLException exception){
            log.entry("databricks_unity_catalog_jdbc_list_tables_query_execution_failed")
                    .context(ctx)
                    .with("query", LIST_TABLES_QUERY)
                    .error(exception);
            return List.of();
        }
        return inventoryList;
    }

    /**
     * Returns the metadata of one table, or null when the connection is null, no row matches, or
     * the query fails, so callers must check for null. Only the first row is read. Timestamps such
     * as created and last_altered are read with getString, so they arrive as the driver's text
     * form.
     */
    public TableMetadata getTableInformation(final TracingContext ctx,
                                             final ItemRef ref){

        log.entry("databricks_unity_catalog_jdbc_retrieve_table_metadata_query")
                .context(ctx)
                .with("catalog", ref.getCatalog())
                .with("schema", ref.getSchema())
                .with("table", ref.getName())
                .with("query", GET_TABLE_INFORMATION_QUERY)
                .debug();

        if(databricksConnection == null) {
            return null;
        }

        try(PreparedStatement statement = databricksConnection.prepareStatement(GET_TABLE_INFORMATION_QUERY)){
            statement.setString(1, ref.getCatalog());
            statement.setString(2, ref.getSchema());
            statement.setString(3, ref.getName());

            try(ResultSet resultSet = statement.executeQuery()){
                if (resultSet.next()){
                    return TableMetadata.builder()
                            .type(resultSet.getString("table_type"))
                            .comment(resultSet.getString("comment"))
                            .owner(resultSet.getString("table_owner"))
                            .dataSourceFormat(resultSet.getString("data_source_format"))
                            .storagePath(resultSet.getString("storage_path"))
                            .createdTime(resultSet.getString("created"))
                            .createdBy(resultSet.getString("created_by"))
                            .updatedTime(resultSet.getString("last_altered"))
                            .updatedBy(resultSet.getString("last_altered_by"))
                            .viewText(resultSet.getString("view_definition"))
                            .build();
                }
            }catch (SQLException exception){
                log.entry("databricks_unity_catalog_jdbc_retrieve_table_metadata_failed")
                        .context(ctx)
                        .with("query", GET_TABLE_INFORMATION_QUERY)
                        .error(exception);
            }
        }catch (SQLException exception){
            log.entry("databricks_unity_catalog_jdbc_retrieve_table_metadata_failed")
                    .context(ctx)
                    .with("query", GET_TABLE_INFORMATION_QUERY)
                    .error(exception);
        }
        return null;
    }

    /**
     * Returns the columns of one table in ordinal order. The result is an empty list when the
     * connection is null or the query fails, and also when the table does not exist, so these
     * cases look alike to the caller.
     */
    public List<TableColumn> getTableColumns(final TracingContext ctx,
                                             final ItemRef ref){
        log.entry("databricks_unity_catalog_jdbc_retrieve_table_schema")
                .context(ctx)
                .with("catalog", ref.getCatalog())
                .with("schema", ref.getSchema())
                .with("table", ref.getName())
                .with("query", GET_COLUMNS_INFORMATION_QUERY)
                .debug();

        if(databricksConnection == null) {
            return List.of();
        }

        try(PreparedStatement statement = databricksConnection.prepareStatement(GET_COLUMNS_INFORMATION_QUERY)){
            statement.setString(1, ref.getCatalog());
            statement.setString(2, ref.getSchema());
            statement.setString(3, ref.getName());

            try(ResultSet resultSet = statement.executeQuery()){
                List<TableColumn> columns = new ArrayList<>();

                while(resultSet.next()){
                    final String columnName = resultSet.getString("column_name");
                    final String columnType = resultSet.getString("data_type");
                    final String columnComment = resultSet.getString("comment");

                    TableColumn tableColumn = TableColumn.builder()
                            .name(columnName)
                            .type(columnType)
                            .comment(columnComment)
                            .nullable("YES".equalsIgnoreCase(resultSet.getString("is_nullable")))
                            .build();
                    columns.add(tableColumn);
                }
                return columns;
            }catch (SQLException exception){
                log.entry("databricks_unity_catalog_jdbc_retrieve_table_schema_failed")
                        .context(ctx)
                        .with("query", GET_COLUMNS_INFORMATION_QUERY)
                        .error(exception);
            }
        }catch (SQLException exception){
            log.entry("databricks_unity_catalog_jdbc_retrieve_table_schema_failed")
                    .context(ctx)
                    .with("query", GET_COLUMNS_INFORMATION_QUERY)
                    .error(exception);
        }
        return List.of();
    }

    /**
     * Returns the primary key column names. The list is empty when the connection is null, when
     * the table has no primary key, or when a query step fails.
     */
    public List<String> getTablePrimaryKeys(final TracingContext ctx,
                                    final ItemRef ref){
        log.entry("databricks_unity_catalog_jdbc_executing_fetch_metadata_query")
                .context(ctx)
                .with("catalog", ref.getCatalog())
                .with("schema", ref.getSchema())
                .with("table", ref.getName())
                .debug();

        if(databricksConnection == null) {
            return List.of();
        }

        try(PreparedStatement statement = databricksConnection.prepareStatement(GET_TABLE_PRIMARY_KEYS_QUERY)){
            statement.setString(1, ref.getCatalog());
            statement.setString(2, ref.getSchema());
            statement.setString(3, ref.getName());

            try(ResultSet resultSet = statement.executeQuery()){
                List<String> primaryKeys = new ArrayList<>();
                while(resultSet.next()){
                    String columnName = resultSet.getString("column_name");
                    // Null names are skipped, because the LEFT JOIN to key_column_usage can yield
                    // a constraint row with no matching column.
                    if (columnName != null) {
                        primaryKeys.add(columnName);
                    }
                }
                return primaryKeys;
            }catch (SQLException exception){
                log.entry("databricks_unity_catalog_jdbc_fetch_metadata_query_execution_failed")
                        .context(ctx)
                        .with("query", GET_TABLE_PRIMARY_KEYS_QUERY)
                        .error(exception);
            }
        }catch (SQLException exception){
            log.entry("databricks_unity_catalog_jdbc_fetch_metadata_query_execution_failed")
                    .context(ctx)
                    .with("query", GET_TABLE_PRIMARY_KEYS_QUERY)
                    .error(exception);
        }
        return List.of();
    }

    /**
     * Returns one TableForeignKey per result row. The list is empty when the connection is null,
     * when no foreign key matches, or when a query step fails.
     */
    public List<TableForeignKey> getTableForeignKeys(final TracingContext ctx,
                                             final ItemRef ref){
        log.entry("databricks_unity_catalog_jdbc_executing_fetch_metadata_query")
                .context(ctx)
                .with("catalog", ref.getCatalog())
                .with("schema", ref.getSchema())
                .with("table", ref.getName())
                .debug();

        if(databricksConnection == null) {
            return List.of();
        }

        try(PreparedStatement statement = databricksConnection.prepareStatement(GET_TABLE_FOREIGN_KEYS_QUERY)){
            statement.setString(1, ref.getCatalog());
            statement.setString(2, ref.getSchema());
            statement.setString(3, ref.getName());

            try(ResultSet resultSet = statement.executeQuery()){
                List<TableForeignKey> foreignKeys = new ArrayList<>();
                while(resultSet.next()){
                    // The arguments are positional: constraint name, local column, then the
                    // referenced catalog, schema, table and column. Their order must match the
                    // TableForeignKey constructor.
                    foreignKeys.add(new TableForeignKey(
                            resultSet.getString("constraint_name"),
                            resultSet.getString("source_column_name"),
                            resultSet.getString("table_catalog"),
                            resultSet.getString("table_schema"),
                            resultSet.getString("table_name"),
                            resultSet.getString("target_column_name")));
                }
                return foreignKeys;
            }catch (SQLException exception){
                log.entry("databricks_unity_catalog_jdbc_fetch_metadata_query_execution_failed")
                        .context(ctx)
                        .with("query", GET_TABLE_FOREIGN_KEYS_QUERY)
                        .error(exception);
            }
        }catch (SQLException exception){
            log.entry("databricks_unity_catalog_jdbc_fetch_metadata_query_execution_failed")
                    .context(ctx)
                    .with("query", GET_TABLE_FOREIGN_KEYS_QUERY)
                    .error(exception);
        }
        return List.of();
    }

    /**
     * Select a sample of the table data.
     * @param ctx the log context for tracing
     * @param ref the item reference
     * @param columns the list of columns to select
     * @param sampleSize the size of the sample to retrieve
     * @return a list of sample data
     */
    public List<List<SampleCellValue>> selectData(final TracingContext ctx,
                                                  final ItemRef ref,
                                                  final List<TableColumn> columns,
                                                  final int sampleSize) {
        log.entry("databricks_unity_catalog_jdbc_select_data")
                .context(ctx)
                .with("catalog", ref.getCatalog())
                .with("schema", ref.getSchema())
                .with("table", ref.getName())
                .with("columns", columns)
                .with("sampleSize", sampleSize)
                .debug();

        // The loop below reads result column i as columns.get(i-1), so the select list must name
        // the columns in the same order as the given list.
        String select = DatabricksJdbcUtils.convertColumnsToSelect(columns);
        String from = DatabricksJdbcUtils.convertRefToFrom(ref);
        var query = String.format(RETRIEVE_SAMPLE_QUERY, select, from);
        log.entry("databricks_unity_catalog_jdbc_select_data_query")
                .context(ctx)
                .with("query", query)
                .debug();

        // A null connection throws a NullPointerException here. The RuntimeException branch below
        // catches it and returns an empty list.
        try (PreparedStatement ps = databricksConnection.prepareStatement(query)) {
            ps.setInt(1, sampleSize);

            try (ResultSet rs = ps.executeQuery()){

                var data = new ArrayList<List<SampleCellValue>>();
                while (rs.next()) {
                    var row = new ArrayList<SampleCellValue>();
                    // JDBC column indexes start at 1, so i runs from 1 to columns.size(), and
                    // columns.get(i-1) is the matching TableColumn. Its Databricks type picks the
                    // SampleFieldType used to read the cell.
                    for (int i = 1 ; i <= columns.size() ; i++) {
                        String databricksType = columns.get(i-1).getType();
                        SampleFieldType expectedType = DatabricksType.sampleFieldType(databricksType);
                        row.add(DatabricksJdbcUtils.readSampleValue(rs, i, expectedType));
                    }
                    data.add(row);
                }

                return data;
            }
        }catch (SQLException | RuntimeException e) {
            log.entry("databricks_unity_catalog_jdbc_select_data_failed")
                    .context(ctx)
                    .with("query", query)
                    .error(e);
            return List.of();
        }
    }

    /**
     * Get the row count of the table
     * @param ctx the log context for tracing
     * @param ref the item reference
     * @return the row count of the table
     */
    public long getRowCount(final TracingContext ctx,
                            final ItemRef ref){
        log.entry("databricks_unity_catalog_jdbc_get_row_count")
                .context(ctx)
                .with("catalog", ref.getCatalog())
                .with("schema", ref.getSchema())
                .with("table", ref.getName())
                .debug();

        String from = DatabricksJdbcUtils.convertRefToFrom(ref);
        var query = String.format(COUNT_RECORDS_QUERY, from);
        log.entry("databricks_unity_catalog_jdbc_get_row_count_query")
                .context(ctx)
                .with("query", query)
                .debug();

        // The count is read from the first column of the first row. If the query fails or returns
        // no row, the method falls through to 0, so a failure cannot be told from an empty table
        // by the return value alone.
        try (PreparedStatement ps = databricksConnection.prepareStatement(query);
             ResultSet rs = ps.executeQuery()){
            if(rs.next()){
                return rs.getLong(1);
            }
        }catch (SQLException e){
            log.entry("databricks_unity_catalog_jdbc_get_row_count_failed")
                    .context(ctx)
                    .with("query", query)
                    .error(e);
        }
        return 0;
    }

    /**
     * Compute a random sample of the table data.
     * @param ctx the log context for tracing
     * @param ref the item reference
     * @param columns the list of columns to select
     * @param rowsSamplePercentage the percentage of the rows to return
     * @return a list of sample data
     */
    public List<Map<String, Object>> getRandomRows(final TracingContext ctx,
                                                   final ItemRef ref,
                                                   final List<TableColumn> columns,
                                                   final int rowsSamplePercentage) {
        log.entry("databricks_unity_catalog_jdbc_get_random_rows")
                .context(ctx)
                .with("catalog", ref.getCatalog())
                .with("schema", ref.getSchema())
                .with("table", ref.getName())
                .with("technical_names", columns)
                .with("rows_sample_percentage", rowsSamplePercentage)
                .debug();

        String columnNames = DatabricksJdbcUtils.convertColumnsToSelect(columns);
        String from = DatabricksJdbcUtils.convertRefToFrom(ref);
        // The percentage is inserted as text, not bound, so a value of 5 produces TABLESAMPLE (5
        // PERCENT) in the query string that is logged and run.
        var query = String.format(RETRIEVE_RANDOM_RECORDS_QUERY, columnNames, from, rowsSamplePercentage);
        log.entry("databricks_unity_catalog_jdbc_get_random_rows_query")
                .context(ctx)
                .with("query", query)
                .debug();

        try (PreparedStatement ps = databricksConnection.prepareStatement(query);
             ResultSet rs = ps.executeQuery()){

            List<Map<String, Object>> data = new ArrayList<>();
            while (rs.next()) {
                // Each row is a HashMap keyed by column name, so the column order is not kept, and
                // a later column with the same name replaces an earlier entry.
                Map<String, Object> row = new HashMap<>();
                for (int i = 1 ; i <= columns.size() ; i++) {
                    TableColumn tableColumn = columns.get(i-1);

                    String databricksType = tableColumn.getType();
                    SampleFieldType expectedType = DatabricksType.sampleFieldType(databricksType);

                    // Both the sample type and DatabricksType.valueOf come from the column's type
                    // string. An exception from either, or from reading the value, discards all
                    // rows read so far.
                    row.put(tableColumn.getName(), DatabricksJdbcUtils.readValueAsObject(rs, i, expectedType, DatabricksType.valueOf(databricksType)));
                }
                data.add(row);
            }

            return data;
        } catch (Exception e) {
            log.entry("databricks_unity_catalog_jdbc_get_random_rows_failed")
                    .context(ctx)
                    .with("catalog", ref.getCatalog())
                    .with("schema", ref.getSchema())
                    .with("table", ref.getName())
                    .error(e);
            return List.of();
        }
    }

    /**
     * Get the upstream lineage of the table associated to the provided item reference, ignoring view targets.
     * @param ctx the log context for tracing
     * @param itemRef the item reference
     * @return the table upstream lineage
     */
    public List<TableSourceLineage> getTableLineage(TracingContext ctx, ItemRef itemRef) {
        log.entry("databricks_unity_catalog_jdbc_get_table_upstream_lineage")
                .context(ctx)
                .with("query", GET_TABLE_LINEAGE)
                .with("catalog", itemRef.getCatalog())
                .with("schema", itemRef.getSchema())
                .with("table", itemRef.getName())
                .debug();

        // Failures while preparing, binding, executing or reading all reach the single catch
        // below. A failure during reading therefore returns an empty list rather than the lineage
        // rows gathered so far.
        try(PreparedStatement statement = databricksConnection.prepareStatement(GET_TABLE_LINEAGE);){

            statement.setString(1, itemRef.getCatalog());
            statement.setString(2, itemRef.getSchema());
            statement.setString(3, itemRef.getName());

            List<TableSourceLineage> tableSourceLineages = new ArrayList<>();

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()){
                    // Each distinct source triple becomes one TableSourceLineage in catalog,
                    // schema and name order. The list holds the tables this one was built from.
                    tableSourceLineages.add(new TableSourceLineage(
                            rs.getString("source_table_catalog"),
                            rs.getString("source_table_schema"),
                            rs.getString("source_table_name")
                    ));
                }
            }

            return tableSourceLineages;
        }catch (SQLException e){
            log.entry("databricks_unity_catalog_jdbc_get_table_upstream_lineage_failed")
                    .context(ctx)
                    .with("query", GET_TABLE_LINEAGE)
                    .error(e);
        }
        // Reached only after a logged SQLException, so an empty list means either no upstream
        // tables or a failed query.
        return List.of();
    }
}
