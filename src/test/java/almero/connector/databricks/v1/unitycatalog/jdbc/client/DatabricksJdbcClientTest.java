/*
 * Checks the v1 DatabricksJdbcClient against a JDBC database seeded from a demo SQL script. Each
 * test gets its own connection and client, closed afterwards. The assertions pin down listing,
 * table and view metadata, column order and nullability, keys, typed samples, random rows, row
 * counts and table lineage. They also pin down the failure rule: an unknown table, an unmapped
 * type or a null connection gives empty, null or zero results instead of an exception.
 */
package almero.connector.databricks.v1.unitycatalog.jdbc.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import almero.connector.commons.log.TracingContext;
import almero.connector.databricks.v1.commons.client.ItemRef;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleFieldType;

/** The v1 client over the SQL warehouse stand-in, holding the demo warehouse. */
class DatabricksJdbcClientTest {
    /**
     * Every expected value in this class depends on the rows the seed script creates; changing the
     * script changes the expectations.
     */
    static final String URL = "jdbc:databricks://v1-test;seed=stubs/databricks/demo/warehouse.sql";
    static final TracingContext CTX = TracingContext.inventory("test");

    DatabricksJdbcClient client;

    @BeforeEach
    void open() throws SQLException {
        // A fresh connection per test means closing it in one test never affects another.
        client = new DatabricksJdbcClient(DriverManager.getConnection(URL));
    }

    @AfterEach
    void close() {
        client.close();
    }

    /**
     * All references point into the main catalog's sales schema, which holds every table the
     * listing test expects.
     */
    static ItemRef table(String name) {
        return ItemRef.builder().catalog("main").schema("sales").name(name).build();
    }

    @Test
    void listsTablesLeavingOutInformationSchemasAndTheSystemCatalog() {
        // The expected list is alphabetical by full name. Information schemas and the system
        // catalog must not appear.
        assertEquals(List.of("main.sales.big_orders", "main.sales.customer_revenue", "main.sales.customers", "main.sales.orders"),
                client.executeListTables(CTX).stream()
                        .map(ref -> ref.getCatalog() + "." + ref.getSchema() + "." + ref.getName())
                        .collect(Collectors.toList()));
    }

    @Test
    void readsTableAndViewInformation() {
        final TableMetadata orders = client.getTableInformation(CTX, table("orders"));
        assertEquals("MANAGED", orders.getType());
        assertEquals("ada@example.com", orders.getOwner());
        assertEquals("s3://demo/main/sales/orders", orders.getStoragePath());
        assertTrue(orders.getUpdatedTime().startsWith("2024-03-04 17:00"));
        // A table that is not a view has a null view text, not an empty string.
        assertNull(orders.getViewText());

        final TableMetadata view = client.getTableInformation(CTX, table("big_orders"));
        assertEquals("VIEW", view.getType());
        assertEquals("SELECT id, customer_id, amount FROM main.sales.orders WHERE amount > 100", view.getViewText());
    }

    @Test
    void readsColumnsInOrderWithNullability() {
        // Columns come in table order. Only id is non-nullable, and the struct column reports the
        // bare type STRUCT, with no member list.
        final List<TableColumn> columns = client.getTableColumns(CTX, table("customers"));
        assertEquals(List.of(
                TableColumn.builder().name("id").type("INT").comment("Customer key").nullable(false).build(),
                TableColumn.builder().name("name").type("STRING").comment("Full name").nullable(true).build(),
                TableColumn.builder().name("address").type("STRUCT").comment("Postal address").nullable(true).build()),
                columns);
    }

    @Test
    void readsPrimaryAndForeignKeys() {
        assertEquals(List.of("id"), client.getTablePrimaryKeys(CTX, table("orders")));
        assertEquals(List.of(new TableForeignKey("orders_customers_fk", "customer_id", "main", "sales", "customers", "id")),
                client.getTableForeignKeys(CTX, table("orders")));
        // A table without foreign keys gives an empty list rather than null.
        assertEquals(List.of(), client.getTableForeignKeys(CTX, table("customers")));
    }

    @Test
    void samplesTypedRowsWithNullsAsNull() {
        // With a limit of 3 the sample has exactly three rows. An INT column arrives as a Long
        // under INTEGER, and a struct arrives as JSON text under STRING.
        final List<List<SampleCellValue>> rows = client.selectData(CTX, table("customers"),
                client.getTableColumns(CTX, table("customers")), 3);
        assertEquals(3, rows.size());
        assertEquals(List.of(new SampleCellValue(SampleFieldType.INTEGER, 1L),
                new SampleCellValue(SampleFieldType.STRING, "Ada"),
                new SampleCellValue(SampleFieldType.STRING, "{\"city\":\"Paris\",\"zip\":\"75001\"}")), rows.get(0));
        // A SQL NULL still yields a cell, with a null value, so each row keeps one cell per
        // column.
        assertNull(rows.get(2).get(2).getValue());
        assertNull(client.selectData(CTX, table("orders"), client.getTableColumns(CTX, table("orders")), 5).get(4).get(1).getValue());
        // A limit of 2 returns two rows, so the limit caps the sample size.
        assertEquals(2, client.selectData(CTX, table("customers"), client.getTableColumns(CTX, table("customers")), 2).size());
    }

    @Test
    void countsRows() {
        assertEquals(5, client.getRowCount(CTX, table("orders")));
    }

    @Test
    void readsRandomRowsByColumnNameAsTheirJavaTypes() {
        // Asking for 40 random rows returns only two here, so the count is an upper bound, not a
        // promise.
        final List<Map<String, Object>> rows = client.getRandomRows(CTX, table("orders"),
                client.getTableColumns(CTX, table("orders")), 40);
        assertEquals(2, rows.size());
        // Values keep their Java types: id as Long, customer_id as Integer, amount as BigDecimal.
        // BigDecimal.equals compares scale too, so the amount must keep two decimals.
        assertEquals(10L, rows.get(0).get("id"));
        assertEquals(1, rows.get(0).get("customer_id"));
        assertEquals(new BigDecimal("120.50"), rows.get(0).get("amount"));
        // A second call gives equal rows, so the random selection must be repeatable for the same
        // table and arguments.
        assertEquals(rows, client.getRandomRows(CTX, table("orders"), client.getTableColumns(CTX, table("orders")), 40));
    }

    @Test
    void readsDistinctUpstreamTablesLeavingOutViewTargets() {
        // The result is sorted before comparing, so lineage order is not fixed. Each upstream
        // table must appear only once.
        assertEquals(List.of(new TableSourceLineage("main", "sales", "big_orders"),
                        new TableSourceLineage("main", "sales", "customers"),
                        new TableSourceLineage("main", "sales", "orders")),
                client.getTableLineage(CTX, table("customer_revenue")).stream()
                        .sorted((a, b) -> a.getTable().compareTo(b.getTable())).collect(Collectors.toList()));
        // A view (big_orders) is a lineage target with no upstreams returned.
        assertEquals(List.of(), client.getTableLineage(CTX, table("big_orders")));
    }

    @Test
    void closeClosesTheConnection() throws SQLException {
        // Uses its own connection so the test can still check isClosed() after the client closes
        // it.
        final Connection connection = DriverManager.getConnection(URL);
        new DatabricksJdbcClient(connection).close();
        assertTrue(connection.isClosed());
    }

    @Test
    void aMissingTableGivesAnEmptySampleAndACountOfZero() {
        final List<TableColumn> columns = client.getTableColumns(CTX, table("customers"));
        // An unknown table yields an empty sample and a count of 0 rather than an exception.
        assertEquals(List.of(), client.selectData(CTX, table("missing"), columns, 3));
        assertEquals(0, client.getRowCount(CTX, table("missing")));
    }

    @Test
    void anUnknownColumnTypeGivesNoRandomRows() {
        // A column type the client cannot map gives no rows at all, not rows with a missing cell.
        assertEquals(List.of(), client.getRandomRows(CTX, table("customers"),
                List.of(TableColumn.builder().name("name").type("GEOGRAPHY").build()), 100));
    }

    @Test
    void aClientWithoutConnectionGivesNoMetadata() {
        // With no connection the client returns null table information and empty column and key
        // lists instead of throwing.
        final DatabricksJdbcClient unconnected = new DatabricksJdbcClient(null);
        assertNull(unconnected.getTableInformation(CTX, table("orders")));
        assertEquals(List.of(), unconnected.getTableColumns(CTX, table("orders")));
        assertEquals(List.of(), unconnected.getTablePrimaryKeys(CTX, table("orders")));
        assertEquals(List.of(), unconnected.getTableForeignKeys(CTX, table("orders")));
    }
}
