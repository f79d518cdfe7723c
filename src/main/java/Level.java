final class Level {
    static int[][] animTable;
    static int[][] scaledHeights;
    static byte[] tileData;
    static int headerSize, tileCols, tileRows;

    GameState board;
    byte type, cardType, unitType, grade, avatar, action, lastAction;
    int seat, value, amount, roundBet, baseAmount, bet, raiseCount, state, status;
    int x, y, targetX, targetY, step, direction, animState, duration, used, current;
    int seatId, style, face, cardOne, cardTwo, chips, score, lastBet, resultType;
    int[] animation;
    byte[] actionSlots = {6, 6, 6}, cards = actionSlots;
    Lane[] lanes = new Lane[2];
    String name = "";

    Level(byte type, GameState board, int seat) {
        this.type = type;
        this.board = board;
        this.seat = seat;
    }

    void addAmount(int a) { amount += a; }
    void apply(int a) { chips += a; }
    void applyAction() {}
    byte getAction(int i) { return actionSlots[i]; }
    int getBalance() { return chips; }
    int getMoney() { return chips; }
    int getChips() { return chips; }
    int getDuration() { return 0; }
    boolean hasNext() { return false; }
    boolean hasPendingAction() { return false; }
    boolean isActive() { return false; }
    boolean isFolded() { return false; }
    boolean isInactive() { return false; }
    boolean isWon() { return false; }
    boolean isPlayer() { return type == 13; }
    boolean isLocal() { return type == 13; }
    boolean isComputer() { return type != 13; }
    boolean isPlaying() { return chips > 0; }
    int maxRaises() { return 0; }
    void resetHand() {}
    void restart() {}
    int result() { return chips; }
    void setState(int c) { chips = c; }
    void setChips(int c) { chips = c; }
    int startingChips() { return chips; }
    void update() {}
    void updateState() {}
    void think() {}
    void setAction(int a) {}
    void queueAction(int a) {}
}
