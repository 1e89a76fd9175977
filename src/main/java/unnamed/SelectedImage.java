package unnamed;

/**
 * One image of the picker: its file path, and whether it is to be used as it is (original) or
 * compressed first.
 */
public class SelectedImage {
    public String path;
    public boolean original;

    public SelectedImage(String path) {
        this.path = path;
    }
}
