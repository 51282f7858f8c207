/*
 * Drives the private game logic of RoadRacerCanvas through reflection while the real game loop
 * keeps running in the emulator. Before each test, levelOne lays out level 1 with the loop parked
 * in state 16, so the loop leaves the fields alone while a test works on them. A test then either
 * calls one step method itself, such as moveCar, moveRoad or createObstacles, or uses driveUntil
 * to set state 12 and let the loop run until a condition holds. The get, number, set and call
 * helpers all go through Harness reflection on the shared canvas, so a renamed field or method
 * fails at run time rather than at compile time. Obstacles are int[] slots in which element 0 is
 * -1 when the slot is free.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

public class DrivingTest extends Harness
{
    /** Parks the loop in the idle in-game menu and lays out level 1 as its start does. */
    @Before
    public void levelOne() throws Exception
    {
        // State 5 is the main menu. From there, drive goes through car select and the countdown,
        // so a driving run exists before the level is rebuilt. From any other state the level is
        // rebuilt directly.
        if (canvas.gameState == 5)
        {
            Harness.drive(canvas);
        }
        level(1);
    }

    /**
     * Parks the loop in state 16 and sleeps 250 ms so that a frame in progress can end before any
     * field is overwritten. levelNum must be set before initRoadWindow and resetGameState run. The
     * state is set to 16 again after those calls, so the loop stays parked whatever they left, and
     * speed and accelerating are cleared so every test starts with a standing car.
     */
    private static void level(int level) throws Exception
    {
        canvas.gameState = 16;
        Thread.sleep(250);
        set("levelNum", level);
        Harness.call(canvas, "initRoadWindow");
        Harness.call(canvas, "resetGameState");
        canvas.gameState = 16;
        set("speed", 0);
        set("accelerating", false);
    }

    private static Object get(String name) throws Exception
    {
        return Harness.get(canvas, name);
    }

    private static int number(String name) throws Exception
    {
        // Unboxes an int field. A field of any other type throws ClassCastException here.
        return (Integer) Harness.get(canvas, name);
    }

    private static void set(String name, Object value) throws Exception
    {
        Harness.set(canvas, name, value);
    }

    private static Object call(String name, Object... args) throws Exception
    {
        return Harness.call(canvas, name, args);
    }

    /** A key pressed while driving; the loop stays parked around it. */
    private static void drivingKey(int keyCode, boolean pressed)
    {
        // The keys reach the canvas while state 12, driving, is set, so they are handled as
        // driving keys. State 16 is set again straight after, so the loop has little chance to run
        // a tick between the key and the test's own step calls.
        canvas.gameState = 12;
        if (pressed)
        {
            canvas.keyPressed(keyCode);
        }
        else
        {
            canvas.keyReleased(keyCode);
        }
        canvas.gameState = 16;
    }

    /** Puts obstacle slot i, of a kind, at x and y. */
    private static void obstacle(int i, int kind, int x, int y) throws Exception
    {
        // setObstacleType is called first with the kind and the slot index, then the slot is
        // filled by hand. Element 0 set to 1 marks the slot live (live compares it with -1),
        // elements 1 and 2 hold x and y, and element 3 holds the kind.
        call("setObstacleType", kind, i);
        int[] slot = ((int[][]) get("obstacles"))[i];
        slot[0] = 1;
        slot[1] = x;
        slot[2] = y;
        slot[3] = kind;
    }

    private static boolean live(int i) throws Exception
    {
        return ((int[][]) get("obstacles"))[i][0] != -1;
    }

    /** Lets the game loop drive until the condition holds. */
    private static void driveUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception
    {
        // Returns with state 12 still set, so callers that need the loop parked afterwards set 16
        // themselves. If the condition never holds, Harness.waitFor fails with an AssertionError
        // after 15 seconds.
        canvas.gameState = 12;
        Harness.waitFor(condition);
    }

    @Test
    public void carSelectMovesInsideTheGridAndLoadsTheChosenCar() throws Exception
    {
        // FIRE on main menu item 0 opens car select, state 2. The table walks the four cars as a
        // two by two grid, with 0 and 1 on top and 3 and 2 below. A key that would leave the grid
        // keeps the selection: RIGHT from 1 stays on 1, DOWN from 1 gives 2 and LEFT from 2 gives
        // 3.
        Harness.toMenu(canvas);
        Harness.press(canvas, FIRE);
        assertEquals(2, canvas.gameState);
        int[][] moves = { // from, key, to
            {0, LEFT, 0}, {0, UP, 0}, {0, RIGHT, 1}, {1, RIGHT, 1}, {1, UP, 1}, {1, DOWN, 2},
            {2, RIGHT, 2}, {2, DOWN, 2}, {2, LEFT, 3}, {3, LEFT, 3}, {3, DOWN, 3}, {3, UP, 0},
            {0, DOWN, 3}, {3, RIGHT, 2}, {2, UP, 1}, {1, LEFT, 0}};
        for (int[] move : moves)
        {
            assertEquals(move[0], number("carSelect"));
            Harness.press(canvas, move[1]);
            assertEquals("key " + move[1] + " from " + move[0], move[2], number("carSelect"));
        }
        // RIGHT moves from car 0 to car 1 before the left soft key confirms the choice. carWidth
        // and carHeight are zeroed first, so reading 30 and 38 afterwards proves the choice loaded
        // them. The countdown state 11 with firstFrame set then leads into driving, state 12.
        Harness.press(canvas, RIGHT);
        set("carWidth", 0);
        set("carHeight", 0);
        Harness.press(canvas, LEFT_SOFT);
        assertEquals(3, canvas.gameState);
        assertEquals(30, number("carWidth"));
        assertEquals(38, number("carHeight"));
        assertEquals(306, ((javax.microedition.lcdui.Image) get("carSpriteImage")).getWidth());
        Harness.waitForState(canvas, 11);
        assertTrue((Boolean) get("firstFrame"));
        Harness.waitForState(canvas, 12);
    }

    @Test
    public void controlsSteerBoostBrakeAndBomb() throws Exception
    {
        // Each moveCar call while a direction is held moves carX by 2: two LEFT calls end at 64,
        // one RIGHT call takes 64 to 66, and a call after the key is released leaves carX
        // unchanged.
        drivingKey(LEFT, true);
        call("moveCar");
        call("moveCar");
        assertEquals(64, number("carX"));
        drivingKey(LEFT, false);
        call("moveCar");
        assertEquals(64, number("carX"));
        drivingKey(RIGHT, true);
        call("moveCar");
        drivingKey(RIGHT, false);
        assertEquals(66, number("carX"));

        set("speed", 8);
        drivingKey(UP, true);
        call("moveCar");
        assertEquals(24, number("speed"));
        assertEquals(2, number("boostCount"));
        call("moveCar");
        assertEquals(2, number("boostCount"));
        for (int tick = 1; tick <= 15; tick++)
        {
            assertEquals(24, number("speed"));
            call("adjustSpeed");
        }
        assertEquals(8, number("speed"));
        assertTrue((Boolean) get("rocketVisible"));

        set("boostCount", 0);
        set("speed", 5);
        for (int tick = 0; tick < 5; tick++)
        {
            call("moveCar");
        }
        assertEquals(8, number("speed"));
        drivingKey(UP, false);

        set("speed", 1);
        drivingKey(DOWN, true);
        call("moveCar");
        call("moveCar");
        drivingKey(DOWN, false);
        assertEquals(0, number("speed"));

        // FIRE launches a bomb and leaves bombCount at 5. A second press while bombActive is still
        // set does not change the count.
        drivingKey(FIRE, true);
        assertTrue((Boolean) get("bombActive"));
        assertEquals(5, number("bombCount"));
        drivingKey(FIRE, true);
        assertEquals(5, number("bombCount"));
    }

    @Test
    public void rowsPassEvery24PixelsAndScoreTheRoad() throws Exception
    {
        set("speed", 8);
        set("savedSessionScore", 300);
        set("levelBonus", 90);
        // With speed 8, the third moveRoad call passes 24 pixels (3 × 8). roadStep becomes 1,
        // roadScroll wraps to 0 and the row that was second moves to the front of roadWindow. The
        // score becomes savedSessionScore plus levelBonus plus 2 for the passed row: 300 + 90 + 2.
        int[][] window = (int[][]) get("roadWindow");
        int nextType = window[1][0];
        call("moveRoad");
        call("moveRoad");
        assertEquals(0, number("roadStep"));
        call("moveRoad");
        assertEquals(1, number("roadStep"));
        assertEquals(0, number("roadScroll"));
        assertEquals(300 + 90 + 2, number("score"));
        assertEquals(nextType, window[0][0]);

        set("speed", 0);
        set("carX", 0);
        driveUntil(() -> number("carX") != 0);
        assertEquals(call("getRoadLeftNear"), number("carX"));
        set("carX", 170);
        driveUntil(() -> number("carX") != 170);
        assertEquals((Integer) call("getRoadRightNear") - 38, number("carX"));
    }

    @Test
    public void obstaclesArePickedUpOrCrashTheCar() throws Exception
    {
        // Each kind is placed on the car, and checkCollision returns that kind. The table columns
        // are kind, whether hazardHit is set and whether the slot stays live. Kinds 1, 3 and 4 are
        // picked up: 1 adds 5 to timeLeft, 3 adds one bomb and 4 adds one boost. Kinds 0 and 2
        // crash and are removed; kinds 5 to 8 crash and stay.
        int x = number("carX"), y = number("carY");
        int[][] kinds = { // kind, crashes, stays
            {1, 0, 0}, {3, 0, 0}, {4, 0, 0}, {0, 1, 0}, {2, 1, 0}, {5, 1, 1}, {6, 1, 1}, {7, 1, 1}, {8, 1, 1}};
        for (int[] kind : kinds)
        {
            int time = number("timeLeft"), bombs = number("bombCount"), boosts = number("boostCount");
            obstacle(0, kind[0], x, y);
            assertEquals(kind[0], call("checkCollision"));
            assertEquals("kind " + kind[0], kind[1] == 1, get("hazardHit"));
            assertEquals("kind " + kind[0], kind[2] == 1, live(0));
            assertEquals(time + (kind[0] == 1 ? 5 : 0), number("timeLeft"));
            assertEquals(bombs + (kind[0] == 3 ? 1 : 0), number("bombCount"));
            assertEquals(boosts + (kind[0] == 4 ? 1 : 0), number("boostCount"));
            ((int[][]) get("obstacles"))[0][0] = -1;
        }

        // A bomb at (100, 50) removes the kind 5 obstacle at y 60 but not the kind 0 one at y 20,
        // and then ends: bombHit is set and bombActive is cleared.
        obstacle(0, 0, 100, 20);
        obstacle(1, 5, 100, 60);
        set("bombX", 100);
        set("bombY", 50);
        set("bombActive", true);
        call("checkBombHit");
        assertTrue(live(0));
        assertFalse(live(1));
        assertTrue((Boolean) get("bombHit"));
        assertFalse((Boolean) get("bombActive"));
    }

    @Test
    public void aCrashLastsSixTicksAndRespawnsThroughTheCountdown() throws Exception
    {
        // On level 3 with crashing set, the loop runs until the countdown state 11 comes back,
        // which takes six timeTick counts. The car then respawns at x 45, standing still, with
        // accelerating set.
        level(3);
        set("carX", 90);
        set("speed", 5);
        set("timeTick", 0);
        set("crashing", true);
        driveUntil(() -> canvas.gameState == 11);
        canvas.gameState = 16;
        assertEquals(6, number("timeTick"));
        assertFalse((Boolean) get("crashing"));
        assertEquals(0, number("crashTimer"));
        assertEquals(45, number("carX"));
        assertEquals(0, number("speed"));
        assertTrue((Boolean) get("accelerating"));
    }

    @Test
    public void spawningKeepsItsSpacingAndDropsRoadItemsOnCars() throws Exception
    {
        // The gaps per level are 45, 50 and 40. While the newest obstacle is at y one less than
        // the gap, 200 createObstacles calls place nothing in slots 1 to 8. Once its y equals the
        // gap, a new obstacle appears in slot 1 within 200 calls.
        int[] spacing = {45, 50, 40};
        for (int level = 1; level <= 3; level++)
        {
            level(level);
            obstacle(0, 0, 60, spacing[level - 1] - 1);
            for (int tick = 0; tick < 200; tick++)
            {
                call("createObstacles");
            }
            for (int i = 1; i < 9; i++)
            {
                assertFalse("level " + level, live(i));
            }
            ((int[][]) get("obstacles"))[0][2] = spacing[level - 1];
            for (int tick = 0; tick < 200 && !live(1); tick++)
            {
                call("createObstacles");
            }
            assertTrue("level " + level, live(1));
        }

        // checkObstacleOverlap drops a new item that lands on a car. The kind 1 item at x 70 falls
        // on the kind 5 obstacle at x 60 and is removed, while the one at x 120 stays.
        level(1);
        obstacle(0, 5, 60, 0);
        obstacle(1, 1, 70, -40);
        call("checkObstacleOverlap", 1);
        assertFalse(live(1));
        obstacle(2, 1, 120, -40);
        call("checkObstacleOverlap", 2);
        assertTrue(live(2));
    }

    @Test
    public void theClockRunsFasterEachLoopAndTheBuildingResetsItOnce() throws Exception
    {
        // timeLeft loses one second every 9, 7 or 5 animation frames for loopCount 0, 1 and 2. One
        // extra frame is accepted because the loop may run once more before the test parks it and
        // reads animFrame.
        int[] ticks = {9, 7, 5};
        for (int loop = 0; loop < 3; loop++)
        {
            set("loopCount", loop);
            set("animFrame", 0);
            set("timeTick", 0);
            set("timeLeft", 50);
            set("timerRunning", true);
            canvas.gameState = 11;
            Harness.waitFor(() -> number("timeLeft") == 49);
            canvas.gameState = 16;
            int frames = number("animFrame");
            assertTrue("loop " + loop + ": " + frames, frames == ticks[loop] || frames == ticks[loop] + 1);
        }

        set("loopCount", 0);
        set("timeLeft", 20);
        set("roadBuildY", 200);
        driveUntil(() -> (Boolean) get("buildingBonusPaid"));
        canvas.gameState = 16;
        assertEquals(100, number("levelBonus"));
        assertTrue(number("timeLeft") >= 34);
        set("timeLeft", 20);
        driveUntil(() -> number("timeTick") == 3);
        canvas.gameState = 16;
        assertEquals(100, number("levelBonus"));
        assertTrue(number("timeLeft") <= 20);

        set("timeLeft", 0);
        set("timeTick", 8);
        driveUntil(() -> canvas.gameState == 15);
        canvas.gameState = 16;
        assertEquals(-1, number("timeLeft"));

        // Running out of time mid-crash, with crashTimer at 5, still ends in state 15.
        level(1);
        set("timeLeft", 0);
        set("timeTick", 0);
        set("crashing", true);
        set("crashTimer", 5);
        driveUntil(() -> canvas.gameState == 15);
        canvas.gameState = 16;
        assertEquals(-1, number("timeLeft"));
    }

    @Test
    public void theFinishLineClearsTheLevelAndTheNextOneFollows() throws Exception
    {
        set("score", 140);
        set("levelBonus", 40);
        set("timeLeft", 10);
        set("endLineY", number("carY") + 20);
        driveUntil(() -> number("score") != 140);
        assertEquals(190, number("score"));
        assertEquals(14, canvas.gameState);
        assertEquals(90, number("levelBonus"));
        Harness.waitForState(canvas, 2);
        assertEquals(2, number("levelNum"));
        assertEquals(190, number("savedSessionScore"));

        // After level 3, winFrame 30 in state 14 leads back to level 1 and raises loopCount from 0
        // to 1, the count that speeds up the clock.
        level(3);
        set("loopCount", 0);
        set("winFrame", 30);
        canvas.gameState = 14;
        Harness.waitForState(canvas, 2);
        assertEquals(1, number("levelNum"));
        assertEquals(1, number("loopCount"));
    }

    /** Stores the five ranking entries, P0..P4 with these scores. */
    private static void hiscores(int... values) throws Exception
    {
        // Writes into the canvas's own scores and scoreNames arrays, then saveHiscore stores them.
        // values needs at least five entries; fewer throws ArrayIndexOutOfBoundsException.
        int[] scores = (int[]) get("scores");
        String[] names = (String[]) get("scoreNames");
        for (int i = 0; i < 5; i++)
        {
            scores[i] = values[i];
            names[i] = "P" + i;
        }
        call("saveHiscore");
    }

    /** Stores the ranking, then lets the clock run out with this score. */
    private static void timeUp(int score, int... stored) throws Exception
    {
        // loseFrame 0 restarts the time-up screen, state 15, from its first frame.
        hiscores(stored);
        set("score", score);
        set("loseFrame", 0);
        canvas.gameState = 15;
    }

    /** Steps the letter being entered to the wanted one and waits until the screen shows it. */
    private static void letter(String field, char wanted) throws Exception
    {
        // Sends 30 presses, RIGHT when Z is wanted and LEFT for A, so the letter ends at the end
        // of the range. The test waits until the field shows the letter before FIRE confirms it.
        for (int i = 0; i < 30; i++)
        {
            canvas.keyPressed(wanted == 'Z' ? RIGHT : LEFT);
        }
        Harness.waitFor(() -> (Character) get(field) == wanted);
        canvas.keyPressed(FIRE);
    }

    @Test
    public void aHighScoreAtTimeUpEntersTheRanking() throws Exception
    {
        // A score of 300 against 500, 300, 300, 100 and 0 opens the name input at loseFrame 21.
        // Two RIGHT presses step the first letter from A to C.
        timeUp(300, 500, 300, 300, 100, 0);
        Harness.waitFor(() -> (Boolean) get("nameInputActive"));
        assertEquals(21, number("loseFrame"));
        canvas.keyPressed(RIGHT);
        canvas.keyPressed(RIGHT);
        Harness.waitFor(() -> (Character) get("nameChar1") == 'C');
        canvas.keyPressed(FIRE);
        letter("nameChar2", 'Z');
        letter("nameChar3", 'A');
        Harness.waitForState(canvas, 17);

        // A second canvas on the same MIDlet reads back the stored ranking. The new 300 goes in
        // ahead of the two stored 300s and pushes the 0 out. That canvas is parked at once so its
        // loop stays idle.
        RoadRacerCanvas next = new RoadRacerCanvas(start());
        next.gameState = 16;
        int[] scores = (int[]) Harness.get(next, "scores");
        String[] names = (String[]) Harness.get(next, "scoreNames");
        assertEquals("[500, 300, 300, 300, 100]", java.util.Arrays.toString(scores));
        assertEquals("[P0, CZA, P1, P2, P3]", java.util.Arrays.toString(names));
        assertEquals("CZA", ((String[]) get("scoreNames"))[1]);
        // The right soft key leaves the ranking, state 17, for the main menu.
        Harness.press(canvas, RIGHT_SOFT);
        assertEquals(5, canvas.gameState);
    }

    @Test
    public void withoutAHighScoreTimeUpClearsTheScoreAndShowsTheMainMenu() throws Exception
    {
        // A score of 50 only ties the lowest stored score, so it does not enter the ranking: there
        // is no name input, the score is cleared and the main menu is shown.
        timeUp(50, 500, 300, 300, 100, 50);
        Harness.waitForState(canvas, 5);
        assertFalse((Boolean) get("nameInputActive"));
        assertEquals(0, number("score"));
    }

    @Test
    public void padNumberAndIsHighScoreAsTheRankingUsesThem() throws Exception
    {
        // padNumber fills with leading zeros up to the width, and a value too large for the width
        // becomes all nines.
        assertEquals("000042", call("padNumber", 42, 6));
        assertEquals("999999", call("padNumber", 1234567, 6));
        hiscores(500, 300, 300, 100, 50);
        assertEquals(false, call("isHighScore", 50));
        assertEquals(true, call("isHighScore", 51));
    }
}
