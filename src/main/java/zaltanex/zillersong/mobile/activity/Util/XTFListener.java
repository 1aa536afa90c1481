package zaltanex.zillersong.mobile.activity.Util;

import co.kr.zaltanex.xtf.Beans.XTFEvent;
import co.kr.zaltanex.xtf.XTF;
import co.kr.zaltanex.xtf.XTFException;

/**
 * Receives what XTFManager dispatches: lyric events on the song clock, parse and tempo results,
 * media preparation, progress, completion and errors.
 */
public interface XTFListener {
    void onXTFEvent(int time, boolean byUserRequest, XTFEvent event);
    void onParseComplete(boolean parsed, XTF xtf);
    void onCalculateComplete(boolean calculated);
    /**
     * duration is in whole seconds.
     */
    void onMediaPrepareCompete(int duration);
    void onProgressChanged(int progress, boolean controledFromUser);
    void onMediaComplete();
    void onError(XTFException e);
}
