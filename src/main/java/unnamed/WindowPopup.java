package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-width popup that holds a PopupWindow rather than being one, because PopupWindow's hidden
 * showAtLocation(IBinder, ...) makes the callers' showAtLocation(findViewById(...), ...) ambiguous.
 */
public abstract class WindowPopup {
    public PopupWindow window;

    protected void setContentView(View content) {
        window = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        window.showAtLocation(parent, gravity, x, y);
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        window.dismiss();
    }
}
