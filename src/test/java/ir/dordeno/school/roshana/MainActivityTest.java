/*
 * Drives MainActivity's BhsoDeviceKey plugin under Robolectric the way the web layer would: each
 * call builds a PluginCall from an alias and a challenge, and the test reads back its result or
 * error. Every test gets a fresh activity and a random alias, with the in-memory key store
 * installed and strong biometrics on, so a test may switch biometrics off. createKey parses the
 * returned PEM into an RSA key, which later verifies signatures made after a simulated prompt.
 */
package ir.dordeno.school.roshana;

import static org.junit.Assert.*;

import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;
import java.security.*;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.UUID;
import keystore.AndroidKeyStore;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    /**
     * Sixty-four lowercase hex characters; the sign test expects the same challenge upper-cased to
     * be rejected.
     */
    String alias = UUID.randomUUID().toString(), challenge = "0a".repeat(32);

    @Before public void installKeyStore() {
        // Removed first because addProvider ignores a name that is already installed; the stub's
        // keys are static and outlive each test, which the random alias keeps apart.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStore());
        biometrics(true);
    }

    void biometrics(boolean on) { Shadow.<ShadowBiometricManager>extract(activity.getSystemService(BiometricManager.class)).setCanAuthenticate(on); }

    PluginCall call(String method, String alias, String challenge) {
        PluginCall call = new PluginCall(new JSObject().put("alias", alias).put("challenge", challenge));
        activity.callPluginMethod("BhsoDeviceKey", method, call);
        return call;
    }

    RSAPublicKey createKey() throws Exception {
        String[] pem = call("createKey", alias, null).getResult().getString("publicKey").split("\n");
        // Requires exactly three lines, so the base64 body must come unwrapped.
        assertArrayEquals(new String[] {"-----BEGIN PUBLIC KEY-----", pem[1], "-----END PUBLIC KEY-----"}, pem);
        return (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem[1])));
    }

    @Test public void isAvailableFollowsStrongBiometrics() throws Exception {
        assertTrue(call("isAvailable", null, null).getResult().getBoolean("available"));
        biometrics(false);
        assertFalse(call("isAvailable", null, null).getResult().getBoolean("available"));
    }

    @Test public void createKeyGivesRsa2048OnceForUuidWithBiometrics() throws Exception {
        assertEquals(2048, createKey().getModulus().bitLength());
        assertNotNull(call("createKey", alias, null).getError());
        // Rejected because the alias is not a UUID.
        assertNotNull(call("createKey", "device-1", null).getError());
        biometrics(false);
        assertNotNull(call("createKey", UUID.randomUUID().toString(), null).getError());
    }

    @Test public void signResolvesOnlyAfterAuthentication() throws Exception {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(createKey());
        PluginCall sign = call("sign", alias, challenge);
        // Still null, because the result only comes from the prompt's callback.
        assertNull(sign.getResult());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        // Runs the callbacks that the simulated prompt queued on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The signed data is the challenge text as UTF-8, not its hex-decoded bytes.
        verifier.update(challenge.getBytes("UTF-8"));
        assertTrue(verifier.verify(Base64.getDecoder().decode(sign.getResult().getString("signature"))));
        sign = call("sign", alias, challenge);
        ShadowBiometricPrompt.cancelCurrentSession();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sign.getError());
        assertNotNull(call("sign", alias, challenge.toUpperCase()).getError());
    }

    @Test public void removeKeyLetsTheAliasEnrolAgain() throws Exception {
        createKey();
        assertNotNull(call("removeKey", alias, null).getResult());
        assertNotNull(call("sign", alias, challenge).getError());
        createKey();
    }
}
