import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The "lickey" page: the licence key typed in digits and checked against this copy's code. A key
 * passes when key ^ EXPONENT mod MODULUS is the code (Bank.displayText); only the vendor, who holds
 * the private half of MODULUS, can issue one. A key that passes is saved and lifts the trial limit.
 */
public final class KeyScreen {

    public static boolean licensed = false;
    private static final long MODULUS = 909392869780522583L;
    private static final long EXPONENT = 65537;
    private static String typed = "";
    private static String message = "";
    private static int padX = 0;
    private static int padY = 0;
    private static final String[] PAD = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "C", "0", "OK"};

    /**
     * Reads the saved key; the copy is licensed only if it passes the check.
     */
    public static void load() {
        byte[] key = Bank.read(Bank.KEY);
        licensed = key != null && check(new String(key));
    }

    static boolean check(String key) {
        if (key.length() == 0 || key.length() > 18) return false;
        long base = Long.parseLong(key) % MODULUS;
        long result = 1;
        for (long e = EXPONENT; e > 0; e >>= 1) {
            if ((e & 1) != 0) result = mulMod(result, base);
            base = mulMod(base, base);
        }
        return Long.toString(result).equals(Bank.displayText);
    }

    /**
     * a * b mod MODULUS by doubling, so no step leaves the range of a long.
     */
    private static long mulMod(long a, long b) {
        long result = 0;
        for (; b > 0; b >>= 1) {
            if ((b & 1) != 0) result = (result + a) % MODULUS;
            a = (a << 1) % MODULUS;
        }
        return result;
    }

    /**
     * The typed digits and the message above a 3x4 keypad at the bottom of the text window.
     */
    public static void drawKeys(Graphics g, int width) {
        Image key = MainCanvas.keyImages[1];
        int w = key.getWidth() + 4;
        int h = key.getHeight() + 4;
        int lineHeight = g.getFont().getHeight();
        padX = width / 2 - w * 3 / 2;
        padY = MenuScreen.layout[1] + MenuScreen.layout[3] - h * 4;
        g.setColor(240, 240, 240);
        g.drawString(typed + "_", width / 2, padY - lineHeight * 2 - 4, Graphics.TOP | Graphics.HCENTER);
        g.setColor(240, 200, 60);
        g.drawString(message, width / 2, padY - lineHeight - 2, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < 12; i++) {
            int x = padX + i % 3 * w;
            int y = padY + i / 3 * h;
            g.drawImage(i == 9 || i == 11 ? MainCanvas.keyImages[2] : key, x, y, Graphics.TOP | Graphics.LEFT);
            g.setColor(20, 20, 20);
            g.drawString(PAD[i], x + w / 2 - 2, y + (h - lineHeight) / 2 - 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Digits type, -8 deletes, -5 checks, -7 goes back to the "license" page.
     */
    public static void onKey(int key) {
        if (key >= 48 && key <= 57 && typed.length() < 18) {
            typed = typed + (char) key;
            message = "";
        }
        if (key == -8 && typed.length() > 0) {
            typed = typed.substring(0, typed.length() - 1);
            message = "";
        }
        if (key == -5) {
            if (check(typed)) {
                licensed = true;
                Bank.write(Bank.KEY, typed.getBytes());
                message = "КЛЮЧ ПРИНЯТ";
            } else {
                message = "НЕВЕРНЫЙ КЛЮЧ";
            }
        }
        if (key == -7) {
            MenuScreen.screenName = "license";
        }
    }

    /**
     * Keypad taps type as the keys do; the bottom-right 80x40 corner is -7.
     */
    public static void onPointer(int x, int y) {
        if (y >= MainCanvas.screenHeight - 40 && x > MainCanvas.screenWidth - 80) {
            onKey(-7);
            return;
        }
        int w = MainCanvas.keyImages[1].getWidth() + 4;
        int h = MainCanvas.keyImages[1].getHeight() + 4;
        if (x >= padX && x < padX + w * 3 && y >= padY && y < padY + h * 4) {
            int i = (y - padY) / h * 3 + (x - padX) / w;
            onKey(i == 9 ? -8 : i == 11 ? -5 : PAD[i].charAt(0));
        }
    }
}
