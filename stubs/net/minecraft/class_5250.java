package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the game's MutableText. Its toString shows each styled run as {style:text}. */
public final class class_5250 implements class_2561 {
    private final String literal;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> children = new ArrayList<>();

    class_5250(String literal) {
        this.literal = literal;
    }

    public class_5250 method_10852(class_2561 child) {
        children.add(child);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    /**
     * literal() has no counterpart in the game's Text, which holds its content as a TextContent
     * rather than a plain string.
     */
    @Override
    public String literal() {
        return literal;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public List<class_2561> method_10855() {
        return children;
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        render(this, class_2583.field_24360, out);
        return out.toString();
    }

    private static void render(class_2561 text, class_2583 parent, StringBuilder out) {
        class_2583 style = text.method_10866().method_27702(parent);
        if (!text.literal().isEmpty()) out.append(style.isEmpty() ? text.literal() : "{" + style + ":" + text.literal() + "}");
        for (class_2561 child : text.method_10855()) render(child, style, out);
    }
}
