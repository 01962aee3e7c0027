// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.commons.log;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes one line per entry to stderr: level, logger, entry name, context, then key=value pairs.
 * Debug entries are written only when the system property almero.log.debug is true.
 */
public final class SimpleLogger {
    private final String loggerName;

    private SimpleLogger(String loggerName) {
        this.loggerName = loggerName;
    }

    public static SimpleLogger of(Class<?> type) {
        return new SimpleLogger(type.getSimpleName());
    }

    public Entry entry(String name) {
        return new Entry(name);
    }

    public final class Entry {
        private final List<String> parts = new ArrayList<>();

        private Entry(String name) {
            parts.add(loggerName);
            parts.add(name);
        }

        public Entry context(TracingContext ctx) {
            parts.add("context=" + ctx);
            return this;
        }

        public Entry with(String key, Object value) {
            parts.add(key + "=" + value);
            return this;
        }

        public Entry body(String text) {
            parts.add(text);
            return this;
        }

        public void debug() {
            if (Boolean.getBoolean("almero.log.debug")) {
                write("DEBUG", null);
            }
        }

        public void warn() {
            write("WARN", null);
        }

        public void warn(Throwable t) {
            write("WARN", t);
        }

        public void error(Throwable t) {
            write("ERROR", t);
        }

        private void write(String level, Throwable t) {
            System.err.println(level + " " + String.join(" ", parts) + (t == null ? "" : " error=" + t));
        }
    }
}
