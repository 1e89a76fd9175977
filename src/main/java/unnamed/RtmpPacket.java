package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class RtmpPacket {

    protected RtmpHeader header;

    public RtmpPacket(RtmpHeader header) {
        this.header = header;
    }

    public abstract void readBody(InputStream in) throws IOException;

    public abstract void writeBody(OutputStream out) throws IOException;

    public abstract byte[] array();

    public abstract int size();
}
