/*
 * Stand-in for Google's token service: a Robolectric shadow of GoogleAuthUtil.getToken and
 * clearToken, which GoogleAccountCredential calls for every Drive request. It hands out a new
 * token for the account, off the main thread only (as the real one insists), and forgets a
 * cleared one; DriveServer accepts only the tokens handed out here.
 * A test names it in @Config(shadows = ShadowGoogleAuthUtil.class).
 */
package standin;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.GoogleAuthUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

@Implements(GoogleAuthUtil.class)
public class ShadowGoogleAuthUtil {

    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    @Implementation
    protected static String getToken(Context context, String accountName, String scope) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        String token = accountName + "/" + scope + "/" + UUID.randomUUID();
        TOKENS.add(token);
        return token;
    }

    @Implementation
    protected static void clearToken(Context context, String token) {
        TOKENS.remove(token);
    }
}
