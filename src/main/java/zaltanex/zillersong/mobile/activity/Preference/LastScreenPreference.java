/*
 * Saves and restores the last shown TypeScreen as its string form, falling back to HOME when
 * nothing is stored.
 */
package zaltanex.zillersong.mobile.activity.Preference;

import android.content.Context;

import zaltanex.zillersong.mobile.activity.Type.TypeScreen;
import zaltanex.zillersong.mobile.activity.Util.BasePreferences;

public class LastScreenPreference extends BasePreferences {
	private static final String LAST_SCREEN_NAME = "LAST_SCREEN_NAME";

	public LastScreenPreference(Context context) {
		super(context, "LastScreenPreference");
	}

	public void saveLastScreen(TypeScreen screen) {
		if (screen == null) {
			return;
		}
		
		setString(LAST_SCREEN_NAME, screen.toString());
	}

	public TypeScreen loadLastScreen() {
		// valueOf throws IllegalArgumentException if the stored text isn't an exact constant name.
		return TypeScreen.valueOf(getString(LAST_SCREEN_NAME, TypeScreen.HOME.toString()));
	}

}
