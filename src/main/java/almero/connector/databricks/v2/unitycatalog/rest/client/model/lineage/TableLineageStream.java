/*
 * Read from a table-lineage answer. No naming strategy is set here, so unlike UpstreamColumn these
 * properties keep their Java names.
 */
package almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import almero.connector.databricks.v2.commons.client.Table;
import lombok.Getter;
import lombok.NoArgsConstructor;

/** One upstream: a table, and the jobs that carried its data, if any. */
@Getter
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class TableLineageStream {
    private Table tableInfo;
    /**
     * Stays null when the JSON has no job list.
     */
    private List<JobInfo> jobInfos;
}
