// Stand-in for a Databricks SQL warehouse and its JDBC driver, which cannot be had here: runs the
// connector's SQL as it is on an in-memory H2 database that holds the system tables it reads.
package stub.databricks;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Takes jdbc:databricks: URLs. Each URL, parameters aside, is one in-memory database kept while
 * the program runs; on first open it gets the system tables, then the statements of the SQL file
 * named by the URL parameter seed. Every statement is rewritten only where H2 lacks what
 * Databricks SQL has: the information_schema schema name, and TABLESAMPLE.
 */
public class WarehouseDriver implements Driver {
    private static final String PREFIX = "jdbc:databricks:";
    private static final Set<String> OPENED = ConcurrentHashMap.newKeySet();

    static {
        try {
            DriverManager.registerDriver(new WarehouseDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static String rewrite(String sql) {
        // TABLESAMPLE in Databricks SQL picks random rows, but FETCH FIRST takes the leading rows
        // in H2's order and the REPEATABLE seed is dropped, so samples here are never random.
        return sql.replaceAll("(?i)\\binformation_schema(`?)\\.", "uc_information_schema$1.")
                .replaceAll("(?i)TABLESAMPLE\\s*\\(\\s*(\\S+)\\s+ROWS\\s*\\)", "FETCH FIRST $1 ROWS ONLY")
                .replaceAll("(?i)TABLESAMPLE\\s*\\(\\s*(\\S+)\\s+PERCENT\\s*\\)\\s*REPEATABLE\\s*\\(\\s*\\d+\\s*\\)",
                        "FETCH FIRST $1 PERCENT ROWS ONLY");
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        final String[] parts = url.split(";");
        final String database = parts[0].substring(PREFIX.length()).replaceAll("\\W", "_");
        // The caller's info properties are never passed on, so any credentials, or none, connect,
        // whereas the Databricks driver requires authentication.
        final Connection h2 = new org.h2.Driver().connect("jdbc:h2:mem:" + database
                + ";MODE=MySQL;IGNORE_CATALOGS=TRUE;DATABASE_TO_LOWER=TRUE;DB_CLOSE_DELAY=-1", new Properties());
        final Connection connection = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{Connection.class}, (proxy, method, args) -> {
                    // Only SQL given to a prepare method is rewritten. SQL run through
                    // createStatement reaches H2 unchanged, so information_schema and TABLESAMPLE
                    // are not handled there as a warehouse would handle them.
                    if (method.getName().startsWith("prepare") && args[0] instanceof String) {
                        args[0] = rewrite((String) args[0]);
                    }
                    try {
                        return method.invoke(h2, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        synchronized (OPENED) {
            if (OPENED.add(database)) {
                try (InputStream systemTables = getClass().getResourceAsStream("/system-tables.sql")) {
                    run(h2, new String(systemTables.readAllBytes(), StandardCharsets.UTF_8));
                    for (int i = 1; i < parts.length; i++) {
                        if (parts[i].startsWith("seed=")) {
                            run(h2, Files.readString(Path.of(parts[i].substring("seed=".length()))));
                        }
                    }
                } catch (IOException e) {
                    throw new SQLException("Cannot read the warehouse's SQL", e);
                }
            }
        }
        return connection;
    }

    private static void run(Connection connection, String script) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            for (String sql : script.split(";\\s*(\\R|$)")) {
                if (!sql.isBlank()) {
                    statement.execute(rewrite(sql));
                }
            }
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
