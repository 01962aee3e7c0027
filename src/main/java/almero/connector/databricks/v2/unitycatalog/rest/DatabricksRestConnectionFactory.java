/*
 * Turns a Properties object into a DatabricksRestConnection. The connection is built from a REST
 * client for the workspace and token, the connection name, the workspace URL, an optional JDBC
 * client, the tag property definitions and the strategies. The JDBC connection is opened right
 * here, so an unreachable jdbc_url makes create throw SQLException.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

import almero.connector.databricks.v2.unitycatalog.rest.client.DatabricksRestClient;
import almero.connector.databricks.v2.unitycatalog.rest.jdbc.DatabricksJdbcClient;
import almero.connector.property.TagPropertyDefinition;

/**
 * The start: builds the connection from its settings (workspace_url, token, jdbc_url, tags_enabled,
 * tag_names, field_lineage_enabled, field_lineage_strategy, connection_name). Without jdbc_url
 * there is no JDBC client.
 */
public final class DatabricksRestConnectionFactory {

    private DatabricksRestConnectionFactory() {
    }

    public static DatabricksRestConnection create(Properties settings) throws SQLException {
        final String workspaceUrl = settings.getProperty("workspace_url");
        final String jdbcUrl = settings.getProperty("jdbc_url");
        // A blank or absent jdbc_url gives a null JDBC client. tag_names is split on commas,
        // trimmed, and stripped of empty entries, so " a, ,b" gives tags a and b. tags_enabled and
        // field_lineage_enabled are true only for "true" in any letter case. A missing
        // field_lineage_strategy means REST_API, and a misspelt one throws
        // IllegalArgumentException.
        return new DatabricksRestConnection(new DatabricksRestClient(workspaceUrl, settings.getProperty("token")),
                settings.getProperty("connection_name", "databricks"),
                workspaceUrl,
                StringUtils.isBlank(jdbcUrl) ? null : new DatabricksJdbcClient(DriverManager.getConnection(jdbcUrl)),
                Arrays.stream(settings.getProperty("tag_names", "").split(","))
                        .map(String::trim)
                        .filter(StringUtils::isNotEmpty)
                        .map(TagPropertyDefinition::new)
                        .collect(Collectors.toSet()),
                new ConnectionStrategies(Boolean.parseBoolean(settings.getProperty("tags_enabled")),
                        Boolean.parseBoolean(settings.getProperty("field_lineage_enabled")),
                        FieldLineageStrategy.valueOf(settings.getProperty("field_lineage_strategy", "REST_API"))));
    }
}
