import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void bootsThroughSoundQuestionAndTitleToMainMenu() throws Exception {
        Emu.start();
        assertTrue("sound question", Emu.waitState(5, 20000));
        Emu.press(Keys.LEFT);
        Emu.press(-5);
        assertTrue("title", Emu.waitState(7, 5000));
        Emu.press(-5);
        assertTrue("main menu", Emu.waitState(9, 5000));
    }
}
