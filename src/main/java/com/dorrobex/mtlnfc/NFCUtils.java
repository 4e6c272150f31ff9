/*
 * Lets several activities read NFC tags through one shared instance. A caller sets the current
 * listener, then calls onStartNfcAdapter to bind it to an activity. It calls onResumeNfcAdapter
 * and onPauseNfcAdapter from that activity's onResume and onPause to switch reader mode on and
 * off. On resume the activity's bound listener is used, or the current one when none is bound, and
 * that choice holds until the next resume. The static helpers turn a tag's technology list and id
 * bytes into text.
 */
package com.dorrobex.mtlnfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shared tag reader. Tags are read in reader mode while an activity is resumed, so they reach the
 * listener's onTagRead() without any onNewIntent forwarding. Each activity reports to the listener
 * that was set when onStartNfcAdapter was called for it.
 */
public class NFCUtils {

    public interface NfcListener {
        void onTagRead(Tag tag);
    }

    /**
     * Reader mode polls every tag technology listed here, and the last flag silences the
     * platform's discovery sound.
     */
    private static final int READER_FLAGS = NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B
            | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE
            | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS;

    /**
     * Created lazily in the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    private static NFCUtils instance;
    private NfcListener nfcListener;
    /**
     * Weak keys let a destroyed activity be collected even if onDestroyNfcAdapter is never called.
     * Binding the same activity again replaces its earlier listener.
     */
    private final Map<Activity, NfcListener> listeners = new WeakHashMap<>();

    public static synchronized NFCUtils getInstance() {
        if (instance == null) {
            instance = new NFCUtils();
        }
        return instance;
    }

    public void setNfcListener(NfcListener nfcListener) {
        this.nfcListener = nfcListener;
    }

    public void onStartNfcAdapter(Activity activity) {
        // Without a current listener nothing is bound, and onResumeNfcAdapter falls back to
        // whatever listener is current at that time.
        if (activity != null && nfcListener != null) {
            listeners.put(activity, nfcListener);
        }
    }

    /** Forgets a destroyed activity, and the listener it set when that was itself. */
    public void onDestroyNfcAdapter(Activity activity) {
        listeners.remove(activity);
        if (nfcListener == activity) {
            nfcListener = null;
        }
    }

    public void onResumeNfcAdapter(Activity activity) {
        if (activity == null) {
            return;
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // A device without NFC (null adapter) or with NFC turned off gets no reader mode and no
        // error report.
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        NfcListener bound = listeners.get(activity);
        // The listener is captured now. A later setNfcListener reaches an unbound activity only at
        // its next resume.
        final NfcListener listener = bound != null ? bound : nfcListener;
        adapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
            @Override
            public void onTagDiscovered(Tag tag) {
                // Reader mode calls onTagDiscovered on a binder thread rather than the main
                // thread, so a listener that touches views must switch threads.
                if (listener != null) {
                    listener.onTagRead(tag);
                }
            }
        }, READER_FLAGS, null);
    }

    public void onPauseNfcAdapter(Activity activity) {
        if (activity == null) {
            return;
        }
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        // Uses the same null and enabled checks as on resume, so pausing without NFC does nothing.
        if (adapter != null && adapter.isEnabled()) {
            adapter.disableReaderMode(activity);
        }
    }

    /** Short names of the tag's technologies, joined with ","; "" when there are none. */
    public static String getNfcType(String[] techList) {
        // e.g. {"android.nfc.tech.NfcA","android.nfc.tech.MifareClassic"} gives
        // "NfcA,MifareClassic". A name without a dot is kept whole, because lastIndexOf gives -1.
        StringBuilder sb = new StringBuilder();
        if (techList != null) {
            for (String tech : techList) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(tech.substring(tech.lastIndexOf('.') + 1));
            }
        }
        return sb.toString();
    }

    /** Upper-case hex of the bytes, two digits each; "" for null. */
    public static String ByteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking to 0..255 keeps each byte at two digits, so (byte) -1 gives "FF".
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /** Reverses the order of the byte pairs: "0A1B2C" becomes "2C1B0A". */
    public static String flipHexStr(String hex) {
        StringBuilder sb = new StringBuilder();
        // Steps back two characters at a time from the last pair. The input is expected to have
        // even length, and a null input throws.
        for (int i = hex.length() - 2; i >= 0; i -= 2) {
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
