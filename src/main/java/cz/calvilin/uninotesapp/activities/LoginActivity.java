/*
 * Decides how the app is unlocked before opening MainActivity. If "locked" is set in the "lock"
 * preferences, it shows a password field and compares an MD5 hex of the input with the stored
 * "passkey". If "locked_fingerprint" is set on API 23+ with fingerprint hardware, it creates an
 * AES key in the Android key store, initialises a cipher with it and hands the resulting
 * CryptoObject to FingerprintAuthCallback. Otherwise it opens MainActivity at once and finishes.
 * onResume starts fingerprint authentication again whenever the fingerprint flag is set and
 * hardware is present.
 */
package cz.calvilin.uninotesapp.activities;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.fingerprint.FingerprintAuthCallback;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;

import cz.calvilin.uninotesapp.R;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class LoginActivity extends AppCompatActivity {

    SharedPreferences lockPrefs;
    private AppCompatButton unlockButton;
    private EditText passwordInput;
    private ImageView fingerprintImage;
    private TextView fingerprintDescView;
    private TextInputLayout inputPanel;
    /**
     * createKey assigns keyStore and initCipher uses it, so createKey must run first.
     */
    private Cipher cipher;
    private KeyStore keyStore;
    private KeyGenerator keyGenerator;
    private FingerprintManager.CryptoObject cryptoObject;
    /**
     * Assigned by hasFingerprintHardware, which the callers run before startFingerprintAuth uses
     * it.
     */
    private FingerprintManager fingerprintManager;

    @TargetApi(Build.VERSION_CODES.M)
    private class KeyCreationException extends Exception { // Exception wrapper
        public KeyCreationException(Exception e) { super(e); }
    }
    /**
     * A failed key creation is swallowed; if initCipher returns false, authentication simply does
     * not start and the screen stays as it is.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void startFingerprintAuth() {
        try {
            createKey();
        } catch (KeyCreationException e) {
            // Ignored; initCipher below decides whether authentication starts
        }

        if (initCipher()) {

            // Wrap the initialized cipher for fingerprint authentication
            cryptoObject = new FingerprintManager.CryptoObject(cipher);

            //Init Fingerprint Auth
            FingerprintAuthCallback fingerprintAuthCallback = new FingerprintAuthCallback(this);
            fingerprintAuthCallback.authenticate(fingerprintManager, cryptoObject);

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void createKey() throws KeyCreationException {
        try {
            // Get the reference to the key store
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            // Key generator backed by the Android key store
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // The Android key store must be loaded, with a null parameter, before keys can be
            // generated or read.
            keyStore.load(null);


            // The same alias is read back in initCipher; the two must stay identical.
            keyGenerator.init(new KeyGenParameterSpec.Builder("gtr6t41_:Wt:Wcw54",
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(
                            KeyProperties.ENCRYPTION_PADDING_PKCS7).build());

            keyGenerator.generateKey();

        } catch (KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException
                | InvalidAlgorithmParameterException | CertificateException | IOException exc) {
            exc.printStackTrace();
            throw new KeyCreationException(exc);
        }

    }

    /**
     * API 23 is the first level with FingerprintManager.
     */
    private boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasFingerprintHardware() {
        // The runtime check is still needed because @TargetApi only silences lint and does not
        // guard older devices.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

            return fingerprintManager != null && fingerprintManager.isHardwareDetected();

        }
        return false;
    }
    /**
     * Returns false when the key has been permanently invalidated or on any unexpected exception;
     * the listed key-store errors are rethrown as RuntimeException.
     * KeyPermanentlyInvalidatedException extends InvalidKeyException, so its catch has to come
     * before the multi-catch.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean initCipher() {
        try {
            //Obtain a cipher instance
            cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);

        } catch (NoSuchAlgorithmException |
                NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            keyStore.load(null);
            SecretKey key = (SecretKey) keyStore.getKey("gtr6t41_:Wt:Wcw54", null);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            //Return true if the cipher has been initialized successfully
            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            //Return false if cipher initialization failed
            return false;
        } catch (KeyStoreException | CertificateException
                | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns "" when MD5 is unavailable. Each byte is masked to its unsigned value and
     * hex-encoded with no padding: byte -1 becomes 255, then "ff", while 0x0A becomes just "a".
     * The stored passkey must have been built the same way to match. getBytes uses the platform
     * default charset.
     */
    public static String md5Hash(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        passwordInput = findViewById(R.id.input_password);
        unlockButton = findViewById(R.id.btn_unlock);
        fingerprintImage = findViewById(R.id.fingerprintImage);
        fingerprintDescView = findViewById(R.id.fingerprintDesc);
        inputPanel = findViewById(R.id.inputPanel);
        inputPanel.setVisibility(View.GONE);
        unlockButton.setVisibility(View.GONE);
        fingerprintImage.setVisibility(View.GONE);
        fingerprintDescView.setVisibility(View.GONE);

        lockPrefs = getSharedPreferences("lock", Context.MODE_PRIVATE);
        // The password lock is checked first, so it wins when both flags are set.
        Boolean isLocked = lockPrefs.getBoolean("locked", false);

        if (isLocked ) {
            inputPanel.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            passwordInput.setEnabled(true);
            unlockButton.setEnabled(true);

            unlockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String inputPass = ((EditText) findViewById(R.id.input_password)).getText().toString();
                    String pass = md5Hash(inputPass);
                    // A missing passkey gives null; equals(null) is false, so the input is treated
                    // as a wrong password.
                    String passkey = lockPrefs.getString("passkey",null);

                    if (pass.equals(passkey)) {
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finish removes this screen from the back stack, and the transition set
                        // right after applies to the switch to MainActivity.
                        finish();
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    } else {
                        Animation animShake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
                        findViewById(R.id.input_password).startAnimation(animShake);

                        // translationX swings between 0 and 10 px for 7 cycles over 1000 ms, on
                        // top of the XML shake animation.
                        ObjectAnimator shake = ObjectAnimator.ofFloat(findViewById(R.id.input_password), "translationX",
                                0, 10);
                        shake.setDuration(1000);
                        shake.setInterpolator(new CycleInterpolator(7));
                        shake.start();

                        Snackbar.make(findViewById(R.id.myLoginCoordinatorLayout),R.string.login_wrong_pass,Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (lockPrefs.getBoolean("locked_fingerprint", false)
                && isAtLeastMarshmallow() && hasFingerprintHardware()){
                        inputPanel.setVisibility(View.GONE);
                        unlockButton.setVisibility(View.GONE);
                        passwordInput.setEnabled(false);
                        unlockButton.setEnabled(false);
                        fingerprintImage.setVisibility(View.VISIBLE);
                        fingerprintDescView.setVisibility(View.VISIBLE);
                        startFingerprintAuth();
        }else{
            // No lock, or a fingerprint lock on a device that can't read fingerprints
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including straight after onCreate, so fingerprint authentication
        // is started again each time the screen comes back to the front.
        if (lockPrefs.getBoolean("locked_fingerprint", false)){
                    if(isAtLeastMarshmallow() && hasFingerprintHardware()) {
                        inputPanel.setVisibility(View.GONE);
                        unlockButton.setVisibility(View.GONE);
                        passwordInput.setEnabled(false);
                        unlockButton.setEnabled(false);
                        fingerprintImage.setVisibility(View.VISIBLE);
                        fingerprintDescView.setVisibility(View.VISIBLE);
                        startFingerprintAuth();
                    }
        }
    }

}
