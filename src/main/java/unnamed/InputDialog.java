/*
 * Builds, in code, a vertical dialog with a text field above two buttons, and wires each button to
 * a DialogInterface listener along with the matching button constant.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A dialog with one text field and two buttons. The buttons only call their listeners, so the
 * dialog stays open until a listener dismisses it.
 */
public class InputDialog extends Dialog {
    public final EditText edit;
    public final Button positive;
    public final Button negative;

    public InputDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        edit = new EditText(context);
        positive = new Button(context);
        negative = new Button(context);
        layout.addView(edit);
        layout.addView(positive);
        layout.addView(negative);
        setContentView(layout);
    }

    public void setText(String text) {
        edit.setText(text);
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * Call this before showing the dialog; until a listener is set, a tap on the button does
     * nothing.
     */
    public void setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
        positive.setText(textRes);
        // The listener receives this dialog and BUTTON_POSITIVE, so it can read getText and then
        // decide whether to dismiss.
        positive.setOnClickListener(v -> listener.onClick(this, BUTTON_POSITIVE));
    }

    public void setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        negative.setText(textRes);
        // This works like the positive button but passes BUTTON_NEGATIVE, so one listener can
        // serve both buttons.
        negative.setOnClickListener(v -> listener.onClick(this, BUTTON_NEGATIVE));
    }
}
