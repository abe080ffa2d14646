// Stand-in for Capacitor's BridgeActivity, the host that loads plugins (see README); no WebView.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> registered = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> type) { registered.add(type); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bridge exposes the plugins registered so far.
        for (Class<? extends Plugin> type : registered) {
            try {
                Plugin plugin = type.getDeclaredConstructor().newInstance();
                // The plugin gets only its activity; Capacitor also hands it the bridge and calls
                // its load method after creating it, which this host never does.
                plugin.activity = this;
                plugins.put(type.getAnnotation(CapacitorPlugin.class).name(), plugin);
            } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }
    }

    /** Runs a @PluginMethod of a loaded plugin as the web layer's call would; rejects anything else. */
    public void callPluginMethod(String pluginName, String methodName, PluginCall call) {
        Plugin plugin = plugins.get(pluginName);
        try {
            Method method = plugin == null ? null : plugin.getClass().getMethod(methodName, PluginCall.class);
            if (method == null || !method.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(pluginName + "." + methodName);
            method.invoke(plugin, call);
        } catch (ReflectiveOperationException e) { call.reject("Could not call " + pluginName + "." + methodName, e); }
    }
}
