/*
 * Calls each method of the v1 JDBC client once against one table and prints what it returns. main
 * builds the ItemRef from the second argument, opens a JDBC connection from the first, and hands
 * that connection to the client in a try-with-resources block, so the client is closed when the
 * calls end or when one of them throws. The column list is read once and passed to both
 * row-reading calls.
 */
package almero.connector.databricks.v1.example;

import java.sql.DriverManager;
import java.util.List;

import almero.connector.commons.log.TracingContext;
import almero.connector.databricks.v1.commons.client.ItemRef;
import almero.connector.databricks.v1.unitycatalog.jdbc.client.DatabricksJdbcClient;
import almero.connector.databricks.v1.unitycatalog.jdbc.client.TableColumn;

/** Prints what each call of the v1 client returns. Arguments: a JDBC URL, then catalog.schema.table. */
public final class JdbcClientExample {

    public static void main(String[] args) throws Exception {
        // Fewer than three dot-separated parts throws ArrayIndexOutOfBoundsException, and parts
        // past the third are ignored, so a.b.c.d names table c.
        final String[] name = args[1].split("\\.");
        final ItemRef table = ItemRef.builder().catalog(name[0]).schema(name[1]).name(name[2]).build();
        final TracingContext ctx = TracingContext.inventory("v1-example");
        try (DatabricksJdbcClient client = new DatabricksJdbcClient(DriverManager.getConnection(args[0]))) {
            System.out.println("Tables: " + client.executeListTables(ctx));
            System.out.println("Table information: " + client.getTableInformation(ctx, table));
            final List<TableColumn> columns = client.getTableColumns(ctx, table);
            System.out.println("Columns: " + columns);
            System.out.println("Primary keys: " + client.getTablePrimaryKeys(ctx, table));
            System.out.println("Foreign keys: " + client.getTableForeignKeys(ctx, table));
            System.out.println("Sample of 3 rows:");
            client.selectData(ctx, table, columns, 3).forEach(row -> System.out.println("  " + row));
            System.out.println("Row count: " + client.getRowCount(ctx, table));
            System.out.println("Random rows at 50 percent:");
            client.getRandomRows(ctx, table, columns, 50).forEach(row -> System.out.println("  " + row));
            System.out.println("Upstream lineage: " + client.getTableLineage(ctx, table));
        }
    }
}
