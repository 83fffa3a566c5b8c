/*
 * Runs the camera barcode view until one code is decoded, then returns the code's text to the
 * caller through setResult and closes. The camera follows the activity's resume and pause.
 */
package quavivo.newcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans one QR code and returns its text in the "QRCODE" result extra.
 */
public class QRScannerActivity extends MyDefaultsActivity {

    DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcodeView);
        // decodeSingle stops after the first hit, so the callback runs once and the activity
        // finishes with that code.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                Intent data = new Intent();
                data.putExtra("QRCODE", result.getText());
                // Leaving without a scan keeps the default RESULT_CANCELED with no data.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera opens on resume and is released on pause, so it is free while the screen is
        // hidden.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
