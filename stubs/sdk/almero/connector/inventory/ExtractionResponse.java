// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.inventory;

import java.util.stream.Stream;

import almero.connector.Item;
import lombok.Value;

@Value
public class ExtractionResponse {
    Stream<Item> items;
}
