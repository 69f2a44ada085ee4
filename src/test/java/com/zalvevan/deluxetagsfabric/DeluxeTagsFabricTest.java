/*
 * Tests the tag mod end to end through a MinecraftServer driven by text lines such as "join",
 * "/tags", "click", "parse" and "perm", which prints what players and the console see into one
 * shared buffer. Before each test config/ is deleted so the mod writes its default files. A test
 * may seed JSON with write() first, then starts a server and checks the captured output and the
 * files written back. run() empties the buffer before each batch, so each assertion sees only its
 * own lines' output. start() replaces the server but keeps the buffer and config/, which is how
 * restarts and migrations are checked.
 */
package com.zalvevan.deluxetagsfabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The mod as the stand-in server loads it, driven by console lines; runs in target/test-run, where config/ is written. */
class DeluxeTagsFabricTest {
    /**
     * Shared by every server a test starts, so output after a restart still lands here.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Replaced by each start(); run() sends lines to the server started last.
     */
    private MinecraftServer server;

    @BeforeEach
    void deleteConfig() throws IOException {
        // Also called in the middle of a test to begin again from an empty config; returns at once
        // when config/ is absent.
        if (!Files.exists(Path.of("config"))) return;
        try (Stream<Path> files = Files.walk(Path.of("config"))) {
            // Reverse order lists each file ahead of its folder, so folders are already empty when
            // their turn comes.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    private String start(boolean luckPerms, String... lines) throws Exception {
        // Anything printed while the server is built is dropped, because run() resets the buffer
        // before handling lines.
        server = new MinecraftServer(luckPerms, new PrintStream(out, true, StandardCharsets.UTF_8));
        return run(lines);
    }

    private String start(String... lines) throws Exception {
        // Starts with the luckPerms flag off.
        return start(false, lines);
    }

    private String run(String... lines) {
        out.reset();
        // Lines are handled one after another, in the order given.
        for (String line : lines) server.handle(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Writes a file under config/, with ' for " in the JSON. */
    private static void write(String file, String json) throws IOException {
        // config/lankytag is created even for files at the root of config/, such as the legacy
        // lankytag.json.
        Files.createDirectories(Path.of("config", "lankytag"));
        // For example {'id':'x'} is written as {"id":"x"}, so a value cannot itself hold an
        // apostrophe.
        Files.writeString(Path.of("config", file), json.replace('\'', '"'));
    }

    private static String read(String file) throws IOException {
        return Files.readString(Path.of("config", file));
    }

    private static void has(String text, String... parts) {
        // The message is built only on failure, and names the missing part along with the whole
        // text.
        for (String part : parts) assertTrue(text.contains(part), () -> "no «" + part + "» in:\n" + text);
    }

    private static String tags(int count) {
        // For example, tags(2) gives {'tags':[{'id':'t0'},{'id':'t1'}]}, which write() turns into
        // JSON with double quotes.
        return IntStream.range(0, count).mapToObj(i -> "{'id':'t" + i + "'}").collect(Collectors.joining(",", "{'tags':[", "]}"));
    }

    @Test
    void startWritesTheFilesAndRegistersThePlaceholders() throws Exception {
        start("join Alex");
        has(read("lankytag/tags.json"), "\"owner\"", "\"shiny\"", "\"trainer\"");
        has(read("lankytag/config.json"), "\"menu_title\"");
        has(read("lankytag/selected-tags.json"), "\"selected\"");
        // With no tag selected all three placeholders give empty text, so each bracket pair stays
        // empty.
        assertEquals("Alex sees [][][]\n", run("Alex parse [%lankytag:tag%][%lankytag:raw%][%lankytag:id%]"));
    }

    @Test
    void tagsOpensTheMenuToThoseWhoMayUseIt() throws Exception {
        String menu = start("join Steve", "join Alex op", "Alex /tags");
        has(menu, "Alex menu: {gold bold:Tags }{gray:(Page 1/1)}\n  0 minecraft:nether_star {gold bold:[Owner]}\n"
                        + "      {gray:Owner-only tag}\n      \n      {yellow:Click to select this tag.}\n  1 minecraft:diamond {aqua:[Shiny]}",
                "\n  2 minecraft:name_tag {green:[Trainer]}", "\n  49 minecraft:barrier {red:Clear Current Tag}\n      {gray:Removes your active chat tag.}");
        // With a single page there is no button at slot 45 or 53.
        assertFalse(menu.contains("\n  45 ") || menu.contains("\n  53 "));
        assertEquals("Steve <- {red:You do not have permission to use tags.}\n", run("Steve /tags"));
    }

    @Test
    void menuClicksSelectAndClear() throws Exception {
        start("join Alex op", "Alex /tags");
        // Slot 1 holds Shiny in the default list; selecting a tag also closes the menu.
        assertEquals("Alex <- {green:Selected tag: }{aqua:[Shiny]}\nAlex menu: closed\n", run("Alex click 1"));
        run("Alex /tags");
        // Slot 49 is the Clear Current Tag button seen in the default menu.
        assertEquals("Alex <- {green:Your tag has been cleared.}\nAlex menu: closed\nAlex sees []\n", run("Alex click 49", "Alex parse [%lankytag:id%]"));
    }

    @Test
    void setChecksTheIdAndThePermission() throws Exception {
        write("lankytag/tags.json", "{'tags':[{'id':'free','display':'&9Free'},{'id':'vip','permission':'tag.vip'}]}");
        start("join Steve");
        assertEquals("Steve <- {red:Unknown tag: nope}\n", run("Steve /tags set nope"));
        assertEquals("Steve <- {red:You do not have permission to use tags.}\n", run("Steve /tags set vip"));
        // FREE selects free, so ids match without regard to case; &9 turns into blue.
        assertEquals("Steve <- {green:Selected tag: }{blue:Free}\nSteve sees free\n", run("Steve /tags set FREE", "Steve parse %lankytag:id%"));
        has(read("lankytag/selected-tags.json"), "\"free\"");
    }

    @Test
    void clearClearsOwnTagAndTheConsoleMustNameAPlayer() throws Exception {
        start("join Alex op", "Alex /tags set owner");
        assertEquals("Alex <- {green:Your tag has been cleared.}\nAlex sees []\n", run("Alex /tags clear", "Alex parse [%lankytag:id%]"));
        assertEquals("console <- error: {red:Console must specify a player: /tags clear <player>}\n", run("/tags clear"));
    }

    @Test
    void adminsClearAnotherPlayersTag() throws Exception {
        start("join Steve", "join Alex op", "Alex /tags set owner");
        assertEquals("Alex <- {red:Your tag has been cleared by staff.}\nconsole <- {green:Cleared Alex's tag.}\nAlex sees []\n",
                run("/tags clear Alex", "Alex parse [%lankytag:id%]"));
        // Bob has not joined, so the player argument fails before the mod's command runs.
        assertEquals("console <- error: No player was found\n", run("/tags clear Bob"));
        // Steve is not an op and gets the same reply as for a command that does not exist.
        has(run("Steve /tags clear Alex"), "Steve <- error: Unknown or incomplete command");
    }

    @Test
    void reloadReadsTheFilesAgain() throws Exception {
        start("join Steve", "join Alex op");
        write("lankytag/config.json", "{'menu_title':'Mine'}");
        write("lankytag/tags.json", "{'tags':[{'id':'new','display':'&dNew'}]}");
        // Selections are keyed by the UUID that uuid() gives for the name.
        write("lankytag/selected-tags.json", "{'selected':{'" + uuid("Alex") + "':'new'}}");
        has(run("Alex /tags reload", "Alex /tags", "Alex parse %lankytag:tag%"), "Alex <- {green:ZalvevanTag config and tags reloaded.}",
                "Alex menu: Mine\n  0 minecraft:name_tag {light_purple:New}", "Alex sees {light_purple:New}");
        has(run("Steve /tags reload"), "Steve <- error: Unknown or incomplete command");
    }

    @Test
    void lankytagsIsTheSameTree() throws Exception {
        start("join Alex op");
        assertEquals("Alex <- {green:Selected tag: }{aqua:[Shiny]}\nAlex <- {green:Your tag has been cleared.}\n",
                run("Alex /lankytags set shiny", "Alex /lankytags clear"));
        assertTrue(run("Alex /lankytags").startsWith("Alex menu: "));
    }

    @Test
    void placeholdersShowTheSelectedTagAndKeepTheIdOfARemovedOne() throws Exception {
        start("join Alex op", "Alex /tags set owner");
        assertEquals("Alex sees <{gold bold:[Owner]} Alex> &6&l[Owner] owner %player:name%\n",
                run("Alex parse <%lankytag:tag% Alex> %lankytag:raw% %lankytag:id% %player:name%"));
        write("lankytag/tags.json", tags(1));
        // After the reload only t0 exists: tag and raw come out empty while id still gives owner;
        // the split drops the reload reply line.
        assertEquals("Alex sees [][]owner\n", run("/tags reload", "Alex parse [%lankytag:tag%][%lankytag:raw%]%lankytag:id%").split("\n", 2)[1]);
    }

    @Test
    void luckPermsDecidesAndOpOnlyPassesTagPermissions() throws Exception {
        // Here permissions come from "perm" lines; as Alex's replies below show, being op passes
        // the per-tag check but not the admin commands.
        start(true, "join Steve", "join Alex op");
        assertEquals("Steve <- {red:You do not have permission to use tags.}\n", run("Steve /tags"));
        String menu = run("Steve perm lankytag.use", "Steve perm lankytag.tag.shiny", "Steve /tags");
        has(menu, "\n  0 minecraft:diamond {aqua:[Shiny]}");
        assertFalse(menu.contains("Owner"));
        // "perm -" removes a permission, and the menu that is still open then refuses the click.
        assertEquals("Steve <- {red:You do not have permission to use tags.}\n", run("Steve perm -lankytag.tag.shiny", "Steve click 0"));
        has(run("Alex /tags set owner"), "Alex <- {green:Selected tag: }");
        has(run("Alex /tags reload", "Alex /tags clear Steve"), "Alex <- error: Unknown or incomplete command: tags reload",
                "Alex <- error: Unknown or incomplete command: tags clear Steve");
        has(run("Steve perm lankytag.admin", "Steve /tags reload"), "Steve <- {green:ZalvevanTag config and tags reloaded.}");
    }

    @Test
    void colourCodes() throws Exception {
        // &#ff8800 is a hex colour, &l bold, &r reset, &6 gold, &o italic and &a green; the
        // unknown &z and the trailing & stay as text.
        write("lankytag/tags.json", "{'tags':[{'id':'c','display':'&#ff8800A&lB&rC&6&oD&aE&zF&'}]}");
        start("join Alex op", "Alex /tags set c");
        assertEquals("Alex sees {#FF8800:A}{#FF8800 bold:B}C{gold italic:D}{green:E&zF&}\n", run("Alex parse %lankytag:tag%"));
    }

    @Test
    void legacyFilesMoveOver() throws Exception {
        // Old layout: one config/lankytag.json holding settings and tags, plus a separate
        // selection file.
        write("lankytag.json", "{'menu_title':'Old','tags':[{'id':'old','display':'&cOld'}]}");
        write("lankytag-selected-tags.json", "{'selected':{'" + uuid("Alex") + "':'old'}}");
        // The split keeps only the text after the first output line.
        assertEquals("Alex sees {red:Old}\n", start("join Alex", "Alex parse %lankytag:tag%").split("\n", 2)[1]);
        has(read("lankytag/config.json"), "\"Old\"");
        // After the move the tags no longer sit in config.json.
        assertFalse(read("lankytag/config.json").contains("\"tags\""));

        deleteConfig();
        // Second case: a tags list found inside the new config.json is moved out to tags.json.
        write("lankytag/config.json", "{'tags':[{'id':'moved'}]}");
        has(start("join Alex op", "Alex /tags"), "\n  0 minecraft:name_tag moved\n");
        has(read("lankytag/tags.json"), "\"moved\"");
        assertFalse(read("lankytag/config.json").contains("\"tags\""));
    }

    @Test
    void selectionsLastAcrossRestarts() throws Exception {
        start("join Alex op", "Alex /tags set trainer");
        // The second server reads the selection that the first one saved.
        assertEquals("Alex sees {green:[Trainer]}\n", start("join Alex", "Alex parse %lankytag:tag%").split("\n", 2)[1]);
    }

    @Test
    void pagesHoldFortyFiveTagsWithButtonsOnlyWhereAPageIs() throws Exception {
        // 46 tags fill slots 0 to 44 on page 1 and put the last one, t45, at slot 0 of page 2.
        write("lankytag/tags.json", tags(46));
        String first = start("join Alex op", "Alex /tags");
        has(first, "(Page 1/2)", "\n  44 minecraft:name_tag t44\n", "\n  53 minecraft:arrow {yellow:Next Page}");
        assertFalse(first.contains("t45") || first.contains("\n  45 "));
        String second = run("Alex click 53");
        has(second, "(Page 2/2)", "\n  0 minecraft:name_tag t45\n", "\n  45 minecraft:arrow {yellow:Previous Page}");
        assertFalse(second.contains("\n  53 "));
        has(run("Alex click 45"), "(Page 1/2)");
        write("lankytag/tags.json", tags(3));
        // After the reload leaves one page, the old Next Page slot opens page 1/1.
        has(run("/tags reload", "Alex click 53"), "(Page 1/1)");
    }

    @Test
    void slotsAreClampedAndAButtonWinsItsSlot() throws Exception {
        // Slot 99 is clamped to 53 and -4 to 0; the clear button then takes slot 0.
        write("lankytag/config.json", "{'clear_slot':0,'next_page_slot':99,'previous_page_slot':-4}");
        write("lankytag/tags.json", "{'tags':[{'id':'a'},{'id':'b','slot':50}]}");
        String menu = start("join Alex op", "Alex /tags");
        // Tag b asks for slot 50 and is shown at 44, and tag a loses slot 0 to the clear button.
        has(menu, "\n  0 minecraft:barrier", "\n  44 minecraft:name_tag b\n");
        assertFalse(menu.contains(" a\n"));
        // The clamped values are written back into config.json.
        has(read("lankytag/config.json"), "\"next_page_slot\": 53", "\"previous_page_slot\": 0");
    }

    @Test
    void lockedTagsShowWhenOnlyUsableTagsIsOff() throws Exception {
        // An empty use_permission lets Steve open the menu, and turning only_show_usable_tags off
        // shows tags he may not select.
        write("lankytag/config.json", "{'only_show_usable_tags':false,'use_permission':''}");
        has(start("join Steve", "Steve /tags"), "\n  0 minecraft:nether_star {gold bold:[Owner]}\n      {gray:Owner-only tag}\n"
                + "      \n      {red:You do not have permission for this tag.}\n");
    }

    @Test
    void itemIdsIgnoreCaseAndFallBackToANameTag() throws Exception {
        // The upper-case id still gives a diamond, while an item that does not resolve and a
        // malformed id both fall back to name_tag.
        write("lankytag/tags.json", "{'tags':[{'id':'a','item':'MINECRAFT:DIAMOND'},{'id':'b','item':'minecraft:dirt'},{'id':'c','item':'bad id!'}]}");
        has(start("join Alex op", "Alex /tags"), "\n  0 minecraft:diamond a\n", "\n  1 minecraft:name_tag b\n", "\n  2 minecraft:name_tag c\n");
    }

    @Test
    void brokenFilesFallBackToDefaults() throws Exception {
        // Neither file parses as JSON, so the default settings and tags are used.
        write("lankytag/config.json", "{");
        write("lankytag/tags.json", "[");
        has(start("join Alex op", "Alex /tags"), "Alex menu: {gold bold:Tags }{gray:(Page 1/1)}\n  0 minecraft:nether_star {gold bold:[Owner]}");
    }

    private static UUID uuid(String name) {
        // The UUID from method_5667 is the key the selection file uses for this name.
        return new class_3222(name, 0, null).method_5667();
    }
}
