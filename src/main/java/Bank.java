import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The machine's bank, the stake settings, the trial countdown and this copy's code. The countdown,
 * the code and the licence key are kept in the record store "bank", one record each.
 */
public final class Bank {

    public static double balance = 0;
    public static int rate = 0;         // percent of a door prize that is taken from the bank
    public static int lines = 1;
    public static int betPerLine = 1;
    public static int[] clockParts = null;  // hours, minutes, seconds left; GameClock counts it down
    public static String displayText = "0000";  // this copy's code, "0000" until it is known

    public static final int CODE = 1;
    public static final int CLOCK = 2;
    public static final int KEY = 3;

    /**
     * Brings back the saved countdown, and this copy's code, made and saved on the first start.
     */
    public static void update() {
        byte[] data = read(CLOCK);
        if (data != null && data.length == 3) {
            clockParts = new int[] {data[0], data[1], data[2]};
        }
        data = read(CODE);
        if (data == null) {
            data = Integer.toString(10000000 + MainCanvas.random.nextInt(90000000)).getBytes();
            write(CODE, data);
        }
        displayText = new String(data);
    }

    public static void reset() {
        balance = 5000;
        rate = 50;
        lines = 9;
        betPerLine = 1;
    }

    public static void save() {
        if (clockParts != null) {
            write(CLOCK, new byte[] {(byte) clockParts[0], (byte) clockParts[1], (byte) clockParts[2]});
        }
    }

    /**
     * Returns the record's bytes, or null when it is missing, empty or can't be read.
     */
    public static byte[] read(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("bank", true);
            byte[] data = id <= store.getNumRecords() ? store.getRecord(id) : null;
            store.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Records are never deleted, so record ids run 1, 2, 3 and empty ones are added up to id.
     */
    public static void write(int id, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore("bank", true);
            while (store.getNumRecords() < id) {
                store.addRecord(null, 0, 0);
            }
            store.setRecord(id, data, 0, data.length);
            store.closeRecordStore();
        } catch (Exception e) {
            System.err.println("Error save (bank) " + Integer.toString(id));
        }
    }

    /**
     * The bank screen: the bank's sum in a framed box above the counter.
     */
    public static void drawBank(Graphics g, int width) {
        int y = SceneSprites.spareCounter + 60;
        int h = g.getFont().getHeight();
        g.setColor(0, 80, 16);
        g.fillRect(width / 2 - 70, y, 140, h * 2 + 12);
        g.setColor(220, 220, 220);
        g.drawRect(width / 2 - 70, y, 140, h * 2 + 12);
        g.drawString("БАНК", width / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
        g.drawString(Integer.toString((int) balance), width / 2, y + 8 + h, Graphics.TOP | Graphics.HCENTER);
    }

    public static void onKey(int key) {
        if (key == -7) {
            MenuScreen.screenName = "menu";
            MainCanvas.state = 2;
        }
    }

    /**
     * The bottom-right 80x40 corner, where MainCanvas draws "МЕНЮ", acts as key -7.
     */
    public static void onPointer(int x, int y) {
        if (y >= MainCanvas.screenHeight - 40 && x > MainCanvas.screenWidth - 80) {
            onKey(-7);
        }
    }
}
