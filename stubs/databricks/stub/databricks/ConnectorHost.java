// Stand-in for the connector host, which cannot be had here: starts the REST API stand-in on a
// metastore file, builds the connection from a settings file through the start, and prints all
// that the connection gives.
package stub.databricks;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemInventory;
import almero.connector.commons.referential.DatabricksJobIdentifier;
import almero.connector.databricks.v2.unitycatalog.rest.DatabricksRestConnection;
import almero.connector.databricks.v2.unitycatalog.rest.DatabricksRestConnectionFactory;
import almero.connector.inventory.ExtractionRequest;

/** Arguments: the settings file, then the metastore file. */
public final class ConnectorHost {

    public static void main(String[] args) throws Exception {
        final Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Path.of(args[0]))) {
            settings.load(reader);
        }
        try (RestApiStandIn api = new RestApiStandIn(Path.of(args[1]), settings.getProperty("token"), 0)) {
            settings.setProperty("workspace_url", api.url());
            try (DatabricksRestConnection connection = DatabricksRestConnectionFactory.create(settings)) {
                System.out.println("Data sources: " + connection.getDataSources());
                System.out.println("Property definitions:");
                connection.getProperties().forEach(definition -> System.out.println("  " + definition));
                final List<ItemInventory> inventory = connection.inventory().collect(Collectors.toList());
                System.out.println("Inventory:");
                inventory.forEach(item -> System.out.println("  " + item));
                final List<ItemDesignator> designators = inventory.stream()
                        .map(item -> new ItemDesignator(item.getItemIdentifier(), item.getDataSourceIdentifier()))
                        .collect(Collectors.toList());
                designators.add(new ItemDesignator(DatabricksJobIdentifier.of("101"), designators.get(0).getDataSourceIdentifier()));
                System.out.println("Extracted items:");
                connection.extractItems(new ExtractionRequest(designators)).getItems()
                        .forEach(item -> System.out.println("  " + item));
            }
        }
    }
}
