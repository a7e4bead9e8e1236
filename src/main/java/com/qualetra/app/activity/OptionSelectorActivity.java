/*
 * Popup that lists options passed in as OptionSelectorData under KEY_REQUEST_DATA, marks the one
 * whose type code equals the data's current code, and returns the tapped item under
 * KEY_RESPONSE_ITEM. onCreate binds the layout before setupContent fills it, and every exit, by
 * result or by close, slides down with the same animation.
 */
package com.qualetra.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.beanpole.R;
import com.qualetra.app.BaseActivity;
import com.qualetra.app.databinding.ActivityOptionSelectorBinding;
import com.qualetra.app.interfaces.IClickItemListener;
import com.qualetra.app.network.data.selector.OptionSelectorData;
import com.qualetra.app.network.data.selector.OptionSelectorItem;
import com.qualetra.app.widgets.base.ItemListAdapter;
import com.qualetra.app.widgets.base.ItemViewHolder;
import com.qualetra.app.widgets.selector.OptionSelectorAdapter;

import java.util.ArrayList;

public class OptionSelectorActivity extends BaseActivity implements View.OnClickListener, IClickItemListener<OptionSelectorItem> {

    public static final String KEY_REQUEST_DATA = "option_data";
    public static final String KEY_RESPONSE_ITEM = "option_item";

    private ActivityOptionSelectorBinding binding;

    /**
     * Missing extras, data or item list closes the popup at once; a non-null empty list still
     * opens, with no rows.
     */
    private void setupContent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            closeWithAnimation();
            return;
        }

        OptionSelectorData data = (OptionSelectorData) bundle.getSerializable(KEY_REQUEST_DATA);
        if (data == null) {
            closeWithAnimation();
            return;
        }

        ArrayList<OptionSelectorItem> itemList = data.getItemList();
        if (itemList == null) {
            closeWithAnimation();
            return;
        }

        String selectedCode = data.getCurrent();
        for (OptionSelectorItem item : itemList) {
            // Marks only items whose type code equals the current code; none without a current code.
            item.setSelected(selectedCode != null && selectedCode.equals(item.getTypeCode()));
        }

        String title = data.getTitle();
        // An empty title leaves the layout's own title text in place.
        if (!TextUtils.isEmpty(title)) {
            binding.textTitle.setText(title);
        }

        // Taps on rows reach returnItemFrom through this listener, not through the activity's own
        // onClickItem.
        ItemListAdapter<OptionSelectorItem, ItemViewHolder<OptionSelectorItem>> adapter = new OptionSelectorAdapter(new IClickItemListener<OptionSelectorItem>() {
            @Override
            public void onClickItem(OptionSelectorItem item) {
                returnItemFrom(OptionSelectorActivity.this, item);
            }
        });

        adapter.setItems(itemList);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);

        binding.recyclerOptions.setLayoutManager(manager);
        binding.recyclerOptions.setAdapter(adapter);
        // Both close views share this activity as click listener; onClick closes for either id.
        binding.layoutPopupTop.viewPopupClose.setOnClickListener(this);
        binding.layoutPopupTop.btnPopupClose.setOnClickListener(this);
    }


    static void returnItemFrom(OptionSelectorActivity activity, OptionSelectorItem item) {
        activity.setResultItem(item);
    }

    /**
     * A null item finishes with a null result Intent, so the caller gets no KEY_RESPONSE_ITEM
     * extra.
     */
    private void setResultItem(OptionSelectorItem item) {
        Intent i = null;
        if (item != null) {
            i = new Intent();
            i.putExtra(KEY_RESPONSE_ITEM, item);
        }
        finishWithResult(i);
    }


    @Override
    public void onClickItem(OptionSelectorItem item) {
    }

    @Override
    protected void closeWithAnimation() {
        super.closeWithAnimation();
        // Called after super so the slide-down exit replaces the default transition for this
        // finish.
        overridePendingTransition(R.anim.slides_stay, R.anim.slides_out_to_down);
    }

    @Override
    protected void finishWithResult(Intent resultIntent) {
        super.finishWithResult(resultIntent);
        overridePendingTransition(R.anim.slides_stay, R.anim.slides_out_to_down);
    }

    @Override
    public void onBackPressed() {
        // Back closes with the slide-down animation instead of the default back handling.
        closeWithAnimation();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnPopupClose || id == R.id.viewPopupClose || id == R.id.viewPopupTopArea) {
            closeWithAnimation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_option_selector);
        setupContent();
    }
}
