package com.qualetra.app.widgets.bottompopup;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beanpole.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.qualetra.app.widgets.contentspopup.ContentsPopupFragment;

/**
 * The old-style contents popup (page flag empty or "N"): the same banners and buttons as
 * ContentsPopupFragment, as a bottom sheet. Its OnPopupClickListener is ContentsPopupFragment's.
 */
public class BottomPopupFragment extends ContentsPopupFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bottom_popup;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new BottomSheetDialog(requireContext(), getTheme());
    }
}
