import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import app.midi.MidiPlayer;

public class GameScreensTest extends Harness
{
    @Before
    public void mainMenu() throws Exception
    {
        if (canvas.gameState != 5)
        {
            Harness.toMenu(canvas);
        }
        Harness.set(canvas, "soundOn", true);
        while ((Integer) Harness.get(canvas, "menuSelect") != 0)
        {
            Harness.press(canvas, DOWN);
        }
    }

    private static int menuSelect() throws Exception
    {
        return (Integer) Harness.get(canvas, "menuSelect");
    }

    /** Steps the main menu to an item and presses a key on it. */
    private static void choose(int item, int key) throws Exception
    {
        while (menuSelect() != item)
        {
            Harness.press(canvas, DOWN);
        }
        Harness.press(canvas, key);
    }

    private static Player menuMusic() throws Exception
    {
        return (Player) Harness.get(canvas, "menuMusic");
    }

    @Test
    public void mainMenuStepsOverItemsOneAndFiveAndOpensEachPage() throws Exception
    {
        int[] down = {2, 3, 4, 6, 0};
        for (int i = 0; i < down.length; i++)
        {
            Harness.press(canvas, i % 2 == 0 ? DOWN : RIGHT);
            assertEquals(down[i], menuSelect());
        }
        int[] up = {6, 4, 3, 2, 0};
        for (int i = 0; i < up.length; i++)
        {
            Harness.press(canvas, i % 2 == 0 ? UP : LEFT);
            assertEquals(up[i], menuSelect());
        }

        choose(2, FIRE);
        assertEquals(6, canvas.gameState);
        Harness.press(canvas, RIGHT_SOFT);
        choose(3, LEFT_SOFT);
        assertEquals(7, canvas.gameState);
        Harness.press(canvas, RIGHT_SOFT);
        choose(4, FIRE);
        assertEquals(17, canvas.gameState);
        Harness.press(canvas, RIGHT_SOFT);

        Harness.set(canvas, "score", 77);
        Harness.set(canvas, "levelNum", 3);
        choose(0, LEFT_SOFT);
        assertEquals(2, canvas.gameState);
        assertEquals(0, Harness.get(canvas, "score"));
        assertEquals(1, Harness.get(canvas, "levelNum"));
    }

    @Test
    public void soundPageTogglesSoundAndStopsTheMusic() throws Exception
    {
        choose(0, FIRE);
        assertEquals(Player.STARTED, menuMusic().getState());
        Harness.toMenu(canvas);

        choose(2, FIRE);
        assertEquals(6, canvas.gameState);
        Harness.press(canvas, FIRE);
        assertFalse((Boolean) Harness.get(canvas, "soundOn"));
        assertNotEquals(Player.STARTED, menuMusic().getState());
        Harness.press(canvas, LEFT_SOFT);
        assertTrue((Boolean) Harness.get(canvas, "soundOn"));
        Harness.press(canvas, RIGHT_SOFT);
        assertEquals(5, canvas.gameState);
    }

    @Test
    public void helpPagesStopAtBothEnds() throws Exception
    {
        choose(3, FIRE);
        assertEquals(7, canvas.gameState);
        Harness.press(canvas, LEFT);
        assertEquals(1, Harness.get(canvas, "currentPage"));
        for (int page = 2; page <= 6; page++)
        {
            Harness.press(canvas, RIGHT);
            assertEquals(Math.min(page, 5), Harness.get(canvas, "currentPage"));
        }
        Harness.press(canvas, LEFT);
        assertEquals(4, Harness.get(canvas, "currentPage"));
        Harness.press(canvas, RIGHT_SOFT);
        assertEquals(5, canvas.gameState);
        assertEquals(1, Harness.get(canvas, "currentPage"));
    }

    @Test
    public void rankingShowsTheFiveSeededEntries() throws Exception
    {
        choose(4, FIRE);
        assertEquals(17, canvas.gameState);
        RecordStore store = RecordStore.openRecordStore("Hiscore", false);
        assertEquals(5, store.getNumRecords());
        String[] names = (String[]) Harness.get(canvas, "scoreNames");
        int[] scores = (int[]) Harness.get(canvas, "scores");
        for (int i = 0; i < 5; i++)
        {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
            assertEquals(0, data.readInt());
            assertEquals("N/A", data.readUTF());
            assertEquals("N/A", names[i]);
            assertEquals(0, scores[i]);
        }
        store.closeRecordStore();
        Harness.press(canvas, RIGHT_SOFT);
        assertEquals(5, canvas.gameState);
    }

    @Test
    public void inGameMenuResumesAndLendsItsPagesAndGoesBackToTheMainMenu() throws Exception
    {
        Harness.drive(canvas);
        Harness.press(canvas, LEFT_SOFT);
        assertEquals(16, canvas.gameState);
        Harness.press(canvas, UP);
        assertEquals(4, Harness.get(canvas, "menuIndex"));
        Harness.press(canvas, DOWN);
        assertEquals(0, Harness.get(canvas, "menuIndex"));

        Harness.press(canvas, DOWN);
        Harness.press(canvas, FIRE);
        assertEquals(6, canvas.gameState);
        Harness.press(canvas, RIGHT_SOFT);
        assertEquals(16, canvas.gameState);
        Harness.press(canvas, DOWN);
        Harness.press(canvas, FIRE);
        assertEquals(7, canvas.gameState);
        Harness.press(canvas, RIGHT_SOFT);
        assertEquals(16, canvas.gameState);
        Harness.set(canvas, "menuIndex", 0);
        Harness.press(canvas, FIRE);
        assertEquals(12, canvas.gameState);

        for (int state : new int[] {11, 12, 14, 15})
        {
            canvas.gameState = (byte) state;
            canvas.hideNotify();
            assertEquals(16, canvas.gameState);
            assertEquals(state, canvas.previousState);
        }
        canvas.previousState = 12;
        canvas.stopMusic();
        Harness.press(canvas, RIGHT_SOFT);
        assertEquals(12, canvas.gameState);
        assertEquals(Player.STARTED, menuMusic().getState());

        Harness.press(canvas, LEFT_SOFT);
        Harness.set(canvas, "savedSessionScore", 20);
        Harness.set(canvas, "score", 50);
        Harness.set(canvas, "menuIndex", 3);
        Harness.press(canvas, FIRE);
        assertEquals(5, canvas.gameState);
        assertEquals(20, Harness.get(canvas, "score"));
    }

    @Test
    public void theGameRecordWrittenOnReturnToTheMenuIsReadOnTheNextStart() throws Exception
    {
        canvas.gameState = 16;
        Thread.sleep(250);
        Harness.set(canvas, "score", 130);
        Harness.set(canvas, "levelNum", 2);
        Harness.call(canvas, "restartGame");

        RoadRacerCanvas next = new RoadRacerCanvas(start());
        assertTrue((Boolean) Harness.get(next, "hasSaveData"));
        assertEquals(130, Harness.get(next, "savedScore"));
        assertEquals(2, Harness.get(next, "savedLevel"));
        next.gameState = 16; // parks the second loop
    }

    @Test
    public void everyScreenPaints() throws Exception
    {
        Graphics g = Image.createImage(176, 208).getGraphics();
        paint(g, 5);
        choose(2, FIRE);
        paint(g, 6);
        Harness.press(canvas, RIGHT_SOFT);
        choose(3, FIRE);
        for (int page = 1; page <= 5; page++)
        {
            paint(g, 7);
            Harness.press(canvas, RIGHT);
        }
        Harness.press(canvas, RIGHT_SOFT);
        choose(4, FIRE);
        paint(g, 17);
        Harness.press(canvas, RIGHT_SOFT);

        choose(0, FIRE);
        paint(g, 2);
        Harness.press(canvas, FIRE);
        paint(g, 3);
        Harness.waitForState(canvas, 11);
        paint(g, 11);
        Harness.waitForState(canvas, 12);
        paint(g, 12);
        Harness.press(canvas, LEFT_SOFT);
        paint(g, 16);
        set(g, 14);
        set(g, 15);
        Harness.set(canvas, "nameInputActive", true);
        set(g, 15);
        Harness.set(canvas, "nameEntryReady", true);
        set(g, 17);
        Harness.set(canvas, "nameStep", 2);
        set(g, 17);
        Harness.set(canvas, "nameStep", 0);
        Harness.set(canvas, "nameEntryReady", false);
        Harness.set(canvas, "nameInputActive", false);
    }

    /** Puts the game in a state and paints it. */
    private static void set(Graphics g, int state) throws Exception
    {
        canvas.gameState = (byte) state;
        paint(g, state);
        canvas.gameState = 16;
    }

    private static void paint(Graphics g, int state) throws Exception
    {
        assertEquals(state, canvas.gameState);
        canvas.paint(g);
        assertNull((String) Harness.get(canvas, "errorMessage"));
        assertNotEquals(18, canvas.gameState);
    }

    @Test
    public void errorScreenShowsTheMessageAndMovesIt() throws Exception
    {
        canvas.gameState = 18;
        Harness.set(canvas, "errorMessage", "java.lang.NullPointerExceptiondrawRoad()");
        Image image = Image.createImage(176, 208);
        canvas.paint(image.getGraphics());
        int[] top = new int[176 * 12];
        image.getRGB(top, 0, 176, 0, 0, 176, 12);
        boolean text = false;
        for (int pixel : top)
        {
            text |= (pixel & 0xffffff) != 0;
        }
        assertTrue("the message is drawn", text);

        Harness.press(canvas, LEFT);
        assertEquals(-10, Harness.get(canvas, "textX"));
        Harness.press(canvas, RIGHT);
        Harness.press(canvas, RIGHT);
        assertEquals(10, Harness.get(canvas, "textX"));
        Harness.set(canvas, "textX", 0);
        Harness.set(canvas, "errorMessage", null);
    }

    @Test
    public void midiPlayerPlaysStopsLoopsAndCloses() throws Exception
    {
        MidiPlayer music = new MidiPlayer("town");
        Player player = (Player) Harness.get(music, "player");
        music.play();
        assertEquals(Player.STARTED, player.getState());
        music.stop();
        assertEquals(Player.PREFETCHED, player.getState());
        music.playLooped(-1);
        assertEquals(Player.STARTED, player.getState());
        music.close();
        assertEquals(Player.REALIZED, player.getState());
    }
}
