package unnamed;

/**
 * Told the new stream size after ScreenEncoder restarted at it.
 */
public interface SizeListener {
    void onSizeChanged(int width, int height);
}
