import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless mode, in this JVM, and waits for its states. */
public class Harness
{
    private static GameMIDlet midlet;

    public static synchronized GameMIDlet start() throws Exception
    {
        if (midlet == null)
        {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
            waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GameMIDlet);
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Writes the "Reg" record that a paid verification leaves, and starts the game behind it. */
    public static RoadRacerCanvas startRegistered() throws Exception
    {
        GameMIDlet m = start();
        RecordStore store = RecordStore.openRecordStore("Reg", true);
        if (store.getNumRecords() == 0)
        {
            byte[] data = "Success".getBytes();
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
        m.startGame();
        waitFor(() -> m.display.getCurrent() instanceof RoadRacerCanvas);
        return (RoadRacerCanvas) m.display.getCurrent();
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }
}
