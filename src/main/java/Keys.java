/** The raw key codes of the phone's arrows and soft keys, as the key map of GameScreen maps them. */
final class Keys {
    /**
     * Negative, because MIDP keeps positive key codes for Unicode character keys.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -6;
    static final int BACK = -7;
}
