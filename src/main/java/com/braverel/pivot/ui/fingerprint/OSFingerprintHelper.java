/*
 * Decides whether fingerprint login can be used. It also prepares an AES cipher whose key the
 * Android key store releases only after a fingerprint, and opens the dialog that authenticates
 * with that cipher. The activity creates the helper, sets the listener, then calls
 * startFingerprintDialog. That call initialises mCipher and hands it to the dialog wrapped in a
 * CryptoObject. A success unlocks that same mCipher, so tryEncrypt belongs after a successful
 * authentication, on the same instance.
 */
package com.braverel.pivot.ui.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.widget.Toast;

import com.braverel.pivot.R;
import com.braverel.pivot.common.log.OSLog;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Wraps the platform fingerprint reader: checks that it can be used, keeps a key in the Android
 * key store that only a fingerprint unlocks, and shows the fingerprint dialog.
 */
@TargetApi(Build.VERSION_CODES.M)
public class OSFingerprintHelper {
    /**
     * Alias of the key in the key store. initCipher creates it on first use and recreates it when
     * the platform invalidates it.
     */
    private static final String KEY_NAME = "com.braverel.pivot.fingerprint_key";
    private static final String ANDROID_KEY_STORE = "AndroidKeyStore";
    /**
     * Fixed text that tryEncrypt encrypts. The ciphertext goes to the verbose log and is not kept.
     */
    private static final String SECRET_MESSAGE = "com.braverel.pivot.touch_in";
    /**
     * Tag under which the dialog is added to the support fragment manager.
     */
    private static final String DIALOG_FRAGMENT_TAG = "fingerprintDialogFragment";

    /**
     * True when the device has a reader, a secure lock screen and at least one enrolled finger.
     */
    public boolean fingerprintUserful;
    /**
     * Hides the "use password" button of the dialog.
     */
    public boolean forceHiddenPasswordButton;

    private Activity mActivity;
    private FingerprintManager mFingerprintManager;
    private KeyguardManager mKeyguardManager;
    private Cipher mCipher;
    private FingerprintAuthenticationDialogFragment.OnFingerprintFinishListener mListener;

    public OSFingerprintHelper(Activity activity) {
        mActivity = activity;
        // Either manager may be null, so the check below tests both before using them.
        mFingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        mKeyguardManager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);
        try {
            // All four conditions must hold, and && stops at the first false one. Example: a
            // missing reader skips the enrolled-finger query.
            fingerprintUserful = mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
                    && mFingerprintManager.hasEnrolledFingerprints()
                    && mKeyguardManager != null && mKeyguardManager.isKeyguardSecure();
        } catch (SecurityException e) {
            // A missing fingerprint permission throws SecurityException. It is logged and the
            // reader is treated as unusable.
            OSLog.e("No permission to use the fingerprint reader.", e);
            fingerprintUserful = false;
        }
    }

    /**
     * This listener receives results from the dialog. When the cipher cannot be set up,
     * startFingerprintDialog also calls it directly.
     */
    public void setOSPFingerprintHelper(FingerprintAuthenticationDialogFragment.OnFingerprintFinishListener listener) {
        mListener = listener;
    }

    /**
     * Shows the fingerprint dialog; the listener gets true after a recognised finger, false when
     * the dialog is left another way.
     */
    public void startFingerprintDialog(Activity activity) {
        // A cipher that cannot be prepared reports false at once, with a toast, and no dialog is
        // shown.
        if (!initCipher()) {
            fingerprintErrorToast();
            if (mListener != null) mListener.onFinishAuthentic(false);
            return;
        }
        FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
        // A new CryptoObject each time binds the dialog's authentication to the cipher just
        // initialised.
        fragment.setup(mFingerprintManager, new FingerprintManager.CryptoObject(mCipher), mListener, forceHiddenPasswordButton);
        // The cast requires a FragmentActivity, whose support fragment manager hosts this support
        // DialogFragment.
        fragment.show(((FragmentActivity) activity).getSupportFragmentManager(), DIALOG_FRAGMENT_TAG);
    }

    public void fingerprintErrorToast() {
        Toast.makeText(mActivity, R.string.fingerprint_not_available, Toast.LENGTH_LONG).show();
    }

    /**
     * Encrypts with the cipher the last authentication unlocked; fails when the finger was not
     * recognised or the enrolled fingers changed.
     */
    public boolean tryEncrypt() {
        try {
            // doFinal works only once a fingerprint has unlocked the key, because the key requires
            // user authentication; otherwise it throws and this returns false. getBytes uses the
            // platform default charset.
            byte[] encrypted = mCipher.doFinal(SECRET_MESSAGE.getBytes());
            OSLog.v("Fingerprint key unlocked: " + Base64.encodeToString(encrypted, Base64.NO_WRAP));
            return true;
        } catch (Exception e) {
            OSLog.e("Failed to encrypt with the fingerprint key.", e);
            return false;
        }
    }

    private boolean initCipher() {
        try {
            KeyStore keyStore = KeyStore.getInstance(ANDROID_KEY_STORE);
            // load(null) is how the Android key store is opened; it needs no stream or password.
            keyStore.load(null);
            // The key is created only when the alias is absent, so one key is reused across runs.
            if (!keyStore.containsAlias(KEY_NAME)) {
                createKey();
            }
            // AES, CBC and PKCS7 padding must match what the key was generated with, or init
            // throws.
            mCipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/" + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            try {
                // Init throws KeyPermanentlyInvalidatedException when fingers were added or
                // removed after this authentication-bound key was made.
                mCipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
            } catch (android.security.keystore.KeyPermanentlyInvalidatedException e) {
                // The enrolled fingers changed: make a new key.
                keyStore.deleteEntry(KEY_NAME);
                createKey();
                // A second failure here falls to the outer catch and returns false.
                mCipher.init(Cipher.ENCRYPT_MODE, (SecretKey) keyStore.getKey(KEY_NAME, null));
            }
            return true;
        } catch (Exception e) {
            // Any failure, such as a key store that cannot be loaded, yields false, and
            // startFingerprintDialog then reports false.
            OSLog.e("Failed to init the fingerprint cipher.", e);
            return false;
        }
    }

    private void createKey() throws Exception {
        // The key is generated inside the Android key store, so its material stays there and only
        // the alias is used here.
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEY_STORE);
        // Allows encrypt and decrypt with CBC and PKCS7. Requiring user authentication means each
        // use needs a fingerprint, and it is also why changes to enrolled fingers invalidate the
        // key.
        keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setUserAuthenticationRequired(true)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .build());
        // Stores the new key under KEY_NAME. Callers delete or check for the alias first.
        keyGenerator.generateKey();
    }
}
