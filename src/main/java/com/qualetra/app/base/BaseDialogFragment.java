/*
 * Provides a Fragment base class that shows AlertDialogs for a two-button confirmation and for
 * WebView JavaScript alert, confirm and prompt requests, and that finds a refresh listener in its
 * host. Each JS dialog settles its pending JsResult or JsPromptResult by calling confirm or cancel
 * from its button or cancel callbacks. Before that, any message with HTML tags is turned into
 * plain text. The listener comes from the attach Context in onAttach, is taken from the Activity
 * in onViewCreated if still null, and is cleared in onDetach. The context field is filled from
 * getContext() in onCreateView.
 */
package com.qualetra.app.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beanpole.R;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;

/**
 * Extends plain Fragment; the dialogs it shows are separate AlertDialog windows, built fresh on
 * each call.
 */
public abstract class BaseDialogFragment extends Fragment {
    public static final int BRAND_COLUMN_COUNT = 4;
    public static final int THEME_COLUMN_COUNT = 6;

    /**
     * Refresh target; null when neither the attach Context nor the host Activity implements
     * OnFragmentDataListener, and reset to null on detach.
     */
    private OnFragmentDataListener listener;
    /**
     * Stays null until onCreateView runs, unless a subclass sets it.
     */
    protected Context context;

    /**
     * Subclasses route and compare the value returned by AppUtils.makeHostUrl rather than the raw
     * url.
     */
    protected String toHostUrl(String url){
        return AppUtils.makeHostUrl(url);
    }

    /**
     * Builds on getContext(), so it must be called while attached. Both buttons forward to the one
     * clickListener, passing BUTTON_POSITIVE or BUTTON_NEGATIVE so it can tell them apart. With a
     * null listener, the buttons only dismiss the dialog. When cancelable, a back press or outside
     * touch closes the dialog without telling the listener, since no cancel listener is set.
     */
    protected void showConfirmDialog(String title, String message, String okMessage, String cancelMessage, boolean cancelable, final DialogInterface.OnClickListener clickListener) {
        Logger.d("++ showConfirmDialog() ");

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(AppUtils.toHtml(message))
                .setCancelable(cancelable)
                .setPositiveButton(okMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("++ onClick() ");
                        if(clickListener != null) {
                            clickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                }).setNegativeButton(cancelMessage, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.d("++ onClick() ");
                        if(clickListener != null) {
                            clickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The JsResult is settled on every exit: the confirm button calls confirm, and a back press or
     * outside-touch cancel calls cancel. The WebView waits for one of these before the page script
     * resumes.
     */
    protected void showJsAlert(Context context, String message, final JsResult result) {
        Logger.d("++ showJsAlert()");
        Logger.d("message : " + message);
        // Only messages that AppUtils reports as tagged are converted; toString on the parsed HTML
        // keeps the text and drops its styling.
        if( AppUtils.hasHTMLTags(message) ) {
            message = AppUtils.toHtml(message).toString();
            Logger.d("change message : " + message);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(message)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * setCancelable(false) means only OK or Cancel can close this dialog. Both settle the
     * JsResult, and no cancel listener is needed.
     */
    protected void showJsConfirm(Context context, String message, final JsResult result) {
        Logger.d("++ showJsConfirm()");
        Logger.d("message : " + message);
        if( AppUtils.hasHTMLTags(message) ) {
            message = AppUtils.toHtml(message).toString();
            Logger.d("change message : " + message);
        }
        new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * The EditText is prefilled with defaultValue when it is not null, and its text at OK time is
     * passed to result.confirm. For example, a default of "3" edited to "5" confirms "5". Cancel
     * and a back-press or outside cancel both call result.cancel.
     */
    protected void showJsPrompt(Context context, String message, String defaultValue, final JsPromptResult result) {
        Logger.d("++ showJsPrompt()");
        Logger.d("message : " + message);
        if( AppUtils.hasHTMLTags(message) ) {
            message = AppUtils.toHtml(message).toString();
            Logger.d("change message : " + message);
        }
        // Made final so the positive-button callback can read the text typed into it.
        final EditText input = new EditText(context);
        if (defaultValue != null) {
            input.setText(defaultValue);
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context)
                .setTitle("")
                .setMessage(message)
                .setCancelable(true)
                .setView(input)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                })
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = input.getText().toString();
                        result.confirm(value);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Implemented by the host Context or Activity; refresh is reached through requestRefresh.
     */
    public interface OnFragmentDataListener {
        void refresh();
    }


    public BaseDialogFragment() {
        super();
    }

    /**
     * Does nothing when no listener is resolved, for example before onAttach or after onDetach.
     */
    public void requestRefresh() {
        if(this.listener == null) return;
        this.listener.refresh();
    }


    @Override
    public void onAttach(@NonNull Context context){
        super.onAttach(context);
        Logger.i("TGOOD", "++ onAttach()");
        // A listening attach Context is used. Otherwise the field is cleared so that a listener
        // from an earlier attach is not kept.
        if( context instanceof OnFragmentDataListener ) {
            this.listener = (OnFragmentDataListener)context;
            Logger.e("TGOOD", ">> onAttach() OnFragmentDataListener has been initialized.");
        } else {
            this.listener = null;
            Logger.e("TGOOD", ">> onAttach() OnFragmentDataListener is not set yet. Please set it.");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("++ onCreate()");
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d("++ onCreateView() ");
        // The no-argument constructor passes no layout, so the super call returns null and
        // subclasses must supply their own view.
        this.context = getContext();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Logger.i("TGOOD", "++ onDetach()");
        // Clears the listener so requestRefresh no longer reaches the host after detach.
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.i("TGOOD", "++ onViewCreated()");
        // Fallback when onAttach left the listener null: uses the Activity if it implements the
        // interface.
        if(this.listener == null && this.getActivity() instanceof OnFragmentDataListener) { //-- Parent Activity is listener.
            this.listener = (OnFragmentDataListener)this.getActivity();
            Logger.e("TGOOD", ">> onViewCreated() OnFragmentDataListener has been initialized.");
        }
    }
}
