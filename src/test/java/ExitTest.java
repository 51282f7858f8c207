/*
 * Exits from the main menu and reads back the game record written on the way out: score and
 * levelNum as two ints in record 1 of the "game" store. From item 0, four DOWN presses skip items
 * 1 and 5 and reach item 6. The test waits until MicroEmulator's current MIDlet is no longer the
 * game's.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Runs in a JVM of its own: after the exit the game loop goes on in state 9. */
public class ExitTest
{
    @Test
    public void exitFromTheMainMenuSavesTheGameAndDestroysTheMIDlet() throws Exception
    {
        RoadRacerCanvas canvas = Harness.startAtMainMenu();
        // start returns the same MIDlet the canvas runs under. It is kept so the test can tell
        // when that MIDlet is replaced.
        GameMIDlet midlet = Harness.start();
        Harness.set(canvas, "score", 42);
        Harness.set(canvas, "levelNum", 2);
        for (int i = 0; i < 4; i++)
        {
            Harness.press(canvas, Harness.DOWN);
        }
        assertEquals(6, Harness.get(canvas, "menuSelect"));
        Harness.press(canvas, Harness.FIRE);

        Harness.waitFor(() -> MIDletBridge.getCurrentMIDlet() != midlet);
        canvas.gameState = 16; // parks the loop, which would go on saving and exiting
        // The sleep lets a loop frame in progress end before the store is opened.
        Thread.sleep(250);
        RecordStore store = RecordStore.openRecordStore("game", false);
        DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        assertEquals(42, data.readInt());
        assertEquals(2, data.readInt());
    }
}
