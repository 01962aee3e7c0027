// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.process;

import java.util.List;
import java.util.Map;

import almero.connector.Item;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemReference;
import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import almero.connector.property.PropertyValue;
import lombok.Builder;
import lombok.Value;

/** A process, such as a job, that reads source datasets and writes target datasets. */
@Value
@Builder
public class DataProcess implements Item {
    ItemIdentifier id;
    String name;
    String description;
    Map<String, PropertyValue> properties;
    List<ItemReference> sources;
    List<ItemReference> targets;
    List<Operation> operations;
    DatabricksDataSourceIdentifier dataSourceIdentifier;
}
