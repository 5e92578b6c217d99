import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Runs GameMIDlet in MicroEmulator's headless 240x320 phone, once per test JVM, and presses keys
 * and taps through the phone's event queue, each step waiting until the game has handled it.
 */
final class Phone {

    /** Frames the phone has painted. */
    private static volatile int frames = 0;

    static void start(boolean game) {
        if (MIDletBridge.getCurrentMIDlet() != null) return;
        String[] args = {"--appclassloader", "system", "--device", "org/microemu/device/resizable/device.xml",
            "--resizableDevice", "240", "320", "GameMIDlet"};
        if (!game) args[args.length - 1] = "--quiet";
        Headless.main(args);
        try {
            Field context = J2SEDeviceDisplay.class.getDeclaredField("context");
            context.setAccessible(true);
            ((EmulatorContext) context.get(DeviceFactory.getDevice().getDeviceDisplay())).getDisplayComponent()
                .addDisplayRepaintListener(image -> frames++);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        if (game) {
            waitFor("the menu", () -> MainCanvas.state == 2);
            // The menu page is loaded by the first frame drawn in state 2.
            settle();
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * Waits until the event queue has run everything put into it so far, then for a frame of the
     * game's own loop. The test asks for no paint itself: MicroEmulator's event queue can throw in
     * the loop's repaint while it services a paint that another thread asked for.
     */
    static void settle() {
        final int[] seen = {-1};
        final Object done = new Object();
        synchronized (done) {
            Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(() -> {
                synchronized (done) {
                    seen[0] = frames;
                    done.notify();
                }
            });
            try {
                done.wait(5000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        waitFor("a frame", () -> frames > seen[0]);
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
