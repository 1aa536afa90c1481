package zaltanex.zillersong.mobile.activity.Activity;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import zaltanex.zillersong.mobile.activity.R;

/**
 * The QR scanner of the QR login (MoreFragment). Scanning and the result given back are the
 * library's CaptureActivity's; only the layout is the app's.
 */
public class CustomScannerActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_custom_scanner);
        return findViewById(R.id.zxing_barcode_scanner);
    }
}
