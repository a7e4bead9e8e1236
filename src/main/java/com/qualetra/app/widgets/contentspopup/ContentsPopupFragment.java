/*
 * Shows popup banners in a ViewPager2 with today-close and close buttons. The list and listener
 * must be set before the view is created, because onCreateView wires everything only when a
 * listener is present. Each click path calls the listener first and then dismisses, and the
 * dismissal then calls onPopupDismiss, so a tap yields two listener calls. getLayoutId lets
 * subclasses swap the layout, which must hold the same three view ids.
 */
package com.qualetra.app.widgets.contentspopup;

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
import com.qualetra.app.network.data.popup.DspPopupList;

import java.util.List;

/**
 * Native contents popup: the banners as swipeable pages, "close today" and close. Every button and
 * a banner tap close the popup; the listener gets the index of the banner shown.
 */
public class ContentsPopupFragment extends DialogFragment {

    public interface OnPopupClickListener {
        void onPopupTodayCloseClick(int index);

        void onPopupCloseClick(int index);

        void onPopupClick(int index);

        void onPopupDismiss();
    }

    private List<DspPopupList> popupList;
    private OnPopupClickListener listener;

    public void setPopupList(List<DspPopupList> popupList) {
        this.popupList = popupList;
    }

    public void setOnPopupClickListener(OnPopupClickListener listener) {
        this.listener = listener;
    }

    protected int getLayoutId() {
        return R.layout.fragment_contents_popup;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // List and listener come from the page that asked; a restored popup has neither.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Without a listener the layout is returned as it is, with no banners and no button
        // actions.
        if (listener == null) {
            return view;
        }
        ViewPager2 pager = view.findViewById(R.id.pagerPopupBanner);
        // A banner tap reports the index given by the adapter, while the buttons read the pager's
        // current page.
        pager.setAdapter(new PopupBannerAdapter(popupList, index -> {
            listener.onPopupClick(index);
            dismissAllowingStateLoss();
        }));
        view.findViewById(R.id.btnPopupBannerTodayClose).setOnClickListener(v -> {
            // For example, on the third banner getCurrentItem gives 2.
            listener.onPopupTodayCloseClick(pager.getCurrentItem());
            dismissAllowingStateLoss();
        });
        view.findViewById(R.id.btnPopupBannerClose).setOnClickListener(v -> {
            listener.onPopupCloseClick(pager.getCurrentItem());
            dismissAllowingStateLoss();
        });
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // This runs on every dismissal, including back presses and taps outside the dialog, so
        // onPopupDismiss is the one call that every way of closing shares.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onPopupDismiss();
        }
    }
}
