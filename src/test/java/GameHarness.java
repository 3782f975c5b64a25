import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Runs the MIDlet once per test JVM in MicroEmulator's headless host (record stores in memory)
 * and lets a test press keys and read the canvas as the player's session goes on.
 */
public final class GameHarness {

    private GameHarness() {
    }

    /**
     * Synchronized so that concurrent callers start only one host.
     */
    public static synchronized GameCanvas start() {
        if (GameMidlet.theGame == null) {
            Thread host = new Thread(new Runnable() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "GameMidlet"});
                }
            });
            // As a daemon, the host does not keep the JVM alive after the tests.
            host.setDaemon(true);
            host.start();
            waitFor("the canvas", new Check() {
                public boolean done() {
                    // A non-zero state shows the canvas has made its first state switch.
                    return GameMidlet.theGame != null && ScriptData.gameState != 0;
                }
            });
        }
        return GameMidlet.theGame;
    }

    public interface Check {
        boolean done() throws Exception;
    }

    public static void waitFor(String what, Check check) {
        // A 60 second limit. The message names the current state, to help place a hang.
        long end = System.currentTimeMillis() + 60000L;
        try {
            while (!check.done()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what + " (state " + ScriptData.gameState + ")");
                }
                Thread.sleep(20L);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the screen transition has ended and the keys are no longer locked. */
    public static void settle() {
        waitFor("the transition", new Check() {
            public boolean done() {
                return GameCanvas.transitionType == -1 && GameCanvas.waitTicks == 0L;
            }
        });
        sleep(120L);
    }

    public static void waitState(final int state) {
        waitFor("state " + state, new Check() {
            public boolean done() {
                return ScriptData.gameState == state;
            }
        });
        settle();
    }

    /** Presses and releases a key as the phone's keypad would, on the display's event thread. */
    public static void press(final int keyCode) {
        // Keys pressed during a transition or key lock could be lost, so the press waits for them
        // to end.
        settle();
        serially(new Runnable() {
            public void run() {
                GameMidlet.theGame.keyPressed(keyCode);
            }
        });
        // The pause keeps the key down between the press and the release events.
        sleep(150L);
        serially(new Runnable() {
            public void run() {
                GameMidlet.theGame.keyReleased(keyCode);
            }
        });
        sleep(150L);
    }

    /** Answers the start-up screens with keys until the main menu shows. */
    public static void toMenu() {
        start();
        while (ScriptData.gameState != 4) {
            int mode = ScriptData.gameState;
            // States 1, 33 and 31 are answered with keys. Any other state is left through go(4).
            if (mode == 1 || mode == 33 || mode == 31) {
                press(mode == 1 ? -7 : -5);
            } else {
                go(4);
            }
        }
        settle();
    }

    /**
     * Moves to a screen through the canvas's own state switch, as its callers do, on the display's
     * event thread so that no frame is painted half-way through.
     */
    public static void go(final int state) {
        settle();
        serially(new Runnable() {
            public void run() {
                // The old state is left before the new one is set, as the canvas's own callers do.
                call("leaveState", new Object[] {new Integer(ScriptData.gameState)});
                call("setGameState", new Object[] {new Byte((byte) state)});
            }
        });
        waitState(state);
    }

    /** Runs the change on the display's event thread, between two frames, and waits for it. */
    public static void serially(final Runnable change) {
        // An array lets the anonymous Runnable set the flag, since a captured local must be final.
        final boolean[] done = new boolean[1];
        javax.microedition.lcdui.Display.getDisplay(GameMidlet.instance).callSerially(new Runnable() {
            public void run() {
                change.run();
                done[0] = true;
            }
        });
        waitFor("the change", new Check() {
            public boolean done() {
                return done[0];
            }
        });
    }

    /** From the end of loading, the offer before the first round declined, to the table. */
    public static void dealWithoutOffer() {
        waitState(25);
        press(-5);
        waitState(26);
        press(-7);
        waitState(11);
    }

    /** With 1500 in the purse, 局间存盘 from the in-game menu, back to that menu after it. */
    public static void paidSave() {
        serially(new Runnable() {
            public void run() {
                set("money", new Integer(1500));
                call("setGameState", new Object[] {new Byte((byte) 21)});
            }
        });
        waitState(21);
        press(-2);
        press(-5);
        waitState(27);
        press(-5);
        press(-7);
        waitState(21);
    }

    /**
     * Ends the match on the score screen of a hand won by the player if `won`, else lost: both
     * purses are set so that confirming the hand ends the match, then OK is pressed.
     */
    public static void endMatch(final boolean won) {
        serially(new Runnable() {
            public void run() {
                Table table = GameMidlet.theGame.table;
                table.phase = 30;
                table.moneyAnimDone = true;
                Table.playerLost = !won;
                table.winnerSeat = won ? 0 : 1;
                table.pendingScore = 20000;
                table.scoreBase = 20000;
                set("money", new Integer(won ? 2000 : 0));
                call("setGameState", new Object[] {new Byte((byte) 13)});
            }
        });
        waitState(13);
        press(-5);
    }

    public static Object get(String name) {
        try {
            // getDeclaredField sees only fields declared in GameCanvas itself, not inherited ones.
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(GameMidlet.theGame);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(String name, Object value) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(GameMidlet.theGame, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static Object call(String name, Object[] args) {
        try {
            Method[] all = GameCanvas.class.getDeclaredMethods();
            for (int i = 0; i < all.length; i++) {
                // Takes the first method with this name and number of parameters.
                // getDeclaredMethods has no fixed order, so overloads of equal arity are
                // ambiguous.
                if (all[i].getName().equals(name) && all[i].getParameterTypes().length == args.length) {
                    all[i].setAccessible(true);
                    return all[i].invoke(GameMidlet.theGame, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (Exception e) {
            // Exceptions thrown inside the method arrive wrapped in InvocationTargetException.
            throw new RuntimeException(e);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }
}
