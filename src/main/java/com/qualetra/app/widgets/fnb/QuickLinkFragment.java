/*
 * Bottom-sheet panel listing the quick-link entries that FnbLayout hands it in its package-private
 * fields before showing it. A tap on an entry calls back into FnbLayout.onQuickLinkClick. The
 * close button, back and a tap outside all ask the screen to close it through FnbLayout's
 * listener, and FnbLayout.closeQuickLink dismisses it through close.
 */
package com.qualetra.app.widgets.fnb;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beanpole.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qualetra.app.network.data.fnb.FnbItem;

import java.util.ArrayList;

/**
 * The FNB quick-link panel, a bottom sheet FnbLayout opens and closes. Closing from inside (close
 * button, back, outside) goes through FnbListener.onHideQuickLink.
 */
public class QuickLinkFragment extends BottomSheetDialogFragment {
    static final String TAG = "FnbQuickLink";
    /**
     * Set by FnbLayout.handleItemClick before showNow. These are plain fields and are not saved,
     * so they are null in an instance the system recreates.
     */
    FnbLayout fnbLayout;
    ArrayList<FnbItem> links;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Not restored: FnbLayout opens a fresh one when asked.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fnb_quick_link, container, false);
        // A null fnbLayout means a recreated instance that onCreate is already dismissing, so it
        // gets the bare layout with no entries.
        if (fnbLayout == null) {
            return view;
        }
        LinearLayout list = view.findViewById(R.id.layoutFnbQuickLinkList);
        for (FnbItem item : links) {
            TextView entry = (TextView) inflater.inflate(R.layout.item_fnb_quick_link, list, false);
            entry.setText(item.getName());
            entry.setOnClickListener(v -> fnbLayout.onQuickLinkClick(item));
            list.addView(entry);
        }
        view.findViewById(R.id.btnFnbQuickLinkClose).setOnClickListener(v -> fnbLayout.listener.onHideQuickLink());
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back and outside taps cancel the dialog; the same null guard covers the recreated
        // instance.
        if (fnbLayout != null) {
            fnbLayout.listener.onHideQuickLink();
        }
    }

    void close(boolean animate) {
        // Setting the window animations to 0 makes the dismissal instant; without a window the
        // normal dismissal runs.
        if (!animate && getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(0);
        }
        dismissAllowingStateLoss();
    }
}
