package com.qualetra.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: the shared dialog, the debug switches and the ways a screen closes.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /** Debug logging; MainApplication turns it on for debuggable builds. */
    public static boolean isDebug = false;
    /** Logs the web view cookies on create and on every page finish. */
    public static boolean isCookieCheck = false;

    protected Dialog currentDialog;

    /** One-button alert. The listener gets the dialog and dismisses it. */
    public void showDialog(String title, String message, String buttonText, boolean cancelable,
                           DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(buttonText, listener);
        showManagedDialog(builder.create());
    }

    /** Shows the dialog as the screen's current one, closing the one before. */
    protected void showManagedDialog(Dialog dialog) {
        closeDialog();
        currentDialog = dialog;
        if (!isFinishing()) {
            dialog.show();
        }
    }

    /** Dismisses the current dialog; true when one was showing. */
    public boolean closeDialog() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
            currentDialog = null;
            return true;
        }
        currentDialog = null;
        return false;
    }

    /** Closes the screen with RESULT_OK and the intent, or with no result when it is null. */
    protected void finishWithResult(Intent resultIntent) {
        if (resultIntent != null) {
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /** Closes the screen without a result; subclasses add their exit animation. */
    protected void closeWithAnimation() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConfig.topContext = this;
    }

    @Override
    protected void onDestroy() {
        if (AppConfig.topContext == this) {
            AppConfig.topContext = null;
        }
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        super.onDestroy();
    }
}
