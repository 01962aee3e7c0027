// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.datasource;

import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class DataSource {
    String name;
    DatabricksDataSourceIdentifier identifier;
}
