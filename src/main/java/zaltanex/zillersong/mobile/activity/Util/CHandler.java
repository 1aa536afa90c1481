/*
 * Collects int message codes for Message.what, grouped by feature: list loading, login and join,
 * lounge, billing, notices, favorite folders, comment replies and more. The class extends Handler
 * but adds only constants, so code reads them as CHandler.LOGIN_DONE and so on. Every value in the
 * class is distinct, so a switch on what can tell each code apart.
 */
package zaltanex.zillersong.mobile.activity.Util;

import android.os.Handler;

// 사용자 정의 메시지 코드
public class CHandler extends Handler {
    /**
     * Zero is also Message's default what, so a message sent without a code reads as LIST_LOADING.
     */
    public static final int LIST_LOADING = 0;

    /**
     * The codes are not ordered by group. Before adding one, check the whole class: values such as
     * 10, 16 and 20 are free, but 8 is taken by CHANGE_DONE below.
     */
    public static final int FINISH_ACTIVITY = 1000;

    public static final int UPDATE_CHECK = 500;
    public static final int UPDATE_CHECK_FAIL = 501;

    /*
     * login, join
     */
    public static final int CHANGE_DONE = 8;
    /**
     * The login and join codes share the 4 to 9 range with CHANGE_DONE, while the quit pair uses
     * 666 and 667.
     */
    public static final int JOIN_DONE = 4;
    public static final int QUIT_SERVICE = 666;
    public static final int QUIT_SERVICE_FAIL = 667;
    public static final int LOGIN_DONE = 5;
    public static final int LOGIN_FAIL = 6;
    public static final int NOT_EXIST_USER = 7;
    public static final int SUB_INFO_DONE = 9;
    public static final int VERSION_CHECK_DONE = 105;

    /**
     * The failure codes count down from 9999, so the next free value in this block is 9995.
     */
    public static final int FAILED = 9999;
    public static final int FAILED_NOTICE = 9998;
    public static final int FAILED_LIST_LOADING = 9997;
    public static final int FAILED_FAVORITE_FOLDER = 9996;

    /**
     * The loading overlay codes and the generic success code count down from 999.
     */
    public static final int SHOW_LOADING = 999;
    public static final int HIDE_LOADING = 998;
    public static final int SUCCESS = 997;

    // 로비
    public static final int LOUNGE_TAG_LOADING = 18;
    public static final int LOUNGE_TAG_SEARCH = 19;
    public static final int LOUNGE_PEOPLE_LOADING = 21;
    public static final int LOUNGE_TODAYS_PEOPLE_LOADING = 22;
    public static final int LOUNGE_SELECT_TAG = 25;
    public static final int LOUNGE_SELECT_SONG = 26;
    public static final int LOUNGE_SELECT_PEOPLE = 27;

    /**
     * The lounge codes run from 31 to 39, and the follow pair below takes 36 and 35 inside that
     * run.
     */
    public static final int LOUNGE_SONG_INFO = 31;
    public static final int LOUNGE_SONG_INFO_HALF = 32;
    public static final int LOUNGE_SUBLIST_LIKE = 33;
    public static final int LOUNGE_SUBLIST_COMMENT = 34;

    public static final int LOUNGE_SONG_EDIT = 37;
    public static final int LOUNGE_SONG_DEL = 38;
    public static final int LOUNGE_SNS_EVENT = 39;

    public static final int LOUNGE_FOLLOW_REQ = 36;
    public static final int LOUNGE_UNFOLLOW_REQ = 35;

    public static final int INTRO_ENDED = 106;

    // 주문번호 조회
    public static final int GETDURING_THE_FES = 3000;

    // billing
    public static final int GET_PURCHASE_LIST = 3001;
    /**
     * The billing codes rise by one from 3000.
     */
    public static final int BILLING_MANAGER_CONN_OK = 3002;
    public static final int INAPP_CHECK_OK = 3003;
    // toast
    public static final int NETWORK_OK = 103;
    /**
     * The toast codes mix 101 to 103 with 1104 for the network failure, so a range check on the
     * 100s would miss that one.
     */
    public static final int NETWORK_NOT_OK = 1104;
    public static final int PERMISSION_OK = 101;
    public static final int PERMISSION_NOT_OK = 102;
    //buy

    public static final int BUY_FAILED = 3332;
    public static final int BUY_OK = 3333;

    /**
     * Together with the two codes above it, this fills 3332 to 3334.
     */
    public static final int TRY_BUY_FAILED = 3334;

    // 새소식
    public static final int NOTICE_LOADING = 11;
    public static final int NOTICE_FAILED = 15;

    // 마이룸
    public static final int MYROOM_EDIT = 13;
    public static final int MYROOM_LOADING = 12;
    public static final int MYROOM_REFRESH = 14;

    /**
     * The swipe codes, 10000 and 10001, sit above every other value.
     */
    public static final int SWIPE_UP = 10000;
    public static final int SWIPE_DOWN = 10001;

    // 군단메인
    public static final int DELETE_PRE_SEARCH = 24;

    public static final int THEME_LIST_LOADING = 201;
    public static final int THEME_LIST_SELECT = 202;
    public static final int THEME_SONG_LIST_LOADING = 203;

    // 올레포인트 충전
    public static final int REQ_POINT_FAILED = 853;
    public static final int REQ_POINT_OK = 854;

    // 포인트 자세히보기
    public static final int MOVE_JOIN_ACTIVITY = 1010;
    public static final int MOVE_TICKET_ACTIVITY = 1011;

    //즐겨찾기 폴더
    public static final int FAVORITE_FOLDER_LOADING = 121;//전체목록조회
    /**
     * The favorite codes fill 121 to 130 without gaps but are declared out of order: 126 is delete
     * success, and 127 and 128 are the take results.
     */
    public static final int FAVORITE_SONG_LOADING = 122; //개별즐겨찾기조회
    public static final int FAVORITE_FOLDER_SELECT=123;//모바일휴대재생
    public static final int FAVORITE_FOLDER_TAKE=124;//모바일 휴대 가져오기

    public static final int FAVORITE_SONG_EMPTY=125; //곡이 없습니다.
    public static final int FAVORITE_FOLDER_TAKE_DONE=127; //모바일 휴대 가져오기 성공
    public static final int FAVORITE_FOLDER_TAKE_FAIL=128; //모바일 휴대 가져오기 실패
    public static final int FAVORITE_SONG_DELETE_DONE=126;//곡 삭제 성공
    public static final int FAVORITE_SONG_DELETE_FAIL=129;//곡 삭제 실패
    public static final int FAVORITE_SONG_DELETE=130;//삭제버튼 활성화받기

    //로비댓글 성공응답
    public static final int COMMENT_SUCCESS=43; //로비댓글 성공
    /**
     * The reply result codes use 41 to 45, just above the lounge block.
     */
    public static final int LIKE_SUCCESS=41;    //로비좋아요 성공
    public static final int FOLLOW_SUCCESS=42;  //로비 팔로우 성공
    public static final int UNFOLLOW_SUCCESS=45;    //로비 언팔로우 성공
    public static final int ALEADY_FOLLOW=44;    //이미 친구 인 경우 친구 신청 성공

    //댓글삭제 응답(성공or실패)
    public static final int OK_REPLY_DELETE=8667;//  댓글삭제 성공
    /**
     * The reply delete trio is 8666 for failure, 8667 for success and 8668 for the request.
     */
    public static final int FAILED_REPLY_DELETE=8666;//댓글삭제 실패
    public static final int REQ_REPLY_DELETE=8668;//댓글삭제 요청
}
