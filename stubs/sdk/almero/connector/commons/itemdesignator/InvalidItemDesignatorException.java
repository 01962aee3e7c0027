// Stand-in for the connector SDK, the host framework's API: only the members this connector calls.
package almero.connector.commons.itemdesignator;

/** A designator that does not name an item this connection can extract. */
public class InvalidItemDesignatorException extends Exception {
    public InvalidItemDesignatorException(String message) {
        super(message);
    }
}
