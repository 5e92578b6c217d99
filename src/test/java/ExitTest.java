/*
 * Chooses the menu's fifth item and checks that GameMIDlet ends while the saved countdown record
 * remains.
 */
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitFromTheMenuEndsTheMidletAndKeepsTheCountdown() {
        Phone.start(true);
        for (int i = 0; i < 4; i++) Phone.key(-2);
        // A bare press without Phone.key, whose settle would need the MIDlet that is ending.
        Phone.display().keyPressed(-5);
        Phone.waitFor("the MIDlet to end", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet));
        assertNotNull(Bank.read(Bank.CLOCK));
    }
}
