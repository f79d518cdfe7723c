import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas {
    static GloftMIDP midlet;
    static Sprite[] mnuCursor;
    static Sprite[] layerSprites;
    static Sprite[] effectSprites;
    static Sprite[] fonts;
    static Sprite[] extraSprites;
    Button logoAnim;
    public String[] menuTexts;
    public boolean soundOn;
    public int musicIndex;
    public int scrollOffset;
    public boolean dialogOpen;
    public StringBuffer textBuffer;
    public byte mode;
    public int[] counters;
    public int phase;
    public int menuSelection;
    public byte subMode;
    public byte lastMode;
    public GameState board;
    public int enemyChips;
    public int currentBet;
    public int bonus;
    public Level level;
    public long lastTime;
    public boolean finished;
    public String selectedText;
    public String titleText;
    public boolean redraw;
    public boolean dirty;
    public int lastScriptParam;
    public boolean inMenu;
    public boolean menuRequested;
    public boolean active;
    public boolean busy;
    public boolean autoPlay;
    static boolean initialized;
    static boolean paused;
    static int tickCount;
    static int holdTicks;
    static int rand;
    static int currentKey;
    static int lastKey;
    public int splashTime;
    public int bestRank;
    public int chartMax;
    public int potSize;
    public int chipValue;
    public int damageValue;
    public int healthValue;
    public int dodgeValue;
    public int critValue;
    public int chartMin;
    public int menuBusyTime;
    public int menuBusyDuration;
    public int menuPendingAction;
    public static GameScreen instance;
    public static String messages;
    public static boolean messagesShown;
    public static int phase3;
    public static int menuPage;
    public static int menuItem;
    public static String statusText;
    public static String hintText;
    static boolean cheatUnlocked;
    static String codeText;
    static boolean menuEntered;
    static int dirtyFlags = 0;
    static Image backBuffer;
    static Graphics backGraphics;
    int[] scriptTable;
    int scriptPos;
    int listTop;
    int listCount;
    static int pendingFlags;
    static int lookupIndex;
    static boolean debugMode = false;
    // two ints per layer: position (x in the low 16 bits, y in the high 16 bits)
    // and packed sprite index, animation (255 = static frame), frame and flags
    int[] layerData;
    int layerCount;
    int animCount;
    Button[] layerAnims;
    short[] wrapOffsets;
    static String tipText;
    static String bodyText;
    static String continueText;
    static int savedLanguage;
    static boolean booting;
    static String currentLang;
    static String[] languageNames;
    String[] langCodes = {"/EN"};
    boolean confirmSelected = false;

    private static void buildLayerSprites() throws Exception {
        for (int spriteIndex = 0; spriteIndex < 12; spriteIndex++) {
            if (layerSprites[spriteIndex] != null) {
                // Sprite 9 is the only layer sprite whose palette is set to 0 before its cache is
                // built.
                if (spriteIndex == 9) {
                    layerSprites[spriteIndex].buildFrames(0, 0, -1, -1);
                    layerSprites[spriteIndex].setPalette(0);
                } else {
                    layerSprites[spriteIndex].buildFrames(0, 0, -1, -1);
                }
                layerSprites[spriteIndex].buildCache();
            }
        }
    }

    private void createLayerAnims() {
        int animIndex = 0;
        for (int layer = 0; layer < layerCount; layer++) {
            // A layer gets an animated Button only when its animation byte is not 255, so
            // layerAnims holds exactly one entry per animated layer, in layer order.
            if ((layerData[layer * 2 + 1] >> 8 & 0xff) != 255) {
                layerAnims[animIndex] = new Button();
                layerAnims[animIndex].setSprite(layerSprites[layerData[layer * 2 + 1] & 0xff]);
                layerAnims[animIndex].setFlags(layerData[layer * 2 + 1] >> 24 & 0xff);
                layerAnims[animIndex].setAnim(layerData[layer * 2 + 1] >> 8 & 0xff, -1);
                // x comes from the low 16 bits and y from the high 16 bits of the first int; for
                // example 0x00A00078 places the layer at x 120, y 160.
                layerAnims[animIndex].setPosition(layerData[layer * 2] & 0xffff, layerData[layer * 2] >> 16 & 0xffff);
                animIndex++;
            }
        }
    }

    private void updateLayerAnims() {
        for (int animIndex = 0; animIndex < animCount; animIndex++) {
            layerAnims[animIndex].update(GameCanvas.frameTime);
            // Any running layer animation marks the screen for redraw on every update.
            redraw = true;
            dirty = true;
        }
    }

    private static void drawBackBuffer() throws Exception {
        GameCanvas.drawImage(backBuffer, 0, 0, 20);
    }

    // layers with flag 8 are drawn in front by paintFrontLayers
    private void paintBackLayers() {
        Graphics target = backGraphics;
        int animIndex = 0;
        for (int layer = 0; layer < layerCount; layer++) {
            // The flag byte is the top 8 bits of the second int; flag 8 moves the layer to
            // paintFrontLayers, so it is skipped here.
            if ((layerData[layer * 2 + 1] >> 24 & 0xff & 8) != 8) {
                if ((layerData[layer * 2 + 1] >> 8 & 0xff) != 255) {
                    layerAnims[animIndex].paint();
                    animIndex++;
                } else if ((layerData[layer * 2 + 1] & 0xff) == 9 && (layerData[layer * 2 + 1] >> 16 & 0xff) == 1) {
                    drawOverlay(target);
                } else {
                    layerSprites[layerData[layer * 2 + 1] & 0xff]
                            .paintFrame(target, layerData[layer * 2 + 1] >> 16 & 0xff, layerData[layer * 2] & 0xffff,
                            layerData[layer * 2] >> 16 & 0xffff, layerData[layer * 2 + 1] >> 24 & 0xff);
                }
            } else if ((layerData[layer * 2 + 1] >> 8 & 0xff) != 255) {
                animIndex++;
            }
        }
    }

    public final void paintFrontLayers() {
        int animIndex = 0;
        for (int layer = 0; layer < layerCount; layer++) {
            if ((layerData[layer * 2 + 1] >> 24 & 0xff & 8) == 8) {
                if ((layerData[layer * 2 + 1] >> 8 & 0xff) != 255) {
                    layerAnims[animIndex].paint();
                    animIndex++;
                } else {
                    layerSprites[layerData[layer * 2 + 1] & 0xff]
                            .paintFrame(GameCanvas.graphics, layerData[layer * 2 + 1] >> 16 & 0xff,
                            layerData[layer * 2] & 0xffff, layerData[layer * 2] >> 16 & 0xffff,
                            layerData[layer * 2 + 1] >> 24 & 0xff);
                }
            } else if ((layerData[layer * 2 + 1] >> 8 & 0xff) != 255) {
                animIndex++;
            }
        }
        // The colour is reset to white after the front layers are drawn.
        GameCanvas.setColor(16777215);
    }

    private void releaseLayers() {
        // Dropping the Buttons and sprite references here means createLayerAnims and
        // buildLayerSprites must both run again before the layers are painted.
        layerAnims = null;
        for (int spriteIndex = 0; spriteIndex < 12; spriteIndex++) {
            layerSprites[spriteIndex] = null;
        }
    }

    private static void drawText(Sprite font, int palette, String text, int x, int y, int anchor) throws Exception {
        font.setPalette(palette);
        font.drawString(GameCanvas.graphics, text, x, y, anchor);
    }

    private static void drawTextOn(Graphics graphics, Sprite font, int palette, String text, int x, int y, int anchor) throws Exception {
        font.setPalette(palette);
        font.drawString(graphics, text, x, y, anchor);
    }

    private void drawWrappedText(Sprite font, int palette, String text, int x, int y, int width, int height, int firstLine, int anchor) throws Exception {
        drawWrappedLines(font, palette, text, x, y, width, height, firstLine, -1, anchor);
    }

    private void drawWrappedLines(Sprite font, int palette, String text, int x, int y, int width, int height, int firstLine, int lineCount, int anchor) throws Exception {
        font.setPalette(palette);
        wrapOffsets = font.wrapString(text, width);
        font.drawWrappedString(GameCanvas.graphics, text, wrapOffsets, x, y, firstLine, lineCount, anchor);
    }

    private String formatToken(int token) {
        String text = "";
        switch (token) {
            case '1':
                text += potSize;
                break;
            case '2':
                text += chipValue;
                break;
            case '3':
                text += damageValue;
                break;
            case '4':
                text += healthValue;
                break;
            case '5':
                text += dodgeValue;
                break;
            case '6':
                text += critValue;
                break;
            case '7':
                text += bestRank;
                break;
            case '8':
                text += Math.abs(chartMax);
                break;
            case 'B':
                text += board.bigBlind;
                break;
            case 'P':
                text += board.getPotTotal();
                break;
            case 'S':
                text += board.smallBlind;
                break;
            case 'b':
                text += getChips(1);
                break;
            case 'c':
                text = "CARDS";
                break;
            case 'd':
                // Only this token guards against a missing board; 'B', 'P', 'S', 'h' and 'w' read
                // board directly.
                if (board == null) {
                    return "0";
                }
                text += board.handNumber;
                break;
            case 'g':
                text = "HE/SHE";
                break;
            case 'h':
                text = board.getPlayerName();
                break;
            case 'm':
                // When counters[5] is zero this shows the gap between currentBet and enemyChips
                // without its sign; otherwise it shows the bet itself.
                if (counters[5] == 0) {
                    text += Math.abs(currentBet - enemyChips);
                    break;
                }
                text += currentBet;
                break;
            case 'n':
                // For example, 500 chips with currentBet 100 and enemyChips 40 gives 560.
                text += (getChips(1) + currentBet - enemyChips);
                break;
            case 'p':
                text = "(" + getDebugString(lookupIndex) + ")";
                break;
            case 'r':
                text += bonus;
                break;
            case 'v':
                text = ((MIDlet) midlet).getAppProperty("MIDlet-Version");
                break;
            case 'w':
                text = board.getHandName();
                break;
            default:
                break;
        }
        return text;
    }

    public final String formatMessage(int id) throws Exception {
        String str;
        if ((str = GameCanvas.getText(id)) == null) {
            return "null";
        }
        int percent;
        // replace each "%x" with the value of token x
        while ((percent = str.indexOf("%")) != -1) {
            char token = str.charAt(percent + 1);
            // For example, "Pot %1" with potSize 250 becomes "Pot 250".
            str = str.substring(0, percent) + formatToken(token) + str.substring(percent + 2);
        }
        return str;
    }

    public final void updateState() throws Exception {
        updateAutoTimer();
        switch (GameCanvas.state) {
            case 0:
                savedLanguage = -1;
                booting = true;
                currentLang = "/EN";
                Button.initSounds(24);
                GameCanvas.setDataPath("/0");
                GameCanvas.setEncoding("UTF-8");
                GameCanvas.loadTexts(currentLang, 0);
                for (int textIndex = 0; textIndex < 9; textIndex++)
                  menuTexts[textIndex] = GameCanvas.getText(0 + textIndex);
                GameCanvas.openPack("/4");
                mnuCursor[0] = new Sprite();
                mnuCursor[0].load(GameCanvas.readPackEntry(0), 0);
                GameCanvas.closePack();
                mnuCursor[0].buildFrames(0, 0, -1, -1);
                mnuCursor[0].buildCache();
                logoAnim = new Button(mnuCursor[0], GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1);
                logoAnim.setAnim(0, 1);
                phase = 0;
                setState(1);
                GameCanvas.configureSoftkeys(true, -8, 17);
                pendingFlags |= 256;
                pendingFlags |= 512;
                pendingFlags |= 1024;
                break;
            case 1:
                splashTime = 0;
                phase = 0;
                redraw = true;
                setMessages(-1, -1);
                setState(2);
                break;
            case 2:
                if (logoAnim.isAnimDone()) {
                    splashTime += GameCanvas.frameTime;
                    // The splash stays on for 2700 ms, counted only after the logo animation has
                    // finished.
                    if (splashTime >= 2700) setState(3);
                }
                clearScreen();
                GameCanvas.setColor(16316664);
                GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
                GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
                if (logoAnim != null) {
                    logoAnim.paint();
                    logoAnim.update(GameCanvas.frameTime);
                }
                break;
            case 3:
                if (redraw) clearScreen();
                GameCanvas.fillRect(75, 275, 92, 7);
                drawProgressBar(phase, 8);
                // Each frame loads one of the stages 0 to 7; after the eighth, the save store is
                // set up and the script phase begins.
                loadStage(phase++);
                if (phase == 8) {
                    lastScriptParam = 0;
                    SaveStore.init(GameCanvas.display, instance, 240, 320);
                    // The save store mode selects the value written to dialogArgs[6][1]; any other
                    // mode leaves it unchanged.
                    if (SaveStore.getMode() == 2) {
                        dialogArgs[6][1] = 7;
                    } else if (SaveStore.getMode() == 0) {
                        dialogArgs[6][1] = 8;
                    } else if (SaveStore.getMode() == 1) {
                        dialogArgs[6][1] = 9;
                    }
                    setState(8);
                }
                break;
            case 4:
                booting = false;
                menuEntered = true;
                logoAnim = null;
                redraw = true;
                dirty = true;
                setMessages(0, -1);
                if (debugMode) {
                    drawLoading();
                    // While debugMode is set this state waits for a confirm key; it builds the
                    // save data once and then clears debugMode.
                    if (GameCanvas.keyStates[18] < 0 || GameCanvas.keyStates[5] < 0 || GameCanvas.keyStates[11] < 0) {
                        debugMode = false;
                        buildSaveData();
                        setState(5);
                    }
                    break;
                }
                setState(5);
                break;
            case 5:
                if (GameCanvas.interrupted) {
                    GameCanvas.clearKeys();
                    dialogOpen = false;
                    redraw = true;
                    dirty = true;
                    soundOn = false;
                }
                if (redraw) {
                    clearScreen();
                    drawMessages();
                    redraw = false;
                    dirty = true;
                }
                showChoice(GameCanvas.getText(0), GameCanvas.getText(155), GameCanvas.getText(156), soundOn);
                // Any left or right key toggles sound, and the break skips the confirm check on
                // that frame.
                if (GameCanvas.keyStates[1] < 0 || GameCanvas.keyStates[8] < 0 || GameCanvas.keyStates[2] < 0 || GameCanvas.keyStates[14] < 0) {
                    soundOn = !soundOn;
                    confirmSelected = soundOn;
                    dirty = true;
                    break;
                }
                if (GameCanvas.keyStates[18] < 0 || GameCanvas.keyStates[5] < 0 || GameCanvas.keyStates[11] < 0) {
                    redraw = true;
                    resetCheats();
                    mnuCursor[0] = null;
                    setState(6);
                }
                break;
            case 6:
                GraphicsUtil.resetBlink();
                redraw = true;
                setMessages(0, -1);
                setState(7);
                System.out.println("55555555");
                Button.playSound(0, 0, 1, soundOn ? 100 : 0, 0);
                break;
            case 7:
                if (redraw) {
                    drawSplash();
                    redraw = false;
                }
                int textX = 0;
                int textY = 0;
                drawSplash();
                GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
                if (GraphicsUtil.tickBlink(500)) {
                    fonts[1].setPalette(0);
                    fonts[1].drawString(GameCanvas.graphics, GameCanvas.getText(262), GameCanvas.screenWidth() >> 1, 277, 33);
                }
                if (GameCanvas.getPressedKey() != -1 || GameCanvas.keyStates[5] < 0 || GameCanvas.keyStates[11] < 0) {
                    GameCanvas.clearKeys();
                    lastScriptParam = 0;
                    redraw = true;
                    setState(9);
                }
                break;
            case 8:
                if (redraw) clearScreen();
                drawProgressBar(phase, 10);
                handleCommand(phase++);
                if (phase == 10) {
                    // When phase reaches 10, lastScriptParam 2 leads to the deal, any other
                    // positive value to state 9, and 0 or below to language setup in state 19.
                    if (lastScriptParam > 0) {
                        if (lastScriptParam == 2) {
                            resetHold();
                            setState(23);
                        } else {
                            setState(9);
                        }
                    } else
                      setState(19);
                }
                break;
            case 9:
                updateFrame();
                break;
            case 12:
                Button.stopSounds();
                if (!inMenu) {
                    closeMenu();
                    phase = 0;
                    // The frame counter's low bit chooses between the two sets of tip texts.
                    if ((GameCanvas.frameCounter & 1) == 0) {
                        tipText = GameCanvas.getText(82 + GameCanvas.randomInt(0, 10));
                    } else {
                        tipText = GameCanvas.getText(43 + GameCanvas.randomInt(0, 35));
                    }
                } else {
                    tipText = null;
                    phase = 0;
                }
                GameCanvas.loadTexts(currentLang, 4);
                bodyText = GameCanvas.getText(0);
                continueText = GameCanvas.getText(4);
                redraw = true;
                setMessages(-1, -1);
                setState(13);
                break;
            case 13:
                int lineY = 0;
                if (redraw) {
                    lineY = 0;
                    redraw = false;
                    if (!inMenu) {
                        if (effectSprites[0] != null)
                          drawTipBackground();
                        else {
                            GameCanvas.setColor(0);
                            GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
                        }
                    }
                    if (!inMenu) {
                        if (tipText != null) try {
                            drawWrappedText(fonts[1], 0, tipText, GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() >> 1) + 32, GameCanvas.screenWidth() - 10, GameCanvas.screenHeight(), 0, 3);
                        } catch (Exception ex) {}
                    } else {
                        lineY = 80 + fonts[2].getFontHeight();
                        fonts[1].setPalette(0);
                        for (int playerIndex = 0; playerIndex < board.playerCount; playerIndex++)
                          if (board.isSeated(playerIndex) && board.getPlayer(playerIndex).isPlaying()) {
                            lineY += fonts[2].getFontHeight() + fonts[2].getLineGap();
                            fonts[1].setPalette(0);
                            fonts[1].drawString(GameCanvas.graphics, board.getPlayer(playerIndex).name, 20, lineY, 20);
                            fonts[1].drawString(GameCanvas.graphics, String.valueOf(board.getPlayer(playerIndex).getChips()), 140, lineY, 20);
                        }
                    }
                }
                drawProgressBar(phase, 24);
                // applyStage runs once per frame for phases 0 to 23, and the bar advances with it;
                // only after that can a key press continue.
                if (phase < 24) {
                    if (!inMenu && bodyText != null) {
                        fonts[1].setPalette(0);
                        fonts[1].drawString(GameCanvas.graphics, bodyText, GameCanvas.screenWidth() >> 1, 300, 17);
                    }
                    applyStage(phase++);
                    if (!inMenu && phase == 24 && bodyText != null) {
                        int lineGap = fonts[1].getLineGap();
                        int descent = fonts[1].getDescent();
                        GameCanvas.setColor(0);
                        // On the last stage the loading caption at y 300 is blanked out so the
                        // blinking continue text can take its place.
                        GameCanvas.fillRect(0, 300, GameCanvas.screenWidth(), lineGap + descent);
                    }
                    break;
                }
                if (GraphicsUtil.tickBlink(500)) {
                    fonts[1].setPalette(0);
                } else {
                    fonts[1].setPalette(3);
                }
                fonts[1].drawString(GameCanvas.graphics, continueText, GameCanvas.screenWidth() >> 1, 300, 17);
                if (isKeyPressed()) {
                    GameCanvas.clearKeys();
                    // The save is written only when the game is not already active.
                    if (!active) writeSaveState(true);
                    effectSprites[1] = null;
                    tipText = null;
                    bodyText = null;
                    continueText = null;
                    menuPendingAction = -1;
                    messages = null;
                    messagesShown = false;
                    phase3 = 0;
                    setState(15);
                }
                break;
            case 15:
                if (!inMenu) {
                    if (!active) {
                        resetStats();
                        autoPlay = true;
                        setPhase((byte) 0, GameCanvas.getText(0));
                    } else {
                        autoPlay = false;
                    }
                } else if (inMenu) {
                    inMenu = false;
                    menuRequested = false;
                }
                busy = false;
                redraw = true;
                setMessages(4, -1);
                setMode((byte) 1);
                setState(16);
                if (!Button.isSoundPlaying(0)) {
                    Button.playSound(0, 4 + musicIndex, 1, soundOn ? 100 : 0, 15);
                }
                active = false;
                break;
            case 16:
                drawHud();
                updateState2();
                break;
            case 19:
                languageNames = new String[2];
                // Each language fills two slots in languageNames, so its size of 2 allows only one
                // entry in langCodes.
                for (int langIndex = 0; langIndex < langCodes.length; langIndex++) {
                    currentLang = langCodes[langIndex];
                    GameCanvas.loadTexts(currentLang, 1);
                    languageNames[langIndex << 1] = GameCanvas.getText(184);
                    languageNames[(langIndex << 1) + 1] = GameCanvas.getText(185);
                }
                loadSave();
                resetOptions();
                // With a stored language it is applied here; otherwise the language falls back to
                // "/EN". Both paths lead to state 4.
                if (savedLanguage != -1) {
                    applyLanguage();
                    setState(4);
                    return;
                }
                currentLang = "/EN";
                setState(4);
                break;
            case 20:
                onDestroy();
                break;
            case 21:
                int keyCode = 0;
                // Each key pair is translated into one code for the save store and released
                // straight away so it is handled once; key 18 overrides any earlier choice.
                if (GameCanvas.isKeyDown(3) || GameCanvas.isKeyDown(10)) {
                    keyCode = 23;
                    GameCanvas.releaseKey(3);
                    GameCanvas.releaseKey(10);
                } else if (GameCanvas.isKeyDown(4) || GameCanvas.isKeyDown(12)) {
                    keyCode = 24;
                    GameCanvas.releaseKey(4);
                    GameCanvas.releaseKey(12);
                } else if (GameCanvas.isKeyDown(1) || GameCanvas.isKeyDown(8)) {
                    keyCode = 21;
                    GameCanvas.releaseKey(1);
                    GameCanvas.releaseKey(8);
                } else if (GameCanvas.isKeyDown(2) || GameCanvas.isKeyDown(14)) {
                    keyCode = 32;
                    GameCanvas.releaseKey(2);
                    GameCanvas.releaseKey(14);
                } else if (GameCanvas.isKeyDown(5) || GameCanvas.isKeyDown(11)) {
                    keyCode = 25;
                    GameCanvas.releaseKey(5);
                    GameCanvas.releaseKey(11);
                }
                if (GameCanvas.isKeyDown(18)) {
                    keyCode = 25;
                    GameCanvas.releaseKey(5);
                    GameCanvas.releaseKey(18);
                } else if (GameCanvas.isKeyDown(19)) {
                    keyCode = 26;
                    GameCanvas.releaseKey(19);
                }
                SaveStore.paint(GameCanvas.graphics);
                // Once the save store reports completion, the script restarts at phase 0 with
                // lastScriptParam 1, so state 8 then moves on to state 9.
                if (SaveStore.handleKey(keyCode)) {
                    phase = 0;
                    lastScriptParam = 1;
                    setMessages(-1, -1);
                    setState(8);
                    redraw = true;
                }
                break;
            case 22:
                drawUnsupported();
                break;
            case 23:
                handleDeal();
                break;
            default:
                break;
        }
        Button.updateSounds();
        pollCheatKeys();
    }

    public final void setState(int newState) {
        phase = 0;
        GameCanvas.state = newState;
        // Every dirty bit is set, so the whole screen repaints after any change of state.
        dirtyFlags |= -1;
        if (GameCanvas.state == 12) {
            redraw = true;
            setMessages(-1, -1);
        }
    }

    // multi-tap text entry on the number keys, at most 8 characters
    private boolean handleTextInput() {
        boolean bl = false;
        holdTicks += GameCanvas.frameTime;
        currentKey = GameCanvas.getPressedKey();
        if (currentKey >= 6 && currentKey <= 15) {
            // A full buffer, or the same key pressed again within 800 ms, cycles the last
            // character instead of appending a new one.
            if (textBuffer.length() >= 8 || currentKey == lastKey && holdTicks <= 800) {
                if (textBuffer.length() <= 8) {
                    // rand wraps to 0 when it passes the end of the key's characters, for example
                    // after the fourth press on a three-letter key.
                    if (rand >= keyChars[currentKey - 6].length) rand = 0;
                    if (textBuffer.length() > 0) textBuffer.setCharAt(textBuffer.length() - 1, keyChars[currentKey - 6][rand]);
                }
            } else {
                textBuffer.append(keyChars[currentKey - 6][0]);
                holdTicks = 0;
                rand = 0;
            }
            lastKey = currentKey;
            // rand points at the next character to show if the same key is pressed again; it is
            // reset to 0 on backspace or when a new character is added.
            rand = (rand + 1) % keyChars[currentKey - 6].length;
            holdTicks = 0;
            bl = true;
        } else if (GameCanvas.keyStates[17] < 0) {
            holdTicks = 0;
            // Backspace only acts on a buffer holding between 1 and 8 characters.
            if (textBuffer.length() > 0 && textBuffer.length() <= 8) {
                textBuffer.deleteCharAt(textBuffer.length() - 1);
                lastKey = 0;
                rand = 0;
                bl = true;
            }
        }
        // The prompt is redrawn only when the buffer moves between empty and holding one
        // character, so the hint can change.
        if (bl && (textBuffer.length() == 0 || textBuffer.length() == 1)) {
            redraw = true;
            if (textBuffer.length() > 0)
              setMessages(7, dialogArgs[scriptTable[scriptPos]][5]);
            else setMessages(-1, dialogArgs[scriptTable[scriptPos]][5]);
        }
        return bl;
    }

    private void updateHand() {
        // Players are not updated while gameStage is 2.
        if (board.gameStage == 2) return;
        for (int playerIndex = 0; playerIndex < board.playerCount; playerIndex++) {
            if (board.isActive(playerIndex)) {
                Level level;
                // Every active player is updated each frame; a pending action is applied only
                // after that update.
                if ((level = board.getPlayer(playerIndex)).hasPendingAction()) {
                    level.updateState();
                    level.applyAction();
                } else
                  level.updateState();
            }
        }
    }

    private void playResultSound() throws Exception {
        // Result types 0 to 2 share one sound; types 3 and 4 each have their own, and any other
        // type plays nothing.
        switch (board.getWinner().resultType) {
            case 0:
            case 1:
            case 2:
                Button.playSound(0, 14, 1, soundOn ? 100 : 0, 0);
                return;
            case 3:
                Button.playSound(0, 13, 1, soundOn ? 100 : 0, 0);
                return;
            case 4:
                Button.playSound(0, 23, 1, soundOn ? 100 : 0, 0);
                break;
            default:
                break;
        }
    }

    protected final void resumeView() {
        super.resumeView();
    }

    private static boolean isKeyPressed() {
        int key;
        // Both -1 and 0 count as no key, and any buffered keys are cleared then.
        if ((key = GameCanvas.getPressedKey()) == -1 || key == 0) {
            GameCanvas.clearKeys();
            return false;
        }
        return true;
    }

    private void setMenuBusy(int action, int index) {
        this.menuPendingAction = action;
        // The pending menu action stays busy for 600 ms.
        menuBusyTime = 600;
        this.menuBusyDuration = index;
    }

    // the pending item blinks; every other item stays visible
    private boolean updateMenuBusy(int index) {
        // Only the item that matches menuBusyDuration blinks, at a 100 ms rate.
        if (menuPendingAction != -1 && index == menuBusyDuration) {
            return GraphicsUtil.tickBlink(100);
        }
        return true;
    }
}
