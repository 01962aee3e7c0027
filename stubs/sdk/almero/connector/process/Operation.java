// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.process;

import java.util.List;
import java.util.Map;

import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import lombok.Builder;
import lombok.Value;

/** Which source fields, by source dataset, feed one field of the process's target dataset. */
@Value
@Builder
public class Operation {
    ItemIdentifier targetField;
    Map<ItemReference, List<ItemIdentifier>> sourceFields;
}
