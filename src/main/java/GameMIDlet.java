/*
 * MIDlet entry point. The constructor stores the singleton, creates the canvas and starts a thread
 * that repaints it forever every frameDelay milliseconds. startApp puts the canvas on screen, and
 * the two link methods hand a URL to platformRequest and print any failure.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
    private GameCanvas canvas;
    private Thread thread;
    
    static GameMIDlet instance;
    /**
     * The thread sleeps for this many milliseconds before each repaint.
     */
    static short frameDelay = 30;

    public final void openPortal() {
        try {
            platformRequest("http://go.portal.example/gcomm1/portal/spchannel.do?url=http://games.portal.example/wap/s.do?j=3channel");
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    public final void openLinkByIndex(int index) {
        try {
            // Builds a property key that counts from 1, so index 0 reads the "Tj1Url" application
            // property.
            String linkKey = "Tj" + (index + 1) + "Url";
            String url = getAppProperty(linkKey);
            platformRequest(url);
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
    }

    public GameMIDlet() {
        instance = this;
        canvas = new GameCanvas();
        thread = new Thread(this);
        thread.start();
    }

    public void startApp() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        // Clearing the singleton means any later call through instance, including a second
        // exitApp, has no object to use.
        instance = null;
    }

    public void run() {
        while (true) {
            try {
                // Any exception in the sleep or the repaint is swallowed, so the loop keeps
                // running.
                Thread.sleep(frameDelay);
                canvas.repaint();
            } catch (Exception e) {
            }
        }

    }
}
