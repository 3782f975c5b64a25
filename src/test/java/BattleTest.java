import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Battle mode, main menu row 2: the carousel, a match against the chosen opponent, the unlock of
 * the next one, and the purse and unlocks kept in "saveleisure" and "saveleve".
 */
public class BattleTest {

    private static void toCarousel() {
        GameHarness.toMenu();
        // Selecting row 2 before the OK press opens the carousel.
        GameHarness.set("currentMenuIndex", new Integer(2));
        GameHarness.press(-5);
        GameHarness.waitState(7);
    }

    /** OK on carousel slot `slot`, then the match loaded and dealt. */
    private static void toTable(int slot) {
        // Starting the selection from 0 means the presses count slots from the first.
        GameHarness.set("selectedCharacter", new Byte((byte) 0));
        for (int i = 0; i < slot; i++) {
            GameHarness.press(-4);
        }
        GameHarness.press(-5);
        GameHarness.dealWithoutOffer();
    }

    private static void endMatch(boolean won) {
        GameHarness.endMatch(won);
        GameHarness.waitState(7);
    }

    /** A restart: the in-memory progress is gone, the records stay, the start-up path runs. */
    private static void restart(boolean keepRecords) {
        if (!keepRecords) {
            // Deleting the records makes the purse and unlocks start fresh. A missing store is
            // ignored.
            forget("saveleve");
            forget("saveleisure");
        }
        GameHarness.toMenu();
        // The MIDlet runs once per JVM, so this static progress would otherwise carry over between
        // tests.
        GameCanvas.aiLevel = 1;
        ScriptData.unlocked = new boolean[] {true, false, false, false, false, false, false, false, false, false};
        GameHarness.set("hasLeisureData", new Byte((byte) 0));
        GameHarness.call("initGame", new Object[0]);
        GameHarness.settle();
    }

    private static void forget(String record) {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(record);
        } catch (Exception e) {
        }
    }

    @Test
    public void aWonBattleUnlocksTheNextOpponentAndThePurseAndUnlockSurviveARestart() {
        restart(false);
        toCarousel();
        // A fresh start holds 2000.
        assertEquals(2000, GameHarness.get("money"));
        assertFalse(ScriptData.unlocked[1]);
        toTable(0);
        // 局间存盘 in the in-game menu keeps the purse, less the 100 it costs.
        GameHarness.paidSave();
        endMatch(true);
        assertTrue(ScriptData.unlocked[1]);
        assertFalse(ScriptData.unlocked[2]);

        restart(true);
        toCarousel();
        // 1500 set before the save, less the 100 it costs, gives 1400.
        assertEquals(1400, GameHarness.get("money"));
        assertTrue(ScriptData.unlocked[1]);
        assertFalse(ScriptData.unlocked[2]);
    }

    @Test
    public void onlyAWonBattleUnlocksAndOnlyTheNextSlot() {
        restart(false);
        for (int i = 0; i <= 5; i++) {
            ScriptData.unlocked[i] = true;
        }
        // Slot 5 is stage 7 (stage 6 is skipped), played in area 4.
        toCarousel();
        toTable(5);
        assertEquals(4, GameHarness.get("selectedArea"));
        // Losing sets the purse to 0, so it is refilled before the second match.
        endMatch(false);
        assertFalse(ScriptData.unlocked[6]);
        GameHarness.set("money", new Integer(2000));
        toTable(5);
        endMatch(true);
        assertTrue(ScriptData.unlocked[6]);
        assertFalse(ScriptData.unlocked[7]);

        // The dice bet lost to the last tael: the result an earlier hand the opponent won left
        // behind must not count as a win.
        restart(false);
        toCarousel();
        toTable(0);
        // Nothing loads the dice backing yet; the screen needs an image to draw.
        if (GameHarness.get("bigTileImage1") == null) {
            GameHarness.set("bigTileImage1", GameHarness.get("dialogBox"));
        }
        GameHarness.serially(new Runnable() {
            public void run() {
                // playerWon is left over from an earlier hand, as if the player had won it.
                GameHarness.set("playerWon", Boolean.TRUE);
                GameHarness.call("setGameState", new Object[] {new Byte((byte) 14)});
            }
        });
        GameHarness.waitState(14);
        // An empty purse means the bet is lost to the last tael.
        GameHarness.set("money", new Integer(0));
        GameMidlet.theGame.table.betReady = true;
        GameHarness.press(-7);
        GameHarness.waitState(7);
        assertFalse(ScriptData.unlocked[1]);
    }
}
