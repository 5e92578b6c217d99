import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The menu and the text pages. A page from DataLoader.getPageText is lines split by '\n': the
 * title, the left and the right soft key, up to six items, an empty line, then the text. Keys and
 * items are "target|caption"; a one-digit target is a MainCanvas state, any other a page name.
 */
public final class MenuScreen {

    public static int[] layout = new int[4];  // text window: x, y, width, height
    public static String screenName = "";
    public static String title = "";
    public static String[][] labels = new String[8][2];  // 0..5 items, 6 left and 7 right soft key
    public static boolean dragging = false;  // a drag step waits for the next drawMenu

    private static String loadedName = null;
    private static Vector text = new Vector();
    private static int items = 0;
    private static int selected = 0;
    private static int scroll = 0;
    private static int maxScroll = 0;
    private static int lastY = 0;
    private static int[] itemY = new int[6];
    private static int itemHeight = 0;

    /**
     * Page bytes are windows-1251: 0xC0..0xFF are А..я, 0xA8 and 0xB8 are Ё and ё.
     */
    private static String decode(String page) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < page.length(); i++) {
            char c = page.charAt(i);
            if (c >= 0xC0) c += 0x350;
            if (c == 0xA8) c = 0x401;
            if (c == 0xB8) c = 0x451;
            buffer.append(c);
        }
        return buffer.toString();
    }

    private static void load(Font font) {
        String page = decode(DataLoader.getPageText(screenName));
        Vector lines = new Vector();
        int start = 0;
        for (int end; (end = page.indexOf('\n', start)) >= 0; start = end + 1) {
            lines.addElement(page.substring(start, end));
        }
        lines.addElement(page.substring(start));
        while (lines.size() < 3) lines.addElement("");
        title = (String) lines.elementAt(0);
        setLabel(6, (String) lines.elementAt(1));
        setLabel(7, (String) lines.elementAt(2));
        int row = 3;
        for (items = 0; row < lines.size() && ((String) lines.elementAt(row)).length() > 0; row++) {
            if (items < 6) setLabel(items++, (String) lines.elementAt(row));
        }
        for (int i = items; i < 6; i++) setLabel(i, "");
        text.removeAllElements();
        for (row++; row < lines.size(); row++) wrap((String) lines.elementAt(row), font);
        loadedName = screenName;
        selected = 0;
        scroll = 0;
    }

    private static void setLabel(int i, String line) {
        int bar = line.indexOf('|');
        labels[i][0] = bar < 0 ? "" : line.substring(0, bar);
        labels[i][1] = line.substring(bar + 1);
    }

    /**
     * Breaks a paragraph into lines that fit the text window.
     */
    private static void wrap(String line, Font font) {
        int width = layout[2] - 8;
        while (font.stringWidth(line) > width) {
            int cut = line.length();
            while (cut > 1 && font.substringWidth(line, 0, cut) > width) {
                int space = line.lastIndexOf(' ', cut - 1);
                cut = space > 0 ? space : cut - 1;
            }
            text.addElement(line.substring(0, cut));
            line = line.substring(cut).trim();
        }
        text.addElement(line);
    }

    /**
     * Draws the page's text and items in the text window. The menu is called with both colours 0
     * and gets its own; text pages pass the selection bar colour and the text colour.
     */
    public static void drawMenu(Graphics g, int back, int fore) {
        Font font = g.getFont();
        if (!screenName.equals(loadedName)) load(font);
        if (fore == 0) {
            back = 0x603010;
            fore = 0xF0D070;
        }
        int lineHeight = font.getHeight();
        itemHeight = lineHeight + 6;
        maxScroll = text.size() * lineHeight + items * itemHeight + 8 - layout[3];
        if (maxScroll < 0) maxScroll = 0;
        if (scroll > maxScroll) scroll = maxScroll;

        int clipX = g.getClipX(), clipY = g.getClipY(), clipW = g.getClipWidth(), clipH = g.getClipHeight();
        g.setClip(layout[0], layout[1], layout[2], layout[3]);
        int y = layout[1] + 4 - scroll;
        g.setColor(fore);
        for (int i = 0; i < text.size(); i++, y += lineHeight) {
            g.drawString((String) text.elementAt(i), layout[0] + 4, y, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < items; i++, y += itemHeight) {
            itemY[i] = y;
            g.setColor(i == selected ? fore : back);
            g.fillRect(layout[0] + 8, y, layout[2] - 16, itemHeight - 2);
            g.setColor(i == selected ? back : fore);
            g.drawString(labels[i][1], layout[0] + layout[2] / 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        }
        g.setClip(clipX, clipY, clipW, clipH);
        dragging = false;
    }

    private static void choose(String target) {
        if (target.length() == 0) return;
        char c = target.charAt(0);
        if (target.length() == 1 && c >= '0' && c <= '9') {
            MainCanvas.state = c - '0';
        } else {
            screenName = target;
        }
    }

    /**
     * Up and down move the selection, or scroll a page without items.
     */
    public static void onKey(int key) {
        if (key == -1 && selected > 0) selected--;
        if (key == -2 && selected < items - 1) selected++;
        if (items == 0 && (key == -1 || key == -2)) {
            scroll += key == -1 ? -itemHeight : itemHeight;
            if (scroll < 0) scroll = 0;
        }
        if (key == -5 && items > 0) choose(labels[selected][0]);
        if (key == -6) choose(labels[6][0]);
        if (key == -7) choose(labels[7][0]);
    }

    /**
     * A tap on an item chooses it; the bottom corners are the soft keys. The press also starts a
     * drag.
     */
    public static void onPointer(int x, int y) {
        lastY = y;
        if (y >= MainCanvas.screenHeight - 40 && (x < 80 || x > MainCanvas.screenWidth - 80)) {
            onKey(x < 80 ? -6 : -7);
            return;
        }
        for (int i = 0; i < items; i++) {
            if (y >= itemY[i] && y < itemY[i] + itemHeight && y >= layout[1] && y < layout[1] + layout[3]) {
                selected = i;
                choose(labels[i][0]);
                return;
            }
        }
    }

    /**
     * Scrolls a page longer than its window by the distance dragged since the last step.
     */
    public static void onDrag(int x, int y) {
        scroll += lastY - y;
        if (scroll > maxScroll) scroll = maxScroll;
        if (scroll < 0) scroll = 0;
        lastY = y;
        dragging = true;
    }
}
