final class Lane {
    byte type;
    byte value;
}
