import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Short tones through the phone's tone generator. pending holds a MIDI note waiting to be played;
 * 0 means none.
 */
public final class Alerts {

    public static int pending = 0;
    private static int volume = 0;

    /**
     * Plays the pending note for 100 ms and clears it. A failure leaves it to the caller, which
     * drops it.
     */
    public static void play() throws MediaException {
        Manager.playTone(pending, 100, volume * 10);
        pending = 0;
    }

    /**
     * Plays a note at a volume from 0 to 10. A note the phone can't play is dropped, so callers go
     * on without a handler.
     */
    public static void play(int level, int note) {
        pending = note;
        volume = level;
        try {
            play();
        } catch (Exception e) {
            pending = 0;
        }
    }
}
