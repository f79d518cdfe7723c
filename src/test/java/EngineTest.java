import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class EngineTest {

    GameScreen screen;

    @Before
    public void pauseLoop() throws Exception {
        screen = Emu.start();
        GameCanvas.hidden = true; // the frame loop leaves the keys to the test
        Thread.sleep(3 * GameCanvas.FRAME_MS);
        GameCanvas.clearKeys();
        GameCanvas.advanceKeys();
    }

    @After
    public void resumeLoop() {
        GameCanvas.clearKeys();
        GameCanvas.hidden = false;
    }

    @Test
    public void keyStatesAcrossFrames() {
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
        assertTrue("every fourth held frame repeats", GameCanvas.isKeyRepeated(3));
        assertTrue(GameCanvas.isKeyHeld(3));
        assertEquals(-1, GameCanvas.getPressedKey());
        screen.keyReleased(Keys.LEFT);
        GameCanvas.advanceKeys();
        assertEquals(0, GameCanvas.keyStates[3]);
        assertTrue(GameCanvas.isKeyReleased(3));
        GameCanvas.advanceKeys();
        assertFalse(GameCanvas.isKeyReleased(3));

        screen.keyPressed('7');
        screen.keyReleased('7');
        GameCanvas.advanceKeys();
        assertEquals("a tap shorter than a frame still counts", 13, GameCanvas.getPressedKey());
        GameCanvas.pushKey(17);
        GameCanvas.advanceKeys();
        assertTrue(GameCanvas.isKeyPressed(17));
        GameCanvas.advanceKeys();
        assertFalse(GameCanvas.isKeyDown(17));
    }

    @Test
    public void textSetsLoadAndSwitch() {
        GameCanvas.loadTexts("/EN", 0);
        assertEquals("Back", GameCanvas.getText(5));
        GameCanvas.loadTexts("/EN", 1);
        assertEquals("Exit", GameCanvas.getText((short) 12));
        assertEquals("", GameCanvas.getText(100000));
    }

    @Test
    public void packEntriesAndTypedObjects() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        d.write(new byte[] {9, 8, 7});
        d.writeByte(3); // int[][]
        d.writeInt(2);
        d.writeInt(1);
        d.writeInt(-5);
        d.writeInt(2);
        d.writeInt(6);
        d.writeInt(70000);
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pack);
        p.writeInt(2);
        p.writeInt(0);
        p.writeInt(3);
        p.writeInt(body.size());
        p.write(body.toByteArray());
        GameCanvas.pack = pack.toByteArray();
        assertArrayEquals(new byte[] {9, 8, 7}, GameCanvas.readBytes(0));
        int[][] rows = (int[][]) GameCanvas.readObject(1);
        assertArrayEquals(new int[] {-5}, rows[0]);
        assertArrayEquals(new int[] {6, 70000}, rows[1]);
        GameCanvas.closePack();
    }

    @Test
    public void recordRoundTrip() {
        assertNull(GameCanvas.loadRecord("engine-test"));
        byte[] data = new byte[8];
        GameCanvas.writeInt(data, 2, -123456);
        GameCanvas.saveRecord("engine-test", data);
        GameCanvas.saveRecord("engine-test", data);
        assertEquals(-123456, GameCanvas.readInt(GameCanvas.loadRecord("engine-test"), 2));
    }

    @Test
    public void landscapeShowsNoticeUntilPortraitAgain() {
        int before = GameCanvas.state;
        screen.sizeChanged(800, 480);
        assertEquals(22, GameCanvas.state);
        screen.sizeChanged(480, 800);
        assertEquals(before, GameCanvas.state);
    }
}
