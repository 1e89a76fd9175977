/*
 * Checked exception carrying a message and optionally the exception that caused it.
 */
package unnamed;

public class ProtocolException extends Exception {

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, Exception cause) {
        super(message, cause);
    }
}
