// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.dataset;

import java.util.List;

import almero.connector.common.ItemIdentifier;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ForeignKey {
    String name;
    ItemIdentifier targetDatasetIdentifier;
    List<ItemIdentifier> targetFieldIdentifiers;
    List<ItemIdentifier> sourceFieldIdentifiers;
}
