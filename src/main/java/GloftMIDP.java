import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet that the phone starts: it shows the one GameScreen and runs its frame loop. */
public class GloftMIDP extends MIDlet {

    GameScreen screen;

    protected void startApp() {
        // startApp runs again after every pause, so the screen is built only once and is later
        // just shown again.
        if (screen == null) {
            screen = new GameScreen(this, Display.getDisplay(this));
        } else {
            screen.onShow();
        }
        Display.getDisplay(this).setCurrent(screen);
        screen.start();
    }

    protected void pauseApp() {
        if (screen != null) screen.onHide();
    }

    protected void destroyApp(boolean unconditional) {
        if (screen != null) screen.onDestroy();
    }

    /** ends the MIDlet: the exit of the game */
    void exit() {
        GameCanvas.running = false;
        notifyDestroyed();
    }
}
