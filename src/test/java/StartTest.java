/*
 * Checks that a start without the registration record shows the purchase form first, and that once
 * startRegistered writes the record, the game canvas replaces the form and reaches the main menu,
 * state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest
{
    @Test
    public void startsOnThePurchaseFormAndReachesTheMainMenuOnceRegistered() throws Exception
    {
        GameMIDlet midlet = Harness.start();
        Harness.waitFor(() -> midlet.display.getCurrent() instanceof Form);
        assertEquals("请购买验证码", ((Form) midlet.display.getCurrent()).getTitle());

        RoadRacerCanvas canvas = Harness.startRegistered();
        Displayable current = midlet.display.getCurrent();
        assertTrue(current instanceof RoadRacerCanvas);
        Harness.waitFor(() -> canvas.gameState == 5);
    }
}
