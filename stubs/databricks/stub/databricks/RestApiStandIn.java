// Stand-in for the Databricks REST API, which cannot be had here: an HTTP server on 127.0.0.1
// that answers the Unity Catalog, lineage and jobs paths the connector calls from a metastore file.
package stub.databricks;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The metastore file holds catalogs, schemas and tables as the API returns them, table lineage
 * (upstreams by table full name), column lineage (upstream columns by table full name and column)
 * and jobs. A request without the bearer token gets 401, an unknown table or job 404.
 */
public final class RestApiStandIn implements AutoCloseable {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String UNITY_CATALOG = "/api/2.1/unity-catalog/";

    private final JsonNode metastore;
    private final String token;
    private final HttpServer server;

    public RestApiStandIn(Path metastoreFile, String token, int port) throws IOException {
        this.metastore = MAPPER.readTree(metastoreFile.toFile());
        this.token = token;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<>();
        final String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            final String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue.length > 1 ? nameValue[1] : "", StandardCharsets.UTF_8));
        }
        final boolean authorized = ("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"));
        final JsonNode answer = authorized ? answer(exchange.getRequestURI().getPath(), query) : null;
        final int status = !authorized ? 401 : answer == null ? 404 : 200;
        // Error bodies carry only error_code, without the message field that Databricks API errors
        // also have.
        final byte[] body = MAPPER.writeValueAsBytes(answer != null ? answer
                : MAPPER.createObjectNode().put("error_code", status == 401 ? "UNAUTHENTICATED" : "NOT_FOUND"));
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonNode answer(String path, Map<String, String> query) {
        final String tableName = query.get("table_name");
        switch (path) {
            case UNITY_CATALOG + "catalogs":
                // Every catalog comes in one response: max_results and page_token are ignored and
                // next_page_token is never given, whereas the Databricks API can split lists into
                // pages. Schemas and tables work the same way.
                return wrap("catalogs", metastore.get("catalogs"));
            case UNITY_CATALOG + "schemas":
                return wrap("schemas", filter("schemas", s -> s.path("catalog_name").asText().equals(query.get("catalog_name"))));
            case UNITY_CATALOG + "tables":
                return wrap("tables", filter("tables", t -> t.path("catalog_name").asText().equals(query.get("catalog_name"))
                        && t.path("schema_name").asText().equals(query.get("schema_name"))));
            case "/api/2.0/lineage-tracking/table-lineage":
                // Only upstreams is answered; the Databricks lineage API also returns downstreams,
                // which is always absent here, as is downstream_cols for column lineage.
                return wrap("upstreams", metastore.path("table_lineage").get(tableName));
            case "/api/2.0/lineage-tracking/column-lineage":
                return wrap("upstream_cols", metastore.path("column_lineage").get(tableName + "." + query.get("column_name")));
            case "/api/2.1/jobs/get":
                return first("jobs", j -> j.path("job_id").asText().equals(query.get("job_id")));
            default:
                final String fullName = path.substring(path.lastIndexOf('/') + 1);
                return path.startsWith(UNITY_CATALOG + "tables/") ? first("tables", t -> fullName.equals(
                        t.path("catalog_name").asText() + "." + t.path("schema_name").asText() + "." + t.path("name").asText()))
                        : null;
        }
    }

    private ArrayNode filter(String collection, Predicate<JsonNode> predicate) {
        final ArrayNode matches = MAPPER.createArrayNode();
        metastore.path(collection).forEach(node -> {
            if (predicate.test(node)) {
                matches.add(node);
            }
        });
        return matches;
    }

    private JsonNode first(String collection, Predicate<JsonNode> predicate) {
        final ArrayNode matches = filter(collection, predicate);
        return matches.isEmpty() ? null : matches.get(0);
    }

    /** The list under its field name; a table with no lineage gets an empty object. */
    private JsonNode wrap(String field, JsonNode list) {
        return list == null ? MAPPER.createObjectNode() : MAPPER.createObjectNode().set(field, list);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
