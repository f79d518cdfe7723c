import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/** Starts the game in MicroEmulator's headless mode inside the test's JVM and drives its canvas. */
final class Emu {

    static GameScreen screen;

    static synchronized GameScreen start() throws Exception {
        if (screen == null) {
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "GloftMIDP"});
            for (int i = 0; i < 200 && screen == null; i++) {
                Thread.sleep(50);
                if (MIDletBridge.getCurrentMIDlet() != null)
                    screen = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            }
        }
        return screen;
    }

    /** waits until the top state is `state`, pressing nothing; false on time-out */
    static boolean waitState(int state, int ms) throws Exception {
        for (int t = 0; t < ms && GameCanvas.state != state; t += 20) Thread.sleep(20);
        return GameCanvas.state == state;
    }

    /** one key press and release, held for two frames */
    static void press(int keyCode) throws Exception {
        screen.keyPressed(keyCode);
        Thread.sleep(2 * GameCanvas.FRAME_MS);
        screen.keyReleased(keyCode);
        Thread.sleep(3 * GameCanvas.FRAME_MS);
    }
}
