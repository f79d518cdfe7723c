import javax.microedition.lcdui.Graphics;

final class GameState {
    static byte[] mapData, typeTable, gradeTable, costTable, rangeTable, powerTable, speedTable;
    static byte[][] heightMap;
    static int[] positions, rankOrder = new int[9], recentEntries = new int[12], savedChips = new int[9], deck = new int[9];
    static int[] seatX = new int[18], seatOffsetX = new int[18];
    static int recentCount, difficulty, deckIndex;

    Level[] players = new Level[9], units = players, seats = players, highScores = players;
    byte dealerSeat, roundIndex, turn, position;
    byte[] seatStatus = new byte[9], seatActions = new byte[9], seatOrder = new byte[9];
    byte[] cardTypes = seatStatus, unitTypes = seatActions, grades = seatOrder;
    int[] sidePots = new int[4], potShares = new int[4], scores = sidePots, lastScores = potShares;
    boolean[] seatActive = new boolean[9], usedFlags = seatActive;
    int pot, moveCount, handNumber, roundCount, blindLevel, turnCount, startSeat, actionCount, activeCount, usedCount;
    int phase, round, stage, gameStage, playerCount, lives, rank, tier, kind, mode, stake;
    int currentBet, minRaise, maxRaise, presetAmount, smallStep, bigStep, smallBlind, bigBlind;
    int total, extra, firstResult, secondResult, posX, posY, viewMode;
    boolean finished, handOver, hidden, showdown;
    Object cache;
    String message;

    GameState(int[] counters) {
    }

    static int compareKeys(int a, int b) { return a - b; }
    static int compareScores(int[] a, int[] b, int key) { return 0; }
    static int computeValue(byte unitType, byte grade, byte type) { return 0; }
    static String describeEntry(byte a, byte b, byte c) { return ""; }

    void addPlayer(Level l, int seat) { setLevel(l, seat); }
    void setLevel(Level l, int seat) { players[seat] = l; }
    void begin() { start(); }
    void start() {}
    void advance() {}
    void advance(int dt) {}
    void step() {}
    boolean canContinue() { return false; }
    void collectBets() {}
    Level current() { return currentPlayer(); }
    Level currentPlayer() { return players[0]; }
    void deal() {}
    void endTurn() {}
    void finish() {}
    String getHandName() { return ""; }
    Level getPlayer(int i) { return players[i]; }
    String getPlayerName() { return ""; }
    int getPotTotal() { return pot; }
    Level getWinner() { return players[0]; }
    boolean hasNextPlayer() { return false; }
    void init() {}
    boolean isActive(int i) { return false; }
    boolean isAnimating() { return false; }
    boolean isFilled(int i) { return false; }
    boolean isOver() { return false; }
    boolean isSeated(int i) { return players[i] != null; }
    void nextMessage() {}
    void nextPhase() {}
    void nextPlayer() {}
    void placeLevel(Level l, int[] f, int base) {}
    void prepareScores() {}
    void refresh() {}
    void reset() {}
    void resetRound() {}
    void setFieldValues(int[] f) {}
    void startRound() {}
    int winnerCount() { return 0; }
    void draw(Graphics g) {}
    void paint(Graphics g) {}
    void drawCards(Graphics g) {}
    void drawOverlay(Graphics g) {}
    void drawMessage(Graphics g) {}
}
