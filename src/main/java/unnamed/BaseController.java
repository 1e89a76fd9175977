/*
 * Shared base for screen controllers: it keeps the screen's context, creates a single progress
 * dialog on first use and reuses it, and turns server results into short toasts. initData and
 * refresh do nothing here, so subclasses override them. showResult chooses success or failure from
 * the status, and every message path ends in showToast.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.ralreno.oncon.R;

/**
 * Base of the screen controllers: the screen's context, its progress dialog and its toasts.
 */
public abstract class BaseController {
    protected Context context;
    /**
     * Null until the first showProgressDialog call; after that the same dialog is reused for every
     * later call on this controller.
     */
    private ProgressDialog progressDialog;

    public BaseController(Context context) {
        this.context = context;
    }

    public void initData() {
    }

    public void refresh() {
    }

    public void showProgressDialog(int stringRes, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
        }
        progressDialog.setMessage(context.getString(stringRes));
        progressDialog.setCancelable(cancelable);
        // A dialog that is already visible is not shown again, so a repeated call only changes its
        // message and cancelable flag.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgressDialog() {
        // Does nothing before the first showProgressDialog call or when the dialog is already
        // hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** Toasts the operation with success when the status is "0", with failure otherwise. */
    public void showResult(String operation, ResponseInfo responseInfo) {
        if ("0".equals(responseInfo.getStatus())) {
            showSuccess(operation);
        } else {
            showError(operation, responseInfo.getDesc());
        }
    }

    public void showError(String operation, String desc) {
        // A null desc drops the colon part, so the toast is just the operation followed by the
        // fail text.
        showToast(operation + context.getString(R.string.fail) + (desc == null ? "" : ": " + desc));
    }

    public void showSuccess(String operation) {
        showToast(operation + context.getString(R.string.success));
    }

    public void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(int stringRes) {
        showToast(context.getString(stringRes));
    }
}
