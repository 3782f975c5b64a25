/*
 * Starts the game fresh and checks that FIRE on the music prompt in state 1 enables music, starts
 * MidiPlayer on track 0, and keeps it playing into the main menu in state 4. midi reads
 * MidiPlayer's private static fields.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {

    @Test
    public void yesTurnsTheMusicOnAndTheStartReachesTheMainMenu() throws Exception {
        GameHarness.start();
        GameHarness.waitState(1);
        // No player exists before the prompt is answered.
        assertNull(midi("player"));
        GameHarness.press(-5);
        GameHarness.waitState(31);
        assertEquals(Boolean.TRUE, GameHarness.get("musicEnabled"));
        assertEquals(new Integer(0), midi("trackIndex"));
        assertEquals(Player.STARTED, ((Player) midi("player")).getState());
        GameHarness.press(-5);
        GameHarness.waitState(4);
        assertEquals(Player.STARTED, ((Player) midi("player")).getState());
    }

    private static Object midi(String name) throws Exception {
        Field f = MidiPlayer.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
