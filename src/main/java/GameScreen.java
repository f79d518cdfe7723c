import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameScreen extends GameCanvas {

    static int cheatCode;	  // 模拟键盘输入的数字秘籍
    static int cheatModulus; // 秘籍取模值
    static int leftSoftKey;
    static int rightSoftKey;
    public final static char[][] keypadLetters =
            {{'0'}, {'1'}, {'A', 'B', 'C', '2'}, {'D', 'E', 'F', '3'},
                    {'G', 'H', 'I', '4'}, {'J', 'K', 'L', '5'}, {'M', 'N', 'O', '6'},
                    {'P', 'Q', 'R', 'S', '7'}, {'T', 'U', 'V', '8'}, {'W', 'X', 'Y', 'Z', '9'}
            };
    public final static int[][] cashTable =
            {
                    {6, 30, 4, 0, 200, 1000, 5, 10},
                    {7, 30, 5, 0, 600, 3000, 15, 30},
                    {8, 70, 7, 1, 30000, 60000, 150, 300},
                    {9, 90, 8, 1, 40000, 80000, 200, 400},
                    {10, 100, 8, 1, 60000, 1020000, 300, 600},
                    {11, 100, 8, 1, 50000, 2000000, 500, 1000}
            };
    public final static int[][] tournamentTable =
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
    static Sprite[] layerSprites;
    static Sprite[] effectSprites;
    static Sprite[] panelSprites;
    static Sprite[] bodySprites;
    static Sprite[] avatarSprites;
    Button currentButton;
    public String[] softKeyLabels;
    static public boolean initialized;
    public int selectedIndex;
    public int itemCount;
    public boolean needsRepaint;
    public int[] scores;
    public StringBuffer nameBuffer;
    public byte gameMode;
    public int[] levelData;
    public int levelNumber;
    public int score;
    public byte lastPlayerAction;
    public byte direction;
    public byte loadingStep;
    public byte subPhase;
    public int timer;
    public GameState board;
    public int posX;
    public int posY;
    public int targetX;
    public int targetY;
    public byte[] recordData;
    public long startTime;
    static public boolean paused;
    public int prizeRank;
    public byte result;
    public boolean soundEnabled;
    public String playerName;
    static public String statusText;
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
    static int keyPresses;
    static int keyReleases;
    static int keyRepeats;
    public boolean animating;
    public boolean blinking;
    public boolean scrolling;
    public byte menuIndex;
    static public int animFrame;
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
    static public int totalScore;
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
    static boolean framedLoadingBar;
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
    static int firstMarkerPart;
    static int animState;
    static int mapOriginY;
    int mapCursorX;
    static int cursorY;
    int cursorTargetX;
    int cursorTargetY;
    int detailRowCount;
    int detailRow;
    int blinkTick;
    Vector venueMarkers;
    int leftArrowX = 0;
    int rightArrowX = 0;
    int arrowY = 0;
    static int animTimer;
    static int lastDetailRow;
    String[] profileNames;
    int[][] profiles;
    static int profileIndex;
    public static int tapRegion = 0;
    static int lastKey;
    static int lookupIndex;
    static int promptId;
    static int confirmLabelId;
    static int cancelLabelId;
    static int pageCount;
    static int scrollTitleId;
    static int scrollPageCount;
    int savedLeftSoftKey;
    int savedRightSoftKey;
    int statsPage;
    int buyInAmount;
    static int textPage = 0;
    static int textPageCount = 0;
    static boolean portalBadgeOn = true;
    static boolean debugMode = false;
    static boolean actionHelpSeen = false;
    int[] layerData;
    int layerCount;
    int animCount;
    Button[] layerAnims;
    short[] wrappedLines;
    static String message1;
    static String message2;
    static String footerText2;
    static int languageIndex;
    static boolean inMenu;
    static String currentLang;
    static String[] langStrings;
    String[] langCodes = {"/EN"};
    int introPanelX = 120;
    int introTextY;
    int introNextSeat;
    int opponentPageStep;
    int introOpponent;
    byte stateAfterAdvance;
    public static int elapsedTime;
    public static int howToPlayTime;
    static int rightKeyWidth = 60;
    static int rightKeyHeight = 20;
    static int leftKeyWidth = 60;
    static int leftKeyHeight = 20;
    static int touchRowHeight = 25;
    public static int actionPanelFrame = 0;
    static int hintX;
    static int hintWidth;
    static int hintHeight;
    static int optionHeight;
    int repeatCount = 0;
    int pressX;
    int pressY;
    public static boolean isLeftPressed = false;
    public static boolean isRightPressed = false;
    public static boolean upArrowHeld = false;
    public static boolean downArrowHeld = false;
    static int listX = 0;
    int buttonY = 147;
    boolean confirmSelected = false;
    static int handsSinceSave;
    static int textKeyTime;
    static int releaseX;
    static int pointerX;
    static int pointerY = -1;
    boolean decreaseHeld = false;
    boolean fireKeyHeld = false;
    boolean tableViewByTap = false;
    final static char[][] letterGrid = {
            {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I'},
            {'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R'},
            {'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '#'}};
    Image keyboardImage;
    Graphics keyboardGraphics;
    int letterPanelX = 0;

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
                // rows of profiles and sets column 1 of those rows to 10000000. profiles must have
                // at least three rows of two entries each, or this throws.
                flagBits = -1;
                for (int row = 0; row < 3; row++) {
                    profiles[row][0] |= 0x00ffffff;
                    profiles[row][1] = 10000000;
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
    private static void setSoftKeys(int left, int right) {
        // While a menu is open, the right-hand hint is suppressed by setting it to -1.
        // drawSoftKeys only draws a side whose value is greater than -1.
        if (inMenu) {
            right = -1; // 如果在游戏菜单中，不提示
        }
        leftSoftKey = left;
        rightSoftKey = right;
    }

    private void saveSoftKeys(int left, int right) {
        this.savedLeftSoftKey = left;
        this.savedRightSoftKey = right;
    }

    private void drawSoftKeys() throws Exception {
        // leftSoftKey and rightSoftKey select a soft-key label for the left and right corners. A value of -1
        // draws nothing and 4 draws the icon frame. On the left, 0 also draws nothing, while on
        // the right 0 draws softKeyLabels[0]. Any other value must be a valid index into
        // softKeyLabels.
        if (leftSoftKey > -1) {
            if (leftSoftKey == 4) { // 4 号提示画图标
                hudSprites[2].paintFrame(GameCanvas.graphics, 0, 0, GameCanvas.screenHeight(), 0, 0, 0);
                // The hit-box size is recorded here for the press handling of the same corner. The
                // icon gets 21x15 and a text label gets 60x20.
                leftKeyWidth = 21;
                leftKeyHeight = 15;
            } else if (leftSoftKey != 0) {
                /**
                 * 其他左按钮文字提示
                 */
                leftKeyWidth = 60;
                leftKeyHeight = 20;
                int halfHeight = menuSprites[2].getFrameHeight(0) >> 1; // 半高
                int halfWidth = (menuSprites[2].getFrameWidth(0) >> 1) - 4; // 半宽
                int edgeX = 0;
                int labelOffsetY = halfHeight;
                if (isLeftPressed) {
                    menuSprites[2].paintFrame(GameCanvas.graphics, 1, 0, GameCanvas.screenHeight(), 0, 0, 0);
                } else {
                    menuSprites[2].paintFrame(GameCanvas.graphics, 0, 0, GameCanvas.screenHeight(), 0, 0, 0);
                }
                this.drawText(panelSprites[1], 0, this.softKeyLabels[leftSoftKey], edgeX + halfWidth, GameCanvas.screenHeight() - labelOffsetY, 3);
            }
        }
        if (rightSoftKey > -1) {
            if (rightSoftKey == 4) { // 4 号提示画图标
                hudSprites[2].paintFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth() - hudSprites[2].getFrameWidth(0), GameCanvas.screenHeight(), 0, 0, 0);
                rightKeyWidth = 21;
                rightKeyHeight = 15;
            } else {
                /**
                 * 其他右按钮文字提示
                 */
                rightKeyWidth = 60;
                rightKeyHeight = 20;
                int halfHeight = menuSprites[2].getFrameHeight(0) >> 1; // 半高
                int halfWidth = (menuSprites[2].getFrameWidth(0) >> 1) - 4; // 半宽
                int edgeX = GameCanvas.screenWidth();
                int labelOffsetY = halfHeight;
                if (isRightPressed) {
                    // The final argument 1 mirrors the frame so that it anchors to the right
                    // screen edge at screenWidth. The label is then centred at that edge minus
                    // half the frame width, plus 4.
                    menuSprites[2].paintFrame(GameCanvas.graphics, 1, GameCanvas.screenWidth(), GameCanvas.screenHeight(), 1, 0, 0);
                } else {
                    menuSprites[2].paintFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight(), 1, 0, 0);
                }
                this.drawText(panelSprites[1], 0, this.softKeyLabels[rightSoftKey], edgeX - halfWidth, GameCanvas.screenHeight() - labelOffsetY, 3);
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
        int top = 0; // 偏移量
        this.drawText(font = panelSprites[1], 0, GameCanvas.getText(230), 8, top + 1, 20);
        top += 4 + (font.getLineHeight());
        GameCanvas.setColor(0);
        GameCanvas.fillRect(8, top, 94, 55);
        GameCanvas.setColor(16777215);
        GameCanvas.drawLine(8, top + 55, 102, top + 55);
        this.drawText(font, 0, "0", 8, top + 55 + 1, 17);
        for (int col = 1; col <= 2; col++) {
            int x = col * 94 / 2;
            x += 8;
            GameCanvas.drawLine(x, top + 55, x, top + 55 - 3);
            // The axis labels sit at 1/2 and 2/2 of the last index. For example, with logCount 11
            // they read 5 and 10. Integer halving makes the right label one short when logCount-1
            // is odd.
            this.drawText(font, 0, new StringBuffer().append("").append(col * (logCount - 1 >> 1)).toString(), x, top + 55 + 1, 17);
        }
        GameCanvas.drawLine(5, top, 8, top);
        GameCanvas.drawLine(8, top, 8, top + 55);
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
        int maxValue = 1;
        for (int i = 0; i < logCount; i++) {
            if (handHistory[i] > maxValue) {
                maxValue = handHistory[i];
            }
        }
        GameCanvas.setColor(16711680);
        for (int i = 0; i < logCount; i++) {
            int value;
            // A -1 slot marks unused history, so drawing stops at the first such slot.
            if ((value = handHistory[i]) == -1) {
                return;
            }
            int x = 8 + GameCanvas.fromFixed(i * step);
            // y is scaled so that maxValue reaches the top of the 55-pixel plot. maxValue starts at
            // 1, so a log of zeros lies on the bottom line.
            int y = top + 55 - (value * 55 / maxValue);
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
        int spacing = font.getLineSpacing();
        int y = 0; // 偏移量
        int maxW = 0;
        // Reserves room for ten rows, the title plus nine entries. This matches the cap of nine in
        // the loop below.
        int tableHeight = (lineH + spacing) * 10;
        tableHeight++;
        this.board.prepareScores();
        // rankOrder is walked from 8 down to 0 to list the best entries first. The loop stops at
        // the first empty slot, so any entry after a gap is not shown.
        for (int idx = 8; idx >= 0; idx--) {
            int slot = GameState.rankOrder[idx];
            if (this.board.players[slot] == null) {
                break;
            }
            font.measureText(new StringBuffer().append(this.board.players[slot].name).append(" \\").append(3).append(formatPrice(this.board.players[slot].score)).toString());
            if (maxW < Sprite.textWidth) {
                maxW = Sprite.textWidth;
            }
        }
        String text;
        font.measureText(text = GameCanvas.getText(247));
        if (maxW < Sprite.textWidth) {
            maxW = Sprite.textWidth;
        }
        int tableWidth = maxW + (spacing << 1);
        int drawn = 0;
        int shiftX = 0; // 偏移量
        GameCanvas.setColor(16777215);
        GameCanvas.fillRect((8 - spacing + shiftX), y - 1, tableWidth, tableHeight + 2);
        GameCanvas.setColor(0);
        GameCanvas.fillRect(8 - spacing + 1 + shiftX, y - spacing, tableWidth - 2, tableHeight + 3);
        this.drawText(font, 3, text, 8, y, 20);
        y += lineH + spacing;
        for (int idx = 8; idx >= 0; idx--) {
            int slot = GameState.rankOrder[idx];
            if (this.board.players[slot] == null) {
                break;
            }
            this.drawText(font, 0, this.board.players[slot].name, 8, y, 20);
            this.drawText(font, 3, formatPrice(this.board.players[slot].score), 8 + tableWidth - (spacing << 1) + shiftX, y, 24);
            drawn++;
            y += lineH + spacing;
        }
        // Recent entries fill the remaining rows, newest first, until nine rows have been drawn in
        // total.
        for (int idx = GameState.recentCount - 1; idx >= 0; idx--) {
            if (drawn >= 9) {
                return;
            }
            int entry = 0;
            // A value above 11 packs three bytes, read as bits 8-15, 0-7 and 16-23. A value of 11
            // or less is a plain index and is passed with -1 and 0 for the other two fields.
            if ((entry = GameState.recentEntries[idx]) > 11) {
                text = GameState.describeEntry((byte) (entry >> 8 & 255), (byte) (entry & 255), (byte) (entry >> 16 & 255));
            } else {
                text = GameState.describeEntry((byte) -1, (byte) 0, (byte) entry);
            }
            this.drawText(font, 0, text, 8, y, 20);
            y += lineH + spacing;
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
        if (!framedLoadingBar) {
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
        if (framedLoadingBar) {
            menuSprites[2].paintFrame(GameCanvas.graphics, 6, x, 275, 0, 0, 0); // 外框
        }
    }

    private void drawScrollPage(String title, String text, int index, int pageTotal) throws Exception {
        int firstLine;
        if (this.redraw) {
            // The up arrow is shown only when there is something above, meaning index is greater
            // than 0. The down arrow is shown only while index is below pageTotal-1. Each arrow
            // is drawn in the highlight colour while its key is held.
            if (index > 0 && index < pageTotal) {
                int color = 0;
                if (upArrowHeld) color = 9474987;
                else color = 16777215;
                drawTriangle(2, 222, 60, 7, color);
            }
            if (index >= 0 && index < pageTotal - 1) {
                int color = 0;
                if (downArrowHeld) color = 9474987;
                else color = 16777215;
                drawTriangle(3, 222, 286, 7, color);
            }
            // Each scroll index moves the text by 12 pixels, the line height passed to
            // drawWrappedLines.
            firstLine = index * 12;
            drawTitleBar(title);
            this.drawWrappedLines(panelSprites[1], 0, text, 10, 60, 220, 260 - menuSprites[2].getFrameHeight(0),
                    firstLine, 12, 20);
        }
    }

    /**
     * 写下多行文字
     */
    private void drawWrappedText(String text, int x, int y, int width, int height,
                                 int scroll, int maxLines) throws Exception {
        Sprite font = panelSprites[1];
        int centerY = y + (height >> 1);
        this.wrappedLines = font.wrapText(text, width);
        // wrappedLines[0] is read here as the wrapped line count. When it exceeds maxLines, the
        // scroll value is multiplied by maxLines to turn it from a page number into a line offset,
        // and the centre is moved down by one line height.
        if (this.wrappedLines[0] > maxLines) {
            scroll *= maxLines;
            centerY += height / maxLines;
        }
        this.drawWrappedLines(font, 0, text, x + (width >> 1), centerY, width, height, scroll, maxLines, 3);
    }

    /**
     * 更新屏幕
     */
    private void refreshScreen() throws Exception {
        // A full redraw goes through renderStatus with true.
        renderStatus(true);
    }

	public boolean soundOn;
	public int musicMode;
	public int[] cardShoe;
	public int[] gameSetup;
	public int command;
	public byte tableState;
	public byte introStep;
	public byte subState;
	public int minRaiseTotal;
	public int chipCount;
	public int unlockBits;
	public Level humanPlayer;
	public byte cardPeek;
	static public boolean tableViewHeld;
	public int menuLoadReason;
	public boolean hasMenu;
	public boolean hasDialog;
	public boolean resumingGame;
	public boolean tableMenuOpen;
	static public int elapsed;
	public int computerTurnDelay;
	public int[] statCounts;
	public int bestHand;
	public int[] bestHandRanks;
	public int[] bestHandSuits;
	public int biggestWin;
	public int biggestWinHand;
	public int[] biggestWinRanks;
	public int[] biggestWinSuits;
	public int biggestLoss;
	public int biggestLossHand;
	public int[] biggestLossRanks;
	public int[] biggestLossSuits;
	public int chartAggression;
	public int pendingButton;
	public byte[] recordBytes;

	public static String message;
	public static boolean messageOpen;
	public static String pageHeading;

	static Image backBuffer;
	static Graphics backGraphics;

	int[] bufferA;
	int[] screenStack;
	int screenDepth;
	int moreGamesRowY;

	private void loadTableStep(int step) throws Exception
	{
		int rawStep = step;
		// Steps above 15 all run the case 15 branch; the unclamped value is kept as rawStep so
		// that step 15 + k restarts unit k.
		if (step > 15){
			step = 15;
		}
		switch (step) {
		case 0:
			GameCanvas.loadTexts(currentLang, 2);
			if (hasDialog) {
				board.mode = 7;
				gameSetup[0] = 7;
				releaseLayers();
			}

			if (hasMenu) {
				loadingStep = 2;
			} 
			break;
		case 1: {
			int type = gameSetup[4];
			int format = gameSetup[5];
			
			if (type == 0) {
				int blinds = gameSetup[7];
				int stakeLevel = gameSetup[1];
				if(format==0){	
					if(blinds==0){
						gameSetup[9] =10;
						gameSetup[10] =20;

					} else if(blinds==1){
						gameSetup[9] =50;
						gameSetup[10] =100;
					} else {
						gameSetup[9] =100;
						gameSetup[10] =200;
					}
					gameSetup[2] =0+stakeLevel;
				}else{
					gameSetup[2] =3+stakeLevel;				
					gameSetup[8] =1;

				}

				if(stakeLevel==0){
					gameSetup[11] =30;

				} else if(stakeLevel==1){
					gameSetup[11] =60;
				} else {
					gameSetup[11] =100;
				}
				gameSetup[12] =8;
				gameSetup[13] =1;
				itemCount = 0;
				chipCount = 0;
				unlockBits = 0;
				
			} else if (type == 1) {
				int stage = gameSetup[6];
			
				if(format==0){					
					gameSetup[2] =cashTable[stage][0];				
					gameSetup[9] =cashTable[stage][6];
					gameSetup[10] =cashTable[stage][7];					
					gameSetup[11] =cashTable[stage][1];
					gameSetup[12] =cashTable[stage][2];					
					gameSetup[13] =cashTable[stage][3];
					itemCount = buyInAmount;					
					// In this branch buyInAmount moves from entry 1 into itemCount, so entry 1 drops
					// by the amount handed out.
					setEntryValue(1,getEntryValue(1) - buyInAmount);
					
				}else{

					gameSetup[2] =tournamentTable[stage][0];
					gameSetup[8] =tournamentTable[stage][4];			
					gameSetup[11] =tournamentTable[stage][1];
					gameSetup[12] =tournamentTable[stage][2];					
					gameSetup[13] =tournamentTable[stage][3];
					gameSetup[3] =0;
					itemCount = tournamentTable[stage][5];	
				}
				chipCount = 0;
				unlockBits = 0;
			} 
			
			
			// gameSetup[2] was set by the type-specific branch above; if gameSetup[4] is neither 0
			// nor 1 it keeps its earlier value.
			int mapIndex = gameSetup[2];	// map to load

			GameCanvas.openPack("/12");

			GameState.mapData = (byte[]) GameCanvas.readObject(mapIndex);
			GameCanvas.closePack();

			initChipStacks();
			board = new GameState(gameSetup);

			humanPlayer = new Level((byte) 13, board, 0);
			board.setShoe(cardShoe);
			board.init();
			board.placeLevel(humanPlayer, cardShoe, buyInAmount);

			// restore a saved game from its fixed offsets in the save record
			if (this.resumingGame) {
				board.dealerSeat = this.recordBytes[385];
				board.roundIndex = this.recordBytes[386];
				board.handCount = GameCanvas.readInt(this.recordBytes, 552);

				for (int i = 0; i < board.seatTypes.length; i++) {
					board.seatTypes[i] = this.recordBytes[481 + i];
					board.seatPalettes[i] = this.recordBytes[490 + i];
					board.grades[i] = this.recordBytes[499 + i];
				}

				// Each of the 9 unit records is 10 bytes starting at 388: seat, bluffChance, state,
				// currentAnim, cardOne, cardTwo, then the int chip count at +6. Unit 3, for example,
				// starts at 388 + 30 = 418.
				for (int i = 0; i < 9; i++) {
					int base = 388 + i * 10;
					int chips = GameCanvas.readInt(recordBytes, base + 6);
					// A chip count of -1 marks an empty slot: the unit is dropped and its seat type,
					// palette and grade entries reset, so later loops must allow null units.
					if (chips == -1) {
						board.players[i] = null;

						board.seatTypes[i] = -1;
						board.seatPalettes[i] = 0;
						board.grades[i] = 0;
						continue;
					}
					Level player = board.players[i];
					player.seat = recordBytes[base + 0];
					player.bluffChance = recordBytes[base + 1];
					player.state = recordBytes[base + 2];
					player.currentAnim = recordBytes[base + 3];
					player.cardTwo = recordBytes[base + 5];
					player.cardOne = recordBytes[base + 4];
					player.setChips(chips);

					// Unit 0 keeps the value set by placeLevel; only units 1..8 get their value
					// recomputed from the saved seat type, palette and grade.
					if (i != 0) {
						byte seatType = board.seatTypes[i];
						byte palette = board.seatPalettes[i];
						byte grade = board.grades[i];
						player.skill = GameState.computeSkill(palette, grade, seatType);
						
						player.type = seatType;
						player.paletteIndex = palette;
						player.grade = grade;
					}
					// Only seat types 11 and 12 keep a palette and grade; all others are cleared
					// to -1 and 0 after any recompute.
					if (player.type != 11 && player.type != 12) {
						player.paletteIndex = -1;
						player.grade = 0;
					}

				}

				board.handNumber = recordBytes[478];
				board.blindLevel = recordBytes[479];
				board.startSeat = recordBytes[480];

				for (int i = 0; i < 4; i++)
					board.sidePots[i] = GameCanvas.readInt(recordBytes, 508 + i * 4);
				for (int i = 0; i < 4; i++)
					board.potShares[i] = GameCanvas.readInt(recordBytes, 524 + i * 4);

				for (int i = 0; i < board.seatActive.length; i++)
					board.seatActive[i] = recordBytes[540 + i] != 0;

				board.activeCount = recordBytes[551];

				for (int i = 0; i < statCounts.length; i++)
					statCounts[i] = GameCanvas.readInt(recordBytes, 560 + i * 4);

				bestHand = recordBytes[620];

				for (int i = 0; i < 5; i++) {
					bestHandRanks[i] = recordBytes[621 + i];
					bestHandSuits[i] = recordBytes[626 + i];
				}
				biggestWin = GameCanvas.readInt(recordBytes, 631);
				biggestWinHand = recordBytes[635];

				for (int i = 0; i < 5; i++) {
					biggestWinRanks[i] = recordBytes[636 + i];
					biggestWinSuits[i] = recordBytes[641 + i];
				}
				biggestLoss = GameCanvas.readInt(recordBytes, 646);
				biggestLossHand = recordBytes[650];
				for (int i = 0; i < 5; i++) {
					biggestLossRanks[i] = recordBytes[651 + i];
					biggestLossSuits[i] = recordBytes[656 + i];
				}

				// logCount is capped at 60, the size of the hand history read below, while
				// handCount itself is left uncapped.
				if (board.handCount > 60)
					this.logCount = 60;
				else
					this.logCount = board.handCount;

				for (int i = 0; i < 60; i++) {
					this.handHistory[i] = GameCanvas.readInt(this.recordBytes, 661 + i * 4);
				}
				GameState.difficulty = this.recordBytes[901];
				for (int i = 0; i < 9; i++) {
					GameState.savedChips[i] = GameCanvas.readInt(this.recordBytes, 902 + i * 4);
				}
			}

			break;
		}
		case 2: {
			int type = gameSetup[4];
			byte[] seatTypes = board.seatTypes;
			int[] sortKeys = new int[seatTypes.length];
			for (int i = 0; i < sortKeys.length; i++)
				sortKeys[i] = seatTypes[i];
			// Sprites load in sorted seat-type order rather than slot order; each type loads only
			// once, even when several slots share it.
			int[] order = GameCanvas.sortIndices(sortKeys);
			GameCanvas.openPack("/7");

			for (int i = 0; i < seatTypes.length; i++) {
				int setID = seatTypes[order[i]];
				if ((setID != -1) && (bodySprites[setID] == null)) {
					bodySprites[setID] = new Sprite();

					// For type 1, set 13 reads the entry offset by the top byte of the current
					// profiles row. The shift is signed, so a top bit set gives a negative offset.
					if ((type == 1) && (setID == 13)){
						bodySprites[setID].load(
								GameCanvas.readBytes(setID
										+ ((profiles[profileIndex][0] & 0xFF000000) >> 24)), 0
						);
					} else {
						bodySprites[setID].load(GameCanvas.readBytes(setID), 0);
					}
				}
			}

			// Palettes are added only when sets 11 or 12 were loaded above, from entries 15..23
			// and 24..29 of the same pack.
			if (bodySprites[11] != null) {
				for (int i = 0; i < 9; i++) {
					byte[] data = GameCanvas.readBytes(15 + i);
					bodySprites[11].setPalette(i, data);
				}
			}
			if (bodySprites[12] != null) {
				for (int i = 0; i < 6; i++) {
					byte[] data = GameCanvas.readBytes(24 + i);
					bodySprites[12].setPalette(i, data);
				}
			}
			GameCanvas.closePack();
			break;
		}
		case 3: {
			byte[] seatTypes = board.seatTypes;
			int[] sortKeys = new int[seatTypes.length];
			for (int i = 0; i < sortKeys.length; i++)
				sortKeys[i] = seatTypes[i];
			int[] order = GameCanvas.sortIndices(sortKeys);
			GameCanvas.openPack("/8");
			for (int i = 0; i < seatTypes.length; i++) {
				int setID = seatTypes[order[i]];
				if (setID != -1) {
					// Set 13 never gets a button panel, so avatarSprites[13] stays null.
					if (setID == 13)
						continue;
					if (avatarSprites[setID] == null) {
						avatarSprites[setID] = new Sprite();
						avatarSprites[setID].load(GameCanvas.readBytes(setID), 0);
					}
				}
			}
			GameCanvas.closePack();

			if (hasMenu) {
				if (hasDialog) {
					loadingStep = 7;
				} else {
					loadingStep = 15;
				}
			}

			break;
		}
		case 4:
			GameCanvas.openPack("/2");
			panelSprites[0] = new Sprite();
			panelSprites[0].load(GameCanvas.readBytes(0), 0);
			GameCanvas.closePack();
			break;
		case 5:
			panelSprites[2].setupImage(0, 1, -1, -1);
			panelSprites[2].setupImage(1, 1, -1, -1);
			panelSprites[2].build();
			break;
		case 6: {
			GameCanvas.openPack("/2");
			byte[] data = (byte[]) GameCanvas.readObject(3);
			panelSprites[0].loadAnimation(data);
			data = (byte[]) GameCanvas.readObject(5);
			panelSprites[2].loadAnimation(data);
			// Frame step is a sixth of the frame count, rounded down; for example, 20 frames give
			// a step of 3. Fewer than 6 frames give a step of 0.
			panelSprites[2].setFrameStep(panelSprites[2].getFrameCount() / 6);
			GameCanvas.closePack();
			break;
		}
		case 7:
			this.loadCardTable(board.mode);
			break;
		case 8:
			this.loadSprites();
			break;
		case 9:
			releaseMenuSprites();
			break;
		case 10:
			this.createLayerAnims();
			if (hasDialog) {
				loadingStep = 15;
			}
			break;
		case 11:
			GameCanvas.openPack("/6");
			hudSprites[2] = new Sprite();
			hudSprites[2].load(GameCanvas.readBytes(2), 0);
			hudSprites[5] = new Sprite();
			hudSprites[5].load(GameCanvas.readBytes(5), 0);
			hudSprites[0] = new Sprite();
			hudSprites[0].load(GameCanvas.readBytes(0), 0);
			hudSprites[3] = new Sprite();
			hudSprites[3].load(GameCanvas.readBytes(3), 0);
			hudSprites[4] = new Sprite();
			hudSprites[4].load(GameCanvas.readBytes(4), 0);
			hudSprites[6] = new Sprite();
			hudSprites[6].load(GameCanvas.readBytes(6), 0);
			hudSprites[8] = new Sprite();
			hudSprites[8].load(GameCanvas.readBytes(8), 0);
			hudSprites[9] = new Sprite();
			hudSprites[9].load(GameCanvas.readBytes(9), 0);
			hudSprites[10] = new Sprite();
			hudSprites[10].load(GameCanvas.readBytes(10), 0);
			hudSprites[11] = new Sprite();
			hudSprites[11].load(GameCanvas.readBytes(11), 0);
			{
				byte[] palette0 = GameCanvas.readBytes(12);
				byte[] palette1 = GameCanvas.readBytes(13);
				byte[] palette2 = GameCanvas.readBytes(14);
				hudSprites[5].setPalette(0, palette0);
				hudSprites[5].setPalette(1, palette1);
				hudSprites[5].setPalette(2, palette2);
			}
			GameCanvas.closePack();
			break;
		case 12:
			hudSprites[0].setupImage(0, 0, -1, -1);
			hudSprites[0].build();
			hudSprites[2].setupImage(0, 0, -1, -1);
			hudSprites[2].build();
			hudSprites[3].setupImage(0, 0, -1, -1);
			hudSprites[3].setupImage(1, 0, -1, -1);
			hudSprites[3].build();
			hudSprites[4].setupImage(0, 0, -1, -1);
			hudSprites[4].build();
			hudSprites[5].setupImage(0, 0, -1, -1);
			hudSprites[5].build();
			hudSprites[6].setupImage(0, 0, -1, -1);
			hudSprites[6].build();
			for (int i = 0; i < 7; i++) {
				hudSprites[8].setupImage(i, 0, -1, -1);
			}
			hudSprites[8].build();
			hudSprites[9].setupImage(0, 0, -1, -1);
			hudSprites[9].build();
			hudSprites[10].setupImage(0, 0, -1, -1);
			hudSprites[10].build();
			hudSprites[11].setupImage(0, 0, -1, -1);
			hudSprites[11].build();
			break;
		case 13: {
			musicMode = getVenue();
			Button.load("/3", 1);
			Button.load("/3", 2);
			Button.load("/3", 4 + musicMode);

			Button.load("/3", 13);
			Button.load("/3", 14);
			Button.load("/3", 16);
			Button.load("/3", 20);
			Button.load("/3", 21);
			Button.load("/3", 22);
			Button.load("/3", 23);
			break;
		}
		case 14: {
			GameCanvas.openPack("/1");
			Level.strengthTable = GameCanvas.readBytes(0);
			Level.headerSize = 8;
			Level.strengthCols = GameCanvas.readInt(Level.strengthTable, 0);
			Level.strengthRows = GameCanvas.readInt(Level.strengthTable, 0 + 4);
			GameCanvas.closePack();

			Level.preflopStrength = new int[13][13];
			for (int j = 0; j < 13; j++) {
				for (int i = 0; i < 13; i++) {
					// (h << 10) * 1000 / 10240 equals h * 100; for example, a height of 3 gives
					// 3072000 / 10240 = 300. The intermediate overflows int only for heights above
					// about 2096.
					Level.preflopStrength[j][i] = (GameState.preflopTable[j][i] << 10) * 1000 / 10240;
				}
			}
			break;
		}
		case 15: {
			Level[] players = board.players;
			// Unit index is the original step minus 15, so steps 15..23 visit units 0..8; a null
			// unit is skipped.
			int seat = rawStep - 15;
			if (players[seat] != null) {
				if (players[seat].isPlaying()) {
					players[seat].playAnim(0);
					players[seat].animState = 1;
					players[seat].duration = players[seat].getDuration();
				}
			}

			if (this.resumingGame) {
				// The board refresh runs once, after the last unit (index 8) has been restarted,
				// and only when restoring a save.
				if (seat == 8)
					board.refresh();
			}

			break;
		}
		default:
			break;
		}
		// Runs after every step, including unknown ones, so memory is reclaimed between loading
		// steps.
		GameCanvas.collectGarbage();
	}
	
	/** Releases stage resources; a full reset also drops the board and sounds. */
	private void releaseTable(boolean fullReset) throws Exception
	{
		// Partial resets keep units, the tile data and the map so that only animations and sprites
		// are rebuilt.
		releaseLayers();
		if (fullReset)
		{
			panelSprites[0] = null;
		}
		hudSprites[0] = null;
		hudSprites[1] = null;
		hudSprites[10] = null;
		if (fullReset)
		{
			hudSprites[2] = null;
			hudSprites[3] = null;
			hudSprites[4] = null;
			hudSprites[5] = null;
			hudSprites[6] = null;
			hudSprites[8] = null;
			hudSprites[9] = null;
			hudSprites[11] = null;
			hudSprites[7] = null;
		}

		if (fullReset)
		{
			Level.strengthTable = null;
			// The loop checks for null because a reset can run before step 14 has built the table.
			for (int j = 0; j < 13; j++)
				if (Level.preflopStrength != null )
					Level.preflopStrength[j] = null;
			Level.preflopStrength = null;
		}
		if (board != null)
		{
			if (fullReset)
			{
				board.results = null;
				// A full reset drops the units before board itself; a partial reset keeps units
				// but clears their animation.
				for (int j = 0; j < board.players.length; j++)
				{
					board.players[j] = null;
				}
				humanPlayer = null;
				for (int j = 0; j < 30; j++)
				{
					bodySprites[j] = null;
				}
			}
			else
			{
				for (int j = 0; j < board.players.length; j++)
				{
					if (board.players[j] != null)
						board.players[j].animation = null;
				}
				for (int j = 0; j < 30; j++)
				{
					bodySprites[j] = null;
				}
			}
			for (int j = 0; j < 13; j++)
			{
				avatarSprites[j] = null;
			}
			if (fullReset)
			{
				GameState.mapData = null;
				board = null;
			}
		}
		Button.stopAll();
		if (fullReset)
		{
			Button.unload(1);
			Button.unload(2);
			// Uses the musicMode stored at step 13 so that the same sound entry that was loaded is
			// the one unloaded.
			Button.unload(4 + musicMode);

			Button.unload(13);
			Button.unload(14);
			Button.unload(16);
			Button.unload(20);
			Button.unload(21);
			Button.unload(22);
			Button.unload(23);
		}

		GameCanvas.collectGarbage();
	}

	/** The venue of the board's game (gameSetup[0]). */
	private int getVenue()
	{
		return board.mode;
	}

	private void loadMenuStep(int step) throws Exception
	{
		switch (step)
		{
		case 0:
			// menuLoadReason of 2 or more means a stage is active, so it is torn down fully before the
			// title strings load.
			if (menuLoadReason >= 2){
				releaseTable(true);
			}
			GameCanvas.loadTexts(currentLang, 1);

			// The back buffer is made once, screen-sized; on the first call the method returns
			// right after creating it.
			if (backBuffer == null) {
				backBuffer = Image.createImage(GameCanvas.screenWidth(), GameCanvas.screenHeight());
				backGraphics = backBuffer.getGraphics();
				return;
			}
			break;
		case 1:
			panelSprites[2] = null;
			GameCanvas.openPack("/2");
			panelSprites[2] = new Sprite();
			panelSprites[2].load(GameCanvas.readBytes(2), 0);
			GameCanvas.closePack();	
			return;
		case 2:
			panelSprites[2].setupImage(0, 27, 52, -1);
			panelSprites[2].setupImage(0, 1, -1, -1);
			panelSprites[2].setupImage(1, 1, -1, -1);
			panelSprites[2].setupImage(2, 1, -1, -1);
			panelSprites[2].build();
			return;
		case 3: {
			GameCanvas.openPack("/2");
			byte[] data = (byte[]) GameCanvas.readObject(5);
			panelSprites[2].loadAnimation(data);
			panelSprites[2].setFrameStep(panelSprites[2].getFrameCount() / 6);
			GameCanvas.closePack();
			return;
		}
		case 4:
			GameCanvas.openPack("/5");
			effectSprites[0] = new Sprite();
			effectSprites[0].load(GameCanvas.readBytes(0), 0);
			effectSprites[1] = new Sprite();
			effectSprites[1].load(GameCanvas.readBytes(1), 0);
			effectSprites[3] = new Sprite();
			effectSprites[3].load(GameCanvas.readBytes(3), 0);
			effectSprites[4] = new Sprite();
			effectSprites[4].load(GameCanvas.readBytes(4), 0);
			effectSprites[5] = new Sprite();
			effectSprites[5].load(GameCanvas.readBytes(5), 0);
			GameCanvas.closePack();	
			initMenuLayout();
			return;
		case 5:
			return;
		case 7:
			effectSprites[1].setupImage(0, 0, -1, -1);
			effectSprites[1].build();
			effectSprites[0].setupImage(0, 0, -1, -1);
			effectSprites[0].build();
			panelSprites[2].setupImage(2, 0, -1, -1);
			initTitleSprites();
			return;
		case 8:
			Button.load("/3", 0);
			return;
		case 9:
			if (menuLoadReason > 0 && !Button.isPlaying(0))
			{
				Button.play(0, 0, 1, soundOn ? 100 : 0, 0);
			}
			initBuffers();
			resetTo(0);
			if (menuLoadReason >= 2 && menuLoadReason != 4)
			{
				if(gameSetup[4] == 1 )
				{
					if(chipCount>0 && gameSetup[5] ==1 && gameSetup[6] == tournamentTable.length-1  ){
						GameCanvas.openPack("/5");
						effectSprites[6] = new Sprite();
						effectSprites[6].load(GameCanvas.readBytes(6), 0);	
						GameCanvas.closePack();				
						effectSprites[6].setupImage(0,0,-1,-1);	
						effectSprites[6].build();	
						
						 // The bit index is 8 + 7 - 1 = 14 with the shown 7-row entry table, so
						 // adding rows moves the bit.
						 flagBits |= (1<<(8+entryTable.length-1));
						 resetTo(89);

					}else{
						// Hand data is packed and the save rebuilt only for row 0; byte 368 is
						// cleared before the save is rebuilt.
						if(gameSetup[5] ==0){
							packHandData();
							this.recordBytes[368] = (byte)0;
							
							this.buildSaveData();
						}
						 rebuildMenuStack(39);

					}

				} else if(gameSetup[4] == 0 ){
					 rebuildMenuStack(1);
				}
				
			} else
			{
				// menuLoadReason 4 saves without queueing a stage, and hand data is packed only for type 1.
				if (menuLoadReason == 4 && gameSetup[5] == 0)
				{
					if(gameSetup[4] == 1 ){
						packHandData();
					}
					this.recordBytes[368] = (byte)0;
					
					this.buildSaveData();
				}
				prizeRank = 0;
			}
			
			GraphicsUtil.resetBlink();
			tableMenuOpen = false;
			redraw = true;
			break;
		default:
			break;
		}
	}	

	/** Releases the title screen. */
	private void closeMenu() throws Exception
	{
		resetMenuSprites();
		effectSprites[1] = null;
		Button.stopAll();
		Button.unload(0);
	}
	
	private void loadBootStep(int step) throws Exception
	{
		switch (step)
		{
		case 0:
			GameCanvas.openPack("/4");
			menuSprites[1] = new Sprite();
			menuSprites[1].load(GameCanvas.readBytes(1), 0);
			menuSprites[2] = new Sprite();
			menuSprites[2].load(GameCanvas.readBytes(2), 0);
			GameCanvas.closePack();	
			return;
		case 1:
			menuSprites[1].setupImage(0, 0, -1, -1);
			menuSprites[1].setupImage(1, 0, -1, -1);
			menuSprites[1].build();	
			menuSprites[2].setupImage(0, 0, -1, -1);
			menuSprites[2].build();
			return;
		case 2:
			GameCanvas.openPack("/2");
			panelSprites[1] = new Sprite();
			panelSprites[1].load(GameCanvas.readBytes(1), 0);
			GameCanvas.closePack();	
			return;
		case 3:
			// Slot 0 is set up three times in a row before slot 3.
			panelSprites[1].setupImage(0, 1, -1, -1);	
			panelSprites[1].setupImage(0, 1, -1, -1);	
			panelSprites[1].setupImage(0, 1, -1, -1);	
			panelSprites[1].setupImage(3, 1, -1, -1);
			panelSprites[1].build();	
			return;
		case 4: {
			GameCanvas.openPack("/2");
			byte[] data = (byte[]) GameCanvas.readObject(4);
			panelSprites[1].loadAnimation(data);
			GameCanvas.closePack();		
			return;
		}
		case 6: {
			Button.load("/3", 17);
			Button.load("/3", 18);
			return;
		}
		case 7:
			{
			GameCanvas.openPack("/11");
			Level.animTable = (int[][]) GameCanvas.readObject(0);
			GameState.preflopTable = (byte[][]) GameCanvas.readObject(1);
			// Object 2 is read and discarded; the read still has to happen before object 3.
			GameCanvas.readObject(2);
			GameState.blindSchedule = (int[]) GameCanvas.readObject(3);
			GameState.bluffTable = (byte[]) GameCanvas.readObject(4);
			GameState.skillTable = (byte[]) GameCanvas.readObject(5);
			GameState.stackTable = (byte[]) GameCanvas.readObject(6);
			GameState.rangeTable = (byte[]) GameCanvas.readObject(7);
			GameState.powerTable = (byte[]) GameCanvas.readObject(8);
			GameState.thinkTable = (byte[]) GameCanvas.readObject(9);
			GameCanvas.closePack();
			this.initArrays();
			break;
			}
		default:
			break;
		}
	}

	private void initBuffers()
	{
		// Buffers are built only once; the null check on screenStack makes later calls do nothing.
		if (this.screenStack != null)
			return;
		this.bufferA = new int[10];
		this.screenStack = new int[10];
		this.screenDepth = 0;
		// moreGamesRowY starts at -1 until pushCommand sets it.
		this.moreGamesRowY = -1;
		this.pushCommand(0);
	}

	private void resetTo(int row)
	{
		this.screenDepth = 0;
		this.pushCommand(row);
	}
	static int pendingFlags = 0;
	public boolean yesSelected;
	static boolean blinkOn;
	static int frameCounter;
	public boolean hasSave2, hasExtras, busy3;
	public int columnWidth, introBarX;

	public int turnDelay;
	public boolean readyToAdvance;
	public int turnDelaySteps;
	public int handsPlayed, handsWonPercent, flopsSeenPercent, flopNothingPercent, flopPairPercent, flopTwoPairPercent;
	static int detailX, detailFontHeight, detailSpacing;

	private void drawStatRows(int startY, boolean extended) throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        int rowHeight = lineHeight + lineSpacing;
        if (extended)
            startY += rowHeight;
        // The extended view shows rows 205 to 210 with a right-aligned value; the short view shows
        // rows 202 to 204, which are centred and wrap.
        int firstRow = extended ? 205 : 202;
        int rowCount = extended ? 6 : 3;

        for (int r = 0; r < rowCount; r++) {
            int idx = firstRow + r;
            String text = formatMessage(idx);
            setRowY(startY + lineHeight);

            // rowCount is 6 only when extended, so this tests the same condition.
            if (rowCount == 6) {
                drawText(panelSprites[1], 0, text, lineHeight, startY, 16 | 4);

                String value = "";
                switch (idx) {
                    case 205:
                        value += handsPlayed;
                        break;
                    case 206:
                        value += flopsSeenPercent + "%";
                        break;
                    case 207:
                        value += handsWonPercent + "%";
                        break;
                    case 208:
                        value += flopPairPercent + "%";
                        break;
                    case 209:
                        value += flopNothingPercent + "%";
                        break;
                    case 210:
                        value += flopTwoPairPercent + "%";
                        break;
                }
                drawText(panelSprites[1], 3, value, GameCanvas.screenWidth() - lineHeight, startY,
                        16 | 8);

                // Value rows advance by one line height plus two spacings.
                startY += lineHeight + (lineSpacing << 1);
            } else {
                drawWrappedText(panelSprites[1], 0, text, GameCanvas.screenWidth() >> 1,
                        startY, GameCanvas.screenWidth(), GameCanvas.screenHeight() - startY, 0, 16 | 1);

                startY += rowHeight * wrappedLines[0];
            }

            if (idx == 202 || idx == 204 || idx == 203) {
                boolean isBestHandRow = idx == 202;
                int slot = idx == 203 ? 10 - biggestWinHand
                        : (isBestHandRow ? 10 - bestHand : 10 - biggestLossHand);

                // Slots outside 0 to 9 have no rank text, and mode 1 then draws all five boxes
                // empty.
                if (slot < 10 && slot >= 0)
                    drawText(panelSprites[1], 0, GameCanvas.getText(118 + slot),
                            GameCanvas.screenWidth() >> 1, startY, 16 | 1);

                startY += rowHeight;

                int y = startY + (menuSprites[1].getFrameHeight(0) >> 1);
                // Five boxes with a quarter-width gap between each are centred; adding half a
                // width gives the first box centre. Example: width 20 gives 5*20 + 4*5 = 120.
                int x = (GameCanvas.screenWidth() - (menuSprites[1].getFrameWidth(0) * 5
                        + (menuSprites[1].getFrameWidth(0) >> 2) * 4) >> 1)
                        + (menuSprites[1].getFrameWidth(0) >> 1);
                if (slot < 10 && slot >= 0)
                    menuSprites[1].setMode(0);
                else
                    menuSprites[1].setMode(1);

                for (int i = 0; i < 5; i++) {
                    // As in drawStatsPanel, the icon is 4 * base + variant; a negative value draws
                    // an empty box.
                    int spriteIndex = idx == 203 ? 4 * biggestWinRanks[i] + biggestWinSuits[i]
                            : (isBestHandRow ? 4 * bestHandRanks[i] + bestHandSuits[i]
                                            : 4 * biggestLossRanks[i] + biggestLossSuits[i]);
                    if (spriteIndex < 0 || menuSprites[1].getMode() != 0)
                        menuSprites[1].paintFramePart(GameCanvas.graphics, 0, 0, x, y, 0, 0, 0);
                    else
                        menuSprites[1].paintFrame(GameCanvas.graphics, spriteIndex, x, y, 0, 0, 0);
                    x += menuSprites[1].getFrameWidth(0) + (menuSprites[1].getFrameWidth(0) >> 2);
                }

                startY += menuSprites[1].getFrameHeight(0) + lineHeight;
            }
        }
    }

    private void redrawPanel(boolean extended) throws Exception {
        if (!redraw)
            return;
        drawBackdrop();
        drawSoftKeys();
        drawFrameSprites();
        drawStatRows(42, extended);
        redraw = false;
    }

    private void drawStatsPanel() throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        int rowH = lineHeight + lineSpacing;

        if (!redraw)
            return;

        drawBackdrop();
        drawSoftKeys();
        drawFrameSprites();

        int startY = 42;
        int spacing = menuSprites[1].getFrameWidth(0)
                + (menuSprites[1].getFrameWidth(0) >> 2);
        // on calcule largeur totale et décalage pour centrage
        int totalWidth = menuSprites[1].getFrameWidth(0) * 5
                + (menuSprites[1].getFrameWidth(0) >> 2) * 4;
        int startX = (GameCanvas.screenWidth() - totalWidth >> 1)
                + (menuSprites[1].getFrameWidth(0) >> 1);

        menuSprites[1].setMode(0);

        for (int i = 0; i < 3; i++) {
            int curX = startX;
            setRowY(startY + lineHeight);
            drawText(panelSprites[1], 3, formatMessage(22 + i),
                    GameCanvas.screenWidth() >> 1, startY, 16 | 1);
            int textY = startY + rowH;
            int y;

            // rang de l'entrée : 10 et plus = cases vides
            int rank = 10 - getEntryValue(5 + i * 6);

            if (rank >= 10) {
                drawText(panelSprites[1], 0, GameCanvas.getText(198),
                        GameCanvas.screenWidth() >> 1, textY, 16 | 1);
                y = textY + ((menuSprites[1].getFrameHeight(0) >> 1) + lineHeight + lineSpacing);
                // dessiner 5 cases SANS icône
                for (int j = 1; j <= 5; j++) {
                    menuSprites[1].paintFramePart(GameCanvas.graphics, 0, 0, curX, y, 0, 0, 0);
                    curX += spacing;
                }
            } else {
                drawText(panelSprites[1], 0, GameCanvas.getText(118 + rank),
                        GameCanvas.screenWidth() >> 1, textY, 16 | 1);
                y = textY + ((menuSprites[1].getFrameHeight(0) >> 1) + lineHeight + lineSpacing);

                // dessiner 5 cases AVEC icône
                for (int j = 1; j <= 5; j++) {
                    // Each record is 6 values starting at 5 + 6*i: one rank followed by five
                    // packed slots.
                    int slot = getEntryValue(5 + i * 6 + j);
                    int mask = 0x1FFF;   // bits 0–12 = index
                    int shift = 13;      // bits 13–14 = variante
                    int index = slot & mask;
                    int variant = (slot >> shift) & 0x3;

                    // Every base icon has 4 variants, so a slot of index 3 and variant 2 draws
                    // icon 14.
                    int iconIndex = 4 * index + variant;
                    menuSprites[1].paintFrame(GameCanvas.graphics, iconIndex, curX, y, 0, 0, 0);
                    curX += spacing;
                }
            }
            startY = y + (rowH + (menuSprites[1].getFrameHeight(0) >> 1));
        }

        redraw = false;
    }

    /* =========================
     * État
     * ========================= */

    int selectedRow; // ligne sélectionnée dans la liste
    int listSize; // nombre d'entrées sélectionnables
    int menuListTop;

    private int countUnlocked() {
        int cnt = 0;
        // The result counts entryTable rows only; callers add one for the extra first card at
        // selectedIndex 0, which maps to no row.
        if (gameSetup[4] == 0) {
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
        if (gameSetup[4] == 0)
            return 0;
        // Each entryTable row is {id, pair count, then kind/value pairs}; bit b of a pair is read
        // from the packed profiles row at byte kind, bit value. Example: row {1,3,1,1,0,0,0,1} has
        // 3 pairs, and pair 0 tests bit 8*1+1 = 9.
        for (int b = 0; b < entryTable[i][1]; b++)
            if (((profiles[profileIndex][0] >> (entryTable[i][2 + (b << 1)] * 8)
                    + entryTable[i][2 + (b << 1) + 1]) & 1) == 1) cnt++;
        return cnt;
    }

    private void drawSubmenuItems() throws Exception {
        int lineHeight = panelSprites[2].getLineHeight();
        int lineSpacing = panelSprites[2].getLineSpacing();
        int rowHeight = lineHeight + lineSpacing;

        if (!redraw)
            return;

        int top = menuListTop;
        int x = GameCanvas.screenWidth() >> 1, venue = gameSetup[0];

        drawBackdrop();

        drawText(panelSprites[2], 0, GameCanvas.getText(186 + venue), x, GameCanvas.screenHeight() >> 4,
                16 | 1);
        drawSoftKeys();

        int y = top + rowHeight;
        for (int i = 0; i < listSize; i++) {
            int selected = (selectedRow == i) ? 1 : 0;
            // Pair kind 1 uses text 171 and kind 0 uses text 170; each option line is two row
            // heights apart.
            if (entryTable[venue][2 + (i << 1)] == 1) {
                drawLabel("" + GameCanvas.getText(171) + " "
                        + entryTable[venue][2 + (i << 1) + 1], y, selected, false);
            }
            if (entryTable[venue][2 + (i << 1)] == 0) {
                drawLabel("" + GameCanvas.getText(170) + " "
                        + entryTable[venue][2 + (i << 1) + 1], y, selected, false);
            }
            y += rowHeight << 1;
        }
        redraw = false;
    }

    private void initMenuLayout() {
        // dialogTimer counts the type-8 parts and firstMarkerPart keeps the index of the first one; it
        // stays -1 when there is none, and then any selection offset would point at the wrong
        // part.
        dialogTimer = 0;
        firstMarkerPart = -1;
        blinkTick = 0;
        for (int i = 0; i < effectSprites[3].getPartCount(0); i++) {
            if (effectSprites[3].getPartType(0, i) == 8) {
                dialogTimer++;
                if (firstMarkerPart == -1) firstMarkerPart = i;
            }
        }
        // The menu sprite's origin sits 21 pixels above mid-screen; every part Y is offset by this
        // value.
        mapOriginY = (GameCanvas.screenHeight() >> 1) - 21;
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
        // listSize is unlocked rows plus the leading card, so valid indices run from 0 to
        // listSize - 1 and entryTable is reached through selectedIndex - 1.
        listSize = countUnlocked() + 1;
        // In mode 0 index 0 is never selectable (the up key stops at 1), so the cursor starts on
        // the first real entry; otherwise it starts on the last unlocked one.
        if (gameSetup[4] == 0) selectedIndex = 1;
        else                   selectedIndex = listSize - 1;
        updateSelectionBase();
        // Cursor parts are the type-8 parts of effectSprites[3], so firstMarkerPart must already be set
        // by initMenuLayout before this runs.
        mapCursorX = effectSprites[3].getPartX(0, selectedIndex + firstMarkerPart) + (GameCanvas.screenWidth() >> 1);
        cursorY = effectSprites[3].getPartY(0, selectedIndex + firstMarkerPart) + mapOriginY;
        animState = 0;
    }

    private void updateSelectionBase() {
        // Index 0 always shows two detail lines (texts 17 and 18); other cards show one line per
        // set bit of their entryTable row.
        if (selectedIndex == 0) detailRowCount = 2;
        else                     detailRowCount = countSetFlags(selectedIndex - 1);
        // The detail highlight resets to the first line every time the selection changes.
        detailRow = 0;
    }

    private void collectMenuItems() throws Exception {
        int centerX = GameCanvas.screenWidth() >> 1, markerIndex = 0;
        venueMarkers = new Vector();

        for (int i = 0; i < effectSprites[3].getPartCount(0); i++) {
            int partType = effectSprites[3].getPartType(0, i);
            int partX = effectSprites[3].getPartX(0, i);
            int partY = effectSprites[3].getPartY(0, i);

            if (partType != 8) continue;

            int[] marker = new int[3];

            // The first slot always uses the effectSprites[5] frame and keeps marker[0] == 0; slots
            // past listSize are locked (2), the selected one is 1 and the rest 0.
            if (markerIndex == 0) {
                effectSprites[5].paintFrame(GameCanvas.graphics, 0, centerX + partX, mapOriginY + partY, 0, 0, 0);
            } else if (markerIndex >= listSize) {
                effectSprites[4].paintFrame(GameCanvas.graphics, 2, centerX + partX, mapOriginY + partY, 0, 0, 0);
                marker[0] = 2;
            } else if (markerIndex == selectedIndex) {
                effectSprites[4].paintFrame(GameCanvas.graphics, 1, centerX + partX, mapOriginY + partY, 0, 0, 0);
                marker[0] = 1;
            } else {
                effectSprites[4].paintFrame(GameCanvas.graphics, 0, centerX + partX, mapOriginY + partY, 0, 0, 0);
                marker[0] = 0;
            }

            marker[1] = centerX + partX;
            marker[2] = mapOriginY + partY;
            venueMarkers.addElement(marker);
            markerIndex++;
        }
    }

    private void drawSelectionHint() throws Exception {
        if (animState == 1 || selectedIndex == 0) return;

        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        int x  = GameCanvas.screenWidth() >> 4;
        int y  = mapOriginY + (effectSprites[3].getFrameHeight(0) >> 1) - lineSpacing;

        drawText(panelSprites[1], 3, GameCanvas.getText(228),
                x, y, 16 | 4);

        drawWrappedText(panelSprites[1], 0, GameCanvas.getText(243 + selectedIndex - 1),
                0, y + lineSpacing + lineHeight, GameCanvas.screenWidth(),
                GameCanvas.screenHeight(), 0,
                16 | 4);
    }

    private void drawSelectionCursor() throws Exception {
        int curX = mapCursorX;
        int curY = cursorY;
        int cursorW   = effectSprites[4].getFrameWidth(0);
        int cursorH   = effectSprites[4].getFrameHeight(0);

        // Guide lines are clipped to the band of the menu sprite, then the full clip is restored
        // for the text.
        GameCanvas.setClip(0, mapOriginY - (effectSprites[3].getFrameHeight(0) >> 1),
                GameCanvas.screenWidth(), effectSprites[3].getFrameHeight(0));

        GameCanvas.setColor(0xbb0000);
        GameCanvas.drawLine(0, curY, curX - (cursorW >> 1), curY);
        GameCanvas.drawLine(curX + (cursorW >> 1) + 1, curY, GameCanvas.screenWidth(), curY);
        GameCanvas.drawLine(curX, 0,    curX, curY - (cursorH >> 1));
        GameCanvas.drawLine(curX, curY + (cursorH >> 1) + 1, curX, GameCanvas.screenHeight());

        GameCanvas.drawRect(curX - (cursorW >> 1), curY - (cursorH >> 1), cursorW, cursorH);

        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());

        // The label sits on whichever side of the cursor faces the screen centre, so it stays on
        // screen.
        if (animState == 0) {
            String label = (selectedIndex == 0) ? GameCanvas.getText(250)
                                                 : GameCanvas.getText(186 + selectedIndex - 1);
            if (curX > (GameCanvas.screenWidth() >> 1))
                drawText(panelSprites[1], 0, label, curX - cursorW, curY, 32 | 8);
            else
                drawText(panelSprites[1], 0, label, curX + cursorW, curY, 32 | 4);
        }
    }

    private void drawDetailPanel() throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        int infoY;

        infoY = mapOriginY - (effectSprites[3].getFrameHeight(0) >> 1);
        // Each detail line takes 16 pixels; the box is 8 pixels taller for its border.
        drawFrameBox(30, infoY - 4, 180, 16 * (lastDetailRow + 1) + 8);

        if (animState != 4) return;

        detailX = 46;
        detailFontHeight = panelSprites[1].getLineHeight();
        detailSpacing = panelSprites[1].getLineSpacing();

        for (int i = 0; i < detailRowCount; i++) {
            int palette = 0;

            if (detailRow == i) {
                palette = 3;
                menuSprites[2].paintFrame(GameCanvas.graphics, 3, 46, infoY + (lineSpacing >> 1), 0, 0, 0);
            }

            String prefix;
            if (selectedIndex != 0) {
                String description = "";
                // Kind 1 entries take their description from texts starting at 229 and their
                // prices from tournamentTable; kind 0 entries use texts from 235 and prices from
                // cashTable.
                if (entryTable[selectedIndex - 1][2 + (i << 1)] == 1) {
                    prefix = GameCanvas.getText(171);
                    description = GameCanvas.getText(229 + entryTable[selectedIndex - 1][2 + (i << 1) + 1]);
                } else if (entryTable[selectedIndex - 1][2 + (i << 1)] == 0) {
                    prefix = GameCanvas.getText(170);
                    description = GameCanvas.getText(235 + entryTable[selectedIndex - 1][2 + (i << 1) + 1]);
                } else {
                    prefix = "";
                }

                if (detailRow == i) {
                    int x = GameCanvas.screenWidth() >> 4;
                    int y = mapOriginY + (effectSprites[3].getFrameHeight(0) >> 1) - lineSpacing;
                    drawText(panelSprites[1], 3, GameCanvas.getText(228),
                            x, y, 16 | 4);
                    y += lineSpacing + lineHeight;
                    drawWrappedText(panelSprites[1], 0, description, 0, y, GameCanvas.screenWidth(),
                            GameCanvas.screenHeight(), 0,
                            16 | 4);
                    // wrappedLines[0] holds the number of lines the previous drawWrappedText wrapped
                    // to.
                    y += (lineSpacing + lineHeight) * wrappedLines[0];

                    String label = "" + GameCanvas.getText(241) + ": ";
                    // measureText leaves its result in Sprite.textWidth, so each measure has to
                    // come straight before the offset that reads it.
                    panelSprites[1].measureText(label);
                    drawText(panelSprites[1], 0, label, 0, y,
                            16 | 4);
                    x = Sprite.textWidth;

                    if (entryTable[selectedIndex - 1][2 + (i << 1)] == 1) {
                        int idx = entryTable[selectedIndex - 1][2 + (i << 1) + 1];
                        String price = "" + formatPrice(tournamentTable[idx][5]) + " ";
                        drawText(panelSprites[1], 3, price, x, y,
                                16 | 4);
                        panelSprites[1].measureText(price);
                        x += Sprite.textWidth;
                        label = "" + GameCanvas.getText(242) + ": ";
                        drawText(panelSprites[1], 0, label, x, y,
                                16 | 4);
                        panelSprites[1].measureText(label);
                        x += Sprite.textWidth;
                        price = formatPrice(tournamentTable[idx][7]);
                        drawText(panelSprites[1], 3, price, x, y,
                                16 | 4);
                    } else {
                        int idx = entryTable[selectedIndex - 1][2 + (i << 1) + 1];
                        String price = formatPrice(cashTable[idx][4]);
                        drawText(panelSprites[1], 3, price, x, y,
                                16 | 4);
                    }
                }
            } else {
                prefix = GameCanvas.getText(17 + i);
            }

            drawText(panelSprites[1], palette, prefix,
                    46 + (menuSprites[2].getFrameHeight(3) >> 1), infoY + (lineSpacing >> 1),
                    16 | 4);
            infoY += lineHeight + lineSpacing;
        }
    }

    private void drawHeader() throws Exception {
        Sprite font = panelSprites[1];
        int lineHeight = font.getLineHeight();
        int lineSpacing = font.getLineSpacing();
        String label;

        if (redraw) drawBackdrop();

        int x = GameCanvas.screenWidth() >> 4;
        int y = (GameCanvas.screenHeight() >> 3) + lineSpacing;

        if (gameSetup[4] == 1) {
        }

        if (gameSetup[4] == 1) {
            if (redraw) {
                setRowY(y + lineHeight);
                drawText(panelSprites[1], 3, getEntryName(profileIndex),
                        x, y, 16 | 4);
            }

            y += lineHeight + lineSpacing;
            label = "" + GameCanvas.getText(25) + ": ";
            font.measureText(label);

            if (redraw) {
                drawText(panelSprites[1], 0, label, x, y,
                        16 | 4);
                drawText(panelSprites[1], 3, formatPrice(profiles[profileIndex][1]),
                        x + Sprite.textWidth, y, 16 | 4);
            }

            y += lineHeight + lineSpacing;
        }

        label = "" + GameCanvas.getText(26) + ": ";
        font.measureText(label);
        int arrowX = Sprite.textWidth + x;

        if (redraw) {
            drawText(panelSprites[1], 0, label, x, y,
                    16 | 4);

            if (selectedIndex == 0)
                label = GameCanvas.getText(250);
            else
                label = GameCanvas.getText(186 + selectedIndex - 1);

            font.measureText(label);

            // The left arrow appears under the same rule the up key uses to move, so it shows only
            // when moving back is possible.
            if ((selectedIndex > 0 && gameSetup[4] != 0)
                    || (selectedIndex > 1 && gameSetup[4] == 0)) {
                drawTriangle(0, arrowX, y, 9, 0x000000);
                drawTriangle(0, arrowX, y, 7, 0xffffff);
                leftArrowX = arrowX;
            }

            arrowY = y;
            arrowX += 7;
            drawText(panelSprites[1], 3, label, arrowX, y,
                    16 | 4);
            arrowX += Sprite.textWidth + 3;

            if (selectedIndex != listSize - 1) {
                drawTriangle(1, arrowX, y, 9, 0x000000);
                drawTriangle(1, arrowX, y, 7, 0xffffff);
                rightArrowX = arrowX;
            }
        }
    }

    // gestion du menu de sélection
    private void handleInput() throws Exception {
            blinkTick = (blinkTick + 1) & 3;

            // navigation dans la liste (haut)
            if ((lastKey == 3
                    || lastKey == 10)
                    && ((selectedIndex > 0 && gameSetup[4] != 0)
                    || (selectedIndex > 1 && gameSetup[4] == 0))) {
                selectedIndex--;
                animState = 1;
                cursorTargetX = effectSprites[3].getPartX(0, selectedIndex
                        + firstMarkerPart) + (GameCanvas.screenWidth() >> 1);
                cursorTargetY = effectSprites[3].getPartY(0, selectedIndex
                        + firstMarkerPart) + mapOriginY;
                updateSelectionBase();
                redraw = true;
            } else if ((lastKey == 4
                    || lastKey == 12)
                    && selectedIndex < listSize - 1) {
                selectedIndex++;
                animState = 1;
                cursorTargetX = effectSprites[3].getPartX(0, selectedIndex
                        + firstMarkerPart) + (GameCanvas.screenWidth() >> 1);
                cursorTargetY = effectSprites[3].getPartY(0, selectedIndex
                        + firstMarkerPart) + mapOriginY;
                updateSelectionBase();
                redraw = true;
            } else if ((lastKey == 5
                    || lastKey == 11
                    || lastKey == 18)
                    && animState == 0) {
                if (gameSetup[4] == 0) {
                    processInput();
                } else if (gameSetup[4] == 1) {
                    // lastDetailRow is the last detail line index; it sizes the box in drawDetailPanel
                    // and turns -1 when no bit is set, and state 3 then falls back to idle.
                    lastDetailRow = detailRowCount - 1;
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
                    mapCursorX += (cursorTargetX - mapCursorX) >> 1;
                    cursorY += (cursorTargetY - cursorY) >> 1;
                    if (((cursorTargetX - mapCursorX) >> 1) == 0
                            && ((cursorTargetY - cursorY) >> 1) == 0)
                        animState = 2;
                    redraw = true;
                    break;

                case 2: // fin du déplacement
                    mapCursorX = cursorTargetX;
                    cursorY = cursorTargetY;
                    animState = 0;
                    redraw = true;
                    break;

                case 3: // ouverture des détails
                    animTimer++;
                    if (lastDetailRow == -1 && gameSetup[4] != 0) {
                        animState = 0;
                        break;
                    }
                    animState = 4;
                    redraw = true;
                    break;

                case 4: // liste des détails
                    if (lastKey == 1
                            || lastKey == 8) {
                        if (detailRow > 0) {
                            detailRow--;
                            redraw = true;
                        }
                    } else if (lastKey == 2
                            || lastKey == 14) {
                        if (detailRow < detailRowCount - 1) {
                            detailRow++;
                            redraw = true;
                        }
                    } else if (lastKey == 5
                            || lastKey == 11
                            || lastKey == 18) {
                        processInput();
                        // When processInput opens a message, the redraw below still runs and redraw
                        // stays true.
                        if (messageOpen) break;
                        return;
                    }
                    break;
            }

            // Bit 256 asks for the static background to be drawn once into the back buffer;
            // graphics is swapped and then restored so later drawing goes to the screen again.
            if ((pendingFlags & 256) == 256) {
                Graphics saved = GameCanvas.graphics;
                GameCanvas.graphics = backGraphics;

                drawBackdrop();

                if (gameSetup[4] == 1)
                    drawSubtitle(GameCanvas.getText(4));
                else if (gameSetup[4] == 0)
                    drawSubtitle(GameCanvas.getText(3));

                int centerX = GameCanvas.screenWidth() >> 1;

                GameCanvas.setColor(0x3E7984);
                GameCanvas.fillRect(0, 93, 240, 92);

                // Dessin des panneaux
                for (int i = 0; i < effectSprites[3].getPartCount(0); i++) {
                    int partType = effectSprites[3].getPartType(0, i);
                    int partX = effectSprites[3].getPartX(0, i);
                    int partY = effectSprites[3].getPartY(0, i);

                    // Type-8 parts are card slots drawn per frame by collectMenuItems; every other
                    // part is fixed scenery.
                    if (partType != 8) {
                        effectSprites[3].paintFrame(GameCanvas.graphics, partType, centerX + partX, mapOriginY + partY, 0, 0, 0);
                    }
                }

                GameCanvas.graphics = saved;
                pendingFlags &= ~256;
            }

            // Gestion des messages automatiques
            if (gameSetup[4] == 0 && prizeRank == 1) {
                saveSoftKeys(leftSoftKey, rightSoftKey);
                setSoftKeys(1, -1);
                showMessage("" + GameCanvas.getText(226)
                    + " \\3" + GameCanvas.getText(186 + countUnlocked() - 1), false);
            }

            drawHeader();

            if (redraw) {
                collectMenuItems();
                drawSelectionCursor();

                if (animState < 3 || gameSetup[4] != 1)
                    drawSelectionHint();
                else
                    drawDetailPanel();

                drawSoftKeys();
                if (!messageOpen) redraw = false;
            }

            if (gameSetup[4] == 0 && prizeRank == 1) {
                redraw = true;
                prizeRank = -1;
            }
    }

    private static void drawFrameBox(int x, int y, int w, int h) {
        // Four nested rectangles, each 1 pixel inside the last, make a black, white, black border
        // around a teal fill.
        int[] colors = {0, 0xffffff, 0, 0x277D91};
        for (int i = 0; i < colors.length; i++) {
            GameCanvas.graphics.setColor(colors[i]);
            GameCanvas.graphics.fillRect(x + i, y + i, w - (2 * i), h - (2 * i));
        }
    }

    private void initArrays() {
        profileNames = new String[3];
        for (int i = 0; i < 3; i++) profileNames[i] = "";
        profiles = new int[3][];
        // Each profiles row has 28 ints; countSetFlags reads only column 0 as a bit field and
        // drawHeader shows column 1 as a price.
        for (int i = 0; i < 3; i++) profiles[i] = new int[28];
        // profileIndex -1 means no row is chosen yet; countSetFlags returns early only when gameSetup[4]
        // == 0.
        profileIndex = -1;
    }
    short[] wrapLines;
   public boolean enabled;
   public StringBuffer textBuffer;
   public byte avatarChoice;
   public byte auxState;
   public int total;
   public byte[] dataBytes;
   public long timeStamp;
   public int counter;
   public boolean repaintRequested;
   public int autoTimer;
   static boolean loaded;
   public int originX;
   public int originY;
   public int[] xPoints;
   public int[] yPoints;
   public int frame;
   public int dataLength;
   static int amountHoldTicks;

   private void createEntry(int row, String name, byte mode) {
      setEntryName(name, row);
      profileIndex = row;
      resetEntry();
      // bit 24 of column 0 holds the entry's mode flag
      profiles[profileIndex][0] = profiles[profileIndex][0] & 16777215 | (mode & 1) << 24;
      // The save data is rebuilt after the name and flag change so the stored copy matches the
      // table row.
      buildSaveData();
   }

   /**
    * Clears the current row: all 28 columns become zero, then bit 8 of column 0 is set, the five
    * history slots in columns 23 to 27 become -1 (unused), and columns 5, 11 and 17 are zeroed.
    * Requires profileIndex to be a valid row, not -1.
    */
   private void resetEntry() {
      for(int i = 0; i < 28; ++i) {
         profiles[profileIndex][i] = 0;
      }

      profiles[profileIndex][1] = 0;
      profiles[profileIndex][2] = 0;
      // This runs after the zeroing loop, so the flag survives it; the mode flag in bit 24 is gone
      // at this point and must be set again by the caller.
      profiles[profileIndex][0] |= 256;
      int i;
      // Slots start as -1 rather than 0 because getSlotValue treats -1 as the end of the history
      // and stops drawing there.
      for(i = 0; i < 5; ++i) {
         profiles[profileIndex][23 + i] = -1;
      }

      for(i = 0; i < 3; ++i) {
         profiles[profileIndex][5 + 6 * i] = 0;
      }

   }

   private void setEntryName(String name, int index) {
      profileNames[index] = name;
   }

   private String getEntryName(int index) {
      return profileNames[index];
   }

   /**
    * Returns -1 when no row is selected and 0 for a column outside 0 to 27, so callers cannot tell
    * an out-of-range column from a stored zero.
    */
   private int getEntryValue(int column) {
      int value = 0;
      if (profileIndex == -1) {
         return -1;
      } else {
         if (column >= 0 && column < 28) {
            value = profiles[profileIndex][column];
         }

         return value;
      }
   }

   /**
    * Writes are ignored when no row is selected or the column is outside 0 to 27.
    */
   private void setEntryValue(int column, int value) {
      if (profileIndex != -1) {
         if (column >= 0 && column < 28) {
            profiles[profileIndex][column] = value;
         }

      }
   }

   /**
    * Reads one half of history slot index (0 to 4). Returns 0 whenever gameSetup[4] is zero, -1 for
    * an unused slot or an index outside 0 to 4, otherwise the 16-bit half asked for.
    */
   private int getSlotValue(int index, boolean low) {
      byte none = -1;
      // The slot is read before the index range check below, so an index outside 0 to 4 can go
      // past the row's columns when gameSetup[4] is non-zero.
      if (gameSetup[4] == 0) {
         return 0;
      } else if (profiles[profileIndex][23 + index] == -1) {
         return -1;
      } else {
         int result = none;
         if (index >= 0) {
            result = none;
            if (index < 5) {
               if (low) {
                  result = profiles[profileIndex][23 + index] & '\uffff';
               } else {
                  // Masking before the shift keeps the top half signed; a stored high value of
                  // 0xFFFF comes back as -1 and reads as an unused slot.
                  result = (profiles[profileIndex][23 + index] & -65536) >> 16;
               }
            }
         }

         return result;
      }
   }

   /**
    * Packs value into the low 16 bits and high into the top 16 bits; for example value 40 and high
    * 75 give 75 * 65536 + 40 = 4915240.
    */
   private void pushSlot(int value, int high) {
      int count = profiles[profileIndex][2];
      // Column 2 counts pushes and keeps growing past 5; only values below 5 pick a free slot
      // directly.
      if (count < 5) {
         profiles[profileIndex][23 + count] = value & '\uffff' | (high & '\uffff') << 16;
      } else {
         // all slots used: shift the history and drop the oldest value
         value = value & '\uffff' | (high & '\uffff') << 16;

         // Walking from slot 4 down puts the new value in slot 4 and moves each older value one
         // slot lower, so slot 0 loses its value.
         for(int i = 4; i >= 0; --i) {
            int old = profiles[profileIndex][23 + i];
            profiles[profileIndex][23 + i] = value;
            value = old;
         }
      }

      ++profiles[profileIndex][2];
   }

   /**
    * A slot holding -1 (unused since resetEntry) or 0 counts as empty.
    */
   private boolean slotsEmpty() {
      for(int i = 0; i < 5; ++i) {
         if (profiles[profileIndex][23 + i] > 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Clearing the selected row also deselects it, leaving profileIndex at -1 for the getEntryValue and
    * setEntryValue guards.
    */
   private void clearEntry(int index) {
      if (index == profileIndex) {
         resetEntry();
         profileIndex = -1;
      }

      profileNames[index] = "";
      if (hasSaveData()) {
         // Offset 384 holds a row number and offset 374 a flag; byte 368 is zeroed only when that
         // row is the one being cleared and the flag is 1.
         if (recordBytes[384] == index && recordBytes[374] == 1) {
            recordBytes[368] = 0;
         }
      }

      buildSaveData();
   }

   /**
    * The blink test switches the text style between 0 and 3 every 500 ms.
    */
   private void showNotice() throws Exception {
      int style = 0;
      if (GraphicsUtil.tickBlink(500)) {
         style = 3;
      }

      drawWrappedText(panelSprites[1], style, getText(266), screenWidth() >> 1, screenHeight() >> 1, screenWidth(), screenHeight(), 0, 3);
   }

   private void drawChart() throws Exception {
      // The chart top sits a third of the screen down plus 10 pixels; the plot is half the screen
      // high and split into ten bands.
      int chartTop = screenHeight() / 3 + 10;
      // Without a full redraw only the notice is drawn again, which keeps it blinking; the chart
      // is then left as it was.
      if (!redraw) {
         // With one push or none there are not two points to join, so the notice is shown in place
         // of the chart.
         if (profiles[profileIndex][2] <= 1) {
            showNotice();
         }

      } else {
         // Each column is a sixth of the screen width; for a 240-pixel screen the five points fall
         // at x = 40, 80, 120, 160 and 200.
         int colWidth = screenWidth() / 6;
         int chartHeight = screenHeight() >> 1;
         int tickGap = chartHeight / 10;
         drawBarFrame();
         drawSoftKeys();
         drawFrameSprites();
         if (profiles[profileIndex][2] <= 1) {
            showNotice();
            redraw = false;
         } else {
            drawText(panelSprites[1], 3, getText(265), panelSprites[1].getLineHeight(), panelSprites[2].getLineHeight() + panelSprites[1].getLineHeight() + panelSprites[1].getLineSpacing() - 2, 20);
            setColor(3355443);

            int i;
            for(i = 1; i < 5; ++i) {
               drawLine(colWidth + i * colWidth, chartTop + chartHeight, colWidth + i * colWidth, chartTop);
            }

            int prevX = -1;
            int prevY = -1;
            int spareX = 0;
            int spareY = 0;
            setColor(65280);

            int x;
            int y;
            // green line from the low halves of the slots
            for(i = 0; i < 5 && getSlotValue(i, true) != -1; ++i) {
               x = colWidth + i * colWidth;
               // Values are read as percentages of the plot height; on a 320-pixel screen 50 maps
               // to 116 + 160 - 80 = 196.
               y = chartTop + chartHeight - chartHeight * getSlotValue(i, true) / 100;
               // The first point has no previous point, so only the later points draw segments.
               if (prevX != -1 && prevY != -1 && x != -1 && y != -1) {
                  drawLine(prevX, prevY, x, y);
               }

               prevX = x;
               prevY = y;
            }

            int lastX = -1;
            int lastY = -1;
            setColor(16711680);

            // red line from the high halves, drawn one pixel higher
            for(int slot = 0; slot < 5 && getSlotValue(slot, false) != -1; ++slot) {
               x = colWidth + slot * colWidth;
               y = chartTop + chartHeight - chartHeight * getSlotValue(slot, false) / 100 - 1;
               if (lastX != -1 && lastY != -1 && x != -1 && y != -1) {
                  drawLine(lastX, lastY, x, y);
               }

               lastX = x;
               lastY = y;
            }

            setColor(16777215);
            drawText(panelSprites[1], 0, getText(196), colWidth - (colWidth >> 2) + 5, chartTop - tickGap, 3);

            // Eleven ticks labelled 10 at the top down to 0 at the bottom, one every tenth of the
            // plot height.
            for(x = 0; x <= 10; ++x) {
               drawLine(colWidth, chartTop + x * tickGap, colWidth - (colWidth >> 3), chartTop + x * tickGap);
               drawText(panelSprites[1], 0, (new StringBuffer()).append("").append(10 - x).toString(), colWidth - (colWidth >> 2), chartTop + x * tickGap, 10);
            }

            drawText(panelSprites[1], 0, getText(195), screenWidth() - colWidth, chartTop + chartHeight + tickGap, 3);
            drawLine(colWidth, chartTop + chartHeight, screenWidth() - colWidth, chartTop + chartHeight);
            drawLine(colWidth, chartTop + chartHeight, colWidth, chartTop);
            setColor(65280);
            drawText(panelSprites[1], 0, getText(193), screenWidth() - colWidth, chartTop - colWidth + 7, 10);
            drawLine(screenWidth() - (colWidth >> 1), chartTop - colWidth + 7, screenWidth() - colWidth, chartTop - colWidth + 7);
            setColor(16711680);
            drawText(panelSprites[1], 0, getText(194), screenWidth() - colWidth, chartTop - (colWidth >> 1) + 7, 10);
            drawLine(screenWidth() - (colWidth >> 1), chartTop - (colWidth >> 1) + 7, screenWidth() - colWidth, chartTop - (colWidth >> 1) + 7);
            redraw = false;
         }
      }
   }

   /**
    * Moves the selection up on keys 1 or 8 and down on keys 2 or 14, wrapping at both ends.
    */
   private void moveSelection() {
      if (listSize > 1) {
         if (lastKey == 1 || lastKey == 8) {
            if (selectedRow > 0) {
               --selectedRow;
            } else {
               selectedRow = listSize - 1;
            }

            redraw = true;
            if (command == 30 || command == 32) {
               return;
            }

            // Entries with no text, of types 2, 3 or 7, or of kind 5 while saving is off, are
            // skipped by calling again; if every entry is skippable this never stops recursing.
            if (scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][1] == -1 || scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][3] == 2 || scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][3] == 7 || scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][3] == 3 || !SaveStore.isEnabled() && scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][0] == 5) {
               moveSelection();
            }
         }

         if (lastKey == 2 || lastKey == 14) {
            if (selectedRow < listSize - 1) {
               ++selectedRow;
            } else {
               selectedRow = 0;
            }

            redraw = true;
            if (command == 30 || command == 32) {
               return;
            }

            if (scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][1] == -1 || scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][3] == 2 || scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][3] == 7 || scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][3] == 3 || !SaveStore.isEnabled() && scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][0] == 5) {
               moveSelection();
            }
         }

         // After a move the message lines follow the newly selected entry; type 6 entries pick
         // message 7 only when some text has been typed.
         if (redraw) {
            if (command == 30) {
               return;
            }

            if (selectedRow < listSize && scriptTable[scriptTable[screenStack[screenDepth]][6 + selectedRow]][3] == 6) {
               if (textBuffer.length() > 0) {
                  setSoftKeys(7, scriptTable[screenStack[screenDepth]][5]);
               } else {
                  setSoftKeys(-1, scriptTable[screenStack[screenDepth]][5]);
               }
            } else if (!messageOpen) {
               setSoftKeys(scriptTable[screenStack[screenDepth]][4], scriptTable[screenStack[screenDepth]][5]);
            }
         }
      }

   }

   /**
    * Builds the label for script entry index from its kind in column 0; kinds 10 to 12 show the
    * names of rows 0 to 2.
    */
   private String describeEntry(int index) {
      String text;
      switch(scriptTable[index][0]) {
      case 4:
         if (slotsEmpty()) {
            text = getText(19);
         } else {
            text = getText(20);
         }
         break;
      case 6:
         if (gameSetup[5] != 0) {
            text = getText(168);
         } else {
            text = getText(167);
         }
         break;
      case 10:
      case 11:
      case 12:
         text = getEntryName(scriptTable[index][0] - 10);
         // An empty or missing name falls back to text 14.
         if (text == null || text.length() == 0) {
            text = getText(14);
         }
         break;
      case 13:
         if (scriptTable[index][3] == 3) {
            text = getText(95 + lookupIndex);
         } else {
            text = (new StringBuffer()).append(getText(37)).append(lookupIndex + 1).append("/").append(22).toString();
         }
         break;
      case 14:
         if (command == 8) {
            if (scriptTable[index][3] == 3) {
               text = getText(82 + lookupIndex);
            } else {
               text = (new StringBuffer()).append(getText(39)).append(lookupIndex + 1).append("/").append(10).toString();
            }
         } else if (scriptTable[index][3] == 3) {
            text = getText(43 + lookupIndex);
         } else {
            text = (new StringBuffer()).append(getText(39)).append(lookupIndex + 1).append("/").append(35).toString();
         }
         break;
      case 16:
         text = getEntryName(lookupIndex);
         // Unlike kinds 10 to 12, a null name here is not checked and would throw.
         if (text.length() == 0) {
            text = (new StringBuffer()).append(getText(16)).append(" ").append(lookupIndex + 1).toString();
         }
         break;
      case 23:
         text = "(LEVEL INFO)";
         break;
      case 24:
         text = formatPrice(getEntryValue(1));
         break;
      case 25:
         text = formatPrice(getEntryValue(3));
         break;
      case 26:
         text = formatPrice(getEntryValue(4));
         break;
      case 35:
         if (gameSetup[5] == 1) {
            text = (new StringBuffer()).append(getText(220)).append(buyInAmount).toString();
         } else {
            text = "";
         }
         break;
      case 36:
         text = (new StringBuffer()).append(getText(221)).append(" ").append(formatPrice(cashTable[gameSetup[6]][4])).toString();
         break;
      case 37:
         text = (new StringBuffer()).append(getText(222)).append(" ").append(formatPrice(cashTable[gameSetup[6]][5])).toString();
         break;
      case 38:
         if (GameCanvas.state != 16) {
            text = (new StringBuffer()).append(getText(223)).append(" ").append(formatPrice(profiles[profileIndex][1])).toString();
         } else {
            text = (new StringBuffer()).append(getText(223)).append(" ").append(formatPrice(profiles[profileIndex][1])).toString();
         }
         break;
      default:
         text = "(DYNAMIC ENTRY)";
      }

      return text;
   }

   private String describeEntryTag(int index) {
      String text;
      switch(scriptTable[index][0]) {
      case 6:
         if (gameSetup[5] != 0) {
            text = (new StringBuffer()).append(" <").append(getText(175 + gameSetup[3])).append("> ").toString();
         } else {
            text = (new StringBuffer()).append(" <").append(getText(177 + gameSetup[7])).append("> ").toString();
         }
         break;
      case 35:
         text = (new StringBuffer()).append(" < ").append(formatPrice(buyInAmount)).append(" >").toString();
         break;
      default:
         text = " <(TBD)> ";
      }

      return text;
   }

   /**
    * Changes the value of the selected entry for left and right keys, by kind.
    */
   private void handleKeyEntry(int index) {
      switch(scriptTable[index][0]) {
      case 6:
         if (lastKey >= 0) {
            if (gameSetup[5] != 0) {
               rotateSlot(3, 2);
            } else {
               rotateSlot(7, 3);
            }
         }
         break;
      case 16:
         if (lastKey != 3 && lastKey != 10) {
            if (lastKey == 4 || lastKey == 12) {
               // Adding 3 before the modulo keeps the index in 0 to 2; from 2 this goes to 0, and
               // on the left key from 0 the value goes to 2.
               lookupIndex = (lookupIndex + 3 + 1) % 3;
               redraw = true;
               return;
            }
         } else {
            lookupIndex = (lookupIndex + 3 - 1) % 3;
            redraw = true;
            Button.play(0, 17, 1, soundOn ? 100 : 0, 0);
         }
         break;
      case 35: {
         int minBuyIn = cashTable[gameSetup[6]][4];
         int maxBuyIn = cashTable[gameSetup[6]][5];
         // amountHoldTicks counts frames while any left or right key stays down; a negative value stops
         // both counting and stepping.
         if ((isKeyHeld(3) || isKeyHeld(10) || isKeyHeld(4) || isKeyHeld(12)) && amountHoldTicks >= 0) {
            ++amountHoldTicks;
         }

         // the step grows the longer a key is held
         int step;
         // The step doubles at 10, 20, 40 and 80 frames held: with a first step of 5 it goes 5, 10,
         // 20, 40, then 80.
         if (amountHoldTicks < 10) {
            step = cashTable[gameSetup[6]][7];
         } else if (amountHoldTicks < 20) {
            step = cashTable[gameSetup[6]][7] << 1;
         } else if (amountHoldTicks < 40) {
            step = cashTable[gameSetup[6]][7] << 2;
         } else if (amountHoldTicks < 80) {
            step = cashTable[gameSetup[6]][7] << 3;
         } else {
            step = cashTable[gameSetup[6]][7] << 4;
         }

         // The upper bound is the lower of the stage price and column 1 of the row, so the value
         // never goes above what the row holds.
         if (maxBuyIn > profiles[profileIndex][1]) {
            maxBuyIn = profiles[profileIndex][1];
         }

         // A held key repeats every fourth frame; a negative hold count is taken here as a fresh
         // press, which also starts the acceleration over.
         if ((GameCanvas.keyStates[3] != 0 && (GameCanvas.keyStates[3] < 0 || (GameCanvas.keyStates[3] & 3) == 0) || GameCanvas.keyStates[10] != 0 && (GameCanvas.keyStates[10] < 0 || (GameCanvas.keyStates[10] & 3) == 0)) && amountHoldTicks >= 0) {
            if (GameCanvas.keyStates[3] < 0 || GameCanvas.keyStates[10] < 0) {
               amountHoldTicks = 0;
            }

            buyInAmount -= step;
            if (buyInAmount < minBuyIn) {
               buyInAmount = minBuyIn;
            }

            redraw = true;
         } else if ((GameCanvas.keyStates[4] != 0 && (GameCanvas.keyStates[4] < 0 || (GameCanvas.keyStates[4] & 3) == 0) || GameCanvas.keyStates[12] != 0 && (GameCanvas.keyStates[12] < 0 || (GameCanvas.keyStates[12] & 3) == 0)) && amountHoldTicks >= 0) {
            if (GameCanvas.keyStates[4] < 0 || GameCanvas.keyStates[12] < 0) {
               amountHoldTicks = 0;
            }

            buyInAmount += step;
            if (buyInAmount > maxBuyIn) {
               buyInAmount = maxBuyIn;
            }

            redraw = true;
         }

         // Letting go of any of the four keys ends the acceleration.
         if (isKeyReleased(3) || isKeyReleased(10) || isKeyReleased(4) || isKeyReleased(12)) {
            amountHoldTicks = 0;
         }
         break;
      }
      default:
         break;
      }

   }

   /**
    * Handles the last key on the current menu: key 18 cycles pages on kind 3 screens, key 19 goes
    * back one level, and keys 18, 5 and 11 select while screenDepth is below 10.
    */
   private void processInput() throws Exception {
      if (lastKey >= 0) {
         if (lastKey == 18 && scriptTable[screenStack[screenDepth]][0] == 3) {
            if (textPage < textPageCount - 1) {
               ++textPage;
            } else {
               textPage = 0;
            }
         } else if (lastKey != 18 && lastKey != 5 && lastKey != 11 || screenDepth >= 10) {
            if (lastKey == 19) {
               if (command == 35 && GameCanvas.state == 16) {
                  return;
               }

               if (screenDepth > 0 && scriptTable[screenStack[screenDepth]][5] != -1) {
                  if (scriptTable[screenStack[screenDepth]][0] == 2) {
                     GameCanvas.loadTexts(currentLang, 1);
                  }

                  if (scriptTable[screenStack[screenDepth]][0] == 19) {
                     GameCanvas.loadTexts(currentLang, 2);
                  }

                  if (scriptTable[screenStack[screenDepth]][0] == 3) {
                     System.out.println("Back from aboutt");
                     autoTimer = -1;
                  }

                  // screenDepth is the depth in screenStack, so stepping back reopens the script one level
                  // up.
                  --screenDepth;
                  // Going back to script 48 shows one of two prompts again, depending on whether
                  // the stored flag at 374 matches gameSetup[4] and, for flag 1, whether the stored
                  // row is the current one.
                  if (scriptTable[screenStack[screenDepth]][2] == -1 && screenStack[screenDepth] == 48) {
                     if (recordBytes[374] == gameSetup[4]) {
                        if (gameSetup[4] == 1 && recordBytes[384] != profileIndex) {
                           setPrompt(268, 269, 267);
                           redraw = true;
                           repaintRequested = true;
                           return;
                        }

                        setPrompt(251, 156, 155);
                     } else {
                        setPrompt(268, 269, 267);
                     }

                     redraw = true;
                     repaintRequested = true;
                  }

                  pushCommand(screenStack[screenDepth]);
                  redraw = true;
               } else if (screenDepth == 0 && tableMenuOpen) {
                  autoTimer = 10;
                  setSoftKeys(savedLeftSoftKey, savedRightSoftKey);
                  tableMenuOpen = false;
                  redraw = true;
               }

               lookupIndex = 0;
            }
         } else {
            // No card under the cursor: only commands 40 and 34 act, all others ignore the key.
            if (listSize == 0 || listSize <= selectedRow) {
               if (command == 40) {
                  if (!SaveStore.isEnabled()) {
                     screenDepth = 7;
                     pushCommand(screenDepth);
                     openMenu();
                     effectSprites[6] = null;
                  } else {
                     resetTo(73);
                  }

                  redraw = true;
                  return;
               }

               if (command == 34) {
                  effectSprites[6] = null;
                  unload();
               }

               return;
            }

            short nextIndex;
            if (command == 4) {
               if (selectedIndex == 0) {
                  // Selection 0 opens script 44 or 46 by detailRow; other selections index
                  // entryTable rows from 0.
                  nextIndex = detailRow == 0 ? (short)44 : 46;
               } else {
                  gameSetup[0] = selectedIndex - 1;
                  if (gameSetup[4] != 0) {
                     // Each entryTable row holds a pair of values per detailRow value after its
                     // first two columns; for row {3, 2, 1, 3, 0, 2} with detailRow 1 this gives
                     // gameSetup[5] = 0 and gameSetup[6] = 2.
                     gameSetup[5] = entryTable[gameSetup[0]][2 + (detailRow << 1)];
                     gameSetup[6] = entryTable[gameSetup[0]][2 + (detailRow << 1) + 1];
                     if (gameSetup[5] == 1) {
                        // A price above column 1 of the row is refused with text 225, except unit
                        // 0, which still starts at its own price.
                        if (tournamentTable[gameSetup[6]][5] > profiles[profileIndex][1]) {
                           if (gameSetup[6] == 0) {
                              buyInAmount = tournamentTable[gameSetup[6]][5];
                              checkResume();
                              setState(12);
                              return;
                           }

                           saveSoftKeys(leftSoftKey, rightSoftKey);
                           setSoftKeys(1, -1);
                           showMessage(getText(225), false);
                           redraw = true;
                           return;
                        }

                        int spent = 0;
                        buyInAmount = tournamentTable[gameSetup[6]][5];
                        checkResume();
                        // The price is taken from column 1 only when no saved game is being
                        // resumed.
                        if (!resumingGame) {
                           setEntryValue(1, getEntryValue(1) - buyInAmount);
                        }

                        setState(12);
                        return;
                     }

                     if (cashTable[gameSetup[6]][4] > profiles[profileIndex][1]) {
                        saveSoftKeys(leftSoftKey, rightSoftKey);
                        setSoftKeys(1, -1);
                        showMessage(getText(225), false);
                        redraw = true;
                        return;
                     }

                     nextIndex = 77;
                     buyInAmount = cashTable[gameSetup[6]][4];
                  } else {
                     setState(12);
                     return;
                  }
               }
            } else {
               if (command == 35) {
                  // In state 16 the chosen amount is committed: it is added to itemCount, applied
                  // to the level and taken from column 1 before the board starts.
                  if (GameCanvas.state == 16) {
                     GameCanvas.loadTexts(currentLang, 2);
                     tableMenuOpen = false;
                     itemCount += buyInAmount;
                     humanPlayer.apply(buyInAmount);
                     humanPlayer.update();
                     humanPlayer.state = Level.IN;
                     setEntryValue(1, getEntryValue(1) - buyInAmount);
                     board.setLevel(humanPlayer, 0);
                     board.start();
                     subState = -1;
                     setSoftKeys(4, -1);
                     changeIntroStep((byte)1);
                     redraw = false;
                     return;
                  }

                  checkResume();
                  setState(12);
                  return;
               }

               if (command == 34) {
                  nextIndex = 74;
               } else {
                  nextIndex = scriptTable[screenStack[screenDepth]][6 + selectedRow];
               }
            }

            switch(scriptTable[nextIndex][3]) {
            case 0:
            case 5:
            case 8:
               switch(scriptTable[nextIndex][0]) {
               case -1:
                  Button.stopAll();
                  if (GameCanvas.state != 16) {
                     setPrompt(154, 155, 156);
                  } else {
                     setPrompt(81, 85, 86);
                  }
                  break;
               case 5:
                  unload();
                  return;
               case 10:
               case 11:
               case 12:
                  int row = scriptTable[nextIndex][0] - 10;
                  if (hasSaveData()) {
                     // A row with save data prompts again before loading; prompt 251 is used only
                     // when the row is the stored one and the flag at 374 is 1, both lead to
                     // script 48.
                     if (recordBytes[374] == 1 && row == recordBytes[384]) {
                        profileIndex = row;
                        setPrompt(251, 156, 155);
                        nextIndex = 48;
                     } else {
                        profileIndex = row;
                        setPrompt(268, 269, 267);
                        nextIndex = 48;
                     }
                  }

                  gameSetup[4] = 1;
                  break;
               case 15:
                  setPrompt(153, 155, 156);
                  break;
               case 16:
                  String entryName = getEntryName(lookupIndex);
                  if (entryName.length() != 0) {
                     setPrompt(42, 155, 156);
                     break;
                  }

                  saveSoftKeys(leftSoftKey, rightSoftKey);
                  setSoftKeys(1, -1);
                  showMessage(getText(197), false);
                  return;
               case 20:
                  setPrompt(84, 85, 86);
                  break;
               case 41:
                  setPrompt(248, 85, 86);
                  break;
               default:
                  if (nextIndex == 1 || nextIndex == 3) {
                     gameSetup[4] = 0;
                     if (hasSaveData()) {
                        if (recordBytes[374] == 0 && nextIndex == 1) {
                           setPrompt(251, 156, 155);
                           nextIndex = 48;
                        } else {
                           setPrompt(268, 269, 267);
                           nextIndex = 48;
                        }
                     }

                     gameSetup[5] = 1;
                     gameSetup[3] = 1;
                     gameSetup[1] = 0;
                  }
               }

               advanceTo(nextIndex);
               redraw = true;
               return;
            case 4:
               if (scriptTable[nextIndex][0] == 13) {
                  // Adding the count before the modulo keeps these indexes within 0 to 21, 0 to 9
                  // or 0 to 34, wrapping to 0 after the last.
                  lookupIndex = (lookupIndex + 22 + 1) % 22;
               } else if (scriptTable[nextIndex][0] == 14) {
                  if (command == 8) {
                     lookupIndex = (lookupIndex + 10 + 1) % 10;
                  } else {
                     lookupIndex = (lookupIndex + 35 + 1) % 35;
                  }
               }

               redraw = true;
               return;
            default:
               if (scriptTable[nextIndex][3] == 1 && (scriptTable[nextIndex][1] == 15 || scriptTable[nextIndex][1] == 185)) {
                  advanceTo(nextIndex);
                  redraw = true;
                  return;
               }

               if (scriptTable[nextIndex][0] == 6) {
                  gameSetup[4] = 0;
                  redraw = true;
                  advanceTo(39);
                  return;
               }

               if (scriptTable[nextIndex][0] == 32) {
                  gameSetup[0] = selectedIndex - 1;
                  advanceTo(nextIndex);
                  redraw = true;
                  return;
               }

               if (scriptTable[nextIndex][0] == 5) {
                  unload();
                  return;
               }

               if (scriptTable[nextIndex][0] == 35) {
                  advanceTo(nextIndex);
                  redraw = true;
                  return;
               }

               if (scriptTable[nextIndex][3] == 6) {
                  // A type 6 entry with nothing typed does nothing; with text it names the current
                  // row, keeping mode in bit 24.
                  if (textBuffer.length() > 0) {
                     createEntry(profileIndex, textBuffer.toString(), avatarChoice);
                     pushCommand(39);
                     redraw = true;
                     return;
                  }
               } else if (scriptTable[nextIndex][3] == 1 && (scriptTable[nextIndex][1] == 271 || scriptTable[nextIndex][1] == 185)) {
                  command = 17;
                  return;
               }
            }
         }
      }

   }
    public byte stage;
    public byte subStage;
    public int tick;
    public byte[] buffer;
    public long lastTime;
    public int pendingValue;
    public byte status;
    public String pageText;
    public boolean ready;
    public boolean locked;
    static boolean cleared;
    static int cursorIndex;
    public boolean statsShown;
    public boolean unlocked;
    public boolean submenuOpen;
    public int selection;
    public int offsetX;
    public int offsetY;
    static public int delay;
    public int chartFlopsSeen;
    public int limit;
    public int slotIndex;
    public static int messageTime;

    /**
     * Steps gameSetup[i] one state back on keys 3 or 10 and one state forward on keys 4 or 12,
     * wrapping within 0..totalStates-1. Any other key leaves the slot and the redraw flag alone.
     */
    private void rotateSlot(final int i, final int totalStates) {
        if (GameScreen.lastKey == 3 || GameScreen.lastKey == 10) {
            // Adding totalStates before the modulo keeps the left operand non-negative, so with 2
            // states a value of 0 goes back to 1 rather than to -1.
            this.gameSetup[i] = (this.gameSetup[i] + totalStates - 1) % totalStates;
            this.redraw = true;
        } else if (GameScreen.lastKey == 4 || GameScreen.lastKey == 12) {
            this.gameSetup[i] = (this.gameSetup[i] + totalStates + 1) % totalStates;
            this.redraw = true;
        }
    }

    /**
     * Acts on the entry under the cursor (row selectedRow of the current screen) only when the screen
     * has entries and the cursor is inside them. Entries of kind 1 or 5 react here; kind 6 is
     * handled by checkTextField.
     */
    private void runCurrentOpcode() {
        if (this.listSize != 0 && this.selectedRow < this.listSize) {
            final short item = GameScreen.scriptTable[this.screenStack[this.screenDepth]][6 + this.selectedRow];
            // An entry with opcode -2 runs even when no key was read this frame (lastKey < 0). All
            // other opcodes need a key.
            if ((GameScreen.scriptTable[item][3] == 1 || GameScreen.scriptTable[item][3] == 5) && (GameScreen.lastKey >= 0 || GameScreen.scriptTable[item][1] == -2)) {
                switch (GameScreen.scriptTable[item][1]) {
                    case -2: {
                        this.handleKeyEntry(item);
                        break;
                    }
                    case 27:
                    case 75: {
                        // The toggle is skipped only when all seven of these sound slots are
                        // non-negative.
                        if (GameCanvas.keyStates[18] >= 0 && GameCanvas.keyStates[5] >= 0 && GameCanvas.keyStates[11] >= 0 && GameCanvas.keyStates[3] >= 0 && GameCanvas.keyStates[10] >= 0 && GameCanvas.keyStates[4] >= 0 && GameCanvas.keyStates[12] >= 0) {
                            break;
                        }
                        this.soundOn = !this.soundOn;
                        this.redraw = true;
                        if (!this.soundOn) {
                            // Stops channel 0 twice before the confirmation sound is played on
                            // that channel.
                            Button.stop(0);
                            Button.stop(0);
                        } else if (GameScreen.scriptTable[item][1] == 27) {
                            this.autoTimer = 10;
                        }
                        // Volume 100 when sound was just turned on, 0 when it was turned off.
                        // Returning here keeps the shared break path from running.
                        Button.play(0, 18, 1, this.soundOn ? 100 : 0, 0);
                        return;
                    }
                    case 159: {
                        if (GameScreen.lastKey != 4 && GameScreen.lastKey != 3 && GameScreen.lastKey != 10 && GameScreen.lastKey != 12 && GameScreen.lastKey != 11 && GameScreen.lastKey != 5 && GameScreen.lastKey != 18) {
                            break;
                        }
                        // Flips mode between 0 and 1 on any of the listed left, right or confirm
                        // keys.
                        this.avatarChoice = (byte)(this.avatarChoice + 1 & 0x1);
                        this.redraw = true;
                        return;
                    }
                    case 163: {
                        this.rotateSlot(5, 2);
                        return;
                    }
                    case 164: {
                        this.rotateSlot(1, 3);
                        return;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the three values the confirm dialog in handleSelect reads: promptId is the prompt id and
     * also decides the branch, while confirmLabelId and cancelLabelId are text ids for the two answers.
     */
    private static void setPrompt(final int prompt, final int confirmLabel, final int cancelLabel) {
        GameScreen.promptId = prompt;
        GameScreen.confirmLabelId = confirmLabel;
        GameScreen.cancelLabelId = cancelLabel;
    }

    /**
     * Runs a two-answer confirm dialog. Left and right keys (1, 2, 8, 14) flip the highlighted
     * answer; keys 18, 5 and 11 confirm; key 19 goes back. What a confirm does depends on the
     * prompt id in promptId, or on the current command for other prompts.
     */
    private void handleSelect() throws Exception {
        this.showChoice(this.formatMessage(GameScreen.promptId), GameCanvas.getText(GameScreen.confirmLabelId), GameCanvas.getText(GameScreen.cancelLabelId), this.yesSelected);
        if (this.repaintRequested || this.redraw) {
            this.drawSoftKeys();
        }
        this.redraw = false;
        if (GameScreen.lastKey == 1 || GameScreen.lastKey == 2 || GameScreen.lastKey == 8 || GameScreen.lastKey == 14) {
            this.yesSelected = !this.yesSelected;
            this.confirmSelected = this.yesSelected;
            this.repaintRequested = true;
            this.redraw = true;
        } else if (GameScreen.lastKey == 18 || GameScreen.lastKey == 5 || GameScreen.lastKey == 11) {
            this.clearScreen();
            // For prompts 251 and 268, answering no resumes the saved game only when the saved
            // gameSetup[4] matches the current one and, if gameSetup[4] is 1, the saved profile row
            // (byte 384) is also the current profileIndex. In every other case the screen resets to 0.
            if (GameScreen.promptId == 251 || GameScreen.promptId == 268) {
                if (!this.yesSelected) {
                    if (this.recordBytes[374] == this.gameSetup[4]) {
                        if (this.gameSetup[4] == 1 && this.recordBytes[384] != this.profileIndex) {
                            this.resetTo(0);
                            this.redraw = true;
                        } else {
                            this.resumeSavedGame();
                        }
                    } else {
                        this.resetTo(0);
                        this.redraw = true;
                    }
                } else {
                    // Answering yes swaps in the follow-up prompt 263 on page 48, so the next
                    // confirm is handled by the branch below.
                    setPrompt(263, 155, 156);
                    this.advanceTo(48);
                    this.redraw = true;
                }
            } else if (GameScreen.promptId == 263) {
                if (!this.yesSelected) {
                    // Going back two entries skips both confirm pages on the screen stack and
                    // returns to the screen that opened them.
                    this.screenDepth -= 2;
                    this.pushCommand(this.screenStack[this.screenDepth]);
                    this.redraw = true;
                } else {
                    // Clearing byte 368 marks the stored game as not resumable before the record
                    // is written.
                    this.recordBytes[368] = 0;
                    this.buildSaveData();
                    --this.screenDepth;
                    if (this.gameSetup[4] == 0) {
                        this.pushCommand(1);
                    } else if (this.getEntryName(this.profileIndex).length() == 0) {
                        this.textBuffer = new StringBuffer();
                        this.avatarChoice = 0;
                        this.pushCommand(70);
                    } else {
                        this.pushCommand(39);
                    }
                    this.redraw = true;
                }
            } else if (this.yesSelected) {
                switch (this.command) {
                    case -1: {
                        Button.stopAll();
                        this.setState(20);
                        break;
                    }
                    case 15: {
                        this.buildSaveData();
                        this.screenDepth = 0;
                        this.pushCommand(0);
                        this.redraw = true;
                        break;
                    }
                    case 16: {
                        this.clearEntry(GameScreen.lookupIndex);
                        // Posting key 19 makes processInput take its back path. The keys are then
                        // cleared so the confirm press does not carry over into the next frame.
                        GameScreen.lastKey = 19;
                        this.processInput();
                        GameCanvas.clearKeys();
                        break;
                    }
                    case 41:
                    case 20: {
                        // gameSetup[5] == 0 starts with the level's chip stack and hint 2; any
                        // other value starts with no chips and hint 3. Command 41 then overrides
                        // the hint with 4.
                        if (this.gameSetup[5] == 0) {
                            this.chipCount = this.humanPlayer.getChips();
                            this.menuLoadReason = 2;
                            this.computeStats();
                        } else {
                            this.chipCount = 0;
                            this.menuLoadReason = 3;
                        }
                        if (this.command == 41) {
                            this.menuLoadReason = 4;
                        }
                        this.loadingStep = 0;
                        this.redraw = true;
                        // false saves handNumber - 1, so when the game resumes it replays the hand
                        // that is about to be dealt.
                        this.writeSaveState(false);
                        this.setState(8);
                        break;
                    }
                }
            } else {
                GameScreen.lastKey = 19;
                this.processInput();
                GameCanvas.clearKeys();
            }
        } else if (GameScreen.lastKey == 19) {
            this.processInput();
        }
    }

    /**
     * One frame of input and drawing. The key is read once into lastKey, and the handlers below
     * may rewrite it (for example to 19) to pass on a back action.
     */
    private void updateFrame() throws Exception {
        // After a pause the dialog answer is reset to the first option and a full redraw is
        // forced.
        if (GameCanvas.wasPaused) {
            this.yesSelected = false;
            this.redraw = true;
            this.repaintRequested = true;
        }
        GameScreen.lastKey = GameCanvas.getPressedKey();
        // While a message is showing, only the message is updated. Other input goes through only
        // on the frame right after a pause.
        if (GameScreen.messageOpen) {
            GameScreen.messageTime = 0;
            this.updateMessage();
            if (this.redraw) {
                this.drawSoftKeys();
            }
            if (!GameScreen.messageOpen) {
                setSoftKeys(this.savedLeftSoftKey, this.savedRightSoftKey);
            }
            if (!GameCanvas.wasPaused) {
                return;
            }
        }
        switch (this.command) {
            case -1:
            case 15:
            case 20:
            case 41:
            case 16: {
                Button.stopAll();
                this.handleSelect();
                // Returns before drawMessage when the dialog has just moved to page 48, so the old
                // message is not drawn over the new page.
                if (this.redraw && this.screenStack[this.screenDepth] == 48) {
                    return;
                }
                break;
            }
            case 17: {
                setSoftKeys(-1, 5);
                this.updateSeed();
                // Key 19 reopens the current screen, but only when there is a screen below it on
                // the stack and column 5 of this screen's script row is not -1.
                if (GameScreen.lastKey == 19 && this.screenDepth > 0 && GameScreen.scriptTable[this.screenStack[this.screenDepth]][5] != -1) {
                    this.pushCommand(this.screenStack[this.screenDepth]);
                    this.redraw = true;
                    break;
                }
                break;
            }
            case 2:
            case 21: {
                this.adjustSelection();
                this.processInput();
                break;
            }
            case 29: {
                this.drawStatsPanel();
                this.processInput();
                break;
            }
            case 4: {
                this.handleInput();
                break;
            }
            case 28: {
                this.drawChart();
                this.processInput();
                break;
            }
            case 30: {
                this.drawLanguageList();
                this.moveSelection();
                // Confirm works only while fewer than 10 screens are stacked.
                if ((GameScreen.lastKey == 18 || GameScreen.lastKey == 5 || GameScreen.lastKey == 11) && this.screenDepth < 10) {
                    this.selectLang();
                    if (GameScreen.inMenu) {
                        this.buildSaveData();
                        this.resetTo(0);
                        this.redraw = true;
                        this.setState(4);
                        GameScreen.inMenu = false;
                        break;
                    }
                    GameScreen.lastKey = 19;
                    this.processInput();
                    GameCanvas.clearKeys();
                    break;
                } else {
                    if (GameScreen.lastKey == 19 && this.screenDepth > 0 && GameScreen.scriptTable[this.screenStack[this.screenDepth]][5] != -1) {
                        --this.screenDepth;
                        this.pushCommand(this.screenStack[this.screenDepth]);
                        this.redraw = true;
                        break;
                    }
                    break;
                }
            }
            case 32: {
                this.drawSubmenuItems();
                this.moveSelection();
                this.processInput();
                break;
            }
            case 3: {
                this.processInput();
                this.drawPage();
                break;
            }
            case 33: {
                this.redrawPanel(false);
                this.processInput();
                break;
            }
            default: {
                this.checkTextField();
                this.runCurrentOpcode();
                this.moveSelection();
                this.processInput();
                // These commands draw their own content next frame, so the cursor update is
                // skipped. Command 18 is included only while no table menu is open.
                if ((!this.tableMenuOpen && this.command == 18) || this.command == 4 || this.command == 28 || this.command == 31 || this.command == 33 || this.command == 32 || this.command == 29) {
                    if (this.command == 4) {
                        this.initSelection();
                    }
                    return;
                }
                if (this.command != 2 && this.command != 21 && this.command != 30) {
                    this.drawScreen();
                    if (this.autoTimer < 0) {
                        this.redraw = false;
                    }
                }
                if (this.command == 22) {
                    // fade in from -255 towards 0 while the third entry is selected
                    if (this.selectedRow == 2) {
                        // Moves up 15 per frame, so it takes 17 frames to go from -255 to 0, and
                        // then holds at 0.
                        this.letterPanelX += 15;
                        if (this.letterPanelX > 0) {
                            this.letterPanelX = 0;
                        }
                    } else {
                        // Leaving the third entry resets the fade, so it plays again the next time
                        // that entry is selected.
                        this.letterPanelX = -255;
                    }
                    this.drawLetterPanel(this.letterPanelX);
                    break;
                }
                break;
            }
        }
        if (GameScreen.messageOpen) {
            this.drawMessage();
        }
    }

    /**
     * Shows up to 19 lines of pageLines, starting at page textPage. For example, with 45 lines, page
     * 2 starts at line 38 and shows 7 lines.
     */
    private void drawPage() throws Exception {
        final int start = GameScreen.textPage * 19;
        int lineCount = Sprite.pageLines.length - start;
        if (lineCount > 19) {
            lineCount = 19;
        }
        this.clearScreen();
        GameScreen.panelSprites[1].setStyle(0);
        GameScreen.panelSprites[1].drawWrappedString(GameCanvas.graphics, this.pageText, Sprite.pageLines, GameCanvas.screenWidth() >> 1, 10, start, lineCount, 17);
        this.drawSoftKeys();
    }

    /**
     * Sets what adjustSelection reads: the number of options (used as the upper bound), the text
     * id of the prompt, and a value passed through to drawScrollPage.
     */
    private static void setScrollPages(final int pages, final int titleId, final int scrollPages) {
        GameScreen.pageCount = pages;
        GameScreen.scrollTitleId = titleId;
        GameScreen.scrollPageCount = scrollPages;
    }

    private void adjustSelection() throws Exception {
        if (GameScreen.lastKey == 1 || GameScreen.lastKey == 8) {
            // The selection stops at the ends instead of wrapping, but a redraw is still
            // requested.
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
            }
            this.redraw = true;
        } else if (GameScreen.lastKey == 2 || GameScreen.lastKey == 14) {
            if (this.selectedIndex < GameScreen.pageCount - 1) {
                ++this.selectedIndex;
            }
            this.redraw = true;
        }
        if (this.redraw) {
            this.clearScreen();
            this.drawSoftKeys();
        }
        this.drawScrollPage(GameCanvas.getText(GameScreen.scrollTitleId), this.pageText, this.selectedIndex, GameScreen.scrollPageCount);
        this.redraw = false;
    }

    private void checkTextField() {
        if (this.listSize != 0 && this.selectedRow < this.listSize) {
            final short item = GameScreen.scriptTable[this.screenStack[this.screenDepth]][6 + this.selectedRow];
            if (GameScreen.scriptTable[item][3] == 6) {
                // The value this returns is not used.
                this.textBuffer.length();
                if (this.handleTextInput()) {
                    // When the text field takes the key, it is cleared so runCurrentOpcode and
                    // processInput ignore it this frame.
                    GameScreen.lastKey = -1;
                }
            }
        }
    }

    /**
     * Rebuilds the screen stack in screenStack from the root screen 0 and loads the screen at the top.
     * screenDepth ends as the index of that top entry.
     */
    private void rebuildMenuStack(final int topScreen) {
        switch (topScreen) {
            case 1: {
                this.screenDepth = 0;
                this.screenStack[this.screenDepth++] = 0;
                this.screenStack[this.screenDepth] = 1;
                final int nextUnlock = this.countUnlocked() + 1;
                // Screen 39 is pushed over screen 1 only at prize rank 1 when the next unlock
                // index still fits in entryTable.
                if (this.prizeRank == 1 && nextUnlock <= GameScreen.entryTable.length) {
                    ++this.screenDepth;
                    this.screenStack[this.screenDepth] = 39;
                }
                this.pushCommand(this.screenStack[this.screenDepth]);
                break;
            }
            case 39: {
                this.screenDepth = 0;
                this.screenStack[this.screenDepth++] = 0;
                this.screenStack[this.screenDepth++] = 2;
                this.screenStack[this.screenDepth] = 39;
                this.pushCommand(this.screenStack[this.screenDepth]);
                break;
            }
            case 3: {
                this.screenDepth = 0;
                this.screenStack[this.screenDepth++] = 0;
                this.screenStack[this.screenDepth] = 3;
                this.pushCommand(this.screenStack[this.screenDepth]);
                break;
            }
            default: {
                this.resetTo(0);
                break;
            }
        }
    }

    private void resetStatsPages() {
        this.statsPage = 0;
        setSoftKeys(3, -1);
    }

    /**
     * True only in mode gameSetup[4] != 0 when unlockBits has a bit that is not yet in the profile's
     * stored mask profiles[profileIndex][0].
     */
    private boolean hasNewUnlocks() {
        if (this.gameSetup[4] == 0) {
            return false;
        }
        if ((this.unlockBits ^ (this.unlockBits & this.profiles[this.profileIndex][0])) != 0x0) {
            return true;
        }
        return false;
    }

    /**
     * Goes through the end-of-deal pages in order: 0 panel, 1 panel with details, 2 chart. Key 18
     * moves to the next page, and any stage above 2 advances on its own.
     */
    private void updateStatsPages() throws Exception {
        GameScreen.lastKey = GameCanvas.getPressedKey();
        if (this.statsPage == 0) {
            this.redrawPanel(false);
        } else if (this.statsPage == 1) {
            this.redrawPanel(true);
        } else if (this.statsPage == 2) {
            this.drawChart();
        } else {
            GameScreen.lastKey = 18;
        }
        if (GameScreen.lastKey == 18) {
            this.redraw = true;
            ++this.statsPage;
            // The chart stage is skipped when gameSetup[4] is not 1, or when profiles[profileIndex][2] is
            // at most 1 after pushSlot.
            if (this.statsPage == 2) {
                if (this.gameSetup[4] == 1) {
                    this.pushSlot(this.chartFlopsSeen, this.chartAggression);
                    if (this.profiles[this.profileIndex][2] <= 1) {
                        ++this.statsPage;
                    }
                } else {
                    ++this.statsPage;
                }
            }
            if (this.statsPage > 3) {
                if (this.gameSetup[4] == 0) {
                    if (this.prizeRank <= 3) {
                        this.recordBytes[368] = 0;
                    }
                    if (this.prizeRank == 1) {
                        int nextUnlock;
                        if ((nextUnlock = this.countUnlocked() + 1) <= GameScreen.entryTable.length) {
                            // Sets unlock flag bit 8 + nextUnlock - 1, so nextUnlock 1 sets
                            // bit 8. Once every entryTable entry is unlocked, the prize rank is
                            // cleared instead.
                            GameScreen.flagBits |= 1 << 8 + nextUnlock - 1;
                        } else {
                            this.prizeRank = 0;
                        }
                    }
                    this.buildSaveData();
                }
                this.setState(9);
                this.pushCommand(this.screenStack[this.screenDepth]);
            }
        }
    }

    /**
     * Merges this round into the profile row. New unlockBits bits are ORed into both masks, the
     * chip total is kept from going below 0, and each of the three records is replaced only when
     * it is beaten.
     */
    private void packHandData() {
        GameScreen.flagBits |= this.unlockBits;
        this.profiles[this.profileIndex][0] |= this.unlockBits;
        if (this.getEntryValue(1) + this.chipCount >= 0) {
            this.setEntryValue(1, this.getEntryValue(1) + this.chipCount);
        } else {
            this.setEntryValue(1, 0);
        }
        // each packed entry: 13-bit value in the low bits, 2-bit tag at bit 13
        if (this.getEntryValue(5) < this.bestHand) {
            this.profiles[this.profileIndex][5] = this.bestHand;
            for (int i = 0; i < 5; ++i) {
                final int packed = (this.bestHandRanks[i] & 0x1FFF) | (this.bestHandSuits[i] & 0x3) << 13;
                this.profiles[this.profileIndex][5 + i + 1] = packed;
            }
        }
        if (this.getEntryValue(3) < this.biggestWin) {
            this.setEntryValue(3, this.biggestWin);
            this.profiles[this.profileIndex][11] = this.biggestWinHand;
            for (int j = 0; j < 5; ++j) {
                final int packed = (this.biggestWinRanks[j] & 0x1FFF) | (this.biggestWinSuits[j] & 0x3) << 13;
                this.profiles[this.profileIndex][11 + j + 1] = packed;
            }
        }
        // For this record a lower value wins, unlike the two above.
        if (this.getEntryValue(4) > this.biggestLoss) {
            this.setEntryValue(4, this.biggestLoss);
            this.profiles[this.profileIndex][17] = this.biggestLossHand;
            for (int k = 0; k < 5; ++k) {
                final int packed = (this.biggestLossRanks[k] & 0x1FFF) | (this.biggestLossSuits[k] & 0x3) << 13;
                this.profiles[this.profileIndex][17 + k + 1] = packed;
            }
        }
    }

    /**
     * Reads the record back in the layout written by buildSaveData. Missing data leaves all state
     * unchanged. Byte 3 is written but not read here.
     */
    private void loadSave() {
        final byte[] record;
        if ((record = GameCanvas.loadRecord("GL_POKER2008")) == null) {
            return;
        }
        GameScreen.languageIndex = record[0];
        GameScreen.actionHelpSeen = (record[1] == 1);
        GameScreen.portalBadgeOn = (record[2] == 1);
        GameScreen.flagBits = (record[4] & 0xFF);
        GameScreen.flagBits |= (record[5] & 0xFF) << 8;
        GameScreen.flagBits |= (record[6] & 0xFF) << 16;
        GameScreen.flagBits |= (record[7] & 0xFF) << 24;
        int pos = 8;
        for (int i = 0; i < 3; ++i) {
            // Names are 8 bytes padded with zeros. trim() strips that padding, so an empty slot
            // reads as "".
            this.profileNames[i] = new String(record, pos, 8).trim();
            pos += 8;
        }
        for (int j = 0; j < 3; ++j) {
            pos = this.readPlayerRecord(j, pos, record);
        }
        this.resumingGame = false;
        this.reloadSave();
    }

    // Record layout: 8 header bytes, three 8-byte names, then 28 ints per named profile.
    private byte[] buildSaveData() {
        if (this.recordBytes == null) {
            if ((this.recordBytes = GameCanvas.loadRecord("GL_POKER2008")) == null) {
                this.recordBytes = new byte[938];
            }
        }
        this.recordBytes[0] = (byte)GameScreen.languageIndex;
        this.recordBytes[1] = (byte)(GameScreen.actionHelpSeen ? 1 : 0);
        this.recordBytes[2] = (byte)(GameScreen.portalBadgeOn ? 1 : 0);
        this.recordBytes[3] = (byte)(GameScreen.debugMode ? 1 : 0);
        this.recordBytes[4] = (byte)(GameScreen.flagBits & 0xFF);
        this.recordBytes[5] = (byte)((GameScreen.flagBits & 0xFF00) >> 8);
        this.recordBytes[6] = (byte)((GameScreen.flagBits & 0xFF0000) >> 16);
        this.recordBytes[7] = (byte)((GameScreen.flagBits & 0xFF000000) >> 24);
        int pos = 8;
        for (int i = 0; i < 3; ++i) {
            int n = 0;
            if (this.profileNames[i] != null) {
                final byte[] bytes = this.profileNames[i].getBytes();
                // The name is copied with no length check; more than 8 bytes would run into the
                // next field.
                while (n < bytes.length) {
                    this.recordBytes[pos++] = bytes[n++];
                }
            }
            while (n < 8) {
                this.recordBytes[pos++] = 0;
                ++n;
            }
        }
        for (int j = 0; j < 3; ++j) {
            if (this.profileNames[j] != null) {
                for (int k = 0; k < 28; ++k) {
                    this.recordBytes[pos++] = (byte)(this.profiles[j][k] & 0xFF);
                    this.recordBytes[pos++] = (byte)((this.profiles[j][k] & 0xFF00) >> 8);
                    this.recordBytes[pos++] = (byte)((this.profiles[j][k] & 0xFF0000) >> 16);
                    this.recordBytes[pos++] = (byte)((this.profiles[j][k] & 0xFF000000) >> 24);
                }
            } else {
                // A slot with no name keeps whatever bytes were already stored for it (112 = 28
                // ints × 4 bytes).
                pos += 112;
            }
        }
        GameCanvas.saveRecord("GL_POKER2008", this.recordBytes);
        return this.recordBytes;
    }

    /**
     * Returns the offset after this profile's block. A name of length 0 skips the 112 bytes,
     * matching how buildSaveData leaves empty slots. profileNames[row] must not be null here.
     */
    private int readPlayerRecord(final int row, int pos, final byte[] data) {
        if (this.profileNames[row].length() != 0) {
            for (int column = 0; column < 28; ++column) {
                this.profiles[row][column] = (data[pos++] & 0xFF);
                this.profiles[row][column] |= (data[pos++] & 0xFF) << 8;
                this.profiles[row][column] |= (data[pos++] & 0xFF) << 16;
                this.profiles[row][column] |= (data[pos++] & 0xFF) << 24;
            }
        } else {
            pos += 112;
        }
        return pos;
    }

    private void reloadSave() {
        this.recordBytes = GameCanvas.loadRecord("GL_POKER2008");
    }

    /**
     * Game state is stored from byte 368: flag 368, gameSetup 370–383, row 384, then the board, 10
     * bytes for each of 9 seats starting at 388, and more up to byte 937.
     */
    private void writeSaveState(final boolean keepAll) {
        this.recordBytes = this.buildSaveData();
        // 1 marks the stored game as resumable; hasSaveData checks this byte.
        this.recordBytes[368] = 1;
        for (int i = 0; i < 14; ++i) {
            this.recordBytes[370 + i] = (byte)this.gameSetup[i];
        }
        this.recordBytes[384] = (byte)this.profileIndex;
        this.recordBytes[385] = this.board.dealerSeat;
        this.recordBytes[386] = this.board.roundIndex;
        GameCanvas.writeInt(this.recordBytes, 552, this.board.handCount);
        for (int seatIndex = 0; seatIndex < 9; ++seatIndex) {
            final int off = seatIndex * 10;
            if (this.board.players[seatIndex] != null) {
                this.recordBytes[388 + off] = (byte)this.board.players[seatIndex].seat;
                this.recordBytes[388 + off + 1] = (byte)this.board.players[seatIndex].bluffChance;
                this.recordBytes[388 + off + 2] = (byte)this.board.players[seatIndex].state;
                this.recordBytes[388 + off + 3] = (byte)this.board.players[seatIndex].currentAnim;
                this.recordBytes[388 + off + 5] = (byte)this.board.players[seatIndex].cardTwo;
                this.recordBytes[388 + off + 4] = (byte)this.board.players[seatIndex].cardOne;
                GameCanvas.writeInt(this.recordBytes, 388 + off + 6, this.board.players[seatIndex].chips);
            } else {
                for (int m = 0; m < 6; ++m) {
                    this.recordBytes[388 + off + m] = 0;
                }
                // An empty seat has zero bytes and chips set to -1.
                GameCanvas.writeInt(this.recordBytes, 388 + off + 6, -1);
            }
        }
        final int savedHand = (keepAll ? this.board.handNumber : (this.board.handNumber - 1));
        // Together with the fields below, this is stored in single bytes, so values outside
        // −128..127 wrap.
        this.recordBytes[478] = (byte)savedHand;
        this.recordBytes[479] = (byte)this.board.blindLevel;
        this.recordBytes[480] = (byte)this.board.startSeat;
        for (int j = 0; j < this.board.seatTypes.length; ++j) {
            this.recordBytes[481 + j] = this.board.seatTypes[j];
            this.recordBytes[490 + j] = this.board.seatPalettes[j];
            this.recordBytes[499 + j] = this.board.grades[j];
        }
        for (int i = 0; i < 4; ++i) {
            GameCanvas.writeInt(this.recordBytes, 508 + i * 4, this.board.sidePots[i]);
        }
        for (int i = 0; i < 4; ++i) {
            GameCanvas.writeInt(this.recordBytes, 524 + i * 4, this.board.potShares[i]);
        }
        for (int i = 0; i < this.board.seatActive.length; ++i) {
            this.recordBytes[540 + i] = (byte)(this.board.seatActive[i] ? 1 : 0);
        }
        this.recordBytes[551] = (byte)this.board.activeCount;
        for (int i = 0; i < this.statCounts.length; ++i) {
            GameCanvas.writeInt(this.recordBytes, 560 + i * 4, this.statCounts[i]);
        }
        this.recordBytes[620] = (byte)this.bestHand;
        for (int i = 0; i < 5; ++i) {
            this.recordBytes[621 + i] = (byte)this.bestHandRanks[i];
            this.recordBytes[626 + i] = (byte)this.bestHandSuits[i];
        }
        GameCanvas.writeInt(this.recordBytes, 631, this.biggestWin);
        this.recordBytes[635] = (byte)this.biggestWinHand;
        for (int i = 0; i < 5; ++i) {
            this.recordBytes[636 + i] = (byte)this.biggestWinRanks[i];
            this.recordBytes[641 + i] = (byte)this.biggestWinSuits[i];
        }
        GameCanvas.writeInt(this.recordBytes, 646, this.biggestLoss);
        this.recordBytes[650] = (byte)this.biggestLossHand;
        for (int i = 0; i < 5; ++i) {
            this.recordBytes[651 + i] = (byte)this.biggestLossRanks[i];
            this.recordBytes[656 + i] = (byte)this.biggestLossSuits[i];
        }
        for (int i = 0; i < 60; ++i) {
            GameCanvas.writeInt(this.recordBytes, 661 + i * 4, this.handHistory[i]);
        }
        this.recordBytes[901] = (byte)GameState.difficulty;
        for (int i = 0; i < 9; ++i) {
            GameCanvas.writeInt(this.recordBytes, 902 + i * 4, GameState.savedChips[i]);
        }
        GameCanvas.saveRecord("GL_POKER2008", this.recordBytes);
    }

    private boolean hasSaveData() {
        return this.recordBytes != null && this.recordBytes[368] != 0;
    }

    private void resumeSavedGame() {
        for (int i = 0; i < 14; ++i) {
            this.gameSetup[i] = this.recordBytes[370 + i];
        }
        this.resumingGame = true;
        this.redraw = true;
        this.setState(12);
    }

    private void checkResume() {
        // A game can be resumed only in gameSetup[4] mode 1, for the same profile row, and with
        // gameSetup 0, 5 and 6 equal to the saved ones.
        if (this.hasSaveData() && this.recordBytes[374] == 1 && this.profileIndex == this.recordBytes[384] && this.recordBytes[370] == this.gameSetup[0] && this.recordBytes[376] == this.gameSetup[6] && this.recordBytes[375] == this.gameSetup[5]) {
            this.resumingGame = true;
            this.redraw = true;
        }
    }

    /**
     * Each record is a count n followed by n little-endian shorts. Fields 1 and 2 form the id;
     * fields 3, 4, 5 and 8 are packed into one byte each, with -1 in field 4 stored as 255. A
     * count of 0 is skipped. A record needs at least 9 fields.
     */
    private void loadCardTable(final int resource) throws Exception {
        int pos = 0;
        int fieldCount = 0;
        this.layerCount = 0;
        this.animCount = 0;
        GameCanvas.openPack("/10");
        final byte[] data = GameCanvas.readBytes(resource);
        GameCanvas.closePack();
        final short[] values = new short[20];
        while (pos < data.length) {
            if ((fieldCount = (data[pos++] & 0xFF)) == 0) {
                continue;
            }
            for (int field = 0; field < fieldCount; ++field) {
                values[field] = (short)((data[pos++] & 0xFF) | (data[pos++] & 0xFF) << 8);
            }
            this.layerData[this.layerCount * 2] = ((values[1] & 0xFFFF) | (values[2] & 0xFFFF) << 16);
            this.layerData[this.layerCount * 2 + 1] = (values[3] & 0xFF);
            if (values[4] == -1) {
                values[4] = 255;
            }
            this.layerData[this.layerCount * 2 + 1] |= (values[4] & 0xFF) << 8;
            this.layerData[this.layerCount * 2 + 1] |= (values[5] & 0xFF) << 16;
            this.layerData[this.layerCount * 2 + 1] |= (values[8] & 0xFF) << 24;
            // Only records with field 4 not equal to 255 get a Button slot.
            if ((this.layerData[this.layerCount * 2 + 1] >> 8 & 0xFF) != 0xFF) {
                ++this.animCount;
            }
            ++this.layerCount;
        }
        this.layerAnims = new Button[this.animCount];
    }

    /**
     * Loads only the cursor panels the card table uses. Afterwards every panel except index 8 is
     * released, and panel 8 must have been loaded by then.
     */
    private void loadSprites() throws Exception {
        for (int i = 0; i < this.layerCount; ++i) {
            final int spriteIndex = this.layerData[i * 2 + 1] & 0xFF;
            if (GameScreen.layerSprites[spriteIndex] == null) {
                GameScreen.layerSprites[spriteIndex] = new Sprite();
            }
        }
        GameCanvas.openPack("/9");
        for (int j = 0; j < 12; ++j) {
            if (GameScreen.layerSprites[j] != null) {
                GameScreen.layerSprites[j].load(GameCanvas.readBytes(j), 0);
            }
        }
        GameCanvas.closePack();
        this.paintBackLayers();
        for (int k = 0; k < 12; ++k) {
            if (k == 8) {
                GameScreen.layerSprites[k].setupImage(0, 0, 3, -1);
                GameScreen.layerSprites[k].build();
            } else {
                GameScreen.layerSprites[k] = null;
            }
        }
    }
    static Sprite[] extraSprites;
    Button logoAnim;
    public int musicIndex;
    public int scrollOffset;
    public boolean dialogOpen;
    public int menuSelection;
    public byte subMode;
    public byte lastMode;
    public int enemyChips;
    public int currentBet;
    public boolean finished;
    public String selectedText;
    public boolean dirty;
    public boolean menuRequested;
    public boolean introRunning;
    static int tapLetterIndex;
    static int currentKey;
    static int lastTextKey;
    public int splashTime;
    public int chipValue;
    public int chartMin;
    public static String messages;
    public static boolean messagesShown;
    public static int phase3;
    public static int resultPage;
    public static int menuItem;
    public static String hintText;
    static String codeText;
    static boolean menuEntered;
    static int dirtyFlags = 0;
    int listTop;
    int listCount;
    short[] wrapOffsets;
    static String tipText;
    static String bodyText;
    static String continueText;
    static int savedLanguage;
    static boolean booting;
    static String[] languageNames;

    private static void buildLayerSprites() throws Exception {
        for (int spriteIndex = 0; spriteIndex < 12; spriteIndex++) {
            if (layerSprites[spriteIndex] != null) {
                // Sprite 9 is the only layer sprite whose palette is set to 0 before its cache is
                // built.
                if (spriteIndex == 9) {
                    layerSprites[spriteIndex].setupImage(0, 0, -1, -1);
                    layerSprites[spriteIndex].setPalette(0);
                } else {
                    layerSprites[spriteIndex].setupImage(0, 0, -1, -1);
                }
                layerSprites[spriteIndex].build();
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
                    board.drawOverlay(target);
                } else {
                    layerSprites[layerData[layer * 2 + 1] & 0xff]
                            .paintFrame(target, layerData[layer * 2 + 1] >> 16 & 0xff, layerData[layer * 2] & 0xffff,
                            layerData[layer * 2] >> 16 & 0xffff, layerData[layer * 2 + 1] >> 24 & 0xff, 0, 0);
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
                            layerData[layer * 2 + 1] >> 24 & 0xff, 0, 0);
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
        wrappedLines = font.wrapText(text, width);
        font.drawWrappedString(GameCanvas.graphics, text, wrappedLines, x, y, firstLine, lineCount, anchor);
    }

    private String formatToken(int token) {
        String text = "";
        switch (token) {
            case '1':
                text += handsPlayed;
                break;
            case '2':
                text += chipValue;
                break;
            case '3':
                text += flopsSeenPercent;
                break;
            case '4':
                text += flopNothingPercent;
                break;
            case '5':
                text += flopPairPercent;
                break;
            case '6':
                text += flopTwoPairPercent;
                break;
            case '7':
                text += biggestWin;
                break;
            case '8':
                text += Math.abs(biggestLoss);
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
                text += getEntryValue(1);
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
                // When gameSetup[5] is zero this shows the gap between currentBet and enemyChips
                // without its sign; otherwise it shows the bet itself.
                if (gameSetup[5] == 0) {
                    text += Math.abs(currentBet - enemyChips);
                    break;
                }
                text += currentBet;
                break;
            case 'n':
                // For example, 500 chips with currentBet 100 and enemyChips 40 gives 560.
                text += (getEntryValue(1) + currentBet - enemyChips);
                break;
            case 'p':
                text = "(" + getDebugString(lookupIndex) + ")";
                break;
            case 'r':
                text += prizeRank;
                break;
            case 'v':
                text = ((MIDlet) midlet).getAppProperty("MIDlet-Version");
                break;
            case 'w':
                text = GameState.handName(board.msgKey);
                break;
            default:
                break;
        }
        return text;
    }

    public final String formatMessage(int id) throws Exception {
        String text;
        if ((text = GameCanvas.getText(id)) == null) {
            return "null";
        }
        int percentPos;
        // replace each "%x" with the value of token x
        while ((percentPos = text.indexOf("%")) != -1) {
            char token = text.charAt(percentPos + 1);
            // For example, "%1" with handsPlayed 250 becomes "250".
            text = text.substring(0, percentPos) + formatToken(token) + text.substring(percentPos + 2);
        }
        return text;
    }

    public final void updateState() throws Exception {
        updateAutoTimer();
        switch (GameCanvas.state) {
            case 0:
                languageIndex = -1;
                booting = true;
                currentLang = "/EN";
                Button.initSounds(24);
                GameCanvas.setDataPath("/0");
                GameCanvas.setEncoding("UTF-8");
                GameCanvas.loadTexts(currentLang, 0);
                for (int textIndex = 0; textIndex < 9; textIndex++)
                  softKeyLabels[textIndex] = GameCanvas.getText(textIndex);
                GameCanvas.openPack("/4");
                menuSprites[0] = new Sprite();
                menuSprites[0].load(GameCanvas.readBytes(0), 0);
                GameCanvas.closePack();
                menuSprites[0].setupImage(0, 0, -1, -1);
                menuSprites[0].build();
                logoAnim = new Button(menuSprites[0], GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1);
                logoAnim.setAnim(0, 1);
                loadingStep = 0;
                setState(1);
                GameCanvas.configureSoftkeys(true, -8, 17);
                pendingFlags |= 256;
                pendingFlags |= 512;
                pendingFlags |= 1024;
                break;
            case 1:
                splashTime = 0;
                loadingStep = 0;
                redraw = true;
                setSoftKeys(-1, -1);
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
                drawProgressBar(loadingStep, 8);
                // Each frame loads one of the stages 0 to 7; after the eighth, the save store is
                // set up and the script phase begins.
                loadBootStep(loadingStep++);
                if (loadingStep == 8) {
                    menuLoadReason = 0;
                    SaveStore.init(GameCanvas.display, instance, 240, 320);
                    // The save store mode selects the value written to scriptTable[6][1]; any other
                    // mode leaves it unchanged.
                    if (SaveStore.getMode() == 2) {
                        scriptTable[6][1] = 7;
                    } else if (SaveStore.getMode() == 0) {
                        scriptTable[6][1] = 8;
                    } else if (SaveStore.getMode() == 1) {
                        scriptTable[6][1] = 9;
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
                setSoftKeys(0, -1);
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
                    drawSoftKeys();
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
                    menuSprites[0] = null;
                    setState(6);
                }
                break;
            case 6:
                GraphicsUtil.resetBlink();
                redraw = true;
                setSoftKeys(0, -1);
                setState(7);
                System.out.println("55555555");
                Button.play(0, 0, 1, soundOn ? 100 : 0, 0);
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
                    panelSprites[1].setPalette(0);
                    panelSprites[1].drawString(GameCanvas.graphics, GameCanvas.getText(262), GameCanvas.screenWidth() >> 1, 277, 33);
                }
                if (GameCanvas.getPressedKey() != -1 || GameCanvas.keyStates[5] < 0 || GameCanvas.keyStates[11] < 0) {
                    GameCanvas.clearKeys();
                    menuLoadReason = 0;
                    redraw = true;
                    setState(9);
                }
                break;
            case 8:
                if (redraw) clearScreen();
                drawProgressBar(loadingStep, 10);
                loadMenuStep(loadingStep++);
                if (loadingStep == 10) {
                    // When phase reaches 10, menuLoadReason 2 leads to the deal, any other
                    // positive value to state 9, and 0 or below to language setup in state 19.
                    if (menuLoadReason > 0) {
                        if (menuLoadReason == 2) {
                            resetStatsPages();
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
                Button.stopAll();
                if (!inMenu) {
                    closeMenu();
                    loadingStep = 0;
                    // The frame counter's low bit chooses between the two sets of tip texts.
                    if ((GameCanvas.frameCounter & 1) == 0) {
                        tipText = GameCanvas.getText(82 + GameCanvas.random(0, 10));
                    } else {
                        tipText = GameCanvas.getText(43 + GameCanvas.random(0, 35));
                    }
                } else {
                    tipText = null;
                    loadingStep = 0;
                }
                GameCanvas.loadTexts(currentLang, 4);
                bodyText = GameCanvas.getText(0);
                continueText = GameCanvas.getText(4);
                redraw = true;
                setSoftKeys(-1, -1);
                setState(13);
                break;
            case 13:
                int lineY = 0;
                if (redraw) {
                    lineY = 0;
                    redraw = false;
                    if (!inMenu) {
                        if (effectSprites[0] != null)
                          drawBarFrame();
                        else {
                            GameCanvas.setColor(0);
                            GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
                        }
                    }
                    if (!inMenu) {
                        if (tipText != null) try {
                            drawWrappedText(panelSprites[1], 0, tipText, GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() >> 1) + 32, GameCanvas.screenWidth() - 10, GameCanvas.screenHeight(), 0, 3);
                        } catch (Exception ex) {}
                    } else {
                        lineY = 80 + panelSprites[2].getLineHeight();
                        panelSprites[1].setPalette(0);
                        for (int playerIndex = 0; playerIndex < board.playerCount; playerIndex++)
                          if (board.isSeated(playerIndex) && board.getPlayer(playerIndex).isPlaying()) {
                            lineY += panelSprites[2].getLineHeight() + panelSprites[2].getLineSpacing();
                            panelSprites[1].setPalette(0);
                            panelSprites[1].drawString(GameCanvas.graphics, board.getPlayer(playerIndex).name, 20, lineY, 20);
                            panelSprites[1].drawString(GameCanvas.graphics, String.valueOf(board.getPlayer(playerIndex).getChips()), 140, lineY, 20);
                        }
                    }
                }
                drawProgressBar(loadingStep, 24);
                // loadTableStep runs once per frame for phases 0 to 23, and the bar advances with it;
                // only after that can a key press continue.
                if (loadingStep < 24) {
                    if (!inMenu && bodyText != null) {
                        panelSprites[1].setPalette(0);
                        panelSprites[1].drawString(GameCanvas.graphics, bodyText, GameCanvas.screenWidth() >> 1, 300, 17);
                    }
                    loadTableStep(loadingStep++);
                    if (!inMenu && loadingStep == 24 && bodyText != null) {
                        int lineSpacing = panelSprites[1].getLineSpacing();
                        int lineHeight = panelSprites[1].getLineHeight();
                        GameCanvas.setColor(0);
                        // On the last stage the loading caption at y 300 is blanked out so the
                        // blinking continue text can take its place.
                        GameCanvas.fillRect(0, 300, GameCanvas.screenWidth(), lineSpacing + lineHeight);
                    }
                    break;
                }
                if (GraphicsUtil.tickBlink(500)) {
                    panelSprites[1].setPalette(0);
                } else {
                    panelSprites[1].setPalette(3);
                }
                panelSprites[1].drawString(GameCanvas.graphics, continueText, GameCanvas.screenWidth() >> 1, 300, 17);
                if (isKeyPressed()) {
                    GameCanvas.clearKeys();
                    // The save is written only for a new game, not for one being resumed.
                    if (!resumingGame) writeSaveState(true);
                    effectSprites[1] = null;
                    tipText = null;
                    bodyText = null;
                    continueText = null;
                    pendingAction = -1;
                    messages = null;
                    messagesShown = false;
                    phase3 = 0;
                    setState(15);
                }
                break;
            case 15:
                if (!inMenu) {
                    if (!resumingGame) {
                        resetStats();
                        introRunning = true;
                        setIntroStep((byte) 0, GameCanvas.getText(0));
                    } else {
                        introRunning = false;
                    }
                } else if (inMenu) {
                    inMenu = false;
                    menuRequested = false;
                }
                tableMenuOpen = false;
                redraw = true;
                setSoftKeys(4, -1);
                setTableState((byte) 1);
                setState(16);
                if (!Button.isPlaying(0)) {
                    Button.play(0, 4 + musicIndex, 1, soundOn ? 100 : 0, 15);
                }
                resumingGame = false;
                break;
            case 16:
                drawHud();
                tick();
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
                if (languageIndex != -1) {
                    loadStrings();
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
                // menuLoadReason 1, so state 8 then moves on to state 9.
                if (SaveStore.handleKey(keyCode)) {
                    loadingStep = 0;
                    menuLoadReason = 1;
                    setSoftKeys(-1, -1);
                    setState(8);
                    redraw = true;
                }
                break;
            case 22:
                drawUnsupported();
                break;
            case 23:
                updateStatsPages();
                break;
            default:
                break;
        }
        Button.updateSounds();
        pollCheatKeys();
    }

    public final void setState(int newState) {
        loadingStep = 0;
        GameCanvas.state = newState;
        // Every dirty bit is set, so the whole screen repaints after any change of state.
        dirtyFlags |= -1;
        if (GameCanvas.state == 12) {
            redraw = true;
            setSoftKeys(-1, -1);
        }
    }

    // multi-tap text entry on the number keys, at most 8 characters
    private boolean handleTextInput() {
        boolean changed = false;
        textKeyTime += GameCanvas.frameTime;
        currentKey = GameCanvas.getPressedKey();
        if (currentKey >= 6 && currentKey <= 15) {
            // A full buffer, or the same key pressed again within 800 ms, cycles the last
            // character instead of appending a new one.
            if (textBuffer.length() >= 8 || currentKey == lastTextKey && textKeyTime <= 800) {
                if (textBuffer.length() <= 8) {
                    // rand wraps to 0 when it passes the end of the key's characters, for example
                    // after the fourth press on a three-letter key.
                    if (tapLetterIndex >= keypadLetters[currentKey - 6].length) tapLetterIndex = 0;
                    if (textBuffer.length() > 0) textBuffer.setCharAt(textBuffer.length() - 1, keypadLetters[currentKey - 6][tapLetterIndex]);
                }
            } else {
                textBuffer.append(keypadLetters[currentKey - 6][0]);
                textKeyTime = 0;
                tapLetterIndex = 0;
            }
            lastTextKey = currentKey;
            // rand points at the next character to show if the same key is pressed again; it is
            // reset to 0 on backspace or when a new character is added.
            tapLetterIndex = (tapLetterIndex + 1) % keypadLetters[currentKey - 6].length;
            textKeyTime = 0;
            changed = true;
        } else if (GameCanvas.keyStates[17] < 0) {
            textKeyTime = 0;
            // Backspace only acts on a buffer holding between 1 and 8 characters.
            if (textBuffer.length() > 0 && textBuffer.length() <= 8) {
                textBuffer.deleteCharAt(textBuffer.length() - 1);
                lastTextKey = 0;
                tapLetterIndex = 0;
                changed = true;
            }
        }
        // The prompt is redrawn only when the buffer moves between empty and holding one
        // character, so the hint can change.
        if (changed && (textBuffer.length() == 0 || textBuffer.length() == 1)) {
            redraw = true;
            if (textBuffer.length() > 0)
              setSoftKeys(7, scriptTable[screenStack[screenDepth]][5]);
            else setSoftKeys(-1, scriptTable[screenStack[screenDepth]][5]);
        }
        return changed;
    }

    private void updatePlayerAnims() {
        // Players are not updated while animStage is 2.
        if (board.animStage == 2) return;
        for (int playerIndex = 0; playerIndex < board.playerCount; playerIndex++) {
            if (board.isActive(playerIndex)) {
                Level player;
                // Every active player is updated each frame; a pending action is applied only
                // after that update.
                if ((player = board.getPlayer(playerIndex)).hasQueuedAnim()) {
                    player.updateState();
                    player.playAnim(player.queued);
                } else
                  player.updateState();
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
                Button.play(0, 14, 1, soundOn ? 100 : 0, 0);
                return;
            case 3:
                Button.play(0, 13, 1, soundOn ? 100 : 0, 0);
                return;
            case 4:
                Button.play(0, 23, 1, soundOn ? 100 : 0, 0);
                break;
            default:
                break;
        }
    }

    protected final void resumeView() {
        this.onShow();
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

    private void setPendingAction(int action, int index) {
        this.pendingAction = action;
        // The pending menu action stays pending for 600 ms.
        actionTimer = 600;
        this.pendingButton = index;
    }

    // the pending item blinks; every other item stays visible
    private boolean isActionLabelShown(int index) {
        // Only the item that matches pendingButton blinks, at a 100 ms rate.
        if (pendingAction != -1 && index == pendingButton) {
            return GraphicsUtil.tickBlink(100);
        }
        return true;
    }

    public byte savedSubState;

    public int actionTimer;

    public int pendingAction;

    static boolean flashing;

    static int[] clipBuffer = new int[4];

    private boolean updateTimedState() {
        boolean result = true;
        this.actionTimer -= GameCanvas.frameTime;
        // Forces every redraw flag on while a timed action is running, so the whole screen
        // repaints each frame until the timer expires.
        pendingFlags |= 4294967295L;
        this.elapsed = 1000;
        // The queued action only takes effect once actionTimer has counted down below zero; until
        // then the method just keeps requesting redraws and returns true.
        if (this.actionTimer < 0) {
            elapsedTime = 0;
            // The queued action becomes the visible sub-state, and pendingAction is cleared to -1
            // after the switch so the action fires exactly once.
            this.subState = (byte) this.pendingAction;
            switch (this.subState) {
                case 0:
                    // A pendingButton of 1 means no follow-up action is chosen and the turn ends at once,
                    // returning false.
                    if (this.pendingButton == 1) {
                        result = false;
                        break;
                    } else {
                        byte nextKind;
                        // Otherwise the slot 1 action is taken unless it is 5; when it is 5 the
                        // method returns true and the turn stays open.
                        if ((nextKind = this.humanPlayer.getAction(1)) != 5) {
                            this.humanPlayer.action = nextKind;
                            if (nextKind == 2) {
                                // The amount to call is the outstanding bet, capped at the
                                // remaining balance; for example, a gap of 300 with 200 left gives
                                // 200.
                                int gap = this.board.currentBet - this.humanPlayer.roundBet;
                                int balance = this.humanPlayer.getChips();
                                int callAmount;
                                if (gap > balance)
                                    callAmount = balance;
                                else
                                    callAmount = gap;
                                this.humanPlayer.amount = callAmount;
                            }
                            result = false;
                        }
                        this.redraw = true;
                        pendingFlags |= 0xf;
                    }
                    break;
                case 1:
                    // A pendingButton of 4 ends the turn with the amount already set.
                    if (this.pendingButton == 4) {
                        result = false;
                    } else {
                        if (this.pendingButton == 1) {
                            // A pendingButton of 1 starts the amount at the minimum raise, which is the
                            // outstanding bet plus minRaise, capped at the balance; for example,
                            // 100 owed plus a minRaise of 50 gives 150.
                            int gap = this.board.currentBet - this.humanPlayer.roundBet + this.board.minRaise;
                            if (this.humanPlayer.getChips() <= gap)
                                this.humanPlayer.amount = this.humanPlayer.getChips();
                            else
                                this.humanPlayer.amount = gap;
                            setSoftKeys(4, 5);
                        } else {
                            {
                                int diff;
                                // Any other pendingButton uses the preset amount when the balance covers
                                // it, and otherwise the whole balance.
                                if ((diff = this.humanPlayer.getChips() - this.board.presetAmount) >= 0) {
                                    this.humanPlayer.amount = this.board.presetAmount;
                                } else {
                                    this.humanPlayer.amount = this.humanPlayer.getChips();
                                }
                            }
                        }
                        this.redraw = true;
                        pendingFlags |= 0xf;
                    }
                    break;
                // Sub-states 2 and 3 are yes/no prompts; each starts on "no" (yesSelected false) and
                // requests a full repaint.
                case 2:
                    this.yesSelected = false;
                    this.redraw = true;
                    this.repaintRequested = true;
                    pendingFlags |= 4294967295L;
                    break;
                case 3:
                    this.yesSelected = false;
                    this.redraw = true;
                    this.repaintRequested = true;
                    pendingFlags |= 4294967295L;
                    break;
                default:
                    break;
            }
            this.pendingAction = -1;
        } else {
            this.redraw = true;
        }
        return result;
    }

    private boolean updateTurnState() {
        // A queued action takes priority over all key handling until it fires.
        if (this.pendingAction != -1) {
            return updateTimedState();
        } else if (this.humanPlayer.getChips() <= 0) {
            this.humanPlayer.action = 5;
            return false;
        } else {
            boolean result = true;
            byte slot0 = this.humanPlayer.getAction(0);
            byte slot1 = this.humanPlayer.getAction(1);
            byte slot2 = this.humanPlayer.getAction(2);
            // When all three action slots are 6 there is nothing to choose, so the turn ends.
            if (slot0 == 6 && slot1 == 6 && slot2 == 6) {
                result = false;
            } else {
                switch (this.subState) {
                    case 0:
                        // Key states below zero mean the key was just pressed. Each action is
                        // bound to two key codes, and the checks run in a fixed priority order.
                        if (GameCanvas.keyStates[1] >= 0 && GameCanvas.keyStates[8] >= 0) {
                            // While amountHoldTicks is not zero, the raise keys (3 and 10) count as not
                            // pressed, so a raise cannot restart until the hold counter is reset
                            // on key release.
                            if ((GameCanvas.keyStates[3] >= 0 && GameCanvas.keyStates[10] >= 0) || amountHoldTicks != 0) {
                                if (GameCanvas.keyStates[4] >= 0 && GameCanvas.keyStates[12] >= 0) {
                                    if (GameCanvas.keyStates[2] >= 0 && GameCanvas.keyStates[14] >= 0) {
                                        break;
                                    }
                                    this.humanPlayer.action = 4;
                                    // With nothing owed the action queues sub-state 3 (a confirm
                                    // prompt); otherwise it queues sub-state 0 with pendingButton 1.
                                    if (this.board.currentBet - this.humanPlayer.roundBet == 0) {
                                        setPendingAction(3, 1);
                                    } else {
                                        setPendingAction(0, 1);
                                    }
                                    break;
                                } else {
                                    elapsedTime = 0;
                                    // Entering raise mode is only possible when slot 0 holds
                                    // action 0 or 1.
                                    if (slot0 == 0 || slot0 == 1) {
                                        int gap = this.board.currentBet - this.humanPlayer.roundBet + this.board.minRaise;
                                        // If the balance cannot exceed the minimum raise, the
                                        // raise becomes action 5 for the whole balance.
                                        if (this.humanPlayer.getChips() <= gap) {
                                            this.humanPlayer.action = 5;
                                            this.humanPlayer.amount = this.humanPlayer.getChips();
                                        } else {
                                            this.humanPlayer.action = slot0;
                                            this.humanPlayer.amount = gap;
                                        }
                                        this.subState = 1;
                                        // minRaiseTotal is the total the player would reach: the
                                        // amount to call plus the minimum raise, on top of roundBet.
                                        this.minRaiseTotal = gap + this.humanPlayer.roundBet;
                                        // An amountHoldTicks of -1 stops the key that opened raise mode
                                        // from also changing the amount in the same frame. It is
                                        // reset to 0 when that key is released.
                                        amountHoldTicks = -1;
                                        setSoftKeys(4, 5);
                                    }
                                }
                                this.redraw = true;
                                pendingFlags |= 0x03;
                                break;
                            } else {
                                // The keys for slot 1 queue it together with pendingButton 2, unless slot
                                // 1 holds action 6.
                                if (slot1 != 6) {
                                    setPendingAction(this.subState, 2);
                                }
                                break;
                            }
                        } else if (slot0 == 6) {
                            break;
                        } else {
                            // The current sub-state is saved so the prompt in sub-state 2 can
                            // return to it if the player declines.
                            this.savedSubState = this.subState;
                            setPendingAction(2, 0);
                            break;
                        }
                    case 1:
                        // Key repeat counts up amountHoldTicks only when it is not negative, so the -1
                        // lock set on entry stays in place until release.
                        if ((GameCanvas.isKeyRepeated(3) || GameCanvas.isKeyRepeated(10) || GameCanvas.isKeyRepeated(4)
                                || GameCanvas.isKeyRepeated(12)) && amountHoldTicks >= 0) {
                            amountHoldTicks++;
                        }
                        // The longer a key is held, the larger the step used to change the amount
                        int step;
                        // Step thresholds: below 10 ticks use smallStep, below 20 use bigStep,
                        // below 40 use twice bigStep, below 80 use four times, and from 80 up use
                        // eight times. For example, with a bigStep of 10, holding for 50 ticks
                        // steps by 40.
                        if (amountHoldTicks < 10) {
                            step = this.board.smallStep;
                        } else if (amountHoldTicks < 20) {
                            step = this.board.bigStep;
                        } else if (amountHoldTicks < 40) {
                            step = this.board.bigStep << 1;
                        } else if (amountHoldTicks < 80) {
                            step = this.board.bigStep << 2;
                        } else {
                            step = this.board.bigStep << 3;
                        }
                        // The decrease fires on a fresh press, or on a held key whose low two
                        // state bits are zero, which throttles repeats to one step in four frames.
                        if (((GameCanvas.keyStates[3] != 0 && (GameCanvas.keyStates[3] < 0 || (GameCanvas.keyStates[3] & 3) == 0))
                                || (GameCanvas.keyStates[10] != 0 && (GameCanvas.keyStates[10] < 0 || (GameCanvas.keyStates[10] & 3) == 0)))
                                && amountHoldTicks >= 0) {
                            // A fresh press resets the hold counter, so each new press starts
                            // again at the small step.
                            if (GameCanvas.keyStates[3] < 0 || GameCanvas.keyStates[10] < 0) {
                                amountHoldTicks = 0;
                            }
                            elapsedTime = 0;
                            int limit = this.board.currentBet - this.humanPlayer.roundBet + this.board.minRaise;
                            // The amount never drops below the minimum raise, nor rises above a
                            // balance short of it. Pressing down while already at the minimum
                            // leaves raise mode and reverts to the call action.
                            if (this.humanPlayer.amount - step > limit) {
                                this.humanPlayer.addAmount(-step);
                            } else if (this.humanPlayer.amount == limit) {
                                leaveRaiseMode();
                                pendingFlags |= 0x0f;
                            } else {
                                this.humanPlayer.amount = Math.min(limit, this.humanPlayer.getChips());
                            }
                            this.redraw = true;
                            pendingFlags |= 0x03;
                        } else if (((GameCanvas.keyStates[4] != 0 && (GameCanvas.keyStates[4] < 0 || (GameCanvas.keyStates[4] & 3) == 0))
                                || (GameCanvas.keyStates[12] != 0 && (GameCanvas.keyStates[12] < 0 || (GameCanvas.keyStates[12] & 3) == 0))
                                || GameCanvas.keyStates[4] < 0 || GameCanvas.keyStates[12] < 0)
                                && amountHoldTicks >= 0) {
                            if (GameCanvas.keyStates[4] < 0 || GameCanvas.keyStates[12] < 0) {
                                amountHoldTicks = 0;
                            }
                            elapsedTime = 0;
                            int limit = this.board.currentBet - this.humanPlayer.roundBet + this.board.maxRaise;
                            // The increase is capped both by the maximum raise above the
                            // outstanding bet and by the balance, and the balance cap wins. For
                            // example, an amount of 900 with a step of 200 and a balance of 1000
                            // gives 1000.
                            if (this.humanPlayer.amount + step < limit && this.humanPlayer.amount + step < this.humanPlayer.getChips()) {
                                this.humanPlayer.addAmount(step);
                            } else if (this.humanPlayer.amount + step < this.humanPlayer.getChips()) {
                                this.humanPlayer.amount = limit;
                            } else {
                                this.humanPlayer.amount = this.humanPlayer.getChips();
                            }
                            this.redraw = true;
                            pendingFlags |= 0x03;
                        } else if (GameCanvas.keyStates[1] >= 0 && GameCanvas.keyStates[8] >= 0) {
                            if (GameCanvas.keyStates[2] >= 0 && GameCanvas.keyStates[14] >= 0) {
                                if (GameCanvas.keyStates[5] >= 0 && GameCanvas.keyStates[11] >= 0) {
                                    // Key 19 cancels raise mode and returns to sub-state 0.
                                    if (GameCanvas.keyStates[19] < 0) {
                                        leaveRaiseMode();
                                        pendingFlags |= 0x0f;
                                    }
                                } else {
                                    setPendingAction(1, 4);
                                    setSoftKeys(-1, -1);
                                }
                            } else {
                                setPendingAction(1, 1);
                            }
                        } else {
                            // With no key pressed, a large enough preset amount that covers the
                            // minimum raise queues it automatically through pendingButton 0.
                            int limit = this.board.currentBet - this.humanPlayer.roundBet + this.board.minRaise;
                            if (this.board.presetAmount > this.board.bigStep + this.board.smallStep
                                    && this.board.presetAmount >= limit)
                                setPendingAction(1, 0);
                        }
                        // Key 6 only drives the pressed highlight through tableViewHeld; it does not
                        // change the amount.
                        if (GameCanvas.isKeyPressed(6)) {
                            elapsedTime = 0;
                            this.tableViewHeld = true;
                            this.redraw = true;
                            break;
                        } else if (GameCanvas.isKeyReleased(6) && this.tableViewHeld) {
                            this.tableViewHeld = false;
                            this.redraw = true;
                            break;
                        } else {
                            break;
                        }
                    case 2:
                        // Keys 1, 8, 2 and 14 toggle the yes/no selection, and keys 5 and 11
                        // confirm it.
                        if (GameCanvas.keyStates[1] >= 0 && GameCanvas.keyStates[8] >= 0
                                && GameCanvas.keyStates[2] >= 0 && GameCanvas.keyStates[14] >= 0) {
                            if (GameCanvas.keyStates[5] >= 0 && GameCanvas.keyStates[11] >= 0) {
                                break;
                            }
                            // Confirming "yes" here commits everything as action 5 and ends the
                            // turn, after restoring the saved sub-state for the next turn.
                            if (this.yesSelected) {
                                this.humanPlayer.amount = this.humanPlayer.getChips();
                                this.humanPlayer.action = 5;
                                pendingFlags |= 4294967295L;
                                this.pendingAction = -1;
                                this.redraw = true;
                                this.subState = this.savedSubState;
                                return false;
                            } else {
                                this.pendingAction = -1;
                                this.subState = this.savedSubState;
                                this.redraw = true;
                            }
                        } else {
                            this.yesSelected = !this.yesSelected;
                            this.confirmSelected = this.yesSelected;
                            this.repaintRequested = true;
                        }
                        break;
                    case 3:
                        if (GameCanvas.keyStates[1] >= 0 && GameCanvas.keyStates[8] >= 0
                                && GameCanvas.keyStates[2] >= 0 && GameCanvas.keyStates[14] >= 0) {
                            if (GameCanvas.keyStates[5] >= 0 && GameCanvas.keyStates[11] >= 0) {
                                break;
                            }
                            // Confirming "yes" in sub-state 3 ends the turn, keeping the action
                            // already set before the prompt was queued.
                            if (this.yesSelected) {
                                return false;
                            } else {
                                this.pendingAction = -1;
                                this.subState = 0;
                                this.redraw = true;
                            }
                        } else {
                            this.yesSelected = !this.yesSelected;
                            this.repaintRequested = true;
                        }
                }
                // Releasing any arrow key clears amountHoldTicks, which also lifts the -1 lock set when
                // raise mode was entered.
                if (GameCanvas.isKeyReleased(3) || GameCanvas.isKeyReleased(10) || GameCanvas.isKeyReleased(4)
                        || GameCanvas.isKeyReleased(12)) {
                    amountHoldTicks = 0;
                }
            }
            return result;
        }
    }

    /**
     * Leaves raise mode and puts back the slot 1 action with the plain outstanding amount.
     */
    private void leaveRaiseMode() {
        this.humanPlayer.action = this.humanPlayer.getAction(1);
        this.humanPlayer.amount = this.board.currentBet - this.humanPlayer.roundBet;
        this.subState = 0;
        this.redraw = true;
        setSoftKeys(4, -1);
    }

    private void render() throws Exception {
        Sprite arrow = hudSprites[2];
        Sprite frame = hudSprites[9];
        Sprite textSprite = panelSprites[1];
        Sprite valueSprite = panelSprites[1];
        // Nothing is drawn while a table menu is open, during the intro, or in states 13 to 15.
        if (!this.tableMenuOpen && !this.introRunning && this.tableState != 15 && this.tableState != 13 && this.tableState != 14) {
            textSprite.setPalette(0);
            frame.paintFrame(GameCanvas.graphics, actionPanelFrame, 44, 286, 0, 0, 0);
            switch (this.subState) {
                case 0:
                    if (this.humanPlayer.getChips() <= 0) {
                        return;
                    } else {
                        if (this.redraw) {
                            byte[] slots;
                            if ((slots = this.humanPlayer.actionSlots)[0] != 6) {
                                if (isActionLabelShown(0)) {
                                    String label = GameCanvas.getText(15);
                                    textSprite.drawString(GameCanvas.graphics, label, 44, 262, 3);
                                }
                            }
                            if (slots[0] == 0 || slots[0] == 1) {
                                if (isActionLabelShown(3)) {
                                    String label = GameCanvas.getText(10 + slots[0]);
                                    int gap;
                                    // Labels for amounts over 1000 use anchor 33 (bottom) instead
                                    // of 3 (centred), leaving room for the wider value text.
                                    if ((gap = this.board.currentBet - this.humanPlayer.roundBet) > 1000) {
                                        textSprite.drawString(GameCanvas.graphics, label, 66, 286, 33);
                                    } else {
                                        textSprite.drawString(GameCanvas.graphics, label, 66, 286, 3);
                                    }
                                }
                            }
                            if (slots[1] != 6) {
                                String label = GameCanvas.getText(10 + slots[1]);
                                if (slots[1] == 2) {
                                    if (isActionLabelShown(2)) {
                                        int gap = this.board.currentBet - this.humanPlayer.roundBet;
                                        int balance = this.humanPlayer.getChips();
                                        int callAmount;
                                        if (gap > balance)
                                            callAmount = balance;
                                        else
                                            callAmount = gap;
                                        textSprite.drawString(GameCanvas.graphics, label, 24, 286, 33);
                                        // Values over 1000 are drawn left-anchored from x 4 so
                                        // that the longer text fits.
                                        if (callAmount > 1000) {
                                            valueSprite.drawString(GameCanvas.graphics, formatPrice(callAmount), 4, 288, 20);
                                        } else {
                                            valueSprite.drawString(GameCanvas.graphics, formatPrice(callAmount), 24, 288, 17);
                                        }
                                    }
                                } else if (isActionLabelShown(2)) {
                                    textSprite.drawString(GameCanvas.graphics, label, 24, 286, 3);
                                }
                            }
                            if (slots[2] != 6) {
                                if (isActionLabelShown(1)) {
                                    String label = GameCanvas.getText(10 + slots[2]);
                                    textSprite.drawString(GameCanvas.graphics, label, 44, 307, 3);
                                }
                            }
                        }
                        return;
                    }
                case 1:
                    frame.paintFrame(GameCanvas.graphics, actionPanelFrame, 44, 286, 0, 0, 0);
                    int gap = this.board.currentBet - this.humanPlayer.roundBet + this.board.minRaise;
                    String label = GameCanvas.getText(16);
                    String hint = GameCanvas.getText(18);
                    GameCanvas.getText(21);
                    GameCanvas.getText(19);
                    String valueText = formatPrice(this.humanPlayer.amount + this.humanPlayer.roundBet);
                    // Blink the prompt text while no arrow key is held
                    if (GameCanvas.keyStates[3] >= 0 && GameCanvas.keyStates[10] >= 0 && GameCanvas.keyStates[4] >= 0
                            && GameCanvas.keyStates[12] >= 0 && !isPressing() && !decreaseHeld()) {
                        // Every other second the amount is swapped for the prompt text, giving a
                        // 2-second blink cycle.
                        if (System.currentTimeMillis() % 2000L > 1000L) {
                            valueText = GameCanvas.getText(17);
                        }
                    }
                    if (this.board.presetAmount > this.board.bigStep + this.board.smallStep
                            && this.board.presetAmount >= gap) {
                        if (isActionLabelShown(0)) {
                            textSprite.drawString(GameCanvas.graphics, label, 44, 262, 3);
                        }
                    }
                    if (isActionLabelShown(4)) {
                        valueSprite.drawString(GameCanvas.graphics, valueText, 44, 283, 3);
                        valueSprite.measureText(valueText);
                    }
                    int y;
                    // From 1000 up the value text takes more space, so the arrows move down from y
                    // 286 to 293.
                    if (this.humanPlayer.amount + this.humanPlayer.roundBet >= 1000) {
                        y = 293;
                    } else {
                        y = 286;
                    }
                    // At the minimum raise the decrease arrow is replaced by a different icon, and
                    // at the full balance the increase arrow is hidden.
                    if (this.humanPlayer.amount != gap) {
                        arrow.paintFrame(GameCanvas.graphics, 6, 24, y, 0, 0, 0);
                    } else {
                        hudSprites[2].paintFrame(GameCanvas.graphics, 5, 24, y, 0, 0, 0);
                    }
                    if (this.humanPlayer.amount != this.humanPlayer.getChips()) {
                        arrow.paintFrame(GameCanvas.graphics, 5, 66, y, 0, 0, 0);
                    }
                    if (isActionLabelShown(1)) {
                        textSprite.drawString(GameCanvas.graphics, hint, 44, 307, 33);
                        valueSprite.drawString(GameCanvas.graphics, formatPrice(this.minRaiseTotal), 44, 309, 17);
                    }
                    break;
                case 2:
                    drawChoice(GameCanvas.getText(38), GameCanvas.getText(85), GameCanvas.getText(86), this.yesSelected);
                    break;
                case 3:
                    drawChoice(GameCanvas.getText(37), GameCanvas.getText(85), GameCanvas.getText(86), this.yesSelected);
                    break;
                // Case 4 falls through to the default and draws nothing.
                case 4:
                    isActionLabelShown(3);
                default:
                    return;
            }
            return;
        } else {
            return;
        }
    }

    private boolean showNextOpponent() {
        Level[] players = this.board.players;
        // Resumes the search after the last entry shown
        for (int index = this.introNextSeat; index < players.length; index++) {
            if (players[index] != null) {
                byte kind;
                if ((kind = players[index].type) != 13 && kind != 11 && kind != 12) {
                    this.introNextSeat = index + 1;
                    this.introOpponent = kind;
                    setIntroStep((byte) 5, null);
                    return true;
                }
            }
        }
        return false;
    }

    private void startOpponentIntro() {
        // A fresh search shows the intro text when a seat is found, and otherwise goes straight to
        // phase 3. A search already in progress starts again from seat 0.
        if (this.introNextSeat == 0) {
            if (showNextOpponent()) {
                setIntroStep((byte) 1, GameCanvas.getText(2));
            } else {
                setIntroStep((byte) 3, null);
            }
        } else {
            this.introNextSeat = 0;
            showNextOpponent();
        }
    }

    private boolean tickIntro() {
        lastKey = GameCanvas.getPressedKey();
        // Key 19 skips the whole sequence by going to phase 7, which moves on to phase 3 on the
        // next tick.
        if (lastKey == 19) {
            setIntroStep((byte) 7, null);
            setSoftKeys(4, -1);
            return false;
        } else {
            switch (this.introStep) {
                case 0:
                    if (this.readyToAdvance) {
                        setIntroStep((byte) 1, this.titleText);
                    }
                    break;
                case 1:
                    this.elapsed += GameCanvas.frameTime;
                    // The intro text stays up for 2.5 seconds before the first seat is shown.
                    if (this.elapsed > 2500) {
                        startOpponentIntro();
                    }
                    break;
                case 3:
                    if (this.readyToAdvance) {
                        return false;
                    }
                    break;
                case 5:
                    // opponentPageStep steps 0 to 6 through drawIntro and this method. Steps 1 and 4 are
                    // timed holds of 8.5 seconds each, and steps 0, 2, 3 and 5 advance once per
                    // draw.
                    if (this.opponentPageStep == 1 || this.opponentPageStep == 4) {
                        this.elapsed += GameCanvas.frameTime;
                        if (this.elapsed > 8500) {
                            this.opponentPageStep++;
                            this.elapsed = 0;
                        }
                    }
                    // Once input is allowed, the next seat is shown, or the sequence ends when
                    // none are left.
                    if (this.readyToAdvance && !showNextOpponent())
                        setIntroStep((byte) 7, null);
                    break;
                case 7:
                    setIntroStep((byte) 3, null);
                    break;
            }

        }
        return true;
    }

    private void drawIntro(boolean fillBackground) throws Exception {
        if (!this.tableMenuOpen && !messageOpen) {
            switch (this.introStep) {
                case 0:
                    // Phase 0 slides the bottom panel in 10 pixels per frame from introBarX -80 up to
                    // 0, and allows input only when it arrives.
                    if (this.introBarX < 0) {
                        this.introBarX += 10;
                        drawIntroPanel(null, fillBackground);
                    } else {
                        this.introBarX = 0;
                        this.readyToAdvance = true;
                        drawIntroPanel(null, fillBackground);
                    }
                    break;
                case 1:
                    drawIntroPanel(this.titleText, fillBackground);
                    break;
                case 3:
                    // Phase 3 slides the panel back out to -80 and then allows input, which ends
                    // the sequence in tickIntro.
                    if (this.introBarX > -80) {
                        this.introBarX -= 10;
                        drawIntroPanel(null, fillBackground);
                    } else {
                        this.introBarX = -80;
                        this.readyToAdvance = true;
                    }
                    break;
                case 5:
                    int lineHeight = panelSprites[1].getLineHeight();
                    // Steps 0, 2 and 3 reset the text scroll position. Step 5 does the same and
                    // also allows input, after which drawing continues at step 6.
                    if (this.opponentPageStep != 0 && this.opponentPageStep != 3 && this.opponentPageStep != 2) {
                        if (this.opponentPageStep == 5) {
                            this.introTextY = (GameCanvas.screenHeight() >> 3) + (lineHeight << 2);
                            this.opponentPageStep++;
                            this.readyToAdvance = true;
                        }
                    } else {
                        this.introTextY = (GameCanvas.screenHeight() >> 3) + (lineHeight << 2);
                        this.opponentPageStep++;
                    }
                    drawOpponentPage(this.introOpponent);
            }

        }
    }

    private void drawIntroPanel(String text, boolean fillBackground) throws Exception {
        if (fillBackground) {
            GameCanvas.setColor(26214);
            GameCanvas.fillRect(0, 255, GameCanvas.screenWidth(), 65);
            GameCanvas.setColor(16777215);
            GameCanvas.drawLine(0, 255, GameCanvas.screenWidth(), 255);
        }
        // introBarX is used as the x offset of the panel, so negative values slide it off the left
        // edge.
        hudSprites[11].paintFrame(GameCanvas.graphics, 0, this.introBarX, GameCanvas.screenHeight(), 0, 0, 20);
        if (text != null) {
            drawWrappedText(text, hudSprites[11].getFrameWidth(0), 255,
                    GameCanvas.screenWidth() - hudSprites[11].getFrameWidth(0), 45, 0, 3);
        }
    }

    /**
     * introStep is always set last, whatever branch runs; phases not listed here change no other
     * fields.
     */
    private void setIntroStep(byte phase, String text) {
        switch (phase) {
            case 0:
                this.titleText = text;
                this.introBarX = -80;
                this.readyToAdvance = false;
                break;
            case 1:
                this.elapsed = 0;
                this.titleText = text;
                this.introBarX = 0;
                break;
            case 3:
                this.redraw = true;
                this.introBarX = 0;
                this.readyToAdvance = false;
                break;
            case 5:
                this.redraw = true;
                this.elapsed = 0;
                this.opponentPageStep = 0;
                this.introTextY = GameCanvas.screenHeight() - (GameCanvas.screenHeight() >> 3);
                this.readyToAdvance = false;
                break;
        }
        this.introStep = phase;
    }

    private void drawOpponentHeader(int index) throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        // x centres the header between the left edge of the panel and the right edge of the
        // screen.
        int x = (GameCanvas.screenWidth() - (this.introPanelX - lineHeight * 3)) / 3 + (this.introPanelX - lineHeight * 3);
        drawWrappedText(panelSprites[1], 3, GameCanvas.getText(164 + index * 5), x, (GameCanvas.screenHeight() >> 3) + lineSpacing,
                GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() << 1) / 3, 0, 17);
    }

    private void drawOpponentRows(int index) throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        int rowY = this.introTextY + lineHeight;
        int rowX = this.introPanelX - (lineHeight << 1);
        // Draws rows 1 to 4. Row titles come from text 160 to 163, and each seat has a block of
        // five texts starting at 164 + index * 5, with the header at offset 0.
        for (int row = 1; row < 5; row++) {
            drawText(panelSprites[1], 3, GameCanvas.getText(159 + row), rowX, rowY, 20);
            int bodyY = rowY + (lineHeight + lineSpacing);
            drawWrappedText(panelSprites[1], 0, GameCanvas.getText(164 + index * 5 + row), rowX + lineHeight, bodyY,
                    (GameCanvas.screenWidth() >> 1) + lineHeight, (GameCanvas.screenHeight() << 1) / 3, 0, 20);
            // Each row advances by one line for its title plus wrappedLines[0] lines for its body.
            rowY = bodyY + (lineHeight + lineSpacing) * this.wrappedLines[0];
        }
    }

    private void drawOpponentFooter(int index) throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        int y = this.introTextY + lineHeight;
        int x = this.introPanelX - (lineHeight << 1);
        int w = (GameCanvas.screenWidth() >> 1) + lineHeight + lineSpacing;
        int h = (GameCanvas.screenHeight() << 1) / 3;
        // Each seat's closing text is at 219 + index, drawn centred in the clipped area.
        drawWrappedText(panelSprites[1], 0, GameCanvas.getText(219 + index), x + (w >> 1), y, w, h, 0, 17);
    }

    private static void drawPortrait(int index) throws Exception {
        bodySprites[index].getFrameHeight(0);
        int lineHeight = panelSprites[1].getLineHeight();
        bodySprites[index].paintFrame(GameCanvas.graphics, 0,
                GameCanvas.screenWidth() - (bodySprites[index].getFrameWidth(0) >> 1),
                (GameCanvas.screenHeight() >> 3) + (lineHeight << 1), 0, 0, 0);
    }

    private void drawPanel(int index) throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int x = this.introPanelX - lineHeight * 3;
        int w = (GameCanvas.screenWidth() >> 1) + lineHeight * 3;
        int topY = GameCanvas.screenHeight() >> 3;
        int h = lineHeight << 2;
        int tileW = hudSprites[2].getFrameWidth(4);
        int tileH = hudSprites[2].getFrameHeight(4);
        GameCanvas.setColor(1326664);
        GameCanvas.fillRect(x, topY, w, h);
        GameCanvas.setColor(0);
        GameCanvas.drawRect(x, topY, w, h + 188);
        GameCanvas.drawRect(x, topY, w, h);
        GameCanvas.setColor(1326664);
        GameCanvas.fillRect(x, topY + h, 150, 188);
        GameCanvas.setColor(0);
        // Horizontal stripes over the panel body
        for (int line = 0; line < 94; line++) {
            int y = topY + h + line * 2;
            GameCanvas.drawLine(x, y, x + 150, y);
        }
        hudSprites[2].paintFrame(GameCanvas.graphics, 4, x, topY + h + 188, 0, 0, 0);
        hudSprites[2].paintFrame(GameCanvas.graphics, 4, x + tileW, topY + h + 188, 0, 0, 0);
        GameCanvas.setColor(16777215);
        GameCanvas.drawLine(x + 1, topY + h + 1, GameCanvas.screenWidth(), topY + h + 1);
        GameCanvas.setColor(0);
        GameCanvas.drawLine(x, topY + h + 188 + 1, GameCanvas.screenWidth(), topY + h + 188 + 1);
        GameCanvas.drawRect(x, topY + h + 188, w, tileH);
        // The portrait is only drawn for seat types 0 to 12 and only during phase 5.
        if (index != -1 && index < 13 && this.introStep == 5) {
            drawPortrait(index);
        }
    }

    private void drawOpponentPage(int index) throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        if (index != -1 && index < 13) {
            bodySprites[index].getFrameHeight(0);
            bodySprites[index].getFrameWidth(0);
            bodySprites[index].getFrameWidth(0);
        }
        drawPanel(index);
        if (index != -1 && index < 13 && this.introStep == 5) {
            drawOpponentHeader(index);
            // Clips the scrolling text to the panel body and restores the full-screen clip
            // afterwards so later drawing is not cut off.
            GameCanvas.setClip(this.introPanelX - (lineHeight << 1), (GameCanvas.screenHeight() >> 3)
                    + (lineHeight << 2) + lineSpacing, (GameCanvas.screenWidth() >> 1) + (lineHeight << 1),
                    ((GameCanvas.screenHeight() << 1) / 3) - lineHeight * 3);
            // Menu steps 0 to 2 show the rows, and from step 3 on the footer text is shown.
            if (this.opponentPageStep < 3) {
                drawOpponentRows(index);
            } else {
                drawOpponentFooter(index);
            }
            GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        }
        hudSprites[11].paintFrame(GameCanvas.graphics, 0, 0, GameCanvas.screenHeight(), 0, 0, 20);
    }

    /**
     * Counts the action just taken into statCounts, with a different counter for action 0
     * depending on whether lastPlayerAction is 0. Action 6 counts nothing, and every other action also
     * adds to the total at index 14.
     */
    private void recordPlayerAction() {
        switch (this.humanPlayer.action) {
            case 0:
                if (this.lastPlayerAction != 0) {
                    this.statCounts[5]++;
                    break;
                } else {
                    this.statCounts[6]++;
                    break;
                }
            case 1:
                this.statCounts[4]++;
                break;
            case 2:
                this.statCounts[3]++;
                break;
            case 3:
                this.statCounts[2]++;
                break;
            case 4:
                this.statCounts[1]++;
                break;
            case 5:
                this.statCounts[7]++;
                break;
            case 6:
                return;
        }
        this.statCounts[14]++;
    }

    private void recordFlopStats() {
        // Counted only at stage 3 for a player still in play, then split by which result comes
        // first as zero.
        if (this.board.phase == 3 && !this.humanPlayer.isInactive()) {
            this.statCounts[10]++;
            if (this.board.firstResult == 0) {
                this.statCounts[11]++;
            } else if (this.board.secondResult == 0) {
                this.statCounts[12]++;
            } else {
                this.statCounts[13]++;
            }
        }
    }

    public final void updateBiggestWin(int amount, int key, int[] ranks, int[] suits) {
        // Only an amount at least equal to the best so far replaces the stored chart. Ties overwrite
        // it, and both arrays must hold at least 5 entries.
        if (amount < this.biggestWin) {
            return;
        }
        this.biggestWin = amount;
        this.biggestWinHand = key;
        for (int i = 0; i < 5; i++) {
            this.biggestWinRanks[i] = ranks[i];
            this.biggestWinSuits[i] = suits[i];
        }
    }

    public final void updateBiggestLoss(int amount, int key, int[] ranks, int[] suits) {
        // The opposite of the rule above: only an amount at most equal to the current biggestLoss
        // replaces the stored chart, and ties also overwrite it.
        if (amount > this.biggestLoss) {
            return;
        }
        this.biggestLoss = amount;
        this.biggestLossHand = key;
        for (int i = 0; i < 5; i++) {
            this.biggestLossRanks[i] = ranks[i];
            this.biggestLossSuits[i] = suits[i];
        }
    }
    /**
     * Replaces the stored best only when the new entry ranks strictly higher. A lower key never
     * wins. An equal key falls back to comparing the rank arrays. Exactly five ranks and five
     * suits are copied, so both arrays must hold at least five entries.
     */
    public final void updateBest(int key, int[] ranks, int[] suits) {
        if (key < bestHand) return;
        int cmp;
        if ((cmp = GameState.compareKeys(bestHand, key)) == 0)
            cmp = GameState.compareScores(bestHandRanks, ranks, bestHand);
        // A tie (cmp == 0) keeps the existing best, so an equal result never overwrites it.
        if (cmp >= 0) return;
        bestHand = key;
        for (int idx = 0; idx < 5; idx++) {
            bestHandRanks[idx] = ranks[idx];
            bestHandSuits[idx] = suits[idx];
        }
    }

    /**
     * Returns every statistic to its empty state. A value of -1 in the per-slot arrays marks a
     * slot as unused, as distinct from a real zero.
     */
    private void resetStats() {
        for (int idx = 0; idx < statCounts.length; idx++) statCounts[idx] = 0;
        bestHand = 0;
        for (int idx = 0; idx < 5; idx++) {
            bestHandRanks[idx] = -1;
            bestHandSuits[idx] = -1;
        }
        biggestWin = 0;
        biggestWinHand = 0;
        for (int idx = 0; idx < 5; idx++) {
            biggestWinRanks[idx] = -1;
            biggestWinSuits[idx] = -1;
        }
        biggestLoss = 0;
        biggestLossHand = 0;
        for (int idx = 0; idx < 5; idx++) {
            biggestLossRanks[idx] = -1;
            biggestLossSuits[idx] = -1;
        }
    }

    /**
     * Derives integer percentages from the raw counters in statCounts. Each division is guarded
     * so that a zero divisor yields 0 instead of throwing ArithmeticException.
     */
    private void computeStats() {
        handsPlayed = statCounts[0];
        if (statCounts[8] > 0) handsWonPercent = statCounts[9] * 100 / statCounts[8];
        else handsWonPercent = 0;
        if (statCounts[0] > 0) flopsSeenPercent = statCounts[10] * 100 / statCounts[0];
        else flopsSeenPercent = 0;
        // The three shares are percentages of statCounts[10]. Integer division truncates each
        // one, so their sum can fall below 100.
        if (statCounts[10] > 0) {
            flopNothingPercent = statCounts[11] * 100 / statCounts[10];
            flopPairPercent = statCounts[12] * 100 / statCounts[10];
            flopTwoPairPercent = statCounts[13] * 100 / statCounts[10];
            int sum;
            // The lost remainder goes to crit, or to dodge when crit is 0, so the shares add to
            // 100 for display. For example, 33 + 33 + 33 = 99 makes flopTwoPairPercent 34. If all three counters
            // are 0, dodge receives the full 100.
            if ((sum = flopNothingPercent + flopPairPercent + flopTwoPairPercent) < 100) {
                if (flopTwoPairPercent > 0) flopTwoPairPercent += 100 - sum;
                else flopPairPercent += 100 - sum;
            }
        } else {
            flopNothingPercent = 0; flopPairPercent = 0; flopTwoPairPercent = 0;
        }
        chartFlopsSeen = flopsSeenPercent;
        if (statCounts[14] > 0) {
            // The divisor is statCounts[14] minus statCounts[1]. It can be zero or negative even
            // when statCounts[14] is positive, which is why it is checked again before dividing.
            int divisor = statCounts[14] - statCounts[1];
            int aggressiveCount = statCounts[4] + statCounts[5] + statCounts[6] + statCounts[7];
            if (divisor > 0) chartAggression = aggressiveCount * 100 / divisor;
            else chartAggression = 0;
        } else chartAggression = 0;
    }

    /**
     * Advances the game by one frame. It runs the state machine selected by state, and each case
     * either moves to the next state or waits for time or input. The whole machine is skipped
     * while a table menu is open, and updateFrame runs instead.
     */
    private void tick() throws Exception {
        // Coming back from a hidden display stops all sounds and forces a full redraw. It also
        // resets to screen 57 unless the current state is one of the menu or dialog states (13 to
        // 16, 18) or a reset is already in progress.
        if (GameCanvas.wasPaused) { Button.stopAll();
            if (tableState != 13 && tableState != 14 && tableState != 15 && tableState != 16 && tableState != 18 && !tableMenuOpen) {
                saveSoftKeys(leftSoftKey, rightSoftKey);
                resetTo(57); tableMenuOpen = true;
            }
            if (tableMenuOpen) requestFullRedraw();
            howToPlayTime = 0; yesSelected = false;
            redraw = true; repaintRequested = true; }
        if (!tableMenuOpen) {
            if (skipping && Button.isPlaying(0) && Button.getState(0) == 3) Button.stop(0);
            if (!messageOpen) {
                if (tableState > 1 && tableState < 11 && board.phase >= 2 && board.phase <= 6) {
                    if (subState == -1 || subState == 0 || subState == 4) {
                        // cardPeek is clamped to 0 or 1. The slot and status bar (flag 2) are
                        // redrawn only when it crosses between the two values, not on every frame
                        // the key is held.
                        if (keyStates[5] > 0 || keyStates[11] > 0) { if (cardPeek < 1) { redraw = true; pendingFlags |= 2; } elapsedTime = 0; cardPeek++; if (cardPeek > 1) cardPeek = 1; }
                        else { if (cardPeek > 0) { redraw = true; pendingFlags |= 2; } cardPeek--; if (cardPeek < 0) cardPeek = 0; }
                        if (cardPeek > 0) dirty = true; else dirty = false; redraw = true;
                        if (tableState != 3 && tableState != 6) {
                            // OR-ing in 0xffffffff sets every pending bit, making pendingFlags -1.
                            // drawHud treats -1 as a request for a full redraw rather than for
                            // partial regions.
                            if (isKeyPressed(6)) { tableViewHeld = true; redraw = true; pendingFlags |= 0xffffffff; }
                            else if (isKeyReleased(6) && tableViewHeld) { tableViewHeld = false; redraw = true; pendingFlags |= 0xffffffff; }
                        }
                    } else if (subState == 1) { elapsedTime = 0; if (cardPeek < 1) { cardPeek = 1; redraw = true; dirty = true; } }
                    // A skip key pressed during a computer turn sets skipping. This clears the
                    // wait budget in computerTurnDelay, so the computer turns resolve without their delays.
                    if (tableState >= 7 && tableState <= 9 && (keyStates[19] < 0 || keyStates[4] < 0 || keyStates[12] < 0) && board.currentPlayer().isComputer()) { skipping = true; computerTurnDelay = 0; readyToAdvance = true; }
                }
                // The key at index 18 aborts play from any in-game state. It restores the cursor,
                // resets to screen 57, and returns before the state switch runs.
                if (tableState >= 1 && tableState <= 12 && keyStates[18] < 0) { tableMenuOpen = true; redraw = true; saveSoftKeys(leftSoftKey, rightSoftKey); resetTo(57); Button.stopAll(); return; }
                if (subState == -1 || subState == 1 || subState == 0) updateLayerAnims();
            } else updateMessage();
            switch (tableState) {
            case 1:
                if (introRunning) {
                    // Once tickIntro reports completion, the round is reset and some HUD sprites
                    // are released before normal play begins at state 2.
                    if (!tickIntro()) { board.resetRound(); setTableState((byte)2); hudSprites[0] = null; hudSprites[1] = null; hudSprites[11] = null; introRunning = false; }
                    else if (!readyToAdvance && holdType != 5) redraw = true; handsSinceSave = 0; flashing = false; return;
                }
                pendingFlags |= 0xffffffff;
                // The save runs on every fifth pass through this state: handsSinceSave counts 0 to 4, then
                // the save resets it.
                if (handsSinceSave == 4) { writeSaveState(true); handsSinceSave = 0; flashing = true; }
                else { handsSinceSave++; flashing = false; }
                board.resetRound(); setTableState((byte)2); return;
            case 2:
                elapsed += GameCanvas.frameTime;
                if (keyStates[19] < 0 || keyStates[4] < 0 || keyStates[12] < 0) { skipping = true; setTableState((byte)3); elapsed = 0; return; }
                // State 2 advances by itself after 2000 ms, or at once on a skip key.
                if (elapsed > 2000) { setTableState((byte)3); elapsed = 0; return; }
                break;
            case 3:
                if (board.phase == 2 || readyToAdvance) { board.resetRound(); setTableState((byte)5); return; } return;
            case 4:
                // stateAfterAdvance doubles as a mode. A value of -1 means a timed advance that ends in
                // finishHand. Any other value is the state to enter once the board finishes;
                // isIdle relies on this.
                if (stateAfterAdvance == -1) board.advance(GameCanvas.frameTime); else board.advance(100);
                if (board.finished || keyStates[19] < 0 || keyStates[4] < 0 || keyStates[12] < 0) { if (stateAfterAdvance == -1) { finishHand(); return; } setTableState(stateAfterAdvance); return; } redraw = true; return;
            case 5:
                redraw = true; board.deal(); setTableState((byte)6); return;
            case 6:
                // Away from phase 2, dealing waits at least waitTime and also until readyToAdvance is
                // set, unless a skip key is pressed.
                if (board.phase != 2) { elapsed += GameCanvas.frameTime; if (keyStates[19] >= 0 && keyStates[4] >= 0 && keyStates[12] >= 0) { if (elapsed < waitTime) return; if (!readyToAdvance) return; pendingFlags |= 0xffffffff; } }
                updatePlayerAnims();
                if (!roundOver && board.activeCount >= 1) { board.nextPlayer(); setTableState((byte)7); return; }
                setTableState((byte)10); return;
            case 7:
                if (board.currentPlayer().isPlayer()) readyToAdvance = true;
                if (readyToAdvance) {
                    if (board.currentPlayer().isComputer()) board.currentPlayer().think();
                    else { subState = 0; pendingFlags |= 0xffffffff; if (!Button.isPlaying(0)) Button.play(0, 16, 1, soundOn ? 100 : 0, 0); }
                    setTableState((byte)8); return; } break;
            case 8:
                // A computer turn lasts at least computerTurnDelay milliseconds unless the player is skipping.
                if (board.currentPlayer().isComputer()) { elapsed += GameCanvas.frameTime; if (elapsed <= computerTurnDelay && !skipping) break;
                    board.endTurn(); if (!skipping) playResultSound(); elapsed = 0; playActionAnim(); setTableState((byte)9); return; }
                if (!actionHelpSeen) { setTableState((byte)18); return; }
                // After 5000 ms without a decision, the prompt starts blinking. The redraw is
                // forced on the frame that crosses the threshold.
                if (subState != 2 && subState != 3) { elapsedTime += GameCanvas.frameTime; if (elapsedTime >= 5000) { GraphicsUtil.tickBlink(1000); if (elapsedTime - GameCanvas.frameTime < 5000 || blinkElapsed == 0) redraw = true; } }
                // A player who has raised the maximum number of times and has not chosen action 4
                // is forced to action 5 before the turn ends.
                if (!updateTurnState()) { elapsedTime = 0; if (humanPlayer.maxRaises() > 0 && humanPlayer.raiseCount == humanPlayer.maxRaises() && humanPlayer.action != 4) humanPlayer.action = 5; board.endTurn(); recordPlayerAction(); playResultSound(); skipping = false; subState = -1; setTableState((byte)9); return; } break;
            case 9:
                // The first 1000 ms after a turn hold input off, so a key from the previous turn
                // cannot carry into the next.
                if (!skipping) { elapsed += GameCanvas.frameTime; if (elapsed < 1000) { readyToAdvance = false; return; }
                    if (readyToAdvance) {
                        if (board.playerCount == 1) { setTableState((byte)11); return; }
                        if (board.hasNextPlayer()) { if (board.currentPlayer().isPlayer()) lastPlayerAction = humanPlayer.action; board.nextPlayer(); setTableState((byte)7); return; }
                        if (board.activeCount <= 1) roundOver = true; setTableState((byte)10); return; } break; }
                // While skipping, computer turns and phase changes run back to back inside one
                // frame. The loop returns only when a human's turn comes up, the round ends, or
                // one player remains.
                while (board.playerCount > 1) {
                    if (!roundOver && board.hasNextPlayer()) { board.nextPlayer(); if (board.currentPlayer().isComputer()) { board.currentPlayer().think(); board.endTurn(); continue; } lastPlayerAction = humanPlayer.action; skipping = false; setTableState((byte)7); return; }
                    // With at most one active player left, the round ends immediately unless the
                    // local level has folded. In that case play continues through the remaining
                    // phases with roundOver set.
                    if (board.activeCount <= 1) { if (!humanPlayer.isFolded()) { skipping = false; roundOver = false; setTableState((byte)10); return; } roundOver = true; }
                    board.nextPhase(); recordFlopStats();
                    // Phase 6 is treated as the last phase. Any earlier phase deals and continues,
                    // and it marks the round over when the board cannot continue.
                    if (board.phase != 6) { board.resetRound(); updatePlayerAnims(); if (!board.canContinue()) { roundOver = true; continue; } board.nextPlayer(); if (board.currentPlayer().isComputer()) { board.currentPlayer().think(); board.endTurn(); continue; } lastPlayerAction = humanPlayer.action; skipping = false; roundOver = false; setTableState((byte)7); return; }
                    setTableState((byte)11); return; }
                setTableState((byte)11); return;
            case 10:
                board.reset(); board.collectBets(); board.nextPhase(); recordFlopStats();
                if (board.phase != 6) { if (!board.canContinue()) roundOver = true; hasExtras = roundOver || skipping; stateAfterAdvance = 3; } else { board.resetRound(); stateAfterAdvance = 11; }
                setTableState((byte)4); return;
            case 11: setTableState((byte)12); return;
            case 12:
                // Each message stays up until a key is pressed or 5000 ms pass. When there are no
                // messages left, a new round starts.
                elapsed += GameCanvas.frameTime; if (keyStates[19] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0 && elapsed < 5000) break;
                board.nextMessage();
                if (board.message == null) { board.reset(); board.endHand(); stateAfterAdvance = -1; setTableState((byte)4); return; }
                elapsed = 0; redraw = true; return;
            case 13: case 14: updatePage(); return;
            case 15:
                if (keyStates[1] >= 0 && keyStates[8] >= 0 && keyStates[2] >= 0 && keyStates[14] >= 0) {
                    if (keyStates[18] >= 0 && keyStates[5] >= 0 && keyStates[11] >= 0) {
                        if (keyStates[19] < 0) { computeStats(); menuLoadReason = 2; redraw = true; setSoftKeys(-1, -1); openMenu(8); return; } break;
                    }
                    if (!yesSelected) { menuLoadReason = 2; computeStats(); openMenu(8); setSoftKeys(-1, -1); redraw = true; return; }
                    int threshold = cashTable[gameSetup[6]][4];
                    // When the threshold from cashTable is reached, the stage result is stored
                    // and the game resets to screen 85. Otherwise the menu reopens.
                    if (gameSetup[4] == 1) {
                        if (profiles[profileIndex][1] >= threshold) { tableMenuOpen = true; redraw = true; saveSoftKeys(leftSoftKey, rightSoftKey); buyInAmount = cashTable[gameSetup[6]][4]; GameCanvas.loadTexts(currentLang, 1); resetTo(85); return; }
                        menuLoadReason = 2; openMenu(8);
                    } else {
                        redraw = true;
                        // A new game seats the local level with 100 times the board stake in
                        // chips.
                        humanPlayer.setChips(100 * board.stake); humanPlayer.resetHand(); humanPlayer.state = Level.IN; board.setLevel(humanPlayer, 0);
                        board.begin(); setTableState((byte)1);
                    }
                    return;
                } yesSelected = !yesSelected; repaintRequested = true; return;
            case 16:
                if (keyStates[5] < 0 || keyStates[11] < 0 || keyStates[18] < 0) {
                    setTableState((byte)1); hasMenu = true; redraw = true;
                    renderStatus(false); paintFrontLayers(); openMenu(12); return;
                } break;
            case 18: updateHowToPlay(); break;
            } return;
        } updateFrame();
    }

    public final boolean isIdle() {
        // Idle means state 4 in its timed-advance mode (stateAfterAdvance == -1), between rounds.
        if (tableState == 4 && stateAfterAdvance == -1) return true;
        return false;
    }

    private void drawChipReport() throws Exception {
        // Fires when logCount is 4, 7, 10, 13 and so on, during phase 1. Values 7 and 13 (where
        // logCount - 1 is a multiple of 6) draw the histogram, and 4 and 10 draw the table.
        if (logCount > 1 && (logCount - 1) % 3 == 0 && board.phase == 1) {
            if ((logCount - 1) % 6 == 0) drawHistogram();
            else drawHighScoreTable();
        }
    }

    // Draws the screen parts selected by the bit mask; returns true when the rest of the frame is skipped.
    private boolean drawHudParts(int flags) throws Exception {
        if ((flags & 1) != 0) {
            if (!tableMenuOpen) drawBackBuffer();
            else { drawBackBuffer(); paintFrontLayers(); }
        }
        // Returning true makes drawHud stop for this frame. Only the status bar is drawn while a
        // reset or the exit sequence is under way.
        if ((flags & 2) != 0 && (tableMenuOpen || messageOpen)) {
            if (!tableMenuOpen) renderStatus(false);
            return true;
        }
        if ((flags & 4) != 0) drawPlayerChips();
        if ((flags & 8) != 0) drawBlinds();
        if ((flags & 0x10) != 0 && tableState >= 3 && tableState <= 11 && board.phase > 1) drawHoleCards(130, 318, dirty, cardPeek);
        if ((flags & 0x20) != 0 && (tableViewHeld || tableState == 2)) board.draw(GameCanvas.graphics);
        if ((flags & 0x40) != 0) drawChipReport();
        // Bit 0x10000 is outside the low nine bits, so a redraw with 511 never triggers render
        // here. The panel-effect path passes 66047 (0x101FF) to include it.
        if ((flags & 0x10000) != 0 && (tableState > 1 || statCounts[0] > 1)) render();
        return false;
    }
    static Sprite[] cardSprites;
    Button button;
    public String[] texts;
    public int selectionCount;
    public int[] values;
    public byte holdType;
    public byte nextState;
    public int areaX;
    public int areaY;
    public int areaWidth;
    public int areaHeight;
    public byte[] data;
    static boolean soundFlag;
    static boolean vibrationFlag;
    static int blinkElapsed;
    public boolean roundOver;
    public boolean skipping;
    public int waitTime;
    public int[] leftColumn;
    public int[] rightColumn;
    public static int marginX;
    public static int marginY;
    static boolean messageShown;
    int[] primaryBuffer; int[] secondaryBuffer;

    private void drawHud() throws Exception {
        if (tableState >= 7 && tableState <= 9 && board.currentPlayer().isComputer()) { redraw = true; repaintRequested = true; }
        if (board.isAnimating()) { redraw = true; repaintRequested = true; }
        if (redraw) repaintRequested = true;
        // A pending reset discards all partial-redraw requests.
        if (tableMenuOpen) pendingFlags &= 0;
        int handled = 0;
        // A pendingFlags value of -1 (every bit set) skips the partial regions below. With redraw
        // set, it then falls through to the full drawHudParts(511) call.
        if (pendingFlags != -1 && pendingFlags != 0 && (redraw || repaintRequested)) {
            if ((pendingFlags & 1) == 1) { GameCanvas.setClip(0, 255, 89, 71); renderStatus(false);
                if (tableState > 1 || statCounts[0] > 1) render();
                pendingFlags &= ~1; handled = 1; }
            if ((pendingFlags & 2) == 2) {
                if (!humanPlayer.isFolded() && !board.undealt) { GameCanvas.setClip(88, 280, 82, 40); renderStatus(false); }
                if (tableState >= 3 && tableState <= 11 && board.phase > 1) drawHoleCards(130, 318, dirty, cardPeek);
                pendingFlags &= ~2; handled = 1; }
            if ((pendingFlags & 4) == 4) { GameCanvas.setClip(117, 255, 123, 50); renderStatus(false); drawPlayerChips(); pendingFlags &= ~4; handled = 1; }
            if ((pendingFlags & 8) == 8) { GameCanvas.setClip(96, 255, 61, 25); renderStatus(false); drawPlayerChips(); pendingFlags &= ~8; handled = 1; }
            // 103 is 0x67: background, status bar, counters, board and tutorial.
            if ((pendingFlags & 128) == 128) { GameCanvas.setClip(0, 46, GameCanvas.screenWidth(), 160); drawHudParts(103); pendingFlags &= ~128; handled = 1; }
            // The clip is a band two panel-sprite heights tall, starting one height above
            // clipBuffer[0].
            if ((pendingFlags & 64) == 64) { GameCanvas.setClip(0, clipBuffer[0] - panelSprites[2].getLineHeight(), GameCanvas.screenWidth(), 2 * panelSprites[2].getLineHeight()); drawHudParts(66047); pendingFlags &= ~64; handled = 1; }
        }
        GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        // A full redraw runs only when no partial region was handled this frame. It clears the
        // nine low pending bits that it covers.
        if (redraw && handled == 0) { pendingFlags &= ~511; if (drawHudParts(511)) return; }
        switch (tableState) {
        case 1: if (introRunning) { drawIntro(true); refreshScreen(); } break;
        case 3:
            if (board.phase > 2 && board.phase < 6) {
                if (!hasExtras) drawStreetName();
                else if (redraw) drawStreetName();
            } break;
        case 5: case 6:
            if (board.phase > 2 && board.phase < 6 && redraw) { board.drawCards(GameCanvas.graphics); drawStreetName(); } break;
        case 7:
            if (redraw) if (board.currentPlayer().isComputer()) if (!readyToAdvance) prepareScreen(); break;
        case 8:
            if (redraw) if (board.currentPlayer().isComputer()) prepareScreen(); break;
        case 9:
            if (redraw) if (board.currentPlayer().isComputer()) if (!readyToAdvance) prepareScreen();
            // turnDelay drops by 10 each frame during a computer turn, and input is enabled only
            // once it goes negative.
            if (board.currentPlayer().isComputer()) { if (turnDelay >= 0) turnDelay -= 10; else readyToAdvance = true; }
            else readyToAdvance = true; break;
        case 12:
            if (redraw) { drawFrameBox(30, 10, 180, 52);
                drawWrappedText(panelSprites[1], 0, board.message, GameCanvas.screenWidth() >> 1, 36, 172, 6, 0, 3);
                board.drawMessage(GameCanvas.graphics); } break;
        case 13: case 14: drawMenuFrame(); break;
        case 15: if (!tableMenuOpen) drawChoice(GameCanvas.getText(40), GameCanvas.getText(85), GameCanvas.getText(86), yesSelected); break;
        case 16: { GameCanvas.setColor(0); GameCanvas.fillRect(0, 108, GameCanvas.screenWidth(), 112);
                GameCanvas.setColor(16777215); GameCanvas.drawRect(0, 108, GameCanvas.screenWidth() - 1, 111);
                String prompt;
                if (board.winnerCount() > 1) prompt = GameCanvas.getText(42);
                else prompt = GameCanvas.getText(41);
                panelSprites[2].setPalette(0);
                panelSprites[2].drawString(GameCanvas.graphics, prompt, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 3); break; }
        case 18:
            if (redraw) { Sprite iconSprite = hudSprites[9]; Sprite textSprite = panelSprites[1];
                GameCanvas.setColor(0); GameCanvas.fillRect(0, 39, GameCanvas.screenWidth(), 186);
                GameCanvas.setColor(16777215); GameCanvas.drawRect(0, 38, GameCanvas.screenWidth(), 186);
                System.out.println("Draw Action chippppp");
                iconSprite.paintFrame(GameCanvas.graphics, 0, 38, 115, 0, 0, 0);
                byte[] slots = humanPlayer.actionSlots;
                int owed = board.currentBet - humanPlayer.roundBet;
                String leftLabel = GameCanvas.getText(10 + slots[1]);
                String rightLabel = GameCanvas.getText(10 + slots[0]);
                String topLabel = GameCanvas.getText(15);
                String bottomLabel = GameCanvas.getText(10 + slots[2]);
                textSprite.drawString(GameCanvas.graphics, rightLabel, 66, 115, 3);
                if (slots[1] == 2) { textSprite.drawString(GameCanvas.graphics, leftLabel, 23, 115, 33);
                    textSprite.drawString(GameCanvas.graphics, formatPrice(owed), 23, 117, 17); }
                else textSprite.drawString(GameCanvas.graphics, leftLabel, 23, 115, 3);
                textSprite.drawString(GameCanvas.graphics, topLabel, 38, 91, 3);
                textSprite.drawString(GameCanvas.graphics, bottomLabel, 38, 136, 3);
                drawText(textSprite, 3, GameCanvas.getText(3), GameCanvas.screenWidth(), 39, 40);
                int iconWidth = iconSprite.getFrameWidth(0) + (iconSprite.getFrameWidth(0) >> 1);
                int helpY = 39 + textSprite.getLineHeight();
                int helpWidth = GameCanvas.screenWidth() - iconWidth - 1;
                int helpHeight = 186 - textSprite.getLineHeight();
                drawWrappedText(textSprite, 0, GameCanvas.getText(4), iconWidth, helpY, helpWidth, helpHeight, 0, 20); } break;
        }
        // render is skipped when a partial region already drew this frame, in state 18, and while
        // a menu is open.
        if ((redraw || repaintRequested) && (tableState > 1 || statCounts[0] > 1) && handled == 0 && tableState != 18 && !hasMenu) render();
        if (redraw) { if (!hasMenu) refreshScreen(); redraw = false; }
    }
	static int sb;
	static Sprite[] sprites;
	public byte pendingCount;
	int scriptListY = 0;
	static int menuX;
	static int menuY;
	static int menuWidth;
	static int menuHeight;
	static int menuStep;
	int panelX;
	int panelY;
	int panelWidth;
	int panelHeight;
	static int textX;
	static int textY;
	int textWidth;
	int scrollTarget = 0;
	int scrollSpeed = 0;
	static int hintTimer;
	static int hintIndex;
	static int dialogX;
	static int dialogY;
	static int dialogWidth;
	static int dialogHeight;

	private void setTableState(byte newState) throws Exception {
		switch (newState) {
			case 1:
				this.dirty = false;
				this.cardPeek = 0;
				this.tableMenuOpen = false;
				this.redraw = true;
				this.hasSave2 = false;
				this.readyToAdvance = false;
				this.pendingCount = 0;
				this.subState = -1;
				this.columnWidth = 2000;
				this.statCounts[0]++;
				this.lastPlayerAction = 6;
				// Messages are set only on the first entry, which is when statCounts[0] becomes
				// 1.
				if (this.statCounts[0] <= 1) {
					setSoftKeys(4, 2);
				}

				this.introNextSeat = 0;
				this.roundOver = false;
				this.tableState = newState;
				break;
			case 2:
				this.hasSave2 = false;
				this.readyToAdvance = false;
				this.computerTurnDelay = 800;
				this.hasExtras = true;
				this.elapsed = 0;
				this.redraw = true;
				this.tableState = newState;
				break;
			case 3:
				if (!this.hasExtras) {
				}

				this.readyToAdvance = true;
				this.tableViewHeld = false;
				this.elapsed = 0;
				this.redraw = true;
				if (this.board.phase >= 3) {
					this.subState = -1;
					setSoftKeys(4, -1);
				}

				this.tableState = newState;
				break;
			case 4:
				this.redraw = true;
				// When this is the last life and no level follows, no choice is offered (subState
				// -1). Otherwise subState 4 is shown.
				if (this.board.inHandCount <= 1 && !this.humanPlayer.canAct()) {
					this.subState = -1;
					setSoftKeys(4, -1);
				} else {
					this.subState = 4;
					setSoftKeys(4, 2);
				}

				this.tableState = newState;
				break;
			case 5:
				this.redraw = true;
				this.tableState = newState;
				break;
			case 6:
				this.elapsed = 0;
				if (!this.hasExtras) {
				}

				this.readyToAdvance = true;
				this.tableViewHeld = false;
				this.redraw = true;
				if (this.board.phase >= 3) {
					if (this.board.inHandCount <= 1 && !this.humanPlayer.canAct()) {
						this.subState = -1;
						setSoftKeys(4, -1);
					} else {
						this.subState = 4;
						setSoftKeys(4, 2);
					}
				}

				this.tableState = newState;
				break;
			case 7:
				if (this.board.currentPlayer().isPlayer()) {
					if (!this.readyToAdvance) {
						this.turnDelay = 0;
						this.readyToAdvance = false;
						this.subState = 4;
						flagBits |= 1;
						setSoftKeys(4, 2);
					} else {
						this.readyToAdvance = true;
					}

					this.turnDelaySteps = GameCanvas.random(0, 3);
					// Gives 266 per level, so for a level count from 0 to 3 computerTurnDelay is 0, 266,
					// 532 or 798.
					this.computerTurnDelay = 200 * this.turnDelaySteps + 66 * this.turnDelaySteps;
				} else {
					this.turnDelay = 0;
					this.computerTurnDelay = 800;
					this.readyToAdvance = false;
				}

				this.redraw = true;
				this.tableState = newState;
				break;
			case 8:
				this.elapsed = 0;
				if (this.board.currentPlayer().isPlayer()) {
					if (!this.readyToAdvance) {
						this.subState = 4;
						setSoftKeys(4, 2);
					}
				} else {
					elapsedTime = 0;
					setSoftKeys(4, -1);
				}

				this.redraw = true;
				this.tableState = newState;
				break;
			case 9:
				if (this.board.currentPlayer().isPlayer()) {
					if (!this.readyToAdvance) {
						this.turnDelay = 52;
						this.readyToAdvance = false;
						this.subState = 4;
						setSoftKeys(4, 2);
					} else {
						this.readyToAdvance = true;
					}
				} else {
					this.turnDelay = 52;
					this.readyToAdvance = false;
				}

				this.redraw = true;
				this.tableState = newState;
				break;
			case 10:
				this.redraw = true;
				if (this.board.phase > 5) {
					this.subState = -1;
					setSoftKeys(4, -1);
				}

				this.tableState = newState;
				break;
			case 11:
				this.tableViewHeld = false;
				this.redraw = true;
				this.subState = -1;
				setSoftKeys(4, -1);
				this.tableState = newState;
				break;
			case 12:
				this.elapsed = 0;
				this.board.nextMessage();
				// Counted only when the board is in phase 6 and no level follows.
				if (this.board.phase == 6 && !this.humanPlayer.canAct()) {
					++this.statCounts[8];
				}

				if (this.humanPlayer.isWon()) {
					if (this.board.phase == 6) {
						++this.statCounts[9];
					}

					Button.play(0, 21, 1, this.soundOn ? 100 : 0, 0);
				} else {
					Button.play(0, 22, 1, this.soundOn ? 100 : 0, 0);
				}

				this.redraw = true;
				this.subState = -1;
				setSoftKeys(4, 3);
				this.tableState = newState;
				break;
			case 13:
			case 14:
				this.redraw = true;
				this.tableState = newState;
				// state is set before resetPage and computeStats, so both of them see the new
				// state.
				this.resetPage();
				this.subState = -1;
				setSoftKeys(1, -1);
				this.computeStats();
				break;
			case 15:
				this.redraw = true;
				this.repaintRequested = true;
				setSoftKeys(1, 6);
				this.tableState = newState;
				break;
			case 16:
				this.redraw = true;
				this.subState = -1;
				setSoftKeys(1, -1);
				this.tableState = newState;
				break;
			case 17:
			default:
				break;
			case 18:
				howToPlayTime = 0;
				setSoftKeys(-1, -1);
				this.tableState = newState;
				this.redraw = true;
				this.repaintRequested = true;
		}

	}

	private void playActionAnim() {
		switch (this.board.currentPlayer().action) {
			case 0:
			case 1:
			case 2:
				this.board.currentPlayer().playAnim(3);
				return;
			case 3:
				this.board.currentPlayer().playAnim(2);
				return;
			case 4:
				// The second check on action repeats the case label, so it is always true. Action
				// 4 is queued as 0 with chance 2 in 3 when random has an exclusive upper bound.
				// Otherwise it stays 4.
				if (this.board.currentPlayer().action == 4 && GameCanvas.random(0, 3) < 2) {
					this.board.currentPlayer().queueAnim(0);
					return;
				}

				this.board.currentPlayer().playAnim(4);
				return;
			case 5:
				// Falls into an empty default, with no effect on the result.
				this.board.currentPlayer().playAnim(5);
			default:
		}
	}

	private void updateHowToPlay() throws Exception {
		// After 2500 accumulated frame time, a fire key press or a negative value in input slot 18
		// leaves this state for state 8. The time only grows while it is below 2500. Once it
		// reaches 2500, each update asks for a redraw and an advance again.
		if (howToPlayTime >= 2500 && (GameCanvas.keyStates[5] > 0 || GameCanvas.keyStates[11] > 0 || GameCanvas.keyStates[18] < 0)) {
			actionHelpSeen = true;
			this.buildSaveData();
			this.setTableState((byte) 8);
		} else {
			howToPlayTime += GameCanvas.frameTime;
			if (howToPlayTime >= 2500) {
				this.redraw = true;
				this.repaintRequested = true;
				setSoftKeys(1, -1);
			}
		}

	}

	private void finishHand() throws Exception {
		this.board.advance();
		// A positive result with rank below 2 always reaches state 13. For mode 1 and kind 1, chip
		// and bomb counts are taken from columns 7 and 8 of the unit's row.
		if (this.humanPlayer.getChips() > 0 && this.board.rank < 2) {
			if (this.board.gameFormat == 1) {
				this.prizeRank = 1;
				if (this.board.kind == 1) {
					int unit = this.gameSetup[6];
					this.chipCount = tournamentTable[unit][7];
					this.unlockBits = tournamentTable[unit][8];
				}
			}

			this.setTableState((byte) 13);
			Button.play(0, 1, 1, this.soundOn ? 100 : 0, 0);
		} else if (this.humanPlayer.getChips() <= 0) {
			boolean bonusGranted = false;
			if (this.board.gameFormat == 1) {
				int tier = this.board.tier;
				int rank = this.board.rank;
				if (tier == 1) {
					int filled = 0;

					for (int slot = 0; slot < 9; ++slot) {
						if (this.board.isActive(slot)) {
							++filled;
						}
					}

					// At tier 1 the prize rank is the number of filled slots plus one, so it ranges
					// from 1 to 10 across the 9 slots.
					this.prizeRank = filled + 1;
				} else {
					// This can come out at zero or below, for example tier 2 and rank 0 gives 0
					// minus the random value; such a rank is not granted.
					this.prizeRank = tier * rank - GameCanvas.random(0, tier);
				}

				if (this.board.kind == 1) {
					int unit = this.gameSetup[6];
					int maxBonus = tournamentTable[unit][6];
					if (this.prizeRank > 0 && this.prizeRank <= maxBonus) {
						// Each prize rank takes a pair of columns starting at column 7. For
						// example, rank 2 reads columns 9 and 10. Only ranks up to column
						// 6 of the unit's row are granted.
						this.chipCount = tournamentTable[unit][7 + (this.prizeRank - 1) * 2];
						this.unlockBits = tournamentTable[unit][7 + (this.prizeRank - 1) * 2 + 1];
						bonusGranted = true;
					}
				} else if (this.prizeRank > 0 && this.prizeRank <= 3) {
					bonusGranted = true;
				}

				if (bonusGranted) {
					this.setTableState((byte) 13);
					Button.play(0, 1, 1, this.soundOn ? 100 : 0, 0);
				} else {
					this.setTableState((byte) 14);
					Button.play(0, 2, 1, this.soundOn ? 100 : 0, 0);
				}
			} else {
				int required = cashTable[this.gameSetup[6]][4];
				// When gameSetup[4] is 1 and the value in profiles is below the stage requirement,
				// the result is state 14 rather than an advance.
				if (this.gameSetup[4] == 1 && profiles[this.profileIndex][1] < required) {
					this.setTableState((byte) 14);
					Button.play(0, 2, 1, this.soundOn ? 100 : 0, 0);
				} else {
					this.introRunning = false;
					this.board.reset();
					this.setTableState((byte) 15);
				}
			}
		} else {
			this.introRunning = false;
			this.board.reset();
			if (this.board.isOver()) {
				this.setTableState((byte) 16);
			} else {
				this.setTableState((byte) 1);
			}
		}

	}

	private void handleListNav() {
		// The upper row of the two is at buttonY and the lower one is touchRowHeight plus 7 below it.
		// Touching either row moves the cursor to that row, and a completed tap also fires it.
		if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, this.buttonY, 240, touchRowHeight)) {
			if (!this.confirmSelected) {
				System.out.println("press downnnnnnnn");
				this.pressDown();
			}

			if (isTapped()) {
				this.pressFire();
			}
		} else if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, this.buttonY + touchRowHeight + 7, 240, touchRowHeight)) {
			if (this.confirmSelected) {
				System.out.println("Press upppppppppppppp");
				this.pressUp();
			}

			if (isTapped()) {
				this.pressFire();
			}
		}

	}

	private static int pointerMode() {
		if (leftSoftKey > -1 || rightSoftKey > -1) {
			if (leftSoftKey == 3 || rightSoftKey == 3) {
				return 3;
			}

			if (leftSoftKey == 2 || rightSoftKey == 2) {
				return 2;
			}
		}

		return 0;
	}

	/**
	 * Dispatches taps on the soft-key panel: select, back, fire and directions.
	 */
	public final void handleSoftKeys() {
		// Soft-key grid of cells 60 by 40: the row at y 320 holds select, up and back, and the row
		// at y 360 holds left, down, right and fire. On screen 21, each key is also recorded and
		// its key codes are pushed.
		if (this.hitTest(0, 320, 60, 40)) {
			if (leftSoftKey == 0 || leftSoftKey == -1) {
				return;
			}

			this.pressSelect();
			if (GameCanvas.state == 21) {
				SaveStore.recordKey(25);
				GameCanvas.pushKey(5);
				GameCanvas.pushKey(18);
			}
		}

		if (this.hitTest(180, 320, 60, 40)) {
			if (rightSoftKey > -1) {
				this.pressBack();
			}

			if (GameCanvas.state == 21) {
				SaveStore.recordKey(26);
				GameCanvas.pushKey(19);
			}
		}

		if (this.hitTest(180, 360, 60, 40)) {
			this.pressFire();
			if (GameCanvas.state == 21) {
				SaveStore.recordKey(25);
				GameCanvas.pushKey(5);
				GameCanvas.pushKey(11);
			}
		}

		if (this.hitTest(60, 320, 60, 40)) {
			this.pressUp();
			if (GameCanvas.state == 21) {
				SaveStore.recordKey(21);
				GameCanvas.pushKey(1);
				GameCanvas.pushKey(8);
			}
		}

		if (this.hitTest(0, 360, 60, 40)) {
			System.out.println("lefttttttttt");
			this.pressLeft();
			if (GameCanvas.state == 21) {
				SaveStore.recordKey(23);
				GameCanvas.pushKey(3);
				GameCanvas.pushKey(10);
			}
		}

		if (this.hitTest(60, 360, 60, 40)) {
			this.pressDown();
			if (GameCanvas.state == 21) {
				SaveStore.recordKey(32);
				GameCanvas.pushKey(2);
				GameCanvas.pushKey(14);
			}
		}

		if (this.hitTest(120, 360, 60, 40)) {
			System.out.println("right");
			this.pressRight();
			if (GameCanvas.state == 21) {
				SaveStore.recordKey(24);
				GameCanvas.pushKey(4);
				GameCanvas.pushKey(12);
			}
		}

		if (GameCanvas.state == 21) {
			resetPointer();
		}

	}

	/**
	 * Translates pointer taps into key presses for the current screen.
	 */
	public final void update() {
		// repeatCount runs from 0 to 9 and wraps back to 0 at the end of each update.
		++this.repeatCount;
		// pointerMode returns 3 or 2 only when leftSoftKey or rightSoftKey holds that value. Only mode 2, a
		// full-screen tap for select or back, is handled here.
		if (leftSoftKey > -1 || rightSoftKey > -1) {
			switch(pointerMode()) {
			case 2:
				if (leftSoftKey == 2 && this.hitTest(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight())) {
					this.pressSelect();
				}

				if (rightSoftKey == 2 && this.hitTest(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight())) {
					this.pressBack();
				}

				// There is no break after the reset, so control falls into the empty default and
				// then goes on to the per-screen switch. That switch sees a pointer state that has
				// already been cleared.
				resetPointer();
			default:
			}
		}

		switch(GameCanvas.state) {
		case 5:
			this.handleListNav();
			resetPointer();
			break;
		case 6:
		case 8:
		case 10:
		case 11:
		case 12:
		case 14:
		case 15:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 24:
		case 25:
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 36:
		case 37:
		case 38:
		default:
			break;
		case 7:
			if (isTapped()) {
				this.pressFire();
			}

			resetPointer();
			break;
		case 9:
			switch(command) {
			case -1:
				Button.updateSounds();
				this.handleListNav();
				break;
			case 0: {
				// Item 3 is hidden when there is no data, so later rows move up by one.
				int offset = 0;

				for (int i = 0; i < this.listSize; ++i) {
					if (!SaveStore.hasData() && i == 3) {
						offset = -1;
					} else if (this.hitTest(GameCanvas.screenWidth() / 2 - 120, 47 + (this.selectedRow + offset) * panelSprites[2].getLineHeight() + (this.selectedRow + offset) * panelSprites[2].getLineSpacing(), 240, touchRowHeight)) {
						this.pressFire();
						break;
					} else if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, 47 + (i + offset) * panelSprites[2].getLineHeight() + (i + offset) * panelSprites[2].getLineSpacing(), 240, touchRowHeight)) {
						// The cursor is first set next to the target row and then stepped onto it
						// with one key press, so the normal key handling performs the move. Row 0
						// is reached by stepping up from row 1.
						if (i > 0) {
							this.selectedRow = i - 1;
							this.pressDown();
						} else {
							this.selectedRow = i + 1;
							this.pressUp();
						}
					}
				}
				break;
			}
			case 1:
				if (this.listSize == 3) {
					this.handlePointerTap();
					break;
				}

				for (int i = 0; i < this.listSize; ++i) {
					if (this.isSlotValid(i)) {
						if (this.hitTest(0, 47 + this.selectedRow * panelSprites[2].getLineHeight() + this.selectedRow * panelSprites[2].getLineSpacing(), GameCanvas.screenWidth(), touchRowHeight)) {
							this.pressSelect();
							break;
						}

						if (isTouchHit(0, 47 + i * panelSprites[2].getLineHeight() + i * panelSprites[2].getLineSpacing(), GameCanvas.screenWidth(), touchRowHeight)) {
							if (i > 0) {
								this.selectedRow = i - 1;
								this.pressDown();
							} else {
								this.selectedRow = i + 1;
								this.pressUp();
							}
						}
					}
				}
				break;
			case 2:
			case 21:
				this.handleScrollArrows();
				break;
			case 4:
				this.handleListTaps();
				break;
			case 6:
			case 39:
				for (int i = 0; i < this.listSize; ++i) {
					int script = screenStack[this.screenDepth];
					short entry = scriptTable[script][6 + i];
					if (scriptTable[entry][3] == 1) {
						if (this.hitTest(0, 47 + this.selectedRow * panelSprites[2].getLineHeight() + this.selectedRow * panelSprites[2].getLineSpacing(), GameCanvas.screenWidth(), touchRowHeight)) {
							this.pressRight();
							break;
						}

						if (isTouchHit(0, 47 + i * panelSprites[2].getLineHeight() + i * panelSprites[2].getLineSpacing(), GameCanvas.screenWidth(), touchRowHeight)) {
							if (i > 0) {
								this.selectedRow = i - 1;
								this.pressDown();
							} else {
								this.selectedRow = i + 1;
								this.pressUp();
							}
						}
					}
				}
				break;
			case 7:
				if (this.listSize == 3) {
					this.handlePointerTap();
					break;
				}

				for (int i = 0; i < this.listSize; ++i) {
					int script = screenStack[this.screenDepth];
					short entry = scriptTable[script][6 + i];
					if (scriptTable[entry][2] != -1) {
						if (this.hitTest(0, scriptListY + this.selectedRow * touchRowHeight, GameCanvas.screenWidth(), touchRowHeight + 5)) {
							this.pressFire();
							break;
						}

						if (isTouchHit(0, scriptListY + i * touchRowHeight, GameCanvas.screenWidth(), touchRowHeight + 5)) {
							if (i > 0) {
								this.selectedRow = i - 1;
								this.pressDown();
							} else {
								this.selectedRow = i + 1;
								this.pressUp();
							}
						}
					}
				}
				break;
			case 8:
				for (int i = 0; i < this.listSize; ++i) {
					if (isSlotValid(i)) {
						if (this.hitTest(GameCanvas.screenWidth() / 2 - 120, 47 + this.selectedRow * panelSprites[2].getLineHeight() + this.selectedRow * panelSprites[2].getLineSpacing(), 240, touchRowHeight)) {
							this.pressSelect();
							break;
						}

						if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, 47 + i * panelSprites[2].getLineHeight() + i * panelSprites[2].getLineSpacing(), 240, touchRowHeight)) {
							if (i > 0) {
								this.selectedRow = i - 1;
								this.pressDown();
								break;
							}

							this.selectedRow = i + 1;
							this.pressUp();
							break;
						}
					}
				}
				break;
			case 16:
				this.handleListNav();
				break;
			case 22:
				for (int i = 0; i < this.listSize; ++i) {
					// When letterPanelX is 0, slot 6 is skipped and cannot be tapped.
					if ((this.letterPanelX != 0 || i != 6) && this.isSlotValid(i)) {
						if (this.hitTest(0, 47 + this.selectedRow * panelSprites[2].getLineHeight() + this.selectedRow * panelSprites[2].getLineSpacing(), GameCanvas.screenWidth(), touchRowHeight)) {
							this.pressSelect();
							break;
						}

						if (isTouchHit(0, 47 + i * panelSprites[2].getLineHeight() + i * panelSprites[2].getLineSpacing(), GameCanvas.screenWidth(), touchRowHeight)) {
							if (i > 0) {
								this.selectedRow = i - 1;
								this.pressDown();
							} else {
								this.selectedRow = i + 1;
								this.pressUp();
							}
						}
					}
				}

				// On this screen, row 2 also takes a letter picked by the pointer, but only when
				// letterPanelX is 0.
				if (this.letterPanelX == 0 && this.selectedRow == 2) {
					int letter = this.pickLetterAtPointer();
					this.handleLetterKey(letter);
				}
				break;
			case 35:
				if (this.isPressHit(155, 165, 40, 25)) {
					this.pressRight();
				} else if (this.isPressHit(50, 165, 40, 25)) {
					this.pressLeft();
				}
			}
			resetPointer();
			break;
		case 13:
			if (isTapped()) {
				this.pressSelect();
			}

			resetPointer();
			break;
		case 16:
			// While a table menu is open, input follows the command and the subState switch below is not reached,
			// because this case ends with a break.
			if (this.tableMenuOpen) {
				switch(command) {
				case -1:
				case 41:
					Button.updateSounds();
					this.handleListNav();
					break;
				case 2:
				case 21:
					this.handleScrollArrows();
					break;
				case 8:
				case 13:
				case 42:
					this.handleBackArea();
					break;
				case 18:
				case 19:
					for (int i = 0; i < this.listSize; ++i) {
						int script = screenStack[this.screenDepth];
						short entry = scriptTable[script][6 + i];
						if (scriptTable[entry][1] != -1 && scriptTable[entry][3] != 2) {
							if (this.hitTest(GameCanvas.screenWidth() / 2 - 120, 47 + this.selectedRow * panelSprites[2].getLineHeight() + this.selectedRow * panelSprites[2].getLineSpacing(), 240, touchRowHeight)) {
								this.pressFire();
								break;
							}

							if (isTouchHit(GameCanvas.screenWidth() / 2 - 120, 47 + i * panelSprites[2].getLineHeight() + i * panelSprites[2].getLineSpacing(), 240, touchRowHeight)) {
								if (i > 0) {
									this.selectedRow = i - 1;
									this.pressDown();
								} else {
									this.selectedRow = i + 1;
									this.pressUp();
								}
							}
						}
					}
				}
				resetPointer();
				break;
			}
			switch(this.subState) {
			case 2:
			case 3:
				this.handleListNav();
				resetPointer();
				break;
			default:
				this.handleTableTaps();
			}
		}

		if (this.repeatCount >= 10) {
			this.repeatCount = 0;
		}

	}

	// Key code 53 is the '5' key, used as fire.
	private void pressFire() {
		this.keyPressed(53);
		this.keyReleased(53);
	}

	private void pressLeft() {
		this.keyPressed(Keys.LEFT);
		this.keyReleased(Keys.LEFT);
	}

	private void pressRight() {
		this.keyPressed(Keys.RIGHT);
		this.keyReleased(Keys.RIGHT);
	}

	private void pressUp() {
		this.keyPressed(Keys.UP);
		this.keyReleased(Keys.UP);
	}

	private void pressDown() {
		this.keyPressed(Keys.DOWN);
		this.keyReleased(Keys.DOWN);
	}

	private void pressSelect() {
		this.keyPressed(Keys.SELECT);
		this.keyReleased(Keys.SELECT);
	}

	private void pressBack() {
		this.keyPressed(Keys.BACK);
		this.keyReleased(Keys.BACK);
	}
	// Pointer phase: 0 pressed, 1 released, 2 dragged, -1 none.
	static int pointerPhase = -1;

	/**
	 * Clears all pointer state so one tap is handled only once. Any screen that reads hitTest or
	 * isTapped must call this after handling, or the same release fires again on the next update.
	 */
	private static void resetPointer() {
		releaseX = -1;
		releaseY = -1;
		pointerX = -1;
		pointerY = -1;
		pointerPhase = -1;
		actionPanelFrame = 0;
	}

	protected final void pointerReleased(int x, int y) {
		if (GameCanvas.state == 22)
			return;

		// Screen coordinates are scaled down by two.
		x = x >> 1;
		y = y >> 1;
		if (GameCanvas.state == 21) {
			SaveStore.onPointerReleased(x, y);
		}

		if (this.subState != 1 && GameCanvas.state == 16 && this.fireKeyHeld) {
			this.fireKeyHeld = false;
			this.releaseFireKey();
			this.redraw = true;
		}

		// A pending confirmation is cancelled by any release, except in states 13 and 14.
		if (this.tableViewByTap && this.tableState != 14 && this.tableState != 13) {
			this.tableViewByTap = false;
			this.tableViewHeld = false;
			this.redraw = true;
		}

		// pressX -1 marks that no press is in progress. pointerPhase 1 is what isTapped and hitTest
		// test for.
		pressX = -1;
		releaseX = x;
		releaseY = y;
		pointerPhase = 1;
		isLeftPressed = false;
		isRightPressed = false;
		redraw = true;

		// The left soft key is checked first and returns at once, so a release over it never
		// reaches the back-key check below.
		if (this.isAlignedTapHit(0, 320, leftKeyWidth, leftKeyHeight, 36)) {
			// leftSoftKey 0 or -1 means no select action is offered, so the tap is taken without clearing
			// the pointer or pressing select.
			if (leftSoftKey != 0 && leftSoftKey != -1) {
				resetPointer();
				this.pressSelect();
			}

			return;
		}

		if (this.isAlignedTapHit(GameCanvas.screenWidth(), GameCanvas.screenHeight(), rightKeyWidth, rightKeyHeight, 40)) {
			resetPointer();
			this.pressBack();
		}
	}

	private static boolean isTapped() {
		return pointerPhase == 1;
	}

	private boolean hitTest(int x, int y, int w, int h) {
		// Only a completed release counts, and edges are inclusive, so a box at x 0 with width 60
		// accepts releaseX 0 through 60. Neighbouring soft keys that share an edge both match a tap
		// on that edge.
		return isTapped() && releaseX >= x && releaseY >= y && releaseX <= x + w && releaseY <= y + h;
	}

	protected final void pointerPressed(int x, int y) {
		if (GameCanvas.state == 22)
			return;

		x = x >> 1;
		y = y >> 1;

		if (GameCanvas.state == 21) {
			SaveStore.onPointerPressed(x, y);
		}

		pointerX = x;
		pointerY = y;
		pressX = x;
		pressY = y;
		pointerPhase = 0;

		if (this.isAlignedPressHit(0, 320, leftKeyWidth, leftKeyHeight, 36)) {
			isLeftPressed = true;
		}
		else if (this.isAlignedPressHit(GameCanvas.screenWidth(), GameCanvas.screenHeight(), rightKeyWidth, rightKeyHeight, 40)) {
			isRightPressed = true;
		}
		else {
			isLeftPressed = false;
			isRightPressed = false;
		}

		redraw = true;
	}

	protected final void pointerDragged(int x, int y) {
		if (GameCanvas.state == 22)
			return;

		x = x >> 1;
		y = y >> 1;
		if (GameCanvas.state == 21) {
			SaveStore.onPointerDragged(x, y);
		}

		pointerX = x;
		pointerY = y;
		pointerPhase = 2;

		if (this.isAlignedDragHit(0, 320, leftKeyWidth, leftKeyHeight, 36)) {
			isLeftPressed = true;
		}
		else if (this.isAlignedDragHit(GameCanvas.screenWidth(), GameCanvas.screenHeight(), rightKeyWidth, rightKeyHeight, 40)) {
			isRightPressed = true;
		}
		else {
			isLeftPressed = false;
			isRightPressed = false;
		}
		redraw = true;
	}

	private static boolean decreaseHeld() {
		return pointerPhase == 2;
	}

	private static boolean isPressing() {
		return pointerPhase == 0;
	}

	private boolean isDragHit(int x, int y, int w, int h) {
		return decreaseHeld() && pointerX >= x && pointerY >= y && pointerX <= x + w && pointerY <= y + h;
	}

	private static boolean isTouchHit(int x, int y, int w, int h) {
		// Matches when either the live pointer (press or drag) or the last release point is inside
		// the box, so unlike hitTest it does not require a completed tap. The edges are inclusive
		// on all four sides.
		return pointerX >= x && pointerY >= y && pointerX <= x + w && pointerY <= y + h
				|| releaseX >= x && releaseY >= y && releaseX <= x + w && releaseY <= y + h;
	}

	private boolean isPressHit(int x, int y, int w, int h) {
		return (isPressing() || decreaseHeld()) && pointerX >= x && pointerY >= y && pointerX <= x + w && pointerY <= y + h;
	}

	private void handleBackArea() {
		if (this.hitTest(GameCanvas.screenWidth() / 2 - 120, 225, 240, touchRowHeight)) {
			this.pressFire();
		}

	}
	public boolean suspended;
	int scrollMin;
	int scrollMax;
	int fadeStep;
	static int listY;
	String[] menuLabels;
	int[][] menuData;
	int menuCount;
	static int boxX;
	static int boxY;
	static int boxWidth;
	static int boxHeight;
	static int listRowY;
	static int releaseY;

	private void handleScrollArrows()
	{
		//-- highlight the arrow being pressed
		if(isPressHit(screenWidth() - 30, 281, 30, 30))
			downArrowHeld = true;
		else if(isPressHit(screenWidth() - 30, 50, 30, 30))
			upArrowHeld = true;
		else
		{
			upArrowHeld = false;
			downArrowHeld = false;
		}


		int arrowX = screenWidth() - 30;
		//-- scroll down arrow
		if(hitTest(arrowX, 281, 30, 30))
		{
			downArrowHeld = false;
			pressDown();
			return;
		}
		//-- scroll up arrow
		if(hitTest(arrowX, 50, 30, 30))
		{
			upArrowHeld = false;
			pressUp();
			return;
		}
	}

	private void handleTableTaps()
	{
		if(tableState == 8)
			handleActionTaps();
		else if(tableState == 15)
			handleListNav();

		// hole cards
		int holeCardsX = 130;
		int holeCardsY = 318;
		int holeCardsW = 56;
		int holeCardsH = 23;
		int holeCardsAnchor = 33;
		// The hole-card tap is skipped while subState is 1 or once fireKeyHeld is set; holdFireKey
		// sets fireKeyHeld, so repeated taps do not resend the key until it is cleared.
		if(subState != 1 && !fireKeyHeld && isAlignedPressHit(holeCardsX, holeCardsY, holeCardsW, holeCardsH, holeCardsAnchor))
		{
			holdFireKey();
			redraw = true;
			return;
		}
		// table overview check
		if(tableState != 3 && tableState != 6 && !tableMenuOpen && 
				!messageOpen && tableState > 1 && tableState < 11 &&
				board.phase >= 2 && board.phase <= 6 && isOverviewAreaHit())
		{
			// States 13 and 14 never reach this test, since only states 2 to 10 pass the check
			// above; the guard has no effect as written.
			if(tableState != 14 && tableState != 13)
			{
				tableViewByTap = true;
				tableViewHeld = true;
				redraw = true;
				return;
			}
		}
	}

	private void handleActionTaps()
	{
		// The first matching region wins and sets tapRegion; the checks run in this order, so an
		// earlier region shadows a later one where they overlap; a touch on none leaves tapRegion
		// at 0.
		labelChoice: {
			if(isAlignedPressHit(66, 286, 20, 16, 3))
			{
				tapRegion = 3;
				if (true)
					break labelChoice;
			}
			if(isAlignedPressHit(14, 286, 23, 16, 3))
			{
				tapRegion = 2;
				if (true)
					break labelChoice;
			}
			if(isTouchNear(44, 286, 13)) 
			{
				tapRegion = 1;
				if (true)
					break labelChoice;
			}
			if(isAlignedPressHit(44, 262, 50, 10, 3))
			{
				tapRegion = 4;
				if (true)
					break labelChoice;
			}
			if(isAlignedPressHit(44, 307, 42, 10, 3))
			{
				tapRegion = 5;
				if (true)
					break labelChoice;
			}
			tapRegion = 0;
		} // labelChoice:
		
		switch(subState)
		{
		default:
			break;
		case 0:
			if(checkUpButtonTap())
			{
				resetPointer();
				return;
			}
			if(checkDownButtonTap())
			{
				resetPointer();
				return;
			}

			//-- menu prev
			if(isAlignedTapHit(24, 286, 40, 26, 3))
			{
				resetPointer();
				pressLeft();
				return;
			}
			//-- menu next
			if(isAlignedTapHit(66, 286, 43, 24, 3))
			{
				resetPointer();
				pressRight();
				return;
			}
			break;

		case 4:
			return;

		case 1:
			// Lowest value the left control may reach; at this value a left tap is taken on
			// release (isAlignedTapHit) instead of on press, and a tap that began as a drag only
			// clears decreaseHeld.
			int minValue = board.currentBet - humanPlayer.roundBet + board.minRaise;
			// The right control steps only when repeatCount is exactly 10, so presses before that
			// count do nothing here.
			if(repeatCount == 10 && isAlignedPressHit(66, 286, 20, 16, 3))
			{
				pressRight();
				return;
			}

			// Above the minimum a left press marks a drag and steps only at repeatCount 10;
			// otherwise it leaves the switch without trying the remaining controls.
			if(humanPlayer.amount != minValue && isAlignedPressHit(14, 286, 23, 16, 3))
			{
				decreaseHeld = true;
				if(repeatCount == 10)
				{
					pressLeft();
					return;
				}
				break;
			} else
			if(humanPlayer.amount == minValue && isAlignedTapHit(14, 286, 23, 16, 3))
			{
				if(!decreaseHeld)
				{
					pressLeft();
					resetPointer();
					return;
				}
				decreaseHeld = false;
				resetPointer();
				return;
			}

			if(isPointerNear(44, 286, 13)) // menu option click
			{
				pressFire();
				resetPointer();
				return;
			}
			if(checkUpButtonTap())
			{
				resetPointer();
				return;
			}
			if(checkDownButtonTap())
			{
				resetPointer();
				return;
			}
			break;
		}
	}

	private boolean checkUpButtonTap()
	{
		if(isAlignedTapHit(44, 262, 50, 10, 3))
		{
			pressUp();
			return true;
		}
		return false;
	}

	private boolean checkDownButtonTap()
	{
		if(isAlignedTapHit(44, 307, 42, 10, 3))
		{
			pressDown();
			return true;
		}
		return false;
	}

	private void holdFireKey()
	{
		fireKeyHeld = true;
		// Key code 53 is the '5' key, held while the hole cards are shown.
		keyPressed(53);
	}

	private void releaseFireKey()
	{
		keyReleased(53);
	}

	private void handlePointerTap()
	{
		if(messageOpen) {
			return;
		}


		// Left arrow sits 11 px left of the centred label; e.g. width 240 and label 100 give x =
		// 70 - 11 = 59.
		int leftBtnX = ((screenWidth() - Sprite.textWidth) >> 1) - 7 - 4;
		int leftBtnY = 103;
        int rightBtnX = ((screenWidth() + Sprite.textWidth + 7) >> 1) - 2;
		int rightBtnY = 103;
		int arrowBtnW = 15;
		int arrowBtnH = 27;

		// Same value as leftBtnX; the select box starts 17 px to its right.
		int baseX = ((screenWidth() - Sprite.textWidth) >> 1) - 7 - 4;
		int middleBtnX = baseX + 7 + 8 + 2;
		int middleBtnW = 80;
		int middleBtnY = 103;
        int middleBtnH = 27;

		//-- click on l arrow
		if(hitTest(leftBtnX, leftBtnY, arrowBtnW, arrowBtnH))
		{
			pressLeft();
			return;
		}

		//-- click on r arrow
		if(hitTest(rightBtnX, rightBtnY, arrowBtnW, arrowBtnH))
		{
			pressRight();
			return;
		}

		//-- click on select
		if(hitTest(middleBtnX, middleBtnY, middleBtnW, middleBtnH))
		{
			pressSelect();
			return;
		}
	}

	private void handleListTaps()
	{
		if(animState == 4)
		{
			// Rows start half a sprite frame above mapOriginY and advance by detailFontHeight +
			// detailSpacing per row; detailRowCount is the row count.
			listRowY = mapOriginY - (effectSprites[3].getFrameHeight(0) >> 1);
			for(int row = 0; row < detailRowCount; row++)
			{
				if(isTouchHit(detailX, listRowY + (detailSpacing >> 1), 167, detailFontHeight + 4))
				{
					if(isTapped())
					{
						pressSelect();
						return;
					}
					// Tapping a row other than the first steps down and stores the row above;
					// tapping the first row steps up and stores row 1.
					if(row > 0)
					{
						detailRow = row - 1;
						pressDown();
						return;
					}
					detailRow = row + 1;
					pressUp();
					return;
				}
				listRowY += detailFontHeight + detailSpacing;
			}
		}
		
		if(isCellHit(leftArrowX, arrowY)) 
		{
			pressLeft();
			return;
		}
		
		if(isCellHit(rightArrowX, arrowY))
		{
			pressRight();
			return;
		}

		if(venueMarkers != null)
		{
			for(int i = 0; i < venueMarkers.size(); i++)
			{
				int[] marker = (int[])venueMarkers.elementAt(i);
				// Entries with type 2 cannot be tapped; an entry is [type, x, y].
				if(marker[0] == 2)
					continue;
				if(isPointerNear(marker[1], marker[2], 7))
				{
					// Tapping the selected dot confirms it; tapping dot 0 moves left, any other
					// dot moves right, with selectedIndex set one step away beforehand so the key
					// press lands on the tapped dot.
					if(i == selectedIndex)
					{
						pressSelect();
						break;
					}
					else if(i == 0)
					{
						selectedIndex = i + 1;
						pressLeft();
						break;
					} else
					{
						selectedIndex = i - 1;
						pressRight();
						break;
					}
				}
			}
		}
	}

	private boolean isPointerNear(int x, int y, int radius)
	{
		if(!isTapped())
			return false;
		// Distance is truncated to an int before comparison, so a point up to just under radius +
		// 1 away still counts as near.
		int dx = x - releaseX;
		int dy = y - releaseY;
		if((int)Math.sqrt(dx * dx + dy * dy) > radius)
			return false;
		return true;
	}

	private static boolean isTouchNear(int x, int y, int radius)
	{
		int dx = x - pointerX;
		int dy = y - pointerY;
		if((int)Math.sqrt(dx * dx + dy * dy) > radius)
			return false;
		return true;
	}

	private boolean isCellHit(int x, int y)
	{
		return hitTest(x - 2, y - 2, 11, 11);
	}

	private boolean isOverviewAreaHit() {
		return isPressHit(38, 103, 162, 84);
	}
	
	private boolean isSlotValid(int index)
	{
		// The slot is rejected when the entry it points to has -1 in column 1 or kind 2, 3 or 7 in
		// column 3; index is added to 6, so it selects among the reference columns starting at 6.
		if(scriptTable[scriptTable[screenStack[screenDepth]][6 + index]][1] == -1 || scriptTable[scriptTable[screenStack[screenDepth]][6 + index]][3] == 2 || scriptTable[scriptTable[screenStack[screenDepth]][6 + index]][3] == 7 || scriptTable[scriptTable[screenStack[screenDepth]][6 + index]][3] == 3)
			return false;
		return true;
	}

	// anchor flags: 1 = horizontal center, 2 = vertical center, 8 = right, 0x20 = bottom
	private boolean isAlignedTapHit(int x, int y, int w, int h, int align)
	{
		if((align & 1) != 0)
			x -= w / 2;
		if((align & 2) != 0)
			y -= h / 2;
		if((align & 8) != 0)
			x -= w;
		if((align & 0x20) != 0)
			y -= h;
		return hitTest(x, y, w, h);
	}

	private boolean isAlignedPressHit(int x, int y, int w, int h, int align)
	{
		if((align & 1) != 0)
			x -= w / 2;
		if((align & 2) != 0)
			y -= h / 2;
		if((align & 8) != 0)
			x -= w;
		if((align & 0x20) != 0)
			y -= h;
		return isPressHit(x, y, w, h);
	}

	private boolean isAlignedDragHit(int x, int y, int w, int h, int align)
	{
		if((align & 1) != 0)
			x -= w / 2;
		if((align & 2) != 0)
			y -= h / 2;
		if((align & 8) != 0)
			x -= w;
		if((align & 0x20) != 0)
			y -= h;
		return isDragHit(x, y, w, h);
	}

	/*
	 * draw letter panel
	 */
	private void drawLetterPanel(int slideOffset) throws Exception
	{
		int panelHeight = 68;
		int cellSize = 18;
		int spacing = 25;
		int startX = 15;
		int startY = 216;

		// The panel image is made once and reused; each call repaints the cells over it, so cell
		// colours change without rebuilding the background.
		if(keyboardImage == null) {
			keyboardImage = Image.createImage(screenWidth(), panelHeight);
			keyboardGraphics = keyboardImage.getGraphics();

			keyboardGraphics.setColor(248, 248, 248);
			keyboardGraphics.fillRoundRect(0, 0, screenWidth(), panelHeight, 8 * 2, 8 * 2);
		}
		
		for(int row = 0; row < letterGrid.length; row++)
		{
			for(int col = 0; col < letterGrid[row].length; col++)
			{
				keyboardGraphics.setColor(192, 72, 72);
				// A cell is highlighted using its screen y (startY + row * 20), while it is drawn
				// at 6 + row * 20 inside the panel image, which is placed at screen y 210.
				if(pressX != -1 && isPointInRect(startX + col * spacing, startY + row * 20, cellSize, cellSize, pressX, pressY)) {
					keyboardGraphics.setColor(192, 40, 0);
				}
				keyboardGraphics.fillRoundRect(startX + col * spacing, 6 + row * 20, cellSize, cellSize, 8 / 2, 8 / 2);
				drawTextOn(keyboardGraphics, effectSprites[1], 0, String.valueOf(letterGrid[row][col]), startX + col * spacing + cellSize / 2, 6 + row * 20 + cellSize / 2, 3);
			}
		}

		// The panel may slide left but never right of x = 0.
		if(slideOffset > 0) {
			slideOffset = 0;
		}

		drawImage(keyboardImage, slideOffset, 216 - 6, 20);
	}

	private int pickLetterAtPointer()
	{
		int cellSize = 18;
		int spacing = 25;
		int startX = 15;
		int startY = 216;

		for(int row = 0; row < letterGrid.length; row++)
		{
			for(int col = 0; col < letterGrid[row].length; col++)
				if(hitTest(startX + col * spacing, startY + row * 20, cellSize, cellSize))
				{
					resetPointer();
					// The pointer is reset before returning, so one tap yields one letter.
					return letterGrid[row][col];
				}
		}
		return -1;
	}

	private boolean handleLetterKey(int keyCode)
	{
		boolean handled = false;
		if(keyCode == -1)
			return handled;
		// Only upper-case A to Z are added, and the buffer holds at most 8 letters; extra letters
		// are dropped but still count as handled.
		if(keyCode >= 65 && keyCode <= 90)
		{
			if(textBuffer.length() < 8)
				textBuffer.append((char)keyCode);
			handled = true;
		} else
		if(keyCode == 35 && textBuffer.length() > 0 && textBuffer.length() <= 8)
		{
			textBuffer.deleteCharAt(textBuffer.length() - 1);
			handled = true;
		}
		// The message is refreshed only when the buffer changes between empty and one letter, so
		// prompt 7 shows while there is text and -1 when the buffer is empty.
		if(handled && (textBuffer.length() == 0 || textBuffer.length() == 1))
		{
			redraw = true;
			if(textBuffer.length() > 0)
				setSoftKeys(7, scriptTable[screenStack[screenDepth]][5]);
			else
				setSoftKeys(-1, scriptTable[screenStack[screenDepth]][5]);
		}
		return handled;
	}

	private static boolean isPointInRect(int x, int y, int w, int h, int pointX, int pointY)
	{
		// Edges are inclusive, so the hit area is w + 1 by h + 1 pixels.
		if(pointX >= x && pointY >= y && pointX <= x + w && pointY <= y + h)
			return true;
		return false;
	}
	public byte[] chipStacks;
	public long seed;
	public byte holdState;

	/**
	 * The overlay is drawn only in rounds 3 to 6, outside showdown, while no table menu is open, and not in
	 * states 5 or 6 or sub-states 2 and 3.
	 */
	private void renderStatus(boolean flush) throws Exception {
		paintFrontLayers();
		if (subState != 2 && subState != 3 && !tableMenuOpen && tableState != 6
				&& tableState != 5 && !board.showdown && board.phase >= 3
				&& board.phase <= 6) {
			board.drawOverlay(GameCanvas.graphics);
		}
		if (flush) {
			board.paint(GameCanvas.graphics);
		}
	}

	public static String messageText;

	public static int pageTimer;

	private void drawBlinds() throws Exception {
		if (tableState == 12) {
			return;
		}
		if (flashing && tableState <= 5 && board.phase <= 2) {
			int palette;
			if (GraphicsUtil.tickBlink(500)) {
				palette = 0;
			} else {
				palette = 3;
			}
			drawText(panelSprites[1], palette, GameCanvas.getText(250), 240, 5, 10);
			return;
		}
		drawText(panelSprites[1], 0, formatMessage(23), 240, 5, 10);
	}

	private void drawPlayerChips() throws Exception {
		Sprite sprite;
		sprite = panelSprites[1];
		if (humanPlayer.getChips() > 0) {
			drawStacks(0, 200, 280);
			drawText(sprite, 0, formatPrice(humanPlayer.getChips()), 200, 280, 17);
		}
		// The bet is drawn only in rounds 1 to 5, outside states 4 and 12, and only when the bet
		// stacks are not empty.
		if (board.phase < 1 || board.phase > 5 || tableState == 12 || tableState == 4) {
			return;
		}
		if (humanPlayer.roundBet <= 0) {
			return;
		}
		if (isEmptyAt(0)) {
			return;
		}
		if (humanPlayer.roundBet > 0) {
			drawStacks(7, 120, 265);
			drawText(sprite, 0, formatPrice(humanPlayer.roundBet), 120, 258, 17);
		}
	}

	/**
	 * True when all seven stacks in bytes slot+7..slot+13 are empty; with slot 0 this is the bet
	 * group drawn at x 120.
	 */
	private boolean isEmptyAt(int slot) {
		int sum;

		sum = 0;
		for (int idx = slot + 7 - 1; idx > slot - 1; idx--) {
			sum += chipStacks[7 + idx];
		}
		if (sum == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Zeroes the seven stacks at bytes start+7..start+13.
	 */
	private void clearBetStacks(int start) {
		for (int idx = start + 7 - 1; idx > start - 1; idx--) {
			chipStacks[7 + idx] = 0;
		}
	}

	/**
	 * Moves up to amount into the second group of stacks (bytes 7..13 for start 0), each cell
	 * capped by the matching cell in the first group; anything left goes through changeStacks in
	 * add mode. A zero amount clears that group.
	 */
	public final void addBetStacks(int start, int amount) {
		if (amount == 0) {
			clearBetStacks(start);
			return;
		}
		for (int idx = start + 7 - 1; idx > start - 1; idx--) {
			int target = 7 + idx;
			int count = amount / Units.values[idx - start];
			if (chipStacks[idx] < count) {
				count -= count - chipStacks[idx];
			}
			chipStacks[target] += (byte) count;
			amount -= count * Units.values[idx - start];
		}
		if (amount > 0) {
			changeStacks(start + 7, amount, 1);
		}
	}

	// mode 0 sets the stacks, 1 adds to them, 2 takes from them; a remainder
	// that does not fit makes the stacks be rebuilt from the level's total
	private void changeStacks(int start, int amount, int mode) {
		while (amount > 0) {
			for (int idx = 6; idx > -1; idx--) {
				int cell = start + idx;
				int take;
				if ((take = amount / Units.values[idx]) > 10) {
					take = 10;
				}
				if (mode == 0) {
					chipStacks[cell] = (byte) take;
				}
				if (mode == 1) {
					chipStacks[cell] += take;
					// A stack holds at most 10; any excess is handed back to the amount so a lower
					// cell can take it.
					if (chipStacks[cell] > 10) {
						take -= chipStacks[cell] - 10;
						chipStacks[cell] = 10;
					}
				}
				if (mode == 2) {
					chipStacks[cell] -= take;
					// A stack cannot go below zero; the shortfall stays in the amount for the
					// lower cells.
					if (chipStacks[cell] < 0) {
						take += chipStacks[cell];
						chipStacks[cell] = 0;
					}
				}
				amount -= take * Units.values[idx];
			}
			if (amount <= 0) {
				continue;
			}
			if (mode != 0) {
				amount = humanPlayer.getChips();
				mode = 0;
				continue;
			}
			break;
		}
	}

	public final void adjustChipStacks(int delta) {
		if (delta > 0) {
			changeStacks(0, delta, 1);
		}
		if (delta < 0) {
			changeStacks(0, -delta, 2);
		}
	}

	public final void setChipStacks(int value) {
		changeStacks(0, value, 0);
	}

	private void initChipStacks() {
		chipStacks = new byte[14];
		seed = System.currentTimeMillis();
	}

	/**
	 * Draws one column per non-empty stack, centred on x+5. With 3 non-empty stacks half is 1, so
	 * the first column starts 10 px left of x+5 and 2 px above y. Each chip sits 2 px above the
	 * previous one; each next column moves 10 px right and 2 px down.
	 */
	private void drawStacks(int start, int x, int y) throws Exception {
		int nonZero;
		int half;
		int px;
		int colBase;
		int py;
		int variant;
		int roll;
		int unused;
		long rnd;

		x += 5;
		nonZero = 0;
		for (int idx = 0; idx < 7; idx++) {
			if (chipStacks[start + idx] > 0) {
				nonZero++;
			}
		}
		half = nonZero / 2;
		px = x - half * 10;
		py = colBase = y - half * 2;
		unused = 0;
		// Reseeding from the stored seed gives every frame the same chip variants, so the stacks
		// do not flicker; the seed is reset to the clock at the end so other random calls are not
		// tied to it.
		rnd = seed;
		for (int stack = 0; stack < 7; stack++) {
			GameCanvas.setSeed(rnd);
			GameCanvas.setSeed(rnd = GameCanvas.random(0, GameCanvas.abs((int) rnd)));
			if (chipStacks[start + stack] > 0) {
				for (int n = 0; n < chipStacks[start + stack]; n++) {
					variant = (roll = GameCanvas.random(0, 100)) > 50 ? 1 : 0;
					hudSprites[8].setPalette(stack);
					hudSprites[8].paintFrame(GameCanvas.graphics, variant, px, py, 0, 0, 0);
					py -= 2;
				}
				px += 10;
				colBase += 2;
				py = colBase;
			}
		}
		GameCanvas.setSeed(System.currentTimeMillis());
	}

	private void drawStreetName() {
		Sprite sprite;
		if (tableMenuOpen) {
			return;
		}
		sprite = panelSprites[2];
		sprite.setPalette(0);
		// Round 3 maps to text id 6, and each later round to the next id.
		sprite.drawString(GameCanvas.graphics, GameCanvas.getText(6 + (board.phase - 3)),
				GameCanvas.screenWidth() >> 1, 30, 3);
	}

	private void drawHoleCards(int x, int y, boolean peeking, int peek)
			throws Exception {
		Sprite sprite;
		sprite = panelSprites[1];
		if (humanPlayer.isFolded() || board.handOver) {
			return;
		}
		Lane[] lanes;
		lanes = humanPlayer.holeCards;
		if (!peeking) {
			hudSprites[5].paintFrame(GameCanvas.graphics, 0, x, y, 0, 0, 0);
			if (pendingAction != -1 || holdState != 0 || elapsedTime < 5000
					|| !blinkOn) {
				return;
			}
			drawWrappedText(sprite, 0, GameCanvas.getText(5), x, 315,
					hudSprites[5].getFrameWidth(0), hudSprites[5].getFrameHeight(0), 0, 33);
			return;
		}
		hudSprites[5].paintFrame(GameCanvas.graphics, peek > 0 ? 1 : 0, x, y, 0, 0, 0);
		if (peek <= 0) {
			return;
		}
		for (int card = 0; card < 2; card++) {
			int cardFrame;
			cardFrame = 2 + lanes[card].type + (peek - 1);
			hudSprites[5].setVariant(lanes[card].value - 1);
			hudSprites[5].paintFrame(GameCanvas.graphics, cardFrame, x - (1 - card) * 15, y, 0, 0, 0);
		}
	}

	private void prepareScreen() throws Exception {
		drawTopBar();
		readyToAdvance = true;
	}

	private void drawTopBar() throws Exception {
		int seat;
		int avatarX;
		int bet;
		int textId;
		seat = board.currentPlayer().seat;
		byte avatarType = board.currentPlayer().type;
		avatarX = GameState.seatXY[seat * 2 + 0] + GameState.betOffsetXY[seat * 2 + 0];
		GameCanvas.setColor(7340102);
		GameCanvas.fillRect(0, 13, 240, 31);
		GameCanvas.setColor(-1);
		GameCanvas.drawLine(0, 13, 240, 13);
		GameCanvas.drawLine(0, 43, 240, 43);
		// Clips the avatar to the inside of the band so it does not paint over the white lines at
		// y 13 and 43.
		GameCanvas.setClip(0, 14, 240, 29);
		avatarSprites[avatarType].paintFrame(GameCanvas.graphics, 0, avatarX, 28, 0, 0, 0);
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		Sprite sprite = panelSprites[0];
		String name = board.currentPlayer().name;
		sprite.setPalette(0);
		sprite.drawString(GameCanvas.graphics, name, GameCanvas.screenWidth() / 2, 26, 33);

		if (tableState != 9) {
			return;
		}

		byte action;
		action = board.currentPlayer().lastAction;

		bet = board.currentPlayer().lastBet;
		// Action codes 2, 3 and 4 map to text ids 251..253 rather than 12..14.
		textId = 10 + action;
		if (textId == 12)
			textId = 251;
		if (textId == 13)
			textId = 252;
		if (textId == 14)
			textId = 253;
		String label = GameCanvas.getText(textId);
		// Actions 3 and 4 are shown without an amount.
		if (action == 4 || action == 3)
			;
		else
			label = label + " " + formatPrice(bet);
		sprite.setPalette(0);
		sprite.drawString(GameCanvas.graphics, label, GameCanvas.screenWidth() / 2, 26, 17);
	}

	/**
	 * Sticky text is held back until the current message is dismissed. Other text is added to the
	 * shown message on a new line.
	 */
	public final void showMessage(String text, boolean sticky) {
		if (sticky) {
			stickyMessagePending = true;
			queuedMessage = text;
		} else if (messageText == null) {
			messageText = text;
		} else {
			messageText = messageText + "\n" + text;
		}
		messageOpen = true;
		messageTime = 0;
		redraw = true;
	}

	/**
	 * A message stays up until 2500 ms pass, key 5 or 11 is pressed, or key 18 or 19 is pressed
	 * while leftSoftKey or rightSoftKey is set. A sticky message waiting in queuedMessage is then shown as a
	 * fresh message instead of closing.
	 */
	private void updateMessage() {
		messageTime += GameCanvas.frameTime;
		int softKeyPressed = GameCanvas.keyStates[18] < 0 && leftSoftKey != -1
				|| GameCanvas.keyStates[19] < 0 && rightSoftKey != -1 ? 1 : 0;
		if (messageTime < 2500 && messageText != null
				&& GameCanvas.keyStates[5] >= 0
				&& GameCanvas.keyStates[11] >= 0 && softKeyPressed == 0) {
			return;
		}
		redraw = true;
		GameCanvas.clearKeys();
		if (stickyMessagePending) {
			messageText = null;
			showMessage(queuedMessage, false);
			stickyMessagePending = false;
			queuedMessage = null;
			return;
		}
		messageOpen = false;
		messageText = null;
		// Sets every pending flag so everything is redrawn once the message is gone.
		pendingFlags |= 0xFFFFFFFF;
	}

	private void drawMessage() throws Exception {
		if (GameCanvas.state != 16) {
			GameCanvas.setColor(0);
			GameCanvas.fillRect(0, 192 - 100, GameCanvas.screenWidth(), 32 + 80);
			GameCanvas.setColor(0xFFFFFF);
			GameCanvas.drawRect(0, 192 - 100, GameCanvas.screenWidth() - 1, 111);
		}
		if (messageText == null || tableMenuOpen) {
			return;
		}
		drawWrappedText(panelSprites[1], 0, messageText, GameCanvas.screenWidth() >> 1, 148,
				GameCanvas.screenWidth() - 10, GameCanvas.screenHeight(), 0, 3);
	}

	private void drawLoading() throws Exception {
		String text;
		clearScreen();
		resetBusy();
		setNotice(GameCanvas.getText(271));
		drawSoftKeys();
		text = GameCanvas.getText(270);
		drawWrappedText(panelSprites[1], 0, text, GameCanvas.screenWidth() >> 1,
				(GameCanvas.screenHeight() >> 1) - 10, GameCanvas.screenWidth(), 10, 0, 3);
	}

	private static void drawUnsupported() throws Exception {
		GameCanvas.setColor(0);
		GameCanvas.setClip(0, 0, 400, 240);
		GameCanvas.fillRect(0, 0, 400, 240);
		GameCanvas.setColor(0xFFFFFF);
		GameCanvas.graphics.drawString("THIS GAME IS NOT SUPPORTED IN ", 200, 90,
				Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("LANDSCAPE MODE. PLEASE SWITCH ", 200, 110,
				Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("YOUR DEVICE BACK ", 200, 130,
				Graphics.HCENTER | Graphics.TOP);
		GameCanvas.graphics.drawString("TO PORTRAIT MODE.", 200, 150,
				Graphics.HCENTER | Graphics.TOP);
	}

	private void drawMenuFrame() throws Exception {
		drawHeaderBar();
		drawPageContent();
	}

	private void resetPage() throws Exception {
		pageTimer = 0;
		if (tableState == 14) {
			setPage(0);
			return;
		}
		setPage(1);
	}

	private void setPage(int page) throws Exception {
		resultPage = page;
		pageHeading = null;
		bodyText = null;
		String heading;
		heading = null;
		switch (resultPage) {
		case 1:
			pageHeading = GameCanvas.getText(242);
			if (gameSetup[4] == 1) {
				bodyText = formatMessage(235);
				return;
			}
			bodyText = formatMessage(237);
			return;
		case 2:
			pageHeading = GameCanvas.getText(242);
			if (gameSetup[4] != 0) {
				bodyText = GameCanvas.getText(243);
				return;
			}
			bodyText = GameCanvas.getText(244);
			return;
		case 4:
			pageHeading = GameCanvas.getText(246);
			packHandData();
			// Byte 368 of recordBytes is cleared after packing and before the save is built, so the
			// stored data holds the cleared value.
			recordBytes[368] = 0;
			buildSaveData();
			break;
		case 0:
			heading = GameCanvas.getText(241);
			bodyText = GameCanvas.getText(245);
			pageHeading = heading;
			return;
		case 3:
		default:
			return;
		}
	}

	/**
	 * Any of keys 18, 5 or 11 moves on: page 0 goes to page 4 when gameSetup[4] is 1; page 1 goes
	 * to page 2 on a new hold, else as page 0; page 2 always goes to page 4. Any other result
	 * returns to the menu.
	 */
	private void updatePage() throws Exception {
		pageTimer += GameCanvas.frameTime;
		if (GameCanvas.keyStates[18] >= 0 && GameCanvas.keyStates[5] >= 0
				&& GameCanvas.keyStates[11] >= 0) {
			return;
		}
		GameCanvas.clearKeys();
		pageTimer = 0;
		switch (resultPage) {
		case 0:
			if (gameSetup[4] != 1) {
				break;
			}
			setPage(4);
			return;
		case 1:
			if (hasNewUnlocks()) {
				setPage(2);
				return;
			}
			if (gameSetup[4] != 1) {
				break;
			}
			setPage(4);
			return;
		case 2:
			setPage(4);
			return;
		case 4:
			break;
		case 3:
		default:
			return;
		}
		goToMenu();
	}

	private void goToMenu() {
		menuLoadReason = 2;
		setSoftKeys(-1, -1);
		redraw = true;
		setState(8);
	}

	private void drawPageContent() throws Exception {
		Sprite sprite;
		int lineHeight;
		int lineSpacing;
		int y;
		String amountText;
		sprite = panelSprites[1];
		lineHeight = sprite.getLineHeight();
		lineSpacing = sprite.getLineSpacing();
		y = (GameCanvas.screenHeight() >> 1) - 58 + 8 + lineSpacing;
		if (pageHeading != null) {
			drawPanelBox(y + (lineHeight >> 1));
			drawText(sprite, 3, pageHeading, GameCanvas.screenWidth() >> 1, y, 3);
		}
		y += (lineHeight + lineSpacing) << 1;
		if (resultPage != 4) {
			drawWrappedText(sprite, 0, bodyText, GameCanvas.screenWidth() >> 1, 160,
					GameCanvas.screenWidth(), (lineHeight + lineSpacing) * 3, 0, 3);
			return;
		}
		String bankrollText = formatPrice(getEntryValue(1) - chipCount);
		drawText(sprite, 0, GameCanvas.getText(239), 10, y, 6);
		drawText(sprite, 0, bankrollText, 230, y, 10);
		y += lineHeight + lineSpacing;
		amountText = new StringBuffer().append("+").append(formatPrice(chipCount))
				.toString();
		drawText(sprite, 3, GameCanvas.getText(238), 10, y, 6);
		drawText(sprite, 3, amountText, 230, y, 10);
		y += lineHeight + lineSpacing;
		amountText = formatPrice(getEntryValue(1));
		drawText(sprite, 0, GameCanvas.getText(240), 10, y, 6);
		drawText(sprite, 0, amountText, 230, y, 10);
	}

	/**
	 * Total height is 4 + 108 + 4 = 116, starting 58 px above the screen's middle, so the panel is
	 * centred vertically.
	 */
	private void drawHeaderBar() {
		int y = (GameCanvas.screenHeight() >> 1) - 58;
		y = drawBand(y);
		GameCanvas.setColor(0x2A617A);
		GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), 108);
		y += 108;
		drawBand(y);
	}

	/**
	 * Draws a 4 px band (1 black, 2 gold, 1 black) and returns the y just below it.
	 */
	private static int drawBand(int y) {
		GameCanvas.setColor(0);
		GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), 1);
		y++;
		GameCanvas.setColor(0x7E6B39);
		GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), 2);
		y += 2;
		GameCanvas.setColor(0);
		GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), 1);
		y++;
		return y;
	}

	/**
	 * Paints only when repaintRequested is set, and clears it afterwards, so the dialog is not
	 * redrawn every frame. The selected row gets the highlight and palette 0, the other row
	 * palette 1.
	 */
	private void drawChoice(String text, String confirmLabel,
			String cancelLabel, boolean confirm) throws Exception {
		Sprite sprite;
		int lineHeight;
		int lineSpacing;
		int wrapWidth;
		int y;
		int confirmPalette;
		int cancelY;
		if (!repaintRequested) {
			return;
		}
		sprite = panelSprites[2];
		lineHeight = sprite.getLineHeight();
		lineSpacing = sprite.getLineSpacing();
		wrapWidth = GameCanvas.screenWidth() - 10;
		wrappedLines = sprite.wrapText(text, wrapWidth);
		int textHeight = (wrappedLines[0] + 3) * (lineHeight + lineSpacing);
		y = GameCanvas.screenHeight() - textHeight >> 1;
		if (GameCanvas.state == 9) {
			drawBackdrop();
		} else if (GameCanvas.state == 5) {
			GameCanvas.setColor(0);
			GameCanvas.fillRect(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		} else {
			renderStatus(false);
			paintFrontLayers();
			pendingFlags &= 0;
		}
		y += (lineHeight + lineSpacing >> 1);
		drawWrappedText(panelSprites[2], 0, text, GameCanvas.screenWidth() >> 1, y, wrapWidth,
				(lineHeight + lineSpacing) * 3, 0, 17);
		// buttonY is the confirm row; the cancel row sits one line (lineHeight + lineSpacing)
		// below it.
		y += (lineHeight + lineSpacing) * wrappedLines[0] + (lineSpacing << 1) + 5;
		buttonY = y;
		confirmSelected = confirm;
		if (confirm) {
			sprite.measureText(confirmLabel);
			drawSelectionMark(y);

		} else {
			sprite.measureText(cancelLabel);
			drawSelectionMark(y + (lineHeight + lineSpacing));

		}

		GraphicsUtil.drawBorderedBox(GameCanvas.graphics, 0, y - 6, 240, 28, !confirm);
		confirmPalette = !confirm ? 0 : 1;
		sprite.setPalette(confirmPalette);
		sprite.drawString(GameCanvas.graphics, confirmLabel, GameCanvas.screenWidth() >> 1, y, 17);
		cancelY = y + (lineHeight + lineSpacing);

		GraphicsUtil.drawBorderedBox(GameCanvas.graphics, 0, cancelY - 5, 240, 26, confirm);

		sprite.setPalette(confirm ? 0 : 1);
		sprite.drawString(GameCanvas.graphics, cancelLabel, GameCanvas.screenWidth() >> 1, cancelY, 17);
		repaintRequested = false;
		GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		drawSoftKeys();
	}

	private void showChoice(String text, String confirmLabel, String cancelLabel, boolean confirm)
			throws Exception {
		drawChoice(text, confirmLabel, cancelLabel, confirm);
	}

	private static void drawCursor(int x, int y, int size) {
		if (GraphicsUtil.tickBlink(500)) {
			GameCanvas.setColor(0xFFFFFF);
			GameCanvas.drawLine(x, y, x, y + size);
		}
	}

	/**
	 * Shapes 0 and 1 use vertical lines, shapes 2 and 3 horizontal ones. Each line's span changes
	 * by 2 per step, so size 5 gives spans 1, 3, 5. Sizes below 1 draw nothing.
	 */
	private static void drawTriangle(int shape, int x, int y, int size,
			int color) {
		if (size < 1) {
			return;
		}
		int offset = 0;
		GameCanvas.setColor(color);
		switch (shape) {
		case 0: {
			int span = 1;
			int pos = y + (size >> 1);
			while (span <= size) {
				GameCanvas.drawLine(x, pos, x, pos + span);
				span += 2;
				pos--;
				x++;

			}
			break;
		}
		case 1: {
			int span = size;
			while (span > 0) {
				GameCanvas.drawLine(x, y, x, y + span);
				span -= 2;
				y++;
				x++;

			}
			break;
		}
		case 2: {
			int span = 1;
			int pos = x + (size >> 1);
			while (span <= size) {
				GameCanvas.drawLine(pos, y, pos + span, y);
				span += 2;
				pos--;
				y++;

			}
			break;
		}
		case 3: {
			int span = size;
			while (span > 0) {
				GameCanvas.drawLine(x, y, x + span, y);
				span -= 2;
				y++;
				x++;

			}
			break;
		}
		}
	}

	private static void drawBackground(Graphics graphics) {
		GraphicsUtil.fillGradient(graphics, 0, 256, 240, 64, 836746, 622169);
	}

	public GameScreen(Object app, Object appDisplay) { // constructor
		super(app, appDisplay);
		int i;
		softKeyLabels = new String[9];
		gameSetup = new int[14];
		statCounts = new int[15];
		menuLoadReason = 0;
		hasMenu = false;
		hasDialog = false;
		soundOn = false;
		redraw = true;

		repaintRequested = true;
		instance = this;
		midlet = (GloftMIDP) app;
		menuSprites = new Sprite[4];
		hudSprites = new Sprite[15];
		layerSprites = new Sprite[12];
		effectSprites = new Sprite[7];
		bodySprites = new Sprite[30];
		avatarSprites = new Sprite[13];
		panelSprites = new Sprite[6];
		cardShoe = new int[54];
		layerData = new int[40];
		Sprite.lineBuffer = new short[300];
		bestHandRanks = new int[5];
		bestHandSuits = new int[5];
		biggestWinRanks = new int[5];
		biggestWinSuits = new int[5];
		biggestLossRanks = new int[5];
		biggestLossSuits = new int[5];
		GameCanvas.clearKeyMap();
		GameCanvas.mapKey(true, Keys.UP, 1);
		GameCanvas.mapKey(true, Keys.DOWN, 2);
		GameCanvas.mapKey(true, Keys.LEFT, 3);
		GameCanvas.mapKey(true, Keys.RIGHT, 4);
		GameCanvas.mapKey(true, -5, 5);
		GameCanvas.mapKey(false, Keys.SELECT, 18);
		GameCanvas.mapKey(false, Keys.BACK, 19);
		GameCanvas.mapKey(false, Keys.SELECT, 18);
		GameCanvas.mapKey(false, Keys.BACK, 19);
		// Digit keys '0'..'9' map to key slots 6..15.
		for (i = 0; i < 10; i++) {
			GameCanvas.mapKey(false, '0' + i, 6 + i);
		}
		GameCanvas.mapKey(false, '*', 16);
		GameCanvas.mapKey(false, '#', 17);

		framedLoadingBar = false;
		leftSoftKey = -1;
		rightSoftKey = -1;
		lastKey = -1;
		autoTimer = -1;
	}

	static boolean stickyMessagePending;
	static String queuedMessage;

	/**
	 * languageIndex 1, 2, 3 and 6 put the sign after the number ("50$"); every other value puts it
	 * first ("$50").
	 */
	public static String formatPrice(int value) {
		switch (languageIndex) {
		case 1:
		case 2:
		case 3:
		case 6:
			return new StringBuffer().append("").append(value).append("$")
					.toString();
		}
		return new StringBuffer().append("$").append(value).toString();
	}

	public final void onHide() {
		super.onHide();
		Button.stopAll();
	}

	public final void onShow() {
		super.onShow();
		redraw = true;
		repaintRequested = true;
		autoTimer = 10;
	}

	/**
	 * Counts down frames after onShow (set to 10). Every tick forces a full redraw, and at zero
	 * the current music track is played again on screens 16 and 23 for tracks 0..2 and 4..11.
	 */
	private void updateAutoTimer() throws Exception {
		int track;
		if (autoTimer < 0) {
			return;
		}
		pendingFlags |= 0xFFFFFFFF;
		autoTimer--;
		if (autoTimer != 0) {
			return;
		}
		autoTimer = -1;
		if (GameCanvas.state == 16 && tableMenuOpen || command == 3) {
			return;
		}
		if (GameCanvas.state != 23 && GameCanvas.state != 16) {
			if (GameCanvas.state < 7 || GameCanvas.state > 9
					|| command == 3 || command == -1) {
				return;
			}
			track = Button.getCurrent(0);

			if (track != 18 && track != 0) {
				return;
			}
			System.out.println("111111111122222222222");
			Button.play(0, 0, 1, soundOn ? 100 : 0, 0);
			return;
		}
		track = Button.getCurrent(0);

		if (track < 4 || track > 11) {
			if (track != 1 && track != 2 && track != 0) {
				return;
			}
		}
		// Volume is 0 when sound is off, so the track still advances silently.
		Button.play(0, track, 1, soundOn ? 100 : 0, 0);
		return;
	}

	/**
	 * The save is built before sound is released. Button errors are swallowed so super.onDestroy
	 * always runs.
	 */
	public final void onDestroy() {
		buildSaveData();
		try {
			Button.release();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * Drops the back buffer and effect sprites and collects garbage before loading text, so memory
	 * is freed before new data is loaded.
	 */
	private void unload() throws Exception {
		effectSprites[0] = null;
		closeMenu();
		backGraphics = null;
		backBuffer = null;
		GameCanvas.collectGarbage();
		try {
			Button.stopAll();
		} catch (Exception e) {
		}
		GameCanvas.loadTexts(currentLang, 4);
		Alerts.show(GameCanvas.getText(0), 0);
		GameCanvas.collectGarbage();
		portalBadgeOn = false;
		buildSaveData();
		GameCanvas.clearKeys();
		setState(21);
		redraw = false;
	}
    public byte flagF;
    public boolean started;
    public boolean toggled;
    public boolean overlayShown;
    static boolean updatePending;
    static boolean repaintPending;
    static boolean savePending;
    static boolean loadPending;
    static boolean keyLocked;
    static int lastTick;

    /**
     * Resets the highlighted row, then runs the side effects for the command loaded by setCommand;
     * callers set screenDepth and screenStack first, because several cases read the table row at
     * screenStack[screenDepth].
     */
    private void applyCommand() throws Exception {
        this.selectedIndex = 0;
        switch (this.command) {
            case -1:
            case 0:
            case 15:
            case 16:
            case 20:
            case 41:
                this.repaintRequested = true;
                this.yesSelected = false;
                return;
            case 2:
                // Switches the text table to set 3 so that ids 1..12 resolve there; this case does
                // not switch back to set 1, unlike case 3.
                GameCanvas.loadTexts(currentLang, 3);
                String rules = "";

                // Joins twelve strings with blank lines between them and none after the last, so
                // wrapping adds no empty trailing line.
                for (int i = 0; i < 12; i++)
                {
                    if (i < 11)
                    {
                        rules += GameCanvas.getText(1 + i) + "\n\n";
                    }
                    else
                    {
                        rules += GameCanvas.getText(1 + i);
                    }
                }
                pageText = rules;
                // wrapped[0] holds the wrapped line count; at 12 lines per page it is rounded up,
                // so 25 lines gives 3 pages and 24 lines gives 2.
                short[] wrapped = panelSprites[1].wrapText(pageText, 220);
                int lineTotal = wrapped[0];
                int pages;

                if (lineTotal % 12 == 0)
                {
                    pages = wrapped[0] / 12;
                }
                else
                {
                    pages = (wrapped[0] / 12) + 1;
                }
                setScrollPages(pages, 0, pages);

                selectedIndex = 0;
                // Columns 4 and 5 of the current script row hold the two message ids shown for
                // this screen.
                setSoftKeys(this.scriptTable[this.screenStack[this.screenDepth]][4], this.scriptTable[this.screenStack[this.screenDepth]][5]);
                this.redraw = true;
                break;

            case 3:
                {
                    pageText = "";
                    for (int i = 0; i < 7; i++) {
                        pageText = new StringBuffer().append(pageText).append(formatMessage(146 + i)).append("\n\n").toString();
                    }
                    // Texts 146..152 come from the active set; the next three come from set 5, and
                    // set 1 is restored afterwards so later lookups read the default set.
                    GameCanvas.loadTexts(this.currentLang, 5);
                    for (int i = 0; i <= 2; i++) {
                        if (i < 2) {
                            pageText = new StringBuffer().append(pageText).append(formatMessage(i)).append("\n\n").toString();
                        } else {
                            pageText = new StringBuffer().append(pageText).append(formatMessage(2)).toString();
                        }
                    }
                    GameCanvas.loadTexts(this.currentLang, 1);
                    textPage = 0;
                    short[] creditLines = panelSprites[1].wrapText(pageText, 220);
                    // Uses 19 lines per page here instead of 12, with the same round-up, so 38
                    // lines gives 2 pages and 39 gives 3; textPage restarts at the first page.
                    textPageCount = creditLines[0] % 19 == 0 ? creditLines[0] / 19 : (creditLines[0] / 19) + 1;
                    setSoftKeys(this.scriptTable[this.screenStack[this.screenDepth]][4], this.scriptTable[this.screenStack[this.screenDepth]][5]);
                    this.redraw = true;
                    // Button stops only when this screen opens; cases 2 and 21 leave it playing.
                    Button.stopAll();
                    return;
                }
            case 10:
            case 11:
            case 12:
                // Commands 10..12 map to entry slots 0..2. An empty slot name opens the text-entry
                // screen (script row 70) with a cleared buffer and mode 0; any other name goes
                // straight to row 39.
                this.profileIndex = this.command - 10;
                if (getEntryName(this.command - 10).length() == 0) {
                    this.textBuffer = new StringBuffer();
                    this.avatarChoice = (byte) 0;
                    pushCommand(70);
                    return;
                }
                pushCommand(39);
                return;
            case 13:
                this.lookupIndex = 0;

                return;
            case 18:
                setSoftKeys(this.savedLeftSoftKey, this.savedRightSoftKey);
                this.tableMenuOpen = false;
                this.redraw = true;
                this.autoTimer = 10;
                return;
            case 21:
                pageText = "";
                for (int i = 0; i < 10; i++) {
                    if (i < 9) {
                        // Pairs text 118+i with 128+i for i from 0 to 9, with blank lines between
                        // them and none after the final pair.
                        pageText = new StringBuffer().append(pageText).append(GameCanvas.getText(118 + i)).append("\n\n").append(GameCanvas.getText(128 + i)).append("\n\n").toString();
                    } else {
                        pageText = new StringBuffer().append(pageText).append(GameCanvas.getText(118 + i)).append("\n\n").append(GameCanvas.getText(128 + i)).toString();
                    }
                }
                short[] helpLines = panelSprites[1].wrapText(this.pageText, 220);
                int helpPages = helpLines[0] % 12 == 0 ? helpLines[0] / 12 : (helpLines[0] / 12) + 1;
                setScrollPages(helpPages, 117, helpPages);
                setSoftKeys(this.scriptTable[this.screenStack[this.screenDepth]][4], this.scriptTable[this.screenStack[this.screenDepth]][5]);
                this.redraw = true;
                return;
            case 22:
                // Steps back one level before pushCommand writes the slot at screenDepth, so the entry
                // screen's slot is overwritten and not stacked.
                this.screenDepth--;
                // An empty name is refused with message 264, and row 70 is pushed again with a
                // cleared buffer; a non-empty name is stored in slot profileIndex with the current mode.
                if (this.textBuffer.length() > 0)
                {
                    createEntry(this.profileIndex, this.textBuffer.toString(), this.avatarChoice);
                    pushCommand(39);
                }
                else
                {
                    showMessage(GameCanvas.getText(264), false);
                    this.textBuffer = new StringBuffer();
                    this.avatarChoice = (byte) 0;
                    pushCommand(70);
                    this.redraw = true;
                }


                break;
            case 29:
                this.biggestWin = getEntryValue(3);
                // Math.abs can still return a negative number for Integer.MIN_VALUE, which is why
                // the check on the next lines is kept.
                this.biggestLoss = Math.abs(getEntryValue(4));
                if (this.biggestWin < 0) {
                    this.biggestWin = 0;
                }
                if (this.biggestLoss < 0) {
                    this.biggestLoss = 0;
                    return;
                }
                return;

            case 30:
                this.selectedRow = 0;
                this.listSize = 1;

                return;

            default:
                return;
        }
    }

    private void advanceTo(int row) throws Exception
    {
        // The two branches differ only in whether set 1 is restored before pushing. They restore
        // it unless the current row's kind is 2 and state 16 is moving to row 77.
        if (this.scriptTable[this.screenStack[this.screenDepth]][0] != 2 && (GameCanvas.state != 16 || row != 77))
        {
            this.screenDepth++;
            pushCommand(row);
            // When the new screen has no cards, its command runs at once; when it has cards, the
            // command waits for a selection.
            if (this.listSize != 0)
            {
                if (this.tableMenuOpen && this.command == 19)
                {
                    GameCanvas.loadTexts(currentLang, 1);
                    return;
                }
            }
            else
            {
                applyCommand();
                return;
            }
        }
        else
        {
            GameCanvas.loadTexts(currentLang, 1);
            this.screenDepth++;
            pushCommand(row);
            if (this.listSize != 0)
            {
                if (this.tableMenuOpen && this.command == 19)
                {
                    GameCanvas.loadTexts(currentLang, 1);
                    return;
                }
            }
            else
            {
                applyCommand();
                return;
            }
        }
    }

    /**
     * Moves selectedRow to the first card whose text id is not -1 and whose kind is not 2, 3 or 7. If
     * every card is skipped, selectedRow ends equal to listSize, and the callers check for that.
     */
    private void skipHidden()
    {
        this.selectedRow = 0;
        this.selectedIndex = 0;
        do
        {
            if (this.listSize <= this.selectedRow)
            {
                return;
            }
            // Card ids are stored from column 6 of the current script row onward.
            if (this.scriptTable[this.scriptTable[this.screenStack[this.screenDepth]][this.selectedRow + 6]][1] != -1 && this.scriptTable[this.scriptTable[this.screenStack[this.screenDepth]][this.selectedRow + 6]][3] != 2 && this.scriptTable[this.scriptTable[this.screenStack[this.screenDepth]][this.selectedRow + 6]][3] != 7 && this.scriptTable[this.scriptTable[this.screenStack[this.screenDepth]][this.selectedRow + 6]][3] != 3)
            {
                return;
            }
            this.selectedRow++;
        }
        while (true);
    }

    private void setCommand(int row) {
        GameCanvas.clearKeys();
        amountHoldTicks = 0;

        if ((GameCanvas.state == 9) && (command == 4))
        {
            {
                System.out.println("444444444444");
            }
            Button.play(0, 0, 1, soundOn ? 100 : 0, 0);
        }

        // Column 0 of the script row is its command. Bits 0x10 and 0x100 mark the cached
        // background, and for command 4 something more, as needing a redraw.
        this.command = this.scriptTable[row][0];
        pendingFlags |= 0x10;
        if (command == 4)
        {
            pendingFlags |= 0x100;
        }
        // The card count is the row length minus the six header columns, so a row with no cards
        // gives 0.
        this.listSize = this.scriptTable[this.screenStack[this.screenDepth]].length - 6;
        skipHidden();
        this.menuListTop = 54;
        // A focused text-entry card (kind 6) shows message 7 only while the buffer holds text;
        // when it is empty, -1 is passed instead.
        if (this.listSize > 0 && this.selectedRow < this.listSize && this.scriptTable[this.scriptTable[this.screenStack[this.screenDepth]][this.selectedRow + 6]][3] == 6) {
            if (this.textBuffer.length() > 0) {
                setSoftKeys(7, this.scriptTable[this.screenStack[this.screenDepth]][5]);
            } else {
                setSoftKeys(-1, this.scriptTable[this.screenStack[this.screenDepth]][5]);
            }
        } else {
            setSoftKeys(this.scriptTable[this.screenStack[this.screenDepth]][4], this.scriptTable[this.screenStack[this.screenDepth]][5]);
        }
        if (this.command == 4) {
            initSelection();
        } else if (this.command == 32) {
            // For command 32 the card count is the number of set bits in gameSetup[0], not the
            // number of table columns.
            this.listSize = countSetFlags(this.gameSetup[0]);
            this.selectedRow = 0;
        }
        if (row == 0) {
            this.prizeRank = 0;
        }
    }

    /**
     * Order matters: screenStack and bufferA must hold the new row before setCommand reads
     * screenStack[screenDepth]; moreGamesRowY -1 hides the cursor box until a row of type 5 is drawn.
     */
    private void pushCommand(int row) {
        this.screenStack[this.screenDepth] = row;
        this.bufferA[this.screenDepth] = 0;
        moreGamesRowY = -1;
        setCommand(row);
    }

    private void drawScreen() throws Exception {
        int lineHeight = panelSprites[2].getLineHeight();
        int lineSpacing = panelSprites[2].getLineSpacing();
        if (this.redraw) {
            drawBackdrop();
            drawScreenTitle();
            drawSoftKeys();
            if (this.command == 40 || this.command == 34) {
                // Centres the text block of height getFrameHeight(0) on the frame that is drawn 13
                // pixels above mid-screen.
                int textY = ((effectSprites[6].getFrameHeight(0) + GameCanvas.screenHeight()) >> 1) - 13;
                effectSprites[6].paintFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, (GameCanvas.screenHeight() >> 1) - 13, 0, 0, 0);
                drawWrappedText(panelSprites[1], 0, this.command == 40 ? GameCanvas.getText(215) : GameCanvas.getText(217), GameCanvas.screenWidth() >> 1, textY, GameCanvas.screenWidth() - 10, GameCanvas.screenHeight() >> 1, 0, 17);
                return;
            }
            int rowY = this.menuListTop;
            this.scriptListY = rowY;
            // Rows are laid out top-down from menuListTop and advance one line height plus spacing each.
            // Rows with text id 40 or 38 are skipped and take no space.
            for (int i = 0; i < this.listSize; i++) {
                int entry = this.scriptTable[this.screenStack[this.screenDepth]][i + 6];
                if (this.scriptTable[entry][1] != 40 && this.scriptTable[entry][1] != 38) {
                    int selected = 0;
                    if (this.selectedRow == i) {
                        selected = 1;
                    }
                    switch (this.scriptTable[entry][3]) {
                        case 1:
                            if (this.scriptTable[entry][1] == -2 && this.scriptTable[entry][0] == 35) {
                                rowY += 0;
                            }
                            drawEntry(entry, rowY, selected);
                            if (!(this.command == 0 || this.command == 18)) {
                                rowY += 0;
                            }
                            break;
                        case 3:
                            // Wrapped text rows first back up 30 pixels, then advance by the extra
                            // height of the wrapped lines. Commands 8, 42 and 13 then fix the next
                            // row at y 245.
                            rowY -= 30;
                            if (this.scriptTable[entry][1] == 219) {
                                if (this.screenStack[this.screenDepth] == 85) {
                                    rowY += 40;
                                } else {
                                    rowY += 20;
                                }
                            }
                            rowY = (rowY + measureRow(entry, rowY));
                            if (!(this.command == 8 || this.command == 42 || this.command == 13)) {
                                break;
                            }
                            rowY = 245;

                            break;
                        case 5:
                            drawArrowRow(entry, rowY, selected);
                            break;
                        case 6:
                            drawTextField(rowY, selected);
                            break;
                        case 7:
                            if (this.scriptTable[entry][1] == -2 && this.scriptTable[entry][0] == 38) {
                                rowY -= 10;
                            }
                            drawItemRow(entry, rowY);
                            break;
                        case 8:
                            drawOption(entry, rowY, selected);
                            break;
                        default:
                            boolean hidden = false;
                            // When SaveStore is unavailable, entries with command 5 are neither
                            // drawn nor given space; the subtraction cancels the shared row
                            // advance.
                            if (SaveStore.isAvailable() || this.scriptTable[entry][0] != 5) {
                                hidden = false;
                            } else {
                                hidden = true;
                            }
                            if (!hidden) {
                                drawLabelBox(entry, rowY, selected);
                                if (this.scriptTable[entry][0] == 5) {
                                    // Remembers the y of the command-5 row so drawCursorBox can
                                    // draw beside it.
                                    this.moreGamesRowY = rowY;
                                }
                            }
                            if (!SaveStore.isAvailable() && this.scriptTable[entry][0] == 5) {
                                rowY -= lineHeight + lineSpacing;
                                break;
                            }
                    }
                    rowY += lineHeight + lineSpacing;
                }
            }
        } else if (this.listSize > 0 && this.selectedRow < this.listSize) {
            int current = this.scriptTable[this.screenStack[this.screenDepth]][this.selectedRow + 6];
            if (this.scriptTable[current][3] == 6) {
                drawTextField(this.menuListTop + ((lineHeight + lineSpacing) * this.selectedRow), 1);
            }
        }
        if (this.listSize > 0 && this.selectedRow < this.listSize) {
            drawCursorBox();
        }
    }

    private void loadStrings() throws Exception {
        // languageIndex indexes langCodes, so it must be below langCodes.length. Set 0 supplies
        // the nine labels, and set 1 is left active afterwards.
        currentLang = langCodes[languageIndex];
        GameCanvas.loadTexts(currentLang, 0);
        for (int i = 0; i < 9; i++) {
            softKeyLabels[i] = GameCanvas.getText(i);
        }
        GameCanvas.loadTexts(currentLang, 1);
    }

    private void selectLang() throws Exception {
        languageIndex = this.selectedRow;
        loadStrings();
    }

    private static void drawCachedFrame() throws Exception {
        // Repaint the cached background only when it has been flagged as stale.
        if ((pendingFlags & 16) == 16) {
            Graphics oldScreen = GameCanvas.graphics;
            GameCanvas.graphics = backGraphics;
            effectSprites[1].paintFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, 0, 0, 0, 0);
            effectSprites[1].paintFrame(GameCanvas.graphics, 1, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0, 0, 0);
            pendingFlags &= -17;
            GameCanvas.graphics = oldScreen;
        }
        // Anchor 20 is TOP|LEFT, so the buffer covers the screen from the origin.
        GameCanvas.graphics.drawImage(backBuffer, 0, 0, 20);
    }

    private static void drawHeaderRule(int y) {
        GameCanvas.setColor(0);
        GameCanvas.fillRect(0, y - 4, GameCanvas.screenWidth(), 4);
        GameCanvas.fillRect(0, y - 6, GameCanvas.screenWidth(), 1);
    }

    private static void drawBarFrame() throws Exception {
        int y = effectSprites[0].getFrameHeight(0);
        int h = GameCanvas.screenHeight() - y;
        effectSprites[0].paintFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, 0, 0, 0, 0);
        GameCanvas.setColor(0);
        GameCanvas.fillRect(0, y, GameCanvas.screenWidth(), h);
        GameCanvas.setColor(16777215);
        GameCanvas.drawLine(0, y - 1, GameCanvas.screenWidth(), y - 1);
    }

    private static void drawFrameSprites() throws Exception {
        effectSprites[0].paintFrame(GameCanvas.graphics, 1, GameCanvas.screenWidth() >> 1, 0, 0, 0, 0);
        effectSprites[0].paintFrame(GameCanvas.graphics, 2, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight(), 0, 0, 0);
    }

    private static void drawPanelBox(int y) throws Exception {
        GraphicsUtil.drawBorderedBox(GameCanvas.graphics, 0, y - 6, 240, 28, false);
    }

    private void drawBackdrop() throws Exception {
        if (GameCanvas.state != 16) {
            if (effectSprites[1] != null) {
                drawCachedFrame();
            }
        } else {
            drawBackBuffer();
            paintFrontLayers();
        }
    }

    private void drawSubtitle(String title) throws Exception {
        // While the entry screen (row 70) is showing, a trailing space is measured so the bar
        // leaves room for the cursor.
        if (this.screenStack == null || this.screenStack[this.screenDepth] != 70) {
            panelSprites[2].measureText(title);
        } else {
            panelSprites[2].measureText(new StringBuffer().append(title).append(" ").toString());
        }
        // measureText stores its result in the static Sprite.textWidth, so it has to run
        // right before this read.
        int barW = Sprite.textWidth;
        int h = menuSprites[2].getFrameHeight(4);
        int rowH = panelSprites[2].getLineSpacing() << 1;
        GameCanvas.setColor(0);
        menuSprites[2].paintFrame(GameCanvas.graphics, 4, 0, 14, 0, 0, 0);
        menuSprites[2].paintFrame(GameCanvas.graphics, 4, (GameCanvas.screenWidth() + barW) >> 1, 14, 0, 0, 0);
        GameCanvas.drawLine(0, 13, GameCanvas.screenWidth(), 13);
        GameCanvas.drawLine(0, 12, GameCanvas.screenWidth(), 12);
        GameCanvas.drawLine(0, 14 + h, GameCanvas.screenWidth(), 14 + h);
        GameCanvas.drawLine(0, 15 + h, GameCanvas.screenWidth(), 15 + h);
        GameCanvas.fillRect((GameCanvas.screenWidth() - barW) >> 1, 14, barW, h);
        drawText(panelSprites[2], 0, title.toUpperCase(), GameCanvas.screenWidth() >> 1, 14 + (rowH >> 1), 17);
    }

    private void drawScreenTitle() throws Exception {
        if (this.scriptTable[this.screenStack[this.screenDepth]][2] > 0) {
            drawSubtitle(GameCanvas.getText(this.scriptTable[this.screenStack[this.screenDepth]][2]));
        }
    }

    private void drawItemRow(int entry, int y) throws Exception {
        if (this.scriptTable[entry][1] == -1) {
            return;
        }
        int lineHeight = panelSprites[1].getLineHeight();
        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : GameCanvas.getText(this.scriptTable[entry][1]);
        drawHeaderRule(y + lineHeight);
        drawWrappedText(panelSprites[1], 3, label, GameCanvas.screenWidth() - (GameCanvas.screenWidth() >> 5), y, GameCanvas.screenWidth(), GameCanvas.screenHeight(), 0, 24);
    }

    private void drawOption(int entry, int y, int selected) throws Exception {
        if (this.scriptTable[entry][1] == -1) {
            return;
        }
        int lineHeight = panelSprites[1].getLineHeight();
        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : GameCanvas.getText(this.scriptTable[entry][1]);

        drawHeaderRule(y + lineHeight);
        if (selected == 1) {
            selected = 3;
            drawPanelBox(y);
        }
        drawText(panelSprites[1], selected, label, GameCanvas.screenWidth() >> 1, y, 17);

    }

    private void drawLabelBox(int entry, int y, int selected) throws Exception {
        if (this.scriptTable[entry][1] == -1) {
            return;
        }

        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : GameCanvas.getText(this.scriptTable[entry][1]);

        boolean highlighted = false;
        // Text ids 7, 8 and 9 are drawn in style 2 whatever the selection state.
        if (this.scriptTable[entry][1] == 7 || this.scriptTable[entry][1] == 8 || this.scriptTable[entry][1] == 9)
        {
            highlighted = true;

        }

        int labelY = y;
        if ((this.scriptTable[entry][0] == 14 || this.scriptTable[entry][0] == 13) && this.scriptTable[entry][1] == -2) {
            labelY = y - 10;
        }
        if (this.scriptTable[entry][0] == 36 || this.scriptTable[entry][0] == 37) {
            labelY = y;
        }
        GraphicsUtil.drawBorderedBox(GameCanvas.graphics, 0, labelY - 5, 240, 26, true);
        drawLabel(label, labelY, selected, highlighted);
    }

    private void drawLabel(String label, int y, int style, boolean highlighted) throws Exception {
        panelSprites[2].measureText(label);

        if (style == 1) {
            drawPanelBox(y);
        }

        {
            if (highlighted)
                style = 2;
            drawText(panelSprites[2], style, label, GameCanvas.screenWidth() >> 1, y, 17);
        }
    }

    private void drawEntry(int entry, int y, int selected) throws Exception {
        if (this.scriptTable[entry][1] == -1) {
            return;
        }
        int lineHeight = panelSprites[2].getLineHeight();
        int lineSpacing = panelSprites[2].getLineSpacing();
        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : GameCanvas.getText(this.scriptTable[entry][1]);
        panelSprites[2].measureText(label);
        String value;
        switch (this.scriptTable[entry][1]) {
            case -2:
                value = describeEntryTag(entry);
                break;
            case 27:
                value = new StringBuffer().append(" <").append(GameCanvas.getText(this.soundOn ? 30 : 31)).append(">").toString();
                break;
            case 75:
                value = new StringBuffer().append(" <").append(GameCanvas.getText(this.soundOn ? 79 : 80)).append(">").toString();
                break;
            case 159:
                value = new StringBuffer().append(" <").append(GameCanvas.getText(this.avatarChoice == 0 ? 160 : 161)).append(">").toString();
                break;
            case 163:
                value = new StringBuffer().append(" <").append(GameCanvas.getText(this.gameSetup[5] + 170)).append(">").toString();
                break;
            case 164:
                value = new StringBuffer().append(" <").append(GameCanvas.getText(this.gameSetup[1] + 172)).append(">").toString();
                break;
            default:
                value = "";
                break;
        }
        // This compares object identity, not contents, so only the interned literal "" takes the
        // value-only branch.
        if (label != "") {
            drawHeaderRule(y + (lineHeight >> 1) + lineSpacing);
            if (GameCanvas.state == 16) {
                GraphicsUtil.drawBorderedBox(GameCanvas.graphics, 0, y - 5, 240, 26, selected != 1);
                drawText(panelSprites[2], selected, label, (GameCanvas.screenWidth() - lineSpacing) >> 1, y, 24);
                // In state 16 the label and value meet at the centre line, with anchors 24 and 36
                // placing their right and left edges against it. Otherwise they sit at the left
                // and right sixteenths of the screen.
                drawText(panelSprites[1], 3, value, (GameCanvas.screenWidth() + lineSpacing) >> 1, y + (lineHeight >> 1) + lineSpacing, 36);
            } else {
                GraphicsUtil.drawBorderedBox(GameCanvas.graphics, 0, y - 5, 240, 26, selected != 1);
                drawText(panelSprites[2], selected, label, GameCanvas.screenWidth() >> 4, y, 20);
                drawText(panelSprites[1], 3, value, GameCanvas.screenWidth() - (GameCanvas.screenWidth() >> 4), y + (lineHeight >> 1) + lineSpacing, 40);
            }
        }
         else  {
            if (selected == 1) {
                drawPanelBox(y);
            }
            drawText(panelSprites[2], selected, value, (GameCanvas.screenWidth() >> 1), y, 17);
        }


    }

    private int measureRow(int entry, int y) throws Exception {
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        int extra = 0;
        String label = this.scriptTable[entry][1] == -2 ? describeEntry(entry) : GameCanvas.getText(this.scriptTable[entry][1]);
        // Draws the wrapped text and then reads wrappedLines[0] as the line count; the extra height
        // counts lines after the first, so 3 lines add two line pitches.
        drawWrappedText(panelSprites[1], 0, label, GameCanvas.screenWidth() >> 1, y, GameCanvas.screenWidth() - 20, GameCanvas.screenHeight() - y, 0, 17);
        if (this.wrappedLines != null) {
            extra = (lineHeight + lineSpacing) * (this.wrappedLines[0] - 1);
        }
        return extra;
    }

    private void drawTextField(int y, int selected) throws Exception {
        System.out.println("33333333333");
        int lineHeight = panelSprites[1].getLineHeight();
        int lineSpacing = panelSprites[1].getLineSpacing();
        if (selected == 1) {
            drawPanelBox(y);
        }
        GameCanvas.setColor(0);
        GameCanvas.fillRect((GameCanvas.screenWidth() - 150) >> 1, y, 150, (lineHeight + lineSpacing) + 1);
        GameCanvas.setColor(16777215);
        GameCanvas.drawRect((GameCanvas.screenWidth() - 150) >> 1, y - 1, 150, (lineHeight + lineSpacing) + 1);
        int textY = y + (lineSpacing >> 1);
        drawText(panelSprites[1], 0, this.textBuffer.toString(), GameCanvas.screenWidth() >> 1, textY, 17);
        panelSprites[1].measureText(this.textBuffer.toString());
        if (selected == 1) {
            // Puts the cursor 2 pixels past the right edge of the centred text, using the width
            // measured on the line above.
            drawCursor(((GameCanvas.screenWidth() + Sprite.textWidth) >> 1) + 2, textY, panelSprites[1].getLineHeight());
        }
    }

    private void drawArrowRow(int entry, int y, int selected) throws Exception {
        drawLabelBox(entry, y, selected);
        drawTriangle(0, ((GameCanvas.screenWidth() - Sprite.textWidth) >> 1) - 7, y + (panelSprites[2].getLineSpacing() >> 2), 7, 16777215);
        drawTriangle(1, ((GameCanvas.screenWidth() + Sprite.textWidth) + 7) >> 1, y + (panelSprites[2].getLineSpacing() >> 2), 7, 16777215);
    }

    private void drawLanguageList() throws Exception {
        int lineHeight = panelSprites[2].getLineHeight();
        int lineSpacing = panelSprites[2].getLineSpacing();
        if (this.redraw) {
            drawBackdrop();
            // languageNames holds pairs per language: the label at index 2i and the heading shown
            // for it at index 2i+1.
            drawText(panelSprites[2], 0, languageNames[(this.selectedRow << 1) + 1], GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 4, 17);
            drawSoftKeys();
            int rowY = GameCanvas.screenHeight() >> 2;
            for (int i = 0; i < this.langCodes.length; i++) {
                int selected = 0;
                if (this.selectedRow == i) {
                    selected = 1;
                }
                drawLabel(languageNames[i << 1], rowY, selected, false);
                rowY += lineHeight + lineSpacing;
            }
            this.redraw = false;
        }
    }

    private void drawCursorBox() throws Exception {
        // Draws only once a command-5 row has recorded its y during a full redraw.
        if (this.moreGamesRowY == -1 || !this.portalBadgeOn) {
            return;
        }
        switch (SaveStore.getMode()) {
            case 0:
                panelSprites[2].measureText(GameCanvas.getText(8));
                break;
            case 1:
                panelSprites[2].measureText(GameCanvas.getText(9));
                break;
            case 2:
                panelSprites[2].measureText(GameCanvas.getText(7));
                break;
        }
        // Places the 29x15 box 2 pixels right of the centred text measured above. Modes outside
        // 0..2 reuse the previous measured width.
        int badgeX = ((GameCanvas.screenWidth() - Sprite.textWidth) >> 1) + Sprite.textWidth + 2;
        int badgeY = this.moreGamesRowY + 3;
        if (GraphicsUtil.tickBlink(500))
        {

            GameCanvas.setClip(badgeX, badgeY, 29, 15);
            GameCanvas.graphics.setColor(139, 183, 216);
            if (this.selectedRow == 3)
            {
                GameCanvas.graphics.setColor(2263468);
            }

            GameCanvas.graphics.fillRect(badgeX, badgeY, 29, 15);
            // Resets the clip to the full screen so later drawing is not cut to the box.
            GameCanvas.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
        }
        else
        {

            menuSprites[2].paintFrame(GameCanvas.graphics, 7, badgeX, badgeY, 0, 0, 0);
        }
    }

    private void drawTitleText() throws Exception {
        drawSubtitle(GameCanvas.getText(199));
    }

    private void setRowY(int y) {
        this.listX = y;
    }

    private void drawSplash() throws Exception {
        clearScreen();
        effectSprites[1].paintFrame(GameCanvas.graphics, 0, GameCanvas.screenWidth() >> 1, 0, 0, 0, 0);
        effectSprites[1].paintFrame(GameCanvas.graphics, 1, GameCanvas.screenWidth() >> 1, GameCanvas.screenHeight() >> 1, 0, 0, 0);
    }

    // the selection mark left of the prepared label on row y
    private static void drawSelectionMark(int y) {
        drawTriangle(0, ((GameCanvas.screenWidth() - Sprite.textWidth) >> 1) - 7, y, 7, 16777215);
    }

    private void drawTitleBar(String text) throws Exception {
        drawSubtitle(text);
    }

    private static void initTitleSprites() throws Exception {
        panelSprites[2].build();
    }

    private void openMenu() throws Exception {
        goToMenu();
    }

    // leaves the table for top state `state` (8 reloads the menus, 12 loads a new table)
    private void openMenu(int state) throws Exception {
        setState(state);
    }

    private void changeIntroStep(byte phase) {
        setIntroStep(phase, titleText);
    }

    private void resetOptions() {
        this.confirmSelected = soundOn;
    }

    private void requestFullRedraw() {
        pendingFlags |= -1;
    }

    private void resetBusy() {
        tableMenuOpen = false;
    }

    private void setNotice(String text) {
        hintText = text;
    }

    private void updateSeed() {
        GameCanvas.setSeed(System.currentTimeMillis());
    }

    private static String getDebugString(int index) {
        return String.valueOf(index);
    }

}
