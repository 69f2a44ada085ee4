package net.minecraft;

/** Stand-in for the game's Items: the two the mod names. */
public final class class_1802 {
    public static final class_1792 field_8162 = new class_1792("air");
    public static final class_1792 field_8448 = new class_1792("name_tag");
}
