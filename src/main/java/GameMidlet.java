/*
 * Starts the game as a MIDlet. The constructor creates one GameCanvas and publishes it and itself
 * through static fields, startApp hands control to the canvas, and destroyApp releases the display
 * before reporting the MIDlet destroyed.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

    public static GameMidlet instance;

    public static GameCanvas theGame;

    public GameMidlet() {
        instance = this;
        theGame = new GameCanvas();
    }

    public void startApp() throws MIDletStateChangeException {
        theGame.showNotify();
    }

    /**
     * Asks the platform to open a fixed web address; a failure is only printed.
     */
    public void showWap() {
        try {
            platformRequest("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void destroyApp(boolean unconditional)
            throws MIDletStateChangeException {
        GameCanvas.releaseDisplay();
        notifyDestroyed();
    }

    public void pauseApp() {
    }
}
