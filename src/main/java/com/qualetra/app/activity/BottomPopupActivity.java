/*
 * Abstract activity base that adds to BaseGnbActivity a private helper for showing a bottom sheet
 * dialog fragment as cancelable.
 */
package com.qualetra.app.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.qualetra.app.widgets.bottompopup.BottomPopupController;

public abstract class BottomPopupActivity extends BaseGnbActivity {

    /**
     * Does nothing for a null fragment or one already added, so a second call cannot show the same
     * instance again while it is attached.
     */
    private void showPopup(BottomSheetDialogFragment fragment) {

        if (fragment == null) {
            return;
        }

        if (fragment.isAdded()) {
            return;
        }

        fragment.setCancelable(true);
        fragment.show(getSupportFragmentManager(), fragment.getTag());
    }

    @Nullable
    private BottomPopupController bottomPopup;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
