/*
 * Robolectric tests for the option picker screen. The screen takes an OptionSelectorData (title,
 * current type code, items) under KEY_REQUEST_DATA and returns the tapped OptionSelectorItem under
 * KEY_RESPONSE_ITEM. The tests cover the title and row rendering, the check mark on the current
 * item, and the three ways to close without a result. They also check that the screen finishes
 * during setup when its data is absent or has no item list.
 */
package com.qualetra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beanpole.R;
import com.qualetra.app.network.data.selector.OptionSelectorData;
import com.qualetra.app.network.data.selector.OptionSelectorItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OptionSelectorActivityTest {

    /**
     * setup runs create, start and resume, so the views exist when the test reads them.
     */
    private OptionSelectorActivity start(Intent intent) {
        return Robolectric.buildActivity(OptionSelectorActivity.class, intent).setup().get();
    }

    /**
     * The current code defaults to M, so the Medium row is the one that should be marked.
     */
    private OptionSelectorActivity startWith(String title) {
        return startWith(title, "M");
    }

    /**
     * Builds the rows S/Small, M/Medium and L/Large and wraps them with the title and current code
     * as the request extra.
     */
    private OptionSelectorActivity startWith(String title, String current) {
        ArrayList<OptionSelectorItem> items = new ArrayList<>(Arrays.asList(
                new OptionSelectorItem("S", "Small"), new OptionSelectorItem("M", "Medium"), new OptionSelectorItem("L", "Large")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionSelectorActivity.class);
        intent.putExtra(OptionSelectorActivity.KEY_REQUEST_DATA, new OptionSelectorData(title, current, items));
        return start(intent);
    }

    /**
     * RecyclerView creates no child rows until it is measured and laid out, so a fixed 480 by 800
     * pass is forced; the tests expect all three rows to fit.
     */
    private RecyclerView rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerOptions);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void showsTitleAndRowsWithCurrentMarkedAndReturnsTappedItem() {
        OptionSelectorActivity activity = startWith("Size");
        assertEquals("Size", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        RecyclerView list = rows(activity);
        assertEquals(3, list.getChildCount());
        String[] names = {"Small", "Medium", "Large"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.textOptionName)).getText().toString());
            // Only index 1, the M row that matches the current code, shows its check; the other
            // rows use INVISIBLE, not GONE.
            assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, row.findViewById(R.id.viewOptionCheck).getVisibility());
        }
        // Tapping the third row must finish with RESULT_OK and return that item, type code L.
        list.getChildAt(2).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        OptionSelectorItem picked = (OptionSelectorItem) shadowOf(activity).getResultIntent().getSerializableExtra(OptionSelectorActivity.KEY_RESPONSE_ITEM);
        assertEquals("L", picked.getTypeCode());

        // A null current code marks no row at all.
        RecyclerView none = rows(startWith("Size", null));
        assertEquals(3, none.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(View.INVISIBLE, none.getChildAt(i).findViewById(R.id.viewOptionCheck).getVisibility());
        }
    }

    @Test
    public void emptyTitleKeepsDefaultAndCloseTopAreaAndBackGiveNoResult() {
        OptionSelectorActivity activity = startWith("");
        // An empty title leaves the layout's default string in place.
        assertEquals(activity.getString(R.string.option_selector_title), ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        // 0 stands for the system back press; the other two ids are the close button and the close
        // area.
        int[] closers = {R.id.btnPopupClose, R.id.viewPopupClose, 0};
        for (int id : closers) {
            // A fresh screen is built each round because the previous one is already finishing.
            activity = startWith("Size");
            if (id == 0) activity.onBackPressed(); else activity.findViewById(id).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
            // Every way of closing gives RESULT_CANCELED and no result intent.
            assertNull(shadowOf(activity).getResultIntent());
        }
    }

    @Test
    public void missingExtrasOrDataCloseAtOnce() {
        // No extras, an unrelated extra, and data whose item list is null must each finish the
        // screen during setup.
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), OptionSelectorActivity.class);
        assertTrue(start(bare).isFinishing());
        assertTrue(start(new Intent(bare).putExtra("other", 1)).isFinishing());
        assertTrue(start(new Intent(bare).putExtra(OptionSelectorActivity.KEY_REQUEST_DATA, new OptionSelectorData("T", "M", null))).isFinishing());
    }
}
