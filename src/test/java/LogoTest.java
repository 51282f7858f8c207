/*
 * Checks the logo screen, state 4, which startRegistered shows first in a fresh JVM: one key press
 * moves splashTick into the range 10 to 19 and keeps the logo, and a second press leads to the
 * main menu, state 5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LogoTest
{
    @Test
    public void theFirstKeyJumpsToHalfTheLogoTimeAndASecondEndsIt() throws Exception
    {
        RoadRacerCanvas canvas = Harness.startRegistered();
        assertEquals(4, canvas.gameState);
        canvas.paint(Image.createImage(176, 208).getGraphics());

        Harness.press(canvas, 50);
        int tick = (Integer) Harness.get(canvas, "splashTick");
        assertTrue("splashTick " + tick, tick >= 10 && tick < 20);
        assertEquals(4, canvas.gameState);
        Harness.press(canvas, 50);
        Harness.waitFor(() -> canvas.gameState == 5);
    }
}
