/*
 * Exposes a Capacitor plugin that keeps one RSA signing key per UUID alias in the Android
 * Keystore, usable only after strong biometric authentication. createKey generates the pair and
 * returns its public key as PEM. sign shows a biometric prompt and signs a hex challenge with the
 * unlocked private key. removeKey deletes the entry, and isAvailable reports whether strong
 * biometrics can be used. Each keyed method first gets its keystore name from alias; sign only
 * works on a name that createKey has already made.
 */
package ir.dordeno.school.roshana;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.UUID;

@CapacitorPlugin(name = "BhsoDeviceKey")
public class BhsoDeviceKey extends Plugin {
    /**
     * Put in front of every alias so that entries made here have their own names in the keystore.
     */
    private static final String PREFIX = "bhso_device_";

    /**
     * Parses the id as a UUID and appends its canonical lowercase form, so an id such as
     * 123E4567-E89B-12D3-A456-426614174000 becomes
     * bhso_device_123e4567-e89b-12d3-a456-426614174000. A missing or malformed id throws, and the
     * call is rejected here. Callers then just return on null and must not reject the call again.
     */
    private String alias(PluginCall call) {
        try {
            String id = call.getString("alias");
            return PREFIX + UUID.fromString(id);
        } catch (Exception e) {
            call.reject("شناسه دستگاه معتبر نیست.");
            return null;
        }
    }

    @PluginMethod
    public void isAvailable(PluginCall call) {
        JSObject out = new JSObject();
        // Checks only whether the device can do strong biometric authentication. It does not check
        // whether a key exists.
        out.put("available", BiometricManager.from(getContext()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) == BiometricManager.BIOMETRIC_SUCCESS);
        call.resolve(out);
    }

    @PluginMethod
    public void createKey(PluginCall call) {
        String name = alias(call);
        if (name == null) return;
        // Rejects early, because the key made below can only be used after strong biometric
        // authentication.
        if (BiometricManager.from(getContext()).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG) != BiometricManager.BIOMETRIC_SUCCESS) {
            call.reject("اثر انگشت یا چهرهٔ امن روی گوشی فعال نیست.");
            return;
        }
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore");
            // The keystore must be loaded before it can be queried. AndroidKeyStore takes no input
            // stream.
            store.load(null);
            // An existing alias is rejected instead of overwritten, so a public key that was
            // already handed out stays valid.
            if (store.containsAlias(name)) { call.reject("کلید دستگاه قبلاً ساخته شده است."); return; }
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(name, KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
                .setKeySize(2048).setDigests(KeyProperties.DIGEST_SHA256).setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1).setUserAuthenticationRequired(true);
            // From API 24, enrolling a new biometric makes the key unusable, so sign fails and the
            // key must be made again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) builder.setInvalidatedByBiometricEnrollment(true);
            // On API 30 and later, a timeout of 0 with strong biometrics means each signature
            // needs its own authentication. Below that, a duration of -1 gives the same per-use
            // rule.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) builder.setUserAuthenticationParameters(0, KeyProperties.AUTH_BIOMETRIC_STRONG);
            else builder.setUserAuthenticationValidityDurationSeconds(-1);
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            generator.initialize(builder.build());
            KeyPair pair = generator.generateKeyPair();
            // getEncoded gives the DER SubjectPublicKeyInfo. It is Base64-encoded on a single line
            // between the PEM markers.
            String publicKey = "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP) + "\n-----END PUBLIC KEY-----";
            JSObject out = new JSObject(); out.put("publicKey", publicKey); call.resolve(out);
        } catch (Exception e) { call.reject("ساخت کلید امن دستگاه انجام نشد.", e); }
    }

    @PluginMethod
    public void sign(PluginCall call) {
        String name = alias(call); if (name == null) return;
        String challenge = call.getString("challenge");
        // Only exactly 64 lowercase hex characters pass, so uppercase hex is rejected. The hex
        // text itself is signed as UTF-8, not the bytes it spells.
        if (challenge == null || !challenge.matches("[0-9a-f]{64}")) { call.reject("درخواست ورود معتبر نیست."); return; }
        try {
            KeyStore store = KeyStore.getInstance("AndroidKeyStore"); store.load(null);
            PrivateKey key = (PrivateKey) store.getKey(name, null);
            if (key == null) { call.reject("کلید ورود این دستگاه پیدا نشد."); return; }
            Signature signature = Signature.getInstance("SHA256withRSA");
            // The signature is initialised before the prompt so it can be wrapped in a
            // CryptoObject, which the keystore unlocks once authentication succeeds.
            signature.initSign(key);
            BiometricPrompt prompt = new BiometricPrompt(getActivity(), ContextCompat.getMainExecutor(getContext()), new BiometricPrompt.AuthenticationCallback() {
                @Override public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    try {
                        // Uses the Signature returned with the result, since that is the operation
                        // the authentication unlocked.
                        Signature sig = result.getCryptoObject() == null ? null : result.getCryptoObject().getSignature();
                        if (sig == null) { call.reject("تأیید امن دستگاه انجام نشد."); return; }
                        sig.update(challenge.getBytes(StandardCharsets.UTF_8));
                        JSObject out = new JSObject(); out.put("signature", Base64.encodeToString(sig.sign(), Base64.NO_WRAP)); call.resolve(out);
                    } catch (Exception e) { call.reject("امضای درخواست ورود انجام نشد.", e); }
                }
                // Cancel, the negative button and lockout all end here. Single failed attempts are
                // not handled, so the prompt stays open for another try.
                @Override public void onAuthenticationError(int errorCode, CharSequence errString) { call.reject("تأیید قفل دستگاه لغو شد یا در دسترس نیست."); }
            });
            // The prompt is shown on the UI thread. A negative button text is required when only
            // biometric authenticators are allowed.
            getActivity().runOnUiThread(() -> prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle("ورود سریع به مدرسه").setSubtitle("با اثر انگشت یا چهرهٔ امن تأیید کنید")
                .setNegativeButtonText("انصراف").setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG).build(), new BiometricPrompt.CryptoObject(signature)));
        } catch (Exception e) { call.reject("تأیید امن دستگاه در دسترس نیست.", e); }
    }

    @PluginMethod
    public void removeKey(PluginCall call) {
        String name = alias(call); if (name == null) return;
        try { KeyStore store = KeyStore.getInstance("AndroidKeyStore"); store.load(null); store.deleteEntry(name); call.resolve(); }
        catch (Exception e) { call.reject("حذف کلید دستگاه انجام نشد.", e); }
    }
}
