/*
 * Starts one GameMIDlet per JVM in MicroEmulator's headless mode with in-memory record stores, and
 * gives tests reflection access and polling waits. start creates the MIDlet once, startRegistered
 * writes the "Reg" record and starts the game, and startAtMainMenu then waits for state 5. The
 * @BeforeClass method runs that for every test class that extends Harness, so those classes share
 * one canvas and one set of record stores. Every wait polls every 20 ms and fails after 15
 * seconds.
 */
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless mode, in this JVM, and waits for its states. */
public class Harness
{
    /**
     * Key codes as passed to keyPressed and keyReleased.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private static GameMIDlet midlet;

    /** The game screen of the test classes that extend this one, started at the main menu. */
    protected static RoadRacerCanvas canvas;

    @BeforeClass
    public static void startBehindTheCheck() throws Exception
    {
        canvas = startAtMainMenu();
    }

    /**
     * synchronized together with the null check, so only the first caller runs Headless.main.
     * Later calls return the same MIDlet even after tests have replaced its screens.
     */
    public static synchronized GameMIDlet start() throws Exception
    {
        if (midlet == null)
        {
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
        // The record is added only to an empty store, so repeated starts keep exactly one record
        // 1.
        if (store.getNumRecords() == 0)
        {
            byte[] data = "Success".getBytes();
            store.addRecord(data, 0, data.length);
        }
        store.closeRecordStore();
        // The record is written before startGame, so startGame can find it when it runs.
        m.startGame();
        waitFor(() -> m.display.getCurrent() instanceof RoadRacerCanvas);
        return (RoadRacerCanvas) m.display.getCurrent();
    }

    /** Starts the game behind the check and waits for the main menu. */
    public static RoadRacerCanvas startAtMainMenu() throws Exception
    {
        RoadRacerCanvas canvas = startRegistered();
        waitForState(canvas, 5);
        return canvas;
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

    public static void waitForState(RoadRacerCanvas canvas, int state) throws Exception
    {
        waitFor(() -> canvas.gameState == state);
    }

    /** Presses and releases a key as the phone does. */
    public static void press(RoadRacerCanvas canvas, int keyCode)
    {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    public static Object get(Object target, String name) throws Exception
    {
        // getDeclaredField looks only at the target's own class, not at its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    public static void set(Object target, String name, Object value) throws Exception
    {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Calls a private method of the target, found by its name and number of arguments. */
    public static Object call(Object target, String name, Object... args) throws Exception
    {
        // The first declared method with a matching name and argument count is used, so overloads
        // with the same count cannot be told apart. invoke unboxes wrapper arguments such as
        // Integer for int parameters.
        for (Method method : target.getClass().getDeclaredMethods())
        {
            if (method.getName().equals(name) && method.getParameterCount() == args.length)
            {
                method.setAccessible(true);
                return method.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Parks the game loop in the idle in-game menu, then returns to the main menu as the game does. */
    public static void toMenu(RoadRacerCanvas canvas) throws Exception
    {
        // The sleep lets a frame in progress end before restartGame leads back to the main menu.
        canvas.gameState = 16;
        Thread.sleep(250);
        call(canvas, "restartGame");
        waitForState(canvas, 5);
    }

    /** From the main menu: the first menu item, the first car, and the countdown into driving. */
    public static void drive(RoadRacerCanvas canvas) throws Exception
    {
        // FIRE on item 0 opens car select, state 2. A second FIRE takes the selected car, and the
        // countdown then leads into driving, state 12.
        while ((Integer) get(canvas, "menuSelect") != 0)
        {
            press(canvas, DOWN);
        }
        press(canvas, FIRE);
        waitForState(canvas, 2);
        press(canvas, FIRE);
        waitForState(canvas, 12);
    }
}
