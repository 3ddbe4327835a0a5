package app.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cz.calvilin.uninotesapp.R;
import cz.calvilin.uninotesapp.activities.MainActivity;

/***
 * Fingerprint authentication callback class
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthCallback extends FingerprintManager.AuthenticationCallback {

	private AppCompatActivity activity;
	private CancellationSignal cancellationSignal;

	/***
	 * Constructor for fingerprint callback class
	 * @param activity - current activity
	 */
	public FingerprintAuthCallback(AppCompatActivity activity) {
		this.activity = activity;
	}

	/***
	 * Method that starts the fingerprint authentication
	 * @param fingerprintManager - current fingerprint manager (Android)
	 * @param cryptoObject       - crypto object is used during authentication process
	 */
	public void authenticate(FingerprintManager fingerprintManager, FingerprintManager.CryptoObject cryptoObject) {
		// A new signal is created for each attempt so that this attempt can be cancelled on its
		// own.
		cancellationSignal = new CancellationSignal();
		// Without USE_FINGERPRINT this returns without scanning, and no callback ever fires.
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Flags must be 0. A null handler delivers the callbacks on the main looper, so showing
		// toasts from them works.
		fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
	}

	/***
	 * Authentication error handler method
	 * @param errMsgId - current error message id
	 * @param errString - current error message
	 */
	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		Toast.makeText(activity, errString, Toast.LENGTH_LONG).show();
	}

	/***
	 * Method that is called when the fingerprint doesn't match an enrolled fingerprint
	 */

	@Override
	public void onAuthenticationFailed() {
		Toast.makeText(activity, R.string.fingerprit_login_failed, Toast.LENGTH_SHORT).show();
	}

	/***
	 * This method is called when help is need in the fingerprint authenticate activity
	 * @param helpMsgId - message id of help method
	 * @param helpString - help string for user
	 */

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		// do nothing!
	}

	/***
	 * This method is called when the fingerprint matches an enrolled fingerprint. Closes the current activity and creates new activity MainActivity
	 * @param result - authentication result
	 */

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		Toast.makeText(activity, R.string.fingerprint_login_successful, Toast.LENGTH_SHORT).show();
		// The login activity is finished after MainActivity starts, so Back does not return to it.
		activity.startActivity(new Intent(activity, MainActivity.class));
		activity.finish();
	}
}
