/*
 * Robolectric tests for the scan module opened from the Check In tile. A scanned or NFC-read link
 * opens the linked module, input that is not a link starts nothing, and the always-use-NFC switch
 * sends the scanner straight to the NFC reader. Results are fed in directly, through the
 * activity's barcode callback or through intents and tags delivered to NFCReader, so no camera or
 * real tag is involved. The NFC tests first switch on the device feature and its adapter.
 */
package com.albelix.qrcodescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.albelix.home.NFCReader;
import com.albelix.locationFinder.LocationFinderActivity;
import com.albelix.tdcleisure.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class QRCodeScannerTest extends ScanTestCase {

    @Before
    public void grantCamera() {
        // Granted before each test, so the scanner screen opens with camera access already in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static void scan(QRCodeScannActivity scanner, String text) {
        // Wraps the text as a QR_CODE result with no raw bytes, points or image and hands it to
        // the callback the scanner registered, as the camera decoder would.
        scanner.barcodeCallback.barcodeResult(new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
    }

    @Test
    public void scannedLinkOpensItsModule() throws Exception {
        QRCodeScannActivity scanner = openTile("Check In", QRCodeScannActivity.class);
        assertEquals(scanner.getString(R.string.mf_qr_scan_alert_message),
                ((TextView) scanner.findViewById(R.id.title_view)).getText().toString());
        // A link to module 1006 on the test server resolves to the Find Us location screen.
        scan(scanner, server.url() + "/link/module/1006");
        assertEquals("Find Us", startNext(LocationFinderActivity.class).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void unknownCodeShowsTheFailureAndScansAgain() throws Exception {
        QRCodeScannActivity scanner = openTile("Check In", QRCodeScannActivity.class);
        scan(scanner, "Hello, this is not a link");
        // didScannedOnce is set as soon as a result arrives; appDialogTitle dismisses the failure
        // dialog, and after that the flag is clear again, so scanning resumes.
        assertTrue(scanner.didScannedOnce);
        assertEquals(scanner.getString(R.string.default_error_title_no_data), appDialogTitle());
        assertFalse(scanner.didScannedOnce);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void enableNfc() {
        // Both the system feature and an enabled adapter are set; with them, the scanner shows its
        // NFC switch and more-info views.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
    }

    private ActivityController<NFCReader> nfcReaderFromScanner() throws Exception {
        enableNfc();
        QRCodeScannActivity scanner = openTile("Check In", QRCodeScannActivity.class);
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.nfc_switch_view).getVisibility());
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.more_info).getVisibility());
        // The scan button hands off to NFCReader with the module name, and the reader is then
        // built from that same intent.
        scanner.findViewById(R.id.scan_button).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NFCReader.class.getName(), next.getComponent().getClassName());
        assertEquals("Check In", next.getStringExtra("moduleName"));
        return Robolectric.buildActivity(NFCReader.class, next).setup();
    }

    private static Intent tag(NdefRecord record) {
        // An NDEF_DISCOVERED intent carrying a single message with the single record, in the shape
        // the system delivers when a tag is read.
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
    }

    @Test
    public void nfcTagLinkOpensItsModule() throws Exception {
        ActivityController<NFCReader> reader = nfcReaderFromScanner();
        // newIntent delivers the tag to the reader as if it were read while the screen is in
        // front.
        reader.newIntent(tag(NdefRecord.createUri(server.url() + "/link/module/1006")));
        assertEquals("Find Us", startNext(LocationFinderActivity.class).getSupportActionBar().getTitle().toString());
    }

    @Test
    public void tagWithoutLinkOpensNothing() throws Exception {
        ActivityController<NFCReader> reader = nfcReaderFromScanner();
        // Three reads carry no link: a plain text record, a tag intent with no messages, and an
        // NDEF tag with an empty extras bundle passed straight to onTagDiscovered.
        reader.newIntent(tag(NdefRecord.createTextRecord("en", "Locker 12")));
        reader.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)); // an empty tag
        reader.get().onTagDiscovered(Tag.createMockTag(new byte[]{1}, new int[]{TagTechnology.NDEF}, new Bundle[]{new Bundle()}, 0));
        waitUntil(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The reader must not finish after these reads.
        assertFalse(reader.get().isFinishing());
    }

    @Test
    public void alwaysUseNfcOpensTheReaderAtOnce() throws Exception {
        enableNfc();
        QRCodeScannActivity scanner = openTile("Check In", QRCodeScannActivity.class);
        ((Switch) scanner.findViewById(R.id.nfc_switch)).setChecked(true);
        Robolectric.buildActivity(QRCodeScannActivity.class, scanner.getIntent()).setup();
        assertEquals(NFCReader.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
