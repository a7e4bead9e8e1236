/*
 * Builds the native side drawer from LNB entries fetched through ApiManager and reports taps to an
 * LnbListener. requestData keeps the page's category number and brand shop id; a response with
 * data replaces the stored entries, redraws them through refresh, scrolls to the top and calls
 * onMoveScrollTop. refresh sorts the entries by type and adds the my-brand, brand, category and
 * remaining sections to layoutList in that order. open and close slide the panel by the lnb_width
 * dimension, and the opened flag tracks the requested state.
 */
package com.qualetra.app.widgets.lnb;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.beanpole.R;
import com.qualetra.app.manager.ApiManager;
import com.qualetra.app.network.data.ApiResponse;
import com.qualetra.app.network.data.lnb.LnbLinks;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.utils.Logger;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Native side drawer (LNB): the current brand, my brands, all brands (two a row, each with its
 * my-brand heart), categories and links, from the LNB data. My-brand buttons carry their LnbLinks
 * as tag and go to the listener's onClick.
 */
public class LnbLayout extends FrameLayout {
    /**
     * Log tag, "LnbLayout" until init replaces it with the caller's tag.
     */
    private String tag = "LnbLayout";
    private final View layoutPanel;
    private final LinearLayout layoutList;
    private final View layoutBrand;
    private final TextView txtBrandName;
    private final TextView btnBrandHeart;
    private LnbListener listener;
    /**
     * Entries of the last successful response; null until one arrives, and refresh then only
     * clears the list and hides the header.
     */
    private ArrayList<LnbLinks> links;
    /**
     * Matched as a substring of category link URLs to mark the current category.
     */
    private String dspCategoryNo;
    /**
     * Picks the brand entry whose name and heart fill the header above the list.
     */
    private String brandShopId;
    /**
     * Set at the start of open and close, before any animation ends, so isOpened reports the
     * requested state, not what is on screen.
     */
    private boolean opened;

    public LnbLayout(Context context) {
        this(context, null);
    }

    public LnbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_lnb, this, true);
        layoutPanel = findViewById(R.id.layoutLnbPanel);
        layoutList = findViewById(R.id.layoutLnbList);
        layoutBrand = findViewById(R.id.layoutLnbBrand);
        txtBrandName = findViewById(R.id.txtLnbBrandName);
        btnBrandHeart = findViewById(R.id.imgLnbBrandHeart);
        // A tap on the dimmed area closes the drawer here, without going through the listener.
        findViewById(R.id.viewLnbDim).setOnClickListener(v -> close(true));
        // Close and logo taps are only forwarded, so the listener decides whether the drawer
        // closes.
        findViewById(R.id.main_ib_lnb_close).setOnClickListener(this::onButtonClick);
        findViewById(R.id.imgLnbLogo).setOnClickListener(this::onButtonClick);
        btnBrandHeart.setOnClickListener(this::onButtonClick);
    }

    /** tag names this drawer in its logs. */
    public void init(FragmentManager fragmentManager, String tag, LnbListener listener) {
        this.tag = tag;
        this.listener = listener;
    }

    private void onButtonClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    /** Loads the LNB entries; the current category and brand (of the screen's page) are marked. */
    public void requestData(String dspCategoryNo, String brandShopNo, String brandShopId) {
        Logger.d(tag, "++ requestData() dspCategoryNo = " + dspCategoryNo + ", brandShopNo = " + brandShopNo + ", brandShopId = " + brandShopId);
        this.dspCategoryNo = dspCategoryNo;
        this.brandShopId = brandShopId;
        ApiManager.sharedManager().requestLnbData(new Callback<ApiResponse<ArrayList<LnbLinks>>>() {
            @Override
            public void onResponse(Call<ApiResponse<ArrayList<LnbLinks>>> call, Response<ApiResponse<ArrayList<LnbLinks>>> response) {
                // With no body or no data the previous entries and views stay as they were, and
                // there is no scroll or listener call.
                if (response.body() == null || response.body().getData() == null)
                    return;
                links = response.body().getData();
                refresh();
                // A new list starts at its top rather than at the old scroll position.
                findViewById(R.id.scrollLnb).scrollTo(0, 0);
                if (listener != null) {
                    listener.onMoveScrollTop();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<ArrayList<LnbLinks>>> call, Throwable t) {
                // A failed request is only logged; the drawer keeps whatever it showed before.
                Logger.e(tag, "requestLnbData failed: " + t);
            }
        });
    }

    /**
     * Sets the flag on every brand entry with that shop id, so duplicates all change; the views
     * show it only after refresh(). Does nothing before the first response.
     */
    public void updateMyBrand(String brandId, boolean isMyBrand) {
        if (links == null)
            return;
        for (LnbLinks link : links) {
            // TextUtils.equals accepts null, so a null brandId matches only entries whose shop id
            // is also null.
            if ("brand".equals(link.getType()) && TextUtils.equals(brandId, link.getBrndShopId())) {
                link.setMyBrandYn(isMyBrand);
            }
        }
    }

    /** Draws the drawer again from the entries. */
    public void refresh() {
        // Clearing first keeps a second refresh from appending to the old rows; the header stays
        // hidden unless an entry matches brandShopId below.
        layoutList.removeAllViews();
        layoutBrand.setVisibility(GONE);
        if (links == null)
            return;
        // A brand flagged as my brand goes into both brands and myBrands, so it is drawn in both
        // sections. Types other than "brand" and "category" fall into others.
        ArrayList<LnbLinks> brands = new ArrayList<>();
        ArrayList<LnbLinks> myBrands = new ArrayList<>();
        ArrayList<LnbLinks> categories = new ArrayList<>();
        ArrayList<LnbLinks> others = new ArrayList<>();
        for (LnbLinks link : links) {
            if ("brand".equals(link.getType())) {
                brands.add(link);
                if (link.isMyBrandYn()) {
                    myBrands.add(link);
                }
                // With an empty brandShopId the header stays hidden; if several entries match, the
                // last one fills it.
                if (!TextUtils.isEmpty(brandShopId) && brandShopId.equals(link.getBrndShopId())) {
                    layoutBrand.setVisibility(VISIBLE);
                    txtBrandName.setText(link.getName());
                    bindHeart(btnBrandHeart, link);
                }
            } else if ("category".equals(link.getType())) {
                categories.add(link);
            } else {
                others.add(link);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (!myBrands.isEmpty()) {
            addSection(R.string.lnb_my_brands);
            for (LnbLinks link : myBrands) {
                View row = inflater.inflate(R.layout.item_lnb_my_brand, layoutList, false);
                bindBrandName(row.findViewById(R.id.txtLnbMyBrandName), link);
                View delete = row.findViewById(R.id.imgLnbMyBrandDelete);
                // The delete button carries its entry as tag, so the listener's onClick can read
                // which brand to remove.
                delete.setTag(link);
                delete.setOnClickListener(this::onButtonClick);
                layoutList.addView(row);
            }
        }
        if (!brands.isEmpty()) {
            addSection(R.string.lnb_brands);
            // Two brands per row: with 5 brands, i runs 0, 2, 4, and the last row has only
            // brands[4] on the left.
            for (int i = 0; i < brands.size(); i += 2) {
                View row = inflater.inflate(R.layout.item_lnb_brand_pair, layoutList, false);
                bindBrandName(row.findViewById(R.id.txtLnbBrandItemLeft), brands.get(i));
                bindHeart(row.findViewById(R.id.imgLnbBrandItemLeft), brands.get(i));
                View right = row.findViewById(R.id.imgLnbBrandItemRight);
                if (i + 1 < brands.size()) {
                    bindBrandName(row.findViewById(R.id.txtLnbBrandItemRight), brands.get(i + 1));
                    bindHeart(right, brands.get(i + 1));
                } else {
                    // INVISIBLE rather than GONE keeps the right heart's space, so the left half
                    // stays where it is in every row.
                    right.setVisibility(INVISIBLE);
                }
                layoutList.addView(row);
            }
        }
        if (!categories.isEmpty()) {
            addSection(R.string.lnb_categories);
            for (LnbLinks link : categories) {
                TextView row = addRow(link);
                // A substring test: any category URL that contains dspCategoryNo anywhere is
                // marked selected; an empty number or null URL marks none.
                row.setSelected(!TextUtils.isEmpty(dspCategoryNo) && link.getLinkUrl() != null && link.getLinkUrl().contains(dspCategoryNo));
                row.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onCategoryClick(link.getExternalLinkRef(), link.getLinkUrl());
                    }
                });
            }
        }
        // The remaining entries follow the categories with no section title, in the order
        // received.
        for (LnbLinks link : others) {
            addRow(link).setOnClickListener(v -> {
                if (listener != null) {
                    listener.onLinkClick(link.getExternalLinkRef(), link.getLinkUrl());
                }
            });
        }
    }

    /**
     * Section title built in code; the 16dp top padding is converted to pixels for the screen
     * density.
     */
    private void addSection(int titleRes) {
        TextView title = new TextView(getContext());
        title.setText(titleRes);
        title.setTextColor(ContextCompat.getColor(getContext(), R.color.lnb_section));
        title.setPadding(0, AppUtils.pixelFromDip(16, getContext()), 0, 0);
        layoutList.addView(title);
    }

    private TextView addRow(LnbLinks link) {
        // Inflated against layoutList for its layout params but not attached, since the next step
        // adds it.
        TextView row = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_lnb_row, layoutList, false);
        row.setText(link.getName());
        layoutList.addView(row);
        return row;
    }

    /**
     * A brand name tap sends only the link URL, with no external link reference.
     */
    private void bindBrandName(TextView view, LnbLinks link) {
        view.setText(link.getName());
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBrandClick(link.getLinkUrl());
            }
        });
    }

    /**
     * Shared by the header heart and the brand rows: selected shows the my-brand flag, and the tap
     * forwards the view so the listener reads the entry from its tag.
     */
    private void bindHeart(View heart, LnbLinks link) {
        heart.setTag(link);
        heart.setSelected(link.isMyBrandYn());
        heart.setOnClickListener(this::onButtonClick);
    }

    public void open() {
        opened = true;
        setVisibility(VISIBLE);
        // The panel is first moved a full drawer width to the left, so each open slides in from
        // the edge.
        layoutPanel.setTranslationX(-getResources().getDimensionPixelSize(R.dimen.lnb_width));
        layoutPanel.animate().translationX(0f);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * close(false) hides at once and leaves the panel's translation as it is; open resets it
     * anyway.
     */
    public void close(boolean animate) {
        opened = false;
        if (!animate) {
            setVisibility(GONE);
            return;
        }
        // Slides the panel out by the drawer width and hides the whole layout only when the slide
        // ends.
        layoutPanel.animate().translationX(-getResources().getDimensionPixelSize(R.dimen.lnb_width))
                .withEndAction(() -> setVisibility(GONE));
    }

    public void toggleDrawer(boolean open) {
        if (open) {
            open();
        } else {
            close(true);
        }
    }
}
