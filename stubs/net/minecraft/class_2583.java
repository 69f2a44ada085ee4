package net.minecraft;

import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Stand-in for the game's Style: a colour (or none) and the decorations bold, italic and the like. */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, EnumSet.noneOf(class_124.class));

    private final class_5251 color;
    private final Set<class_124> decorations;

    private class_2583(class_5251 color, Set<class_124> decorations) {
        this.color = color;
        this.decorations = decorations;
    }

    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color, decorations);
    }

    public class_2583 method_10977(class_124 formatting) {
        return method_27703(new class_5251(formatting.rgb, formatting.toString()));
    }

    /** With a decoration added; the mod handles colour and reset codes itself. */
    public class_2583 method_27706(class_124 formatting) {
        Set<class_124> more = EnumSet.of(formatting);
        more.addAll(decorations);
        return new class_2583(color, more);
    }

    /** This style over its parent's: what this one sets wins, the rest comes from the parent. */
    public class_2583 method_27702(class_2583 parent) {
        Set<class_124> all = EnumSet.noneOf(class_124.class);
        all.addAll(parent.decorations);
        all.addAll(decorations);
        return new class_2583(color != null ? color : parent.color, all);
    }

    public boolean isEmpty() {
        return color == null && decorations.isEmpty();
    }

    @Override
    public String toString() {
        return Stream.concat(Stream.ofNullable(color), decorations.stream()).map(String::valueOf).collect(Collectors.joining(" "));
    }
}
