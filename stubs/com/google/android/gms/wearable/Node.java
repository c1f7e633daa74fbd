/*
 * Stand-in for Play services' Node (stubs/, see README): a device of the data layer, by its id.
 */
package com.google.android.gms.wearable;

public final class Node {
    private final String id;

    Node(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return "Node{" + id + "}";
    }
}
