package co.kr.zaltanex.xtf;

import co.kr.zaltanex.xtf.Beans.Lyrics;
import co.kr.zaltanex.xtf.Beans.SongInfo;
import co.kr.zaltanex.xtf.Beans.XTFJSONObject;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 노래방 노래 정보 파일(.xtf) 구조체.
 */
public class XTF extends XTFJSONObject {
	/**
	 * XTF 포멧의 VERSION 정보.
	 */
	public static final String[] VERSIONS = new String[]{
		    new String(new byte[]{'X','T','F',0x20,0x31,0x2E,0x31,0x1A}),
		    new String(new byte[]{'X','T','F',0x20,0x31,0x2E,0x32,0x1A}),
		    new String(new byte[]{'X','T','F',0x20,0x31,0x2E,0x33,0x1A}),
		    new String(new byte[]{'X','T','F',0x20,0x31,0x2E,0x31,00}),
		    new String(new byte[]{'X','T','F',0x20,0x31,0x2E,0x32,00}),
		    new String(new byte[]{'X','T','F',0x20,0x31,0x2E,0x33,00}),
		};
	private static final String KEY_VERSION = "version";
	private static final String KEY_SONG_NUMBER = "song_num";
	private static final String KEY_DATA_SIZE = "data_size";
	private static final String KEY_EVENT_SIZE = "event_size";
	private static final String KEY_SONG_INFO = "song_info";
	private static final String KEY_GROUP = "group";
	private static final String KEY_GENRE = "genre";
	private static final String KEY_EQ = "EQ";
	private static final String KEY_PITCH_MAN = "manKey";
	private static final String KEY_PITCH_WOMAN = "womanKey";
	private static final String KEY_SONG_GENDER = "songGender";
	private static final String KEY_IS_JAPAN_SONG = "is_japan_song";
	private static final String KEY_VERSE_POINTS = "verse_start_points";
	private static final String KEY_EVENT_LIST = "event_list";
	private static final String KEY_LINE_SIZE = "line_size";
	private static final String KEY_LYRIC_LINES = "lyric_lines";
	
	/**
	 * Charset name used by every byte[] setter; only setVersion sets it.
	 */
	private String mEncording;
	
	private int mEndTime;

	/**
	 * 기본 생성자.
	 */
	public XTF(){
		// Pre-creates the containers that the setters write into. The JSON constructors skip this,
		// and they leave the encoding unset until setVersion is called.
		put(KEY_SONG_INFO, new JSONObject());
		put(KEY_VERSE_POINTS, new JSONArray());
		put(KEY_LYRIC_LINES, new JSONArray());
	}
	
	public XTF(JSONTokener x) {
		super(x);
	}
	
	public XTF(String json){
		super(json);
	}

	public String getVersion(){
		return getString(KEY_VERSION);
	}
	
	public String getSongNumber(){
		return getString(KEY_SONG_NUMBER);
	}

	/**
	 * 곡번호를 저장.
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setSongNumber(byte[] value) throws UnsupportedEncodingException {
		put(KEY_SONG_NUMBER, new String(value, mEncording));
	}

	public int getDataSize() {
		return getInt(KEY_DATA_SIZE);
	}
	
	public int getEventSize(){
		return getInt(KEY_EVENT_SIZE);
	}

	/**
	 * 데이터 크기를 저장.
	 * @param value
	 */
	public void setDataSize(int value) {
		// Reads the flag written by setVersion, so setVersion must come first. A Japanese song
		// stores twice the given size, e.g. 100 becomes 200.
		put(KEY_DATA_SIZE, (getBoolean(KEY_IS_JAPAN_SONG)?value*2:value));
	}

	/**
	 * 이벤트 크기를 저장.
	 * @param value
	 */
	public void setEventSize(int value) {
		put(KEY_EVENT_SIZE, value);
	}

	/**
	 * xtf 버전을 저장.
	 * @param value
	 */
	public void setVersion(String value) {
		put(KEY_VERSION, value);
		// Only the third and sixth header strings mark a Japanese song. This also sets the text
		// encoding, so setVersion must run before any byte[] setter, setDataSize or isJapanSong.
		if(value.equals(VERSIONS[2]) || value.equals(VERSIONS[5])){
			setJapanSong(true);
		}else{
			setJapanSong(false);
		}
	}

	/**
	 * 일본곡인가?
	 * @param isJapan
	 */
	private void setJapanSong(boolean isJapan) {
		put(KEY_IS_JAPAN_SONG, isJapan);
		if(isJapan){
			// Java's name for UTF-16 little-endian without a byte-order mark.
			mEncording = "UnicodeLittleUnmarked";
		}else{
			mEncording = "EUC_KR";
		}
	}
	
	/**
	 * 일본곡 인가.
	 * @return
	 */
	public boolean isJapanSong(){
		return getBoolean(KEY_IS_JAPAN_SONG);
	}

	/**
	 * 노래 정보를 새로 만들어서 반환.
	 * @return
	 */
	public SongInfo getSongInfo() {
		return new SongInfo(getJSONObject(KEY_SONG_INFO));
	}
	
	/**
	 * @param info
	 */
	public void setSongInfo(SongInfo info) {
		put(KEY_SONG_INFO, info);
	}
	
	/**
	 * 타이틀을 저장.
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setTitle(byte[] value) throws UnsupportedEncodingException {
		// A newline separates the two title parts. Parts after the second are dropped, and each
		// part is trimmed. Input with no newline fills title1 only.
		String[] titles = (new String(value,mEncording)).split("\n");
		if(titles.length > 1){
			getJSONObject(KEY_SONG_INFO).put("title1", titles[0].trim());
			getJSONObject(KEY_SONG_INFO).put("title2", titles[1].trim());
		}else{
			getJSONObject(KEY_SONG_INFO).put("title1", titles[0].trim());
		}
	}
	
	/**
	 * 작곡가를 저장.
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setComposer(byte[] value) throws UnsupportedEncodingException {
		getJSONObject(KEY_SONG_INFO).put("composer", new String(value, mEncording));
	}
	
	/**
	 * 작사가를 저장.
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setWriter(byte[] value) throws UnsupportedEncodingException {
		getJSONObject(KEY_SONG_INFO).put("writer",new String(value, mEncording));
	}
	
	/**
	 * 노래 불러주는 사람 저장.
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setSinger(byte[] value) throws UnsupportedEncodingException {
		getJSONObject(KEY_SONG_INFO).put("singer",new String (value, mEncording));
	}
	
	/**
	 * 인코딩 정보 구하기.
	 * @return
	 */
	public String getEncording(){
		return mEncording;
	}

	/**
	 * 그룹명을 구한다.
	 * @return
	 */
	public String getGroup(){
		return getString(KEY_GROUP);
	}
	
	/**
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setGroup(byte[] value) throws UnsupportedEncodingException {
		put(KEY_GROUP, new String(value, mEncording));
	}
	
	/**
	 * 장르를 구한다.
	 * @return
	 */
	public String getGenre(){
		return getString(KEY_GENRE);
	}

	/**
	 * 장르를 저장.
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setGenre(byte[] value) throws UnsupportedEncodingException {
		put(KEY_GENRE, new String(value, mEncording));
	}
	
	/**
	 * EQ 정보를 구한다.
	 * @return
	 */
	public String getEQ(){
		return getString(KEY_EQ);
	}
	
	/**
	 * @param value
	 * @throws UnsupportedEncodingException
	 */
	public void setEQ(byte[] value) throws UnsupportedEncodingException{
		put(KEY_EQ,new String(value,mEncording));
	}
	
	public void setEvents(JSONArray value) {
		put(KEY_EVENT_LIST, value);
	}
	
	public JSONArray getEvents(){
		return getJSONArray(KEY_EVENT_LIST);
	}
	
	public JSONArray getLyricLines(){
		return getJSONArray(KEY_LYRIC_LINES);
	}

	/**
	 * @param index
	 * @param lyrics
	 */
	public void setLyricLine(int index,Lyrics lyrics)
	{
		// The index may be past the current end; JSONArray pads the gap with nulls. The line size
		// then tracks the largest index given, not the number of lines.
		getJSONArray(KEY_LYRIC_LINES).put(index,lyrics);
		setLineSize(index);
	}
	
	/**
	 * 가사 줄 수를 넘는 값은 줄 수로 맞춘다.
	 * @param value
	 * @return
	 */
	public int lineErrorDetection(int value){
		// Caps the value at the array length, e.g. 9 with 5 lines gives 5.
		if(value >= getJSONArray(KEY_LYRIC_LINES).length()){
			return getJSONArray(KEY_LYRIC_LINES).length();
		}else{
			return value;
		}
	}
	
	
	/**
	 * JSON으로 가사 줄 수를 알아낸다.
	 * @return
	 */
	public int getLineCount(){
		
		return getJSONArray(KEY_LYRIC_LINES).length();
	}
	
	/**
	 * JSON으로 가사를 구한다.
	 * @param index
	 * @return
	 */
	public Lyrics getLyricLine(int index)
	{		
		// The line size is the highest index stored, so an index equal to it is still valid.
		if (index > getLineSize())
		{
			return null;
		}
		return new Lyrics((JSONObject) getJSONArray(KEY_LYRIC_LINES).get(index));
	}

	/**
	 * 지금까지의 가장 큰 줄 번호를 저장.
	 * @param value
	 */
	private void setLineSize(int value){
		if(getLineSize() < value){
			put(KEY_LINE_SIZE,value);
		}
	}
	
	public int getLineSize(){
		return getInt(KEY_LINE_SIZE);
	}
	
	public void setVerseTime(int value){
		// Appends, so verse times keep the order of the calls.
		getJSONArray(KEY_VERSE_POINTS).put(value);
	}
	
	public JSONArray getVerseStartTimes(){
		return getJSONArray(KEY_VERSE_POINTS);
	}
	
	/**
	 * @param time
	 */
	public void setEndTime(int time){
		// Held in a field rather than in the JSON, so toString and the JSON constructors do not
		// carry it.
		mEndTime = time;
	}
	
	public int getEndTime(){
		return mEndTime;
	}
	
	/**
	 * 성별구분을 구한다.
	 * @return
	 */
	public String getSongGender(){
		return getString(KEY_SONG_GENDER);
	}
	
	/**
	 * 남성key차를 구한다.
	 * @return
	 */
	public String getManPitch(){
		return getString(KEY_PITCH_MAN);
	}
	
	/**
	 * 여성key차를 구한다.
	 * @return
	 */
	public String getWomanPitch(){
		return getString(KEY_PITCH_WOMAN);
	}
	
	
	@Override
	public String toString() {
		return super.toString();
	}
}
