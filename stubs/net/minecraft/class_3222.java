package net.minecraft;

import eu.pb4.sgui.api.gui.SimpleGui;
import java.io.PrintStream;
import java.util.UUID;

/** Stand-in for the game's ServerPlayerEntity: a name, an offline-mode UUID, an op level and a chat that prints. */
public class class_3222 {
    private final String name;
    private final UUID uuid;
    private final int opLevel;
    final PrintStream out;
    /** The menu the player has open, or null. */
    public SimpleGui openMenu;

    public class_3222(String name, int opLevel, PrintStream out) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        this.opLevel = opLevel;
        this.out = out;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        out.println(name + " <- " + message);
    }

    public boolean method_5687(int level) {
        return opLevel >= level;
    }

    /** What the player sees of a menu that opens or closes. */
    public void show(String menu) {
        out.println(name + " menu: " + menu);
    }
}
