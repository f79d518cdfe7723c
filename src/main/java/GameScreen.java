import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends GameCanvas {

    static int cheatCode;	  // 模拟键盘输入的数字秘籍
    static int cheatModulus; // 秘籍取模值
    static int savedX;
    static int savedY;
    public final static char[][] keypadLetters =
            {{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'},
                    {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'},
                    {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}
            };
    public final static int[][] stageTable =
            {
                    {6, 30, 4, 0, 200, 1000, 5, 10},
                    {7, 30, 5, 0, 600, 3000, 15, 30},
                    {8, 70, 7, 1, 30000, 60000, 150, 300},
                    {9, 90, 8, 1, 40000, 80000, 200, 400},
                    {10, 100, 8, 1, 60000, 1020000, 300, 600},
                    {11, 100, 8, 1, 50000, 2000000, 500, 1000}
            };
    public final static int[][] unitTable =
            {
                    {12, 20, 1, 0, 1, 0,
                            3, 2500, 513, 1750, 513, 750, 513},
                    {13, 40, 2, 0, 1, 1750,
                            3, 8000, 1026, 4500, 1026, 2500, 0},
                    {14, 40, 3, 1, 3, 6000, 4, 80000, 2052, 40000, 4,
                            25000, 4, 11000, 0},
                    {15, 60, 5, 1, 1, 60000, 3, 300000, 4096, 200000, 4096,
                            30000, 0},
                    {16, 80, 3, 1, 3, 150000, 5, 2000000, 8216, 1000000, 24,
                            450000, 24, 300000, 0, 200000, 0},
                    {17, 100, 4, 1, 4, 1000000, 5, 15000000, 32, 9000000, 32,
                            5500000, 32, 4500000, 32, 2500000, 32}
            };
    public final static int[][] entryTable =
            {
                    {0, 1, 1, 0},
                    {1, 3, 1, 1, 0, 0, 0, 1},
                    {2, 1, 1, 2},
                    {3, 2, 1, 3, 0, 2},
                    {4, 1, 1, 4},
                    {5, 2, 0, 3, 0, 4},
                    {6, 2, 1, 5, 0, 5}
            };
    static GloftMIDP midlet;
    static Sprite[] menuSprites;
    static Sprite[] hudSprites;
    static Sprite[] cursorPanels;
    static Sprite[] effectSprites;
    static Sprite[] panelSprites;
    static Sprite[] bodySprites;
    static Sprite[] buttonPanels;
    Button currentButton;
    public String[] softKeyLabels;
    public boolean initialized;
    public int selectedIndex;
    public int itemCount;
    public boolean needsRepaint;
    public int[] scores;
    public StringBuffer nameBuffer;
    public byte gameMode;
    public int[] levelData;
    public int level;
    public int score;
    public byte difficulty;
    public byte direction;
    public byte phase;
    public byte subPhase;
    public int timer;
    public GameState board;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    public GameData gameData;
    public byte[] recordData;
    public long startTime;
    public boolean paused;
    public int bonus;
    public byte result;
    public boolean soundEnabled;
    public String playerName;
    public String statusText;
    public boolean redraw;
    public boolean vibrationEnabled;
    public int scrollX;
    public int scrollY;
    public boolean showHelp;
    public boolean showHint;
    public boolean levelComplete;
    public boolean gameOver;
    public boolean newRecord;
    static boolean cheatUnlocked;
    static boolean cheatInvincible;
    static boolean cheatMaxAmmo;
    static boolean cheatSkipLevel;
    static int tickCount;
    static boolean running;
    static int keyStates;
    static int keyPresses;
    static int keyReleases;
    static int keyRepeats;
    public boolean animating;
    public boolean blinking;
    public boolean scrolling;
    public byte menuIndex;
    public int animFrame;
    public int animX;
    public int animY;
    public int animSpeed;
    public int animDelay;
    public boolean animDone;
    public int[] animFrames;
    public int pathLength;
    public int pathIndex;
    public int[] pathX;
    public int[] pathY;
    public int particleCount;
    public int particleIndex;
    public int[] particleX;
    public int[] particleY;
    public int effectCount;
    public int effectIndex;
    public int[] effectX;
    public int[] effectY;
    public int totalScore;
    public int highScore;
    public int moveCount;
    public int combo;
    public int maxCombo;
    public int bonusPoints;
    public int timeLeft;
    public int timeLimit;
    public int stageIndex;
    public int stageGoal;
    public int stageProgress;
    public static GameScreen instance;
    public byte[] recordBuffer;
    public int logCount;
    public int[] handHistory;
    public static String versionText;
    public static boolean firstRun;
    public static int soundVolume;
    public static int currentMusic;
    public static int nextMusic;
    public static String titleText;
    public static String subtitleText;
    static boolean loading;
    static String loadingText;
    static boolean quitRequested;
    static int loadStep;
    static boolean loadFailed;
    static int loadTotal;
    static int loadProgress = 0;
    static Image bufferImage;
    static Graphics bufferGraphics;
    static int[] clipRect = new int[4];
    int[] rowValues;
    int[] columnValues;
    int gridX;
    int gridY;
    int gridWidth;
    int gridHeight;
    int gridSize;
    static final short[][] scriptTable =
            {
                    {0, -1, -1, 0, -1, -1, 1, 2, 4, 6, 5, 7, 8},
                    {6, 3, 3, 0, 1, 5, 66, 66, 9, 66, 10, 66, 11},
                    {7, 4, 4, 0, 0, 5, 12, 13, 14, 15, 16, 17, 18},
                    {39, 5, 5, 0, 1, 5, 66, 10, 66, 11},
                    {8, 10, 10, 0, -1, 5, 66, 22, 23, 91, 24, 25},
                    {1, 6, 6, 0, -1, 5, 66, 66, 19, 66, 20},
                    {5, 8, -1, 0, 0, 5},
                    {3, 11, -1, 0, 3, 5},
                    {-1, 12, -1, 0, 0, 5},
                    {6, 163, -1, 1, 0, 5},
                    {6, -2, -1, 1, 0, 5},
                    {6, 164, -1, 1, 0, 5},
                    {7, 13, -1, 7, 0, 5},
                    {7, -1, -1, 0, 0, 5},
                    {10, -2, 4, 0, -1, 5},
                    {11, -2, 4, 0, -1, 5},
                    {12, -2, 4, 0, -1, 5},
                    {7, -1, -1, 0, 0, 5},
                    {7, 15, 15, 8, 0, 5, 47, 48, 49},
                    {1, 27, -1, 1, 0, 5},
                    {1, 15, 15, 1, 0, 5, 47, 48, 49},
                    {30, 185, 185, 1, 0, 5, 1},
                    {2, 32, 32, 0, -1, 5},
                    {21, 33, 33, 0, -1, 5},
                    {8, 35, 35, 0, 3, 5, 31, 32, 33, 35},
                    {13, 36, 36, 0, 3, 5, 26, 27, 28, 30},
                    {13, -2, -1, 2, 0, 5},
                    {8, -1, -1, 0, 0, 5},
                    {13, -2, -1, 3, 0, 5},
                    {8, -1, -1, 0, 0, 5},
                    {13, 38, -1, 4, 0, 5},
                    {14, -2, -1, 2, 0, 5},
                    {8, -1, -1, 0, 0, 5},
                    {14, -2, -1, 3, 0, 5},
                    {8, -1, -1, 0, 0, 5},
                    {14, 40, -1, 4, 0, 5},
                    {23, -2, -1, 2, 0, 5},
                    {24, -2, -1, 2, 0, 5},
                    {7, -1, -1, 2, 0, 5},
                    {4, -2, 4, 0, 0, 5},
                    {7, -1, -1, 0, 0, 5},
                    {7, 17, 17, 0, 0, 5, 66, 44, 66, 45, 66, 46},
                    {7, -1, -1, 0, 0, 5},
                    {15, 21, -1, 0, 0, 5},
                    {29, 17, 17, 0, -1, 5},
                    {7, -1, -1, 0, -1, 5, 58, 59, 48, 60, 61, 48, 62, 63},
                    {28, 18, 18, 0, -1, 5},
                    {16, 41, -1, 2, 0, 5},
                    {16, -1, -1, 0, 0, 5},
                    {16, -2, -1, 5, 0, 5},
                    {18, 71, -1, 2, -1, 5},
                    {18, -1, -1, 0, -1, 5},
                    {18, 72, -1, 0, -1, 5},
                    {18, 75, -1, 1, -1, 5},
                    {19, 76, -1, 0, -1, 5, 22, 23, 91, 24, 25},
                    {20, 77, -1, 0, 0, 5},
                    {-1, 78, -1, 0, 0, 5},
                    {18, 71, -1, 0, -1, 5, 50, 51, 52, 53, 54, 90, 56},
                    {7, -1, -1, 2, 0, 5},
                    {25, -2, -1, 2, 0, 5},
                    {7, -1, -1, 2, 0, 5},
                    {26, -2, -1, 2, 0, 5},
                    {7, -1, -1, 2, 0, 5},
                    {27, -2, -1, 2, 0, 5},
                    {22, 158, -1, 7, 0, 5},
                    {22, -2, -1, 6, 0, 5},
                    {22, -1, -1, 2, 0, 5},
                    {22, 159, -1, 1, 0, 5},
                    {22, -1, -1, 2, 0, 5},
                    {22, 14, -1, 0, 0, 5},
                    {22, -1, 14, 0, 0, 5, 64, 66, 65, 66, 67, 68, 69},
                    {7, -1, 4, 0, 0, 5, 36, 37, 38, 39, 40, 41, 42, 43},
                    {32, -1, 4, 2, 0, 5},
                    {34, -2, 216, 0, 3, -1, 74},
                    {5, 217, -1, 3, 0, -1},
                    {35, -2, 218, 2, 0, 5, 66, 82, 66, 76},
                    {35, -2, -1, 0, 0, 5},
                    {35, -2, 218, 2, 0, 5, 78, 79, 80, 66, 81, 66, 87, 82},
                    {35, 224, -1, 7, 0, 5},
                    {36, -2, -1, 2, 0, 5},
                    {37, -2, -1, 2, 0, 5},
                    {35, -2, -1, 1, 0, 5},
                    {35, 219, -1, 3, 0, 5},
                    {35, -2, -1, 2, -1, 5, 84},
                    {35, 225, -1, 3, 0, 5},
                    {35, -2, 218, 2, 0, -1, 78, 79, 80, 81, 66, 86, 82},
                    {38, -2, -1, 7, 0, 5},
                    {38, -2, -1, 7, 0, 5},
                    {40, 215, -1, 3, 0, 5},
                    {40, -2, 216, 0, 3, -1, 88},
                    {41, 249, -1, 0, 0, 5},
                    {42, 34, 34, 0, 3, 5, 31, 32, 33, 35},
                    {17, 271, 271, 1, 0, 5}
            };
    static int flagBits;
    static int dialogTimer;
    static int dataStart;
    static int animState;
    static int dataCount;
    int bestX;
    int cursorY;
    int menuRows;
    int fadeX;
    int fadeY;
    int fadeAlpha;
    int blinkTick;
    Vector events;
    int holdA = 0;
    int downArrowX = 0;
    int arrowY = 0;
    static int animTimer;
    static int pauseTime;
    String[] labels;
    int[][] bitTable;
    int bitRow;
    static int lastKey;
    static int lookupIndex;
    static int centerX;
    static int cellGap;
    static int cellRows;
    static int cellCols;
    static int fadeTimer;
    static int fadeTarget;
    int cursorColumn;
    int cursorRow;
    int cursorWidth;
    int baseLine;
    static int cycleA = 0;
    static int cycleB = 0;
    static boolean isEnabled = true;
    static boolean debugMode = false;
    static boolean demoMode = false;
    int[] buttonIds;
    int buttonCount;
    int cardsCount;
    Button[] buttons;
    short[] textWidths;
    static String message1;
    static String message2;
    static String footerText2;
    static int pendingChoice;
    static boolean inMenu;
    static String currentLang;
    static String[] langStrings;
    String[] langCodes = {"/EN"};
    int baseY = 120;
    int menuTop;
    int animTicks;
    int menuLeft;
    int menuRight;
    byte menuFlags;
    public static int elapsedTime;
    public static int frameCount;
    static int btnWidth = 60;
    static int btnHeight = 20;
    static int btnWidth2 = 60;
    static int btnHeight2 = 20;
    static int panelGap = 25;
    public static int bgX = 0;
    static int hintX;
    static int hintWidth;
    static int hintHeight;
    static int optionHeight;
    int repeatCount = 0;
    int pressX;
    int pressY;
    public static boolean isLeftPressed = false;
    public static boolean isRightPressed = false;
    public static boolean isFirstHighlighted = false;
    public static boolean downArrowHeld = false;
    int listX = 0;
    int buttonY = 147;
    boolean confirmSelected = false;
    static int clock;
    static int holdTicks;
    static int cursorX;
    static int pointerX;
    static int pointerY = -1;
    boolean isDragging = false;
    boolean dragged = false;
    boolean confirmPending = false;
    final static char[][] letterGrid = {
            {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'},
            {'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R'},
            {'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'}};
    Image keyboardImage;
    Graphics keyboardGraphics;
    int frameOffset = 0;

    private static void resetCheats() {
        cheatInvincible = false;
        cheatMaxAmmo = false;
        cheatUnlocked = false;
        // resetCheats leaves cheatSkipLevel unchanged, so that toggle keeps its state across a
        // reset.
        cheatCode = 0;
        cheatModulus = 1;
        // Builds cheatModulus as 10^4 (1 * 10 four times = 10000). pushCheatDigit reduces the code
        // modulo this value before appending a digit, which caps the code at five digits.
        for (int power = 1; power < 5; power++) {
            cheatModulus *= 10;
        }
    }

    /**
     * Keeps only the last four digits before shifting in the new one, so cheatCode always holds
     * the latest five digits typed. With cheatModulus at 10000, typing 1,2,3,4,1 gives 12341, and
     * a sixth digit 9 turns it into 23419.
     */
    private static void pushCheatDigit(int digit) {
        cheatCode = cheatCode % cheatModulus;
        cheatCode = cheatCode * 10 + digit;
    }

    /**
     * 根据输入的秘籍数字切换作弊状态
     */
    private void applyCheat() {
        // Only a five-digit value can match a case, because pushCheatDigit keeps at most five
        // digits. Any other value leaves the state as it was. The code is matched when key 16 is
        // pressed, and it is not cleared afterwards.
        switch (cheatCode) {
            case 12341:
                // Sets every flag bit, then ORs the low 24 bits into column 0 of the first three
                // rows of bitTable and sets column 1 of those rows to 10000000. bitTable must have
                // at least three rows of two entries each, or this throws.
                flagBits = -1;
                for (int row = 0; row < 3; row++) {
                    bitTable[row][0] |= 0x00ffffff;
                    bitTable[row][1] = 10000000;
                }
                break;
            case 19731:
                cheatUnlocked = true;
                break;
            case 39173:
                break;
            case 13137:
                // The invincible and max-ammo cheats exclude each other. Turning one toggles it
                // and forces the other off.
                cheatInvincible = false;
                cheatMaxAmmo = !cheatMaxAmmo;
                break;
            case 14321:
                cheatInvincible = !cheatInvincible;
                cheatMaxAmmo = false;
                break;
            case 71393:
                cheatSkipLevel = !cheatSkipLevel;
                break;
        }
    }

    /**
     * 读取数字键并录入秘籍
     */
    private void pollCheatKeys() {
        // cheatModulus is 0 until resetCheats has run. In that state, digit entry is skipped, so
        // pushCheatDigit never takes a remainder by zero.
        if (cheatModulus == 0) {
            return;
        }
        if (isKeyPressed(6)) {
            pushCheatDigit(0);
        }
        if (isKeyPressed(7)) {
            pushCheatDigit(1);
        }
        // Each digit 2, 4, 6 and 8 can also come from a second key code (1, 3, 4 or 2). Every key
        // that is pressed in the same poll adds its digit, in the order of these checks.
        if (isKeyPressed(8) || isKeyPressed(1)) {
            pushCheatDigit(2);
        }
        if (isKeyPressed(9)) {
            pushCheatDigit(3);
        }
        if (isKeyPressed(10) || isKeyPressed(3)) {
            pushCheatDigit(4);
        }
        if (isKeyPressed(11)) {
            pushCheatDigit(5);
        }
        if (isKeyPressed(12) || isKeyPressed(4)) {
            pushCheatDigit(6);
        }
        if (isKeyPressed(13)) {
            pushCheatDigit(7);
        }
        if (isKeyPressed(14) || isKeyPressed(2)) {
            pushCheatDigit(8);
        }
        if (isKeyPressed(15)) {
            pushCheatDigit(9);
        }
        if (isKeyPressed(16)) {
            applyCheat();
        }
    }

    /**
     * 文字提示
     */
    private static void setMessages(int x, int y) {
        // While a menu is open, the right-hand hint is suppressed by setting it to -1.
        // drawMessages only draws a side whose value is greater than -1.
        if (inMenu) {
            y = -1; // 如果在游戏菜单中，不提示
        }
        savedX = x;
        savedY = y;
    }

    private void setCursor(int column, int row) {
        this.cursorColumn = column;
        this.cursorRow = row;
    }

    private void drawMessages() throws Exception {
        // savedX and savedY select a soft-key label for the left and right corners. A value of -1
        // draws nothing and 4 draws the icon frame. On the left, 0 also draws nothing, while on
        // the right 0 draws softKeyLabels[0]. Any other value must be a valid index into
        // softKeyLabels.
        if (savedX > -1) {
            if (savedX == 4) { // 4 号提示画图标
                hudSprites[2].drawFrameWithOptions(GameCanvas.graphics, 0, 0, GameCanvas.screenHeight(), 0, 0, 0);
                // The hit-box size is recorded here for the press handling of the same corner. The
                // icon gets 21x15 and a text label gets 60x20.
                btnWidth2 = 21;
                btnHeight2 = 15;
            } else if (savedX != 0) {
                /**
                 * 其他左按钮文字提示
                 */
                btnWidth2 = 60;
                btnHeight2 = 20;
                int halfW = menuSprites[2].getFrameHeight(0) >> 1; // 半高
                int textX = (menuSprites[2].getFrameWidth(0) >> 1) - 4; // 半宽
                int midX = 0;
                int cooky = 0 + (halfW);
                if (isLeftPressed) {
                    menuSprites[2].drawFrame(GameCanvas.graphics, 1, 0, GameCanvas.screenHeight(), 0);
                } else {
                    menuSprites[2].drawFrame(GameCanvas.graphics, 0, 0, GameCanvas.screenHeight(), 0);
                }
                this.drawText(panelSprites[1], 0, this.softKeyLabels[savedX], midX + textX, GameCanvas.screenHeight() - cooky, 3);
            }
        }
        if (savedY > -1) {
            if (savedY == 4) { // 4 号提示画图标
                hudSprites[2].drawFrameWithOptions(GameCanvas.graphics, 0, GameCanvas.screenWidth() - hudSprites[2].getFrameWidth(0), GameCanvas.screenHeight(), 0, 0, 0);
                btnWidth = 21;
                btnHeight = 15;
            } else {
                /**
                 * 其他右按钮文字提示
                 */
                btnWidth = 60;
                btnHeight = 20;
                int halfW = menuSprites[2].getFrameHeight(0) >> 1; // 半高
                int textX = (menuSprites[2].getFrameWidth(0) >> 1) - 4; // 半宽
                int midX = GameCanvas.screenWidth();
                int cooky = 0 + halfW;
                if (isRightPressed) {
                    // The final argument 1 mirrors the frame so that it anchors to the right
                    // screen edge at screenWidth. The label is then centred at that edge minus
                    // half the frame width, plus 4.
                    menuSprites[2].drawFrame(GameCanvas.graphics, 1, GameCanvas.screenWidth(), GameCanvas.screenHeight(), 1);
                } else {
                    menuSprites[2].drawFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight(), 1);
                }
                this.drawText(panelSprites[1], 0, this.softKeyLabels[savedY], midX - textX, GameCanvas.screenHeight() - cooky, 3);
            }
        }
    }

    private static void clearScreen() {
        GameCanvas.setColor(0);
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
    }

    /**
     * 初始化历史记录
     */
    final void resetLog() {
        // The buffer is allocated only once and then reused. Every slot is set to -1, which
        // drawHistogram reads as the end of the data.
        if (handHistory == null) {
            handHistory = new int[60];
        }
        for (int index = 0; index < 60; index++) {
            this.handHistory[index] = -1;
        }
        logCount = 0;
    }

    /**
     * 追加一条历史记录，满 60 条时丢弃最早的一条
     */
    public final void addLogValue(int value) {
        // When the log is full, the oldest value is dropped by shifting entries 1..59 down one
        // place, so the newest value always lands at index logCount-1. The 60 here must match the
        // array size set in resetLog.
        if (logCount == 60) {
            System.arraycopy(handHistory, 1, handHistory, 0, 59);
            logCount--;
        }
        handHistory[logCount] = value;
        logCount++;
    }

    private void drawHistogram() throws Exception {
        Sprite font;
        int off = 0; // 偏移量
        this.drawText(font = panelSprites[1], 0, GameCanvas.getText(230), 8, off + 1, 20);
        off += 4 + (font.getLineHeight());
        GameCanvas.setColor(0);
        GameCanvas.fillRect(8, off, 94, 55);
        GameCanvas.setColor(16777215);
        GameCanvas.drawLine(8, off + 55, 102, off + 55);
        this.drawText(font, 0, "0", 8, off + 55 + 1, 17);
        for (int col = 1; col <= 2; col++) {
            int x = col * 94 / 2;
            x += 8;
            GameCanvas.drawLine(x, off + 55, x, off + 55 - 3);
            // The axis labels sit at 1/2 and 2/2 of the last index. For example, with logCount 11
            // they read 5 and 10. Integer halving makes the right label one short when logCount-1
            // is odd.
            this.drawText(font, 0, new StringBuffer().append("").append(col * (logCount - 1 >> 1)).toString(), x, off + 55 + 1, 17);
        }
        GameCanvas.drawLine(5, off, 8, off);
        GameCanvas.drawLine(8, off, 8, off + 55);
        // With a single entry, no line segment can be drawn, and the step computation below would
        // divide by zero. An empty log, where logCount is 0, still divides by -1 and draws nothing
        // further.
        if (logCount == 1) {
            return;
        }
        // The step is the fixed-point spacing that spreads logCount points over the 94-pixel plot
        // width. For example, 11 points give a step of 9.4 pixels.
        int step = GameCanvas.toFixed(94) / (logCount - 1);
        int prevX = -1;
        int prevY = -1;
        int pad1 = 0;
        int pad2 = 0;
        int maxValue = -1;
        for (int maxLen = 0; maxLen < logCount; maxLen++) {
            if (handHistory[maxLen] > maxValue) {
                maxValue = handHistory[maxLen];
            }
        }
        GameCanvas.setColor(16711680);
        for (int logValue = 0; logValue < logCount; logValue++) {
            int logLog;
            // A -1 slot marks unused history, so drawing stops at the first such slot.
            if ((logLog = handHistory[logValue]) == -1) {
                return;
            }
            int x = 8 + GameCanvas.fromFixed(logValue * step);
            // y is scaled so that maxValue reaches the top of the 55-pixel plot. If every logged
            // value is 0, then maxValue is 0 and this line divides by zero.
            int y = off + 55 - (logLog * 55 / maxValue);
            if (prevX != -1 && prevY != -1 && x != -1 && y != -1) {
                GameCanvas.drawLine(prevX, prevY, x, y);
            }
            prevX = x;
            prevY = y;
        }
    }

    private void drawHighScoreTable() throws Exception {
        Sprite font;
        int lineH = (font = panelSprites[1]).getLineHeight();
        int shadow = font.getLineSpacing();
        int off = 0; // 偏移量
        int maxW = 0;
        // Reserves room for ten rows, the title plus nine entries. This matches the cap of nine in
        // the loop below.
        int rowH = (lineH + shadow) * 10;
        rowH++;
        this.board.prepareScores();
        // rankOrder is walked from 8 down to 0 to list the best entries first. The loop stops at
        // the first empty slot, so any entry after a gap is not shown.
        for (int idx = 8; idx >= 0; idx--) {
            int slot = GameState.rankOrder[idx];
            if (this.board.highScores[slot] == null) {
                break;
            }
            font.measure(new StringBuffer().append(this.board.highScores[slot].name).append(" \\").append(3).append(formatPrice(this.board.highScores[slot].score)).toString());
            if (maxW < Sprite.measuredWidth) {
                maxW = Sprite.measuredWidth;
            }
        }
        String title;
        font.measure(title = GameCanvas.getText(247));
        if (maxW < Sprite.measuredWidth) {
            maxW = Sprite.measuredWidth;
        }
        int colW = maxW + (shadow << 1);
        int drawn = 0;
        int off2 = 0; // 偏移量
        GameCanvas.setColor(16777215);
        GameCanvas.fillRect((8 - shadow + off2), off - 1, colW, rowH + 2);
        GameCanvas.setColor(0);
        GameCanvas.fillRect(8 - shadow + 1 + off2, off - shadow, colW - 2, rowH + 3);
        this.drawText(font, 3, title, 8, off, 20);
        off += lineH + shadow;
        for (int idx = 8; idx >= 0; idx--) {
            int slot = GameState.rankOrder[idx];
            if (this.board.highScores[slot] == null) {
                break;
            }
            this.drawText(font, 0, this.board.highScores[slot].name, 8, off, 20);
            this.drawText(font, 3, formatPrice(this.board.highScores[slot].score), 8 + colW - (shadow << 1) + off2, off, 24);
            drawn++;
            off += lineH + shadow;
        }
        // Recent entries fill the remaining rows, newest first, until nine rows have been drawn in
        // total.
        for (int idx = GameState.recentCount - 1; idx >= 0; idx--) {
            if (drawn >= 9) {
                return;
            }
            int slot = 0;
            // A value above 11 packs three bytes, read as bits 8-15, 0-7 and 16-23. A value of 11
            // or less is a plain index and is passed with -1 and 0 for the other two fields.
            if ((slot = GameState.recentEntries[idx]) > 11) {
                title = GameState.describeEntry((byte) (slot >> 8 & 255), (byte) (slot & 255), (byte) (slot >> 16 & 255));
            } else {
                title = GameState.describeEntry((byte) -1, (byte) 0, (byte) slot);
            }
            this.drawText(font, 0, title, 8, off, 20);
            off += lineH + shadow;
            drawn++;
        }
    }

    /**
     * 进度条
     */
    private static void drawProgressBar(int done, int total) {
        int height; // 进度条高度
        int width;  // 进度条长度
        int x;
        if (!quitRequested) {
            width = 90;
            height = 3;
        } else {
            width = menuSprites[2].getFrameWidth(6);
            height = menuSprites[2].getFrameHeight(6);
        }
        // The subtraction is done before the shift, so this centres the bar horizontally:
        // (screenWidth - width) / 2.
        x = GameCanvas.screenWidth() - width >> 1;
        if (done < total) {
            GameCanvas.setColor(16777215); // 白
            GameCanvas.fillRect(x, 275, width, height);
            GameCanvas.setColor(11101439); // 主颜色
            // The width is divided before it is multiplied, so each step is a whole number of
            // pixels. For example, with width 90 and total 7, each step is 12 px, and the bar
            // reaches only 72 px at 6 of 7 until the final branch fills it.
            GameCanvas.fillRect(x, 275, width / total * done, height);
        } else {
            GameCanvas.setColor(11101439); // 主颜色
            GameCanvas.fillRect(x, 275, width, height);
        }
        if (quitRequested) {
            menuSprites[2].drawFrame(GameCanvas.graphics, 6, x, 275, 0); // 外框
        }
    }

    private void drawOptions(String id, String op, int index, int optionCount) throws Exception {
        int scry;
        if (this.redraw) {
            // The up arrow is shown only when there is something above, meaning index is greater
            // than 0. The down arrow is shown only while index is below optionCount-1. Each arrow
            // is drawn in the highlight colour while its key is held.
            if (index > 0 && index < optionCount) {
                int color = 0;
                if (isFirstHighlighted) color = 9474987;
                else color = 16777215;
                drawTriangle(2, 222, 60, 7, color);
            }
            if (index >= 0 && index < optionCount - 1) {
                int color = 0;
                if (downArrowHeld) color = 9474987;
                else color = 16777215;
                drawTriangle(3, 222, 286, 7, color);
            }
            // Each scroll index moves the text by 12 pixels, the line height passed to
            // drawTextWrapped.
            scry = index * 12;
            setTitleText(id);
            this.drawTextWrapped(panelSprites[1], 0, op, 10, 60, 220, 260 - menuSprites[2].getFrameHeight(0),
                    scry, 12, 20);
        }
    }

    /**
     * 写下多行文字
     */
    private void drawWrappedText(String text, int x, int y, int width, int height,
                                 int scroll, int maxLines) throws Exception {
        Sprite font = panelSprites[1];
        int centerY = y + (height >> 1);
        this.textWidths = font.wrap(text, width);
        // textWidths[0] is read here as the wrapped line count. When it exceeds maxLines, the
        // scroll value is multiplied by maxLines to turn it from a page number into a line offset,
        // and the centre is moved down by one line height.
        if (this.textWidths[0] > maxLines) {
            scroll *= maxLines;
            centerY += height / maxLines;
        }
        this.drawTextWrapped(font, 0, text, x + (width >> 1), centerY, width, height, scroll, maxLines, 3);
    }

    /**
     * 更新屏幕
     */
    private void refreshScreen() throws Exception {
        // A full redraw goes through renderStatus with true.
        renderStatus(true);
    }
}
