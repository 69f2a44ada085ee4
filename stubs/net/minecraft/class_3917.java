package net.minecraft;

/** Stand-in for the game's ScreenHandlerType: the 9x6 chest menu. */
public final class class_3917 {
    public static final class_3917 field_17327 = new class_3917(54);

    public final int size;

    private class_3917(int size) {
        this.size = size;
    }
}
