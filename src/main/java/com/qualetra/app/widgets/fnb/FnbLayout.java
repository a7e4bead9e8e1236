/*
 * Builds the floating bottom bar from the item list the server returns for a page and keeps it in
 * step with that page. requestData fetches the items, and setItems inflates one view per bar item,
 * sets the quick-link entries aside, remembers the recent-goods image and marks the item whose
 * link matches currentUrl. Taps go out through FnbListener. A quick-link tap makes a round trip:
 * the screen calls handleItemClick to open QuickLinkFragment, and closeQuickLink ends it.
 * setOffset slides the bar with the page scroll, and the diver image runs once across the bar's
 * width.
 */
package com.qualetra.app.widgets.fnb;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.beanpole.R;
import com.bumptech.glide.Glide;
import com.qualetra.app.manager.ApiManager;
import com.qualetra.app.network.data.ApiResponse;
import com.qualetra.app.network.data.fnb.FnbItem;
import com.qualetra.app.utils.Logger;
import com.qualetra.app.webview.util.WebConfig;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Floating bottom bar (FNB): the page's items, a quick-link panel, talk, scroll-to-top and the
 * diver animation. Item codes (FnbItem.popupCd): "quickLink" is the bar item that opens the
 * quick-link panel, "quickLinkItem" items fill that panel, "recentGoods" shows the latest viewed
 * goods image (WebConfig "img_recent"); any other item goes to FnbListener.onItemClick.
 * The bar slides down as the page scrolls down and back up as it scrolls up.
 */
public class FnbLayout extends LinearLayout {
    private static final String TAG = "FnbLayout";
    static final String CODE_QUICK_LINK = "quickLink";
    static final String CODE_QUICK_LINK_ITEM = "quickLinkItem";
    static final String CODE_RECENT_GOODS = "recentGoods";
    /**
     * Length of one diver run in milliseconds.
     */
    private static final long DIVER_DURATION = 1500L;

    private final LinearLayout itemsLayout;
    private final View topButton;
    private final View diverView;
    /**
     * Package-private so QuickLinkFragment can report through it; the click handlers call it
     * directly, so setListener must come before the bar can be tapped.
     */
    FnbListener listener;
    /**
     * Needed by handleItemClick to show the panel, so it must be set before the quick-link item
     * can be used.
     */
    private FragmentManager fragmentManager;
    /**
     * Items coded "quickLinkItem" from the last setItems; each new panel gets a copy.
     */
    private final ArrayList<FnbItem> quickLinks = new ArrayList<>();
    /**
     * Non-null exactly while the panel counts as open: set in handleItemClick and cleared only in
     * closeQuickLink.
     */
    private QuickLinkFragment quickLinkFragment;
    private ImageView recentGoodsImage;
    private FnbItem recentGoodsItem;
    private ObjectAnimator diverAnimator;
    /**
     * Page of the latest request; it lets repeated calls be skipped and responses from older
     * requests be dropped.
     */
    private String requestedUrl;
    /**
     * Page whose item is marked selected; it is also passed into the quick-link logging script.
     */
    private String currentUrl;

    public FnbLayout(Context context) {
        this(context, null);
    }

    public FnbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_fnb, this, true);
        itemsLayout = findViewById(R.id.layoutFnbItems);
        topButton = findViewById(R.id.btnFnbTop);
        diverView = findViewById(R.id.imgFnbDiver);
        topButton.setOnClickListener(v -> listener.onScrollTop());
        findViewById(R.id.btnFnbTalk).setOnClickListener(v -> listener.onTalkClick());
    }

    public void setListener(FnbListener listener) {
        this.listener = listener;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Asks the items for pageUrl; without force only when it is not the page last asked for. */
    public void requestData(String pageUrl, boolean force) {
        // Without force, asking again for the page last requested does nothing, even when that
        // request failed.
        if (!force && TextUtils.equals(pageUrl, requestedUrl)) {
            return;
        }
        requestedUrl = pageUrl;
        currentUrl = pageUrl;
        ApiManager.sharedManager().requestFnbData(pageUrl, new Callback<ApiResponse<ArrayList<FnbItem>>>() {
            @Override
            public void onResponse(Call<ApiResponse<ArrayList<FnbItem>>> call, Response<ApiResponse<ArrayList<FnbItem>>> response) {
                // Drops a reply that is no longer current: after requestData("a") then
                // requestData("b"), the reply for "a" arrives while requestedUrl is "b" and is
                // ignored.
                if (!TextUtils.equals(pageUrl, requestedUrl)) {
                    return;
                }
                ApiResponse<ArrayList<FnbItem>> body = response.body();
                // A missing body or data counts as an empty list, which clears the bar.
                setItems(body != null && body.getData() != null ? body.getData() : new ArrayList<>());
            }

            @Override
            public void onFailure(Call<ApiResponse<ArrayList<FnbItem>>> call, Throwable t) {
                // On failure the bar keeps its old items.
                Logger.e(TAG, "requestFnbData failed: " + t);
            }
        });
    }

    private void setItems(ArrayList<FnbItem> items) {
        // Everything from the previous list is reset first, so a list without a recent-goods item
        // leaves reloadRecentGoods with nothing to do.
        itemsLayout.removeAllViews();
        quickLinks.clear();
        recentGoodsImage = null;
        recentGoodsItem = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (FnbItem item : items) {
            // Quick-link entries get no bar view; they appear only in the panel.
            if (CODE_QUICK_LINK_ITEM.equals(item.getPopupCd())) {
                quickLinks.add(item);
                continue;
            }
            View itemView = inflater.inflate(R.layout.layout_fnb_item, itemsLayout, false);
            ((TextView) itemView.findViewById(R.id.txtFnbItem)).setText(item.getName());
            ImageView image = itemView.findViewById(R.id.imgFnbItem);
            if (CODE_RECENT_GOODS.equals(item.getPopupCd())) {
                recentGoodsImage = image;
                recentGoodsItem = item;
            }
            loadImage(image, item.getImgUrl());
            // updateSelection reads this tag back as an FnbItem, so every child of itemsLayout
            // must carry one.
            itemView.setTag(item);
            itemView.setOnClickListener(v -> onBarItemClick(item));
            itemsLayout.addView(itemView);
        }
        // Runs after the loop so the stored recent-goods image can replace the one loadImage just
        // set for that item.
        reloadRecentGoods();
        updateSelection();
    }

    private void loadImage(ImageView image, String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty url leaves the image blank instead of passing nothing to Glide.
            image.setImageDrawable(null);
        } else {
            Glide.with(image).load(url).into(image);
        }
    }

    private void onBarItemClick(FnbItem item) {
        // Any code except "quickLink" goes to onItemClick. The quick-link item either asks to
        // close the open panel or hands itself to the screen, which later calls handleItemClick.
        if (!CODE_QUICK_LINK.equals(item.getPopupCd())) {
            listener.onItemClick(item);
        } else if (isQuickLinkShowing()) {
            listener.onHideQuickLink();
        } else {
            listener.onFnbItemClick(item);
        }
    }

    /** Carries out the quick-link item's click once the screen has closed its popups: opens the panel. */
    public void handleItemClick() {
        quickLinkFragment = new QuickLinkFragment();
        quickLinkFragment.fnbLayout = this;
        // A copy, so a later setItems does not change the list of a panel that is already open.
        quickLinkFragment.links = new ArrayList<>(quickLinks);
        // showNow commits at once, so the panel is in the FragmentManager before this returns.
        quickLinkFragment.showNow(fragmentManager, QuickLinkFragment.TAG);
    }

    void onQuickLinkClick(FnbItem item) {
        // Logs only when both the url and the params are present. The script has the form
        // call_n_click_logging('<logging url>', '<currentUrl>', '<params>').
        if (!TextUtils.isEmpty(item.getNClickLoggingUrl()) && !TextUtils.isEmpty(item.getNClickLoggingParams())) {
            listener.onLoggingFunc("call_n_click_logging('" + item.getNClickLoggingUrl() + "', '" + currentUrl
                    + "', '" + item.getNClickLoggingParams() + "')");
        }
        listener.onLinkClick(item.getOutptLinkUrl());
    }

    private boolean isQuickLinkShowing() {
        return quickLinkFragment != null;
    }

    /** Closes the quick-link panel; false when it was not open. */
    public boolean closeQuickLink(boolean animate) {
        if (!isQuickLinkShowing()) {
            return false;
        }
        quickLinkFragment.close(animate);
        // Cleared even though the dismissal runs on its own, so the next bar tap opens a new
        // panel.
        quickLinkFragment = null;
        return true;
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Also undoes any slide from setOffset, so the bar comes back fully in view.
        setTranslationY(0f);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** Follows the page scroll: scrollY is the page position, dy the change since the last call. */
    public void setOffset(int scrollY, int dy) {
        // Adds dy to the current slide, kept between 0 and the bar height. With height 150 and
        // slide 100, dy 80 gives 150 and dy -30 gives 70; any scrollY of 0 or less brings the bar
        // back to 0.
        float offset = scrollY <= 0 ? 0f : Math.max(0f, Math.min(getHeight(), getTranslationY() + dy));
        setTranslationY(offset);
        updateScrollPosition(scrollY);
    }

    /** Brings the bar back in full (after a tab change). */
    public void refresh() {
        setTranslationY(0f);
    }

    /** Scroll-to-top shows while the page is scrolled; -1 means unknown. */
    public void updateScrollPosition(int scrollY) {
        // Zero and -1 both hide the button.
        topButton.setVisibility(scrollY > 0 ? View.VISIBLE : View.GONE);
    }

    public void setCurrentUrl(String url) {
        setCurrentUrl(url, false);
    }

    /** Marks the item of the page url; with requestIfChanged also asks for that page's items when it is a new page. */
    public void setCurrentUrl(String url, boolean requestIfChanged) {
        currentUrl = url;
        updateSelection();
        if (requestIfChanged) {
            requestData(url, false);
        }
    }

    private void updateSelection() {
        String currentPath = pathOf(currentUrl);
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            View child = itemsLayout.getChildAt(i);
            String itemPath = pathOf(((FnbItem) child.getTag()).getOutptLinkUrl());
            child.setSelected(itemPath != null && itemPath.equals(currentPath));
        }
    }

    private static String pathOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        // A null path and "/" both give "", so a root url with or without its slash matches the
        // other.
        return path == null || path.equals("/") ? "" : path;
    }

    /** Shows the latest viewed goods image (WebConfig "img_recent") on the recent goods item. */
    public void reloadRecentGoods() {
        if (recentGoodsImage == null) {
            return;
        }
        String recent = WebConfig.getInstance().getString("img_recent");
        // Falls back to the item's own image when WebConfig has no recent image.
        loadImage(recentGoodsImage, TextUtils.isEmpty(recent) ? recentGoodsItem.getImgUrl() : recent);
    }

    public void playDiverAnimation() {
        // Cancelling also fires onAnimationEnd on the old animator, which hides and resets
        // diverView before the new run starts.
        if (diverAnimator != null) {
            diverAnimator.cancel();
        }
        diverView.setVisibility(View.VISIBLE);
        // Slides from the left edge to the bar's current width, so the width must already be laid
        // out for the run to be visible.
        diverAnimator = ObjectAnimator.ofFloat(diverView, View.TRANSLATION_X, 0f, getWidth());
        diverAnimator.setDuration(DIVER_DURATION);
        diverAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                diverView.setVisibility(View.GONE);
                diverView.setTranslationX(0f);
                // Cleared so pause and resume do nothing once the run has ended.
                diverAnimator = null;
            }
        });
        diverAnimator.start();
    }

    public void pause() {
        if (diverAnimator != null) {
            // pause and resume act only on a run still in progress.
            diverAnimator.pause();
        }
    }

    public void resume() {
        if (diverAnimator != null) {
            diverAnimator.resume();
        }
    }
}
