/*
 * Supplies exactly five ViewPager2 pages of RecommendFragment. Each fragment gets a map holding
 * its page index as "seq", a title taken from the first entry of the data list, and the singer
 * name passed to the constructor, together with the shared CHandler. Each created fragment is also
 * stored so getFragment can return it.
 */
package zaltanex.zillersong.mobile.activity.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import zaltanex.zillersong.mobile.activity.Fragment.RecommendFragment;
import zaltanex.zillersong.mobile.activity.Util.CHandler;

public class RecommendPagerAdapter extends FragmentStateAdapter {
	private ArrayList<HashMap<String, String>> listData;
	private Fragment[] arrFragment;

	private String singer;
	private CHandler mHandler;

	public RecommendPagerAdapter(@NonNull FragmentActivity fa, ArrayList<HashMap<String, String>> datas, String strSinger, CHandler cHandler) {
		super(fa);

		arrFragment = new Fragment[5];
		listData = datas;

		mHandler = cHandler;
		singer = strSinger;
	}

	@NonNull
	@Override
	public Fragment createFragment(int position) {
		ArrayList<HashMap<String, String>> searchList = new ArrayList<>();
		HashMap<String, String> current = new HashMap<String, String>();
		// page titles are stored under the keys title1..title5
		String title = String.format("title%d", position + 1);

		current.put("seq", Integer.toString(position));
		// Page 2 reads "title3" from the first entry. The list must hold at least one entry, and a
		// missing key gives a null title.
		current.put("title", listData.get(0).get(title));
		current.put("singer", singer);

		RecommendFragment fragment = RecommendFragment.newInstance(current, null, mHandler);
		// Because getItemCount is fixed at 5, positions stay within 0..4, matching the array's
		// five slots.
		arrFragment[position] = fragment;

		return fragment;
	}

	public Fragment getFragment(int nPos){
		return arrFragment[nPos];
	}

	public int getFragmentCount(){
		// Counts the keys of the first entry, not the pages.
		int size = listData == null ? 0 : listData.get(0).size();
		return size;
	}

	@Override
	public int getItemCount() {
		return 5;
	}
}
