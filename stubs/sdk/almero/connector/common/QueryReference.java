// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.common;

import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import lombok.Value;

/** A query, such as a view's definition, that a dataset comes from. */
@Value(staticConstructor = "of")
public class QueryReference {
    String query;
    SqlDialect dialect;
    DatabricksDataSourceIdentifier dataSourceIdentifier;
}
