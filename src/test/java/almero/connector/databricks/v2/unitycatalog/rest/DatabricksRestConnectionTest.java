/*
 * End-to-end tests of DatabricksRestConnection as DatabricksRestConnectionFactory builds it from
 * the demo properties. A local REST API server, started once for the class, is served from a demo
 * metastore file. connect() loads the properties, points workspace_url at that server and applies
 * per-test overrides, so each test builds and closes its own connection. Extraction goes through
 * one designator per call, and small helpers turn items into dotted paths, name-keyed process maps
 * and lineage strings so assertions stay short.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import almero.connector.Item;
import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import almero.connector.commons.referential.DatabricksJobIdentifier;
import almero.connector.commons.referential.DatabricksTableIdentifier;
import almero.connector.databricks.v2.commons.DatabricksMetadata;
import almero.connector.dataset.Dataset;
import almero.connector.datasource.DataSource;
import almero.connector.field.Field;
import almero.connector.inventory.ExtractionRequest;
import almero.connector.process.DataProcess;
import almero.connector.property.PropertyValue;
import almero.connector.property.TagPropertyDefinition;
import almero.connector.property.TagPropertyValue;
import stub.databricks.RestApiStandIn;

/** The connection as the start builds it from the demo settings, against the two Databricks stand-ins. */
class DatabricksRestConnectionTest {
    /**
     * Every designator carries this data source, and the data source test expects its name to be
     * "Databricks - " followed by this host.
     */
    static final DatabricksDataSourceIdentifier DATA_SOURCE = DatabricksDataSourceIdentifier.of("127.0.0.1");
    /**
     * Shared by all tests; started before the first and closed after the last.
     */
    static RestApiStandIn api;

    @BeforeAll
    static void start() throws Exception {
        api = new RestApiStandIn(Path.of("stubs/databricks/demo/metastore.json"), "demo-token", 0);
    }

    @AfterAll
    static void stop() {
        api.close();
    }

    /** The demo settings, changed by the given name/value pairs. */
    static DatabricksRestConnection connect(String... changes) throws Exception {
        // The file supplies the demo defaults, and workspace_url is always replaced by the
        // server's own URL, so no test depends on a fixed address.
        final Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of("stubs/databricks/demo/connector.properties"))) {
            settings.load(reader);
        }
        settings.setProperty("workspace_url", api.url());
        // Overrides come as name/value pairs, applied after the defaults, so a pair replaces the
        // demo value. An odd count throws ArrayIndexOutOfBoundsException at changes[i + 1].
        for (int i = 0; i < changes.length; i += 2) {
            settings.setProperty(changes[i], changes[i + 1]);
        }
        return DatabricksRestConnectionFactory.create(settings);
    }

    static List<Item> extract(DatabricksRestConnection connection, ItemIdentifier identifier) {
        // Sends a single designator and collects the resulting item stream into a list in stream
        // order.
        return connection.extractItems(new ExtractionRequest(List.of(new ItemDesignator(identifier, DATA_SOURCE))))
                .getItems().collect(Collectors.toList());
    }

    static List<Item> extract(DatabricksRestConnection connection, String table) {
        return extract(connection, DatabricksTableIdentifier.of("main", "sales", table));
    }

    static String path(ItemIdentifier identifier) {
        // For example, a path of main, sales, orders gives "main.sales.orders".
        return String.join(".", identifier.getPath());
    }

    /** A job's field lineage as "target<-table.column,...". */
    static List<String> lineage(DataProcess process) {
        // For each operation: the target path, "<-", then every source field prefixed by the third
        // path segment (the table name) of its dataset. For example, target customer_id fed by
        // orders.customer_id and customers.id gives
        // "customer_id<-orders.customer_id,customers.id". The sources follow the iteration order
        // of the operation's map, which the tests assert.
        return process.getOperations().stream().map(operation -> path(operation.getTargetField()) + "<-"
                + operation.getSourceFields().entrySet().stream()
                        .flatMap(e -> e.getValue().stream().map(f -> e.getKey().getItemIdentifier().getPath().get(2) + "." + path(f)))
                        .collect(Collectors.joining(","))).collect(Collectors.toList());
    }

    static Map<String, DataProcess> processes(List<Item> items) {
        // Collectors.toMap throws IllegalStateException on duplicate keys, so every process in one
        // extraction must have a distinct name.
        return items.stream().filter(DataProcess.class::isInstance).map(DataProcess.class::cast)
                .collect(Collectors.toMap(DataProcess::getName, p -> p));
    }

    @Test
    void givesTheWorkspaceAsDataSource() throws Exception {
        try (DatabricksRestConnection connection = connect()) {
            // The connection exposes exactly one data source, built from the host of DATA_SOURCE.
            assertEquals(List.of(DataSource.builder().name("Databricks - 127.0.0.1").identifier(DATA_SOURCE).build()),
                    connection.getDataSources());
        }
    }

    @Test
    void definesEveryMetadataPropertyAndTheTags() throws Exception {
        try (DatabricksRestConnection connection = connect()) {
            // The count expects sixteen metadata properties plus one tag definition for each of
            // the three tags in the demo data. Adding either changes this number.
            assertEquals(16 + 3, connection.getProperties().size());
            assertTrue(connection.getProperties().contains(DatabricksMetadata.JOB_URL));
            assertTrue(connection.getProperties().contains(new TagPropertyDefinition("pii")));
        }
    }

    @Test
    void inventoriesEveryTable() throws Exception {
        try (DatabricksRestConnection connection = connect()) {
            // Inventory order follows the metastore listing, not alphabetical order as in the v1
            // client's listing test.
            assertEquals(List.of("main.sales.customers", "main.sales.orders", "main.sales.big_orders", "main.sales.customer_revenue"),
                    connection.inventory().map(item -> path(item.getItemIdentifier())).collect(Collectors.toList()));
        }
    }

    @Test
    void extractsATableWithNestedFieldsKeysPropertiesAndTags() throws Exception {
        try (DatabricksRestConnection connection = connect()) {
            final Dataset orders = (Dataset) extract(connection, "orders").get(0);
            // Nested types are flattened into extra fields with consecutive native indexes, in
            // depth-first order. Struct members get dotted names, and a map column adds [key] and
            // [value] entries, where the key is never nullable.
            assertEquals(List.of("0 id false", "1 customer_id true", "2 amount true", "3 items true", "4 items.sku true",
                            "5 items.qty true", "6 attributes true", "7 attributes[key] false", "8 attributes[value] true",
                            "9 created_at true"),
                    orders.getFields().stream().map(f -> f.getNativeIndex() + " " + f.getName() + " " + f.isNullable())
                            .collect(Collectors.toList()));
            // The array column is marked multivalued, and the decimal type keeps its precision and
            // scale text.
            assertTrue(orders.getFields().get(3).isMultivalued());
            assertEquals("decimal(10,2)", orders.getFields().get(2).getNativeType());
            assertEquals(List.of("id"), orders.getPrimaryKeyIdentifiers().stream().map(DatabricksRestConnectionTest::path)
                    .collect(Collectors.toList()));
            assertEquals("main.sales.customers", path(orders.getForeignKeys().get(0).getTargetDatasetIdentifier()));
            final Map<String, PropertyValue> properties = orders.getProperties();
            // created_at is parsed into an Instant, and partitioned_by becomes a list of column
            // names.
            assertEquals(Instant.parse("2024-01-10T08:05:00Z"), properties.get("databricks.created_at").getValue());
            assertEquals(List.of("created_at"), properties.get("databricks.partitioned_by").getValue());
            assertEquals(List.of("sales"), properties.get("domain").getValue());
            // A property absent from the metadata is left out of the map, not stored as null or
            // empty.
            assertNull(properties.get("certified"));

            final List<Field> customerFields = ((Dataset) extract(connection, "customers").get(0)).getFields();
            // Column tags become TagPropertyValue lists keyed by tag name, and the struct member
            // after that column is named address.city.
            assertEquals(Map.of("pii", new TagPropertyValue(List.of("true")), "region", new TagPropertyValue(List.of("EU"))),
                    customerFields.get(2).getProperties());
            assertEquals("address.city", customerFields.get(3).getName());
        }
    }

    @Test
    void extractsAViewWithItsQueryAndNoLineage() throws Exception {
        try (DatabricksRestConnection connection = connect()) {
            final List<Item> items = extract(connection, "big_orders");
            assertEquals(1, items.size());
            final Dataset view = (Dataset) items.get(0);
            // A view's definition comes back as its first source query. Its source datasets are
            // null rather than an empty list, so it carries no lineage.
            assertEquals("SELECT id, customer_id, amount FROM main.sales.orders WHERE amount > 100",
                    view.getSourceQueries()[0].getQuery());
            assertNull(view.getSourceDatasets());
        }
    }

    @Test
    void extractsJoblessUpstreamsAndAProcessPerJobWithRestFieldLineage() throws Exception {
        try (DatabricksRestConnection connection = connect()) {
            final List<Item> items = extract(connection, "customer_revenue");
            // Only the upstream with no job (big_orders) is listed as a source dataset; upstreams
            // carried by jobs appear as processes instead.
            assertEquals(List.of("main.sales.big_orders"), ((Dataset) items.get(0)).getSourceDatasets().stream()
                    .map(ref -> path(ref.getItemIdentifier())).collect(Collectors.toList()));
            final Map<String, DataProcess> processes = processes(items);
            final DataProcess rollup = processes.get("Revenue rollup");
            assertEquals(DatabricksJobIdentifier.of("101"), rollup.getId());
            // The job URL is the workspace URL followed by "/jobs/" and the job id.
            assertEquals(api.url() + "/jobs/101", rollup.getProperties().get("databricks.job_url").getValue().toString());
            // Process sources keep orders before customers, and the field lineage below keeps that
            // table order too.
            assertEquals(List.of("main.sales.orders", "main.sales.customers"), rollup.getSources().stream()
                    .map(ref -> path(ref.getItemIdentifier())).collect(Collectors.toList()));
            assertEquals(List.of("customer_id<-orders.customer_id,customers.id", "revenue<-orders.amount"), lineage(rollup));
            // A job the jobs API cannot describe is named by its id and carries only id and URL
            // properties. List.copyOf follows the key set's iteration order, so the property map
            // must keep insertion order.
            final DataProcess unknownJob = processes.get("999");
            assertEquals(List.of("databricks.job_id", "databricks.job_url"), List.copyOf(unknownJob.getProperties().keySet()));
            assertEquals(List.of("customer_id<-customers.id"), lineage(unknownJob));
        }
    }

    @Test
    void readsFieldLineageOverJdbc() throws Exception {
        // With the JDBC strategy, customer_id lists customers before orders, unlike the REST
        // answer above, while the revenue lineage is unchanged.
        try (DatabricksRestConnection connection = connect("field_lineage_strategy", "JDBC_COMPUTE")) {
            final Map<String, DataProcess> processes = processes(extract(connection, "customer_revenue"));
            assertEquals(List.of("customer_id<-customers.id,orders.customer_id", "revenue<-orders.amount"),
                    lineage(processes.get("Revenue rollup")));
        }
    }

    @Test
    void givesNoFieldLineageWhenDisabledOrWithoutItsJdbcClient() throws Exception {
        // An empty jdbc_url under the JDBC strategy and a disabled flag must both leave the two
        // processes in place with no operations. try-with-resources closes both connections.
        try (DatabricksRestConnection noJdbc = connect("field_lineage_strategy", "JDBC_COMPUTE", "jdbc_url", "");
             DatabricksRestConnection disabled = connect("field_lineage_enabled", "false")) {
            for (DatabricksRestConnection connection : List.of(noJdbc, disabled)) {
                final Map<String, DataProcess> processes = processes(extract(connection, "customer_revenue"));
                assertEquals(2, processes.size());
                processes.values().forEach(process -> assertEquals(List.of(), process.getOperations()));
            }
        }
    }

    @Test
    void extractsNothingForADesignatorThatIsNotATable() throws Exception {
        try (DatabricksRestConnection connection = connect()) {
            // A job designator and an unknown table both produce no items rather than an
            // exception.
            assertEquals(List.of(), extract(connection, DatabricksJobIdentifier.of("101")));
            assertEquals(List.of(), extract(connection, "missing"));
        }
    }

    @Test
    void aWrongTokenGivesAnEmptyInventory() throws Exception {
        try (DatabricksRestConnection connection = connect("token", "wrong")) {
            // A rejected token yields an empty inventory rather than a thrown error.
            assertEquals(0, connection.inventory().count());
        }
    }

    @Test
    void closeStopsTheRestClient() throws Exception {
        // Closed explicitly rather than in try-with-resources so the test can call inventory()
        // afterwards and expect IllegalStateException.
        final DatabricksRestConnection connection = connect();
        connection.close();
        assertThrows(IllegalStateException.class, connection::inventory);
    }
}
