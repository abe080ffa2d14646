/*
 * Starts the Capacitor bridge with the device-key plugin registered before super.onCreate builds
 * the bridge.
 */
package ir.dordeno.school.roshana;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    registerPlugin(BhsoDeviceKey.class);
    super.onCreate(savedInstanceState);
  }
}
