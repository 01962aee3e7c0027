/*
 * Shared PropertyDefinition constants for Unity Catalog datasets and Databricks jobs, each pairing
 * a key under the databricks. prefix with a display label. Each constant is a single static
 * instance, so every use of one of these fields carries the same key and label.
 */
package almero.connector.databricks.v2.commons;

import almero.connector.property.PropertyDefinition;

/** The properties that Databricks datasets and jobs carry; the connection publishes them all. */
public final class DatabricksMetadata {
    public static final PropertyDefinition CATALOG_NAME = new PropertyDefinition("databricks.catalog_name", "Catalog");
    public static final PropertyDefinition SCHEMA_NAME = new PropertyDefinition("databricks.schema_name", "Schema");
    public static final PropertyDefinition METASTORE_ID = new PropertyDefinition("databricks.metastore_id", "Metastore ID");
    public static final PropertyDefinition TABLE_ID = new PropertyDefinition("databricks.table_id", "Table ID");
    public static final PropertyDefinition DATA_SOURCE_FORMAT = new PropertyDefinition("databricks.data_source_format", "Data source format");
    public static final PropertyDefinition STORAGE_LOCATION = new PropertyDefinition("databricks.storage_location", "Storage location");
    /**
     * Table holds the matching createdAt and updatedAt values as strings of epoch milliseconds.
     */
    public static final PropertyDefinition CREATED_AT = new PropertyDefinition("databricks.created_at", "Created at");
    public static final PropertyDefinition CREATED_BY = new PropertyDefinition("databricks.created_by", "Created by");
    public static final PropertyDefinition UPDATED_AT = new PropertyDefinition("databricks.updated_at", "Updated at");
    public static final PropertyDefinition UPDATED_BY = new PropertyDefinition("databricks.updated_by", "Updated by");
    public static final PropertyDefinition OWNER = new PropertyDefinition("databricks.owner", "Owner");
    /**
     * Table.getPartitionedBy gives the partition columns in partition order, or null for a table
     * without partitions.
     */
    public static final PropertyDefinition PARTITIONED_BY = new PropertyDefinition("databricks.partitioned_by", "Partitioned by");
    public static final PropertyDefinition TYPE = new PropertyDefinition("databricks.type", "Type");
    public static final PropertyDefinition JOB_ID = new PropertyDefinition("databricks.job_id", "Job ID");
    public static final PropertyDefinition JOB_NAME = new PropertyDefinition("databricks.job_name", "Job name");
    /**
     * UrlProvider.constructJobUrl builds a job's workspace page from the base URL and the job ID.
     */
    public static final PropertyDefinition JOB_URL = new PropertyDefinition("databricks.job_url", "Job URL");

    /**
     * The constructor is private, so the class only holds constants and is never instantiated.
     */
    private DatabricksMetadata() {
    }
}
