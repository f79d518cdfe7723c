import javax.microedition.lcdui.*;
import java.io.*;
import java.util.*;

/*
 * A sprite (placeholder art: each frame is a plain rectangle) that is also a font (platform Font).
 * Data, big-endian: byte font (Font style | size), byte line spacing; byte P, P int colours;
 * byte F, F frames: short x, y, w, h (box from the anchor point), byte colour (offset into the
 * colours, +128 = outline only), byte N, N parts: byte frame, short x, y; then animations:
 * byte A, A times: byte N, N steps: byte frame, short ms > 0 (loadAnimation reads this part alone).
 */
final class Sprite {
    /**
     * Shared by all sprites: lineBuffer must hold 2 * lines + 1 entries, and each breakLines call
     * overwrites it.
     */
    static int textWidth;
    static short[] pageLines, lineBuffer;
    int[][] boxMap;
    int listCount, cellCount;
    Hashtable entries = new Hashtable();

    Font font;
    int spacing, palette, variant = -1, mode;
    int[] colours;
    short[] boxes; // per frame x, y, w, h, colour
    short[][] parts, anims;

    void load(byte[] data, int offset) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, data.length - offset));
        int f = in.readByte();
        // The low 3 bits are the Font style bits, bits 8 and 16 the size.
        font = Font.getFont(Font.FACE_PROPORTIONAL, f & 7, f & 24);
        spacing = in.readByte();
        // Counts are signed bytes, so they stay at 127 or below.
        colours = new int[in.readByte()];
        for (int i = 0; i < colours.length; i++) {
            colours[i] = in.readInt();
        }
        int n = in.readByte();
        boxes = new short[n * 5];
        parts = new short[n][];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < 4; j++) {
                boxes[i * 5 + j] = in.readShort();
            }
            // Signed byte: colour bytes of 128 and above read negative, which paint an outline
            // only.
            boxes[i * 5 + 4] = in.readByte();
            parts[i] = readSteps(in, 2);
        }
        readAnims(in);
    }

    // reads byte N, then N times a byte and `shorts` shorts
    private static short[] readSteps(DataInputStream in, int shorts) throws IOException {
        // Each step is one byte followed by `shorts` shorts.
        short[] s = new short[in.readByte() * (shorts + 1)];
        for (int i = 0; i < s.length; i++) {
            s[i] = i % (shorts + 1) == 0 ? in.readByte() : in.readShort();
        }
        return s;
    }

    private void readAnims(DataInputStream in) throws IOException {
        anims = new short[in.readByte()][];
        for (int i = 0; i < anims.length; i++) {
            anims[i] = readSteps(in, 1);
        }
    }

    void loadAnimation(byte[] data) throws IOException {
        // This replaces only the animations and keeps the frames.
        readAnims(new DataInputStream(new ByteArrayInputStream(data)));
    }

    // The placeholder frames are painted directly, so there is nothing to build or cache.
    void setupImage(int palette, int firstFrame, int lastFrame, int unused) {
    }

    void build() {
    }

    int getFrameCount() {
        return boxes.length / 5;
    }

    // Nothing reads a sprite's own animation position (Button animates sprites), so these keep none.
    void setFrameStep(int step) {
    }

    void setAnimation(int anim, int frame, int unused1, int unused2) {
    }

    void update() {
    }

    int getFrameWidth(int frame) {
        return boxes[frame * 5 + 2];
    }

    int getFrameHeight(int frame) {
        return boxes[frame * 5 + 3];
    }

    int getPartCount(int frame) {
        return parts[frame].length / 3;
    }

    int getPartType(int frame, int part) {
        return parts[frame][part * 3];
    }

    int getPartX(int frame, int part) {
        return parts[frame][part * 3 + 1];
    }

    int getPartY(int frame, int part) {
        return parts[frame][part * 3 + 2];
    }

    // flags: 1 mirrors the box around x, 2 around y; a non-zero anchor places the box by that
    // Graphics anchor at (x, y) instead of by its own offset.
    void paintFrame(Graphics g, int frame, int x, int y, int flags, int unused, int anchor) {
        int i = frame * 5, w = boxes[i + 2], h = boxes[i + 3];
        if (anchor != 0) {
            // An end anchor shifts by the whole size, a centre anchor by half.
            x -= shift(anchor, w, Graphics.HCENTER, Graphics.RIGHT);
            y -= shift(anchor, h, Graphics.VCENTER, Graphics.BOTTOM);
        } else {
            // Mirroring flips the box about the anchor point, e.g. x 2, w 6 covering 2..8 becomes
            // -8..-2.
            x += (flags & 1) != 0 ? -boxes[i] - w : boxes[i];
            y += (flags & 2) != 0 ? -boxes[i + 1] - h : boxes[i + 1];
        }
        int c = boxes[i + 4], old = g.getColor();
        // Masking off the outline bit keeps a colour offset of 0..127, and colour() wraps it into
        // the table.
        g.setColor(colour(palette + (c & 127)));
        if (c >= 0) {
            g.fillRect(x, y, w, h);
            g.setColor(0);
        }
        // drawRect covers w + 1 pixels, hence w - 1.
        g.drawRect(x, y, w - 1, h - 1);
        if (variant >= 0) {
            g.setColor(0);
            g.setFont(font);
            g.drawString(String.valueOf(variant + 1), x + (w >> 1), y + 1, Graphics.TOP | Graphics.HCENTER);
            // The number is written only once, on the next frame painted.
            variant = -1;
        }
        g.setColor(old);
    }

    // a part is another frame of this sprite placed at the part's position
    void paintFramePart(Graphics g, int frame, int part, int x, int y, int flags, int unused, int anchor) {
        paintFrame(g, getPartType(frame, part), x + getPartX(frame, part), y + getPartY(frame, part), flags, unused, anchor);
    }

    void setPalette(int p) {
        palette = p;
    }

    // data: 3 bytes R, G, B
    void setPalette(int p, byte[] data) {
        colours[p] = (data[0] & 255) << 16 | (data[1] & 255) << 8 | data[2] & 255;
    }

    // the number (variant + 1) written on the next painted frame, e.g. a card's rank
    void setVariant(int v) {
        variant = v;
    }

    void setMode(int m) {
        mode = m;
    }

    int getMode() {
        return mode;
    }

    // Font.STYLE_* for the text drawn from now on
    void setStyle(int style) {
        font = Font.getFont(Font.FACE_PROPORTIONAL, style, font.getSize());
    }

    private int colour(int p) {
        return colours[p % colours.length];
    }

    private static int shift(int anchor, int size, int centre, int end) {
        return (anchor & end) != 0 ? size : (anchor & centre) != 0 ? size >> 1 : 0;
    }

    // ---- text ----

    int getLineHeight() {
        return font.getHeight();
    }

    int getLineSpacing() {
        return spacing;
    }

    // Draws (when g is not null) s[from, to) at x, y (top left) and returns its width. A '\'
    // followed by a digit switches to that palette and is neither drawn nor measured.
    private int run(Graphics g, String s, int from, int to, int x, int y) {
        int x0 = x;
        while (from < to) {
            int i = from;
            while (i < to && !(s.charAt(i) == '\\' && i + 1 < to && Character.isDigit(s.charAt(i + 1)))) {
                i++;
            }
            if (g != null) {
                g.drawSubstring(s, from, i - from, x, y, Graphics.TOP | Graphics.LEFT);
            }
            x += font.substringWidth(s, from, i - from);
            if (i < to && g != null) {
                // The digit picks an absolute colour, ignoring the palette offset; a measuring
                // pass never changes colour.
                g.setColor(colour(s.charAt(i + 1) - '0'));
            }
            // Skips the backslash and its digit; at the end, from passes to and the loop stops.
            from = i + 2;
        }
        return x - x0;
    }

    // Fills lineBuffer: [0] = line count n, then the start and end offset of each line. Lines
    // break at '\n' and, to stay within width, at the last space that fits.
    private short[] breakLines(String s, int width) {
        short[] b = lineBuffer;
        int n = 0, start = 0, space = -1;
        for (int i = 0; i <= s.length(); i++) {
            // A virtual '\n' past the end closes the last line.
            char c = i < s.length() ? s.charAt(i) : '\n';
            if (c == ' ' || c == '\n') {
                // A line breaks only after a space beyond its start, so a single word wider than
                // width stays whole.
                if (space > start && run(null, s, start, i, 0, 0) > width) {
                    b[++n * 2 - 1] = (short) start;
                    b[n * 2] = (short) space;
                    start = space + 1;
                }
                space = i;
                if (c == '\n') {
                    b[++n * 2 - 1] = (short) start;
                    b[n * 2] = (short) i;
                    start = i + 1;
                }
            }
        }
        b[0] = (short) n;
        return b;
    }

    // returns the lines as breakLines lays them out, also kept in pageLines
    short[] wrapText(String s, int width) {
        short[] b = breakLines(s, width);
        pageLines = new short[b[0] * 2 + 1];
        System.arraycopy(b, 0, pageLines, 0, pageLines.length);
        return pageLines;
    }

    void measureText(String s) {
        // The widest width a short can hold, so lines break only at '\n'.
        short[] b = breakLines(s, 32767);
        int w = 0;
        for (int i = 1; i < b[0] * 2; i += 2) {
            w = Math.max(w, run(null, s, b[i], b[i + 1], 0, 0));
        }
        textWidth = w;
    }

    // Draws count lines (all when count < 0) from line first of a wrap result; the anchor places
    // the block of lines, and each line horizontally.
    void drawWrappedString(Graphics g, String s, short[] lines, int x, int y, int first, int count, int anchor) {
        int n = lines[0] - first, step = font.getHeight() + spacing, old = g.getColor();
        if (count >= 0 && count < n) {
            n = count;
        }
        // The block height counts the spacing between lines, not after the last one.
        y -= shift(anchor, n * step - spacing, Graphics.VCENTER, Graphics.BOTTOM);
        g.setFont(font);
        g.setColor(colour(palette));
        for (int i = first * 2 + 1; n-- > 0; i += 2) {
            // Measured first so the anchor can place each line.
            int w = run(null, s, lines[i], lines[i + 1], 0, 0);
            run(g, s, lines[i], lines[i + 1], x - shift(anchor, w, Graphics.HCENTER, Graphics.RIGHT), y);
            y += step;
        }
        g.setColor(old);
    }

    void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawWrappedString(g, s, breakLines(s, 32767), x, y, 0, -1, anchor);
    }

    // ---- box lists (the placeholder art defines no box categories) ----

    int getMapId() {
        return -1;
    }

    int getSubCategoryCount(int category) {
        return 0;
    }

    int getSubCategory(int category, int i) {
        return 0;
    }

    int getBoxCount(int subCategory) {
        return 0;
    }

    int getBox(int subCategory, int i) {
        return 0;
    }

    Object findEntry(int box, int list) {
        // The list goes in the high 16 bits and the box in the low 16.
        return entries.get(new Integer(list << 16 | box));
    }

    void addEntry(int list, int box, int value, int extra) {
        entries.put(new Integer(list << 16 | box), new int[] {value, extra});
    }

    void removeEntry(int list, int box) {
        entries.remove(new Integer(list << 16 | box));
    }
}
