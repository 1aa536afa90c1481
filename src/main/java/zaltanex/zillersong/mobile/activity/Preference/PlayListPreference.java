/*
 * Keeps the play list, a list of string maps, as one JSON array string under PLAY_LIST. Every read
 * parses the whole string, and every add or remove reads the list, changes it in memory and writes
 * it all back through setPlayList, so only the fixed set of song keys survives a save.
 */
package zaltanex.zillersong.mobile.activity.Preference;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zaltanex.zillersong.mobile.activity.Util.BasePreferences;

public class PlayListPreference extends BasePreferences {
	private static final String TAG = "PlayListPreference";

	private static final String PLAY_LIST = "PLAY_LIST";

	public PlayListPreference(Context context) {
		super(context, TAG);
	}

	public void setPlayList(ArrayList<HashMap<String, String>> playList) {
		// Only the keys below are copied; other entries in an item map are dropped, and a key
		// whose value is null is left out, since org.json removes a mapping set to null.
		JSONArray jArry = new JSONArray();

		try {
			for (int i = 0; i < playList.size(); i++) {
				JSONObject job = new JSONObject();

				job.put("pro", playList.get(i).get("pro"));
				job.put("title", playList.get(i).get("title"));
				job.put("song", playList.get(i).get("song"));
				job.put("tempo", playList.get(i).get("tempo"));
				job.put("gender", playList.get(i).get("gender"));
				job.put("basekey", playList.get(i).get("basekey"));
				job.put("orgkey", playList.get(i).get("orgkey"));
				job.put("pitch", playList.get(i).get("pitch"));
				job.put("imgUrl", playList.get(i).get("imgUrl"));
				job.put("mr", playList.get(i).get("mr"));
				job.put("mrPro", playList.get(i).get("mrPro"));
				job.put("com", playList.get(i).get("com"));
				job.put("word", playList.get(i).get("word"));
				job.put("transformYn", playList.get(i).get("transformYn"));
				job.put("fsYn", playList.get(i).get("fsYn"));

				job.put("mrPro", playList.get(i).get("mrPro"));
				jArry.put(job);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// An empty list stores null rather than "[]".
		if (!playList.isEmpty()) {
			setString(PLAY_LIST, jArry.toString());
		} else {
			setString(PLAY_LIST, null);
		}
	}

	public ArrayList<HashMap<String, String>> getPlayList() {
		ArrayList<HashMap<String, String>> playList = new ArrayList<HashMap<String, String>>();

		String listString = getString(PLAY_LIST, null);

		if (listString != null) {
			try {
				JSONArray jArry = new JSONArray(listString);

				// Values come back as strings via toString, so an absent key stays absent and a
				// JSON number turns into its text.
				for (int i = 0; i < jArry.length(); i++) {
					HashMap<String, String> listItem = new HashMap<String, String>();
					JSONObject job = jArry.getJSONObject(i);

					if (job.has("song")) {
						listItem.put("song", job.get("song").toString());
					}

					if (job.has("com")) {
						listItem.put("com", job.get("com").toString());
					}

					if (job.has("basekey")) {
						listItem.put("basekey", job.get("basekey").toString());
					}

					if (job.has("gender")) {
						listItem.put("gender", job.get("gender").toString());
					}

					if (job.has("mr")) {
						listItem.put("mr", job.get("mr").toString());
					}

					if (job.has("tempo")) {
						listItem.put("tempo", job.get("tempo").toString());
					}

					if (job.has("pro")) {
						listItem.put("pro", job.get("pro").toString());
					}

					if (job.has("title")) {
						listItem.put("title", job.get("title").toString());
					}

					if (job.has("transformYn")) {
						listItem.put("transformYn", job.get("transformYn").toString());
					}

					if (job.has("imgUrl")) {
						listItem.put("imgUrl", job.get("imgUrl").toString());
					}

					if (job.has("fsYn")) {
						listItem.put("fsYn", job.get("fsYn").toString());
					}

					if (job.has("orgkey")) {
						listItem.put("orgkey", job.get("orgkey").toString());
					}

					if (job.has("pitch")) {
						listItem.put("pitch", job.get("pitch").toString());
					}

					if (job.has("mrPro")) {
						listItem.put("mrPro", job.get("mrPro").toString());
					}

					if (job.has("word")) {
						listItem.put("word", job.get("word").toString());
					}

					if (job.has("mrPro")) {
						listItem.put("mrPro", job.get("mrPro").toString());
					}

					playList.add(listItem);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// On a parse error the items read before it are still returned.
				return playList;
			}
		}

		return playList;
	}

	public int getCount() {
		// Parses the full list just to count it.
		return getPlayList().size();
	}

	public HashMap<String, String> getAt(int index) {
		HashMap<String, String> hm = null;
		ArrayList<HashMap<String, String>> playList = getPlayList();
		// An empty list gives null; on a non-empty list an out-of-range index throws
		// IndexOutOfBoundsException.
		if (playList.size() > 0) {
			hm = playList.get(index);
		}

		return hm;
	}

	public void addToFirst(HashMap<String, String> hm) {
		// Reread from storage each time, then the whole list is written back.
		ArrayList<HashMap<String, String>> playList = getPlayList();
		if (playList.size() <= 0) {
			playList = new ArrayList<HashMap<String, String>>();
		}
		playList.add(0, hm);// 맨처음에 add

		setPlayList(playList);
	}

	public void addToLast(HashMap<String, String> hm) {
		ArrayList<HashMap<String, String>> playList = getPlayList();
		if (playList.size() <= 0) {
			playList = new ArrayList<HashMap<String, String>>();
		}
		playList.add(hm);// 맨마지막에 add

		setPlayList(playList);
	}

	public boolean removeAt(int index) {
		ArrayList<HashMap<String, String>> playList = getPlayList();
		// Returns false only for an empty list; otherwise a bad index throws before anything is
		// saved.
		if (playList.size() <= 0) {
			return false;
		}
		playList.remove(index);// remove

		setPlayList(playList);// 재생목록을 set해준다

		return true;
	}

	public void removeAll() {
		remove(PLAY_LIST);
	}

}
