-- The system tables of the Databricks SQL warehouse stand-in, with Databricks's column names.
CREATE SCHEMA uc_information_schema;
CREATE TABLE information_schema.tables (table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR,
    table_type VARCHAR, table_owner VARCHAR, comment VARCHAR, created TIMESTAMP, created_by VARCHAR,
    last_altered TIMESTAMP, last_altered_by VARCHAR, data_source_format VARCHAR, storage_path VARCHAR);
CREATE TABLE information_schema.views (table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR,
    view_definition VARCHAR);
CREATE TABLE information_schema.columns (table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR,
    column_name VARCHAR, ordinal_position INT, is_nullable VARCHAR, data_type VARCHAR, comment VARCHAR);
CREATE TABLE information_schema.table_constraints (constraint_catalog VARCHAR, constraint_schema VARCHAR,
    constraint_name VARCHAR, table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, constraint_type VARCHAR);
CREATE TABLE information_schema.key_column_usage (constraint_catalog VARCHAR, constraint_schema VARCHAR,
    constraint_name VARCHAR, table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, column_name VARCHAR,
    ordinal_position INT);
CREATE TABLE information_schema.constraint_column_usage (table_catalog VARCHAR, table_schema VARCHAR,
    table_name VARCHAR, column_name VARCHAR, constraint_catalog VARCHAR, constraint_schema VARCHAR, constraint_name VARCHAR);
CREATE TABLE information_schema.table_tags (catalog_name VARCHAR, schema_name VARCHAR, table_name VARCHAR,
    tag_name VARCHAR, tag_value VARCHAR);
CREATE TABLE information_schema.column_tags (catalog_name VARCHAR, schema_name VARCHAR, table_name VARCHAR,
    column_name VARCHAR, tag_name VARCHAR, tag_value VARCHAR);
CREATE SCHEMA access;
CREATE TABLE access.table_lineage (source_table_catalog VARCHAR, source_table_schema VARCHAR,
    source_table_name VARCHAR, target_table_catalog VARCHAR, target_table_schema VARCHAR, target_table_name VARCHAR,
    target_type VARCHAR, entity_type VARCHAR, entity_id VARCHAR);
CREATE TABLE access.column_lineage (source_table_catalog VARCHAR, source_table_schema VARCHAR,
    source_table_name VARCHAR, source_column_name VARCHAR, target_table_catalog VARCHAR, target_table_schema VARCHAR,
    target_table_name VARCHAR, target_column_name VARCHAR, entity_type VARCHAR, entity_id VARCHAR);
