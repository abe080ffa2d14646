// Stand-in for Capacitor's PluginCall, one call from the web layer (see README).
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private JSObject result;
    private String error;
    public PluginCall(JSObject data) { this.data = data; }
    public String getString(String name) { Object value = data.opt(name); return value instanceof String ? (String) value : null; }
    public void resolve() { resolve(new JSObject()); }
    public void resolve(JSObject data) { result = data; }
    public void reject(String message) { error = message; }
    /**
     * Drops the exception and keeps only the message.
     */
    public void reject(String message, Exception e) { reject(message); }
    public JSObject getResult() { return result; }
    public String getError() { return error; }
}
