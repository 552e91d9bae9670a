/*
 * Runs PerfectHomes end to end on a simulated server in a fresh temporary folder for each test,
 * with one player joined at x 0. Each test drives the plug-in only through commands, inventory
 * clicks, chat and elapsed time. It then checks the open menu, the player's position, homes.yml
 * and the captured log. Everything the server and players print goes into log, and output()
 * returns and clears it. The helpers hard-code the menu's slot layout and config text, so a change
 * to either must be mirrored here.
 */
package org.valvatix.perfecthomes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/** Drives the plug-in as the stand-in server loads it, one server folder a test. */
class PerfectHomesTest {

    @TempDir
    File dir;
    /**
     * Shared by the server and, in homesSurviveRestart, by its replacement, so the whole log stays
     * in one place; the PrintStream flushes on each line.
     */
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private StandInServer server;
    private StandInPlayer alex;

    @BeforeEach
    void start() throws Exception {
        server = new StandInServer(dir, new PrintStream(log, true));
        server.start();
        alex = server.join("Alex", 0, 64, 0);
    }

    /**
     * Clearing after reading means each check sees only the text printed since the previous call.
     */
    private String output() {
        String text = log.toString();
        log.reset();
        return text;
    }

    /**
     * Throws if no view is open, as after a click that starts a teleport.
     */
    private Inventory menu() {
        return alex.getOpenInventory().getTopInventory();
    }

    private String name(int slot) {
        return menu().getItem(slot).getItemMeta().getDisplayName();
    }

    /**
     * The plug-in's data folder inside this test's server folder.
     */
    private File file(String name) {
        return new File(dir, "plugins/PerfectHomes/" + name);
    }

    /**
     * On an unset bed the left-click saves a home at x; a menu is open afterwards, so callers can
     * check it or click again.
     */
    private void setHome(int slot, double x) {
        server.move(alex, x, 64, 0);
        server.command(alex, "/home");
        server.click(alex, slot, false);
    }

    /**
     * Edits config.yml as text and reloads from the console; if from is not in the file nothing
     * changes, and only the test's later checks reveal it.
     */
    private void editConfig(String from, String to) throws IOException {
        Path config = file("config.yml").toPath();
        Files.writeString(config, Files.readString(config).replace(from, to));
        server.command(server.console, "/home reload");
    }

    /**
     * Right-click opens Manage Home, whose slot 2 starts a rename that takes the next chat line;
     * the short wait lets work scheduled by the chat handler run before the caller checks.
     */
    private void rename(int slot, String text) {
        server.click(alex, slot, true);
        server.click(alex, 2, false);
        server.chat(alex, text);
        server.waitSeconds(0.1);
    }

    @Test
    void startCopiesConfigAndHomeOpensMenu() {
        assertTrue(file("config.yml").exists());
        server.command(alex, "/home");
        assertEquals("Your Homes", alex.getOpenInventory().getTitle());
        assertEquals(27, menu().getSize());
        for (int i = 0; i < 27; i++) {
            // With the default five homes the beds take slots 11 to 15, the middle of the three
            // rows; every other slot is filler.
            Material expected = i >= 11 && i <= 15 ? Material.GRAY_BED : Material.GRAY_STAINED_GLASS_PANE;
            assertEquals(expected, menu().getItem(i).getType());
        }
    }

    @Test
    void clickOnUnsetBedSetsHome() {
        setHome(12, 10);
        assertTrue(output().contains("Alex chat: Home set."));
        YamlConfiguration homes = YamlConfiguration.loadConfiguration(file("homes.yml"));
        // homes.yml is keyed by player UUID, then home number: slot 12 is home 2 because slot 11
        // is home 1.
        assertEquals(10, homes.getLocation(alex.getUniqueId() + ".2.loc").getX());
        assertEquals(Material.RED_BED, menu().getItem(12).getType());
        assertTrue(name(12).endsWith("Home 2"));
    }

    @Test
    void teleportCountsDownAndMovingCancelsIt() {
        setHome(11, 100);
        server.move(alex, 0, 64, 0);
        server.command(alex, "/home");
        server.click(alex, 11, false);
        // Choosing a set home closes the menu and starts a countdown instead of teleporting at
        // once.
        assertNull(alex.getOpenInventory());
        server.waitSeconds(5);
        assertEquals(0, alex.getLocation().getX());
        // After five seconds the player has not moved yet; the teleport lands on the next tick.
        server.tick();
        assertEquals(100, alex.getLocation().getX());
        String out = output();
        assertTrue(out.contains("Teleporting in 5...") && out.contains("Teleporting in 1...") && out.contains("Teleported."));

        server.command(alex, "/home");
        server.click(alex, 11, false);
        // A tick lets the countdown begin before the player walks to x 90.
        server.tick();
        server.move(alex, 90, 64, 0);
        server.waitSeconds(6);
        assertTrue(output().contains("Teleport cancelled"));
        // Cancelling leaves the player where they walked to.
        assertEquals(90, alex.getLocation().getX());

        // A change of world, by a portal or another plug-in, counts as moving.
        server.command(alex, "/home");
        server.click(alex, 11, false);
        // The lambda is a World whose only method gives its name, so it is a different world
        // object from the player's.
        alex.teleport(new Location(() -> "world_nether", 90, 64, 0, 0, 0));
        server.waitSeconds(1);
        assertTrue(output().contains("Teleport cancelled"));
    }

    @Test
    void renameTakesNextChatMessageAndCancelKeepsName() {
        setHome(11, 0);
        server.click(alex, 11, true);
        assertEquals("Manage Home", alex.getOpenInventory().getTitle());
        rename(11, "Base");
        // The absence of a "<name> text" line shows the chat line was taken as the name and not
        // broadcast.
        assertFalse(output().contains("<Alex>"));
        assertTrue(name(11).endsWith("Base"));
        // The word cancel aborts the rename and keeps the old name.
        rename(11, "cancel");
        assertTrue(output().contains("Rename cancelled."));
        assertTrue(name(11).endsWith("Base"));
    }

    @Test
    void deleteNeedsConfirmation() {
        setHome(11, 0);
        server.click(alex, 11, true);
        // Slot 6 of Manage Home asks for confirmation; slot 9 declines and returns to the menu
        // with the home kept.
        server.click(alex, 6, false);
        assertEquals("Are you sure?", alex.getOpenInventory().getTitle());
        server.click(alex, 9, false);
        assertEquals(Material.RED_BED, menu().getItem(11).getType());

        server.click(alex, 11, true);
        server.click(alex, 6, false);
        // Slot 17 confirms; removing the only home removes the player's whole UUID section from
        // homes.yml.
        server.click(alex, 17, false);
        assertEquals(Material.GRAY_BED, menu().getItem(11).getType());
        assertFalse(YamlConfiguration.loadConfiguration(file("homes.yml")).contains(alex.getUniqueId().toString()));
    }

    @Test
    void limitComesFromPermissions() {
        setHome(11, 0);
        // With no home.limit permission the limit is one, so the next bed shows as a barrier, and
        // clicking it only reports the limit.
        assertEquals(Material.BARRIER, menu().getItem(12).getType());
        server.click(alex, 12, false);
        assertTrue(output().contains("limit of 1 homes"));
        assertEquals(Material.BARRIER, menu().getItem(12).getType());

        // home.limit.3 raises the limit to three: slots 11 to 13 take homes and 14 stays a
        // barrier.
        server.grant(alex, "home.limit.3");
        setHome(12, 0);
        setHome(13, 0);
        assertEquals(Material.RED_BED, menu().getItem(13).getType());
        assertEquals(Material.BARRIER, menu().getItem(14).getType());
    }

    @Test
    void homesSurviveRestart() throws Exception {
        setHome(11, 7);
        rename(11, "Base");
        // A new server on the same folder reads homes.yml again; the player keeps the same UUID,
        // so the renamed home at x 7 is found.
        server.stop();

        server = new StandInServer(dir, new PrintStream(log, true));
        server.start();
        alex = server.join("Alex", 0, 64, 0);
        server.command(alex, "/home");
        assertTrue(name(11).endsWith("Base"));
        server.click(alex, 11, false);
        server.waitSeconds(6);
        assertEquals(7, alex.getLocation().getX());
    }

    @Test
    void reloadNeedsPermissionAndMenuNeedsPlayer() throws IOException {
        editConfig("main: \"Your Homes\"", "main: \"Homes\"");
        server.command(alex, "/home");
        assertEquals("Homes", alex.getOpenInventory().getTitle());
        server.command(alex, "/home reload");
        // The player lacks home.reload, while the console used by editConfig passes.
        assertTrue(output().contains("Alex chat: You don't have permission"));
        // A console /home gets the players-only reply instead of a menu.
        server.command(server.console, "/home");
        assertTrue(output().contains("console: Only players can use this command."));
    }

    @Test
    void layoutCentresRowsAndClampsToTwentyEight() throws IOException {
        // Ten homes fill rows of seven, so 7 beds take slots 10 to 16 and the other 3 sit centred
        // at 21 to 23, giving 36 slots with the border rows. An unknown filler material falls back
        // to gray glass, and op keeps every bed unlocked.
        editConfig("max-allowed-homes: 5", "max-allowed-homes: 10");
        editConfig("filler-glass: GRAY_STAINED_GLASS_PANE", "filler-glass: NO_SUCH_GLASS");
        server.op(alex);
        server.command(alex, "/home");
        assertEquals(36, menu().getSize());
        for (int slot : new int[] {10, 16, 21, 23}) assertEquals(Material.GRAY_BED, menu().getItem(slot).getType());
        for (int slot : new int[] {9, 17, 20, 24}) assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu().getItem(slot).getType());

        // Forty is clamped to 28 homes: four rows of seven plus two border rows make 54 slots.
        editConfig("max-allowed-homes: 10", "max-allowed-homes: 40");
        server.command(alex, "/home");
        assertEquals(54, menu().getSize());
    }

    @Test
    void clicksAreCancelledOnlyInTheseMenus() {
        server.command(alex, "/home");
        // Clicks in the plug-in's menus are cancelled, so the filler stays put.
        server.click(alex, 0, false);
        assertEquals(Material.GRAY_STAINED_GLASS_PANE, menu().getItem(0).getType());

        Inventory chest = Bukkit.createInventory(null, 9, "Chest");
        chest.setItem(0, new ItemStack(Material.OAK_SIGN));
        alex.openInventory(chest);
        // A click in any other inventory goes through and takes the sign out.
        server.click(alex, 0, false);
        assertNull(chest.getItem(0));
    }

    @Test
    void newTeleportReplacesPendingOneAndQuitStopsIt() {
        // Op lifts the limit so two homes can be set.
        server.op(alex);
        setHome(11, 100);
        setHome(12, 200);
        // The menu is still open from setHome, so this starts a countdown to x 100, which the
        // click on slot 12 then replaces.
        server.click(alex, 11, false);
        server.command(alex, "/home");
        server.click(alex, 12, false);
        server.waitSeconds(6);
        assertEquals(200, alex.getLocation().getX());
        // Splitting with limit -1 keeps a trailing empty piece, so the count equals the number of
        // teleports, here exactly one.
        assertEquals(1, output().split("teleported to", -1).length - 1);

        server.command(alex, "/home");
        server.click(alex, 11, false);
        // Quitting during the countdown stops it, so no teleport is printed.
        server.quit(alex);
        server.waitSeconds(6);
        assertFalse(output().contains("teleported to"));
    }
}
