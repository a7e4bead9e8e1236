package pager;

import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.qualetra.app.fragment.SubFragment;
import com.qualetra.app.network.data.intro.MainTabs;
import com.qualetra.app.utils.Logger;

import java.util.ArrayList;

/**
 * One SubFragment page per GNB main tab. The screen's URL is the referrer of every page and the
 * page of a tab that has no link.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {
    private final ArrayList<MainTabs> tabs = new ArrayList<>();
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private String baseUrl;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public void setTabs(ArrayList<MainTabs> mainTabs) {
        Logger.d("TabPager", "++ setTabs() size = " + (mainTabs == null ? 0 : mainTabs.size()));
        tabs.clear();
        if (mainTabs != null) {
            tabs.addAll(mainTabs);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        tabs.clear();
        fragments.clear();
    }

    /** The live page at position, or null when the pager has not created it. */
    public Fragment getFragment(int position) {
        return fragments.get(position);
    }

    private String getTabUrl(int position) {
        String url = tabs.get(position).getOutptLinkUrl();
        return TextUtils.isEmpty(url) ? baseUrl : url;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return SubFragment.newInstance(getTabUrl(position), baseUrl);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    // A page stays while its position still holds the same tab URL; new tabs get new pages.
    @Override
    public int getItemPosition(@NonNull Object object) {
        int index = fragments.indexOfValue((Fragment) object);
        if (index >= 0) {
            int position = fragments.keyAt(index);
            if (position < tabs.size() && TextUtils.equals(getTabUrl(position), ((SubFragment) object).getTabUrl())) {
                return POSITION_UNCHANGED;
            }
        }
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
