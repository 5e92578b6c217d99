/*
 * Plays GameMIDlet inside the shared headless phone through key codes and taps, and checks the
 * results in the game's static fields. One emulator and its state live across every test in the
 * JVM, so startAtMenu resets the statics and returns to the menu first. Scripted Random objects
 * fix reel stops and door draws, and each is swapped for a fresh Random once used. Key -1 and -2
 * move the selection, -5 selects, and -6 and -7 are the soft keys, as MenuScreen.onKey reads them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The game as a player meets it: GameMIDlet in the headless phone, driven by keys and taps.
 */
public class GameTest {

    @Before
    public void startAtMenu() {
        Phone.start(true);
        MainCanvas.random = new Random();
        Bank.reset();
        // A countdown that has not run out, unlike the all-zero one the trial test sets.
        Bank.clockParts = new int[] {0, 15, 0};
        KeyScreen.licensed = false;
        Bet.amount = 0;
        Bet.pendingWin = 0;
        Bet.betLocked = false;
        Phone.page("menu");
        // page does not reload a menu that is already loaded, so the last test's selection would
        // stay; five Up presses clamp it at item 0.
        for (int i = 0; i < 5; i++) Phone.key(-1);
    }

    /** Reels that stop on these symbols, given reel by reel from the top row down. */
    private static Random reels(final int... symbols) {
        // Each nextInt returns the next listed symbol times 3, modulo the bound, cycling every 15
        // draws; symbol 5 with bound 20 gives 15.
        return new Random() {
            private int next = 0;

            public int nextInt(int bound) {
                return symbols[next++ % 15] * 3 % bound;
            }
        };
    }

    private static void spin(Random stops) {
        MainCanvas.random = stops;
        Phone.key(-5);
        // Stops once the slot state is left, a win locks the bet, or GameClock.frame reaches 7.
        Phone.waitFor("the reels to stop", () -> MainCanvas.state != 3 || Bet.betLocked || GameClock.frame == 7);
        Phone.settle();
        MainCanvas.random = new Random();
    }

    /** A private static int of the game's, such as a screen's own state. */
    private static int field(Class<?> screen, String name) {
        // Any missing field or access failure becomes an AssertionError carrying its cause, so the
        // test fails instead of reading a default.
        try {
            Field field = screen.getDeclaredField(name);
            field.setAccessible(true);
            return field.getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void startsAtTheMenuWithThisCopysCode() {
        assertEquals("menu", MenuScreen.screenName);
        assertEquals("Играть", MenuScreen.labels[0][1]);
        String code = Bank.displayText;
        // Eight digits with a non-zero first one.
        assertTrue(code, code.matches("[1-9][0-9]{7}"));
        Bank.update();
        assertEquals("the code is made once", code, Bank.displayText);
    }

    @Test
    public void menuItemsLeadToTheirScreens() {
        Phone.key(-5);
        assertEquals(3, MainCanvas.state);
        Phone.page("menu");
        Phone.key(-2);
        Phone.key(-5);
        assertEquals("bank screen", 7, MainCanvas.state);
        Phone.key(-7);
        assertEquals(2, MainCanvas.state);
        // The menu's window starts at y 100 on this screen; paint sets it anew each frame.
        Phone.tap(120, 150);
        // The tapped item's target is a page name, not a state digit, so only screenName changes.
        assertEquals("info", MenuScreen.screenName);
    }

    @Test
    public void textPageBacksToMenuAndScrollsByDragging() {
        Phone.page("info");
        assertEquals("ПРАВИЛА", MenuScreen.title);
        assertEquals(0, field(MenuScreen.class, "scroll"));
        // The press sets lastY to 250, and drag steps reach y 105, so scroll grows by 145 unless
        // maxScroll clamps it.
        Phone.drag(120, 250, 100);
        assertTrue("dragged up", field(MenuScreen.class, "scroll") > 100);
        // Dragging 200 pixels back down more than undoes that, and onDrag clamps scroll at 0.
        Phone.drag(120, 100, 300);
        assertEquals("stops at the top", 0, field(MenuScreen.class, "scroll"));
        // y 315 is within the bottom 40 pixels and x 230 is past 240 minus 80, so this acts as the
        // right soft key.
        Phone.tap(230, 315);
        assertEquals("menu", MenuScreen.screenName);
    }

    @Test
    public void spinTakesTheStakeAndPaysThePlayedLines() {
        Phone.key(-5);
        Phone.key(-1);
        assertEquals(2, Bank.betPerLine);
        double bank = Bank.balance;
        spin(reels(0, 5, 1, 1, 5, 2, 2, 5, 3, 3, 1, 4, 4, 2, 0));
        assertEquals("three of symbol 5 on line 1, times 2", 100, Bet.amount);
        assertEquals(bank + 18 - 100, Bank.balance, 0);
        // Selecting takes the win: amount drops to 0 and the lock is released.
        Phone.key(-5);
        assertEquals("taken", 0, Bet.amount);
        assertFalse(Bet.betLocked);
    }

    @Test
    public void onlyPlayedLinesPay() {
        Phone.key(-5);
        for (int i = 0; i < 3; i++) Phone.key(-3);
        assertEquals(3, Bank.lines);
        // Every stop is symbol 0, so each played line has five alike.
        spin(reels(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0));
        assertEquals("five of symbol 0 on lines 1..3", 30, Bet.amount);
    }

    @Test
    public void linesAndBetWrapAround() {
        Phone.key(-5);
        Phone.key(-4);
        assertEquals(1, Bank.lines);
        Phone.key(-3);
        assertEquals(9, Bank.lines);
        Phone.key(-2);
        assertEquals(10, Bank.betPerLine);
        // Without a locked win, the risk button leaves the slot state.
        Phone.tap(150, 250);
        assertEquals("the risk button does nothing without a win", 3, MainCanvas.state);
        // This tap wraps the lines from 9 to 1, as key -4 did.
        Phone.tap(40, 210);
        assertEquals(1, Bank.lines);
    }

    @Test
    public void riskRoundTakesTheWinAndHandsItBack() {
        Phone.key(-5);
        // A locked win of 40 is set directly, without spinning.
        Bet.amount = 40;
        Bet.betLocked = true;
        Phone.key(-6);
        assertEquals(4, MainCanvas.state);
        assertEquals(40, ShellGame.winnings);
        assertEquals(40, Bet.betLevel);
        Phone.key(-7);
        assertEquals(3, MainCanvas.state);
        assertEquals(40, Bet.amount);
        assertTrue(Bet.betLocked);
        // a lost round hands back nothing
        Bet.betLocked = false;
        // With the lock cleared, the next frame empties the amount.
        Phone.settle();
        assertEquals(0, Bet.amount);
    }

    @Test
    public void bonusSymbolsOpenTheDoorsWhichPayBack() {
        Phone.key(-5);
        // Symbol 6 appears three times among the stops, which opens the door state with one prize.
        spin(reels(6, 0, 1, 2, 6, 3, 1, 2, 6, 4, 3, 5, 0, 4, 5));
        assertEquals(5, MainCanvas.state);
        assertEquals(1, DoorGame.prizeCount);
        // A door opens and plays out on its own; keys go in only while the doors wait.
        for (int door = 0; door < 5 && MainCanvas.state == 5; door++) {
            Phone.key(-5);
            Phone.waitFor("the door", () -> MainCanvas.state != 5 || field(DoorGame.class, "state") == 0);
            if (MainCanvas.state == 5) Phone.key(-4);
        }
        Phone.settle();
        // The door draws use a real Random, so both endings are accepted.
        if (MainCanvas.state == 6) {
            assertEquals("boxes come next", DoorGame.total, Bet.pendingWin);
        } else {
            assertEquals(3, MainCanvas.state);
            assertEquals(DoorGame.total, Bet.amount);
        }
    }

    @Test
    public void doorsHoldAsManyPrizesAsTheBonusAsksFor() throws ReflectiveOperationException {
        // setUp reads prizeCount and MainCanvas.random, so both are set before it and reset after
        // it.
        DoorGame.prizeCount = 2;
        // The first door draws a prize of its own, every later draw is empty and no door quits.
        MainCanvas.random = new Random() {
            private int draws = 0;

            public int nextInt(int bound) {
                return draws++ == 0 || bound == 2 ? 1 : 0;
            }
        };
        DoorGame.setUp();
        MainCanvas.random = new Random();
        DoorGame.prizeCount = 0;
        Field doors = DoorGame.class.getDeclaredField("doorKinds");
        doors.setAccessible(true);
        int prizes = 0;
        // A door counts as a prize when its second value is positive.
        for (int[] door : (int[][]) doors.get(null)) if (door[1] > 0) prizes++;
        assertEquals(2, prizes);
    }

    @Test
    public void winningBoxDoublesTheWin() {
        MainCanvas.random = reels(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        // resetGame draws from the fixed stops, so the boxes come out the same every run.
        TableScreen.resetGame();
        MainCanvas.random = new Random();
        Bet.amount = 30;
        Bet.betLocked = true;
        // Jumps straight into the box state with a locked win of 30.
        MainCanvas.state = 6;
        double bank = Bank.balance;
        Phone.key(-5);
        Phone.waitFor("the slot screen", () -> MainCanvas.state == 3);
        assertEquals(60, Bet.amount);
        assertEquals(bank - 15, Bank.balance, 0);
    }

    @Test
    public void trialEndStopsPlayUntilAKeyPasses() {
        Phone.key(-5);
        // A countdown at zero ends the trial.
        Bank.clockParts = new int[] {0, 0, 0};
        double bank = Bank.balance;
        // The spin is refused before any stake is taken, so the balance stays unchanged.
        Phone.key(-5);
        assertEquals(2, MainCanvas.state);
        assertEquals("license", MenuScreen.screenName);
        assertEquals(bank, Bank.balance, 0);
        Phone.key(-5);
        assertEquals("lickey", MenuScreen.screenName);
        // Key codes 48 to 57 are the digits 0 to 9, typing ten of them.
        for (int digit = 48; digit < 58; digit++) Phone.key(digit);
        Phone.key(-8);
        Phone.key(-5);
        assertFalse("a wrong key is refused", KeyScreen.licensed);
        assertNull("and not saved", Bank.read(Bank.KEY));
        Phone.key(-7);
        assertEquals("license", MenuScreen.screenName);
        // Forcing the slot state back does not let a spin through.
        MainCanvas.state = 3;
        Phone.key(-5);
        assertEquals("still stopped", 2, MainCanvas.state);
    }

    @Test
    public void savedKeyIsCheckedWhenLoaded() {
        KeyScreen.licensed = true;
        Bank.write(Bank.KEY, "123456789012".getBytes());
        // A saved key that does not check out clears licensed on load.
        KeyScreen.load();
        assertFalse(KeyScreen.licensed);
        // Overwrites the stored key with an empty record before the next test.
        Bank.write(Bank.KEY, new byte[0]);
    }

    @Test
    public void countdownLeftComesBackAfterARestart() {
        Phone.key(-5);
        Bank.clockParts = new int[] {0, 7, 30};
        // Leaving the slot screen saves the countdown, and update then restores it over the value
        // set here.
        Phone.key(-7);
        assertEquals("menu", MenuScreen.screenName);
        Bank.clockParts = new int[] {0, 15, 0};
        Bank.update();
        assertArrayEquals(new int[] {0, 7, 30}, Bank.clockParts);
    }

    @Test
    public void toneThatCannotPlayIsDropped() {
        // A tone that cannot play leaves nothing pending.
        Alerts.play(9, 67);
        assertEquals(0, Alerts.pending);
    }
}
