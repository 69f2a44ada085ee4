package net.minecraft;

import java.util.List;

/** Stand-in for the game's Text: a literal with a style and child texts. */
public interface class_2561 {
    static class_5250 method_43473() {
        return new class_5250("");
    }

    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }

    String literal();

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** The plain text of the whole tree. */
    default String getString() {
        StringBuilder text = new StringBuilder(literal());
        for (class_2561 child : method_10855()) text.append(child.getString());
        return text.toString();
    }
}
