import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Shows MainCanvas full screen and runs its loop; the MIDlet ends when the loop returns.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

    private MainCanvas canvas = null;

    protected void startApp() {
        if (canvas == null) {
            canvas = new MainCanvas();
            canvas.setFullScreenMode(true);
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Bank.save();
    }

    public void run() {
        canvas.run();
        destroyApp(true);
        notifyDestroyed();
    }
}
