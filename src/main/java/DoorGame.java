import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Five doors, each hiding a multiplier. Opening doors adds to total until an empty door, the
 * special door, or all five prize doors are opened.
 */
public final class DoorGame {

    private static Image[] doorImages   = null;
    private static Image[] prizeImages = null;
    public  static int     total   = 0;   // amount won in this round so far
    public  static int     prizeCount     = 0;  // set from outside; the larger it is, the more doors are sure to hold a prize

    // round state: 0 = waiting, 1..2 = door opening, 3 = result sound, 5 = add the prize, 7 = settle
    private static int  state    = 0;
    private static int  selected = 0;         // selected door (0..4)
    private static int[] revealed   = new int[5];    // whether each door is open: 0 = closed, 1 = opening, 2 = open
    // each door's result: [i][0] = prize tier (0 = none, 1..4 by multiplier, 5 = special door), [i][1] = multiplier
    private static int[][] doorKinds = new int[5][2];
    private static int[][] hitAreas  = new int[5][2];
    // left and right edge of each door's touch area: [i][0] = left, [i][1] = right

    public static void setUp() {
        // j starts at 4 and drops by one for each prize door assigned, so 4 - j counts prizes so
        // far.
        int j = 4;
        for (int i = 0; i < 4; i++) {
            doorKinds[i][0] = -1;
            doorKinds[i][1] = 0;
        }

        // multiplier cap = balance / (bet per line × lines) / 3, at most 30
        int doorMult = (int)Bank.balance / (Bank.betPerLine * Bank.lines) / 3;
        if (doorMult > 30) {
            doorMult = 30;
        }

        // a random multiplier for each door
        for (int i = 0; i < 5; i++) {
            doorKinds[i][0] = 0;
            doorKinds[i][1] = 0;

            if (doorMult > 0) {
                doorKinds[i][1] = MainCanvas.random.nextInt(doorMult);
                j--;
                if (doorKinds[i][1] == 0) {
                    j++;
                }
            }

            // force a prize on this door when needed (at least 1x)
            if (j > 4 - prizeCount && doorMult > 0 && doorKinds[i][1] == 0) {
                doorKinds[i][1] = MainCanvas.random.nextInt(doorMult) + 1;
                j--;
            }

            // tier by multiplier
            if (doorKinds[i][1] > 0) {
                doorKinds[i][0] = 1;
            }

            if (doorKinds[i][1] > 5) {
                doorKinds[i][0] = 2;
            }

            if (doorKinds[i][1] > 10) {
                doorKinds[i][0] = 3;
            }

            if (doorKinds[i][1] > 20) {
                doorKinds[i][0] = 4;
            }
        }

        // a 50% chance that one of the first four doors becomes the special door (tier 5, no prize)
        if (MainCanvas.random.nextInt(2) == 0) {
            // Only doors 0..3 can become special, and this can replace a prize forced above.
            int quitIdx = MainCanvas.random.nextInt(4);
            doorKinds[quitIdx][1] = 0;
            doorKinds[quitIdx][0] = 5;
        }

        // close all doors
        for (int i = 0; i < 5; i++) {
            revealed[i] = 0;
        }

        state    = 0;
        total = 0;
        selected = 0;

        // door and prize images loaded on first use
        if (doorImages == null) {
            doorImages = new Image[9];
            for (int i = 0; i < 9; i++) {
                doorImages[i] = Image.createImage(DataLoader.getImage(new StringBuffer().append("door").append(Integer.toString(i)).toString()));
            }
        }

        if (prizeImages == null) {
            prizeImages = new Image[6];
            for (int k = 0; k < 6; k++) {
                prizeImages[k] = Image.createImage(DataLoader.getImage(new StringBuffer().append("bprz").append(Integer.toString(k)).toString()));
            }
        }

    }

    private static void release() {
        SceneSprites.releaseBabrImage();
        doorImages   = null;
        prizeImages = null;
    }

    /**
     * setUp must have run since the last release, which nulls the images drawn here.
     */
    public static void paint(Graphics g, int screenW) {
        if (SceneSprites.digitImage == null) {
            SceneSprites.digitImage = Image.createImage(DataLoader.getImage("cfsy"));
        }

        // the five doors (staggered)
        int doorX    = screenW / 2 - 115;
        int doorY    = SceneSprites.spareCounter + 70;
        for (int idx = 0; idx < 5; idx++) {
            g.drawImage(doorImages[0], doorX, doorY, Graphics.TOP|Graphics.LEFT);
            g.drawImage(prizeImages[doorKinds[idx][0]], doorX + 24, doorY + 42, Graphics.BOTTOM|Graphics.HCENTER);
            // door state: 0 = closed, 1 = opening frame by frame, 2 = open
            switch (revealed[idx]) {
            case 0:
                g.drawImage(doorImages[1], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                g.drawImage(doorImages[2], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                break;

            case 1:
                switch (GameClock.frame) {
                case 0:
                    g.drawImage(doorImages[1], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(doorImages[2], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                    break;

                case 1:
                    g.drawImage(doorImages[1], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(doorImages[2], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                    break;

                case 2:
                    g.drawImage(doorImages[3], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(doorImages[4], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                    break;

                case 3:
                    g.drawImage(doorImages[3], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(doorImages[4], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                    break;

                case 4:
                    g.drawImage(doorImages[5], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(doorImages[6], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                    break;

                case 5:
                    g.drawImage(doorImages[5], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(doorImages[6], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                    break;

                case 6:
                    g.drawImage(doorImages[7], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(doorImages[8], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                    break;

                case 7:
                    g.drawImage(doorImages[7], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(doorImages[8], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                    break;
                }

                // once the opening animation has played, the door counts as open and state 3 plays the result
                if (GameClock.frame >= 6) {
                    revealed[idx] = 2;
                    state  = 3;
                }
                break;

            case 2:
                // open: the last frame
                g.drawImage(doorImages[7], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                g.drawImage(doorImages[8], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                break;
            }

            // the prize amount over the selected door once it is open and holds one
            if (state > 0 && revealed[idx] >= 2 && doorKinds[idx][1] > 0 && selected == idx) {
                char[] mulDigits = Integer.toString(doorKinds[idx][1] * Bank.betPerLine * Bank.lines).toCharArray();
                // Digits are centred on the door midpoint, 23 pixels in. Two digits start 17
                // pixels left of it.
                int digitX = doorX + 23 - mulDigits.length * 17 / 2;
                for (int d = 0; d < mulDigits.length; d++) {
                    g.drawRegion(SceneSprites.digitImage, (mulDigits[d] - 48) << 4, 0, 16, 26, Sprite.TRANS_NONE, digitX + d * 17, doorY, Graphics.BOTTOM|Graphics.LEFT);
                }
            }

            // the door's touch range (for pointer hits)
            hitAreas[idx][0] = doorX;
            // The width of 46 equals the door step, so the touch columns tile without gaps.
            hitAreas[idx][1] = doorX + 46;

            // while waiting, babb images beside the selected door: babb0 while it is closed
            if (selected == idx && state <= 0) {
                if (revealed[idx] == 0) {
                    g.drawImage(DataLoader.getImage("babb0"), doorX - 16, SceneSprites.spareCounter + 120, Graphics.TOP|Graphics.LEFT);
                } else {
                    g.drawImage(DataLoader.getImage("babb1"), doorX - 10, SceneSprites.spareCounter + 138, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(DataLoader.getImage("babb2"), doorX + 26, SceneSprites.spareCounter + 172, Graphics.TOP|Graphics.LEFT);
                }
            }

            // babb1 and babb2 while the door opens
            if (selected == idx && state == 1) {
                g.drawImage(DataLoader.getImage("babb1"), doorX - 10, SceneSprites.spareCounter + 138, Graphics.TOP|Graphics.LEFT);
                g.drawImage(DataLoader.getImage("babb2"), doorX + 26, SceneSprites.spareCounter + 172, Graphics.TOP|Graphics.LEFT);
            }

            // result phase: babb2 for a prize, babb3 for none
            if (selected == idx && state > 1) {
                g.drawImage(DataLoader.getImage("babb1"), doorX - 10, SceneSprites.spareCounter + 138, Graphics.TOP|Graphics.LEFT);
                if (doorKinds[idx][1] > 0) {
                    g.drawImage(DataLoader.getImage("babb2"), doorX + 26, SceneSprites.spareCounter + 172, Graphics.TOP|Graphics.LEFT);
                } else {
                    g.drawImage(DataLoader.getImage("babb3"), doorX + 22, SceneSprites.spareCounter + 165, Graphics.TOP|Graphics.LEFT);
                }
            }

            doorX += 46;

            // neighbouring doors alternate in y by 16
            if (doorY == SceneSprites.spareCounter + 70) {
                doorY = SceneSprites.spareCounter + 86;
            } else {
                doorY = SceneSprites.spareCounter + 70;
            }
        }

        // the cat
        SceneSprites.drawCat(g, screenW / 2 - 38, SceneSprites.spareCounter + 14);

        // the score panel
        SceneSprites.drawScorePanel(g, 2, screenW);

        // state machine
        switch (state) {
        case 1:
            // This is set after the doors are drawn, so the first state-1 paint still shows the
            // door closed.
            revealed[selected] = 1;
            break;

        case 3:
            if (doorKinds[selected][0] > 0) {
                Alerts.play(9, 81);
            } else {
                Alerts.play(9, 58);
            }
            state = 4;
            break;

        case 5:
            // Adds lines × bet per line × door multiplier to total and removes rate percent of that
            // from Bank.balance. With 100, 6 and rate 50, total gains 600 and the balance drops by
            // 300.0.
            total = total + Bank.betPerLine * Bank.lines * doorKinds[selected][1];
            Bank.balance = Bank.balance - ((double) (Bank.betPerLine * Bank.lines * doorKinds[selected][1]) * Bank.rate / 100.0);
            state = 6;
            break;
        }

        // empty door: add the winnings and go back
        if (state == 7 && doorKinds[selected][0] == 0) {
            Bet.pendingWin += total;
            release();
            prizeCount = 0;
            System.gc();
            MainCanvas.state = 3;
        }

        // end the round once all five doors are open with prizes, or the special door is opened
        if (state == 7) {
            int doneCount = 0;
            for (int i = 0; i < 5; i++) {
                if (revealed[i] > 0 && doorKinds[i][0] > 0) {
                    doneCount++;
                }
            }

            // A selected empty door can never meet this test, so the two exits never both run.
            if (doneCount == 5 || doorKinds[selected][0] == 5) {
                Bet.pendingWin += total;
                release();
                System.gc();
                TableScreen.resetGame();
                MainCanvas.state = 6;
            }
        }

        if (state > 0 && GameClock.frame >= 7) {
            state++;
        }
        if (state > 7) {
            state = 0;
        }
    }

    public static void handleKey(int keyCode) {
        if (state == 0) {
            if (keyCode == -5) {
                if (revealed[selected] == 0) {
                    // When total exceeds one and a half times the integer balance (1000 gives
                    // 1500), the chosen door is emptied before it opens.
                    if (total > (int)Bank.balance * 3 / 2) {
                        doorKinds[selected][0] = 0;
                        doorKinds[selected][1] = 0;
                    }

                    // The special door cannot end a round in which nothing has been won. It opens
                    // as a plain empty door.
                    if (total == 0 && doorKinds[selected][0] == 5) {
                        doorKinds[selected][0] = 0;
                        doorKinds[selected][1] = 0;
                    }
                    state    = 1;
                    GameClock.frame = 0;
                }
            }

            if (keyCode == -3) {
                if (selected > 0) {
                    selected--;
                    GameClock.frame = 0;
                }
            }

            if (keyCode == -4) {
                if (selected < 4) {
                    selected++;
                    GameClock.frame = 0;
                }
            }
        }

        // the cross goes back
        if (keyCode == -7) {
            release();
            prizeCount = 0;
            System.gc();
            MainCanvas.state = 3;
        }
    }

    public static void handlePointer(int px, int py) {
        int wasSelected = selected;
        if (state == 0) {
            for (int i = 0; i < 5; i++) {
                // Only x is tested, so a tap anywhere in a door's column, including the bottom
                // bar, selects that door first.
                if (px > hitAreas[i][0] && px < hitAreas[i][1]) {
                    selected = i;
                    if (wasSelected == selected) {
                        handleKey(-5);
                    }
                    break;
                }
            }
        }

        // taps on the bottom bar
        if (py >= MainCanvas.screenHeight - 40) {
            if (px > MainCanvas.screenWidth - 80) {
                handleKey(-7);
            }
        }
    }
}
