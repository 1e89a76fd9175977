/*
 * Checked exception that passes only a message string to Exception.
 */
package unnamed;

public class ChatException extends Exception {

    public ChatException(String message) {
        super(message);
    }
}
