/*
 * Activity that waits for an NFC tag, takes the URI of the first NDEF record, records the scan
 * type as NFC in Config and opens the URI as a deep link. Tags arrive on two paths: reader mode
 * calls onTagDiscovered, and foreground dispatch relaunches this activity so onNewIntent passes
 * the intent to readFromIntent, which also submits a success or failure event log. onCreate
 * fetches the adapter through scanNfc, onResume enables both paths and onPause disables them, so
 * reading happens only while the screen is in the foreground. The button only closes the screen.
 */
package com.albelix.home;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import com.devspark.robototextview.widget.RobotoButton;
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout;
import com.albelix.config.Config;
import com.albelix.tdcleisure.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

import java.io.IOException;

public class NFCReader extends BaseActivity implements NfcAdapter.ReaderCallback {
    public static final String SCAN_TYPE_NFC = "NFC";
    public static final int REQUEST_NFC = 1;
    public static final int NEED_TO_UPDATE = 24;
    public  RobotoButton scanButton;
    RipplePulseLayout mRipplePulseLayout;
    String moduleName = "";
    protected NFCReaderCallBack nfcReaderCallback;
    NfcAdapter nfcAdapter;

    public interface NFCReaderCallBack {
        void didCompleteNFCRead(Boolean isSuccess);

        void didCompleteWithError(String errorMessage);

    }

    @Override
    public void onTagDiscovered(Tag tag) {

        // Only tags with a cached NDEF message are used, and of it only the first record; a record
        // with no URI form is ignored, and no failure log is sent on this path.
        Ndef ndef = Ndef.get(tag);
        if (ndef != null && ndef.getCachedNdefMessage() != null) {
            android.net.Uri recordUri = ndef.getCachedNdefMessage().getRecords()[0].toUri();
            final String uriString = recordUri != null ? recordUri.toString() : null;
            if(uriString != null) {
                // The deep link is opened through runOnUiThread so it runs on the main thread
                // whatever thread delivered the tag.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                       Config.getInstance().setScanTypeOnScannerSuccess(SCAN_TYPE_NFC);
                        openDeepLink(uriString);
                    }
                });
                Log.d("url", uriString);

                try {
                    ndef.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and action bar are set up before super.onCreate, and the title comes from the
        // "moduleName" extra; an exception from either is caught so the screen still opens.
        setContentView(R.layout.nfc_scanning_layout);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        super.onCreate(savedInstanceState);
        try {
            this.moduleName = getIntent().getStringExtra("moduleName");
            getActiveActionBar().setTitle(moduleName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        scanButton = findViewById(R.id.scan_button);
        mRipplePulseLayout = findViewById(R.id.layout_ripplepulse);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        scanNfc();
    }

    public void scanNfc() {
        // A device without NFC leaves nfcAdapter null, and every later NFC call checks for that,
        // so the screen then just shows the animation.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter == null) {
            Log.d("TESTNFC", "NFC is not available");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRipplePulseLayout.startRippleAnimation();
        enableNfcForegroundDispatch();
        if (nfcAdapter != null) {
            Bundle options = new Bundle();
            // Sets a 250 ms delay between checks that the tag is still present, enables every tag
            // technology and turns off the platform sounds.
            options.putInt(NfcAdapter.EXTRA_READER_PRESENCE_CHECK_DELAY, 250);
            nfcAdapter.enableReaderMode(this, this, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F |
                    NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS, options);
        }

    }

    private void enableNfcForegroundDispatch() {
        if (nfcAdapter == null) {
            return;
        }
        // The intent targets this same activity with SINGLE_TOP, so a tag reaches the running
        // instance through onNewIntent instead of starting a new one; null filters and tech lists
        // send every tag here.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_IMMUTABLE);
        nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    public void readFromIntent(Intent intent) {
        String action = intent.getAction();
        KinesisEventLog log = new KinesisEventLog();
        // The failure log is prepared first and submitted when the action is not an NFC one or
        // when no URI can be read from the first record of the first message.
        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NFC_SCAN_FAILURE.getValue());
        //If URL format found then parse the URL, else log a scan failure
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage msg = rawMsgs != null ? (NdefMessage) rawMsgs[0] : null;
            android.net.Uri recordUri = msg != null ? msg.getRecords()[0].toUri() : null;
            String uri = recordUri != null ? recordUri.toString() : null;
            if (uri != null) {
                Config.getInstance().setScanTypeOnScannerSuccess(SCAN_TYPE_NFC);
                openDeepLink(uri);
                KinesisEventLog successLog = new KinesisEventLog();
                successLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.NFC_SCAN_SUCCESS.getValue());
                if (uri != null) {
                    successLog.addBodyParam("url", uri);
                }
                successLog.saveAndSubmit();

            } else {
                log.saveAndSubmit();
            }
        } else {
            log.saveAndSubmit();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both dispatch modes are turned off here to pair with onResume, since they may only be
        // active while the activity is in the foreground.
        if (nfcAdapter != null) {
            nfcAdapter.disableForegroundDispatch(this);
            nfcAdapter.disableReaderMode(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readFromIntent(intent);
    }

}
