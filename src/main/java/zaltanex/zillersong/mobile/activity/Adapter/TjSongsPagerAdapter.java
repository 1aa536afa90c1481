/*
 * Splits a song list into ViewPager2 pages of three rows each, building one TjSongsFragment per
 * page, and can add a final TjSongsMoreFragment page for the artist or recent type. The
 * constructor pads the list with placeholder rows so its size is a multiple of three and fixes the
 * page count. createFragment then copies the three rows for a page and records the fragment, and
 * getFragment returns recorded fragments by position.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Fragment.TjSongsFragment;
import zaltanex.zillersong.mobile.activity.Fragment.TjSongsMoreFragment;

public class TjSongsPagerAdapter extends FragmentStateAdapter {
    private final int itemCount;

    private ArrayList<HashMap<String, String>> listData;
    private Fragment[] arrFragment;
    /**
     * Only ARTIST or RECENT are kept; any other value passed in becomes NONE.
     */
    private final int extraPageType;
    public static final int EXTRA_PAGE_TYPE_NONE = 0;
    public static final int EXTRA_PAGE_TYPE_ARTIST = 1;
    public static final int EXTRA_PAGE_TYPE_RECENT = 2;
    /**
     * Taken from the first row's "song" value; it stays empty when the list is empty, the first
     * row is null, or that row has no "song".
     */
    private final String extraSearchWord;

    public TjSongsPagerAdapter(FragmentActivity fa, ArrayList<HashMap<String, String>> listData) {
        this(fa, listData, 0);
    }

    public TjSongsPagerAdapter(FragmentActivity fa, ArrayList<HashMap<String, String>> listData, int extraPageType) {
        super(fa);
        if(extraPageType == EXTRA_PAGE_TYPE_ARTIST || extraPageType == EXTRA_PAGE_TYPE_RECENT) {
            this.extraPageType = extraPageType;
        }else{
            this.extraPageType = EXTRA_PAGE_TYPE_NONE;
        }

        if(listData == null){
            listData = new ArrayList<>();
        }

        String _extraSearchWord = "";
        if(listData.size() > 0){
            HashMap<String, String> mapData = listData.get(0);
            if(mapData != null){
                String searchWord = mapData.get("song");
                if(searchWord != null){
                    _extraSearchWord = searchWord;
                }
            }
        }

        this.extraSearchWord = _extraSearchWord;

        // Pad the list with placeholder rows so it splits evenly into pages of three.
        int nCart = 3;
        // Example: 7 rows leave a remainder of 1, so 2 placeholders are added to make 9. 0 rows
        // leave a remainder of 0, and the size check below then adds 3, so at least one page
        // exists.
        int mill = listData.size() % nCart;
        int nAdd = 0;
        if (mill > 0)
            nAdd = nCart - mill;

        if(listData.size() < nCart){
            nAdd = nCart - listData.size();
            Log.d("TjSongsPagerAdapter", "nAdd : "+Integer.toString(nAdd));
        }

        for (int i = 0 ; i < nAdd ; i++) {

            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("nodata", "1");
            // Placeholders carry only "nodata". They are added to the list that was passed in, so
            // a caller's non-null list grows too.
            listData.add(mapData);

        }

        this.listData = listData;
        // With 9 rows this gives 3 pages, or 4 when an extra page type is set, with the extra page
        // taking the last position.
        int _itemCount = listData.size() / nCart;
        if(this.extraPageType != EXTRA_PAGE_TYPE_NONE && _itemCount > 0){
            _itemCount++;
        }

        itemCount = _itemCount;

        // Slots start null and are filled as ViewPager2 asks createFragment for each position.
        arrFragment = new Fragment[itemCount];
    }

    @Override
    public Fragment createFragment(int position) {
        if(extraPageType != EXTRA_PAGE_TYPE_NONE && position == itemCount - 1){
            TjSongsMoreFragment frnFetus = TjSongsMoreFragment.newInstance(extraPageType, extraSearchWord);
            arrFragment[position] = frnFetus;

            return frnFetus;
        }else{
            // Page p copies rows 3p to 3p+2 into new maps (for example, page 2 gets rows 6, 7 and
            // 8), so fragments don't share map objects with the adapter's list.
            ArrayList<HashMap<String, String>> listSong = new ArrayList<>();
            HashMap<String, String> mapData = new HashMap<>();
            mapData.put("page", Integer.toString(position));

            int cnt = 3;
            for (int i = 0; i < cnt; i++) {
                HashMap<String, String> mapSong = new HashMap<>();
                mapSong.putAll(listData.get(position * cnt + i));
                listSong.add(mapSong);
            }

            TjSongsFragment frnFetus = TjSongsFragment.newInstance(mapData, listSong);
            arrFragment[position] = frnFetus;

            return frnFetus;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * Returns null for out-of-range positions and for pages not yet created.
     */
    public Fragment getFragment(int position){
        if(position >= 0 && position < arrFragment.length){
            return arrFragment[position];
        }

        return null;
    }

    public int getFragmentCount(){
        return getItemCount();
    }
}
