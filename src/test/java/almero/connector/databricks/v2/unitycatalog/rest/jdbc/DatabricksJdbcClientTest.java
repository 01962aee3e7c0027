/*
 * Checks DatabricksJdbcClient's tag and lineage reads against a warehouse seeded from the SQL file
 * named in the JDBC URL, opening a new client before each test and closing it after.
 */
package almero.connector.databricks.v2.unitycatalog.rest.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import almero.connector.commons.log.TracingContext;

/** The v2 JDBC client over the SQL warehouse stand-in, holding the demo warehouse. */
class DatabricksJdbcClientTest {
    static final TracingContext CTX = TracingContext.inventory("test");

    DatabricksJdbcClient client;

    @BeforeEach
    void open() throws SQLException {
        // Under WarehouseDriver the seed runs only on the first connection to v2-test in the JVM
        // and the database outlives close, so rows one test changed would stay for the next.
        client = new DatabricksJdbcClient(DriverManager.getConnection(
                "jdbc:databricks://v2-test;seed=stubs/databricks/demo/warehouse.sql"));
    }

    @AfterEach
    void close() {
        client.close();
    }

    @Test
    void readsTableTags() {
        // List equality also checks order, and a tag without a value must come back with a null
        // value.
        assertEquals(List.of(new TagInformation("domain", "sales"), new TagInformation("certified", null)),
                client.getTableTags(CTX, "main", "sales", "orders"));
    }

    @Test
    void readsColumnTagsByColumn() {
        assertEquals(Map.of("name", List.of(new TagInformation("pii", "true")),
                        "address", List.of(new TagInformation("pii", "true"), new TagInformation("region", "EU"))),
                client.getColumnTags(CTX, "main", "sales", "customers"));
    }

    @Test
    void readsColumnLineageByTargetColumn() {
        // Flattens each source column to catalog.schema.table.column so the check rests on these
        // getters, not on the column type's equals.
        final Map<String, List<String>> lineage = client.getColumnLineage(CTX, "main", "sales", "customer_revenue")
                .entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> e.getValue().stream()
                        .map(c -> c.getCatalogName() + "." + c.getSchemaName() + "." + c.getTableName() + "." + c.getName())
                        .collect(Collectors.toList())));
        assertEquals(Map.of("customer_id", List.of("main.sales.customers.id", "main.sales.orders.customer_id"),
                "revenue", List.of("main.sales.orders.amount")), lineage);
    }
}
