// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.commons.referential;

import java.util.List;

import almero.connector.common.ItemIdentifier;

/** Identifier of a Databricks job. */
public final class DatabricksJobIdentifier {
    private DatabricksJobIdentifier() {
    }

    public static ItemIdentifier of(String jobId) {
        return new ItemIdentifier("databricks_job", List.of(jobId));
    }
}
