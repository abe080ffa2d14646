// Stand-in for Capacitor's Plugin (see README).
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    BridgeActivity activity;
    public Context getContext() { return activity; }
    public BridgeActivity getActivity() { return activity; }
}
