package com.albelix.qrcodescanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.albelix.tdcleisure.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.SourceInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import org.parceler.Parcels;

import java.util.Collections;
import java.util.List;

/**
 * A screen with the camera's QR code scanner: the first code read is handed to didScannedQRCode,
 * and scanning stops until the subclass resumes it.
 */
public abstract class BaseQRCodeScannerActivity extends BaseActivity {

    protected DecoratedBarcodeView barcodeScannerView;
    protected boolean didScannedOnce = false;
    protected boolean isWaitingForResponse = false;

    protected final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            if (didScannedOnce || isWaitingForResponse || result.getText() == null) return;
            didScannedOnce = true;
            barcodeScannerView.pause();
            didScannedQRCode(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initScanner(savedInstanceState);
    }

    protected void initScanner(Bundle savedInstanceState) {
        barcodeScannerView = findViewById(R.id.barcode_scanner);
        barcodeScannerView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        barcodeScannerView.decodeContinuous(barcodeCallback);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    protected abstract void didScannedQRCode(String qrResult);

    protected void updateCommonExtras(Intent intent) {
        intent.putExtra(SOURCE_INFO_PARCEL_KEY, Parcels.wrap(SourceInfo.class, sourceInfo));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!didScannedOnce) barcodeScannerView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScannerView.pause();
    }
}
