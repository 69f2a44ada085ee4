package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the game's DefaultedRegistry: an unknown id gives the default entry. */
public final class class_7922<T> {
    private final Map<class_2960, T> entries = new HashMap<>();
    private final T defaultEntry;

    class_7922(T defaultEntry) {
        this.defaultEntry = defaultEntry;
    }

    void add(class_2960 id, T entry) {
        entries.put(id, entry);
    }

    public T method_10223(class_2960 id) {
        return entries.getOrDefault(id, defaultEntry);
    }
}
