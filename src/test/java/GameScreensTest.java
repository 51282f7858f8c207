/*
 * Walks the main menu, its pages and the in-game screens using the shared canvas from Harness.
 * Before each test, the loop is returned to the main menu if it is elsewhere, sound is turned on
 * and the selection is stepped to item 0, so every test begins the same way whatever the last one
 * left. DOWN skips items 1 and 5, so choose can only reach items 0, 2, 3, 4 and 6. States used
 * here: 2 car select, 5 main menu, 6 sound, 7 help, 12 driving, 16 in-game menu, 17 ranking, 18
 * error.
 */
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
            toMenu(canvas);
        }
        set(canvas, "soundOn", true);
        // DOWN wraps from 6 to 0, so this loop ends from any item.
        while ((Integer) get(canvas, "menuSelect") != 0)
        {
            press(canvas, DOWN);
        }
    }

    private static int menuSelect() throws Exception
    {
        return (Integer) get(canvas, "menuSelect");
    }

    /** Steps the main menu to an item and presses a key on it. */
    private static void choose(int item, int key) throws Exception
    {
        while (menuSelect() != item)
        {
            press(canvas, DOWN);
        }
        press(canvas, key);
    }

    private static Player menuMusic() throws Exception
    {
        return (Player) get(canvas, "menuMusic");
    }

    @Test
    public void mainMenuStepsOverItemsOneAndFiveAndOpensEachPage() throws Exception
    {
        // DOWN and RIGHT both step forward, and UP and LEFT both step back, skipping items 1 and 5
        // and wrapping between 6 and 0.
        int[] down = {2, 3, 4, 6, 0};
        for (int i = 0; i < down.length; i++)
        {
            press(canvas, i % 2 == 0 ? DOWN : RIGHT);
            assertEquals(down[i], menuSelect());
        }
        int[] up = {6, 4, 3, 2, 0};
        for (int i = 0; i < up.length; i++)
        {
            press(canvas, i % 2 == 0 ? UP : LEFT);
            assertEquals(up[i], menuSelect());
        }

        // FIRE and the left soft key both open the chosen item, and the right soft key returns to
        // the main menu.
        choose(2, FIRE);
        assertEquals(6, canvas.gameState);
        press(canvas, RIGHT_SOFT);
        choose(3, LEFT_SOFT);
        assertEquals(7, canvas.gameState);
        press(canvas, RIGHT_SOFT);
        choose(4, FIRE);
        assertEquals(17, canvas.gameState);
        press(canvas, RIGHT_SOFT);

        set(canvas, "score", 77);
        set(canvas, "levelNum", 3);
        choose(0, LEFT_SOFT);
        assertEquals(2, canvas.gameState);
        assertEquals(0, get(canvas, "score"));
        assertEquals(1, get(canvas, "levelNum"));
    }

    @Test
    public void soundPageTogglesSoundAndStopsTheMusic() throws Exception
    {
        // Car select has the menu music playing. On the sound page, FIRE turns soundOn off and
        // stops the music, and the left soft key turns soundOn back on.
        choose(0, FIRE);
        assertEquals(Player.STARTED, menuMusic().getState());
        toMenu(canvas);

        choose(2, FIRE);
        assertEquals(6, canvas.gameState);
        press(canvas, FIRE);
        assertFalse((Boolean) get(canvas, "soundOn"));
        assertNotEquals(Player.STARTED, menuMusic().getState());
        press(canvas, LEFT_SOFT);
        assertTrue((Boolean) get(canvas, "soundOn"));
        press(canvas, RIGHT_SOFT);
        assertEquals(5, canvas.gameState);
    }

    @Test
    public void helpPagesStopAtBothEnds() throws Exception
    {
        choose(3, FIRE);
        assertEquals(7, canvas.gameState);
        // LEFT on page 1 stays on page 1, and RIGHT stops at page 5. Leaving the help pages resets
        // currentPage to 1.
        press(canvas, LEFT);
        assertEquals(1, get(canvas, "currentPage"));
        for (int page = 2; page <= 6; page++)
        {
            press(canvas, RIGHT);
            assertEquals(Math.min(page, 5), get(canvas, "currentPage"));
        }
        press(canvas, LEFT);
        assertEquals(4, get(canvas, "currentPage"));
        press(canvas, RIGHT_SOFT);
        assertEquals(5, canvas.gameState);
        assertEquals(1, get(canvas, "currentPage"));
    }

    @Test
    public void rankingShowsTheFiveSeededEntries() throws Exception
    {
        choose(4, FIRE);
        assertEquals(17, canvas.gameState);
        // The ranking store holds five records, each an int 0 followed by the UTF string N/A,
        // matching the arrays in memory.
        RecordStore store = RecordStore.openRecordStore("Hiscore", false);
        assertEquals(5, store.getNumRecords());
        String[] names = (String[]) get(canvas, "scoreNames");
        int[] scores = (int[]) get(canvas, "scores");
        for (int i = 0; i < 5; i++)
        {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1)));
            assertEquals(0, data.readInt());
            assertEquals("N/A", data.readUTF());
            assertEquals("N/A", names[i]);
            assertEquals(0, scores[i]);
        }
        store.closeRecordStore();
        press(canvas, RIGHT_SOFT);
        assertEquals(5, canvas.gameState);
    }

    @Test
    public void inGameMenuResumesAndLendsItsPagesAndGoesBackToTheMainMenu() throws Exception
    {
        // The left soft key while driving opens the in-game menu, state 16, whose five entries
        // wrap: UP from 0 gives 4. Entries 1 and 2 open the sound and help pages, and their right
        // soft key comes back to state 16 instead of the main menu. Entry 0 resumes driving.
        drive(canvas);
        press(canvas, LEFT_SOFT);
        assertEquals(16, canvas.gameState);
        press(canvas, UP);
        assertEquals(4, get(canvas, "menuIndex"));
        press(canvas, DOWN);
        assertEquals(0, get(canvas, "menuIndex"));

        press(canvas, DOWN);
        press(canvas, FIRE);
        assertEquals(6, canvas.gameState);
        press(canvas, RIGHT_SOFT);
        assertEquals(16, canvas.gameState);
        press(canvas, DOWN);
        press(canvas, FIRE);
        assertEquals(7, canvas.gameState);
        press(canvas, RIGHT_SOFT);
        assertEquals(16, canvas.gameState);
        set(canvas, "menuIndex", 0);
        press(canvas, FIRE);
        assertEquals(12, canvas.gameState);

        // hideNotify in any of the play states 11, 12, 14 and 15 parks the game in the in-game
        // menu and keeps the old state in previousState.
        for (int state : new int[] {11, 12, 14, 15})
        {
            canvas.gameState = (byte) state;
            canvas.hideNotify();
            assertEquals(16, canvas.gameState);
            assertEquals(state, canvas.previousState);
        }
        // The right soft key in the in-game menu returns to previousState and starts the music
        // again.
        canvas.previousState = 12;
        canvas.stopMusic();
        press(canvas, RIGHT_SOFT);
        assertEquals(12, canvas.gameState);
        assertEquals(Player.STARTED, menuMusic().getState());

        // Entry 3 goes to the main menu and sets score back to savedSessionScore, dropping the 30
        // points gained since.
        press(canvas, LEFT_SOFT);
        set(canvas, "savedSessionScore", 20);
        set(canvas, "score", 50);
        set(canvas, "menuIndex", 3);
        press(canvas, FIRE);
        assertEquals(5, canvas.gameState);
        assertEquals(20, get(canvas, "score"));
    }

    @Test
    public void theGameRecordWrittenOnReturnToTheMenuIsReadOnTheNextStart() throws Exception
    {
        // restartGame writes the game record with the score and level. A new canvas reads them
        // into hasSaveData, savedScore and savedLevel.
        canvas.gameState = 16;
        Thread.sleep(250);
        set(canvas, "score", 130);
        set(canvas, "levelNum", 2);
        call(canvas, "restartGame");

        RoadRacerCanvas next = new RoadRacerCanvas(start());
        assertTrue((Boolean) get(next, "hasSaveData"));
        assertEquals(130, get(next, "savedScore"));
        assertEquals(2, get(next, "savedLevel"));
        next.gameState = 16; // parks the second loop
    }

    @Test
    public void everyScreenPaints() throws Exception
    {
        // Paints each screen onto a 176 by 208 image. paint checks after each one that no error
        // message was set and that the error state 18 was not entered.
        Graphics g = Image.createImage(176, 208).getGraphics();
        paint(g, 5);
        choose(2, FIRE);
        paint(g, 6);
        press(canvas, RIGHT_SOFT);
        choose(3, FIRE);
        for (int page = 1; page <= 5; page++)
        {
            paint(g, 7);
            press(canvas, RIGHT);
        }
        press(canvas, RIGHT_SOFT);
        choose(4, FIRE);
        paint(g, 17);
        press(canvas, RIGHT_SOFT);

        choose(0, FIRE);
        paint(g, 2);
        press(canvas, FIRE);
        paint(g, 3);
        waitForState(canvas, 11);
        paint(g, 11);
        waitForState(canvas, 12);
        paint(g, 12);
        press(canvas, LEFT_SOFT);
        paint(g, 16);
        // paintIn covers states that are reached only by setting the state. nameInputActive,
        // nameEntryReady and nameStep select variants of the time-up and ranking screens, and they
        // are cleared afterwards so later tests see the defaults.
        paintIn(g, 14);
        paintIn(g, 15);
        set(canvas, "nameInputActive", true);
        paintIn(g, 15);
        set(canvas, "nameEntryReady", true);
        paintIn(g, 17);
        set(canvas, "nameStep", 2);
        paintIn(g, 17);
        set(canvas, "nameStep", 0);
        set(canvas, "nameEntryReady", false);
        set(canvas, "nameInputActive", false);
    }

    /** Puts the game in a state and paints it. */
    private static void paintIn(Graphics g, int state) throws Exception
    {
        // State 16 is set straight after painting, so the loop does not go on running the state
        // set for the paint.
        canvas.gameState = (byte) state;
        paint(g, state);
        canvas.gameState = 16;
    }

    private static void paint(Graphics g, int state) throws Exception
    {
        assertEquals(state, canvas.gameState);
        canvas.paint(g);
        assertNull((String) get(canvas, "errorMessage"));
        assertNotEquals(18, canvas.gameState);
    }

    @Test
    public void errorScreenShowsTheMessageAndMovesIt() throws Exception
    {
        // The message must leave a non-black pixel in the top 12 rows, which counts as drawn text.
        // Each LEFT or RIGHT press shifts textX by 10.
        canvas.gameState = 18;
        set(canvas, "errorMessage", "java.lang.NullPointerExceptiondrawRoad()");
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

        press(canvas, LEFT);
        assertEquals(-10, get(canvas, "textX"));
        press(canvas, RIGHT);
        press(canvas, RIGHT);
        assertEquals(10, get(canvas, "textX"));
        set(canvas, "textX", 0);
        set(canvas, "errorMessage", null);
    }

    @Test
    public void midiPlayerPlaysStopsLoopsAndCloses() throws Exception
    {
        // MidiPlayer is checked through the Player in its player field: stop leaves the Player
        // PREFETCHED rather than closed, so it can be started again, and only close takes it to
        // CLOSED.
        MidiPlayer music = new MidiPlayer("town");
        Player player = (Player) get(music, "player");
        music.play();
        assertEquals(Player.STARTED, player.getState());
        music.stop();
        assertEquals(Player.PREFETCHED, player.getState());
        music.playLooped(-1);
        assertEquals(Player.STARTED, player.getState());
        music.close();
        assertEquals(Player.CLOSED, player.getState());
    }
}
