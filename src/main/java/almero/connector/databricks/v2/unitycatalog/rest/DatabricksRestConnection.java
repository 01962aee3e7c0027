/*
 * Exposes a Databricks Unity Catalog workspace as an inventory connection, using a REST client for
 * metadata and lineage and an optional JDBC client for tags and one field-lineage strategy.
 * inventory walks catalogs, then schemas, then tables and turns each table into an inventory
 * entry. extractItem resolves one designated table and builds a Dataset whose fields are the
 * flattened column tree, with keys, metadata and tag properties. A view carries its SQL as a
 * source query. For any other table, upstream lineage is split into jobless source datasets and
 * one DataProcess per job. The REST and JDBC clients are shared by all calls and released together
 * by close.
 */
package almero.connector.databricks.v2.unitycatalog.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import almero.connector.Item;
import almero.connector.common.ItemDesignator;
import almero.connector.common.ItemIdentifier;
import almero.connector.common.ItemInventory;
import almero.connector.common.ItemReference;
import almero.connector.common.QueryReference;
import almero.connector.common.SqlDialect;
import almero.connector.commons.itemdesignator.InvalidItemDesignatorException;
import almero.connector.commons.itemdesignator.ItemDesignatorProcessor;
import almero.connector.commons.log.SimpleLogger;
import almero.connector.commons.log.TracingContext;
import almero.connector.commons.referential.DatabricksDataSourceIdentifier;
import almero.connector.commons.referential.DatabricksJobIdentifier;
import almero.connector.commons.referential.DatabricksTableIdentifier;
import almero.connector.databricks.v2.commons.DatabricksMetadata;
import almero.connector.databricks.v2.commons.client.DatabricksType;
import almero.connector.databricks.v2.commons.client.Table;
import almero.connector.databricks.v2.commons.client.constraints.PrimaryKeyConstraint;
import almero.connector.databricks.v2.commons.client.constraints.TableConstraint;
import almero.connector.databricks.v2.commons.urlparsing.UrlProvider;
import almero.connector.databricks.v2.unitycatalog.rest.client.DatabricksRestClient;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.fields.ArrayFieldType;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.fields.FieldType;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.fields.JsonField;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.fields.MapFieldType;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.fields.StructFieldType;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.Job;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.JobInfo;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.JobLineage;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.TableLineageStream;
import almero.connector.databricks.v2.unitycatalog.rest.client.model.lineage.UpstreamTableLineage;
import almero.connector.databricks.v2.unitycatalog.rest.jdbc.DatabricksJdbcClient;
import almero.connector.databricks.v2.unitycatalog.rest.jdbc.TagInformation;
import almero.connector.dataset.Dataset;
import almero.connector.dataset.ForeignKey;
import almero.connector.datasource.DataSource;
import almero.connector.inventory.ExtractionRequest;
import almero.connector.inventory.ExtractionResponse;
import almero.connector.inventory.InventoryConnection;
import almero.connector.process.DataProcess;
import almero.connector.process.Operation;
import almero.connector.property.PropertiesBuilder;
import almero.connector.property.PropertyDefinition;
import almero.connector.property.PropertyValue;
import almero.connector.property.TagPropertyDefinition;
import almero.connector.property.TagPropertyValue;

public final class DatabricksRestConnection implements InventoryConnection {
    private static final SimpleLogger log = SimpleLogger.of(DatabricksRestConnection.class);

    /**
     * Format pattern for the single data source name; the %s is filled with the host part of
     * dataSourceIdentifier.
     */
    public static final String DATABRICKS_DATA_SOURCE_NAME = "Databricks - %s";
    private final DatabricksRestClient client;

    @NotNull
    private final String connectionName;
    /**
     * Kept in its raw form because job URLs are built from it, while dataSourceIdentifier holds
     * the stripped host.
     */
    private final String baseUrl;
    private final DatabricksDataSourceIdentifier dataSourceIdentifier;
    @Nullable
    private final DatabricksJdbcClient jdbcClient;

    /**
     * Extra tag property definitions that getProperties reports next to the static metadata
     * definitions.
     */
    private final Set<TagPropertyDefinition> tagProperties;

    private final ConnectionStrategies connectionStrategies;

    // Field lineage extractors, by strategy
    private final Map<FieldLineageStrategy, FieldLineageExtractor> fieldLineageStrategiesByType;

    public DatabricksRestConnection(DatabricksRestClient client,
            @NotNull String connectionName,
            String baseUrl,
            @Nullable DatabricksJdbcClient jdbcClient,
            Set<TagPropertyDefinition> tagProperties,
            ConnectionStrategies connectionStrategies) {
        this.client = client;
        this.connectionName = connectionName;
        this.baseUrl = baseUrl;
        this.dataSourceIdentifier = DatabricksDataSourceIdentifier.of(baseUrl
                .replaceFirst("^https?://", "")
                .replaceFirst(":\\d+$", ""));
        this.jdbcClient = jdbcClient;
        this.tagProperties = tagProperties;
        this.connectionStrategies = connectionStrategies;

        // Both extractors are built eagerly and stored in an immutable map; extractFieldLineage
        // looks one up per job by the configured strategy.
        this.fieldLineageStrategiesByType = Map.of(
                FieldLineageStrategy.REST_API, new RestFieldLineageExtractor(client, dataSourceIdentifier),
                FieldLineageStrategy.JDBC_COMPUTE, new JdbcFieldLineageExtractor(jdbcClient, dataSourceIdentifier));
    }

    /**
     * Always a single data source, named from DATABRICKS_DATA_SOURCE_NAME and the host of
     * dataSourceIdentifier.
     */
    public List<DataSource> getDataSources() {
        return List.of(DataSource.builder()
                .name(String.format(DATABRICKS_DATA_SOURCE_NAME, dataSourceIdentifier.getHost()))
                .identifier(dataSourceIdentifier)
                .build());
    }

    /**
     * Collects property definitions by reflection: every public static field of DatabricksMetadata
     * whose declared type is PropertyDefinition or a subtype. The configured tag definitions are
     * added after that, and the HashSet merges any definitions that are equal.
     */
    public Set<PropertyDefinition> getProperties() {
        final Field[] metadataProperties = DatabricksMetadata.class.getDeclaredFields();
        final Set<PropertyDefinition> properties = new HashSet<>();
        for (Field field : metadataProperties) {
            if (PropertyDefinition.class.isAssignableFrom(field.getType()) &&
                    Modifier.isStatic(field.getModifiers()) && Modifier.isPublic(field.getModifiers())) {
                try {
                    // The field is static, so get takes null in place of an instance.
                    properties.add((PropertyDefinition) field.get(null));
                } catch (IllegalAccessException e) {
                    // An inaccessible field stops the whole collection instead of being skipped,
                    // so callers never receive a partial set.
                    throw new RuntimeException("Failed to access property: " + field.getName(), e);
                }
            }
        }
        properties.addAll(tagProperties);
        return properties;
    }

    @Override
    public void close() {
        // The REST client is closed first. If that fails, the error is logged and rethrown once
        // the JDBC client is closed as well.
        try {
            client.close();
        } catch (IOException e) {
            log.entry("unity_catalog_close").body("failed_to_close_rest_client").warn(e);
            // The IOException is wrapped because close declares no checked exception; the finally
            // block below still runs before it propagates.
            throw new RuntimeException(e);
        } finally {
            if (jdbcClient != null) {
                jdbcClient.close();
            }
        }
    }

    @Override
    public Stream<ItemInventory> inventory() {
        // One tracing context covers every REST call made by this inventory pass.
        final TracingContext ctx = TracingContext.inventory(connectionName);
        // The whole table list is fetched before the stream is returned, so all REST calls happen
        // up front; null tables are dropped before conversion.
        return getAllTables(ctx).stream()
                .filter(Objects::nonNull)
                .map(t -> t.toInventoryItem(dataSourceIdentifier));
    }

    /**
     * One call for catalogs, one per catalog for schemas and one per schema for tables: 2 catalogs
     * with 3 schemas each cost 1 + 2 + 6 = 9 calls.
     */
    private List<Table> getAllTables(TracingContext ctx) {
        return client.getCatalogs(ctx)
                .stream()
                .flatMap(catalog -> client.getSchemas(ctx, catalog.getName()).stream())
                .flatMap(schema -> client.getTableList(ctx, schema.getCatalogName(), schema.getName()).stream())
                .collect(Collectors.toList());
    }

    @Override
    public ExtractionResponse extractItems(ExtractionRequest extractionRequest) {
        // Designators are passed through unchanged and each one is handled by extractItem; the
        // per-designator item streams are flattened into the single stream of the response.
        return new ExtractionResponse(ItemDesignatorProcessor.builder("databricks_extract_item")
                .parser(i -> i)
                .processor(this::extractItem)
                .defaultResult(Stream::empty)
                .build()
                .process(connectionName, extractionRequest.getItemsToExtract())
                .flatMap(Function.identity()));
    }

    /**
     * Produces the dataset alone for a view or a table without upstream lineage, otherwise the
     * dataset followed by one DataProcess per upstream job; malformed or unknown tables yield an
     * empty stream.
     */
    private Stream<Item> extractItem(ItemDesignator itemDesignator) {
        final TracingContext ctx = TracingContext.extractItem(connectionName, itemDesignator);

        final ItemIdentifier itemIdentifier = itemDesignator.getItemIdentifier();
        final String tableFullName;
        try {
            // A designator that does not map to a table full name is logged and skipped, so one
            // bad entry does not stop the rest of the request.
            tableFullName = TableFullName.of(itemIdentifier);
        } catch (InvalidItemDesignatorException e) {
            log.entry("unity_catalog_table_malformed")
                    .context(ctx)
                    .with("item_identifier", itemIdentifier)
                    .warn(e);
            return Stream.empty();
        }

        // Null means the REST client found no such table; the item is logged and skipped.
        final Table table = client.getTableInformation(ctx, tableFullName);
        if (table == null) {
            log.entry("unity_catalog_table_not_found").context(ctx).with("item_identifier", itemIdentifier).warn();
            return Stream.empty();
        }

        // Computed first because it may call the JDBC client for table tags before the builder is
        // assembled.
        final Map<String, PropertyValue> properties = extractProperties(ctx, table);

        final Dataset.Builder datasetItemBuilder = new Dataset.Builder()
                .id(table.toIdentifier())
                .name(table.getName())
                .fields(extractFields(ctx, table))
                .description(table.getComment())
                .primaryKeyIdentifiers(extractPrimaryKeys(table))
                .foreignKeys(extractForeignKeys(table))
                .properties(properties)
                .dataSourceIdentifier(dataSourceIdentifier);

        final String viewDefinition = table.getViewDefinition();
        // Views return here with their SQL attached, so no lineage call is made for them; the
        // query is tagged with the designator's data source identifier, not the connection's.
        if (StringUtils.isNotEmpty(viewDefinition)) {
            // case 1: Dataset is a view
            return Stream.of(datasetItemBuilder
                    .sourceQueries(new QueryReference[]{QueryReference.of(viewDefinition,
                            SqlDialect.DATABRICKS,
                            itemDesignator.getDataSourceIdentifier())})
                    .build());
        }

        // Lineage is requested by the full name of the table the REST client returned, not by the
        // designator.
        final UpstreamTableLineage upstreamTableLineage = client.getTableUpstreamLineage(ctx,
                TableFullName.of(table));

        // Either a null response or a null upstream list counts as having no lineage.
        if (upstreamTableLineage == null || upstreamTableLineage.getUpstreams() == null) {
            // case 2: Dataset has no upstream
            return Stream.of(datasetItemBuilder.build());
        }

        // case 3: Dataset has upstreams
        final List<DataProcess> jobs = extractUpstreamJobs(ctx,
                table,
                upstreamTableLineage);

        // Only upstreams without job information become direct source datasets; upstreams tied to
        // jobs appear instead as sources of the job processes built above.
        datasetItemBuilder.sourceDatasets(getItemReferences(ctx, getJoblessLineage(upstreamTableLineage)));

        // The dataset always comes first, followed by the job processes.
        return Stream.concat(Stream.of(datasetItemBuilder.build()), jobs.stream());
    }

    private List<almero.connector.field.Field> extractFields(TracingContext ctx, Table table) {
        // Column tags are read once per table, keyed by column name, and only when a JDBC client
        // exists and tags are enabled; otherwise lookups fall back to no tags.
        final Map<String, List<TagInformation>> columnTagsMap =
                (jdbcClient != null && connectionStrategies.tagsEnabled) ? jdbcClient.getColumnTags(ctx,
                        table.getCatalogName(),
                        table.getSchemaName(),
                        table.getName()) : Map.of();
        // One counter shared across the whole recursive flattening, so native indices run
        // depth-first: a INT, s STRUCT<x,y>, b gives a=0, s=1, s.x=2, s.y=3, b=4.
        final AtomicInteger index = new AtomicInteger();
        // A null column list yields no fields rather than failing.
        return Stream.ofNullable(table.getColumns())
                .flatMap(Collection::stream)
                .map(field -> toJsonField(ctx, field))
                .flatMap(jsonField -> extractField(ctx, jsonField, index, columnTagsMap).stream())
                .collect(Collectors.toList());
    }

    /**
     * Parses the column's type JSON into a JsonField tree; a new ObjectMapper is created for each
     * column.
     */
    private JsonField toJsonField(TracingContext ctx, almero.connector.databricks.v2.commons.client.Field field) {
        try {
            final JsonField jsonField = new ObjectMapper().readValue(field.getTypeJson(), JsonField.class);
            log.entry("unity_catalog_read_json_field_success")
                    .context(ctx)
                    .with("field_name", jsonField.getName())
                    .with("field_type", jsonField.getType())
                    .debug();
            return jsonField;
        } catch (JsonProcessingException e) {
            log.entry("unity_catalog_read_json_field_failed")
                    .context(ctx)
                    .with("field_name", field.getName())
                    .with("field_json", field.getTypeJson())
                    .error(e);
            // The null return makes extractField drop this column without consuming a native
            // index.
            return null;
        }
    }

    private List<almero.connector.field.Field> extractField(TracingContext ctx,
            JsonField jsonField,
            AtomicInteger index,
            Map<String, List<TagInformation>> columnTagsMap) {
        // Null here comes from a column whose type JSON could not be parsed.
        if (jsonField == null) {
            return List.of();
        }
        // Tags are looked up by the field's full name, so a nested field such as "s.x" only gets
        // tags stored under that exact key.
        final almero.connector.field.Field field = createField(jsonField,
                index,
                columnTagsMap.getOrDefault(jsonField.getName(), List.of()));

        //Fields of primitive type are returned as is
        if (!isComplexType(jsonField.getType().getType())) {
            return List.of(field);
        }
        //Fields of complex type: the field is returned and also its children
        final List<almero.connector.field.Field> allFields = new ArrayList<>();
        allFields.add(field);
        allFields.addAll(getChildrenFields(ctx, jsonField, index, columnTagsMap));

        return allFields;
    }

    /**
     * Builds one output field and consumes exactly one native index.
     */
    private almero.connector.field.Field createField(JsonField field,
            AtomicInteger index,
            List<TagInformation> columnTags) {
        // Tags without a value are dropped, and when a tag name repeats, the first value is kept
        // instead of failing on a duplicate key.
        final Map<String, PropertyValue> fieldProperties = columnTags.stream()
                .filter(tag -> tag.getTagValue() != null)
                .collect(Collectors.toMap(
                        TagInformation::getTagName,
                        tag -> new TagPropertyValue(List.of(tag.getTagValue())),
                        (existing, replacement) -> existing));
        final almero.connector.field.Field.Builder builder = almero.connector.field.Field.builder()
                .id(DatabricksTableIdentifier.fieldRelativeIdentifier(List.of(field.getName())))
                .name(field.getName())
                .nativeIndex(index.getAndIncrement())
                .multivalued(isMultivaluedType(field.getType()))
                .nullable(field.isNullable())
                .properties(fieldProperties);
        final FieldType fieldType = field.getType();
        // For arrays the data type comes from the element type and the description from the array
        // type itself, not from the column comment.
        if (fieldType instanceof final ArrayFieldType arrayFieldType) {
            builder.nativeType(arrayFieldType.getNativeType());
            builder.dataType(DatabricksType.dataType(arrayFieldType.getElementType().getType()));
            builder.description(arrayFieldType.getDescription());
        } else {
            builder.nativeType(field.getType().getNativeType());
            builder.dataType(DatabricksType.dataType(field.getType().getType()));
            builder.description(field.getComment());
        }
        return builder.build();
    }

    /**
     * Recursively expands a complex field into its descendants, naming each one from its parent
     * path; the parent itself is not included in the result.
     */
    private List<almero.connector.field.Field> getChildrenFields(TracingContext ctx,
            JsonField field,
            AtomicInteger index,
            Map<String, List<TagInformation>> columnTagsMap) {
        log.entry("unity_catalog_read_children_fields")
                .context(ctx)
                .with("field_name", field.getName())
                .with("field_type", field.getType())
                .debug();
        final List<almero.connector.field.Field> result = new ArrayList<>();

        final FieldType dataType = field.getType();

        // No field is emitted for the element itself: the copy keeps the array's name and only its
        // own children are expanded, so ARRAY<INT> adds nothing and ARRAY<STRUCT<x>> adds "a.x"
        // under array column a.
        if (dataType instanceof final ArrayFieldType arrayType) {
            final JsonField arrayField = JsonField.copyOf(field)
                    .type(arrayType.getElementType())
                    .build();
            result.addAll(getChildrenFields(ctx, arrayField, index, columnTagsMap));
        }
        // A map adds "m[key]" and "m[value]"; MAP<STRING,STRUCT<a>> named m yields m, m[key],
        // m[value], m[value].a.
        if (dataType instanceof final MapFieldType mapType) {
            final JsonField keyField = JsonField.copyOf(field)
                    .name(field.getName() + "[key]")
                    .nullable(false)
                    .type(mapType.getKeyType())
                    .build();
            // Keys go through createField rather than extractField, so a complex key type is not
            // expanded and key fields never receive tags.
            result.add(createField(keyField, index, List.of()));

            final JsonField valueField = JsonField.copyOf(field)
                    .name(field.getName() + "[value]")
                    .nullable(mapType.isValueContainsNull())
                    .comment(mapType.getDescription())
                    .type(mapType.getValueType())
                    .build();
            // Values go through extractField, so a complex value type is emitted and then expanded
            // further.
            result.addAll(extractField(ctx,
                    valueField,
                    index,
                    columnTagsMap));
        }
        // Struct members are renamed to "parent.member" and built fresh, keeping only their type,
        // comment and nullability.
        if (dataType instanceof final StructFieldType structType) {
            @Nullable final List<JsonField> fields = structType.getFields();
            if (fields != null && !fields.isEmpty()) {
                fields.forEach(f -> {
                    final JsonField childField = JsonField.builder()
                            .name(field.getName() + "." + f.getName())
                            .type(f.getType())
                            .comment(f.getComment())
                            .nullable(f.isNullable())
                            .build();
                    result.addAll(extractField(ctx, childField, index, columnTagsMap));
                });
            }
        }
        return result;
    }

    private boolean isComplexType(String typeName) {
        // Locale.US keeps lowercasing independent of the default locale, where for example a
        // Turkish locale would map "I" to a dotless i.
        final String lowerTypeName = typeName.toLowerCase(Locale.US);
        return "struct".equals(lowerTypeName) || "map".equals(lowerTypeName) || "array".equals(lowerTypeName);
    }

    private boolean isMultivaluedType(FieldType type) {
        // Arrays and maps count as multivalued; structs do not.
        return type instanceof ArrayFieldType || type instanceof MapFieldType;
    }

    /**
     * The columns of all primary key constraints are merged into one list of field identifiers
     * relative to the table.
     */
    private List<ItemIdentifier> extractPrimaryKeys(Table table) {
        final List<TableConstraint> constraints = table.getTableConstraints();
        if (constraints == null) {
            return List.of();
        }
        return constraints.stream()
                .map(TableConstraint::getPrimaryKeyConstraint)
                .filter(Objects::nonNull)
                .map(PrimaryKeyConstraint::getChildColumns)
                .flatMap(Collection::stream)
                .map(name -> DatabricksTableIdentifier.fieldRelativeIdentifier(List.of(name)))
                .collect(Collectors.toList());
    }

    /**
     * Each foreign key constraint becomes one ForeignKey pointing at its parent table, with parent
     * columns as targets and child columns as sources.
     */
    private List<ForeignKey> extractForeignKeys(Table table) {
        final List<TableConstraint> constraints = table.getTableConstraints();
        if (constraints == null) {
            return List.of();
        }
        return constraints.stream()
                .map(TableConstraint::getForeignKeyConstraint)
                .filter(Objects::nonNull)
                .map(constraint -> ForeignKey.builder()
                        .name(constraint.getName())
                        .targetDatasetIdentifier(fkRefersToTable(constraint.getParentTable()))
                        .targetFieldIdentifiers(fkFields(constraint.getParentColumns()))
                        .sourceFieldIdentifiers(fkFields(constraint.getChildColumns()))
                        .build())
                .collect(Collectors.toList());
    }

    /**
     * Expects exactly catalog.schema.table; a name with fewer parts, or with a dot inside a part,
     * throws, and the exception leaves extractItem for this table.
     */
    private ItemIdentifier fkRefersToTable(String referredTableFullName) {
        final List<String> catalogSchemaName = List.of(referredTableFullName.split("\\."));
        if (catalogSchemaName.size() != 3) {
            throw new IllegalArgumentException("Foreign key refers to invalid table name: " + referredTableFullName);
        }
        return DatabricksTableIdentifier.of(catalogSchemaName.get(0),
                catalogSchemaName.get(1),
                catalogSchemaName.get(2));
    }

    private List<ItemIdentifier> fkFields(List<String> referredFields) {
        // A null column list gives an empty identifier list.
        if (referredFields == null) {
            return List.of();
        }
        return referredFields.stream()
                .map(name -> DatabricksTableIdentifier.fieldRelativeIdentifier(List.of(name)))
                .collect(Collectors.toList());
    }

    private Map<String, PropertyValue> extractProperties(TracingContext ctx, Table table) {
        // Catalog and schema names are stored as single-element arrays; the dates pass through
        // formatDate and end up null when they cannot be parsed.
        final PropertiesBuilder builder = PropertiesBuilder.create()
                .put(DatabricksMetadata.CATALOG_NAME, new String[]{table.getCatalogName()})
                .put(DatabricksMetadata.SCHEMA_NAME, new String[]{table.getSchemaName()})
                .put(DatabricksMetadata.METASTORE_ID, table.getMetastoreId())
                .put(DatabricksMetadata.TABLE_ID, table.getTableId())
                .put(DatabricksMetadata.DATA_SOURCE_FORMAT, table.getDataSourceFormat())
                .put(DatabricksMetadata.STORAGE_LOCATION, table.getStorageLocation())
                .put(DatabricksMetadata.CREATED_AT, formatDate(ctx, table.getCreatedAt()))
                .put(DatabricksMetadata.CREATED_BY, table.getCreatedBy())
                .put(DatabricksMetadata.UPDATED_AT, formatDate(ctx, table.getUpdatedAt()))
                .put(DatabricksMetadata.UPDATED_BY, table.getUpdatedBy())
                .put(DatabricksMetadata.OWNER, table.getOwner());
        // Partitioning and table type are added only when present.
        Optional.ofNullable(table.getPartitionedBy())
                .ifPresent(partitionedBy -> builder.put(DatabricksMetadata.PARTITIONED_BY, partitionedBy));
        Optional.ofNullable(table.getTableType())
                .ifPresent(tableType -> builder.put(DatabricksMetadata.TYPE, new String[]{tableType}));
        // Each table tag with a value becomes a property under its own TagPropertyDefinition; this
        // check uses isJdbcTagEnabled, while column tags depend on tagsEnabled.
        if (connectionStrategies.isJdbcTagEnabled() && jdbcClient != null) {
            jdbcClient.getTableTags(ctx, table.getCatalogName(), table.getSchemaName(), table.getName())
                    .stream()
                    .filter(tag -> tag.getTagValue() != null)
                    .forEach(tag -> builder.put(new TagPropertyDefinition(tag.getTagName()),
                            new String[]{tag.getTagValue()}));
        }

        return builder.build();
    }

    @Nullable
    private Instant formatDate(TracingContext ctx, String instantDate) {
        try {
            return Instant.ofEpochMilli(Long.parseLong(instantDate));
        } catch (Exception e) {
            log.entry("unity_catalog_date_format_failed")
                    .context(ctx)
                    .with("instant_date", instantDate)
                    .error(e);
            return null;
        }
    }

    /**
     * Builds one DataProcess per upstream job, with the job's upstream tables as sources and the
     * extracted table as the only target.
     */
    private List<DataProcess> extractUpstreamJobs(TracingContext ctx,
            @NotNull Table table,
            UpstreamTableLineage upstreamTableLineage) {
        final List<DataProcess> dataProcesses = new ArrayList<>();
        final Map<JobInfo, List<Table>> jobLineage = getJobLineage(upstreamTableLineage);
        for (Map.Entry<JobInfo, List<Table>> entry : jobLineage.entrySet()) {
            // A job entry without an id fails at once, because both the process identifier and the
            // job URL need it.
            final String jobId = Objects.requireNonNull(entry.getKey().getJobId());
            final List<Table> jobSourceTables = entry.getValue();
            if (jobSourceTables.isEmpty()) {
                continue;
            }

            // One REST lookup per job; if it finds nothing, the process is built from the id
            // alone.
            final Job job = client.getJobInformation(ctx, jobId);
            final DataProcess process;
            // Fallback: the job id doubles as the name, and only the id and URL properties are
            // set.
            if (job == null) {
                final Map<String, PropertyValue> properties = PropertiesBuilder.create()
                        .put(DatabricksMetadata.JOB_ID, jobId)
                        .put(DatabricksMetadata.JOB_URL, URI.create(UrlProvider.constructJobUrl(baseUrl, jobId)))
                        .build();

                process = DataProcess.builder()
                        .id(DatabricksJobIdentifier.of(jobId))
                        .name(jobId)
                        .properties(properties)
                        .sources(getItemReferences(ctx, jobSourceTables))
                        .targets(getItemReferences(ctx, List.of(table)))
                        .operations(extractFieldLineage(ctx, jobSourceTables, table))
                        .dataSourceIdentifier(dataSourceIdentifier)
                        .build();
            } else {
                final Map<String, PropertyValue> properties =
                        PropertiesBuilder.create()
                                .put(DatabricksMetadata.JOB_ID, jobId)
                                .put(DatabricksMetadata.JOB_NAME, job.getSettings().getName())
                                .put(DatabricksMetadata.JOB_URL,
                                        URI.create(UrlProvider.constructJobUrl(baseUrl, jobId)),
                                        job.getSettings().getName())
                                .put(DatabricksMetadata.CREATED_AT, formatDate(ctx, job.getCreatedTime()))
                                .put(DatabricksMetadata.CREATED_BY, job.getCreatorName())
                                .build();

                // With job details available, the name and description come from the job settings,
                // and creation data is added to the properties.
                process = DataProcess.builder()
                        .id(DatabricksJobIdentifier.of(jobId))
                        .name(job.getSettings().getName())
                        .description(job.getSettings().getDescription())
                        .sources(getItemReferences(ctx, jobSourceTables))
                        .targets(getItemReferences(ctx, List.of(table)))
                        .operations(extractFieldLineage(ctx, jobSourceTables, table))
                        .properties(properties)
                        .dataSourceIdentifier(dataSourceIdentifier)
                        .build();
            }
            dataProcesses.add(process);
        }
        return dataProcesses;
    }

    /**
     * Returns the field-level operations for one job, or an empty list when field lineage is
     * disabled or the chosen extractor yields null.
     */
    private List<Operation> extractFieldLineage(TracingContext ctx,
            List<Table> sourceTables,
            Table targetTable) {
        if (!connectionStrategies.fieldLineageEnabled) {
            return List.of();
        }

        final FieldLineageStrategy strategyType = connectionStrategies.fieldLineageStrategy;
        // The extractor is chosen by the configured strategy from the map built in the
        // constructor.
        final FieldLineageExtractor extractor = fieldLineageStrategiesByType.get(strategyType);
        final List<Operation> result = extractor.extract(ctx,
                sourceTables,
                targetTable);
        // Null signals that the strategy could not produce lineage; this is logged as a warning
        // and treated as no operations.
        if (result == null) {
            log.entry("databricks_field_lineage_strategy_unavailable")
                    .context(ctx)
                    .with("strategy", strategyType.name())
                    .warn();
            return List.of();
        }
        return result;
    }

    /**
     * Keeps upstreams that have both job info and a table, pairs each job with that table, and
     * groups the tables by job: T1 with jobs J1 and J2 plus T2 with J1 gives J1 to [T1, T2] and J2
     * to [T1].
     */
    private Map<JobInfo, List<Table>> getJobLineage(@NotNull UpstreamTableLineage upstreamTableLineage) {
        return upstreamTableLineage.getUpstreams()
                .stream()
                .filter(lineage -> lineage.getJobInfos() != null && lineage.getTableInfo() != null)
                .flatMap(lineage -> Optional.ofNullable(lineage.getJobInfos())
                        .stream()
                        .flatMap(Collection::stream)
                        .map(jobInfo -> new JobLineage(jobInfo,
                                lineage.getTableInfo())))
                .collect(Collectors.groupingBy(JobLineage::getJobInfo,
                        Collectors.mapping(JobLineage::getTableInfo, Collectors.toList())));

    }

    /**
     * Complement of getJobLineage for upstreams whose job info is null; an upstream with an empty
     * but non-null job list lands in neither result.
     */
    private List<Table> getJoblessLineage(@NotNull UpstreamTableLineage upstreamTableLineage) {
        return upstreamTableLineage.getUpstreams()
                .stream()
                .filter(lineage -> lineage.getJobInfos() == null && lineage.getTableInfo() != null)
                .map(TableLineageStream::getTableInfo)
                .collect(Collectors.toList());
    }

    private List<ItemReference> getItemReferences(TracingContext ctx, List<Table> tables) {
        return tables.stream().map(table -> {
            // References are always built against this connection's data source identifier.
            final ItemReference ref = dataSourceIdentifier.toItemReference(table.toIdentifier());
            log.entry("unity_catalog_item_reference")
                    .context(ctx)
                    .with("item_identifier", ref.getItemIdentifier())
                    .debug();
            return ref;
        }).collect(Collectors.toList());
    }

}
