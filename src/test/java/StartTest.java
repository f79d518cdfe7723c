import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Runs in a JVM of its own (surefire forks one a class), so the game starts here from nothing. */
public class StartTest {

    @Test
    public void bootsThroughSoundQuestionAndTitleToMainMenu() throws Exception {
        Emu.boot();
        // Booting from nothing should leave row 0 as the current row.
        assertEquals(0, Emu.row());
    }
}
