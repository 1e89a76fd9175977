package com.ralreno.oncon.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

/**
 * The app's activities: a progress dialog and toasts.
 */
public class BaseActivity extends Activity {
    private ProgressDialog progressDialog;

    public void showProgressDialog(int stringRes, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(stringRes));
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * A dialog still showing goes with the activity, so a later hideProgressDialog finds it closed.
     */
    @Override
    protected void onDestroy() {
        hideProgressDialog();
        super.onDestroy();
    }

    public void toastToMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
