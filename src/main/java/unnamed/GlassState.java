package unnamed;

/**
 * The state of the AR glass the conference can show on: connected to the phone, and opened.
 */
public class GlassState {
    public boolean connected;
    public boolean opened;

    public boolean isConnected() {
        return connected;
    }

    public boolean isOpened() {
        return opened;
    }
}
