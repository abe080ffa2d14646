// Stand-in for androidx.biometric's BiometricManager (see README): asks the platform's.
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS;

    public interface Authenticators {
        int BIOMETRIC_STRONG = android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
    }

    private final Context context;
    private BiometricManager(Context context) { this.context = context; }
    public static BiometricManager from(Context context) { return new BiometricManager(context); }

    /**
     * Only forwards to the platform manager, unlike androidx's, which also covers older Android
     * versions.
     */
    public int canAuthenticate(int authenticators) {
        return context.getSystemService(android.hardware.biometrics.BiometricManager.class).canAuthenticate(authenticators);
    }
}
