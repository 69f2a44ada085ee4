/*
 * Lets players pick a cosmetic tag from a chest menu or by command, and exposes that choice
 * through three Text Placeholder API placeholders. Settings, the tag list and each player's
 * selection live in three JSON files under config/lankytag. All three are loaded together at
 * start-up and on /tags reload, and older single-file layouts are migrated along the way. Commands
 * and menu clicks both go through setTag and clearTag, which change the in-memory selection map
 * and save it at once. The placeholders read that same map and the tag list, and shown text passes
 * through the & colour parser before placeholder parsing.
 */
package com.zalvevan.deluxetagsfabric;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import eu.pb4.placeholders.api.PlaceholderContext;
import eu.pb4.placeholders.api.PlaceholderResult;
import eu.pb4.placeholders.api.Placeholders;
import eu.pb4.sgui.api.elements.GuiElementBuilder;
import eu.pb4.sgui.api.gui.SimpleGui;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.User;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_7923;

/**
 * Reloads replace the config, tag and selection objects whole, so command lambdas and menu
 * callbacks read these fields each time they run instead of keeping an earlier copy.
 */
public class DeluxeTagsFabric implements ModInitializer {
    public static final String MOD_ID = "lankytag";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path CONFIG_DIR = Path.of("config", MOD_ID);
    private static final Path CONFIG_PATH = CONFIG_DIR.resolve("config.json");
    private static final Path TAGS_PATH = CONFIG_DIR.resolve("tags.json");
    private static final Path DATA_PATH = CONFIG_DIR.resolve("selected-tags.json");
    /**
     * Single-file locations from before the per-mod folder; they are read only when the matching
     * new file does not exist yet.
     */
    private static final Path LEGACY_CONFIG_PATH = Path.of("config", "lankytag.json");
    private static final Path LEGACY_DATA_PATH = Path.of("config", "lankytag-selected-tags.json");

    private static final int MENU_SIZE = 54;
    /**
     * Auto-placed and clamped tag slots stay in 0 to 44, leaving the default navigation and clear
     * slots (45, 49, 53) free.
     */
    private static final int TAGS_PER_PAGE = 45;

    /**
     * Null until loadConfig runs; onInitialize loads data first, so it is set before any command
     * or placeholder handler can run.
     */
    private Config config;
    private TagsConfig tagsConfig = new TagsConfig();
    private SelectedTagData selectedData = new SelectedTagData();

    @Override
    public void onInitialize() {
        loadAllData();
        registerPlaceholders();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Builds one tree: bare /tags opens page 0 of the menu, and reload, set <tag> and
            // clear [player] hang beneath it.
            LiteralArgumentBuilder<class_2168> command = class_2170.method_9247("tags")
                    .executes(ctx -> {
                        class_3222 player = ctx.getSource().method_44023();
                        // A source with no player, such as the console, has no menu to open, so
                        // the command returns 0 to report failure.
                        if (player == null) return 0;
                        openTagsMenu(player, 0);
                        return 1;
                    })
                    .then(class_2170.method_9247("reload")
                            .requires(src -> hasPermission(src, config.admin_permission, 4))
                            .executes(ctx -> {
                                loadAllData();
                                ctx.getSource().method_9226(() -> color("&aZalvevanTag config and tags reloaded."), false);
                                return 1;
                            }))
                    .then(class_2170.method_9247("set")
                            .then(class_2170.method_9244("tag", StringArgumentType.word())
                                    .executes(ctx -> {
                                        class_3222 player = ctx.getSource().method_44023();
                                        if (player == null) return 0;
                                        // word() accepts a single token without spaces; findTag
                                        // then matches it against tag ids ignoring case, so
                                        // "Owner" selects "owner".
                                        String id = StringArgumentType.getString(ctx, "tag");
                                        TagEntry tag = findTag(id);
                                        if (tag == null) {
                                            player.method_7353(color("&cUnknown tag: " + id), false);
                                            return 0;
                                        }
                                        // The permission is checked here as well as in the menu,
                                        // because a command can name a tag that the menu hides or
                                        // shows as locked.
                                        if (!canUseTag(player, tag)) {
                                            player.method_7353(color(config.no_permission_message), false);
                                            return 0;
                                        }
                                        setTag(player, tag);
                                        return 1;
                                    })))
                    .then(class_2170.method_9247("clear")
                            .executes(ctx -> {
                                class_3222 player = ctx.getSource().method_44023();
                                if (player == null) {
                                    // Plain /tags clear needs a player; the console has to use the
                                    // admin form with a target.
                                    ctx.getSource().method_9213(color("&cConsole must specify a player: /tags clear <player>"));
                                    return 0;
                                }
                                clearTag(player);
                                return 1;
                            })
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                    .requires(src -> hasPermission(src, config.admin_permission, 4))
                                    .executes(ctx -> {
                                        class_3222 target = class_2186.method_9315(ctx, "player");
                                        clearTag(target, ctx.getSource());
                                        return 1;
                                    })));

            dispatcher.register(command);
            // The alias runs the menu like "tags" and redirects to its node, so every subcommand is
            // shared under both names.
            dispatcher.register(class_2170.method_9247("lankytags").executes(command.getCommand()).redirect(dispatcher.getRoot().getChild("tags")));
        });
    }

    private void registerPlaceholders() {
        // Registered as lankytag:tag. It returns the selected tag's display with colour codes
        // applied, or empty text when no player, no selection or no matching tag is found.
        registerPb4Placeholder("tag", (ctx, arg) -> {
            class_3222 player = getPlayerFromContext(ctx);
            if (player == null) return PlaceholderResult.value(class_2561.method_43473());
            String raw = getSelectedDisplay(player.method_5667());
            if (raw == null || raw.isBlank()) return PlaceholderResult.value(class_2561.method_43473());
            return PlaceholderResult.value(color(raw));
        });
        // Same lookup as the tag placeholder, but the display is returned as literal text, so
        // codes like &6 stay visible.
        registerPb4Placeholder("raw", (ctx, arg) -> {
            class_3222 player = getPlayerFromContext(ctx);
            if (player == null) return PlaceholderResult.value(class_2561.method_43473());
            String raw = getSelectedDisplay(player.method_5667());
            return PlaceholderResult.value(class_2561.method_43470(raw == null ? "" : raw));
        });
        registerPb4Placeholder("id", (ctx, arg) -> {
            class_3222 player = getPlayerFromContext(ctx);
            if (player == null) return PlaceholderResult.value(class_2561.method_43473());
            // Reads the stored id directly, so it still shows an id whose tag has since been
            // removed from tags.json.
            String id = selectedData.selected.get(player.method_5667().toString());
            return PlaceholderResult.value(class_2561.method_43470(id == null ? "" : id));
        });
    }

    @FunctionalInterface
    private interface RuntimePlaceholderHandler {
        PlaceholderResult handle(Object ctx, String arg);
    }

    /**
     * Tries registerServer, then registerCommon, then register. Within each name it takes the
     * first public method whose first parameter accepts the identifier and whose second is an
     * interface. A proxy for that interface is passed in, and the first call that does not throw
     * ends the search.
     */
    private void registerPb4Placeholder(String path, RuntimePlaceholderHandler handler) {
        class_2960 id = class_2960.method_60655(MOD_ID, path);
        for (String methodName : new String[]{"registerServer", "registerCommon", "register"}) {
            for (Method method : Placeholders.class.getMethods()) {
                if (!method.getName().equals(methodName) || method.getParameterCount() < 2) continue;
                Class<?>[] params = method.getParameterTypes();
                if (!class_2960.class.isAssignableFrom(params[0]) || !params[1].isInterface()) continue;

                Object proxy = Proxy.newProxyInstance(
                        DeluxeTagsFabric.class.getClassLoader(),
                        new Class<?>[]{params[1]},
                        (proxyObj, invokedMethod, args) -> {
                            // equals, hashCode and toString on the proxy go to this mod instance,
                            // so the proxy can sit in hash-based collections without calling the
                            // handler.
                            if (invokedMethod.getDeclaringClass() == Object.class) {
                                return invokedMethod.invoke(this, args);
                            }
                            // The first argument is taken as the context and the second, when
                            // present and non-null, is turned into a string; a handler with fewer
                            // arguments gets nulls.
                            Object ctx = args != null && args.length > 0 ? args[0] : null;
                            String arg = args != null && args.length > 1 && args[1] != null ? String.valueOf(args[1]) : null;
                            return handler.handle(ctx, arg);
                        }
                );
                try {
                    // The method is static, so it is invoked with a null receiver; any failure,
                    // including a mismatched signature, moves on to the next candidate.
                    method.invoke(null, id, proxy);
                    return;
                } catch (Throwable ignored) {
                    // Try the next registration variant.
                }
            }
        }
        // Reached only when every candidate has failed; the mod keeps running, but the
        // placeholders resolve to nothing.
        System.err.println("[ZalvevanTag] Could not register PB4 placeholder " + id + ". Check your Text Placeholder API version.");
    }

    /**
     * Calls a no-argument player() and then getPlayer() on the context by reflection, and returns
     * the first result that is a player; missing methods and non-player sources give null.
     */
    private class_3222 getPlayerFromContext(Object ctx) {
        if (ctx == null) return null;
        for (String name : new String[]{"player", "getPlayer"}) {
            try {
                Method m = ctx.getClass().getMethod(name);
                Object result = m.invoke(ctx);
                if (result instanceof class_3222 player) return player;
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

   private void openTagsMenu(class_3222 player, int page) {
       // Op level 4 always opens the menu; a blank use_permission lets everyone in, because
       // hasPermission treats blank as granted.
       if (!hasPermission(player, config.use_permission) && !player.method_5687(4)) {
           player.method_7353(color(config.no_permission_message), false);
           return;
       }

       List<TagEntry> visibleTags = new ArrayList<>();
       for (TagEntry tag : tagsConfig.tags) {
           // With only_show_usable_tags off, locked tags are listed as well and get the locked
           // lore line.
           if (!config.only_show_usable_tags || canUseTag(player, tag)) {
               visibleTags.add(tag);
           }
       }

       // Example: 46 visible tags give ceil(46/45)-1 = 1, so two pages. A request for page 5
       // clamps to 1, and that page shows index 45 only. With no tags, maxPage stays 0.
       int maxPage = Math.max(0, (int) Math.ceil(visibleTags.size() / (double) TAGS_PER_PAGE) - 1);
       int safePage = Math.max(0, Math.min(page, maxPage));

       SimpleGui gui = new SimpleGui(class_3917.field_17327, player, false);
       gui.setTitle(parsePlaceholders(config.menu_title
               .replace("{page}", String.valueOf(safePage + 1))
               .replace("{max_page}", String.valueOf(maxPage + 1)), player));

       int start = safePage * TAGS_PER_PAGE;
       int end = Math.min(start + TAGS_PER_PAGE, visibleTags.size());
       for (int i = start; i < end; i++) {
           TagEntry tag = visibleTags.get(i);
           int autoSlot = i - start;
           // A null or negative slot uses the tag's position on the page; a set slot is clamped to
           // 0..44, so 60 becomes 44. Fixed slots apply on every page where the tag appears.
           int slot = tag.slot == null || tag.slot < 0 ? autoSlot : clampSlot(tag.slot, 44);

           GuiElementBuilder builder = new GuiElementBuilder(itemFromId(tag.item))
                   .setName(parsePlaceholders(tag.display, player))
                   .hideDefaultTooltip();

           if (tag.lore != null) {
               for (String lore : tag.lore) builder.addLoreLine(parsePlaceholders(lore, player));
           }
           // An empty line separates the tag's own lore from the select or locked hint.
           builder.addLoreLine(class_2561.method_43473());
           builder.addLoreLine(parsePlaceholders(canUseTag(player, tag) ? config.select_lore : config.locked_lore, player));

           gui.setSlot(slot, builder.setCallback((index, type, action, g) -> {
               // Rechecked on click because permissions can change while the menu is open.
               if (!canUseTag(player, tag)) {
                   player.method_7353(color(config.no_permission_message), false);
                   return;
               }
               setTag(player, tag);
               g.close();
           }));
       }

       // Page buttons appear only when a page exists in that direction. Clicking one builds a
       // fresh menu, so the tag list and permissions are read again.
       if (safePage > 0) {
           gui.setSlot(config.previous_page_slot, new GuiElementBuilder(itemFromId(config.previous_page_item))
                   .setName(parsePlaceholders(config.previous_page_name, player))
                   .addLoreLine(parsePlaceholders(config.previous_page_lore, player))
                   .setCallback((index, type, action, g) -> openTagsMenu(player, safePage - 1)));
       }

       gui.setSlot(config.clear_slot, new GuiElementBuilder(itemFromId(config.clear_item))
               .setName(parsePlaceholders(config.clear_item_name, player))
               .addLoreLine(parsePlaceholders(config.clear_item_lore, player))
               .setCallback((index, type, action, g) -> {
                   clearTag(player);
                   g.close();
               }));

       if (safePage < maxPage) {
           gui.setSlot(config.next_page_slot, new GuiElementBuilder(itemFromId(config.next_page_item))
                   .setName(parsePlaceholders(config.next_page_name, player))
                   .addLoreLine(parsePlaceholders(config.next_page_lore, player))
                   .setCallback((index, type, action, g) -> openTagsMenu(player, safePage + 1)));
       }

       gui.open();
   }

   private void setTag(class_3222 player, TagEntry tag) {
       // The key is the UUID string, which matches the format written to selected-tags.json. A
       // null id is stored as "", which getSelectedDisplay treats as no tag.
       selectedData.selected.put(player.method_5667().toString(), tag.id == null ? "" : tag.id);
       saveSelectedData();
       // {tag} is replaced with the raw display before parsing, so the tag's own colour codes and
       // placeholders are applied inside the message.
       player.method_7353(parsePlaceholders(config.selected_message.replace("{tag}", tag.display == null ? "" : tag.display), player), false);
   }

   private void clearTag(class_3222 player) {
       selectedData.selected.remove(player.method_5667().toString());
       saveSelectedData();
       player.method_7353(parsePlaceholders(config.cleared_message, player), false);
   }

   private void clearTag(class_3222 target, class_2168 actor) {
       selectedData.selected.remove(target.method_5667().toString());
       saveSelectedData();
       // The target and the command source each get their own message; {player} is filled from the
       // target's name.
       target.method_7353(parsePlaceholders(config.cleared_by_admin_message, target), false);
       actor.method_9226(() -> parsePlaceholders(config.admin_cleared_message.replace("{player}", target.method_5477().getString()), target), false);
   }

   private String getSelectedDisplay(UUID uuid) {
       String id = selectedData.selected.get(uuid.toString());
       // A stored id that no longer matches any tag gives "", but the stale entry stays in the
       // map.
       if (id == null || id.isBlank()) return "";
       TagEntry tag = findTag(id);
       return tag == null || tag.display == null ? "" : tag.display;
   }

   private boolean canUseTag(class_3222 player, TagEntry tag) {
       // A blank permission makes the tag free for all; otherwise it needs the LuckPerms node or
       // op level 4.
       return tag.permission == null || tag.permission.isBlank() || hasPermission(player, tag.permission) || player.method_5687(4);
   }

   private boolean hasPermission(class_3222 player, String permission) {
       // Blank or null means no requirement and is granted.
       if (permission == null || permission.isBlank()) return true;
       try {
           LuckPerms lp = LuckPermsProvider.get();
           User user = lp.getUserManager().getUser(player.method_5667());
           // A user LuckPerms has not loaded is refused here, with no op fallback.
           if (user == null) return false;
           return user.getCachedData().getPermissionData().checkPermission(permission).asBoolean();
       } catch (IllegalStateException ignored) {
           // LuckPerms is optional. If it is missing, require op like a vanilla fallback.
           return player.method_5687(4);
       }
   }

   private boolean hasPermission(class_2168 source, String permission, int opLevelFallback) {
       try {
           class_3222 player = source.method_44023();
           // For a player only the permission node decides, so an op without the node is refused
           // while LuckPerms is loaded. Non-player sources fall back to the given op level.
           return player != null ? hasPermission(player, permission) : source.method_9259(opLevelFallback);
       } catch (Exception ignored) {
           return source.method_9259(opLevelFallback);
       }
   }

   private static class_2561 parsePlaceholders(String input, class_3222 player) {
       // Colour codes are applied first, then placeholders such as %player:name% are resolved for
       // this player.
       return Placeholders.parseText(color(input), PlaceholderContext.of(player));
   }

   private TagEntry findTag(String id) {
       for (TagEntry tag : tagsConfig.tags) {
           // The first case-insensitive match wins when two tags share an id.
           if (tag.id != null && tag.id.equalsIgnoreCase(id)) return tag;
       }
       return null;
   }

   private void loadAllData() {
       // Config must load before tags: migrating a legacy config writes tags.json, which loadTags
       // then reads back.
       loadConfig();
       loadTags();
       loadSelectedData();
   }

   private void loadConfig() {
       try {
           Files.createDirectories(CONFIG_DIR);
           migrateLegacyConfigIfNeeded();
           if (!Files.exists(CONFIG_PATH)) {
               config = Config.defaults();
               saveJson(CONFIG_PATH, config);
               return;
           }
           try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
               config = GSON.fromJson(reader, Config.class);
           }
           // An empty file parses to null, which falls back to defaults.
           if (config == null) config = Config.defaults();

           // Migrate the old config format where tags lived inside config.json.
           if (config.tags != null && !config.tags.isEmpty() && !Files.exists(TAGS_PATH)) {
               TagsConfig migratedTags = new TagsConfig();
               migratedTags.tags = config.tags;
               migratedTags.sanitize();
               saveJson(TAGS_PATH, migratedTags);
           }
           // Cleared even when tags.json already existed, so the embedded list is dropped without
           // overwriting tags.json. Gson leaves null fields out of the saved JSON.
           config.tags = null;
           config.sanitize();
           // Rewriting after parsing adds any keys missing from the file, with their default
           // values, and clamps bad slots in it.
           saveJson(CONFIG_PATH, config);
       } catch (IOException | JsonSyntaxException ex) {
           ex.printStackTrace();
           // The broken file is left on disk unchanged so it can be corrected; defaults apply only
           // in memory.
           config = Config.defaults();
       }
   }

   private void loadTags() {
       try {
           Files.createDirectories(CONFIG_DIR);
           if (!Files.exists(TAGS_PATH)) {
               tagsConfig = TagsConfig.defaults();
               saveJson(TAGS_PATH, tagsConfig);
               return;
           }
           try (Reader reader = Files.newBufferedReader(TAGS_PATH)) {
               tagsConfig = GSON.fromJson(reader, TagsConfig.class);
           }
           if (tagsConfig == null) tagsConfig = TagsConfig.defaults();
           // Sanitising fills missing tag fields, and the rewrite records those values in
           // tags.json.
           tagsConfig.sanitize();
           saveJson(TAGS_PATH, tagsConfig);
       } catch (IOException | JsonSyntaxException ex) {
           ex.printStackTrace();
           tagsConfig = TagsConfig.defaults();
       }
   }

   private void loadSelectedData() {
       try {
           Files.createDirectories(CONFIG_DIR);
           migrateLegacySelectedIfNeeded();
           if (!Files.exists(DATA_PATH)) {
               selectedData = new SelectedTagData();
               saveSelectedData();
               return;
           }
           try (Reader reader = Files.newBufferedReader(DATA_PATH)) {
               selectedData = GSON.fromJson(reader, SelectedTagData.class);
           }
           // Unlike config and tags, selections are not rewritten on load; the file changes only
           // through saveSelectedData.
           if (selectedData == null || selectedData.selected == null) selectedData = new SelectedTagData();
       } catch (IOException | JsonSyntaxException ex) {
           ex.printStackTrace();
           selectedData = new SelectedTagData();
       }
   }

   private void migrateLegacyConfigIfNeeded() throws IOException {
       // Runs only when the new config is missing and the legacy file exists; after the first
       // migration CONFIG_PATH exists, so it never runs again.
       if (Files.exists(CONFIG_PATH) || !Files.exists(LEGACY_CONFIG_PATH)) return;
       try (Reader reader = Files.newBufferedReader(LEGACY_CONFIG_PATH)) {
           Config legacy = GSON.fromJson(reader, Config.class);
           if (legacy == null) legacy = Config.defaults();
           legacy.sanitize();

           TagsConfig migratedTags = new TagsConfig();
           migratedTags.tags = legacy.tags == null ? new ArrayList<>() : legacy.tags;

           legacy.tags = null;
           // The legacy tags move into tags.json and are removed from the config before both new
           // files are written; the legacy file is left in place.
           this.config = legacy;
           this.tagsConfig = migratedTags;
           saveJson(CONFIG_PATH, config);
           saveJson(TAGS_PATH, tagsConfig);
       } catch (JsonSyntaxException ex) {
           throw ex;
       }
   }

   private void migrateLegacySelectedIfNeeded() throws IOException {
       if (!Files.exists(DATA_PATH) && Files.exists(LEGACY_DATA_PATH)) {
           // A copy, not a move, so the legacy file remains and is ignored once the new file
           // exists.
           Files.copy(LEGACY_DATA_PATH, DATA_PATH);
       }
   }

   /**
    * Creates the parent folders when needed, and replaces any existing file with pretty-printed
    * JSON.
    */
   private static void saveJson(Path path, Object data) throws IOException {
       Files.createDirectories(path.getParent());
       try (Writer writer = Files.newBufferedWriter(path)) {
           GSON.toJson(data, writer);
       }
   }

   /**
    * Errors are printed rather than thrown, so a failed save never stops a command or click from
    * replying; the in-memory selection still changes.
    */
   private void saveSelectedData() {
       try {
           Files.createDirectories(CONFIG_DIR);
           saveJson(DATA_PATH, selectedData);
       } catch (IOException ex) {
           ex.printStackTrace();
       }
   }

   /**
    * Example: clampSlot(60, 53) gives 53 and clampSlot(-3, 53) gives 0.
    */
   private static int clampSlot(int slot, int maxSlotInclusive) {
       if (slot < 0) return 0;
       if (slot > maxSlotInclusive) return maxSlotInclusive;
       return slot;
   }

   private static class_1792 itemFromId(String id) {
       try {
           // Ids are lower-cased before parsing, so "Minecraft:Diamond" resolves; a null id
           // defaults to minecraft:name_tag.
           class_2960 identifier = class_2960.method_60654(id == null ? "minecraft:name_tag" : id.toLowerCase(Locale.ROOT));
           class_1792 item = class_7923.field_41178.method_10223(identifier);
           // A malformed id throws and lands in the catch. Both that case and a lookup that yields
           // field_8162 return field_8448.
           return item == class_1802.field_8162 ? class_1802.field_8448 : item;
       } catch (Exception ignored) {
           return class_1802.field_8448;
       }
   }

   /**
    * Turns & codes into styled text segments. Text between codes is buffered and appended with the
    * style in force, so "&aHi &lyou" gives "Hi " in green and then "you" in green and bold.
    */
   private static class_2561 color(String input) {
       if (input == null || input.isBlank()) return class_2561.method_43473();
       class_5250 result = class_2561.method_43473();
       StringBuilder current = new StringBuilder();
       class_2583 style = class_2583.field_24360;
       for (int i = 0; i < input.length(); i++) {
           char c = input.charAt(i);
           if (c == '&' && i + 1 < input.length()) {
               // The i + 7 check makes sure all six hex digits exist. Example: "&#00AAFFx" at i =
               // 0 reads "00AAFF", sets that colour, and the loop resumes at 'x'. An invalid hex
               // falls through to the code lookup.
               if (input.charAt(i + 1) == '#' && i + 7 < input.length()) {
                   String hex = input.substring(i + 2, i + 8);
                   if (hex.matches("[0-9a-fA-F]{6}")) {
                       appendStyled(result, current, style);
                       style = style.method_27703(class_5251.method_27717(Integer.parseInt(hex, 16)));
                       i += 7;
                       continue;
                   }
               }
               // An unknown code character, or a trailing &, is kept as literal text.
               class_124 formatting = class_124.method_544(input.charAt(i + 1));
               if (formatting != null) {
                   appendStyled(result, current, style);
                   // Reset returns to the empty style, a colour code starts a fresh style and
                   // drops earlier bold or italic, and any other format code is added to the
                   // current style.
                   if (formatting == class_124.field_1070) style = class_2583.field_24360;
                   else if (formatting.method_543()) style = class_2583.field_24360.method_10977(formatting);
                   else style = style.method_27706(formatting);
                   i++;
                   continue;
               }
           }
           current.append(c);
       }
       // Flushes any text left after the last code.
       appendStyled(result, current, style);
       return result;
   }

   private static void appendStyled(class_5250 result, StringBuilder current, class_2583 style) {
       // Skipping empty buffers avoids adding empty segments between consecutive codes.
       if (current.isEmpty()) return;
       result.method_10852(class_2561.method_43470(current.toString()).method_10862(style));
       current.setLength(0);
   }

    public static class Config {
        /**
         * {page} and {max_page} are filled 1-based before placeholder parsing.
         */
        public String menu_title = "&6&lTags &7(Page {page}/{max_page})";
        public String use_permission = "lankytag.use";
        public String admin_permission = "lankytag.admin";
        public boolean only_show_usable_tags = true;

        public String select_lore = "&eClick to select this tag.";
        public String locked_lore = "&cYou do not have permission for this tag.";

        /**
         * Clamped to 0..53 by sanitize. Tag slots only reach 0..44, so a control slot set below 45
         * can land on a tag, and the control is set after the tags.
         */
        public int clear_slot = 49;
        public String clear_item = "minecraft:barrier";
        public String clear_item_name = "&cClear Current Tag";
        public String clear_item_lore = "&7Removes your active chat tag.";

        public int previous_page_slot = 45;
        public String previous_page_item = "minecraft:arrow";
        public String previous_page_name = "&ePrevious Page";
        public String previous_page_lore = "&7Go back one page.";

        public int next_page_slot = 53;
        public String next_page_item = "minecraft:arrow";
        public String next_page_name = "&eNext Page";
        public String next_page_lore = "&7Go forward one page.";

        public String no_permission_message = "&cYou do not have permission to use tags.";
        /**
         * {tag} takes the tag's raw display text.
         */
        public String selected_message = "&aSelected tag: {tag}";
        public String cleared_message = "&aYour tag has been cleared.";
        public String cleared_by_admin_message = "&cYour tag has been cleared by staff.";
        /**
         * {player} takes the target's name, and placeholders are resolved against the target
         * rather than the admin.
         */
        public String admin_cleared_message = "&aCleared {player}'s tag.";

        // Legacy field kept only so old configs can migrate into tags.json.
        public List<TagEntry> tags = null;

        public static Config defaults() {
            return new Config();
        }

        /**
         * Only null permissions are replaced; a blank permission is kept and means no check.
         */
        public void sanitize() {
            if (use_permission == null) use_permission = "lankytag.use";
            if (admin_permission == null) admin_permission = "lankytag.admin";
            clear_slot = clampSlot(clear_slot, 53);
            previous_page_slot = clampSlot(previous_page_slot, 53);
            next_page_slot = clampSlot(next_page_slot, 53);
        }
    }

    public static class TagsConfig {
        public List<TagEntry> tags = new ArrayList<>();

        public static TagsConfig defaults() {
            TagsConfig c = new TagsConfig();
            c.tags.add(new TagEntry("owner", "&6&l[Owner]", "lankytag.tag.owner", "minecraft:nether_star", null, List.of("&7Owner-only tag")));
            c.tags.add(new TagEntry("shiny", "&b[Shiny]", "lankytag.tag.shiny", "minecraft:diamond", null, List.of("&7A shiny supporter tag", "&7Supports PB4 placeholders like %player:name%")));
            c.tags.add(new TagEntry("trainer", "&a[Trainer]", "lankytag.tag.trainer", "minecraft:name_tag", null, List.of("&7Cobblemon trainer tag")));
            return c;
        }

        /**
         * After this, each tag has non-null id, display, permission, item and lore. The display
         * defaults to the id, and a blank item becomes a name tag.
         */
        public void sanitize() {
            if (tags == null) tags = new ArrayList<>();
            for (TagEntry tag : tags) {
                if (tag.id == null) tag.id = "";
                if (tag.display == null) tag.display = tag.id;
                if (tag.permission == null) tag.permission = "";
                if (tag.item == null || tag.item.isBlank()) tag.item = "minecraft:name_tag";
                if (tag.lore == null) tag.lore = new ArrayList<>();
            }
        }
    }

    public static class TagEntry {
        public String id;
        public String display;
        public String permission;
        public String item;
        /**
         * An Integer so that JSON can leave it out: null, like a negative value, means automatic
         * placement on the page.
         */
        public Integer slot;
        public List<String> lore;

        public TagEntry() {}

        public TagEntry(String id, String display, String permission, String item, Integer slot, List<String> lore) {
            this.id = id;
            this.display = display;
            this.permission = permission;
            this.item = item;
            this.slot = slot;
            this.lore = lore;
        }
    }

    public static class SelectedTagData {
        /**
         * Maps a player UUID string to the selected tag id; players without an entry have no tag.
         */
        public Map<String, String> selected = new HashMap<>();
    }
}
