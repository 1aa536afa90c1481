/*
 * Loads lyric timing data (XTF) from a server URL, a file or an input stream on a background
 * AsyncTask. It turns the parsed event array into a list of XTFEvent objects and maps playback
 * positions to those events. Parse results, errors, progress and matched events go to every
 * registered XTFListener, with event callbacks posted to the owning Activity's UI thread.
 * setPosition stores the time, reports progress, then looks up the event: by binary search after a
 * user seek, or by a forward scan from the last matched index during normal play. Tempo and pitch
 * live in a SettingInfo, and sendMessage forwards a state integer to the supplied Handler.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import co.kr.zaltanex.xtf.Beans.SongInfo;
import co.kr.zaltanex.xtf.Beans.XTFEvent;
import co.kr.zaltanex.xtf.XTF;
import co.kr.zaltanex.xtf.XTFException;
import co.kr.zaltanex.xtf.XTFParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

import zaltanex.zillersong.mobile.activity.player.SettingInfo;

public class XTFManager {
	private static final int DELAY = 0;
	private static final float CHANGE_TEMPO_VALUE = .1f;
	private static final float CHANGE_PITCH_VALUE = .5f;
	/**
	 * Returned by indexSerach when the next unmatched event starts more than 100 after the current
	 * time; getEventFromTime treats it as a gap and resends the last event, unlike -1, which means
	 * no match.
	 */
	private static final int INDEX_SPACE = -2;

	public static final int REQUEST_TERM = 100;

	/**
	 * XTF Property
	 */
	public XTF mXTF = null;
	private Activity mActivity; // activity

	/**
	 * Listeners
	 */
	private ArrayList<XTFListener> mListeners = new ArrayList<XTFListener>();

	/**
	 * seek 함수에서 사용됨
	 */
	int mSeekRange = 0;
	/**
	 * Set only when the current event is XTF_EVENT_COUNT_3, from the line number of the event
	 * three places later in the list.
	 */
	public int mNextLineNumber = 0;
	/**
	 * When true, the next getEventFromTime uses binSearch instead of the forward scan, then clears
	 * it; seek, seekToFirstVerse and user-requested positions set it.
	 */
	private boolean mControledFromUser = false;

	/**
	 * Play Property
	 */
	private int mLyricIndex = 0;
	private Thread gThreadPlayer;

	/**
	 * XTFEvent Data Collection
	 */
	private ArrayList<XTFEvent> mEventList;

	/**
	 * Last matched event, resent by getEventFromTime while the play position sits in a gap.
	 */
	private XTFEvent cEvent = null;
	private SettingInfo mSetting = new SettingInfo();

	/**
	 * Stays -1 until the first setPlayingTime, which clamps negative times to 0.
	 */
	private int mCurTime = -1; // 현재 시간

	/**
	 * Suffix for the next file renamed by resume; it advances only after a successful rename.
	 */
	int mResumeCount = 1;

	private boolean isPlaying = false;
	private boolean SHOW_LOG = false;
	Handler m_handler;
	private String DATAFILE_PATH;

	public XTFManager(Activity activity, Handler m_handler) {
		this.mActivity = activity;
		this.m_handler = m_handler;
		// The app's internal files directory; resume builds its file paths from it.
		DATAFILE_PATH = activity.getFilesDir().getPath().toString();
	}

	public void addListsener(XTFListener lsn) {
		mListeners.add(lsn);
	}

	public void removeListener(XTFListener lsn) {
		mListeners.remove(lsn);
	}

	public void broadcastError(XTFException e) {
		for (XTFListener lsn : mListeners) {
			lsn.onError(e);
		}
	}

	public void onParseComplete(boolean parsed) {
		for (XTFListener lsn : mListeners) {
			lsn.onParseComplete(parsed, mXTF); // 파싱 완료
		}
	}

	public void onCalculateComplete(boolean tempo) {
		for (XTFListener lsn : mListeners) {
			lsn.onCalculateComplete(tempo);
		}
	}

	/**
	 * Null events are dropped, and listeners are notified later on the UI thread, so this call
	 * returns before any listener runs.
	 */
	@SuppressWarnings("deprecation")
	public synchronized void onXTFEvent(final int time,
			final boolean byUserRequest, final XTFEvent events) {
		if (events == null)
			return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (XTFListener lsn : mListeners) {
					LOG(String.valueOf(events.getID()));
					lsn.onXTFEvent(time, byUserRequest, events);
				}
			}
		});
		// This clear runs right after posting, before the posted listeners execute.
		if (byUserRequest)
			mControledFromUser = false;
	}

	public void onMediaPrepareCompete(long time) {
		// Integer division truncates, so 185700 becomes 185.
		final int total = (int) (time / 1000);
		for (XTFListener lsn : mListeners) {
			lsn.onMediaPrepareCompete(total);
		}
	}

	public void onProgressChanged(int progress, boolean controledFromUser) {
		for (XTFListener lsn : mListeners) {
			lsn.onProgressChanged(progress, controledFromUser);
		}
	}

	public void onMediaComplete() {
		for (XTFListener lsn : mListeners) {
			lsn.onMediaComplete();
		}
	}

	/**
	 * 
	 * XTF 생성 소스 구분용 enum
	 */
	enum FROM {
		STREAM, FILE, SERVER
	}

	/**
	 * 
	 * Class XTF 생성
	 */

	private class XTFCreator extends AsyncTask<InputStream, Void, Boolean> {

		/**
		 * SERVER downloads from url; FILE and STREAM both parse the stream handed to execute.
		 */
		private FROM from;
		String url = null;

		public XTFCreator(FROM from) {
			this(from, null);
		}

		public XTFCreator(FROM from, String url) {
			this.from = from;
			this.url = url;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(InputStream... params) {
			Boolean temp = false;
			if (FROM.SERVER.equals(this.from)) {

				HttpGet get = new HttpGet(this.url);
				LOG(this.url);
				try {
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse responseGet = httpClient.execute(get);
					HttpEntity resEntity = responseGet.getEntity();
					HttpEntity bufferedEntity = new BufferedHttpEntity(
							resEntity);
					InputStream inputStream = bufferedEntity.getContent();
					InputStreamReader inputStreamReader = new InputStreamReader(
							inputStream, "UTF-8");
					BufferedReader bufferReader = new BufferedReader(
							inputStreamReader);
					String line = "";
					String temp1 = "";
					// readLine strips line breaks, so the text handed to XTF is the body with its
					// lines joined; temp1 holds the same text and serves only the '<' check.
					StringBuffer temp2 = new StringBuffer();
					while ((line = bufferReader.readLine()) != null) {
						temp1 += line;
						temp2.append(line);
						LOG(line);
					}
					// '<'로 시작하는 응답(HTML)은 XTF가 아니므로 실패 처리

					if (temp1.startsWith("<")) {
						temp = false;
						LOG("!temp.startsWith");
						return temp;
					}
					mXTF = new XTF(temp2.toString()); // xtf 생성

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					return temp;
				} catch (IOException e) {
					e.printStackTrace();
					return temp;
				}
				temp = true;
				return temp;

			} else {
				try {
					mXTF = XTFParser.parse(params[0]);
					temp = true;
					return temp;
				} catch (XTFException e) {
					e.printStackTrace();
				}
				return temp;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				LOG("onPostExecute FALSE");
				broadcastError(new XTFException(XTFException.XTF_ERROR));
				cancel(true);
				onParseComplete(false);

			} else {
				// The line size is only logged.
				int line = mXTF.getLineSize();
				LOG("get line size = " + String.valueOf(line));

				// The list is created only once and is cleared here, so events from a later parse
				// replace the existing ones.
				if (mEventList == null)
					mEventList = new ArrayList<XTFEvent>();
				else
					mEventList.clear();

				/**
				 * XTFParser에서 파일을 파싱되면서 만들어준다.
				 */
				JSONArray events = mXTF.getEvents();
				// An entry that fails JSON conversion is skipped, so the list can be shorter than
				// the array.
				for (int i = 0; i < events.length(); i++) {
					try {
						mEventList.add(new XTFEvent(events.getJSONObject(i)));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				/**
				 * parsing Error Detection mEventList 중 line이 존재하는 line 보다 큰
				 * index는 제거함으로서 오류 판독
				 */
				for (int i = 0; i < mEventList.size(); i++) {
					// Drops events whose line number is at or above lineErrorDetection(lineCount).
					// The i-- keeps the scan on the element that shifted into slot i after the
					// removal.
					if (mEventList.get(i).getLineNumber() >= mXTF
							.lineErrorDetection(mXTF.getLineCount())) {
						mEventList.remove(i);
						i--;
					}
				}

				// Listeners are told only after the list is filtered, so they never see the
				// dropped events.
				onParseComplete(true);
				super.onPostExecute(result);
			}
		}

	}

	/**
	 * XTF를 생성한다
	 */
	public void createFromServer(String url) {
		// No stream is passed, because the SERVER branch never reads params.
		new XTFCreator(FROM.SERVER, url).execute();
	}

	public void createFromFile(String filename) {
		try {
			// Only a missing file is reported here; a parse failure surfaces later through
			// onPostExecute.
			new XTFCreator(FROM.FILE).execute(new FileInputStream(
					new File(filename)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			broadcastError(new XTFException(XTFException.MANAGER_FILE_ERROR));
		}
	}

	public void createFromInputStream(InputStream is) {
		new XTFCreator(FROM.STREAM).execute(is);
	}

	/**
	 * <h3>getNextVerseTime</h3>
	 * <p>
	 * 현재 시간 다음의 소절의 시작 time을 얻는
	 * </p>
	 */
	public int getNextVerseTime() {
		// Returns the first verse start, in array order, that is strictly after the playing time.
		// With starts 1000, 5000, 9000 and time 5000, it returns 9000. It returns -1 when none
		// qualifies or JSON reading fails. Before any position is set the time is -1, so the first
		// entry qualifies.
		try {
			JSONArray v1 = mXTF.getVerseStartTimes();
			int cTime = getPlayingTime();
			for (int i = 0; i < v1.length(); i++) {
				if (v1.getInt(i) > cTime) {
					return v1.getInt(i);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return -1;
	}

	private void getEventFromTime(boolean byUserRequest) {
		if (mEventList == null) {
			Log.e("XTFManager",
					"mEventList is null in getEventFromTime()");
			return;
		}

		if (byUserRequest) {
			mControledFromUser = true;
		}

		int time = getPlayingTime();
		int index;
		// Captured before the flag is cleared, so listeners still learn that this event followed a
		// seek.
		boolean fromUser = mControledFromUser;
		if (mControledFromUser) {
			// The result becomes the new scan start even when it is -1 or a gap position.
			index = binSearch(mEventList, time);
			mLyricIndex = index;
			mControledFromUser = false;
		} else {
			index = indexSerach(mEventList, mLyricIndex, time);
		}
		LOG2("=================================");
		LOG2("time : " + String.valueOf(time));
		LOG2("index : " + String.valueOf(index));
		LOG2("mLyricIndex : " + String.valueOf(mLyricIndex));
		LOG2("=================================");

		// 공백 구간이면 현재 이벤트를 다시 전달

		if (index == INDEX_SPACE) {
			onXTFEvent(time, fromUser, cEvent);
			return;
		}

		// With no match, the next forward scan restarts at the first event and nothing is sent.
		if (index == -1) {
			mLyricIndex = 0;
			return;
		}

		// Catches an index past the list end, which binSearch can return when the range closes at
		// size.
		try {
			cEvent = mEventList.get(index);
		} catch (IndexOutOfBoundsException e) {
			broadcastError(new XTFException(XTFException.PLAYING_NOT_FIND_EVENT));
			return;
		}

		mLyricIndex = index;

		if (cEvent.getID() == XTFEvent.XTF_EVENT_COUNT_3) {
			// Looks three events ahead to learn the line that follows the countdown.
			mNextLineNumber = mEventList.get(index + 3).getLineNumber();
		}
		onXTFEvent(time, fromUser, cEvent);

	}

	/**
	 * <h3>indexSerach</h3>
	 * <p>
	 * mEventList, cIndex, Time을 받아서 cIndex를 기준으로 해서 주어진
	 * Time이랑 일치하는 Index를 리턴한다. cIndex를 기준으로 Time 값을 서칭하면서 Compare한다
	 * </p>
	 */

	private int indexSerach(ArrayList<XTFEvent> mEventList, int cIndex, int time) {
		// From cIndex forward, a lyric event matches when compare(time) is true, and any other
		// event matches when it starts within 100 of time. A non-matching event that starts more
		// than 100 after time ends the scan with INDEX_SPACE. For time 4000 and an unmatched event
		// starting at 4200, the difference of 200 gives INDEX_SPACE. Reaching the end gives -1.
		int result_index = -1;
		int loop_count = 0;
		if (mEventList == null) {
			Log.e("XTFManager", "indexSerach() called with null target list");
			return -1; // failed
		}

		if (cIndex == -1)
			return -1; // 유효하지 않은 시작 index

		/**
		 * currnet event를 비교하며 time과 비교한다. time이 어떤 event.compare에 속하게 되면
		 * break.
		 */
		for (int i = cIndex; i < mEventList.size(); i++) {
			XTFEvent current_event = mEventList.get(i);
			if (current_event.getID() == XTFEvent.XTF_EVENT_EVENT_LYRIC) {
				if (current_event.compare(time)) {
					result_index = i; // result index return
					break;
				}
			} else {
				if (Math.abs(current_event.getStartTime() - time) <= 100) {
					result_index = i; // result index return
					break;
				}
			}
			if ((current_event.getStartTime() - time) > 100) {
				log("index searcher find space");
				return INDEX_SPACE; // 스페이스가 나오면 리턴한다
			}
			loop_count++;
		}

		log("getIndex : LoopCount = " + String.valueOf(loop_count));
		return result_index;

	}

	private int binSearch(ArrayList<XTFEvent> mEventList2, int time) {

		// Searches the half-open range [low, high): high moves down when the mid event starts
		// after time, and low moves up when it ends before time. When the range empties, low is
		// returned, the first index past time. For example, if event 1 ends before 3500 and event
		// 2 starts after it, low becomes 2, high becomes 2, and 2 is returned.
		Log.i("XTF Manager", "binSearch time : " + String.valueOf(time));
		int result_index = -1; // index
		int loop_count = 0;
		int low = 0;
		int high = mEventList2.size();

		while (result_index == -1) {
			loop_count++;
			if (low < high) {
				int mid = (low + high) / 2;
				XTFEvent current_event = mEventList2.get(mid);
				if (current_event.compare(time)) {
					result_index = mid;
					LOG("time : " + String.valueOf(time));
					break;
				} else if (current_event.getStartTime() > time)
					high = mid;
				else {
					if (current_event.getEndTime() < time) {
						low = mid + 1;
					}
				}
			} else { // no Lyric(space)
				// A range that closes with low or high at 1 yields -1, so getEventFromTime resets
				// the scan and sends no event.
				if (low == 1 || high==1) {
					break;
				}
				LOG("low : " + String.valueOf(low) + "_ high : "
						+ String.valueOf(high));
				result_index = low;
				break;
			}

		}
		log("binSearch : LoopCount = " + String.valueOf(loop_count));
		return result_index;
	}

	/**
	 * return xtf instance
	 */
	public XTF getXTF() {
		return mXTF;
	}

	/**
	 * mXTF object's songInfo return
	 */
	public SongInfo getSongInfo() {
		// mXTF stays null until a background parse succeeds, so this and getFirstVocalType need a
		// completed parse.
		return mXTF.getSongInfo();
	}

	public int getFirstVocalType() {
		return mXTF.getLyricLine(0).getVocalType();
	}

	/**
	 * 현재 재생 시간
	 */
	public synchronized int getPlayingTime() {
		// Synchronized like onXTFEvent; returns -1 before the first position is set.
		return mCurTime;
	}

	/**
	 * 현재시간 set
	 */
	private void setPlayingTime(long time) {
		// The long is truncated to int, then negatives are raised to 0.
		mCurTime = (int) time;

		if (mCurTime < 0) {
			mCurTime = 0;
		}
	}

	/**
	 * 
	 * <h3>setPosition</h3>
	 * <p>
	 * byUserRequest is Determine the seek event is progressed by player.
	 * </p>
	 */
	public void setPosition(int msec, boolean byUserRequest) {
		// The time is stored first because getEventFromTime reads it back; progress is reported
		// before the event lookup.
		setPlayingTime(msec);
		onProgressChanged(msec, byUserRequest);
		getEventFromTime(byUserRequest);
	}

	/**
	 * play stop
	 */
	public void stopTrack(boolean forceStop) {
		LOG("stopTrack");
		isPlaying = false;
	}

	/**
	 * 녹음 저장
	 */
	public void save() {

		LOG("save");
	}

	public void resume() {
		try {
			// Renames mrproc.mp3 to mr<count>.mp3 in the files directory, so successes give
			// mr1.mp3, then mr2.mp3. A failed rename only logs and keeps the count.
			File newName = new File(DATAFILE_PATH + "/mr" + mResumeCount
					+ ".mp3");
			File oldName = new File(DATAFILE_PATH + "/mrproc.mp3");
			boolean ckeck;
			ckeck = oldName.renameTo(newName);
			if (ckeck) {
				// 파일이름 변경 성공
				mResumeCount++;
				LOG("file copy and rename success");
			} else {
				// 파일이름 변경 실패
				LOG("file copy and rename fail");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * playing time convert (HH:mm:ss).
	 * 
	 * @param useconds
	 **/
	public String usToString(long useconds) {
		// Takes microseconds and wraps hours at 24: 3,725,000,000 gives 01:02:05.
		return String.format("%02d:%02d:%02d",
				TimeUnit.MICROSECONDS.toHours(useconds) % 24,
				TimeUnit.MICROSECONDS.toMinutes(useconds) % 60,
				TimeUnit.MICROSECONDS.toSeconds(useconds) % 60);
	}

	/**
	 * 
	 * <h3>stop</h3>
	 * <p>
	 * 재생 상태를 정지로 바꾼다.
	 * </p>
	 */
	public void stop(boolean byUserRequest) {
		isPlaying = false;
	}

	public boolean pause() {
		return false;
	}

	public boolean pauseAndPlay(int result) {
		return false;
	}

	public void seek(int result) {

		// Forces the next lookup to binary-search; the play time is not changed here, only
		// progress is reported.
		mControledFromUser = true;
		// Maps the position to a range in 30000-wide bands: 95000 gives 550, and 300000 or more
		// gives 900.
		if (result < 30000) { // 30
			mSeekRange = 50;
		}
		else if (result >= 30000 && result < 60000) { // 60
			mSeekRange = 100;
		}
		else if (result >= 60000 && result < 90000) { // 90
			mSeekRange = 200;
		}
		else if (result >= 90000 && result < 120000) { // 120
			mSeekRange = 550;
		}
		else if (result >= 120000 && result < 150000) { // 150
			mSeekRange = 600;
		}
		else if (result >= 150000 && result < 180000) { // 180
			mSeekRange = 650;
		}

		else if (result >= 180000 && result < 210000) { // 210
			mSeekRange = 700;
		}
		else if (result >= 210000 && result < 240000) { // 240
			mSeekRange = 750;
		}
		else if (result >= 240000 && result < 270000) { // 270
			mSeekRange = 800;
		}
		else if (result >= 270000 && result < 300000) { // 300
			mSeekRange = 850;
		}
		else
			mSeekRange = 900;

		onProgressChanged(result, true);
	}

	public void seekToFirstVerse(int result) {
		mControledFromUser = true;
		// Same as seek but with a zero range.
		mSeekRange = 0;
		onProgressChanged(result, true);
	}

	/**
	 * 가장 첫번째 Line으로 이동하기 위해 사용
	 */
	public void seekToZero() {
		// Restarts the forward scan at the first event without forcing a binary search, and
		// reports progress 0 as not user-initiated.
		mLyricIndex = 0;
		onProgressChanged(0, false);
	}

	/**
	 * 
	 * <h3>minusVolume</h3>
	 * <p>
	 * 현재 음량을 반환한다.
	 * </p>
	 */
	public int minusVolume() {
		return getVolume();
	}

	/**
	 * 
	 * <h3>plusVolume</h3>
	 * <p>
	 * 현재 음량을 반환한다.
	 * </p>
	 */
	public int plusVolume() {
		return getVolume();
	}

	/**
	 * 
	 * <h3>minusTempo</h3>
	 * <p>
	 * 템포를 한단계 줄인다.
	 * </p>
	 */
	public float minusTempo() {
		// Rounds to one decimal so repeated float steps don't drift: 1.0 minus 0.1 gives about
		// 0.9, times 10 rounds to 9, and dividing by 10 gives 0.9.
		float tempo = (float) (Math.round((mSetting.getTempo() - CHANGE_TEMPO_VALUE)
				* (Math.pow(10, 1))) / (Math.pow(10, 1)));
		// 소수 첫째자리까지 만 표시 하기 위해서
		return setTempo(tempo);
	}

	/**
	 * 
	 * <h3>plusTempo</h3>
	 * <p>
	 * 템포를 한단계 늘린다.
	 * </p>
	 */
	public float plusTempo() {
		float tempo = (float) (Math.round((mSetting.getTempo() + CHANGE_TEMPO_VALUE)
				* (Math.pow(10, 1))) / (Math.pow(10, 1)));
		// 0.1 : 소수 첫째자리까지 만 표시 하기 위해서
		return setTempo(tempo);
	}

	/**
	 * 
	 * <h3>resetTempo</h3>
	 * <p>
	 * 템포의 초기화 값은 1.0이다.
	 * </p>
	 */
	public float resetTempo() {
		return setTempo(1);
	}

	/**
	 * Returns the value mSetting reports after storing, not the argument.
	 */
	private float setTempo(float tempo) {
		mSetting.setTempo(tempo);
		return mSetting.getTempo();
	}

	/**
	 * 
	 * <h3>minusPitch</h3>
	 * <p>
	 * 피치를 한단계 내린다.
	 * </p>
	 */
	public float minusPitch() {
		// No rounding is needed because 0.5 steps are exact in binary floating point.
		return setPitch(mSetting.getPitch() - CHANGE_PITCH_VALUE);
	}

	/**
	 * 
	 * <h3>plusPitch</h3>
	 * <p>
	 * 피치를 한단계 올린다.
	 * </p>
	 */
	public float plusPitch() {
		return setPitch(mSetting.getPitch() + CHANGE_PITCH_VALUE);
	}

	/**
	 * 
	 * <h3>resetPitch</h3>
	 * <p>
	 * Pitch의 초기화 값은 0이다.
	 * </p>
	 */
	public float resetPitch() {
		return setPitch(0);
	}

	public float setPitch(float pitch) {
		mSetting.setPitch(pitch);
		return mSetting.getPitch();
	}

	public int muteVolume() {
		return getVolume();
	}

	/**
	 * 재생 중 여부
	 */
	public boolean isPlaying() {
		return isPlaying;
	}

	/**
	 * A fixed 1, which every volume method returns.
	 */
	public int getVolume() {
		return 1;
	}

	public void start(String filename) throws IllegalArgumentException,
			IllegalStateException, IOException {
	}

	public void setVolume(int msg_data) {
		return;
	}

	/**
	 * Writes only when SHOW_LOG is true; LOG has an empty body, while LOG2 writes at info level on
	 * every call.
	 */
	private void log(String log) {
		if (SHOW_LOG) {
			Log.w("XTF_MANAGER", log);
		}
	}

	private void LOG(String log) {
	}

	private void LOG2(String log) {
		Log.i("XTFManager", log);
	}

	/**
	 * 
	 * <h3>sendMessage</h3>
	 * <p>
	 * state 값을 Bundle에 담아 Handler로 보낸다.
	 * </p>
	 */
	public void sendMessage(int what) {
		// The state travels in the Bundle under "state", not in the Message's what field.
		Bundle bundle = new Bundle();
		bundle.putInt("state", what);
		Message msg = m_handler.obtainMessage();
		msg.setData(bundle);
		m_handler.sendMessage(msg);
	}

}
