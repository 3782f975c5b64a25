import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void startReachesTheMainMenu() {
        GameHarness.start();
        GameHarness.waitState(1);
        GameHarness.press(-7);
        GameHarness.waitFor("the title", new GameHarness.Check() {
            public boolean done() {
                return ScriptData.mode == 31;
            }
        });
        GameHarness.press(-5);
        GameHarness.waitState(4);
        assertEquals(4, ScriptData.mode);
    }
}
