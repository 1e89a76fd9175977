package unnamed;

/**
 * A Glide model for a stream behind a URL.
 */
public class StreamModel {

    public final String url;

    public StreamModel(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StreamModel && url.equals(((StreamModel) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
