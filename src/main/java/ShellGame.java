/*
 * Runs a higher-card round. setUp deals a target card and four face-down candidates. handleKey and
 * handlePointer move the pick among slots 2..5 and start a reveal. paint draws the table every
 * frame and drives the round's state machine from GameClock.frame. Card values, names, images,
 * positions and state are static and shared by all methods, so setUp must run before paint. paint
 * must also run once before a tap can match a card. A round ends either back at MainCanvas.state 3
 * or, when the pick beats the target, in a fresh deal with winnings doubled.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ShellGame {

    private static Image[]  cardImages    = null;
    private static Image[]  buttonImages  = null;
    public  static int      winnings      = 0;   // the amount at stake in this round
    private static int[]    cardValues    = new int[6];  // [0] unused, [1] = target card, [2..5] = values of the four candidates
    private static int      selected      = 3;   // selected candidate slot (2..5, starts at 3)
    // round state: 0 = waiting, 1..2 = turn the picked card, 3 = compare, 4 = tie redeal, 5..6 = show the result, 7 = settle
    private static int      state         = 0;
    private static String[] cardNames     = new String[6];  // picture name of each card: "c0"/"c1" + suit + value
    /**
     * Filled by paint each frame and read by handlePointer as the top-left corner of a 40 by 60
     * hit box.
     */
    private static int[][]  cardPositions = new int[6][2];  // drawing position of each card [card][x/y]

    /**
     * Deals a new round and reloads every card image, but keeps winnings, so a call after a win
     * carries the doubled stake into the new deal.
     */
    public static void setUp() {
        if (cardImages == null) {
            cardImages = new Image[6];
        }

        for (int i = 0; i < 6; i++) {
            // Zero marks a slot as unfilled for the retry loop and fill loop below; every dealt
            // value is at least 2.
            cardValues[i] = 0;
        }

        // [0] holds a face-down card (the shared back picture)
        if (Bet.betLevel == 40) {
            cardImages[0] = Image.createImage(DataLoader.getPic("c_bk0"));
        } else {
            cardImages[0] = Image.createImage(DataLoader.getPic("c_bk1"));
        }

        // a random target card goes to [1] (value 3..13)
        cardValues[1] = MainCanvas.random.nextInt(11) + 3;

        // one random slot of [2]..[5] gets a card not lower than the target
        cardValues[MainCanvas.random.nextInt(4) + 2] =
            MainCanvas.random.nextInt(15 - cardValues[1]) + cardValues[1];

        // another free slot gets a card of random value (2..14)
        int i;
        // The slot filled above got t..14 from nextInt(15 - t) + t, e.g. target 13 gives 13 or 14;
        // this loop retries until it hits one of the three slots still at zero.
        do {
            i = MainCanvas.random.nextInt(4) + 2;
        } while (cardValues[i] != 0);
        // This card can land above, below or equal to the target; an equal pick later makes paint
        // redeal.
        cardValues[i] = MainCanvas.random.nextInt(13) + 2;

        // the remaining slots get cards lower than the target
        for (int j = 2; j < 6; j++) {
            if (cardValues[j] == 0) {
                // nextInt(t - 2) + 2 gives 2..t-1: target 3 gives bound 1 and card 2, target 13
                // gives 2..12. At least two candidates therefore sit below the target.
                cardValues[j] = MainCanvas.random.nextInt(cardValues[1] - 2) + 2;
            }
        }

        // the target card's picture name: "c0"/"c1" + suit (1..4) + value
        if (Bet.betLevel == 40) {
            // The suit 1..4 and the value are appended as decimal text, e.g. c1 + 3 + 12 gives
            // c1312.
            cardNames[1] = new StringBuffer().append("c0").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[1])).toString();
        } else {
            cardNames[1] = new StringBuffer().append("c1").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[1])).toString();
        }
        cardImages[1] = Image.createImage(DataLoader.getPic(cardNames[1]));

        // load the candidates; [2] must differ in picture from [1] (different names, different pictures)
        do {
            // intern() makes == compare contents, so the suit is redrawn until the name differs
            // from the target's; an equal value with another suit passes.
            if (Bet.betLevel == 40) {
                cardNames[2] = new StringBuffer().append("c0").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[2])).toString();
            } else {
                cardNames[2] = new StringBuffer().append("c1").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[2])).toString();
            }
        } while (cardNames[2].intern() == cardNames[1].intern());
        cardImages[2] = Image.createImage(DataLoader.getPic(cardNames[2]));

        // candidate [3], different from [1] and [2]
        do {
            // The same retry, now against both earlier names; slots 4 and 5 extend the check to
            // every earlier card, so all five pictures differ.
            if (Bet.betLevel == 40) {
                cardNames[3] = new StringBuffer().append("c0").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[3])).toString();
            } else {
                cardNames[3] = new StringBuffer().append("c1").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[3])).toString();
            }
        } while (cardNames[3].intern() == cardNames[1].intern() || cardNames[3].intern() == cardNames[2].intern());
        cardImages[3] = Image.createImage(DataLoader.getPic(cardNames[3]));

        // candidate [4], different from all before it
        do {
            if (Bet.betLevel == 40) {
                cardNames[4] = new StringBuffer().append("c0").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[4])).toString();
            } else {
                cardNames[4] = new StringBuffer().append("c1").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[4])).toString();
            }
        } while (cardNames[4].intern() == cardNames[1].intern() || cardNames[4].intern() == cardNames[2].intern() || cardNames[4].intern() == cardNames[3].intern());
        cardImages[4] = Image.createImage(DataLoader.getPic(cardNames[4]));

        // candidate [5], different from all before it
        do {
            if (Bet.betLevel == 40) {
                cardNames[5] = new StringBuffer().append("c0").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[5])).toString();
            } else {
                cardNames[5] = new StringBuffer().append("c1").append(Integer.toString(MainCanvas.random.nextInt(4) + 1)).append(Integer.toString(cardValues[5])).toString();
            }
        } while (cardNames[5].intern() == cardNames[1].intern() || cardNames[5].intern() == cardNames[2].intern() || cardNames[5].intern() == cardNames[3].intern() || cardNames[5].intern() == cardNames[4].intern());
        cardImages[5] = Image.createImage(DataLoader.getPic(cardNames[5]));

        // Leaves the round waiting for a new pick even when called from paint's tie or win
        // branches.
        state = 0;
        selected = 3;
    }

    /**
     * Drops the image arrays so setUp and paint reload them; both callers then switch to
     * MainCanvas.state 3.
     */
    private static void release() {
        cardImages   = null;
        buttonImages = null;
        SceneSprites.releaseBabrImage();
    }

    public static void paint(Graphics g, int screenW, int screenH) {
        int panelY = SceneSprites.drawScorePanel(g, 1, screenW);
        // The screenH / 40 gap gives 8 px on a 320-pixel-high screen.
        int tableY = panelY + screenH / 40;  // top of the card table area

        // marker images loaded on first use (dealr, pick)
        if (buttonImages == null) {
            buttonImages = new Image[2];
            buttonImages[ 0 ] = Image.createImage(DataLoader.getImage("dealr"));
            buttonImages[ 1 ] = Image.createImage(DataLoader.getImage("pick"));
        }
        if (SceneSprites.digitImage == null) {
            SceneSprites.digitImage = Image.createImage(DataLoader.getImage("cfsy"));
        }

        // the table base (cloth)
        g.setColor(0, 116, 40);
        // The table height follows Bet.betLevel: 40 gives 130 px.
        g.fillRect(4, tableY, screenW - 9, Bet.betLevel * 3 + 10);
        g.setColor(240, 160, 40);
        g.drawRect(4, tableY, screenW - 9, Bet.betLevel * 3 + 10);

        // the "name" image
        g.drawImage(DataLoader.getImage("name"), screenW - screenW / 4, tableY + Bet.betLevel * 3, Graphics.TOP|Graphics.HCENTER);

        // the target card (always shown)
        int centerX = screenW / 2 - (Bet.betLevel + 2) * 5 / 2;
        // The card back's height centres the card row vertically on the table. The x above centres
        // five columns of betLevel + 2 px, e.g. screenW 240 and betLevel 40 give 120 - 105 = 15.
        int centerY = tableY + Bet.betLevel * 3 / 2 - cardImages[0].getHeight() / 2;
        g.drawImage(cardImages[1], centerX, centerY, Graphics.TOP|Graphics.LEFT);
        // dealr marker below the target card
        g.drawImage(buttonImages[0], centerX + Bet.betLevel / 2, centerY + cardImages[1].getHeight() + 2, Graphics.TOP|Graphics.HCENTER);

        // the four candidate cards
        for (int i = 2; i < 6; i++) {
            // Candidate i sits i - 1 columns right of the target; with centerX 15 and betLevel 40
            // the candidates land at 57, 99, 141 and 183.
            cardPositions[i][0] = centerX + (i - 1) * (Bet.betLevel + 2);
            cardPositions[i][1] = centerY;

            // face-down backs first
            if (state <= 1) {
                // States 0 and 1 draw backs; in state 1 the picked card is then painted over its
                // own back.
                g.drawImage(cardImages[0], cardPositions[i][0], cardPositions[i][1], Graphics.TOP|Graphics.LEFT);
            }
            // the picked card turned over
            if (state == 1 && i == selected) {
                g.drawImage(cardImages[i], cardPositions[i][0], cardPositions[i][1], Graphics.TOP|Graphics.LEFT);
            }
            // after that, all cards turned over
            if (state > 1) {
                g.drawImage(cardImages[i], cardPositions[i][0], cardPositions[i][1], Graphics.TOP|Graphics.LEFT);
            }
            // pick marker below the selected card
            if (i == selected) {
                g.drawImage(buttonImages[1], cardPositions[i][0] + Bet.betLevel / 2, cardPositions[i][1] + cardImages[i].getHeight() + 2, Graphics.TOP|Graphics.HCENTER);
            }
        }

        // in the result phase the amount won or the loss mark blinks
        if (state > 4 && GameClock.frame < 4) {
            // The default x, 32 px left of the card centre, is used only by the loss mark.
            int labelX = cardPositions[selected][0] + cardImages[0].getWidth() / 2 - 32;
            int labelY = centerY + cardImages[0].getHeight() / 2;
            if (cardValues[1] < cardValues[selected]) {
                // (c - 48) << 4 turns '0'..'9' into 16-px columns of the digit strip, drawn 17 px
                // apart; winnings 200 gives three digits starting 25 px left of the card centre.
                char[] digits = Integer.toString(winnings).toCharArray();
                labelX = cardPositions[selected][0] + cardImages[0].getWidth() / 2 - digits.length * 17 / 2;
                for (int i = 0; i < digits.length; i++) {
                    g.drawRegion(SceneSprites.digitImage, (digits[i] - 48) << 4, 0, 16, 26, Sprite.TRANS_NONE, labelX + i * 17, labelY, Graphics.VCENTER|Graphics.LEFT);
                }
            }

            if (cardValues[1] > cardValues[selected]) {
                // The loss mark is built from two fixed regions of the same digit strip, the
                // second placed 48 px to the right.
                g.drawRegion(SceneSprites.digitImage, 177, 0, 46, 26, Sprite.TRANS_NONE, labelX, labelY, Graphics.VCENTER|Graphics.LEFT);
                g.drawRegion(SceneSprites.digitImage, 209, 0, 14, 26, Sprite.TRANS_NONE, labelX + 48, labelY, Graphics.VCENTER|Graphics.LEFT);
            }
        }

        // scene characters
        SceneSprites.drawBabr(g, screenW / 2 - 106, SceneSprites.spareCounter + 148);
        SceneSprites.drawCat(g, screenW / 2 - 61, SceneSprites.spareCounter + 176);

        // key hint
        g.drawImage(MainCanvas.keyImages[0], screenW - 4, screenH - 2, Graphics.BOTTOM|Graphics.RIGHT);

        // state machine
        switch (state) {
        // The comparison is resolved at once, without waiting on frame. A higher pick goes to 5
        // and resets frame so the result blinks a full cycle, a tie goes to 4 and a lower pick
        // goes to 5.
        case 3:
            if (cardValues[1] < cardValues[selected]) {
                state = 5;
                SceneSprites.babrState = 2;
                GameClock.frame = 0;
            }
            if (cardValues[1] == cardValues[selected]) {
                state = 4;
            }
            if (cardValues[1] > cardValues[selected]) {
                state = 5;
            }
            break;

        // Tie: redeal with winnings unchanged; the round waits for a new pick.
        case 4:
            setUp();
            state = 0;
            break;

        case 7:
            // Target higher: winnings go into Bank.balance, the pending win is cleared, the bet is
            // unlocked and the screen returns to MainCanvas.state 3.
            if (cardValues[1] > cardValues[selected]) {
                Bank.balance += winnings;
                state = 0;
                release();
                winnings  = 0;
                Bet.pendingWin = 0;
                Bet.betLocked = false;
                System.gc();
                MainCanvas.state = 3;
            }

            // Pick higher: winnings 100 take 100 off the balance, become 200, and a new deal
            // starts at state 0 for another pick.
            if (cardValues[1] < cardValues[selected]) {
                Bank.balance -= winnings;
                winnings <<= 1;
                setUp();
            }
            break;
        }

        // States 1, 2, 5 and 6 each last until frame reaches 7, then step up with frame reset; 3
        // and 4 are settled by the switch above. State 7 always leaves through the switch, to 0.
        if (state > 0 && state != 3 && state != 4 && GameClock.frame >= 7) {
            state++;
            GameClock.frame = 0;
        }
        if (state > 7) {
            state = 0;
        }
    }

    /**
     * Every key is ignored outside state 0. Key -5 starts the reveal, -3 and -4 step the pick
     * within slots 2..5, and -7 leaves.
     */
    public static void handleKey(int keyCode) {
        if (state == 0) {

            if (keyCode == -5) {
                // When winnings exceed the balance's whole part, the four candidates rotate one
                // place, together with their names, until the picked slot holds a card no higher
                // than the target. setUp leaves at least two such cards, so at most four passes
                // run.
                if (winnings > (int) Bank.balance) {
                    int mixType = MainCanvas.random.nextInt(1);
                    int[] shuffledValues = new int[4];
                    String[] shuffledNames  = new String[4];
                    do {
                        shuffledValues[0] = cardValues[2];
                        shuffledValues[1] = cardValues[3];
                        shuffledValues[2] = cardValues[4];
                        shuffledValues[3] = cardValues[5];
                        shuffledNames[0]  = cardNames[2];
                        shuffledNames[1]  = cardNames[3];
                        shuffledNames[2]  = cardNames[4];
                        shuffledNames[3]  = cardNames[5];
                        switch (mixType) {
                        case 0:
                            cardValues[2] = shuffledValues[1];
                            cardValues[3] = shuffledValues[2];
                            cardValues[4] = shuffledValues[3];
                            cardValues[5] = shuffledValues[0];
                            cardNames[2]  = shuffledNames[1];
                            cardNames[3]  = shuffledNames[2];
                            cardNames[4]  = shuffledNames[3];
                            cardNames[5]  = shuffledNames[0];
                            break;

                        case 1:
                            cardValues[2] = shuffledValues[3];
                            cardValues[3] = shuffledValues[0];
                            cardValues[4] = shuffledValues[1];
                            cardValues[5] = shuffledValues[2];
                            cardNames[2]  = shuffledNames[3];
                            cardNames[3]  = shuffledNames[0];
                            cardNames[4]  = shuffledNames[1];
                            cardNames[5]  = shuffledNames[2];
                            break;
                        }
                    } while (cardValues[selected] > cardValues[1]);
                    // Names moved together with values, so every candidate image is reloaded to
                    // match its slot.
                    for (int i = 2; i < 6; i++) {
                        cardImages[i]  = Image.createImage(DataLoader.getPic(cardNames[i]));
                    }
                }

                // The cue is chosen from the outcome before the reveal; a tie plays neither.
                if (cardValues[1] < cardValues[selected]) {
                    Alerts.play(9, 67);
                }

                if (cardValues[1] > cardValues[selected]) {
                    Alerts.play(9, 58);
                }

                // Resetting frame gives state 1 a full cycle before paint advances it.
                state = 1;
                GameClock.frame = 0;
            }

            if (keyCode == -3) {
                if (selected > 2) {
                    selected--;
                    Alerts.play(9, 69);
                    GameClock.frame = 0;
                }
            }

            if (keyCode == -4) {
                if (selected < 5) {
                    selected++;
                    Alerts.play(9, 69);
                    GameClock.frame = 0;
                }
            }

            // Leaving keeps the current winnings as Bet.pendingWin instead of settling them into
            // the balance.
            if (keyCode == -7) {
                state = 0;
                release();
                Bet.pendingWin = winnings;
                winnings = 0;
                Bet.betLocked = false;
                System.gc();
                MainCanvas.state = 3;
            }
        }
    }

    /**
     * A tap selects a card only in state 0; a second tap on the already selected card confirms
     * through handleKey(-5).
     */
    public static void handlePointer(int px, int py) {
        int wasSelected = selected;
        if (state == 0) {
            for (int i = 2; i < 6; i++) {
                if (px > cardPositions[i][0] && px < cardPositions[i][0] + 40 && py > cardPositions[i][1] && py < cardPositions[i][1] + 60) {
                    Alerts.play(9, 69);
                    selected = i;
                    if (wasSelected == selected) {
                        handleKey(-5);
                    }
                    break;
                }
            }
        }

        // The bottom-right 80 by 40 px corner acts as key -7 in any state, but handleKey acts on
        // it only in state 0.
        if (py >= MainCanvas.screenHeight - 40) {
            if (px > MainCanvas.screenWidth - 80) {
                handleKey(-7);
            }
        }
    }
}
