import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameScreen extends GameCanvas {

	static int savedX, savedY;
	static int pendingFlags = 0;

	public int selectedIndex;
	public boolean active;
	public int[] counters;
	public int command, itemCount, bombCount, bonus;
	public Level level;
	public boolean redraw;
	static boolean busy2;
	static int holdTicks;
	static int frameCounter;
	public boolean hasSave2, hasExtras, busy3;
	public byte difficulty;
	public int elapsed, coins, columnWidth, armor;

	public int bonusTimer;
	public boolean allowInput;
	public int[] bonusValues;
	public int levelCount, bestKey;
	public int[] bestScores, bestTimes;
	public int bestScore;
	public int[] barHeights, barValues;
	public int chartStep;
	public int[] colA, colB;
	public int potSize, armorValue, damageValue, healthValue, dodgeValue, critValue;
	public static boolean exiting;
	static Graphics backGraphics;
	static int flagBits;
	static Sprite[] menuSprites;
	static Sprite[] effectSprites;
	static Sprite[] panelSprites;
	static int detailX, detailFontHeight, detailSpacing;

	private void drawStatRows(int startY, boolean extended) throws Exception {
        int margin = panelSprites[1].getHeight();
        int bigStep = panelSprites[1].getSpacing();
        int rowHeight = margin + bigStep;
        if (extended)
            startY += rowHeight;
        // The extended view shows rows 205 to 210 with a right-aligned value; the short view shows
        // rows 202 to 204, which are centred and wrap.
        int firstRow = extended ? 205 : 202;
        int rowCount = extended ? 6 : 3;

        for (int r = 0; r < rowCount; r++) {
            int idx = firstRow + r;
            String text = formatText(idx);
            setRowY(startY + margin);

            // rowCount is 6 only when extended, so this tests the same condition.
            if (rowCount == 6) {
                drawText(panelSprites[1], 0, text, margin, startY, 16 | 4);

                String value = "";
                switch (idx) {
                    case 205:
                        value += potSize;
                        break;
                    case 206:
                        value += damageValue + "%";
                        break;
                    case 207:
                        value += armorValue + "%";
                        break;
                    case 208:
                        value += dodgeValue + "%";
                        break;
                    case 209:
                        value += healthValue + "%";
                        break;
                    case 210:
                        value += critValue + "%";
                        break;
                }
                drawText(panelSprites[1], 3, value, GameCanvas.screenWidth() - margin, startY,
                        16 | 8);

                // Value rows advance by one line height plus two spacings.
                startY += margin + (bigStep << 1);
            } else {
                drawTextSized(panelSprites[1], 0, text, GameCanvas.screenWidth() >> 1,
                        startY, GameCanvas.screenWidth(), GameCanvas.screenHeight() - startY, 0, 16 | 1);

                startY += rowHeight * wrapLines[0];
            }

            if (idx == 202 || idx == 204 || idx == 203) {
                boolean isHistoryRow = idx == 202;
                int slot = idx == 203 ? 10 - bestScore
                        : (isHistoryRow ? 10 - bestKey : 10 - chartStep);

                // Slots outside 0 to 9 have no rank text, and mode 1 then draws all five boxes
                // empty.
                if (slot < 10 && slot >= 0)
                    drawText(panelSprites[1], 0, GameCanvas.getText(118 + slot),
                            GameCanvas.screenWidth() >> 1, startY, 16 | 1);

                startY += rowHeight;

                int y = startY + (menuSprites[1].frameHeight(0) >> 1);
                // Five boxes with a quarter-width gap between each are centred; adding half a
                // width gives the first box centre. Example: width 20 gives 5*20 + 4*5 = 120.
                int x = (GameCanvas.screenWidth() - (menuSprites[1].frameWidth(0) * 5
                        + (menuSprites[1].frameWidth(0) >> 2) * 4) >> 1)
                        + (menuSprites[1].frameWidth(0) >> 1);
                if (slot < 10 && slot >= 0)
                    menuSprites[1].setMode(0);
                else
                    menuSprites[1].setMode(1);

                for (int i = 0; i < 5; i++) {
                    // As in drawStatsPanel, the icon is 4 * base + variant; a negative value draws
                    // an empty box.
                    int spriteIndex = idx == 203 ? 4 * barHeights[i] + barValues[i]
                            : (isHistoryRow ? 4 * bestScores[i] + bestTimes[i]
                                            : 4 * colA[i] + colB[i]);
                    if (spriteIndex < 0 || menuSprites[1].getMode() != 0)
                        menuSprites[1].paintFramePart(GameCanvas.graphics, 0, 0, x, y, 0, 0, 0);
                    else
                        menuSprites[1].paintIcon(GameCanvas.graphics, spriteIndex, x, y, 0, 0, 0);
                    x += menuSprites[1].frameWidth(0) + (menuSprites[1].frameWidth(0) >> 2);
                }

                startY += menuSprites[1].frameHeight(0) + margin;
            }
        }
    }

    private void redrawPanel(boolean flag) throws Exception {
        if (!redraw)
            return;
        resetLayout();
        drawMessages();
        drawFrame();
        drawStatRows(42, flag);
        redraw = false;
    }

    private void drawStatsPanel() throws Exception {
        int top = panelSprites[1].getHeight();
        int bigStep = panelSprites[1].getSpacing();
        int rowH = top + bigStep;

        if (!redraw)
            return;

        resetLayout();
        drawMessages();
        drawMenuFooter();

        int startY = 42;
        int spacing = menuSprites[1].frameWidth(0)
                + (menuSprites[1].frameWidth(0) >> 2);
        // on calcule largeur totale et décalage pour centrage
        int totalWidth = menuSprites[1].frameWidth(0) * 5
                + (menuSprites[1].frameWidth(0) >> 2) * 4;
        int startX = (GameCanvas.screenWidth() - totalWidth >> 1)
                + (menuSprites[1].frameWidth(0) >> 1);

        menuSprites[1].setMode(0);

        for (int i = 0; i < 3; i++) {
            int curX = startX;
            setRowY(startY + top);
            drawText(panelSprites[1], 3, formatText(22 + i),
                    GameCanvas.screenWidth() >> 1, startY, 16 | 1);
            int textY = startY + rowH;
            int y;

            // rang de l'entrée : 10 et plus = cases vides
            int rank = 10 - getEntryValue(5 + i * 6);

            if (rank >= 10) {
                drawText(panelSprites[1], 0, GameCanvas.getText(198),
                        GameCanvas.screenWidth() >> 1, textY, 16 | 1);
                y = textY + ((menuSprites[1].frameHeight(0) >> 1) + top + bigStep);
                // dessiner 5 cases SANS icône
                for (int j = 1; j <= 5; j++) {
                    menuSprites[1].paintFramePart(GameCanvas.graphics, 0, 0, curX, y, 0, 0, 0);
                    curX += spacing;
                }
            } else {
                drawText(panelSprites[1], 0, GameCanvas.getText(118 + rank),
                        GameCanvas.screenWidth() >> 1, textY, 16 | 1);
                y = textY + ((menuSprites[1].frameHeight(0) >> 1) + top + bigStep + 0);

                // dessiner 5 cases AVEC icône
                for (int j = 1; j <= 5; j++) {
                    // Each record is 6 values starting at 5 + 6*i: one rank followed by five
                    // packed slots.
                    int state = getEntryValue(5 + i * 6 + j);
                    int mask = 0x1FFF;   // bits 0–12 = index
                    int shift = 13;      // bits 13–14 = variante
                    int index = state & mask;
                    int loaded = (state >> shift) & 0x3;

                    // Every base icon has 4 variants, so a slot of index 3 and variant 2 draws
                    // icon 14.
                    int iconIndex = 4 * index + loaded;
                    menuSprites[1].paintIcon(GameCanvas.graphics, iconIndex, curX, y, 0, 0, 0);
                    curX += spacing;
                }
            }
            startY = y + (rowH + (menuSprites[1].frameHeight(0) >> 1));
        }

        redraw = false;
    }

    /* =========================
     * État
     * ========================= */

    int cellY; // ligne sélectionnée dans la liste
    int cardCount; // nombre d'entrées sélectionnables
    int cellH; // ordonnée de départ de la liste
    int arrowY = 0;
    int downArrowX = 0;
    int holdA = 0;

    // cur. menu
    int bestX;
    int cursorY;
    int menuRows;
    int fadeX;
    int fadeY;
    int fadeAlpha;
    int blinkTick;

    // état (0=repos,1=déplacement,2=fin du déplacement,3=ouverture,4=détails)
    static int animState;
    static int pauseTime;
    static int dataStart;
    static int dataCount;
    static int animTimer;
    static int dialogTimer; // nombre de parties de type 8

    Vector events;

    private int countUnlocked() {
        int cnt = 0;
        // The result counts entryTable rows only; callers add one for the extra first card at
        // selectedIndex 0, which maps to no row.
        if (counters[4] == 0) {
            for (int i = 0; i < entryTable.length; i++)
                if (((flagBits >> (8 + i)) & 1) == 1) cnt++;
        } else {
            for (int i = 0; i < entryTable.length; i++)
                if (countSetFlags(i) != 0) cnt++;
        }
        return cnt;
    }

    private int countSetFlags(int i) {
        int cnt = 0;
        if (counters[4] == 0)
            return 0;
        // Each entryTable row is {id, pair count, then kind/value pairs}; bit b of a pair is read
        // from the packed bitTable row at byte kind, bit value. Example: row {1,3,1,1,0,0,0,1} has
        // 3 pairs, and pair 0 tests bit 8*1+1 = 9.
        for (int b = 0; b < entryTable[i][1]; b++)
            if (((bitTable[bitRow][0] >> (entryTable[i][2 + (b << 1)] * 8)
                    + entryTable[i][2 + (b << 1) + 1]) & 1) == 1) cnt++;
        return cnt;
    }

    private void drawSubmenuItems() throws Exception {
        int margin = panelSprites[2].getHeight();
        int rowHeight = panelSprites[2].getSpacing();
        int total = margin + rowHeight;

        if (!redraw)
            return;

        int top = cellH;
        int x = GameCanvas.screenWidth() >> 1, t = counters[0];

        resetLayout();

        drawText(panelSprites[2], 0, GameCanvas.getText(186 + t), x, GameCanvas.screenHeight() >> 4,
                16 | 1);
        drawMessages();

        int y = top + total;
        for (int i = 0; i < cardCount; i++) {
            int selected = (cellY == i) ? 1 : 0;
            // Pair kind 1 uses text 171 and kind 0 uses text 170; each option line is two row
            // heights apart.
            if (entryTable[t][2 + (i << 1)] == 1) {
                drawOptionLine("" + GameCanvas.getText(171) + " "
                        + entryTable[t][2 + (i << 1) + 1], y, selected, false);
            }
            if (entryTable[t][2 + (i << 1)] == 0) {
                drawOptionLine("" + GameCanvas.getText(170) + " "
                        + entryTable[t][2 + (i << 1) + 1], y, selected, false);
            }
            y += total << 1;
        }
        redraw = false;
    }

    private void initMenuLayout() {
        // dialogTimer counts the type-8 parts and dataStart keeps the index of the first one; it
        // stays -1 when there is none, and then any selection offset would point at the wrong
        // part.
        dialogTimer = 0;
        dataStart = -1;
        blinkTick = 0;
        for (int i = 0; i < effectSprites[3].getPartCount(0); i++) {
            if (effectSprites[3].getPartType(0, i) == 8) {
                dialogTimer++;
                if (dataStart == -1) dataStart = i;
            }
        }
        // The menu sprite's origin sits 21 pixels above mid-screen; every part Y is offset by this
        // value.
        dataCount = (GameCanvas.screenHeight() >> 1) - 21;
    }

    private static void resetMenuSprites() {
        effectSprites[3].setAnimation(0, 0, -1, -1);
        effectSprites[3].update();
        effectSprites[4].setAnimation(0, 0, -1, -1);
        effectSprites[4].update();
        effectSprites[5].setAnimation(0, 0, -1, -1);
        effectSprites[5].update();
    }

    private static void releaseMenuSprites() {
        effectSprites[3] = null;
        effectSprites[4] = null;
        effectSprites[5] = null;
    }

    private void initSelection() {
        selectedIndex = 0;
        // cardCount is unlocked rows plus the leading card, so valid indices run from 0 to
        // cardCount - 1 and entryTable is reached through selectedIndex - 1.
        cardCount = countUnlocked() + 1;
        // In mode 0 index 0 is never selectable (the up key stops at 1), so the cursor starts on
        // the first real entry; otherwise it starts on the last unlocked one.
        if (counters[4] == 0) selectedIndex = 1;
        else                   selectedIndex = cardCount - 1;
        updateSelectionBase();
        // Cursor parts are the type-8 parts of effectSprites[3], so dataStart must already be set
        // by initMenuLayout before this runs.
        bestX = effectSprites[3].getPartX(0, selectedIndex + dataStart) + (GameCanvas.screenWidth() >> 1);
        cursorY = effectSprites[3].getPartY(0, selectedIndex + dataStart) + dataCount;
        animState = 0;
    }

    private void updateSelectionBase() {
        // Index 0 always shows two detail lines (texts 17 and 18); other cards show one line per
        // set bit of their entryTable row.
        if (selectedIndex == 0) fadeY = 2;
        else                     fadeY = countSetFlags(selectedIndex - 1);
        // The detail highlight resets to the first line every time the selection changes.
        fadeAlpha = 0;
    }

    private void collectMenuItems() throws Exception {
        int cx = GameCanvas.screenWidth() >> 1, idx = 0;
        events = new Vector();

        for (int i = 0; i < effectSprites[3].getPartCount(0); i++) {
            int b = effectSprites[3].getPartType(0, i);
            int ox = effectSprites[3].getPartX(0, i);
            int oy = effectSprites[3].getPartY(0, i);

            if (b != 8) continue;

            int[] ev = new int[3];

            // The first slot always uses the effectSprites[5] frame and keeps ev[0] == 0; slots
            // past cardCount are locked (2), the selected one is 1 and the rest 0.
            if (idx == 0) {
                effectSprites[5].paintFrame(GameCanvas.graphics, 0, cx + ox, dataCount + oy, 0);
            } else if (idx >= cardCount) {
                effectSprites[4].paintFrame(GameCanvas.graphics, 2, cx + ox, dataCount + oy, 0);
                ev[0] = 2;
            } else if (idx == selectedIndex) {
                effectSprites[4].paintFrame(GameCanvas.graphics, 1, cx + ox, dataCount + oy, 0);
                ev[0] = 1;
            } else {
                effectSprites[4].paintFrame(GameCanvas.graphics, 0, cx + ox, dataCount + oy, 0);
                ev[0] = 0;
            }

            ev[1] = cx + ox;
            ev[2] = dataCount + oy;
            events.addElement(ev);
            idx++;
        }
    }

    private void drawSelectionHint() throws Exception {
        if (animState == 1 || selectedIndex == 0) return;

        int mH = panelSprites[1].getHeight();
        int sH = panelSprites[1].getSpacing();
        int x  = GameCanvas.screenWidth() >> 4;
        int y  = dataCount + (effectSprites[3].frameHeight(0) >> 1) - sH + 0;

        drawText(panelSprites[1], 3, GameCanvas.getText(228),
                x, y, 16 | 4);

        drawTextSized(panelSprites[1], 0, GameCanvas.getText(243 + selectedIndex - 1),
                0, y + sH + mH, GameCanvas.screenWidth(),
                GameCanvas.screenHeight(), 0,
                16 | 4);
    }

    private void drawSelectionCursor() throws Exception {
        int curX = bestX;
        int curY = cursorY;
        int cw   = effectSprites[4].frameWidth(0);
        int ch   = effectSprites[4].frameHeight(0);

        // Guide lines are clipped to the band of the menu sprite, then the full clip is restored
        // for the text.
        GameCanvas.setClip(0, dataCount - (effectSprites[3].frameHeight(0) >> 1),
                GameCanvas.screenWidth(), effectSprites[3].frameHeight(0));

        GameCanvas.setColor(0xbb0000);
        GameCanvas.drawLine(0, curY, curX - (cw >> 1), curY);
        GameCanvas.drawLine(curX + (cw >> 1) + 1, curY, GameCanvas.screenWidth(), curY);
        GameCanvas.drawLine(curX, 0,    curX, curY - (ch >> 1));
        GameCanvas.drawLine(curX, curY + (ch >> 1) + 1, curX, GameCanvas.screenHeight());

        GameCanvas.drawRect(curX - (cw >> 1), curY - (ch >> 1), cw, ch);

        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

        // The label sits on whichever side of the cursor faces the screen centre, so it stays on
        // screen.
        if (animState == 0) {
            String label = (selectedIndex == 0) ? GameCanvas.getText(250)
                                                 : GameCanvas.getText(186 + selectedIndex - 1);
            if (curX > (GameCanvas.screenWidth() >> 1))
                drawText(panelSprites[1], 0, label, curX - cw, curY, 32 | 8);
            else
                drawText(panelSprites[1], 0, label, curX + cw, curY, 32 | 4);
        }
    }

    private void drawDetailPanel() throws Exception {
        int mH = panelSprites[1].getHeight();
        int sH = panelSprites[1].getSpacing();
        int infoY;

        infoY = dataCount - (effectSprites[3].frameHeight(0) >> 1) + 0;
        // Each detail line takes 16 pixels; the box is 8 pixels taller for its border.
        drawFrameBox(30, infoY - 4, 180, 16 * (pauseTime + 1) + 8);

        if (animState != 4) return;

        detailX = 46;
        detailFontHeight = panelSprites[1].getHeight();
        detailSpacing = panelSprites[1].getSpacing();

        for (int i = 0; i < fadeY; i++) {
            int con = 0;

            if (fadeAlpha == i) {
                con = 3;
                menuSprites[2].paintFrame(GameCanvas.graphics, 3, 46, infoY + (sH >> 1), 0);
            }

            String prefix;
            if (selectedIndex != 0) {
                String suffix = "";
                // Kind 1 entries take their description from texts starting at 229 and their
                // prices from unitTable; kind 0 entries use texts from 235 and prices from
                // stageTable.
                if (entryTable[selectedIndex - 1][2 + (i << 1)] == 1) {
                    prefix = GameCanvas.getText(171);
                    suffix = GameCanvas.getText(229 + entryTable[selectedIndex - 1][2 + (i << 1) + 1]);
                } else if (entryTable[selectedIndex - 1][2 + (i << 1)] == 0) {
                    prefix = GameCanvas.getText(170);
                    suffix = GameCanvas.getText(235 + entryTable[selectedIndex - 1][2 + (i << 1) + 1]);
                } else {
                    prefix = "";
                }

                if (fadeAlpha == i) {
                    int x = GameCanvas.screenWidth() >> 4;
                    int y = dataCount + (effectSprites[3].frameHeight(0) >> 1) - sH;
                    y += 0;
                    drawText(panelSprites[1], 3, GameCanvas.getText(228),
                            x, y, 16 | 4);
                    y += sH + mH;
                    drawTextSized(panelSprites[1], 0, suffix, 0, y, GameCanvas.screenWidth(),
                            GameCanvas.screenHeight(), 0,
                            16 | 4);
                    // wrapLines[0] holds the number of lines the previous drawTextSized wrapped
                    // to.
                    y += (sH + mH) * wrapLines[0];

                    String label = "" + GameCanvas.getText(241) + ": ";
                    // measureWidth leaves its result in Sprite.lastWidth, so each measure has to
                    // come straight before the offset that reads it.
                    panelSprites[1].measureWidth(label);
                    drawText(panelSprites[1], 0, label, 0, y,
                            16 | 4);
                    x = 0 + Sprite.lastWidth;

                    if (entryTable[selectedIndex - 1][2 + (i << 1)] == 1) {
                        int idx = entryTable[selectedIndex - 1][2 + (i << 1) + 1];
                        String price = "" + formatPrice(unitTable[idx][5]) + " ";
                        drawText(panelSprites[1], 3, price, x, y,
                                16 | 4);
                        panelSprites[1].measureWidth(price);
                        x += Sprite.lastWidth;
                        label = "" + GameCanvas.getText(242) + ": ";
                        drawText(panelSprites[1], 0, label, x, y,
                                16 | 4);
                        panelSprites[1].measureWidth(label);
                        x += Sprite.lastWidth;
                        price = formatPrice(unitTable[idx][7]);
                        drawText(panelSprites[1], 3, price, x, y,
                                16 | 4);
                    } else {
                        int idx = entryTable[selectedIndex - 1][2 + (i << 1) + 1];
                        String price = formatPrice(stageTable[idx][4]);
                        drawText(panelSprites[1], 3, price, x, y,
                                16 | 4);
                    }
                }
            } else {
                prefix = GameCanvas.getText(17 + i);
            }

            drawText(panelSprites[1], con, prefix,
                    46 + (menuSprites[2].frameHeight(3) >> 1) + 0, infoY + (sH >> 1) + 0,
                    16 | 4);
            infoY += mH + sH;
        }
    }

    private void drawHeader() throws Exception {
        Sprite name = panelSprites[1];
        int mH = name.getHeight();
        int sH = name.getSpacing();
        String label;

        if (redraw) resetLayout();

        int x = GameCanvas.screenWidth() >> 4;
        int y = (GameCanvas.screenHeight() >> 3) + sH;

        if (counters[4] == 1) {
        }

        y += 0 + 0;

        if (counters[4] == 1) {
            if (redraw) {
                setRowY(y + mH);
                drawText(panelSprites[1], 3, getEntryName(bitRow),
                        x, y, 16 | 4);
            }

            y += mH + sH + 0;
            label = "" + GameCanvas.getText(25) + ": ";
            name.measureWidth(label);

            if (redraw) {
                drawText(panelSprites[1], 0, label, x, y,
                        16 | 4);
                drawText(panelSprites[1], 3, formatPrice(bitTable[bitRow][1]),
                        x + Sprite.lastWidth, y, 16 | 4);
            }

            y += mH + sH + 0;
        }

        label = "" + GameCanvas.getText(26) + ": ";
        name.measureWidth(label);
        int arrowX = Sprite.lastWidth + x;

        if (redraw) {
            drawText(panelSprites[1], 0, label, x, y,
                    16 | 4);

            if (selectedIndex == 0)
                label = GameCanvas.getText(250);
            else
                label = GameCanvas.getText(186 + selectedIndex - 1);

            name.measureWidth(label);

            // The left arrow appears under the same rule the up key uses to move, so it shows only
            // when moving back is possible.
            if ((selectedIndex > 0 && counters[4] != 0)
                    || (selectedIndex > 1 && counters[4] == 0)) {
                drawTriangle(0, arrowX, y, 9, 0x000000);
                drawTriangle(0, arrowX, y, 7, 0xffffff);
                holdA = arrowX;
            }

            arrowY = y;
            arrowX += 7;
            drawText(panelSprites[1], 3, label, arrowX, y,
                    16 | 4);
            arrowX += Sprite.lastWidth + 3;

            if (selectedIndex != cardCount - 1) {
                drawTriangle(1, arrowX, y, 9, 0x000000);
                drawTriangle(1, arrowX, y, 7, 0xffffff);
                downArrowX = arrowX;
            }
        }
    }

    // gestion du menu de sélection
    private void handleInput() throws Exception {
            blinkTick = (blinkTick + 1) & 3;

            // navigation dans la liste (haut)
            if ((lastKey == 3
                    || lastKey == 10)
                    && ((selectedIndex > 0 && counters[4] != 0)
                    || (selectedIndex > 1 && counters[4] == 0))) {
                selectedIndex--;
                animState = 1;
                menuRows = effectSprites[3].getPartX(0, selectedIndex
                        + dataStart) + (GameCanvas.screenWidth() >> 1);
                fadeX = effectSprites[3].getPartY(0, selectedIndex
                        + dataStart) + dataCount;
                updateSelectionBase();
                redraw = true;
            } else if ((lastKey == 4
                    || lastKey == 12)
                    && selectedIndex < cardCount - 1) {
                selectedIndex++;
                animState = 1;
                menuRows = effectSprites[3].getPartX(0, selectedIndex
                        + dataStart) + (GameCanvas.screenWidth() >> 1);
                fadeX = effectSprites[3].getPartY(0, selectedIndex
                        + dataStart) + dataCount;
                updateSelectionBase();
                redraw = true;
            } else if ((lastKey == 5
                    || lastKey == 11
                    || lastKey == 18)
                    && animState == 0) {
                if (counters[4] == 0) {
                    processInput();
                } else if (counters[4] == 1) {
                    // pauseTime is the last detail line index; it sizes the box in drawDetailPanel
                    // and turns -1 when no bit is set, and state 3 then falls back to idle.
                    pauseTime = fadeY - 1;
                    animTimer = 0;
                    animState = 3;
                    redraw = true;
                }
            } else if (lastKey == 19) {
                if (animState < 3) {
                    processInput();
                    return;
                } else {
                    animState = 0;
                    redraw = true;
                }
            }

            switch (animState) {
                case 1: // déplacement
                    // Each frame covers half the remaining distance; once that half rounds to
                    // zero, state 2 snaps to the target, which keeps the easing from ever stalling
                    // one pixel short.
                    bestX += (menuRows - bestX) >> 1;
                    cursorY += (fadeX - cursorY) >> 1;
                    if (((menuRows - bestX) >> 1) == 0
                            && ((fadeX - cursorY) >> 1) == 0)
                        animState = 2;
                    redraw = true;
                    break;

                case 2: // fin du déplacement
                    bestX = menuRows;
                    cursorY = fadeX;
                    animState = 0;
                    redraw = true;
                    break;

                case 3: // ouverture des détails
                    animTimer++;
                    if (pauseTime == -1 && counters[4] != 0) {
                        animState = 0;
                        break;
                    }
                    animState = 4;
                    redraw = true;
                    break;

                case 4: // liste des détails
                    if (lastKey == 1
                            || lastKey == 8) {
                        if (fadeAlpha > 0) {
                            fadeAlpha--;
                            redraw = true;
                        }
                    } else if (lastKey == 2
                            || lastKey == 14) {
                        if (fadeAlpha < fadeY - 1) {
                            fadeAlpha++;
                            redraw = true;
                        }
                    } else if (lastKey == 5
                            || lastKey == 11
                            || lastKey == 18) {
                        processInput();
                        // When processInput starts exiting, the redraw below still runs and redraw
                        // stays true.
                        if (exiting) break;
                        return;
                    }
                    break;
            }

            // Bit 256 asks for the static background to be drawn once into the back buffer;
            // graphics is swapped and then restored so later drawing goes to the screen again.
            if ((pendingFlags & 256) == 256) {
                Graphics saved = GameCanvas.graphics;
                GameCanvas.graphics = backGraphics;

                resetLayout();

                if (counters[4] == 1)
                    drawTitle(GameCanvas.getText(4));
                else if (counters[4] == 0)
                    drawTitle(GameCanvas.getText(3));

                int cx = GameCanvas.screenWidth() >> 1;

                GameCanvas.setColor(0x3E7984);
                GameCanvas.fillRect(0, 93, 240, 92);

                // Dessin des panneaux
                for (int i = 0; i < effectSprites[3].getPartCount(0); i++) {
                    int b = effectSprites[3].getPartType(0, i);
                    int ox = effectSprites[3].getPartX(0, i);
                    int oy = effectSprites[3].getPartY(0, i);

                    // Type-8 parts are card slots drawn per frame by collectMenuItems; every other
                    // part is fixed scenery.
                    if (b != 8) {
                        effectSprites[3].paintModule(GameCanvas.graphics, b, cx + ox, dataCount + oy, 0);
                    }
                }

                GameCanvas.graphics = saved;
                pendingFlags &= ~256;
            }

            // Gestion des messages automatiques
            if (counters[4] == 0 && bonus == 1) {
                setCursor(savedX, savedY);
                setMessages(1, -1);
                showMessage("" + GameCanvas.getText(226)
                    + " \\3" + GameCanvas.getText(186 + countUnlocked() - 1), false);
            }

            drawHeader();

            if (redraw) {
                collectMenuItems();
                drawSelectionCursor();

                if (animState < 3 || counters[4] != 1)
                    drawSelectionHint();
                else
                    drawDetailPanel();

                drawMessages();
                if (!exiting) redraw = false;
            }

            if (counters[4] == 0 && bonus == 1) {
                redraw = true;
                bonus = -1;
            }
    }

    private static void drawFrameBox(int x, int y, int w, int h) {
        // Four nested rectangles, each 1 pixel inside the last, make a black, white, black border
        // around a teal fill.
        int[] c = {0, 0xffffff, 0, 0x277D91};
        for (int i = 0; i < c.length; i++) {
            GameCanvas.graphics.setColor(c[i]);
            GameCanvas.graphics.fillRect(x + i, y + i, w - (2 * i), h - (2 * i));
        }
    }

    private void initArrays() {
        labels = new String[3];
        for (int i = 0; i < 3; i++) labels[i] = "";
        bitTable = new int[3][];
        // Each bitTable row has 28 ints; countSetFlags reads only column 0 as a bit field and
        // drawHeader shows column 1 as a price.
        for (int i = 0; i < 3; i++) bitTable[i] = new int[28];
        // bitRow -1 means no row is chosen yet; countSetFlags returns early only when counters[4]
        // == 0.
        bitRow = -1;
    }

    String[] labels;
    int[][] bitTable;
    public static final int[][] entryTable = {
        {0,1,1,0},
        {1,3,1,1,0,0,0,1},
        {2,1,1,2},
        {3,2,1,3,0,2},
        {4,1,1,4},
        {5,2,0,3,0,4},
        {6,2,1,5,0,5}
    };
    int bitRow;
    static int lastKey;
    short[] wrapLines;
}
