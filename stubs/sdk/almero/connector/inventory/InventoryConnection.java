// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.inventory;

import java.util.stream.Stream;

import almero.connector.common.ItemInventory;

/** What the host calls on a connection: list every item, extract the items it asks for. */
public interface InventoryConnection extends AutoCloseable {
    Stream<ItemInventory> inventory();

    ExtractionResponse extractItems(ExtractionRequest extractionRequest);

    @Override
    void close();
}
