/*
 * Pairs each data_type value of information_schema.columns with the SampleFieldType that
 * DatabricksJdbcUtils reads its values as, looked up by constant name.
 */
package almero.connector.databricks.v1.commons.client;

import java.util.Arrays;

import almero.connector.sample.SampleFieldType;

/**
 * The data_type values of information_schema.columns, each with the type its sample values are
 * read as. Complex types arrive over JDBC as JSON text.
 */
public enum DatabricksType {
    STRING(SampleFieldType.STRING),
    CHAR(SampleFieldType.STRING),
    VARCHAR(SampleFieldType.STRING),
    TINYINT(SampleFieldType.INTEGER),
    SMALLINT(SampleFieldType.INTEGER),
    INT(SampleFieldType.INTEGER),
    BIGINT(SampleFieldType.INTEGER),
    FLOAT(SampleFieldType.FLOAT),
    DOUBLE(SampleFieldType.FLOAT),
    DECIMAL(SampleFieldType.DECIMAL),
    BOOLEAN(SampleFieldType.BOOLEAN),
    DATE(SampleFieldType.DATE),
    TIMESTAMP(SampleFieldType.TIMESTAMP),
    TIMESTAMP_NTZ(SampleFieldType.TIMESTAMP),
    BINARY(SampleFieldType.BINARY),
    /**
     * INTERVAL and the complex types share STRING with the text types, so their values are read
     * with getString.
     */
    INTERVAL(SampleFieldType.STRING),
    ARRAY(SampleFieldType.STRING),
    MAP(SampleFieldType.STRING),
    STRUCT(SampleFieldType.STRING),
    VARIANT(SampleFieldType.STRING);

    private final SampleFieldType sampleType;

    DatabricksType(SampleFieldType sampleType) {
        this.sampleType = sampleType;
    }

    /** The sample type of a data_type value; a type this enum does not know is read as a string. */
    public static SampleFieldType sampleFieldType(String databricksType) {
        // The match against the constant name is exact and case-sensitive, and it scans the
        // constants in order. So "int", a null value or a parameterised name such as
        // "DECIMAL(10,2)" finds nothing and falls back to STRING.
        return Arrays.stream(values())
                .filter(type -> type.name().equals(databricksType))
                .map(type -> type.sampleType)
                .findFirst()
                .orElse(SampleFieldType.STRING);
    }
}
