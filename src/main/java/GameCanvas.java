import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The engine base: the frame loop, the 240x320 frame that the game draws into (shown at twice
 * its size, with two keypad rows of taps under it, whose taps handleSoftKeys reads each frame), the key slots, the text sets, the packs and
 * the record store.
 *
 * Text set N of a language is the UTF-8 resource dataPath + language + N ("/0/EN1"): one text a
 * line, line i holding text i, "\n" standing for a line break. A pack ("/1" ... "/12") is an int
 * count, count + 1 int offsets of its entries from the end of that header, then the entries
 * (big-endian). A typed entry starts with its type: 0 byte[], 1 int[], 2 byte[][], 3 int[][];
 * then an int length and the elements (for the 2-D types an int count, then each row as a 1-D one).
 */
public abstract class GameCanvas extends Canvas implements Runnable {

    static final int FRAME_MS = 50;

    public static Graphics graphics;
    public static Display display;
    /** the top state that GameScreen.setState stores */
    public static int state;
    public static int frameTime;
    public static int frameCounter;
    /** per key slot: negative on the frame the key goes down, then counting up while it is held */
    public static int[] keyStates = new int[20];
    /** set for one frame after the canvas was hidden and shown again */
    public static boolean wasPaused;
    public static boolean interrupted;

    static Image frame;
    static boolean[] keyDown = new boolean[20];
    static boolean[] keyHit = new boolean[20];
    static boolean[] keyUp = new boolean[20];
    static Hashtable keyMap = new Hashtable();
    static Random rnd = new Random();
    static String dataPath = "";
    static String encoding = "UTF-8";
    static String[] textSet = new String[0];
    static byte[] pack;
    static int landscapeState = -1;
    static boolean hidden;
    static boolean running;
    Object midlet;

    protected GameCanvas(Object midlet, Object display) {
        this.midlet = midlet;
        GameCanvas.display = (Display) display;
        setFullScreenMode(true);
        frame = Image.createImage(240, 320);
        graphics = frame.getGraphics();
    }

    public abstract void updateState() throws Exception;

    public abstract void update();

    public abstract void handleSoftKeys();

    /** starts the frame loop in its own thread */
    final void start() {
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    public void run() {
        long last = System.currentTimeMillis();
        while (running) {
            long now = System.currentTimeMillis();
            // This is the real time since the last frame, including the sleep; the first frame
            // gets about 0.
            frameTime = (int) (now - last);
            last = now;
            frame();
            long rest = FRAME_MS - (System.currentTimeMillis() - now);
            try {
                // The sleep is at least 5 ms even when a frame overruns, so the event thread still
                // gets time.
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** one frame: key states, taps, the top state machine, then the screen */
    final void frame() {
        // While hidden, no frame counts or repaints happen, and keys were cleared in onHide.
        if (hidden) return;
        advanceKeys();
        frameCounter++;
        try {
            handleSoftKeys();
            update();
            updateState();
        } catch (Throwable t) {
            System.err.println("frame " + frameCounter + " in state " + state + ": " + t);
            t.printStackTrace();
        }
        // These are cleared after the updates, so a flag set by onShow is seen for exactly one
        // frame.
        wasPaused = false;
        interrupted = false;
        repaint();
        // This waits until paint has copied the frame, so the next frame does not draw into it
        // while it is being copied.
        serviceRepaints();
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Only what fits at double size is shown: a 480x640 canvas shows the whole 240x320 frame,
        // a 240x320 one only its top-left 120x160.
        int w = Math.min(frame.getWidth(), getWidth() / 2), h = Math.min(frame.getHeight(), getHeight() / 2);
        int[] row = new int[w];
        int[] big = new int[w * 2];
        for (int y = 0; y < h; y++) {
            frame.getRGB(row, 0, w, 0, y, w, 1);
            // Each pixel is doubled across, and the row is drawn twice for the height.
            for (int x = 0; x < w; x++) big[2 * x] = big[2 * x + 1] = row[x];
            g.drawRGB(big, 0, w * 2, 0, 2 * y, w * 2, 1, false);
            g.drawRGB(big, 0, w * 2, 0, 2 * y + 1, w * 2, 1, false);
        }
    }

    protected void sizeChanged(int w, int h) {
        // landscapeState keeps the state to return to once the canvas is taller than wide again.
        if (w > h && state != 22) {
            landscapeState = state;
            state = 22;
            frame = Image.createImage(400, 240);
            // graphics is replaced, so later drawing goes into the new frame image.
            graphics = frame.getGraphics();
        } else if (w <= h && state == 22) {
            state = landscapeState;
            frame = Image.createImage(240, 320);
            graphics = frame.getGraphics();
            onShow();
        }
    }

    protected void showNotify() {
        // The hidden flag makes repeated show or hide notices do nothing.
        if (hidden) onShow();
    }

    protected void hideNotify() {
        if (!hidden) onHide();
    }

    public void onHide() {
        hidden = true;
        clearKeys();
    }

    public void onShow() {
        hidden = false;
        wasPaused = true;
        interrupted = true;
    }

    public void onDestroy() {
        running = false;
        ((GloftMIDP) midlet).exit();
    }

    // ---- keys ----

    static void clearKeyMap() {
        keyMap.clear();
    }

    /** maps a raw key code to a slot; with gameKey the code's game action maps there too */
    static void mapKey(boolean gameKey, int key, int slot) {
        keyMap.put(new Integer(key), new Integer(gameKey ? -slot : slot));
    }

    static void configureSoftkeys(boolean on, int key, int slot) {
        if (on) mapKey(false, key, slot);
    }

    final int slotOf(int keyCode) {
        Integer slot = (Integer) keyMap.get(new Integer(keyCode));
        // abs is needed because game-key mappings are stored as negative slots.
        if (slot != null) return Math.abs(slot.intValue());
        int action;
        try {
            // getGameAction throws on a code with no game action, and such a key is ignored.
            action = getGameAction(keyCode);
        } catch (Exception e) {
            return -1;
        }
        // Only codes -1 to -5 can pass their slot on by game action, and only when mapped with
        // gameKey.
        for (int code = -1; code >= -5; code--) {
            slot = (Integer) keyMap.get(new Integer(code));
            if (slot != null && slot.intValue() < 0 && getGameAction(code) == action) return -slot.intValue();
        }
        return -1;
    }

    protected void keyPressed(int keyCode) {
        int slot = slotOf(keyCode);
        if (slot < 0) return;
        // keyMap is the one lock shared by the event thread here and advanceKeys in the frame
        // thread.
        synchronized (keyMap) {
            keyDown[slot] = true;
            // keyHit keeps a press that is released before the next frame, so a quick tap still
            // shows up as pressed.
            keyHit[slot] = true;
        }
    }

    protected void keyReleased(int keyCode) {
        int slot = slotOf(keyCode);
        if (slot < 0) return;
        synchronized (keyMap) {
            keyDown[slot] = false;
        }
    }

    static void advanceKeys() {
        synchronized (keyMap) {
            for (int i = 0; i < keyStates.length; i++) {
                keyUp[i] = false;
                if (keyHit[i]) {
                    // Sequence for a key held over frames: -1, 1, 2, 3 ... and then 0 with keyUp
                    // set. A tap released before the frame gives -1, then 0 with keyUp.
                    keyStates[i] = -1;
                } else if (keyDown[i]) {
                    keyStates[i] = keyStates[i] < 0 ? 1 : keyStates[i] + 1;
                } else {
                    // keyUp is true for the one frame after a release.
                    keyUp[i] = keyStates[i] != 0;
                    keyStates[i] = 0;
                }
                keyHit[i] = false;
            }
        }
    }

    /** a keypad tap: the slot counts as pressed on the next frame */
    static void pushKey(int slot) {
        synchronized (keyMap) {
            // Only keyHit is set, so a tap counts as pressed for one frame and as released on the
            // frame after.
            keyHit[slot] = true;
        }
    }

    static void releaseKey(int slot) {
        synchronized (keyMap) {
            // The slot goes straight to 0, with no keyUp frame.
            keyStates[slot] = 0;
            keyDown[slot] = false;
            keyHit[slot] = false;
        }
    }

    static void clearKeys() {
        for (int i = 0; i < keyStates.length; i++) releaseKey(i);
    }

    /** the lowest slot pressed on this frame, or -1 */
    static int getPressedKey() {
        // When several slots are pressed on the same frame, the lowest wins.
        for (int i = 0; i < keyStates.length; i++) if (keyStates[i] < 0) return i;
        return -1;
    }

    static boolean isKeyDown(int slot) {
        return keyStates[slot] != 0;
    }

    static boolean isKeyPressed(int slot) {
        return keyStates[slot] < 0;
    }

    static boolean isKeyHeld(int slot) {
        return keyStates[slot] > 0;
    }

    static boolean isKeyReleased(int slot) {
        return keyUp[slot];
    }

    static boolean isKeyRepeated(int slot) {
        // True on the press frame, then on held counts 4, 8, 12 ...; at 50 ms frames this is about
        // every 200 ms.
        return keyStates[slot] < 0 || keyStates[slot] > 0 && (keyStates[slot] & 3) == 0;
    }

    // ---- drawing ----

    static int screenWidth() {
        // This stays 240 even while the landscape frame is 400 wide.
        return 240;
    }

    static int screenHeight() {
        return 320;
    }

    static void setColor(int rgb) {
        graphics.setColor(rgb);
    }

    static void fillRect(int x, int y, int w, int h) {
        graphics.fillRect(x, y, w, h);
    }

    static void drawRect(int x, int y, int w, int h) {
        graphics.drawRect(x, y, w, h);
    }

    static void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    static void drawImage(Image image, int x, int y, int anchor) {
        graphics.drawImage(image, x, y, anchor);
    }

    // ---- textSet ----

    static void setDataPath(String path) {
        dataPath = path;
    }

    static void setEncoding(String name) {
        encoding = name;
    }

    /** loads text set `set` of language `lang`; getText then reads it */
    static void loadTexts(String lang, int set) {
        try {
            // If the resource or its decoding fails, the error is logged and the previous text set
            // stays.
            String all = new String(readResource(dataPath + lang + set), encoding);
            java.util.Vector lines = new java.util.Vector();
            int start = 0;
            // With <=, a file that ends in a newline gets a trailing empty text, and an empty file
            // gets one empty text.
            while (start <= all.length()) {
                int end = all.indexOf('\n', start);
                if (end < 0) end = all.length();
                StringBuffer line = new StringBuffer();
                for (int i = start; i < end; i++) {
                    char c = all.charAt(i);
                    // A backslash at the end of a line, or before any other character, is kept as
                    // it is.
                    if (c == '\\' && i + 1 < end && all.charAt(i + 1) == 'n') {
                        line.append('\n');
                        i++;
                    } else if (c != '\r') {
                        line.append(c);
                    }
                }
                lines.addElement(line.toString());
                start = end + 1;
            }
            textSet = new String[lines.size()];
            lines.copyInto(textSet);
        } catch (Exception e) {
            System.err.println("text set " + lang + set + ": " + e);
        }
    }

    static String getText(int id) {
        // An id out of range, or any id before a set is loaded, gives the empty string.
        return id >= 0 && id < textSet.length ? textSet[id] : "";
    }

    // ---- packs ----

    static byte[] readResource(String name) throws Exception {
        InputStream in = GameCanvas.class.getResourceAsStream(name);
        if (in == null) throw new Exception("no resource " + name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    static void openPack(String name) throws Exception {
        pack = readResource(name);
    }

    static void closePack() {
        pack = null;
    }

    /** the raw bytes of entry i of the open pack */
    static byte[] readBytes(int i) {
        int count = readInt(pack, 0);
        // Example: count 3 gives a 20-byte header. Entry i runs from offset i to offset i + 1,
        // both counted from base, so i must be 0 to count - 1.
        int base = 4 + 4 * (count + 1);
        int from = base + readInt(pack, 4 + 4 * i);
        byte[] data = new byte[base + readInt(pack, 8 + 4 * i) - from];
        System.arraycopy(pack, from, data, 0, data.length);
        return data;
    }

    /** entry i of the open pack as the typed array it holds */
    static Object readObject(int i) throws Exception {
        byte[] data = readBytes(i);
        // Skips the type byte.
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data, 1, data.length - 1));
        int type = data[0];
        if (type < 2) return readArray(in, type);
        // type - 2 gives the 1-D type of each row.
        Object[] rows = type == 2 ? new byte[in.readInt()][] : new int[in.readInt()][];
        for (int r = 0; r < rows.length; r++) rows[r] = readArray(in, type - 2);
        return rows;
    }

    static Object readArray(DataInputStream in, int type) throws Exception {
        int n = in.readInt();
        if (type == 0) {
            byte[] b = new byte[n];
            in.readFully(b);
            return b;
        }
        int[] v = new int[n];
        for (int j = 0; j < n; j++) v[j] = in.readInt();
        return v;
    }

    // ---- record store ----

    static byte[] loadRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            // Only record 1 is used. A store that does not exist makes openRecordStore throw,
            // which returns null.
            byte[] data = rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    static void saveRecord(String name, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, true);
            // Saving always overwrites record 1, so the store keeps a single record.
            if (rs.getNumRecords() > 0) rs.setRecord(1, data, 0, data.length);
            else rs.addRecord(data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception e) {
            System.err.println("record " + name + ": " + e);
        }
    }

    // ---- helpers ----

    static int readInt(byte[] b, int off) {
        // Only the first byte is sign-extended, which makes this a signed big-endian int and the
        // inverse of writeInt.
        return (b[off] << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }

    static void setSeed(long seed) {
        rnd.setSeed(seed);
    }

    /** a random int from lo up to, not including, hi */
    static int random(int lo, int hi) {
        // Example: random(0, 4) gives 0 to 3. An empty or reversed range gives lo.
        return hi <= lo ? lo : lo + rnd.nextInt(hi - lo);
    }

    static int abs(int v) {
        return v < 0 ? -v : v;
    }

    static int toFixed(int v) {
        // This is 16.16 fixed point. fromFixed rounds toward negative infinity, so -1.5 becomes
        // -2.
        return v << 16;
    }

    static int fromFixed(int v) {
        return v >> 16;
    }

    /** the indices of values in ascending order of value */
    static int[] sortIndices(int[] values) {
        int[] idx = new int[values.length];
        for (int i = 0; i < idx.length; i++) idx[i] = i;
        // This is an insertion sort, and stable: equal values keep their index order.
        for (int i = 1; i < idx.length; i++)
            for (int j = i; j > 0 && values[idx[j - 1]] > values[idx[j]]; j--) {
                int t = idx[j];
                idx[j] = idx[j - 1];
                idx[j - 1] = t;
            }
        return idx;
    }

    static void collectGarbage() {
        System.gc();
    }
}
