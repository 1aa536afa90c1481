/*
 * Stores user settings, one key each, in the "UserPreference" store through BasePreferences. Each
 * setting has a setter and a getter, and the getter returns a fixed default when nothing has been
 * saved, so a fresh install reads those defaults. Values are stored as plain int, boolean or
 * string with no range checks here.
 */
package zaltanex.zillersong.mobile.activity.Preference;

import android.content.Context;

import zaltanex.zillersong.mobile.activity.Util.BasePreferences;

public class UserPreference extends BasePreferences {

	/**
	 * These strings are the stored keys; renaming one makes values saved under the old name
	 * unreadable through these getters.
	 */
	private static final String BACKGROUND_MODE 		= "BACKGROUND_MODE";
	private static final String LYRICS_COLOR	 		= "LYRICS_COLOR";
	private static final String BACKGROUND_COLOR 		= "BACKGROUND_COLOR";
	private static final String BACKGROUND_IMG 			= "BACKGROUND_IMG";
	private static final String ECHO_DEPTH 				= "ECHO_DEPTH";
	private static final String VOICE_MONITOR 			= "VOICE_MONITOR";
	private static final String SCORE_VIEW 				= "SCORE_VIEW";
	private static final String CAMERA_DIRECTION 		= "CAMERA_DIRECTION";
	private static final String MIC_VOL 				= "MIC_VOL";
	private static final String LANDSCAPE_MODE 			= "LANDSCAPE_MODE";
	private static final String SHOW_UPDATE_INFO 		= "SHOW_UPDATE_INFO";
	private static final String SHOW_UPDATE_INFO2 		= "SHOW_UPDATE_INFO2";
	private static final String BANNER_NOSHOW_DATE 		= "BANNER_NOSHOW_DATE";
	private static final String PUSH_AGREE_NOTI 		= "PUSH_AGREE_NOTI";
	private static final String PERMISSION_CAMERA 		= "PERMISSION_CAMERA";
	private static final String PERMISSION_LOCATION 	= "PERMISSION_LOCATION";
	private static final String AUTO_PLAY 				= "AUTO_PLAY";

	public UserPreference(Context context) {
		super(context, "UserPreference");
	}

	// 배경모드
	public void setBackgroundMode(int backgroundMode) {
		setInt(BACKGROUND_MODE, backgroundMode);
	}
	public int getBackgroundMode() {
		// Background mode, lyrics color and background color all default to 0 when unset.
		return getInt(BACKGROUND_MODE, 0);
	}

	// 가사색
	public void setLyricsColor(int lyricsColor) {
		setInt(LYRICS_COLOR, lyricsColor);
	}
	public int getLyricsColor() {
		return getInt(LYRICS_COLOR, 0);
	}

	// 배경색
	public void setBackgroundColor(int backgroundColor) {
		setInt(BACKGROUND_COLOR, backgroundColor);
	}
	public int getBackgroundColor() {
		return getInt(BACKGROUND_COLOR, 0);
	}

	//배경이미지
	public void setBackgroundImg(String backgroundImg) {
		setString(BACKGROUND_IMG, backgroundImg);
	}
	public String getBackgroundImg() {
		// An unset background image reads as an empty string, not null.
		return getString(BACKGROUND_IMG, "");
	}

	// 에코구간
	public void setEchoDepth(int echoDepth) {
		setInt(ECHO_DEPTH, echoDepth);
	}
	public int getEchoDepth() {
		// Echo depth defaults to 3.
		return getInt(ECHO_DEPTH, 3);
	}

	// 음성더듣기
	public void setVoiceMonitor(boolean voiceMonitor) {
		setBoolean(VOICE_MONITOR, voiceMonitor);
	}
	public boolean getVoiceMonitor() {
		// Voice monitoring starts on; score view below defaults to true as well.
		return getBoolean(VOICE_MONITOR, true);
	}

	// 점수보기
	public void setScoreView(boolean scoreView) {
		setBoolean(SCORE_VIEW, scoreView);
	}
	public boolean getScoreView() {
		return getBoolean(SCORE_VIEW, true);
	}

	// 카메라방향
	public void setCameraDirection(String cameraDirection) {
		setString(CAMERA_DIRECTION, cameraDirection);
	}
	public String getCameraDirection() {
		// Camera direction is stored as text and defaults to "1".
		return getString(CAMERA_DIRECTION, "1");
	}

	// 마이크음량
	public void setMicVol(int micVol) {
		setInt(MIC_VOL, micVol);
	}
	public int getMicVol() {
		// Mic volume defaults to 5; no bounds are applied on set or get.
		return getInt(MIC_VOL, 5);
	}

	// 가로보기
	public void setLandscapeMode(boolean landscapeMode) {
		setBoolean(LANDSCAPE_MODE, landscapeMode);
	}
	public boolean getLandScapeMode() {
		// Spelled getLandScapeMode while the setter is setLandscapeMode; both use LANDSCAPE_MODE,
		// defaulting to false.
		return getBoolean(LANDSCAPE_MODE, false);
	}

	// 업데이트 안내
	public void setUpdateInfo(boolean updateInfo) { setBoolean(SHOW_UPDATE_INFO, updateInfo); }
	public boolean getUpdateInfo() { return getBoolean(SHOW_UPDATE_INFO, false); }
	/**
	 * A second flag under its own key, independent of SHOW_UPDATE_INFO.
	 */
	public void setUpdateInfo2(boolean updateInfo) { setBoolean(SHOW_UPDATE_INFO2, updateInfo); }
	public boolean getUpdateInfo2() { return getBoolean(SHOW_UPDATE_INFO2, false); }

	// 배너창 그만보기 기간
	public void setBannerNoshowDate(String bannerNoshowDate) { setString(BANNER_NOSHOW_DATE, bannerNoshowDate);	}
	/**
	 * The no-show date is kept as an opaque string; nothing here parses or compares it, and it
	 * defaults to "".
	 */
	public String getBannerNoshowDate() { return getString(BANNER_NOSHOW_DATE, ""); }

	// 푸시 수신동의
	public void setPushAgreeNoti(boolean pushAgreeNoti) { setBoolean(PUSH_AGREE_NOTI, pushAgreeNoti);	}
	/**
	 * Push consent defaults to false until set.
	 */
	public boolean getPushAgreeNoti() { return getBoolean(PUSH_AGREE_NOTI, false); }

	// 동의 권한 여부
	public void setPermissionCamera(boolean permissionCamera) { setBoolean(PERMISSION_CAMERA, permissionCamera);	}
	/**
	 * Permission flags only record stored answers and default to false; they don't query the
	 * system.
	 */
	public boolean getPermissionCamera() { return getBoolean(PERMISSION_CAMERA, false); }
	public void setPermissionLocation(boolean permissionLocation) { setBoolean(PERMISSION_LOCATION, permissionLocation);	}
	public boolean getPermissionLocation() { return getBoolean(PERMISSION_LOCATION, false); }

	// 자동 재생
	public void setAutoPlay(boolean autoPlay) { setBoolean(AUTO_PLAY, autoPlay);	}
	/**
	 * Auto play defaults to false.
	 */
	public boolean getAutoPlay() { return getBoolean(AUTO_PLAY, false); }

}
