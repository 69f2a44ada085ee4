package net.minecraft;

/** Stand-in for the game's TextColor: an RGB colour, named when it is a formatting's. */
public record class_5251(int rgb, String name) {
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb, null);
    }

    @Override
    public String toString() {
        return name != null ? name : String.format("#%06X", rgb);
    }
}
