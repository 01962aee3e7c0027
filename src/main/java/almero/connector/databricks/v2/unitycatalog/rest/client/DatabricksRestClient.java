/*
 * Reads Unity Catalog, lineage and job data from a Databricks workspace over HTTP GET with a
 * bearer token. Every public method goes through get, which builds the URL from the base URL, a
 * path and name/value query pairs, then sends the request. It maps either the whole JSON answer or
 * one named top-level field of it with Jackson. getList wraps get, so that list calls return an
 * empty list where get returns null. One shared HTTP client and one mapper serve all calls until
 * close.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client;

import java.io.Closeable;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.List;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.core5.http.HttpHeaders;
import org.apache.hc.core5.net.URIBuilder;

import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.databricks.v2.commons.client.Table;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.Catalog;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.Schema;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.Job;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.UpstreamColumn;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.UpstreamTableLineage;

/**
 * Calls the workspace's REST API with a bearer token. Failures are logged and turned into an
 * empty list or null.
 */
public class DatabricksRestClient implements Closeable {
    private static final SimpleLogger log = SimpleLogger.of(DatabricksRestClient.class);
    /**
     * The base path of the catalog, schema and table endpoints; the lineage and job calls use
     * their own paths.
     */
    private static final String UNITY_CATALOG = "/api/2.1/unity-catalog/";

    private final ObjectMapper mapper = new ObjectMapper();
    private final CloseableHttpClient httpClient = HttpClients.createDefault();
    private final String baseUrl;
    private final String token;

    public DatabricksRestClient(String baseUrl, String token) {
        this.baseUrl = baseUrl;
        this.token = token;
    }

    public List<Catalog> getCatalogs(TracingContext ctx) {
        return getList(ctx, Catalog.class, "catalogs", UNITY_CATALOG + "catalogs");
    }

    public List<Schema> getSchemas(TracingContext ctx, String catalog) {
        // The list is read from the answer's schemas field, and the catalog name goes in as a
        // query parameter.
        return getList(ctx, Schema.class, "schemas", UNITY_CATALOG + "schemas", "catalog_name", catalog);
    }

    public List<Table> getTableList(TracingContext ctx, String catalog, String schema) {
        return getList(ctx, Table.class, "tables", UNITY_CATALOG + "tables",
                "catalog_name", catalog, "schema_name", schema);
    }

    public Table getTableInformation(TracingContext ctx, String tableFullName) {
        // The full name goes into the path itself, and a null field means the whole answer is
        // mapped to Table.
        return get(ctx, mapper.constructType(Table.class), null, UNITY_CATALOG + "tables/" + tableFullName);
    }

    public UpstreamTableLineage getTableUpstreamLineage(TracingContext ctx, String tableFullName) {
        // include_entity_lineage is sent as the text true, and the whole answer is mapped to
        // UpstreamTableLineage.
        return get(ctx, mapper.constructType(UpstreamTableLineage.class), null,
                "/api/2.0/lineage-tracking/table-lineage", "table_name", tableFullName, "include_entity_lineage", "true");
    }

    public Job getJobInformation(TracingContext ctx, String jobId) {
        return get(ctx, mapper.constructType(Job.class), null, "/api/2.1/jobs/get", "job_id", jobId);
    }

    /** The columns that feed the given column of the given table. */
    public List<UpstreamColumn> getColumnUpstreamLineage(TracingContext ctx, String tableFullName, String column) {
        // One request per table column; the list is read from the answer's upstream_cols field.
        return getList(ctx, UpstreamColumn.class, "upstream_cols",
                "/api/2.0/lineage-tracking/column-lineage", "table_name", tableFullName, "column_name", column);
    }

    private <T> List<T> getList(TracingContext ctx, Class<T> type, String field, String path, String... parameters) {
        final List<T> list = get(ctx, mapper.getTypeFactory().constructCollectionType(List.class, type), field,
                path, parameters);
        // A failed request or a missing field gives an empty immutable list instead of null.
        return list == null ? List.of() : list;
    }

    /**
     * GETs the path with the given name/value query parameters and reads the answer, or its given
     * field, as the type.
     */
    private <T> T get(TracingContext ctx, JavaType type, String field, String path, String... parameters) {
        try {
            final URIBuilder uri = new URIBuilder(baseUrl).appendPath(path);
            // Parameters come as name, value pairs; an odd count throws
            // ArrayIndexOutOfBoundsException, which the catch below does not cover.
            for (int i = 0; i < parameters.length; i += 2) {
                uri.addParameter(parameters[i], parameters[i + 1]);
            }
            final HttpGet request = new HttpGet(uri.build());
            // The token is sent on every request as a bearer Authorization header.
            request.setHeader(HttpHeaders.AUTHORIZATION, "Bearer " + token);
            final JsonNode answer = httpClient.execute(request, response -> {
                // Any status other than 200 becomes an IOException inside the response handler, so
                // it reaches the catch below just like a network failure.
                if (response.getCode() != 200) {
                    throw new IOException("HTTP " + response.getCode() + " " + response.getReasonPhrase());
                }
                // The body is parsed inside the handler, while the response is still open.
                return mapper.readTree(response.getEntity().getContent());
            });
            // With a field name, get picks that top-level key; a missing key gives null, which
            // convertValue passes through as null. A shape Jackson cannot convert throws
            // IllegalArgumentException, which is also caught.
            return mapper.convertValue(field == null ? answer : answer.get(field), type);
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            // Each caught failure is logged with its path and tracing context and then becomes
            // null, so no exception of these kinds reaches callers.
            log.entry("databricks_rest_request_failed")
                    .context(ctx)
                    .with("path", path)
                    .error(e);
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        // Releases the shared HTTP client that every request of this instance uses.
        httpClient.close();
    }
}
