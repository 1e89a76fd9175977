package unnamed;

/**
 * Header of an RTMP message; the packet keeps the one it is built with.
 */
public class RtmpHeader {
}
