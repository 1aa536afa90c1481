/*
 * Interface the bottom sheets call to report a choice: ok, cancel, or map.
 */
package zaltanex.zillersong.mobile.activity.Fragment;

import java.util.HashMap;

public interface BottomSheetCallback {
    void onClickOk();
    void onClickCancel();
    void onClickWithMap(HashMap<String, String> map);
}
