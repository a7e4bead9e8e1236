/*
 * Keyword search layer that either covers the screen or, after setEnableGnb(true), sits as a bar
 * that expands when its field is tapped. show resets the hint, padding, lists and keyword, opens
 * the lists and raises the keyboard; setData then supplies popular keywords and ad corner entries.
 * Typing calls onKeywordChanged on the SearchListener, whose answer comes back through
 * setAutoCompleteWord, and clearing the field brings the popular list back. setOpened switches the
 * dimming, word list and ad corner together, and the settingText flag keeps text set in code from
 * starting an auto-complete request.
 */
package com.qualetra.app.widgets.search;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beanpole.R;
import com.bumptech.glide.Glide;
import com.qualetra.app.network.data.search.AutoCompleteData;
import com.qualetra.app.network.data.search.SearchAdCorner;
import com.qualetra.app.network.data.search.SearchData;
import com.qualetra.app.utils.AppUtils;
import com.qualetra.app.widgets.gnb.SearchClickListener;

import java.util.ArrayList;

/**
 * Search layer: keyword field, popular keywords or the auto-complete words of what is typed, and the
 * ad corner. Full-screen over the page, or (GNB variant, setEnableGnb) a search bar that opens the
 * lists when its field is tapped.
 */
public class SearchLayout extends FrameLayout implements View.OnClickListener {
    private final View viewDimming;
    private final EditText edtKeyword;
    private final LinearLayout layoutWords;
    private final LinearLayout layoutAdCorner;

    private SearchClickListener clickListener;
    private SearchListener searchListener;
    private AdSearchListener adSearchListener;
    /**
     * Kept so that clearing the field can show the popular list again without a new request.
     */
    private ArrayList<String> popularKeywords;
    private boolean enableGnb;
    private boolean opened;
    /**
     * True only while setKeyword sets the text, so afterTextChanged ignores that change.
     */
    private boolean settingText;
    /**
     * Last keyword given to setKeyword; reset puts it back into the field.
     */
    private String pageKeyword;

    public SearchLayout(Context context) {
        this(context, null);
        // Gives the layout params that setOpened resizes in the GNB variant; it runs after the
        // other constructor has finished.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SearchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_search, this, true);
        viewDimming = findViewById(R.id.viewLayoutDimming);
        edtKeyword = findViewById(R.id.edtSearchKeyword);
        layoutWords = findViewById(R.id.layoutSearchWords);
        layoutAdCorner = findViewById(R.id.layoutSearchAdCorner);
        // All five views, the dimming included, go to onClick and from there to the
        // SearchClickListener; nothing closes here.
        int[] ids = {R.id.viewLayoutDimming, R.id.btnCloseSearch, R.id.btnSearchBarCode, R.id.btnSearchCamera, R.id.btnSearchShowAll};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        edtKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (settingText)
                    return;
                // Trimmed, so a field of spaces counts as empty and brings back the popular list.
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    showWords(popularKeywords, false);
                } else if (searchListener != null) {
                    searchListener.onKeywordChanged(keyword);
                }
            }
        });
        edtKeyword.setOnEditorActionListener((v, actionId, event) -> {
            // Other editor actions return false and keep their default handling.
            if (actionId != EditorInfo.IME_ACTION_SEARCH)
                return false;
            search(edtKeyword.getText().toString().trim(), false);
            return true;
        });
        // GNB variant: a tap on the field opens the lists (the first tap only gives the field the focus, no click).
        edtKeyword.setOnTouchListener((v, event) -> {
            // Returns false so the EditText still takes focus and places the cursor.
            if (event.getAction() == MotionEvent.ACTION_DOWN && enableGnb && !opened) {
                setOpened(true);
            }
            return false;
        });
        edtKeyword.setOnClickListener(v -> {
            if (enableGnb && !opened) {
                setOpened(true);
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    public void setClickListener(SearchClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public void setAdSearchListener(AdSearchListener adSearchListener) {
        this.adSearchListener = adSearchListener;
    }

    /** Opens the full-screen layer; with a banner on the screen it starts below the banner. */
    public void show(String brandName, boolean existBanner, String keyword) {
        // A non-empty brand name is formatted into the brand hint string; otherwise the plain hint
        // is used.
        edtKeyword.setHint(TextUtils.isEmpty(brandName) ? getContext().getString(R.string.search_hint)
                : getContext().getString(R.string.search_hint_brand, brandName));
        // Top padding equal to the banner height keeps the layer below the banner; without a
        // banner it is zero.
        setPadding(0, existBanner ? getResources().getDimensionPixelSize(R.dimen.gnb_banner_height) : 0, 0, 0);
        // Old popular keywords, words and ads are dropped so they do not show until setData brings
        // new ones.
        popularKeywords = null;
        showWords(null, false);
        setSearchAdCorner(null);
        setKeyword(keyword);
        // Stops a running hide fade, whose end action would set GONE after this show, and restores
        // full alpha.
        animate().cancel();
        setAlpha(1f);
        setVisibility(VISIBLE);
        setOpened(true);
        edtKeyword.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtKeyword, 0);
    }

    /** The search layer content: popular keywords (while nothing is typed) and the ad corner. */
    public void setData(SearchData data) {
        // data must not be null; its popular keywords replace the visible list only while the
        // field is empty, so auto-complete words are not overwritten.
        popularKeywords = data.getPopularKeywords();
        if (edtKeyword.getText().toString().trim().isEmpty()) {
            showWords(popularKeywords, false);
        }
        setSearchAdCorner(data.getSearchAdCorner());
    }

    public void setAutoCompleteWord(AutoCompleteData data) {
        // An auto-complete answer arriving after the field was cleared is dropped, so the popular
        // list stays.
        if (edtKeyword.getText().toString().trim().isEmpty())
            return;
        showWords(data.getWords(), true);
    }

    /**
     * Each word becomes a tappable row with 8dp padding; a null list only clears the rows. The
     * autoComplete flag travels with the tap to onSearch.
     */
    private void showWords(ArrayList<String> words, boolean autoComplete) {
        layoutWords.removeAllViews();
        if (words == null)
            return;
        int padding = AppUtils.pixelFromDip(8, getContext());
        for (String word : words) {
            TextView row = new TextView(getContext());
            row.setText(word);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> search(word, autoComplete));
            layoutWords.addView(row);
        }
    }

    public void setSearchAdCorner(ArrayList<SearchAdCorner> ads) {
        layoutAdCorner.removeAllViews();
        if (ads == null)
            return;
        for (SearchAdCorner ad : ads) {
            View row = LayoutInflater.from(getContext()).inflate(R.layout.item_search_ad, layoutAdCorner, false);
            ((TextView) row.findViewById(R.id.txtSearchAd)).setText(ad.getName());
            // An image is loaded only for a non-empty image URL, made into a full host URL first.
            if (!TextUtils.isEmpty(ad.getImgUrl())) {
                Glide.with(this).load(AppUtils.makeHostUrl(ad.getImgUrl())).into((ImageView) row.findViewById(R.id.imgSearchAd));
            }
            row.setOnClickListener(v -> {
                if (adSearchListener != null) {
                    adSearchListener.onAdSearchUrl(ad.getLinkUrl());
                }
            });
            layoutAdCorner.addView(row);
        }
    }

    private void search(String keyword, boolean autoComplete) {
        // An empty keyword or missing SearchListener does nothing, and the keyboard stays up.
        if (keyword.isEmpty() || searchListener == null)
            return;
        AppUtils.hideSoftKeypad(getContext(), edtKeyword);
        searchListener.onSearch(keyword, autoComplete);
    }

    /**
     * Hides the keyboard and the layer but does not call setOpened, so the lists keep their
     * visibility for the next show. The fade restores alpha at the end so the layer is visible
     * when shown again.
     */
    public void hide(boolean animate) {
        AppUtils.hideSoftKeypad(getContext(), edtKeyword);
        opened = false;
        if (!animate) {
            setVisibility(GONE);
            return;
        }
        animate().alpha(0f).withEndAction(() -> {
            setVisibility(GONE);
            setAlpha(1f);
        });
    }

    /** GNB variant: a bar on the page's result screen, its lists shown only while opened. */
    public void setEnableGnb(boolean enableGnb) {
        this.enableGnb = enableGnb;
        // The GNB variant starts closed as a bar; the full-screen layer starts with its lists
        // open.
        setOpened(!enableGnb);
    }

    /** The keyword of the page (GNB variant) or to start with; it does not ask for auto-complete. */
    public void setKeyword(String keyword) {
        pageKeyword = keyword;
        settingText = true;
        edtKeyword.setText(keyword == null ? "" : keyword);
        // Puts the cursor after the text; a null keyword gives an empty field.
        edtKeyword.setSelection(edtKeyword.length());
        settingText = false;
    }

    /**
     * In the GNB variant the layout grows to MATCH_PARENT while open and shrinks back to
     * WRAP_CONTENT; requestLayout applies the new height. With no layout params yet only the
     * visibilities change.
     */
    private void setOpened(boolean opened) {
        this.opened = opened;
        int lists = opened ? VISIBLE : GONE;
        viewDimming.setVisibility(lists);
        layoutWords.setVisibility(lists);
        layoutAdCorner.setVisibility(lists);
        if (enableGnb && getLayoutParams() != null) {
            getLayoutParams().height = opened ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            requestLayout();
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /** GNB variant: back to the bar. */
    public void close() {
        AppUtils.hideSoftKeypad(getContext(), edtKeyword);
        // Clearing focus makes the next tap go through the touch handler again, which reopens the
        // lists.
        edtKeyword.clearFocus();
        setOpened(false);
    }

    /** GNB variant, when the screen opens a page: the bar closes and shows the page's keyword again. */
    public void reset() {
        // Closes the lists, then puts back the keyword last given by setKeyword, dropping anything
        // typed since.
        close();
        setKeyword(pageKeyword);
    }
}
