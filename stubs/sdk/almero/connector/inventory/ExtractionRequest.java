// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.inventory;

import java.util.List;

import almero.connector.common.ItemDesignator;
import lombok.Value;

@Value
public class ExtractionRequest {
    List<ItemDesignator> itemsToExtract;
}
