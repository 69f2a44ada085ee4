package net.minecraft;

import java.util.stream.Stream;

/** Stand-in for the game's Registries: the item registry, with air and the items the project names. */
public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_1802.field_8162);

    static {
        Stream.of(class_1802.field_8162, class_1802.field_8448, new class_1792("nether_star"), new class_1792("diamond"),
                new class_1792("barrier"), new class_1792("arrow")).forEach(item -> field_41178.add(item.id, item));
    }
}
