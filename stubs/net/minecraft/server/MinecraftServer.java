package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.Placeholders;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedDataManager;
import net.luckperms.api.cacheddata.CachedPermissionData;
import net.luckperms.api.model.user.User;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.util.Tristate;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Stand-in for the dedicated server together with the Fabric loader: it starts each "main" entrypoint of every
 * fabric.mod.json on the classpath, builds the command tree, and takes console lines (see USAGE). With --luckperms it
 * registers a small LuckPerms that loads each player on join and grants what "perm" gives ("perm -" takes it back);
 * without it LuckPermsProvider throws, as on a server without LuckPerms. Players get offline-mode UUIDs.
 */
public class MinecraftServer {
    public static final String USAGE = "join <name> [op] | /<command> | <name> /<command> | <name> click <slot> | "
            + "<name> parse <text> | <name> perm [-]<node> | stop";

    private final Map<String, class_3222> players = new HashMap<>();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final Map<UUID, Set<String>> permissions;
    private final PrintStream out;

    public MinecraftServer(boolean luckPerms, PrintStream out) throws Exception {
        this.out = out;
        this.permissions = luckPerms ? new HashMap<>() : null;
        Method provider = luckPerms ? LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class)
                : LuckPermsProvider.class.getDeclaredMethod("unregister");
        provider.setAccessible(true);
        provider.invoke(null, luckPerms ? new Object[]{luckPerms()} : new Object[0]);

        for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                // Each "main" entrypoint must be a plain class-name string; Fabric also accepts an
                // object with an adapter and value, which getAsString rejects here, and no
                // environment or dependency checks are made.
                for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonObject("entrypoints").getAsJsonArray("main")) {
                    ((ModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
                }
            }
        }
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.take()) {
            // Registry access is passed as null, where Fabric hands each callback a real
            // CommandRegistryAccess.
            callback.register(dispatcher, null, class_2170.class_5364.field_25420);
        }
    }

    /** Each call the mod makes of LuckPerms, answered from the granted nodes of the players who joined. */
    private LuckPerms luckPerms() {
        // Tristate.of gives only TRUE or FALSE, so a node never granted reads FALSE, whereas
        // LuckPerms reports UNDEFINED for an unset node; each proxied method, whatever its name,
        // gives the same answer.
        return answer(LuckPerms.class, lp -> answer(UserManager.class, uuid -> !permissions.containsKey((UUID) uuid[0]) ? null
                : answer(User.class, user -> answer(CachedDataManager.class, data -> answer(CachedPermissionData.class,
                        node -> Tristate.of(permissions.get((UUID) uuid[0]).contains((String) node[0])))))));
    }

    private static <T> T answer(Class<T> type, Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> answer.apply(args)));
    }

    public class_3222 getPlayer(String name) {
        return players.get(name);
    }

    /** One console line, as USAGE lists. */
    public void handle(String line) {
        String[] words = line.trim().split(" +", 2);
        String rest = words.length > 1 ? words[1] : "";
        class_3222 player = players.get(words[0]);
        if (words[0].startsWith("/")) {
            run(new class_2168(this, null, 4, out), line.trim().substring(1));
        } else if (words[0].equals("join") && !rest.isEmpty()) {
            String[] join = rest.split(" +");
            player = new class_3222(join[0], join.length > 1 && join[1].equals("op") ? 4 : 0, out);
            players.put(join[0], player);
            if (permissions != null) permissions.put(player.method_5667(), new HashSet<>());
            out.println(join[0] + " joined");
        } else if (player != null && rest.startsWith("/")) {
            // Ops get level 4 and everyone else 0, while the game also knows levels 1 to 3.
            run(new class_2168(this, player, player.method_5687(4) ? 4 : 0, out), rest.substring(1));
        } else if (player != null && rest.startsWith("click ") && player.openMenu != null) {
            player.openMenu.click(Integer.parseInt(rest.substring(6).trim()));
        } else if (player != null && rest.startsWith("parse ")) {
            out.println(words[0] + " sees " + Placeholders.parseText(class_2561.method_43470(rest.substring(6)), PlaceholderContext.of(player)));
        } else if (player != null && rest.startsWith("perm ") && permissions != null) {
            String node = rest.substring(5).trim();
            if (node.startsWith("-")) permissions.get(player.method_5667()).remove(node.substring(1));
            else permissions.get(player.method_5667()).add(node);
        } else {
            out.println("Cannot do: " + line + " (" + USAGE + ")");
        }
    }

    private void run(class_2168 source, String command) {
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException ex) {
            source.method_9213(class_2561.method_43470(ex.getMessage()));
        }
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(List.of(args).contains("--luckperms"), System.out);
        System.out.println("Server started. " + USAGE);
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank()) continue;
            try {
                server.handle(line);
            } catch (RuntimeException ex) {
                ex.printStackTrace(System.out);
            }
        }
    }
}
