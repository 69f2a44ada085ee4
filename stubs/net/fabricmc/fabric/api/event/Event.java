package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Fabric API's Event: the listeners in the order they registered. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The host's side: takes the listeners registered since it last took them. */
    public List<T> take() {
        List<T> taken = new ArrayList<>(listeners);
        listeners.clear();
        return taken;
    }
}
