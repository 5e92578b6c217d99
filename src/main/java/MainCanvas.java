/*
 * Canvas that drives every screen from a shared state number. run repaints in a loop while state
 * is positive. paint draws the current state, and key and pointer events are dispatched on the
 * same number to the screen classes. State 1 shows the splash logo; once loadProgress exceeds 2 it
 * loads images, bank data and keys, then moves to state 2 with the menu. paint also composes a
 * cached background from tiled images and a picture, rebuilding it when the clamped screen grows.
 * It rewrites MenuScreen.layout on every call, and states 3 to 7 hand drawing to other screens.
 */
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;

final class MainCanvas extends Canvas implements Runnable
{
    /**
     * Shared generator; here it shifts each background tile row by -1 or 0 pixels.
     */
    public static Random random = new Random();
    /**
     * 1 is the loading splash, 2 the menu screens, and 3 to 7 other screens; run stops looping
     * once this is not positive.
     */
    public static int state = 1;
    /**
     * Clip size clamped to 400 on each paint; other screens read these shared values.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Composed scene cached between paints; rebuilt only when missing or smaller than the screen.
     */
    private static Image background = null;
    private static Image logo = null;
    public static Image[] keyImages = null;
    public static String statusText = "";

    private Timer timer = new Timer();
    private TimerTask timerTask = new GameClock();
    /**
     * paint sets this to 1 after building the background; the loading step in state 1 runs only
     * once it exceeds 2.
     */
    public static int loadProgress = 0;
    /**
     * Set during the splash when total memory differs from its value at start; this also triggers
     * image preloading.
     */
    private static boolean memoryChanged = false;
    private static long initialMemory = 0;

    MainCanvas()
    {
    }

    public final void run()
    {
        // GameClock runs every 120 ms after a 120 ms delay.
        this.timer.schedule(this.timerTask, 120, 120);
        initialMemory = Runtime.getRuntime().totalMemory();
        loadProgress = 0;
        state = 1;
        // There is no sleep: each pass queues a repaint and serviceRepaints waits until paint has
        // finished.
        while (state > 0)
        {
            repaint();
            serviceRepaints();
        }
    }

    protected final void paint(Graphics g)
    {
        screenWidth = g.getClipWidth();
        screenHeight = g.getClipHeight();
        if (screenWidth > 400) screenWidth = 400;
        if (screenHeight > 400) screenHeight = 400;

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        g.setFont(font);
        // Example for width 240: left 10 + 6 = 16, width 240 - 6 - 20 = 214.
        MenuScreen.layout[0] = 10 + screenWidth / 40;
        MenuScreen.layout[1] = 10 + font.getHeight();
        MenuScreen.layout[2] = screenWidth - screenWidth / 40 - 20; //ширина текстового окна
        MenuScreen.layout[3] = screenHeight - (font.getHeight() << 2); //высота текстового окна

        // Building is postponed until loading has started or the splash is over, so the first
        // splash frames skip it.
        if (background == null || background.getWidth() < screenWidth || background.getHeight() < screenHeight)
        {
            if (loadProgress > 0 || state > 1)
            {
                Image imgbg = DataLoader.getImage("fon0");
                Image bg = Image.createImage(imgbg);

                background = Image.createImage(screenWidth, screenHeight);//фон сцены
                Graphics gbg = background.getGraphics();
                int x = 0, y = 0;
                // Tiles 80x24 pieces of fon0 across each row. When x passes the right edge a new
                // row starts at -1 or 0, so the loop ends once y passes the bottom.
                do
                {
                    gbg.drawRegion(bg, 0, 0, 80, 24, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                    if ((x += 80) > screenWidth)
                    {
                        x = random.nextInt(2) - 1;
                        y += 24;
                    }
                }
                while (x <= screenWidth && y <= screenHeight);

                // Vertical offset used to place the floor strip and the counter; wider screens get
                // 54.
                int top = 40;
                if (screenWidth > 320) top = 54;

                Image img = Image.createImage(DataLoader.getImage("fon10"));
                x = 0; int inc = 5;
                // Floor rows of 80x16 tiles start lower and spread out, with row steps of 5, 7, 9
                // and so on. Example: height 320 and top 40 start at 160 + 60 + 36 = 256.
                y = screenHeight / 2 + top * 3 / 2 + 36;
                do
                {
                    gbg.drawRegion(img, 0, 0, 80, 16, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);

                    if ((x += 80) > screenWidth)
                    {
                        x = random.nextInt(2) - 1;
                        y += inc;
                        inc += 2;
                    }
                }
                while (x <= screenWidth && y <= screenHeight);

                // Top y of the counter picture, for example 160 + 60 - 160 = 60 on a 320-high
                // screen. State 7 also uses it to place the logo and the characters.
                SceneSprites.spareCounter = screenHeight / 2 + top * 3 / 2 - 160;
                Image img2 = Image.createImage(DataLoader.getPic("stov"));//стойка бара
                gbg.drawImage(img2, screenWidth / 2, SceneSprites.spareCounter, Graphics.HCENTER | Graphics.TOP);
                loadProgress = 1;
            }
        }

        if (state > 1) g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

        switch (state)
        {
            case 1:
                // This check repeats on every splash frame, so any change before loading finishes
                // is caught.
                if (initialMemory != Runtime.getRuntime().totalMemory())
                    memoryChanged = true;
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                // The logo is decoded once and reused by the menu and state 7.
                if (logo == null) logo = Image.createImage(DataLoader.getPic("keks"));//логотип
                g.drawImage(logo, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.BOTTOM);//лого
                g.setColor(128, 128, 128);
                g.drawString("качай лучшее", screenWidth / 2, screenHeight / 2 + font.getHeight(), Graphics.HCENTER | Graphics.TOP);
                g.drawString("wap.mobile-games.example", screenWidth / 2, screenHeight / 2 + (font.getHeight() << 1), Graphics.HCENTER | Graphics.TOP);
                g.drawString("или mobile-games.example", screenWidth / 2, screenHeight / 2 + font.getHeight() * 3, Graphics.HCENTER | Graphics.TOP);
                // falls through: while state is still 1 the loading step below runs

            case 2:
                // Only in state 2 are screens drawn; a fall-through from state 1 goes to the
                // loading branch instead.
                if (state > 1)
                {
                    // Named screens other than the menu get a title line and a framed text panel;
                    // the menu itself gets the logo and a centered menu.
                    if (MenuScreen.screenName.intern() != "menu" && MenuScreen.screenName.intern() != "MENU")
                    {
                        String s = MenuScreen.title;
                        // Clock text as hours:minutes with the minutes zero-padded, for example
                        // parts {1, 5} give "1:05".
                        String _time = (Integer.toString(Bank.clockParts[0])) + ":";
                        String mins = Integer.toString(Bank.clockParts[1]);
                        if (Bank.clockParts[1] < 10)
                            _time = _time + "0" + mins;
                        else
                            _time = _time + mins;

                        // The license screen replaces the title with the remaining time.
                        if (MenuScreen.screenName.toLowerCase().intern() == "license")
                            s = "ОСТАЛОСЬ " + _time + " (h:m)";

                        // The title is drawn in black one pixel to the left and right, then in
                        // light gray on top, which outlines it.
                        g.setColor(0, 0, 0);
                        g.drawString(s, MenuScreen.layout[0] + MenuScreen.layout[2] / 2 - 1, 1, Graphics.TOP | Graphics.HCENTER);
                        g.drawString(s, MenuScreen.layout[0] + MenuScreen.layout[2] / 2 + 1, 1, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(220, 220, 220);
                        g.drawString(s, MenuScreen.layout[0] + MenuScreen.layout[2] / 2, 0, Graphics.TOP | Graphics.HCENTER);

                        g.setColor(76, 78, 76);
                        g.drawRect(screenWidth / 48 - 1, font.getHeight() + 1,
                                screenWidth - (screenWidth / 48), screenHeight - (font.getHeight() * 3) + 4);

                        g.setColor(0, 80, 16);//текст-фон
                        g.fillRect(screenWidth / 48, font.getHeight(),
                                screenWidth - (screenWidth / 48), screenHeight - (font.getHeight() * 3) + 4);

                        g.setColor(220, 220, 220);//текст-рама
                        g.drawRect(screenWidth / 48, font.getHeight(),
                                screenWidth - (screenWidth / 48), screenHeight - (font.getHeight() * 3) + 4);

                        MenuScreen.drawMenu(g, 0xFF004008, 0xFFF0F0F0);
                        if (MenuScreen.screenName.toLowerCase().intern() == "lickey")
                            KeyScreen.drawKeys(g, screenWidth);
                    } else
                    {
                        // The menu's top edge is at half the height minus 60, or minus 45 on
                        // screens wider than 320.
                        MenuScreen.layout[1] = screenHeight / 2 - 60;
                        if (screenWidth > 320)
                            MenuScreen.layout[1] = screenHeight / 2 - 81 + 36;

                        // The logo is centered in the space above the menu, and only on screens at
                        // least 320 high.
                        if (screenHeight >= 320)
                        {
                            g.drawImage(logo, screenWidth / 2, MenuScreen.layout[1] / 2, Graphics.HCENTER | Graphics.VCENTER);//лого
                        }
                        MenuScreen.drawMenu(g, 0, 0);
                    }

                    // Screens whose names begin with "inf" show Bank.displayText at the top right
                    // unless it is "0000".
                    if (MenuScreen.screenName.substring(0, 3).toLowerCase().intern() == "inf" && Bank.displayText != "0000")
                    {
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                        g.setColor(128, 128, 128);
                        g.drawString(Bank.displayText, screenWidth, 0, Graphics.RIGHT | Graphics.TOP);
                    }

                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                    // Soft-key captions: labels[6] draws at the bottom left and labels[7] at the
                    // bottom right. Each shows only when its first field is non-empty and is drawn
                    // with the same dark outline as the title.
                    if (MenuScreen.labels[6][0].length() > 0)
                    {
                        g.setColor(20, 20, 20);
                        g.drawString(MenuScreen.labels[6][1].toUpperCase(), 5, screenHeight - 4, Graphics.LEFT | Graphics.BOTTOM);
                        g.drawString(MenuScreen.labels[6][1].toUpperCase(), 5, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
                        g.setColor(200, 200, 200);
                        g.drawString(MenuScreen.labels[6][1].toUpperCase(), 4, screenHeight - 3, Graphics.LEFT | Graphics.BOTTOM);
                    }

                    if (MenuScreen.labels[7][0].length() > 0)
                    {
                        g.setColor(20, 20, 20);
                        g.drawString(MenuScreen.labels[7][1].toUpperCase(), screenWidth - 5, screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
                        g.drawString(MenuScreen.labels[7][1].toUpperCase(), screenWidth - 5, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                        g.setColor(200, 200, 200);
                        g.drawString(MenuScreen.labels[7][1].toUpperCase(), screenWidth - 4, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
                    }

                } else if (loadProgress > 2)
                {
                    // Images are preloaded into memory only when total memory exceeds 1,000,000
                    // bytes or grew during the splash.
                    if (Runtime.getRuntime().totalMemory() > 1000000 || memoryChanged)
                        DataLoader.preloadImages();

                    // The key0 to key2 images are loaded only once.
                    if (keyImages == null)
                    {
                        keyImages = new Image[3];
                        for (int i = 0; i < 3; i++)
                            keyImages[i] = Image.createImage(DataLoader.getImage("key" + Integer.toString(i)));
                    }

                    Bank.update();
                    Bank.reset();

                    KeyScreen.load();

                    // If playback throws, the pending count is cleared so the alert is not tried
                    // again.
                    if (Alerts.pending > 0)
                    {
                        try
                        {
                            Alerts.play();
                        }
                        catch (MediaException e1)
                        {
                            e1.printStackTrace();
                            Alerts.pending = 0;
                        }
                    }
                    System.gc();

                    // Switching to the menu here makes the next paint draw state 2 instead of
                    // loading again.
                    MenuScreen.screenName = "menu";
                    state = 2;
                }
                break;
            case 3:
                Bet.drawBet(g, screenWidth, screenHeight);
                break;
            case 4:
                ShellGame.paint(g, screenWidth, screenHeight);
                break;
            case 5:
                DoorGame.paint(g, screenWidth);
                break;
            case 6:
                TableScreen.drawTable(g, screenWidth);
                break;

            case 7:

                // The logo is drawn only when the space above the counter, plus 20, is more than
                // 64 pixels.
                if (SceneSprites.spareCounter + 20 > 64)
                {
                    g.drawImage(logo, screenWidth / 2, (SceneSprites.spareCounter + 20) / 2, Graphics.HCENTER | Graphics.VCENTER);//лого
                }

                // The characters are placed relative to the screen center and the counter's top.
                SceneSprites.drawBabr(g, screenWidth / 2 - 106, SceneSprites.spareCounter + 148);

                SceneSprites.drawCat(g, screenWidth / 2 - 61, SceneSprites.spareCounter + 176);

                Bank.drawBank(g, screenWidth);

                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                g.setColor(20, 20, 20);
                // A fixed caption at the bottom right, outlined like the soft-key labels.
                g.drawString("МЕНЮ", screenWidth - 5, screenHeight - 4, Graphics.RIGHT | Graphics.BOTTOM);
                g.drawString("МЕНЮ", screenWidth - 5, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
                g.setColor(200, 200, 200);
                g.drawString("МЕНЮ", screenWidth - 4, screenHeight - 3, Graphics.RIGHT | Graphics.BOTTOM);
                break;
        }

        //black frame
        g.setColor(0, 0, 0);
        // The clip may be larger than the 400-pixel clamp, and the extra strips are filled black;
        // for example a 480-wide clip gets an 80-pixel strip.
        if (g.getClipWidth() > screenWidth)
            g.fillRect(screenWidth, 0, g.getClipWidth() - screenWidth, g.getClipHeight());

        if (g.getClipHeight() > screenHeight)
            g.fillRect(0, screenHeight, g.getClipWidth(), g.getClipHeight() - screenHeight);
    }

    /**
     * Keys go to whichever screen owns the current state; in state 1 they are ignored.
     */
    protected final void keyPressed(int key)
    {
        switch (state)
        {
            case 2:
                // On the lickey screen, keys go to KeyScreen instead of the menu.
                if (MenuScreen.screenName.toLowerCase().intern() == "lickey")
                    KeyScreen.onKey(key);
                else
                    MenuScreen.onKey(key);
                break;
            case 3:
                Bet.onKey(key);
                break;
            case 4:
                ShellGame.handleKey(key);
                break;
            case 5:
                DoorGame.handleKey(key);
                break;
            case 6:
                TableScreen.onKey(key);
                break;
            case 7:
                Bank.onKey(key);
                break;
        }
    }

    protected final void pointerDragged(int x, int y)
    {
        // Drags are handled only in state 2, and passed on only while the menu is not already
        // dragging.
        switch (state)
        {
            case 2:
                if (!MenuScreen.dragging) MenuScreen.onDrag(x, y);
                break;
        }
    }

    protected final void pointerPressed(int x, int y)
    {
        // Taps follow the same state dispatch as keyPressed.
        switch (state)
        {
            case 2:
                if (MenuScreen.screenName.toLowerCase().intern() == "lickey")
                    KeyScreen.onPointer(x, y);
                else
                    MenuScreen.onPointer(x, y);
                break;
            case 3:
                Bet.onPointer(x, y);
                break;
            case 4:
                ShellGame.handlePointer(x, y);
                break;
            case 5:
                DoorGame.handlePointer(x, y);
                break;
            case 6:
                TableScreen.onPointer(x, y);
                break;
            case 7:
                Bank.onPointer(x, y);
                break;
        }
    }
}
