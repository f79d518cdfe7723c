/*
 * Static helpers for drawing and for per-sprite bookkeeping. Two routines paint onto a caller's
 * Graphics: a banded vertical gradient and a rounded two-tone bar. Three walk a Sprite's category,
 * sub-category and box structure, or its cells, to add or remove list entries. The blink helpers
 * share GameScreen.blinkElapsed and GameScreen.blinkOn, so resetBlink followed by repeated
 * tickBlink calls gives one on/off cycle.
 */
import javax.microedition.lcdui.Graphics;

final class GraphicsUtil 
{
    // Draws a vertical colour gradient from the bottom edge upwards, stopping once a channel leaves the 0-255 range.
    static void fillGradient(Graphics g, int x, int y, int w, int h, int startColor, int endColor)
    {
        int minBandHeight = 2;
        // h below 2 gives zero bands, and the delta divisions then throw ArithmeticException.
        // Example: h = 9 gives 4 bands of height 2.
        int bands = h / minBandHeight;
        int sr = startColor >> 16;
        int sg = (startColor >> 8) & 0x00FF;
        int sb = startColor & 0x0000FF;
        int er = endColor >> 16;
        int eg = (endColor >> 8) & 0x00FF;
        int eb = endColor & 0x0000FF;
        // Example: from 0x000000 to 0xFF0000 with h = 10 gives 5 bands and rDelta = 51, so red
        // goes 0, 51, 102, 153, 204.
        int rDelta = (er - sr) / bands;
        int gDelta = (eg - sg) / bands;
        int bDelta = (eb - sb) / bands;
        int bandHeight = h / bands;
        int red = sr;
        int green = sg;
        int blue = sb;
        // With h = 9, bands sit at y+7, y+5, y+3 and y+1, so the remainder row at y is not
        // painted.
        int top = y + h - bandHeight;
        // One band per pass, so each channel steps once per band and stays between its start
        // and end values, as the rounded-down deltas never carry it past endColor.
        for(int i = 0; i < bands; ++i)
        {
            if(red > 0xFF || green > 0xFF || blue > 255)
            {
                return;
            }
            g.setColor(red, green, blue);
            g.fillRect(x, top, w, bandHeight);
            red += rDelta;
            green += gDelta;
            blue += bDelta;
            top -= bandHeight;
        }
    }
    
    public static GameScreen getScreen()
    {
        return GameScreen.instance;
    }
    
    /**
     * Boxes are translated through boxMap when the sprite has a map id of 0 or more. The findEntry
     * check keeps a box from being listed twice, and new entries use the box as both values with
     * -1 as the last argument.
     */
    static void addMissingEntries(Sprite sprite, int category, int list)
    {
        int mapID = sprite.getMapId();
        for(int i = 0; i < sprite.getSubCategoryCount(category); ++i)
        {
            int subCategory = sprite.getSubCategory(category, i);
            for(int j = 0; j < sprite.getBoxCount(subCategory); ++j)
            {
                int box = sprite.getBox(subCategory, j);
                if(mapID >= 0)
                {
                    box = sprite.boxMap[mapID][box];
                }
                if(sprite.findEntry(box, list) == null)
                {
                    sprite.addEntry(list, box, box, -1);
                }
            }
        }
    }
    
    /**
     * Mirrors addMissingEntries. The same mapping is applied, so it removes exactly the entries
     * that call would have added for the same category and list.
     */
    static void removeEntries(Sprite sprite, int category, int list)
    {
        int mapID = sprite.getMapId();
        for(int i = 0; i < sprite.getSubCategoryCount(category); ++i)
        {
            int subCategory = sprite.getSubCategory(category, i);
            for(int j = 0; j < sprite.getBoxCount(subCategory); ++j)
            {
                int box = sprite.getBox(subCategory, j);
                if(mapID >= 0)
                {
                    box = sprite.boxMap[mapID][box];
                }
                if(sprite.findEntry(box, list) != null)
                {
                    sprite.removeEntry(list, box);
                }
            }
        }
    }
    
    // A list of -1 clears every list.
    static void clearCells(Sprite sprite, int list)
    {
        if(list == -1)
        {
            for(int i = 0; i < sprite.listCount; ++i)
            {
                clearCells(sprite, i);
            }
        }
        else
        {
            // Calls removeEntry on every cell index, whether or not that cell has an entry.
            for(int i = 0; i < sprite.cellCount; ++i)
            {
                sprite.removeEntry(list, i);
            }
        }
    }

    /**
     * The bar is shifted left by half its height so the rounded ends stick out past w. Two black
     * fills one pixel apart give a darker bottom edge. The second inner fill, one pixel lower,
     * covers most of the first, leaving a one-pixel top line in the first colour. isPlain swaps
     * the two blues.
     */
    public static void drawBorderedBox(final Graphics g, final int x, final int y, final int w, final int barHeight, final boolean isPlain) 
    {
    	if (!isPlain) 
        {
            g.setColor(0x000000);
            g.fillRoundRect(x - (barHeight >> 1), y, w + barHeight, barHeight, barHeight, barHeight);
            g.fillRoundRect(x - (barHeight >> 1), y+1, w + barHeight, barHeight, barHeight, barHeight);
            g.setColor(0x8BB7D8);//Light blue  
            g.fillRoundRect(x - (barHeight >> 1) + 1, y + 1, w + barHeight - 2, barHeight - 2, barHeight - 2, barHeight - 2);          
            g.setColor(0x2289AC);//Deep Blue
            g.fillRoundRect(x - (barHeight >> 1)+1, y + 2, w + barHeight-2, barHeight - 2, barHeight - 2, barHeight - 2);

        }
        else 
        {
            g.setColor(0x000000);
            g.fillRoundRect(x - (barHeight >> 1), y, w + barHeight, barHeight, barHeight, barHeight);
            g.fillRoundRect(x - (barHeight >> 1), y + 1, w + barHeight, barHeight, barHeight, barHeight);
            g.setColor(0x2289AC);//Deep Blue
            g.fillRoundRect(x - (barHeight >> 1) + 1, y + 1, w + barHeight - 2, barHeight - 2, barHeight - 2, barHeight - 2);
                        
            g.setColor(0x8BB7D8);//Light Blue
            g.fillRoundRect(x - (barHeight >> 1) + 1, y + 2, w + barHeight - 2, barHeight - 2, barHeight - 2, barHeight - 2);          
        }
        
    }

    public static void resetBlink() {
        GameScreen.blinkElapsed = 0;
        GameScreen.blinkOn = false;
    }

    /**
     * Adds the frame time, and once the total passes interval it flips blinkOn and restarts from
     * zero, dropping any excess. Call this once per frame.
     */
    public static boolean tickBlink(final int interval) {
        GameScreen.blinkElapsed += GameCanvas.frameTime;
        if (GameScreen.blinkElapsed > interval) {
            GameScreen.blinkElapsed = 0;
            GameScreen.blinkOn = !GameScreen.blinkOn;
        }
        return GameScreen.blinkOn;
    }
}
