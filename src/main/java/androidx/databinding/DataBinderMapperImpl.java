/*
 * Binds a layout's root view to its generated binding class, with activity_option_selector as the
 * one layout it knows; the View[] overload passes a single root to the View overload, and
 * getLayoutId and convertBrIdToString always answer 0 and null.
 */
package androidx.databinding;

import android.view.View;

import com.beanpole.R;
import com.qualetra.app.databinding.ActivityOptionSelectorBinding;

/** Maps the app's bound layouts to their binding classes; DataBindingUtil creates it. */
public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_option_selector) {
            return ActivityOptionSelectorBinding.bind(view, component);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Exactly one root view is bound as above; an empty array or two or more roots yield null.
        return views.length == 1 ? getDataBinder(component, views[0], layoutId) : null;
    }

    @Override
    public int getLayoutId(String tag) {
        // Plain layouts carry no binding tag.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
