package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The images the picker shows, as it read them from the media store.
 */
public class SelectedImageCache {
    public static final List<SelectedImage> items = new ArrayList<SelectedImage>();
}
