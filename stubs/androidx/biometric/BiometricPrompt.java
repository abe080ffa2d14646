// Stand-in for androidx.biometric's BiometricPrompt (see README): shows the platform's.
package androidx.biometric;

import android.app.Activity;
import android.os.CancellationSignal;

import java.security.Signature;
import java.util.concurrent.Executor;

public class BiometricPrompt {
    public static class CryptoObject {
        private final Signature signature;
        public CryptoObject(Signature signature) { this.signature = signature; }
        public Signature getSignature() { return signature; }
    }

    public static class AuthenticationResult {
        private final CryptoObject cryptoObject;
        AuthenticationResult(CryptoObject cryptoObject) { this.cryptoObject = cryptoObject; }
        public CryptoObject getCryptoObject() { return cryptoObject; }
    }

    public abstract static class AuthenticationCallback {
        public void onAuthenticationSucceeded(AuthenticationResult result) {}
        public void onAuthenticationError(int errorCode, CharSequence errString) {}
    }

    public static class PromptInfo {
        CharSequence title, subtitle, negativeButtonText;
        int allowedAuthenticators;

        public static class Builder {
            private final PromptInfo info = new PromptInfo();
            public Builder setTitle(CharSequence title) { info.title = title; return this; }
            public Builder setSubtitle(CharSequence subtitle) { info.subtitle = subtitle; return this; }
            public Builder setNegativeButtonText(CharSequence text) { info.negativeButtonText = text; return this; }
            public Builder setAllowedAuthenticators(int authenticators) { info.allowedAuthenticators = authenticators; return this; }
            /**
             * Returns the info unchecked, unlike androidx's build, which throws
             * IllegalArgumentException for an empty title or, without device-credential auth,
             * empty negative button text.
             */
            public PromptInfo build() { return info; }
        }
    }

    private final Activity activity;
    private final Executor executor;
    private final AuthenticationCallback callback;

    public BiometricPrompt(Activity activity, Executor executor, AuthenticationCallback callback) {
        this.activity = activity;
        this.executor = executor;
        this.callback = callback;
    }

    /**
     * The CancellationSignal is made here and never kept, so nothing can cancel the session,
     * unlike androidx's prompt, whose cancelAuthentication does.
     */
    public void authenticate(PromptInfo info, CryptoObject crypto) {
        new android.hardware.biometrics.BiometricPrompt.Builder(activity).setTitle(info.title).setSubtitle(info.subtitle)
            .setAllowedAuthenticators(info.allowedAuthenticators)
            .setNegativeButton(info.negativeButtonText, executor, (dialog, which) -> callback.onAuthenticationError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, info.negativeButtonText))
            .build().authenticate(new android.hardware.biometrics.BiometricPrompt.CryptoObject(crypto.getSignature()), new CancellationSignal(), executor,
                new android.hardware.biometrics.BiometricPrompt.AuthenticationCallback() {
                    @Override public void onAuthenticationError(int errorCode, CharSequence errString) { callback.onAuthenticationError(errorCode, errString); }
                    // Hands back the caller's object, now authorised, as a real prompt does; Robolectric's gives none.
                    @Override public void onAuthenticationSucceeded(android.hardware.biometrics.BiometricPrompt.AuthenticationResult result) {
                        callback.onAuthenticationSucceeded(new AuthenticationResult(crypto));
                    }
                });
    }
}
