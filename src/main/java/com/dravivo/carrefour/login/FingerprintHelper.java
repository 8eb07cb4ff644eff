package com.dravivo.carrefour.login;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Log;

/**
 * Runs one fingerprint authentication at a time and reports the outcome to its listener.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHelper extends FingerprintManager.AuthenticationCallback {

    private static final String TAG = "SAADA : Fingerprint";

    public interface FingerprintHelperListener {
        void authenticationFailed(String error);

        void authenticationSuccess(FingerprintManager.AuthenticationResult result);
    }

    private final FingerprintHelperListener listener;
    private CancellationSignal cancellationSignal;

    public FingerprintHelper(FingerprintHelperListener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening for a finger, cancelling any earlier request of this helper. cryptoObject
     * may be null.
     */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancel();
        cancellationSignal = new CancellationSignal();
        try {
            manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
        } catch (SecurityException e) {
            // USE_FINGERPRINT was revoked after the settings check.
            Log.e(TAG, "startAuth: ", e);
            cancellationSignal = null;
            listener.authenticationFailed(e.getMessage());
        }
    }

    public void cancel() {
        if (cancellationSignal != null) {
            if (!cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The error that follows cancel() is not a failed attempt.
        if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return;
        }
        listener.authenticationFailed(String.valueOf(errString));
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        listener.authenticationFailed(String.valueOf(helpString));
    }

    @Override
    public void onAuthenticationFailed() {
        listener.authenticationFailed("Fingerprint not recognized");
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.authenticationSuccess(result);
    }
}
