package net.minecraft;

import java.io.PrintStream;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/** Stand-in for the game's ServerCommandSource: a player, or the console (player null), with a permission level. */
public class class_2168 {
    private final MinecraftServer server;
    private final class_3222 player;
    private final int level;
    private final PrintStream out;

    public class_2168(MinecraftServer server, class_3222 player, int level, PrintStream out) {
        this.server = server;
        this.player = player;
        this.level = level;
        this.out = out;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3222 method_44023() {
        return player;
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    /**
     * broadcastToOps is ignored; in the game a true value also sends the feedback to other
     * operators.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        send(feedback.get());
    }

    /**
     * Prefixes "error: " here, where the game sends the error text in red.
     */
    public void method_9213(class_2561 error) {
        send(class_2561.method_43470("error: ").method_10852(error));
    }

    private void send(class_2561 message) {
        if (player != null) player.method_7353(message, false);
        else out.println("console <- " + message);
    }
}
