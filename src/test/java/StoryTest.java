/*
 * Runs story mode through key presses and direct field writes. toTable jumps to a dealt match at a
 * given stage, endMatch finishes it, and talkTo reads the following talk to its end. The tests
 * cover a new story, how a win or a loss moves reachedStage and the stage status, reading a paid
 * save back after a restart, and marker parsing on every talk line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Story mode: main menu row 0, the map, talks, matches, and the progress kept in "save". */
public class StoryTest {

    private static void toMainMenu() {
        GameHarness.toMenu();
        // Row 0 is story mode.
        GameHarness.set("currentMenuIndex", new Integer(0));
    }

    private static void set(String name, int value) {
        // These fields are bytes, so the value is boxed as a Byte.
        GameHarness.set(name, new Byte((byte) value));
    }

    /** Story stage `stage` reached, nothing played yet, then the match loaded and dealt. */
    private static void toTable(int stage) {
        toMainMenu();
        ScriptData.storyMode = true;
        GameCanvas.reachedStage = (byte) stage;
        GameCanvas.currentPlotStage = (byte) stage;
        GameHarness.set("money", new Integer(2000));
        // loadStep 0 makes go(3) load the match from its first step.
        GameHarness.set("loadStep", new Integer(0));
        GameHarness.go(3);
        GameHarness.dealWithoutOffer();
    }

    private static void endMatch(boolean won) {
        GameHarness.endMatch(won);
        GameHarness.waitState(28);
    }

    /** Reads the talk on screen to its end, then waits for the screen that follows it. */
    private static void talkTo(int state) {
        int talk = ScriptData.gameState;
        // Allows at most 40 presses. Each settle lets the last press take effect, and the loop
        // stops once the state leaves the talk.
        for (int i = 0; i < 40; i++) {
            GameHarness.settle();
            if (ScriptData.gameState != talk) {
                break;
            }
            GameHarness.press(-5);
        }
        GameHarness.waitState(state);
    }

    @Test
    public void newStoryReachesTheMapTalkAndMatchOfStageOne() {
        toMainMenu();
        set("hasSaveData", 0);
        GameHarness.set("selectedArea", new Integer(0));
        GameHarness.press(-5);
        GameHarness.waitState(6);
        GameHarness.press(-5);
        GameHarness.waitState(17);
        GameHarness.press(-7);
        GameHarness.waitState(16);
        GameHarness.press(-5);
        GameHarness.waitState(18);
        assertEquals(1, GameCanvas.currentPlotStage);
        // The talk's end loads the match; loading goes on to the offer by itself.
        talkTo(25);
        GameHarness.dealWithoutOffer();
        assertEquals(2000, GameHarness.get("opponentMoney"));
    }

    @Test
    public void aWinOpensTheNextStageOnTheMapAndALossDoesNot() {
        toTable(7);
        set("level7Status", 0);
        endMatch(false);
        assertEquals(7, GameCanvas.reachedStage);
        assertEquals((byte) 1, GameHarness.get("level7Status"));
        talkTo(16);
        GameHarness.press(-5);
        // Stage 7 again, lost: its talk is replayed, not the match.
        GameHarness.waitState(28);
        talkTo(16);

        toTable(7);
        set("level7Status", 0);
        // unlocked[6] is cleared so the win is what sets it again.
        ScriptData.unlocked[6] = false;
        endMatch(true);
        // ScriptData's stage-7 win sets the opponent counter aiLevel to 7; reachedStage must stay 8.
        assertEquals(8, GameCanvas.reachedStage);
        assertTrue(ScriptData.unlocked[6]);
        talkTo(16);
        GameHarness.press(-5);
        // State 18 then shows the talk of stage 8.
        GameHarness.waitState(18);
        assertEquals(8, GameCanvas.currentPlotStage);
    }

    @Test
    public void aSaveIsReadBackAfterARestart() {
        toTable(2);
        set("level1Status", 2);
        // The paid save writes the records and sets saveDate.
        GameHarness.paidSave();
        String date = (String) GameHarness.get("saveDate");
        // The date must differ from 00/00/00, the value written back below before the restart.
        assertTrue(!date.equals("00/00/00"));

        // Restart: the in-memory progress is gone, the records stay, the start-up path runs.
        toMainMenu();
        set("hasSaveData", 0);
        GameCanvas.reachedStage = 1;
        GameCanvas.currentPlotStage = 1;
        set("level1Status", 0);
        GameHarness.set("money", new Integer(2000));
        GameHarness.set("saveDate", "00/00/00");
        // initGame reads the records again, as at start-up.
        GameHarness.call("initGame", new Object[0]);
        GameHarness.settle();

        GameHarness.press(-5);
        GameHarness.waitState(6);
        GameHarness.press(-5);
        GameHarness.waitState(5);
        GameHarness.press(-7);
        GameHarness.waitState(6);
        // DOWN then FIRE picks the next entry, and state 19 shows the progress read back.
        GameHarness.press(-2);
        GameHarness.press(-5);
        GameHarness.waitState(19);
        assertEquals(2, GameCanvas.reachedStage);
        assertEquals(2, GameCanvas.currentPlotStage);
        assertEquals((byte) 2, GameHarness.get("level1Status"));
        // The money comes back as 1400, the amount the save held, not the 2000 written after it.
        assertEquals(1400, GameHarness.get("money"));
        assertEquals(date, GameHarness.get("saveDate"));
        GameHarness.press(-5);
        GameHarness.waitState(25);
        assertEquals(2, GameCanvas.currentPlotStage);
    }

    @Test
    public void theTalkMarkersParseOnEveryDialogueLine() {
        GameHarness.start();
        byte aiLevel = GameCanvas.aiLevel;
        // aiLevel and unlocked are copied and restored in finally, so later tests start from the
        // values the game had.
        boolean[] unlocked = (boolean[]) ScriptData.unlocked.clone();
        try {
            for (int stage = 1; stage <= 10; stage++) {
                for (int won = 0; won < 2; won++) {
                    // Covers each stage's dialogue for both a loss and a win, then its talk file.
                    ScriptData.loadDialogue((byte) stage, won == 1);
                    parse(ScriptData.dialogueLines);
                }
                parse((String[]) GameHarness.call("readLines", new Object[] {"/talk/talk_" + stage + ".txt"}));
            }
        } finally {
            GameCanvas.aiLevel = aiLevel;
            ScriptData.unlocked = unlocked;
            GameCanvas.currentTalkId = -1;
        }
    }

    private static void parse(String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            // scannedMarkers is cleared before each line so every line is scanned on its own, and
            // cleared once more at the end.
            GameHarness.set("scannedMarkers", null);
            GameHarness.call("scanMarkers", new Object[] {lines[i]});
        }
        GameHarness.set("scannedMarkers", null);
    }
}
