/** Stand-in for the more-games portal's notice: it writes the notice to the console. */
final class Alerts {

    static void show(String text, int type) {
        System.out.println("notice: " + text);
    }
}
