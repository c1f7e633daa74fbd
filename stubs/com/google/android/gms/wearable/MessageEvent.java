/*
 * Stand-in for Play services' MessageEvent (stubs/, see README): a message's path, data and sender.
 */
package com.google.android.gms.wearable;

/**
 * A final class here, whereas Play services declares MessageEvent as an interface.
 */
public final class MessageEvent {
    private final String sourceNodeId;
    private final String path;
    private final byte[] data;

    MessageEvent(String sourceNodeId, String path, byte[] data) {
        this.sourceNodeId = sourceNodeId;
        this.path = path;
        this.data = data;
    }

    public String getSourceNodeId() {
        return sourceNodeId;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageEvent{" + path + " from " + sourceNodeId + ", " + data.length + " bytes}";
    }
}
