package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The picker's selection, shared with the activity that opened it. Used on the UI thread only.
 */
public class ImageSelectionManager {
    public static final List<SelectedImage> selectedList = new ArrayList<SelectedImage>();
    /**
     * Free tag of the current selection; "" when none.
     */
    public static String selectionTag = "";

    /**
     * Starts a new selection: the picks of an earlier run are dropped.
     */
    public static void init() {
        selectedList.clear();
        selectionTag = "";
    }

    /**
     * The confirmed picks, in the order they were picked.
     */
    public static List<SelectedImage> getSelectedImages() {
        return new ArrayList<SelectedImage>(selectedList);
    }
}
