/*
 * Checks the canvas's frame-based key states, the gradient fill and the landscape notice on the
 * game running in MicroEmulator. Before each test the frame loop is hidden, so only the test's own
 * advanceKeys calls move the key states on; afterwards the keys are cleared and the loop runs
 * again. Each key assertion depends on the exact number of advances made before it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EngineTest {

    GameScreen screen;

    @Before
    public void pauseLoop() throws Exception {
        // Emu.start keeps one screen in a static field, so every test class drives the same
        // running MIDlet.
        screen = Emu.start();
        GameCanvas.hidden = true; // the frame loop leaves the keys to the test
        Thread.sleep(3 * GameCanvas.FRAME_MS);
        GameCanvas.clearKeys();
        // One advance after clearing, so that no earlier press can show up as new in the first
        // assertion.
        GameCanvas.advanceKeys();
    }

    @After
    public void resumeLoop() {
        GameCanvas.clearKeys();
        GameCanvas.hidden = false;
    }

    @Test
    public void keyStatesAcrossFrames() {
        // Keys.LEFT lands in slot 3: -1 on the frame of the press, 1 while held, 0 after the
        // release.
        screen.keyPressed(Keys.LEFT);
        GameCanvas.advanceKeys();
        assertEquals(-1, GameCanvas.keyStates[3]);
        assertEquals(3, GameCanvas.getPressedKey());
        GameCanvas.advanceKeys();
        assertEquals(1, GameCanvas.keyStates[3]);
        assertFalse(GameCanvas.isKeyRepeated(3));
        GameCanvas.advanceKeys();
        GameCanvas.advanceKeys();
        GameCanvas.advanceKeys();
        // Five advances since the press: the press frame, then four held frames, the last of which
        // reports a repeat.
        assertTrue("every fourth held frame repeats", GameCanvas.isKeyRepeated(3));
        assertTrue(GameCanvas.isKeyHeld(3));
        assertEquals(-1, GameCanvas.getPressedKey());
        screen.keyReleased(Keys.LEFT);
        GameCanvas.advanceKeys();
        assertEquals(0, GameCanvas.keyStates[3]);
        assertTrue(GameCanvas.isKeyReleased(3));
        GameCanvas.advanceKeys();
        assertFalse(GameCanvas.isKeyReleased(3));

        // '7' maps to slot 13, and a press and release between two advances still counts as a
        // press.
        screen.keyPressed('7');
        screen.keyReleased('7');
        GameCanvas.advanceKeys();
        assertEquals("a tap shorter than a frame still counts", 13, GameCanvas.getPressedKey());
        // A pushed key is down for a single frame and clears on the next advance without any
        // release.
        GameCanvas.pushKey(17);
        GameCanvas.advanceKeys();
        assertTrue(GameCanvas.isKeyPressed(17));
        GameCanvas.advanceKeys();
        assertFalse(GameCanvas.isKeyDown(17));
    }

    @Test
    public void gradientStepsOncePerBandTowardsTheEndColour() {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 64);
        GraphicsUtil.fillGradient(image.getGraphics(), 0, 0, 240, 64, 0x0CC48A, 0x097E59); // the table's background
        int[] column = new int[64];
        image.getRGB(column, 0, 1, 0, 0, 1, 64);
        assertEquals("the bottom band", 0x0CC48A, column[63] & 0xFFFFFF);
        // From 0x0CC48A to 0x0C866B green drops 0x3E (62 = 31 × 2) and blue drops 0x1F (31), so
        // the fill takes 31 steps.
        assertEquals("the top band, 31 steps of green -2 and blue -1 up", 0x0C866B, column[0] & 0xFFFFFF);
    }

    @Test
    public void landscapeShowsNoticeUntilPortraitAgain() {
        int before = GameCanvas.state;
        // When the width is greater than the height, state 22 shows; back in portrait, the state
        // from before returns.
        screen.sizeChanged(800, 480);
        assertEquals(22, GameCanvas.state);
        screen.sizeChanged(480, 800);
        assertEquals(before, GameCanvas.state);
    }
}
