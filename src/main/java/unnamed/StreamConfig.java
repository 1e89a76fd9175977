package unnamed;

/**
 * Settings of one screen stream.
 */
public class StreamConfig {
    public int width;
    public int height;
    public int frameRate;
    public int sampleRate;
    public int bufferSize;
    public boolean enabled;
}
