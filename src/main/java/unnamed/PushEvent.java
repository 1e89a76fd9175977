package unnamed;

/**
 * Connection events of RtmpSender, delivered on the main thread.
 */
public interface PushEvent {
    /** 0 when the connection opened, 1 when it did not. */
    void onOpen(int result);

    void onClose(int result);

    /** A failed write with the number of frames sent since the connection opened. */
    void onWriteError(int error, int frameCount);

    class PushErrorEvent implements Runnable {
        private final PushEvent listener;
        private final int error;
        private final int frameCount;

        public PushErrorEvent(PushEvent listener, int error, int frameCount) {
            this.listener = listener;
            this.error = error;
            this.frameCount = frameCount;
        }

        @Override
        public void run() {
            listener.onWriteError(error, frameCount);
        }
    }
}
