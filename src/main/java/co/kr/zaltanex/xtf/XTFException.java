/*
 * Carries an int error code and an optional message for parsing, playing and manager failures. The
 * public int constants are the available codes, and getErrorCode returns the code a constructor
 * stored.
 */
package co.kr.zaltanex.xtf;

/**
 * 노래방 플레이어 실행 중 발생할 예외들..
 */
public class XTFException extends Exception {
	/**
	 * 文件错误;
	 */
	public static final int MANAGER_FILE_ERROR = 105;
	/**
	 * 没有实现监听器
	 */
	public static final int MANAGER_MUST_HAVE_LISTENER = 100;
	/**
	 * 现在的文件版本错误;
	 */
	public static final int PARSING_WRONG_FILE_VERSION = 102;
	/**
	 * 数据的大小错误;
	 */
	public static final int PARSING_WRONG_FILE_DATA_SIZE = 103;
	/**
	 * 事件的大小错误;
	 */
	public static final int PARSING_WRONG_FILE_EVENT_SIZE = 104;
	/**
	 * 头错误;
	 */
	public static final int PARSING_HEAD_IS_NULL = 111;
	/**
	 * 体错误;
	 */
	public static final int PARSING_BELLY_IS_NULL = 113;
	/**
	 * 尾错误;
	 */
	public static final int PARSING_NECK_IS_NULL = 114;
	/**
	 * 胸部错误;
	 */
	public static final int PARSING_CHEST_IS_NULL = 112;
	/**
	 * 数据错误;
	 */
	public static final int PARSING_WRONG_DATA = 110;
	/**
	 * 事件错误;
	 */
	public static final int PARSING_WRONG_EVENT = 120;
	/**
	 * 未定义的事件;
	 */
	public static final int PARSING_UNDEFINDED_EVENT = 121;
	/**
	 * 事件的个数错误;
	 */
	public static final int PARSING_EVENT_COUNT_MISTAKE = 122;
	/**
	 * 计算需要PAINT事件;
	 */
	public static final int CALCULATOR_NEED_PAINT = 130;
	/**
	 * 播放器已停止;
	 */
	public static final int PLAYING_PLAYER_STOPED = 201;
	/**
	 * 找不到歌词事件;
	 */
	public static final int PLAYING_NOT_FIND_EVENT = 301;
	/**
	 * 歌曲信息为空;
	 */
	public static final int SONG_INFO_EMPTY = 600;
	/**
	 * 支持的文字码错误;
	 */
	public static final int UNSUPPORTED_ENCORDING = 400;

	public static final int XTF_ERROR = 999;

	public static final int MANAGER_STREAM_IS_NULL_ON_CREATING_MANAGER = 101;

	/**
	 * Fixed so that serialized instances stay compatible with this class's serial form.
	 */
	private static final long serialVersionUID = -4194298233326352302L;
	private int mErrCode;
	private String mErrorMsg;

	/**
	 * @param e
	 */
	public XTFException(Exception e) {
		// Only the message text of e is kept, and e is not attached as the cause. mErrCode keeps
		// its default 0, which none of the constants above uses.
		super(e.getMessage());
	}

	/**
	 * @param errCode
	 */
	public XTFException(int errCode) {
		// Delegates with a null message, so only the code is recorded.
		this(errCode, null);
	}

	/**
	 * @param errCode
	 * @param errMsg
	 */
	public XTFException(int errCode, String errMsg) {
		// The implicit super() leaves getMessage() returning null, so errMsg is held only in
		// mErrorMsg.
		mErrCode = errCode;
		mErrorMsg = errMsg;
	}

	public int getErrorCode() {
		return mErrCode;
	}
}
