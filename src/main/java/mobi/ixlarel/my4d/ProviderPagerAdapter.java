/*
 * Feeds a ViewPager2 with one results page per provider in ProviderCatalog.NAMES order, passing
 * each page position to ProviderResultsFragment as the provider index.
 */
package mobi.ixlarel.my4d;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

final class ProviderPagerAdapter extends FragmentStateAdapter {
    ProviderPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public Fragment createFragment(int position) {
        return ProviderResultsFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return ProviderCatalog.NAMES.length;
    }
}
