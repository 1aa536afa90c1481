/*
 * Feeds ViewPager2 with UpdateInfoFragment pages, four when type is 0 and three otherwise, each
 * given its page number and the type. Fragments are stored in an array by position as they are
 * created, so getFragment can hand them back later.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Fragment.UpdateInfoFragment;

public class UpdateInfoPagerAdapter extends FragmentStateAdapter {
    private int NUM_OF_FRAGMENT = 4;
    private int type = 0;
    /**
     * Sized for the four-page case; with three pages, the last slot stays null.
     */
    private Fragment[] arrFragment = new Fragment[4];

    public UpdateInfoPagerAdapter(FragmentActivity fragmentActivity, int type) {
        super(fragmentActivity);
        if(type == 0){
            NUM_OF_FRAGMENT = 4;
        }else{
            NUM_OF_FRAGMENT = 3;
        }

        this.type = type;
    }

    @Override
    public Fragment createFragment(int position) {
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("page", Integer.toString(position));

        UpdateInfoFragment frnRecomRanking = UpdateInfoFragment.newInstance(mapData, type);
        arrFragment[position] = frnRecomRanking;

        return frnRecomRanking;
    }

    @Override
    public int getItemCount() {
        return NUM_OF_FRAGMENT;
    }

    public Fragment getFragment(int position){
        // Returns null for a page whose fragment has not been created yet.
        return arrFragment[position];
    }
}
