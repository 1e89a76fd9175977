package unnamed;

/**
 * Receives each frame ScreenEncoder produces, on its drain thread.
 */
public interface EncoderCallback {
    void onFrame(EncodedFrame frame, int type);
}
