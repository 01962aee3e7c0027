// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector;

/** Something a connection extracts: a dataset or a data process. */
public interface Item {
}
