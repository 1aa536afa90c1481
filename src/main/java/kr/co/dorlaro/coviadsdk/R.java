package kr.co.dorlaro.coviadsdk;

/**
 * 라이브러리 전용 R 파일
 * - Drawable 이미지
 * - Raw OMSDK 런타임 파일
 */
public final class R {

    private R() {}

    /** 그리기 리소스 (Drawable) */
    public static final class drawable {
        public static final int ad_background = 0x7f080078;
        public static final int close_96x96 = 0x7f0800e0;
        public static final int covi = 0x7f080103;
        public static final int fullscreen_96x96 = 0x7f08015a;
        public static final int radius = 0x7f080288;
        public static final int ic_arrow_back = 0x7f080160;
        public static final int ic_arrow_back_shadow = 0x7f080162;
        public static final int ic_circle = 0x7f08016b;
        public static final int ic_covi = 0x7f08016e;
        public static final int ic_covi_ = 0x7f08016f;
        public static final int ic_covi_icon = 0x7f080170;
        public static final int ic_covi_logo_black = 0x7f080171;
        public static final int ic_fullscreen = 0x7f080173;
        public static final int ic_fullscreen_shadow = 0x7f080174;
        public static final int ic_pause = 0x7f08018a;
        public static final int ic_pause_circle_outline = 0x7f08018b;
        public static final int ic_play = 0x7f08018d;
        public static final int ic_play_circle_outline = 0x7f08018e;
        public static final int ic_replay = 0x7f080190;
        public static final int ic_volume_off = 0x7f08019c;
        public static final int ic_volume_off_shadow = 0x7f08019d;
        public static final int ic_volume_up = 0x7f08019e;
        public static final int ic_volume_up_shadow = 0x7f08019f;
        public static final int mute_96x96 = 0x7f080204;
        public static final int unmute_96x96 = 0x7f080327;

        private drawable() {}
    }

    /** 뷰 ID */
    public static final class id {
        public static final int player_view = 0x7f0a036b;

        private id() {}
    }

    /** 레이아웃 리소스 */
    public static final class layout {
        public static final int video_player_view = 0x7f0d00d9;

        private layout() {}
    }

    /** Raw 리소스 */
    public static final class raw {
        /** 라이센스 */
        public static final int license = 0x7f120003;
        public static final int omsdk_v1 = 0x7f120007;
        public static final int omsdk_v1_146 = 0x7f120008;
        public static final int omsdk_v1_147 = 0x7f120009;
        public static final int omsdk_v1_148 = 0x7f12000a;

        private raw() {}
    }
}
