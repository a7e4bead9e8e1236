/*
 * Shows a page popup as a full-screen dialog, with its banners in a ViewPager2, and reports the
 * user's choice to the screen as a fragment result instead of through a listener. newInstance
 * stores the PopupData in the arguments. onCreate reads the data back, and every exit (a banner
 * tap, either close button, back or a tap outside) goes through sendResult. sendResult posts the
 * result on the parent FragmentManager and then dismisses the dialog.
 */
package com.qualetra.app.widgets.fullpopup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.beanpole.R;
import com.qualetra.app.network.data.popup.PopupData;
import com.qualetra.app.widgets.contentspopup.PopupBannerAdapter;

/**
 * Full-screen native popup. Each action closes it and goes back as the fragment result
 * "full_screen_popup_request_key": bundle_action_key onPopupCloseClick / onPopupTodayCloseClick /
 * onPopupClick (first banner) / onOpenUrl (another banner, its link in bundle_web_link_url_key),
 * always with the popup data in bundle_popup_data_key.
 */
public class FullPopupFragment extends DialogFragment {
    public static final String REQUEST_KEY = "full_screen_popup_request_key";
    public static final String BUNDLE_ACTION_KEY = "bundle_action_key";
    public static final String BUNDLE_POPUP_DATA_KEY = "bundle_popup_data_key";
    public static final String BUNDLE_WEB_LINK_URL_KEY = "bundle_web_link_url_key";

    private PopupData popupData;

    /**
     * Kept in the arguments rather than a field so the data comes back when the fragment is
     * recreated.
     */
    public static FullPopupFragment newInstance(PopupData popupData) {
        FullPopupFragment fragment = new FullPopupFragment();
        Bundle args = new Bundle();
        args.putParcelable(BUNDLE_POPUP_DATA_KEY, popupData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the full-screen theme to apply.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
        popupData = requireArguments().getParcelable(BUNDLE_POPUP_DATA_KEY);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_full_popup, container, false);
        ViewPager2 pager = view.findViewById(R.id.pagerFullPopup);
        pager.setAdapter(new PopupBannerAdapter(popupData.getDspPopupList(), index -> {
            // Only the first banner reports onPopupClick. Any other index, for example 2, sends
            // onOpenUrl with the link of the third entry of getDspPopupList.
            if (index == 0) {
                sendResult("onPopupClick", null);
            } else {
                sendResult("onOpenUrl", popupData.getDspPopupList().get(index).getDspPopupImg().getCnncUrl());
            }
        }));
        view.findViewById(R.id.btnFullPopupTodayClose).setOnClickListener(v -> sendResult("onPopupTodayCloseClick", null));
        view.findViewById(R.id.btnFullPopupClose).setOnClickListener(v -> sendResult("onPopupCloseClick", null));
        return view;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a tap outside is reported the same way as the close button.
        sendResult("onPopupCloseClick", null);
    }

    private void sendResult(String action, @Nullable String webLinkUrl) {
        Bundle result = new Bundle();
        result.putString(BUNDLE_ACTION_KEY, action);
        result.putParcelable(BUNDLE_POPUP_DATA_KEY, popupData);
        // The url key is present only for onOpenUrl.
        if (webLinkUrl != null) {
            result.putString(BUNDLE_WEB_LINK_URL_KEY, webLinkUrl);
        }
        // Only a listener registered on this same parent FragmentManager under REQUEST_KEY
        // receives the result.
        getParentFragmentManager().setFragmentResult(REQUEST_KEY, result);
        dismissAllowingStateLoss();
    }
}
