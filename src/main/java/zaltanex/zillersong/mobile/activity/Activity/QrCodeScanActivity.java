/*
 * Subclasses the ZXing embedded CaptureActivity without changes, giving the app its own scanner
 * activity.
 */
package zaltanex.zillersong.mobile.activity.Activity;

import com.journeyapps.barcodescanner.CaptureActivity;

public class QrCodeScanActivity extends CaptureActivity {

    public QrCodeScanActivity(){

    }
}
