/*
 * Builds the page's top bar and binds it to the GNB data from the server, or to data passed in
 * through setGnbData. bind writes the brand, cart and more-menu state into the views, pushes the
 * banner into the BannerLayout found in the same window and rebuilds the tab strip set through
 * setTabLayout. It then selects the tab flagged selectedYn, which the tab listener reports to
 * GnbListener. Plain button clicks go to GnbListener.onClick with link urls stored in the view
 * tags. More-menu picks go to a separate IClickItemListener. pageUrl is kept so the cart count can
 * be asked for again later.
 */
package com.qualetra.app.widgets.gnb;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.beanpole.R;
import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.qualetra.app.interfaces.IClickItemListener;
import com.qualetra.app.manager.ApiManager;
import com.qualetra.app.network.data.ApiResponse;
import com.qualetra.app.network.data.intro.Gnb;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.network.data.intro.MoreMenu;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.utils.UrlUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Top bar (GNB) of a page: back, home, brand label/logo, search, cart with its count and the more
 * menu (a popup navigation), plus the screen's tab strip and banner, all from the page's GNB data.
 */
public class GnbLayout extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "GnbLayout";

    private final TextView txtBrandLabel;
    private final ImageView imgBrandLogo;
    private final TextView btnCart;
    private final TextView txtCartCount;
    private final TextView btnMore;
    /**
     * Given from outside through setTabLayout; the tab code does nothing while it is null.
     */
    private TabLayout tabLayout;
    private PopupWindow popupNavigation;

    private Gnb gnbItem;
    private GnbListener listener;
    private IClickItemListener<MoreMenu> moreMenuListener;
    /**
     * Set only by requestGnbData; updateCartCount needs it.
     */
    private String pageUrl;

    public GnbLayout(Context context) {
        this(context, null);
    }

    public GnbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.gnb_height));
        LayoutInflater.from(context).inflate(R.layout.layout_gnb, this, true);
        txtBrandLabel = findViewById(R.id.txtGnbBrandLabel);
        imgBrandLogo = findViewById(R.id.viewGnbBrandLogo);
        btnCart = findViewById(R.id.menu_cart);
        txtCartCount = findViewById(R.id.txtGnbCartCount);
        btnMore = findViewById(R.id.btnGnbMore);

        View btnBack = findViewById(R.id.common_bt_back);
        // The first screen of the app has nothing to go back to.
        btnBack.setVisibility(context instanceof Activity && ((Activity) context).isTaskRoot() ? GONE : VISIBLE);
        // Home carries the home page url in its tag, as the brand and cart views get theirs in
        // bind, so listener.onClick receives a view whose tag holds its link.
        findViewById(R.id.gnb_home).setTag(UrlUtils.getHomePageUrl());
        int[] ids = {R.id.common_bt_back, R.id.gnb_home, R.id.menu_cart, R.id.gnb_searchview, R.id.txtGnbBrandLabel, R.id.viewGnbBrandLogo};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        // The more button opens the popup itself instead of going to the listener.
        btnMore.setOnClickListener(v -> showPopupNavigation());
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until requestGnbData or setGnbData has set the listener.
        if (listener == null)
            return;
        if (view.getId() == R.id.gnb_searchview && gnbItem != null && gnbItem.getSearchBtn() != null) {
            // Search clicks first pass the search button's logging function to the listener, then
            // are reported like the others.
            listener.onLoggingFunc(gnbItem.getSearchBtn().getActionLoggingFunc());
        }
        listener.onClick(view);
    }

    /** Loads the GNB of the page: binds it, then reports the data, the status and the selected tab. */
    public void requestGnbData(String pageUrl, GnbListener gnbListener) {
        Logger.d(TAG, "++ requestGnbData() pageUrl = " + pageUrl);
        this.pageUrl = pageUrl;
        this.listener = gnbListener;
        ApiManager.sharedManager().requestGnbData(pageUrl, new Callback<ApiResponse<Gnb>>() {
            @Override
            public void onResponse(Call<ApiResponse<Gnb>> call, Response<ApiResponse<Gnb>> response) {
                // A missing body or data reports status 0 and leaves the bar as it was.
                Gnb gnb = response.body() != null ? response.body().getData() : null;
                if (gnb == null) {
                    gnbListener.onStatus(0);
                    return;
                }
                bind(gnb);
                // The data goes out before the status, so the screen already holds it when it acts
                // on the status.
                gnbListener.onSendGnbData(gnb);
                gnbListener.onStatus(gnb.getStatus());
                // After the status, so a screen that builds pages for the tabs shows the selected one.
                selectDefaultTab();
            }

            @Override
            public void onFailure(Call<ApiResponse<Gnb>> call, Throwable t) {
                Logger.e(TAG, "requestGnbData failed: " + t);
                // Failure reports status 0, the same as empty data.
                gnbListener.onStatus(0);
            }
        });
    }

    public void setGnbData(Gnb gnb, GnbListener gnbListener) {
        this.listener = gnbListener;
        // Binds without a request, so no onSendGnbData or onStatus is sent and pageUrl is not set.
        bind(gnb);
        selectDefaultTab();
    }

    private void bind(Gnb gnb) {
        gnbItem = gnb;
        String brandName = gnb.getBrandName();
        txtBrandLabel.setText(brandName);
        // Both brand views carry the brand link for listener.onClick.
        txtBrandLabel.setTag(gnb.getBrandLinkUrl());
        imgBrandLogo.setTag(gnb.getBrandLinkUrl());
        if (TextUtils.isEmpty(gnb.getBrandLogoUrl())) {
            // With no logo url the logo is hidden, and the label is the only brand shown.
            imgBrandLogo.setVisibility(GONE);
        } else {
            imgBrandLogo.setVisibility(VISIBLE);
            Glide.with(this).load(AppUtils.makeHostUrl(gnb.getBrandLogoUrl()))
                    .placeholder(R.drawable.gnb_image_placeholder).into(imgBrandLogo);
        }
        btnCart.setTag(gnb.getCartLinkUrl());
        setCartCount(gnb.getCartCount());
        // The more button shows only when there are menu entries.
        btnMore.setVisibility(gnb.getMoreMenu() == null || gnb.getMoreMenu().isEmpty() ? GONE : VISIBLE);
        // Any open more menu is closed, since its entries came from the old data.
        closePopupNavigation();

        // The banner is looked up from the root view; when none is found, for example before this
        // view is attached, the banner step is skipped.
        BannerLayout banner = getRootView().findViewById(R.id.bannerLayout);
        if (banner != null) {
            banner.setBanner(gnb.getBannerImgUrl(), gnb.getBannerLinkUrl());
        }

        if (tabLayout == null)
            return;
        tabLayout.removeAllTabs();
        ArrayList<MainTabs> tabs = gnb.getMainTabs();
        if (tabs != null) {
            for (MainTabs tab : tabs) {
                // Tabs are added unselected, so rebuilding fires no selection; selectDefaultTab
                // makes the only selection afterwards.
                tabLayout.addTab(tabLayout.newTab().setText(tab.getName()), false);
            }
        }
        // The strip hides when the data has no tabs.
        tabLayout.setVisibility(tabLayout.getTabCount() > 0 ? VISIBLE : GONE);
    }

    /** Selects the tab flagged selectedYn (the page's own tab; none: no tab); the tab listener reports it. */
    private void selectDefaultTab() {
        if (tabLayout == null || tabLayout.getTabCount() == 0)
            return;
        // Stays -1 when no tab is flagged. For flags [false, true, false] it becomes 1.
        int index = -1;
        ArrayList<MainTabs> tabs = getMainTabs();
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).isSelectedYn()) {
                index = i;
                break;
            }
        }
        // TabLayout.getTabAt gives null for -1, so then no tab is selected.
        TabLayout.Tab tab = tabLayout.getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }

    public void setTabLayout(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        if (tabLayout == null)
            return;
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selections are forwarded only once a listener is set.
                if (listener != null) {
                    listener.onTabSelected(tab);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ArrayList<MainTabs> getMainTabs() {
        return gnbItem != null ? gnbItem.getMainTabs() : null;
    }

    public Gnb getGnbItem() {
        return gnbItem;
    }

    public String getBrandName() {
        return gnbItem != null && gnbItem.getBrandName() != null ? gnbItem.getBrandName() : "";
    }

    public void setCartCount(int count) {
        // Counts above 99 show as "99+": 120 gives "99+" and 7 gives "7". A count of 0 or less
        // hides the badge.
        txtCartCount.setText(count > 99 ? "99+" : String.valueOf(count));
        txtCartCount.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /** Asks the page's GNB data again for the cart count (after the page added to the cart). */
    public void updateCartCount() {
        // Does nothing after only setGnbData, because pageUrl stays null until requestGnbData.
        if (pageUrl == null)
            return;
        ApiManager.sharedManager().requestGnbData(pageUrl, new Callback<ApiResponse<Gnb>>() {
            @Override
            public void onResponse(Call<ApiResponse<Gnb>> call, Response<ApiResponse<Gnb>> response) {
                if (response.body() != null && response.body().getData() != null) {
                    // Only the cart count is used from the new data; the rest of the bar is left
                    // unchanged.
                    setCartCount(response.body().getData().getCartCount());
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Gnb>> call, Throwable t) {
                Logger.e(TAG, "updateCartCount failed: " + t);
            }
        });
    }

    /** Back on the screen: the cart may have changed on another screen. */
    public void resume() {
        // Refreshes only after some GNB data has been bound.
        if (gnbItem != null) {
            updateCartCount();
        }
    }

    /** The native close bar of a page popup covers the GNB; when it goes, the GNB shows again. */
    public void hidePopupClose() {
        setVisibility(VISIBLE);
    }

    public void setMoreMenuListener(IClickItemListener<MoreMenu> moreMenuListener) {
        this.moreMenuListener = moreMenuListener;
    }

    /** The more menu: a drop-down of the GNB's menu entries, the page's own entry marked. */
    private void showPopupNavigation() {
        // Opens nothing until data with a menu has been bound.
        if (gnbItem == null || gnbItem.getMoreMenu() == null)
            return;
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(VERTICAL);
        list.setBackgroundResource(R.color.screen_background);
        // Rows get 12dp padding, with three times that, 36dp, on the right.
        int padding = AppUtils.pixelFromDip(12, getContext());
        for (MoreMenu menu : gnbItem.getMoreMenu()) {
            TextView row = new TextView(getContext());
            row.setText(menu.getName());
            row.setPadding(padding, padding, padding * 3, padding);
            // The entry flagged selected gets the selected color.
            row.setTextColor(ContextCompat.getColor(getContext(), menu.isSelected() ? R.color.gnb_selected : R.color.gnb_text));
            row.setOnClickListener(v -> {
                // The popup closes before the menu listener runs.
                closePopupNavigation();
                if (moreMenuListener != null) {
                    moreMenuListener.onClickItem(menu);
                }
            });
            list.addView(row);
        }
        // A new popup is built on each open, replacing the reference to the old one. It is
        // focusable, so it takes key input such as back while shown.
        popupNavigation = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupNavigation.showAsDropDown(btnMore);
    }

    public boolean closePopupNavigation() {
        // Returns true only when a shown popup has been dismissed, and false otherwise.
        if (isPopupShowing()) {
            popupNavigation.dismiss();
            return true;
        }
        return false;
    }

    public boolean isPopupShowing() {
        return popupNavigation != null && popupNavigation.isShowing();
    }
}
