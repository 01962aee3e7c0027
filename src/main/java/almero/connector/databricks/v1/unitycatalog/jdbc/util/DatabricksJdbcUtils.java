/*
 * Static helpers that turn v1 table references and column lists into backtick-quoted SQL text, and
 * read JDBC result cells into Java values chosen by SampleFieldType. The private readValue does
 * the reading for both public readers: readSampleValue wraps the value together with its type,
 * while readValueAsObject narrows it further to the Java type of the Databricks type.
 */
package almero.connector.databricks.v1.unitycatalog.jdbc.util;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.stream.Collectors;

import almero.connector.databricks.v1.commons.client.DatabricksType;
import almero.connector.databricks.v1.commons.client.ItemRef;
import almero.connector.databricks.v1.unitycatalog.jdbc.client.TableColumn;
import almero.connector.sample.SampleCellValue;
import almero.connector.sample.SampleFieldType;

public final class DatabricksJdbcUtils {

    private DatabricksJdbcUtils() {
    }

    /** The backtick-quoted column names, in order, comma-separated. */
    public static String convertColumnsToSelect(List<TableColumn> columns) {
        // Each name goes through quote, so columns a and b`c give `a`, `b``c`; an empty list gives
        // an empty string.
        return columns.stream().map(column -> quote(column.getName())).collect(Collectors.joining(", "));
    }

    /** The table as `catalog`.`schema`.`table`. */
    public static String convertRefToFrom(ItemRef ref) {
        return quote(ref.getCatalog()) + "." + quote(ref.getSchema()) + "." + quote(ref.getName());
    }

    private static String quote(String identifier) {
        // Doubling each backtick keeps a name that contains one inside a single identifier; a null
        // identifier throws NullPointerException.
        return "`" + identifier.replace("`", "``") + "`";
    }

    public static SampleCellValue readSampleValue(ResultSet rs, int index, SampleFieldType type) throws SQLException {
        return new SampleCellValue(type, readValue(rs, index, type));
    }

    /** Reads the value as its sample type, narrowed to the Java type of the Databricks type. */
    public static Object readValueAsObject(ResultSet rs, int index, SampleFieldType type, DatabricksType databricksType)
            throws SQLException {
        final Object value = readValue(rs, index, type);
        if (value == null) {
            return null;
        }
        switch (databricksType) {
            case TINYINT:
            case SMALLINT:
            case INT:
                // When type is INTEGER, as v1 DatabricksType gives for these types, readValue
                // returns a Long, so the cast holds; BIGINT takes the default branch and stays a
                // Long.
                return ((Long) value).intValue();
            case FLOAT:
                // The same holds for FLOAT, which readValue returns as a Double; DOUBLE takes the
                // default branch and stays a Double.
                return ((Double) value).floatValue();
            default:
                return value;
        }
    }

    private static Object readValue(ResultSet rs, int index, SampleFieldType type) throws SQLException {
        final Object value;
        switch (type) {
            case INTEGER:
                value = rs.getLong(index);
                break;
            case DECIMAL:
                value = rs.getBigDecimal(index);
                break;
            case FLOAT:
                value = rs.getDouble(index);
                break;
            case BOOLEAN:
                value = rs.getBoolean(index);
                break;
            case DATE:
                final Date date = rs.getDate(index);
                // getDate returns null for SQL NULL, so the check comes before toLocalDate;
                // TIMESTAMP below does the same before toInstant.
                value = date == null ? null : date.toLocalDate();
                break;
            case TIMESTAMP:
                final Timestamp timestamp = rs.getTimestamp(index);
                value = timestamp == null ? null : timestamp.toInstant();
                break;
            case BINARY:
                value = rs.getBytes(index);
                break;
            default:
                value = rs.getString(index);
        }
        // getLong, getDouble and getBoolean return 0 or false for SQL NULL, so wasNull turns those
        // back into null. It must run right after the getter, because it reports on the last
        // column read.
        return rs.wasNull() ? null : value;
    }
}
