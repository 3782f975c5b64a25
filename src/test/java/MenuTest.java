/*
 * Walks the main menu and the screens it opens, using key presses and GameHarness field reads. The
 * tests cover row wrapping, help scrolling, the music prompt, settings kept or dropped, music
 * pausing while the canvas is hidden, the first-match tips and exit. Tests run in name-ascending
 * order, so the z-prefixed exit test runs last, and each test sets the settings it depends on
 * itself. Helpers press keys until a cursor field reaches the wanted value.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main menu, settings, help, about, music, the first-run tips and exit. Exit ends the MIDlet,
 * so it runs last (this class plays in a game of its own).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    /**
     * Key codes as keyPressed receives them; the navigation and soft keys are negative.
     */
    private static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSK = -6, RSK = -7;

    @Before
    public void toMenu() {
        GameHarness.toMenu();
    }

    @Test
    public void aTheSevenRowsWrapAndHelpAndAboutLeadBack() {
        row(0);
        GameHarness.press(UP);
        // The menu has seven rows, 0 to 6: UP from row 0 wraps to 6, and DOWN from 6 wraps back to
        // 0.
        assertEquals(6, index("currentMenuIndex"));
        GameHarness.press(DOWN);
        assertEquals(0, index("currentMenuIndex"));
        row(4);
        GameHarness.press(FIRE);
        GameHarness.waitState(8);
        GameHarness.press(DOWN);
        assertEquals(1, index("helpScrollLine"));
        GameHarness.press(UP);
        GameHarness.press(UP);
        assertEquals(0, index("helpScrollLine"));
        GameHarness.press(RSK);
        GameHarness.waitState(4);
        // Leaving help returns to the row it was opened from, 4.
        assertEquals(4, index("currentMenuIndex"));
        row(5);
        GameHarness.press(FIRE);
        GameHarness.waitState(9);
        GameHarness.press(RSK);
        GameHarness.waitState(4);
    }

    @Test
    public void bNoAtThePromptLeavesTheMusicOffAndSettingsShowItOff() throws Exception {
        // the prompt again as at a fresh start, with the intro the first start used up
        GameHarness.set("musicSetting", new Integer(0));
        // The title scene data is reloaded, and go(1) puts the game in state 1, the prompt state
        // StartTest waits on. The right soft key then answers No.
        GameHarness.call("loadSceneData", new Object[] {"/title.date"});
        GameHarness.go(1);
        GameHarness.press(RSK);
        GameHarness.waitState(31);
        GameHarness.press(FIRE);
        GameHarness.waitState(4);
        openSettings();
        // After No, the settings screen holds 1 for music, and FIRE keeps that value.
        assertEquals(1, index("editedMusic"));
        GameHarness.press(FIRE);
        GameHarness.waitState(4);
        assertEquals(Boolean.FALSE, GameHarness.get("musicEnabled"));
        assertFalse(playing());
    }

    @Test
    public void cSettingsKeepOnOkAndDropOnTheRightSoftKeyAndTheMusicActsAtOnce() throws Exception {
        // Sound and hint start at 0 and music at 1, so the edits below act on known values.
        GameHarness.set("soundSetting", new Integer(0));
        GameHarness.set("hintSetting", new Integer(0));
        GameHarness.set("musicSetting", new Integer(1));
        openSettings();
        option(0);
        GameHarness.press(UP);
        // UP from option 0 wraps to 2, the last of the three option rows.
        assertEquals(2, index("optionCursor"));
        GameHarness.press(RIGHT);
        GameHarness.press(LSK);
        GameHarness.waitState(4);
        assertNull(((Object[]) GameHarness.get("settingsImages"))[5]);
        // LSK keeps the change, and the music starts at once.
        assertTrue(playing());
        row(4);
        GameHarness.press(FIRE);
        GameHarness.waitState(8);
        // Help stops the music while it is open, and the right soft key back to the menu restarts
        // it.
        assertFalse(playing());
        GameHarness.press(RSK);
        GameHarness.waitState(4);
        assertTrue(playing());
        // Hiding the canvas stops playback and showing it again resumes it.
        shown(false);
        assertFalse(playing());
        shown(true);
        assertTrue(playing());
        // rows 0 and 1 are what the table reads as isSoundShown and isHintShown
        openSettings();
        option(0);
        GameHarness.press(RIGHT);
        GameHarness.press(DOWN);
        GameHarness.press(LEFT);
        // RSK drops the edits: both flags stay TRUE and the music keeps playing.
        GameHarness.press(RSK);
        GameHarness.waitState(4);
        assertEquals(Boolean.TRUE, GameHarness.get("isSoundShown"));
        assertEquals(Boolean.TRUE, GameHarness.get("isHintShown"));
        assertTrue(playing());
        openSettings();
        option(0);
        GameHarness.press(RIGHT);
        GameHarness.press(UP);
        GameHarness.press(LEFT);
        // FIRE keeps the edits. RIGHT on row 0 turns isSoundShown FALSE, LEFT on row 2 (reached by
        // UP) turns the music off, and the untouched hint row stays TRUE.
        GameHarness.press(FIRE);
        GameHarness.waitState(4);
        assertEquals(Boolean.FALSE, GameHarness.get("isSoundShown"));
        assertEquals(Boolean.TRUE, GameHarness.get("isHintShown"));
        assertFalse(playing());
        shown(false);
        shown(true);
        // With the music set off, showing the canvas again does not start it.
        assertFalse(playing());
    }

    @Test
    public void dTheFirstMatchTipsEndByKeysAndAreSaved() throws Exception {
        // All four tip flags are set on, so the first match shows its tips.
        tips(Boolean.TRUE);
        toTable();
        GameHarness.waitFor("the first tip", new GameHarness.Check() {
            public boolean done() {
                // activeTip reads 1 once the first tip is on screen.
                return ScriptData.activeTip == 1;
            }
        });
        // Key '0' ends the tip and clears noviceGuideActive.
        GameHarness.press('0');
        assertEquals(Boolean.FALSE, GameHarness.get("noviceGuideActive"));
        claim("canChow", 2);
        assertEquals(Boolean.FALSE, GameHarness.get("controlsHelpActive"));
        claim("canHu", 3);
        assertEquals(Boolean.FALSE, GameHarness.get("finalHelpActive"));
        // The record "savefalst" holds one byte per tip flag, and all four are 0 once the tips are
        // done.
        assertArrayEquals(new byte[] {0, 0, 0, 0}, RecordStorage.load("savefalst"));
    }

    @Test
    public void eSettingsGoBackToWhereTheyWereOpened() {
        // Tips are off, so the match starts without them.
        tips(Boolean.FALSE);
        toTable();
        // a call comes in: the match shows its menu
        shown(false);
        // The hidden canvas brings up the in-game menu, state 21.
        GameHarness.waitState(21);
        shown(true);
        GameHarness.press(DOWN);
        GameHarness.press(DOWN);
        GameHarness.press(DOWN);
        // Three DOWNs and FIRE open settings, state 10, and RSK returns to 21 rather than to the
        // main menu.
        GameHarness.press(FIRE);
        GameHarness.waitState(10);
        GameHarness.press(RSK);
        GameHarness.waitState(21);
        GameHarness.press(RSK);
        // RSK from the in-game menu resumes the match in state 11.
        GameHarness.waitState(11);
        // the match ends as a battle match does
        GameHarness.go(7);
        GameHarness.press(RSK);
        GameHarness.waitState(4);
        openSettings();
        GameHarness.press(FIRE);
        // Settings opened from the main menu after the match return to state 4.
        GameHarness.waitState(4);
    }

    @Test
    public void zExitEndsTheMidletAndStopsTheMusic() throws Exception {
        GameHarness.set("musicSetting", new Integer(1));
        openSettings();
        option(2);
        GameHarness.press(RIGHT);
        GameHarness.press(LSK);
        GameHarness.waitState(4);
        assertTrue(playing());
        // Row 6 is exit.
        row(6);
        GameHarness.settle();
        // no release follows: the MIDlet is gone by then
        GameHarness.serially(new Runnable() {
            public void run() {
                // keyPressed runs on the event thread, the way the display would deliver it.
                GameMidlet.theGame.keyPressed(FIRE);
            }
        });
        // destroyed is a private field of the MIDlet base class, polled until it turns true.
        final Field destroyed = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        GameHarness.waitFor("the end", new GameHarness.Check() {
            public boolean done() throws Exception {
                return destroyed.getBoolean(GameMidlet.instance);
            }
        });
        // The music was playing before exit, so a player that is not STARTED now shows that exit
        // stopped it.
        assertFalse(playing());
    }

    private static int index(String name) {
        // Unboxes the field value GameHarness.get returns, which must be an Integer here.
        return ((Integer) GameHarness.get(name)).intValue();
    }

    private static void row(int n) {
        // Takes the shorter way round the seven rows: a forward distance over 3 means UP. From 0
        // to 6 the distance is (6 - 0 + 7) % 7 = 6, so UP once. From 6 to 2 it is 3, so DOWN three
        // times through the wrap.
        int key = (n - index("currentMenuIndex") + 7) % 7 > 3 ? UP : DOWN;
        while (index("currentMenuIndex") != n) {
            GameHarness.press(key);
        }
    }

    private static void option(int n) {
        // Presses DOWN only, relying on the option rows to wrap to reach n.
        while (index("optionCursor") != n) {
            GameHarness.press(DOWN);
        }
    }

    private static void openSettings() {
        row(3);
        GameHarness.press(FIRE);
        // State 10 is the settings screen.
        GameHarness.waitState(10);
    }

    // the display hides or shows the canvas on its own event thread
    private static void shown(final boolean on) {
        GameHarness.serially(new Runnable() {
            public void run() {
                if (on) {
                    GameMidlet.theGame.showNotify();
                } else {
                    GameMidlet.theGame.hideNotify();
                }
            }
        });
    }

    private static void tips(Boolean on) {
        // The four first-match tip flags, all set to the same value.
        String[] tips = {"noviceGuideActive", "controlsHelpActive", "effectsHelpActive", "finalHelpActive"};
        for (int i = 0; i < tips.length; i++) {
            GameHarness.set(tips[i], on);
        }
    }

    private static void toTable() {
        row(2);
        GameHarness.press(FIRE);
        GameHarness.waitState(7);
        GameHarness.press(FIRE);
        // the loaded screen and the round offer are answered with the right soft key
        GameHarness.waitFor("the table", new GameHarness.Check() {
            public boolean done() {
                if (ScriptData.gameState == 25 || ScriptData.gameState == 26) {
                    // The press happens inside the check, so each poll that finds state 25 or 26
                    // answers it, and polling goes on until state 11.
                    GameHarness.press(RSK);
                }
                return ScriptData.gameState == 11;
            }
        });
        GameHarness.settle();
    }

    // a claim shows its tip until a key ends it
    private static void claim(String name, final int tip) throws Exception {
        // No setAccessible is called, so the field has to be reachable from this test's package.
        Field f = Table.class.getDeclaredField(name);
        f.setBoolean(GameHarness.get("table"), true);
        GameHarness.waitFor("tip " + tip, new GameHarness.Check() {
            public boolean done() {
                return ScriptData.activeTip == tip;
            }
        });
        GameHarness.press('0');
        // The flag is cleared after the tip, so the claim stays up no longer than the tip.
        f.setBoolean(GameHarness.get("table"), false);
    }

    private static boolean playing() throws Exception {
        // MidiPlayer keeps its Player in a static field, hence get(null).
        Field f = MidiPlayer.class.getDeclaredField("player");
        f.setAccessible(true);
        Player player = (Player) f.get(null);
        // Counts as playing only if a player exists and is STARTED, so a paused or missing player
        // is not playing.
        return player != null && player.getState() == Player.STARTED;
    }
}
