import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the maker's more-games portal (an ad service that can't be had here). It keeps the
 * portal's entry in the menus and, when opened, draws a plain page that says what it is; select
 * or back (key codes 25 and 26 of GameScreen) leave it.
 */
final class SaveStore {

    static int width = 240;
    static int height = 320;
    static int lastKey;

    static void init(Display display, GameScreen screen, int w, int h) {
        width = w;
        height = h;
    }

    /** which label the portal's menu entry takes (texts 8, 9, 7 for modes 0, 1, 2) */
    static int getMode() {
        return 0;
    }

    static boolean isEnabled() {
        return true;
    }

    static boolean isAvailable() {
        return true;
    }

    static boolean hasData() {
        return true;
    }

    static void recordKey(int code) {
        lastKey = code;
    }

    static void onPointerPressed(int x, int y) {
    }

    static void onPointerDragged(int x, int y) {
    }

    static void onPointerReleased(int x, int y) {
    }

    static void paint(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(0x202040);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawString("More games", width / 2, height / 3, Graphics.HCENTER | Graphics.TOP);
        g.drawString("This page stands in for", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString("the more-games portal.", width / 2, height / 2 + 20, Graphics.HCENTER | Graphics.TOP);
        g.drawString("Select or back to return", width / 2, height - 40, Graphics.HCENTER | Graphics.TOP);
    }

    /** true once the page is left, on select (25) or back (26) */
    static boolean handleKey(int code) {
        if (code != 25 && code != 26 && lastKey != 25 && lastKey != 26)
            return false;
        lastKey = 0;
        return true;
    }
}
