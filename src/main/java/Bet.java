import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The slot screen: five reels of three symbols and nine lines. A spin puts the stake (lines x bet
 * per line) into Bank.balance; the played lines' wins leave it and wait in amount until they are
 * taken or risked. Symbols 0..5 pay on a line from the left, symbol 6 is the bonus that opens the
 * doors.
 */
public final class Bet {

    public static int amount = 0;       // the win on the screen
    public static int betLevel = 40;    // card width in ShellGame: 40 for the c0 deck
    public static int pendingWin = 0;   // what a round hands back
    public static boolean betLocked = false;  // a win waits to be taken or risked

    private static final int BONUS = 6;
    // rows per reel for lines 1..9, row 0 at the top
    private static final int[][] LINES = {
        {1, 1, 1, 1, 1}, {0, 0, 0, 0, 0}, {2, 2, 2, 2, 2}, {0, 1, 2, 1, 0}, {2, 1, 0, 1, 2},
        {0, 0, 1, 2, 2}, {2, 2, 1, 0, 0}, {1, 0, 0, 0, 1}, {1, 2, 2, 2, 1}};
    // bet per line times this for 3, 4 or 5 of a symbol
    private static final int[][] PAYS = {
        {2, 5, 10}, {3, 10, 25}, {5, 15, 50}, {10, 25, 100}, {20, 50, 200}, {50, 200, 1000}};

    private static Image[] symbols = null;
    private static int[][] reels = new int[5][3];
    private static int[] lineWins = new int[9];
    private static boolean spinning = false;
    private static int reelX = 0;
    private static int reelY = 0;
    private static int barY = 0;
    private static int barHeight = 0;

    public static void drawBet(Graphics g, int width, int height) {
        // What a round hands back is settled here. ShellGame hands back its winnings in place of
        // the win it took (or 0), with betLocked cleared; the doors add their total.
        if (pendingWin > 0 || (!betLocked && amount > 0)) {
            if (!betLocked) amount = 0;
            amount += pendingWin;
            pendingWin = 0;
            betLocked = amount > 0;
        }
        if (symbols == null) {
            symbols = new Image[BONUS + 1];
            for (int i = 0; i <= BONUS; i++) {
                symbols[i] = Image.createImage(DataLoader.getImage("sym" + Integer.toString(i)));
            }
        }
        if (spinning) {
            for (int r = 0; r < 5; r++) {
                for (int row = 0; row < 3; row++) {
                    // bonus 1 in 19, the others 3 in 19 each
                    reels[r][row] = MainCanvas.random.nextInt(19) / 3;
                }
            }
            if (GameClock.frame >= 7) stop();
        }

        reelY = SceneSprites.drawScorePanel(g, 0, width);
        reelX = width / 2 - 110;
        g.setColor(20, 20, 20);
        g.fillRect(reelX - 2, reelY - 2, 224, 130);
        for (int r = 0; r < 5; r++) {
            for (int row = 0; row < 3; row++) {
                g.drawImage(symbols[reels[r][row]], reelX + r * 44 + 22, reelY + row * 42 + 21, Graphics.VCENTER | Graphics.HCENTER);
            }
        }
        if (betLocked) {
            g.setColor(255, 230, 40);
            for (int line = 0; line < 9; line++) {
                for (int r = 0; lineWins[line] > 0 && r < 4; r++) {
                    g.drawLine(reelX + r * 44 + 22, reelY + LINES[line][r] * 42 + 21, reelX + r * 44 + 66, reelY + LINES[line][r + 1] * 42 + 21);
                }
            }
        }

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        barY = reelY + 132;
        barHeight = font.getHeight() + 8;
        String[] buttons = {"ЛИНИИ " + Bank.lines, "СТАВКА " + Bank.betPerLine, "РИСК", betLocked ? "ВЗЯТЬ" : "ПУСК"};
        int w = (width - 8) / 4;
        for (int i = 0; i < 4; i++) {
            g.setColor(0, 80, 16);
            g.fillRect(4 + i * w, barY, w - 2, barHeight);
            g.setColor(220, 220, 220);
            g.drawRect(4 + i * w, barY, w - 2, barHeight);
            g.drawString(buttons[i], 4 + i * w + w / 2, barY + 4, Graphics.TOP | Graphics.HCENTER);
        }
        g.setColor(240, 200, 60);
        String status = amount > 0 ? "ВЫИГРЫШ " + amount : "ИГРА " + Bank.lines * Bank.betPerLine;
        g.drawString(status, width / 2, barY + barHeight + 4, Graphics.TOP | Graphics.HCENTER);
        g.setColor(200, 200, 200);
        g.drawString("МЕНЮ", width - 4, height - 3, Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * The reels stop as they were last drawn: the played lines pay, the bank pays as much as it
     * holds, and three or more bonus symbols open the doors.
     */
    private static void stop() {
        spinning = false;
        int win = 0;
        int bonus = 0;
        for (int line = 0; line < 9; line++) {
            int symbol = reels[0][LINES[line][0]];
            int count = 1;
            while (count < 5 && reels[count][LINES[line][count]] == symbol) count++;
            lineWins[line] = line < Bank.lines && symbol != BONUS && count >= 3 ? PAYS[symbol][count - 3] * Bank.betPerLine : 0;
            win += lineWins[line];
        }
        for (int r = 0; r < 5; r++) {
            for (int row = 0; row < 3; row++) {
                if (reels[r][row] == BONUS) bonus++;
            }
        }
        if (win > (int) Bank.balance) win = (int) Bank.balance;
        Bank.balance -= win;
        amount = win;
        betLocked = win > 0;
        if (bonus >= 3) {
            DoorGame.prizeCount = bonus - 2;
            DoorGame.setUp();
            MainCanvas.state = 5;
        }
    }

    private static void toMenu(String page) {
        Bank.save();
        MenuScreen.screenName = page;
        MainCanvas.state = 2;
    }

    /**
     * Left and right step the lines through 1, 3, 5, 7, 9, up and down the bet per line through
     * 1..10, both wrapping; -5 spins or takes the win, -6 risks it, -7 goes to the menu.
     */
    public static void onKey(int key) {
        if (spinning) return;
        if (!betLocked) {
            if (key == -3) Bank.lines = Bank.lines > 1 ? Bank.lines - 2 : 9;
            if (key == -4) Bank.lines = Bank.lines < 9 ? Bank.lines + 2 : 1;
            if (key == -1) Bank.betPerLine = Bank.betPerLine < 10 ? Bank.betPerLine + 1 : 1;
            if (key == -2) Bank.betPerLine = Bank.betPerLine > 1 ? Bank.betPerLine - 1 : 10;
        }
        if (key == -5 && betLocked) {
            amount = 0;
            betLocked = false;
        } else if (key == -5) {
            int[] clock = Bank.clockParts;
            // The trial: at 0:00:00 only a licensed copy plays on.
            if (clock != null && clock[0] + clock[1] + clock[2] == 0 && !KeyScreen.licensed) {
                toMenu("license");
                return;
            }
            Bank.balance += Bank.lines * Bank.betPerLine;
            amount = 0;
            spinning = true;
            GameClock.frame = 0;
        }
        if (key == -6 && betLocked) {
            ShellGame.winnings = amount;
            // ShellGame lays out a row of five cards, betLevel + 2 apart.
            betLevel = MainCanvas.screenWidth < 220 ? 30 : 40;
            ShellGame.setUp();
            MainCanvas.state = 4;
        }
        if (key == -7) toMenu("menu");
    }

    /**
     * A tap on the reels is -5; the buttons under them step the lines and the bet, risk, and
     * spin or take; the bottom-right 80x40 corner is -7.
     */
    public static void onPointer(int x, int y) {
        if (y >= MainCanvas.screenHeight - 40 && x > MainCanvas.screenWidth - 80) {
            onKey(-7);
        } else if (y >= reelY && y < reelY + 126 && x >= reelX && x < reelX + 220) {
            onKey(-5);
        } else if (y >= barY && y < barY + barHeight) {
            int[] keys = {-4, -1, -6, -5};
            onKey(keys[Math.min(3, Math.max(0, (x - 4) * 4 / (MainCanvas.screenWidth - 8)))]);
        }
    }
}
