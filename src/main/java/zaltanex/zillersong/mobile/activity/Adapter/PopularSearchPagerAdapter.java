/*
 * Splits a flat list of popular searches into ViewPager2 pages of five entries each. Each page is
 * a PopularSearchFragment built from a map holding the page number and copies of that page's
 * entries. Fragments for the first five pages are also kept in an array for getFragment.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Fragment.PopularSearchFragment;

public class PopularSearchPagerAdapter extends FragmentStateAdapter {
	private ArrayList<HashMap<String, String>> listData;
	private Fragment[] arrFragment;

	public PopularSearchPagerAdapter(@NonNull FragmentActivity fa, ArrayList<HashMap<String, String>> datas) {
		super(fa);

		arrFragment = new Fragment[5];
		listData = datas;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		// each page shows the next 5 entries of the list
		ArrayList<HashMap<String, String>> searchList = new ArrayList<>();
		HashMap<String, String> current = new HashMap<String, String>();

		current.put("page", Integer.toString(position));

		for(int nShift = 0; nShift < 5; nShift++) {
			HashMap<String, String> searchItem = new HashMap<>();
			// Page 2 copies entries 10 to 14. Each entry is copied into a new map, so the fragment
			// does not share the adapter's maps.
			searchItem.putAll(listData.get(position * 5 + nShift));
			searchList.add(searchItem);
		}

		PopularSearchFragment fragment = PopularSearchFragment.newInstance(current, searchList);
		// Only pages 0 to 4 fit the array. getFragment returns null for a page that has not been
		// created yet.
		if (position < arrFragment.length) {
			arrFragment[position] = fragment;
		}

		return fragment;
	}

	@Override
	public int getItemCount() {
		// Integer division drops a partial page. For example, 12 entries give 2 pages, and entries
		// 10 and 11 never appear.
		int size = listData == null ? 0 : listData.size() / 5;
		return size;
	}

	public Fragment getFragment(int nPos){
		return arrFragment[nPos];
	}

	/**
	 * Returns the number of entries, not the number of pages.
	 */
	public int getFragmentCount(){
		int size = listData == null ? 0 : listData.size();
		return size;
	}

}
