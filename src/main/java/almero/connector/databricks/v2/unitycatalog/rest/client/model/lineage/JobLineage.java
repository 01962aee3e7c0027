/*
 * Immutable pairing of a job with one table it reads.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage;

import almero.connector.databricks.v2.commons.client.Table;
import lombok.Value;

/** A job and one table it reads. */
@Value
public class JobLineage {
    JobInfo jobInfo;
    Table tableInfo;
}
