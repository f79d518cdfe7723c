import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;

import org.microemu.MIDletBridge;

/** Starts the game in MicroEmulator's headless mode inside the test's JVM and drives its canvas. */
final class Emu {

    /**
     * Shared by every test class in the JVM: the MIDlet is started once and then reused.
     */
    static GameScreen screen;

    static synchronized GameScreen start() throws Exception {
        if (screen == null) {
            String jad = new java.io.File(Emu.class.getResource("/holdem.jad").toURI()).getPath(); // the jar's manifest entries
            // The system class loader lets the tests read and set the same static GameCanvas and
            // GameScreen fields the game runs on.
            org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "GloftMIDP"});
            // Polls at most 200 times 50 ms, about ten seconds; screen stays null if no canvas
            // appears, and callers then fail on it.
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
        // Only sleep time is counted, so the real wait can run longer than ms.
        for (int t = 0; t < ms && GameCanvas.state != state; t += 20) Thread.sleep(20);
        return GameCanvas.state == state;
    }

    /** one key press and release, held for two frames */
    static void press(int keyCode) throws Exception {
        screen.keyPressed(keyCode);
        // Held two frames so the frame loop sees the key down; the three frames after give the
        // game time to act before the next press.
        Thread.sleep(2 * GameCanvas.FRAME_MS);
        screen.keyReleased(keyCode);
        Thread.sleep(3 * GameCanvas.FRAME_MS);
    }

    static void press(int... keyCodes) throws Exception {
        for (int k : keyCodes) press(k);
    }

    /** a pointer tap at device pixels (the 240x320 frame is shown at twice its size) */
    static void touch(int x, int y) throws Exception {
        screen.pointerPressed(x, y);
        Thread.sleep(2 * GameCanvas.FRAME_MS);
        screen.pointerReleased(x, y);
        Thread.sleep(3 * GameCanvas.FRAME_MS);
    }

    /** the start as a player goes through it: the sound question, the title, the main menu */
    static void boot() throws Exception {
        start();
        assertTrue("sound question", waitState(5, 20000));
        press(Keys.LEFT);
        press(-5);
        assertTrue("title", waitState(7, 5000));
        press(-5);
        assertTrue("main menu", waitState(9, 5000));
    }

    /**
     * Brings the game to the main menu (top state 9, script row 0, first row selected): through
     * the start when the game is not past it, else by reloading the menus as the portal page does
     * when it is left.
     */
    static void menu() throws Exception {
        // Below top state 8 the start is not done yet, so it is walked once.
        if (screen == null || GameCanvas.state < 8) boot();
        // These clear what an earlier test may have left: a paused loop or an open message.
        GameCanvas.hidden = false;
        GameScreen.messageOpen = false;
        GameScreen.messageText = null;
        if (GameCanvas.state != 9 || row() != 0 || screen.selectedRow != 0) {
            screen.menuLoadReason = 1;
            screen.setState(8);
            Thread.sleep(2 * GameCanvas.FRAME_MS);
            // The result is not checked here; a later assertion on row() fails instead.
            waitState(9, 5000);
        }
        // Byte 368 of the stored game is the flag that makes the menus offer to resume.
        if (screen.recordBytes != null) screen.recordBytes[368] = 0; // no stored game unless a test makes one
        Thread.sleep(2 * GameCanvas.FRAME_MS);
    }

    /** from the loading screen, once it is done, on to the table */
    static boolean table() throws Exception {
        // Waits up to ten seconds for loading step 24 before the confirm key.
        for (int t = 0; t < 10000 && screen.loadingStep < 24; t += 20) Thread.sleep(20);
        press(-5);
        return waitState(16, 5000);
    }

    /** waits for the player's choice of action, skipping the computer turns; says where the game stands if it does not come */
    static void turn(String what) throws Exception {
        // Up to two minutes; each pass answers the one screen that would otherwise hold the hand
        // up.
        for (int t = 0; t < 120000; t += 20) {
            if (myTurn()) return;
            if (screen.tableState == 12) press(-5);
            if (screen.tableState == 1 && screen.introRunning) press(Keys.BACK); // skips the meeting of the opponents
            if (screen.tableState == 18) press(Keys.SELECT); // the tutorial, on the first turn
            Thread.sleep(20);
        }
        throw new AssertionError(what + ": top " + GameCanvas.state + " table " + screen.tableState + " sub " + screen.subState
                + " menu " + screen.tableMenuOpen + " row " + row() + " intro " + screen.introRunning + " ready " + screen.readyToAdvance
                + " round over " + screen.roundOver + " hand " + screen.board.handNumber);
    }

    static boolean myTurn() {
        return screen.tableState == 8 && screen.board.currentPlayer() == screen.humanPlayer && screen.subState == 0 && GameScreen.actionHelpSeen;
    }

    /** the script row on top of the menu stack */
    static int row() {
        // screenDepth is the index of the top entry, not the stack's size.
        return screen.screenStack[screen.screenDepth];
    }

    /** calls one of GameScreen's private methods by name and argument count */
    static Object call(String name, Object... args) throws Exception {
        // The first declared method with this name and argument count wins; invoke unboxes
        // primitive arguments.
        for (Method m : GameScreen.class.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                return m.invoke(screen, args);
            }
        throw new NoSuchMethodException(name);
    }
}
