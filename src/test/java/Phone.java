import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless 240x320 phone, once per test JVM, and presses keys
 * and taps through the phone's event queue, each step waiting until the game has handled it.
 */
final class Phone {

    static void start(boolean game) {
        if (MIDletBridge.getCurrentMIDlet() != null) return;
        String[] args = {"--appclassloader", "system", "--device", "org/microemu/device/resizable/device.xml",
            "--resizableDevice", "240", "320", "GameMIDlet"};
        if (!game) args[args.length - 1] = "--quiet";
        Headless.main(args);
        if (game) waitFor("the menu", () -> MainCanvas.state == 2);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Waits until the event queue has run everything put into it so far, then for a frame. */
    static void settle() {
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
                synchronized (done) {
                    done.notify();
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        display().repaint();
        display().serviceRepaints();
    }

    static void key(int code) {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }

    static void drag(int x, int fromY, int toY) {
        display().pointerPressed(x, fromY);
        for (int y = fromY; y != toY; y += fromY < toY ? 5 : -5) {
            display().pointerDragged(x, y);
            settle();
        }
        display().pointerReleased(x, toY);
        settle();
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Goes to a page of the menu as the game does, and waits until it is drawn. */
    static void page(String name) {
        MenuScreen.screenName = name;
        MainCanvas.state = 2;
        settle();
    }
}
