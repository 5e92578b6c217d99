/*
 * Draws two idle animations and the three-box score panel at the top of the screen. drawBabr and
 * drawCat each run a small state machine. In state 0 they show a resting pose, and once their
 * timer exceeds 10, a 1-in-20 roll on each call starts an eight-frame sequence keyed on
 * GameClock.frame. Starting a sequence resets that shared counter to 0, so every other reader of
 * it restarts too. drawScorePanel loads the panel sheet on first use, lays out three boxes for the
 * given width, fills them from Bank, Bet and the mini-game classes according to mode, and returns
 * the y just below the panel.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SceneSprites {
   /**
    * Panel sprite sheet: box frame halves in rows 0 to 11, labels in rows 12 to 19, and 7 px wide
    * digit glyphs from row 20, with digit d at column d * 7. It is created on the first
    * drawScorePanel call.
    */
   public static Image fontImage = null;
   /**
    * Large digit sheet with 16 px glyphs, read by TableScreen. It is not assigned anywhere in this
    * class, so it has to be set before a table result is drawn.
    */
   public static Image digitImage = null;
   /**
    * 0 is idle, and 1 and 2 are the two eight-frame sequences. drawBabr returns it to 0 on frame 7
    * of either sequence.
    */
   public static int babrState = 0;
   /**
    * Only compared and reset here. A sequence can start only after this exceeds 10, and both the
    * start and the end of a sequence set it back to 0.
    */
   public static int babrTimer = 0;
   /**
    * 0 is idle, and 1 and 2 are the two cat sequences. It is private, so only the roll in drawCat
    * can start one.
    */
   private static int catState = 0;
   public static int catTimer = 0;
   public static int spareCounter = 0;
   /**
    * Cached copy of the babr0 base image. It is made on the first drawBabr call and dropped by
    * releaseBabrImage, so the next draw loads it again.
    */
   private static Image babrImage = null;

   public static void releaseBabrImage() {
      babrImage = null;
   }

   /**
    * Draws the cached base at (x, y), then an overlay 19 px lower chosen by babrState and
    * GameClock.frame. In state 0 the overlay appears only on frames 2, 3, 6 and 7, so it is on for
    * two frames twice in each eight-frame cycle.
    */
   public static void drawBabr(Graphics g, int x, int y) {
      if(babrImage == null) {
         babrImage = Image.createImage(DataLoader.getImage("babr0"));
      }

      g.drawImage(babrImage, x, y, Graphics.TOP | Graphics.LEFT);
      switch(babrState) {
      case 0:
         switch(GameClock.frame) {
         case 2:
            g.drawImage(DataLoader.getImage("babr1"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 3:
            g.drawImage(DataLoader.getImage("babr1"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 6:
            g.drawImage(DataLoader.getImage("babr1"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 7:
            g.drawImage(DataLoader.getImage("babr1"), x, y + 19, Graphics.TOP | Graphics.LEFT);
         }

         // The roll happens after this call's idle frame has been drawn, so the sequence's frame 0
         // shows on the next call. Resetting the shared counter is what makes the sequence begin
         // at its frame 0.
         if(babrTimer > 10 && MainCanvas.random.nextInt(20) == 0) {
            babrState = 1;
            babrTimer = 0;
            GameClock.frame = 0;
         }
         break;
      case 1:
         // Sequence babr2, babr3, babr4, babr4, babr3, babr2, babr2, babr2 over frames 0 to 7.
         switch(GameClock.frame) {
         case 0:
            g.drawImage(DataLoader.getImage("babr2"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 1:
            g.drawImage(DataLoader.getImage("babr3"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            g.drawImage(DataLoader.getImage("babr4"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 3:
            g.drawImage(DataLoader.getImage("babr4"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            g.drawImage(DataLoader.getImage("babr3"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 5:
            g.drawImage(DataLoader.getImage("babr2"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 6:
            g.drawImage(DataLoader.getImage("babr2"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 7:
            g.drawImage(DataLoader.getImage("babr2"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            // Frame 7 is drawn first and then ends the sequence, so the next call is idle again
            // and must wait for the timer to pass 10 once more.
            babrState = 0;
            babrTimer = 0;
         }
         break;
      // Same shape as state 1 but holds babr5 for frames 2 to 5. No code in this class sets state
      // 2, so this sequence runs only when babrState is set to 2 from outside.
      case 2:
         switch(GameClock.frame) {
         case 0:
            g.drawImage(DataLoader.getImage("babr2"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 1:
            g.drawImage(DataLoader.getImage("babr3"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            g.drawImage(DataLoader.getImage("babr5"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 3:
            g.drawImage(DataLoader.getImage("babr5"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            g.drawImage(DataLoader.getImage("babr5"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 5:
            g.drawImage(DataLoader.getImage("babr5"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 6:
            g.drawImage(DataLoader.getImage("babr3"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            break;
         case 7:
            g.drawImage(DataLoader.getImage("babr2"), x, y + 19, Graphics.TOP | Graphics.LEFT);
            babrState = 0;
            babrTimer = 0;
         }
      }

   }

   /**
    * Always draws cat0 at (x, y). A sequence frame is drawn on top, offset by (3, 6), only while
    * catState is 1 or 2.
    */
   public static void drawCat(Graphics g, int x, int y) {
      g.drawImage(DataLoader.getImage("cat0"), x, y, Graphics.TOP | Graphics.LEFT);
      // Two separate rolls. The first starts sequence 1 when it gives 0, a 1 in 20 chance. Only if
      // that failed can the second start sequence 2 when it gives 1; the catState check keeps a
      // sequence 1 that has just started from being overwritten.
      if(catTimer > 10 && catState == 0) {
         if(MainCanvas.random.nextInt(20) == 0) {
            catState = 1;
            catTimer = 0;
            GameClock.frame = 0;
         }

         if(MainCanvas.random.nextInt(20) == 1 && catState == 0) {
            catState = 2;
            catTimer = 0;
            GameClock.frame = 0;
         }
      }

      switch(catState) {
      case 1:
         // cat1, then cat2 for frames 1 to 6, then cat1. The returns simply end the method, since
         // nothing follows this switch.
         switch(GameClock.frame) {
         case 0:
            g.drawImage(DataLoader.getImage("cat1"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            return;
         case 1:
            g.drawImage(DataLoader.getImage("cat2"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            return;
         case 2:
            g.drawImage(DataLoader.getImage("cat2"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            return;
         case 3:
            g.drawImage(DataLoader.getImage("cat2"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            return;
         case 4:
            g.drawImage(DataLoader.getImage("cat2"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            return;
         case 5:
            g.drawImage(DataLoader.getImage("cat2"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            return;
         case 6:
            g.drawImage(DataLoader.getImage("cat2"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            return;
         case 7:
            g.drawImage(DataLoader.getImage("cat1"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            catState = 0;
            catTimer = 0;
            return;
         default:
            return;
         }
      case 2:
         // cat1, cat2, then cat3 for frames 2 to 5, then cat2 and cat1.
         switch(GameClock.frame) {
         case 0:
            g.drawImage(DataLoader.getImage("cat1"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            break;
         case 1:
            g.drawImage(DataLoader.getImage("cat2"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            break;
         case 2:
            g.drawImage(DataLoader.getImage("cat3"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            break;
         case 3:
            g.drawImage(DataLoader.getImage("cat3"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            break;
         case 4:
            g.drawImage(DataLoader.getImage("cat3"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            break;
         case 5:
            g.drawImage(DataLoader.getImage("cat3"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            break;
         case 6:
            g.drawImage(DataLoader.getImage("cat2"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            break;
         // As in drawBabr, the last frame is drawn before the state goes back to idle.
         case 7:
            g.drawImage(DataLoader.getImage("cat1"), x + 3, y + 6, Graphics.TOP | Graphics.LEFT);
            catState = 0;
            catTimer = 0;
         }
      }

   }

   /**
    * Draws three 100 x 24 boxes, each with a label and a right-aligned number, and returns the y
    * below them: 32 for the one-row layout and 58 for the narrow two-row one. Modes 0 to 3 choose
    * what fills the first two boxes, the third always shows the balance, and any other mode draws
    * empty frames.
    */
   public static int drawScorePanel(Graphics g, int mode, int width) {
      int[] boxX = new int[3];
      int[] boxY = new int[3];
      if(fontImage == null) {
         fontImage = Image.createImage(DataLoader.getImage("tinf"));
      }

      // The clamp writes back into Bank.balance itself, not only into the displayed copy, which
      // keeps the number to at most six digits in its box.
      if(Bank.balance > 999999) {
         Bank.balance = 999999;
      }

      // The glyph lookups below use char - 48 as the digit, so these strings are expected to
      // contain only the characters 0 to 9.
      char[] balanceDigits = Integer.toString((int) Bank.balance).toCharArray();
      char[] stakeDigits = Integer.toString(Bank.lines * Bank.betPerLine).toCharArray();
      char[] betDigits = Integer.toString(Bet.amount).toCharArray();
      char[] shellDigits = Integer.toString(ShellGame.winnings).toCharArray();
      char[] doorDigits = Integer.toString(DoorGame.total).toCharArray();
      char[] tableDigits = Integer.toString(TableScreen.lastWin).toCharArray();
      // One row, with equal gaps of (width - 300) / 4 before, between and after the boxes. At
      // width 360 the gap is 15 and the boxes start at 15, 130 and 245.
      boxX[0] = (width - 300) / 4;
      boxY[0] = 4;
      boxX[1] = boxX[0] + 100 + (width - 300) / 4;
      boxY[1] = boxY[0];
      boxX[2] = boxX[1] + 100 + (width - 300) / 4;
      boxY[2] = boxY[0];
      // Below 300 px three boxes no longer fit in a row. At width 240 the gap is (240 - 200) / 3 =
      // 13, so the top boxes start at 13 and 126, and the third starts at x 70, y 30.
      if(width / 3 < 100) {
         // narrow screen: two boxes in the first row, the third centred below
         boxX[0] = (width - 200) / 3;
         boxY[0] = 4;
         boxX[1] = boxX[0] + 100 + (width - 200) / 3;
         boxY[1] = boxY[0];
         boxX[2] = width / 2 - 50;
         boxY[2] = 30;
      }

      // box frames: the lower half is the upper half flipped vertically
      for(int n = 0; n < 3; ++n) {
         // The left half comes from column 0 and the right half from column 66 of the sheet, each
         // 50 x 12, and they meet at box x + 50.
         g.drawRegion(fontImage, 0, 0, 50, 12, Sprite.TRANS_NONE, boxX[n], boxY[n], Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 66, 0, 50, 12, Sprite.TRANS_NONE, boxX[n] + 50, boxY[n], Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 0, 0, 50, 12, Sprite.TRANS_MIRROR_ROT180, boxX[n], boxY[n] + 12, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 66, 0, 50, 12, Sprite.TRANS_MIRROR_ROT180, boxX[n] + 50, boxY[n] + 12, Graphics.TOP | Graphics.LEFT);
      }

      switch(mode) {
      // Mode 0: stake, then the bet or the line count, then the balance.
      case 0:
         g.drawRegion(fontImage, 22, 12, 26, 8, Sprite.TRANS_NONE, boxX[0] + 9, boxY[0] + 8, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 49, 12, 15, 8, Sprite.TRANS_NONE, boxX[0] + 38, boxY[0] + 8, Graphics.TOP | Graphics.LEFT);
         // Right-aligns the number so that it ends at box x + 90. A stake of 45 has two digits, so
         // it starts at x + 76, with glyphs at 76 and 83.
         boxX[0] = boxX[0] + 90 - stakeDigits.length * 7;

         for(int n = 0; n < stakeDigits.length; ++n) {
            g.drawRegion(fontImage, (stakeDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[0] + n * 7, boxY[0] + 6, Graphics.TOP | Graphics.LEFT);
         }

         // With no bet placed, the middle box shows a label and one glyph picked by the line count
         // instead of a number.
         if(Bet.amount > 0) {
            g.drawRegion(fontImage, 22, 12, 26, 8, Sprite.TRANS_NONE, boxX[1] + 9, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(fontImage, 65, 12, 13, 8, Sprite.TRANS_NONE, boxX[1] + 38, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
            boxX[1] = boxX[1] + 90 - betDigits.length * 7;

            for(int n = 0; n < betDigits.length; ++n) {
               g.drawRegion(fontImage, (betDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[1] + n * 7, boxY[1] + 6, Graphics.TOP | Graphics.LEFT);
            }
         } else {
            g.drawRegion(fontImage, 44, 12, 4, 8, Sprite.TRANS_NONE, boxX[1] + 9, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(fontImage, 71, 12, 7, 8, Sprite.TRANS_NONE, boxX[1] + 14, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
            g.drawRegion(fontImage, 112, 12, 4, 8, Sprite.TRANS_NONE, boxX[1] + 22, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
            int digitX = 70;
            switch(Bank.lines) {
            case 1:
               digitX = 70;
               break;
            case 3:
               digitX = 77;
               break;
            case 5:
               digitX = 84;
               break;
            case 7:
               digitX = 91;
               break;
            case 9:
               digitX = 98;
            }

            // Placed at box x + 83, the same spot as the last digit of a right-aligned number.
            g.drawRegion(fontImage, digitX, 20, 7, 12, Sprite.TRANS_NONE, boxX[1] + 83, boxY[1] + 6, Graphics.TOP | Graphics.LEFT);
         }

         g.drawRegion(fontImage, 0, 12, 27, 8, Sprite.TRANS_NONE, boxX[2] + 9, boxY[2] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[2] = boxX[2] + 90 - balanceDigits.length * 7;

         for(int n = 0; n < balanceDigits.length; ++n) {
            g.drawRegion(fontImage, (balanceDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[2] + n * 7, boxY[2] + 6, Graphics.TOP | Graphics.LEFT);
         }
         break;
      // Mode 1: bet, then ShellGame.winnings, then the balance.
      case 1:
         g.drawRegion(fontImage, 71, 12, 23, 8, Sprite.TRANS_NONE, boxX[0] + 9, boxY[0] + 8, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 65, 12, 13, 8, Sprite.TRANS_NONE, boxX[0] + 35, boxY[0] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[0] = boxX[0] + 90 - betDigits.length * 7;

         for(int n = 0; n < betDigits.length; ++n) {
            g.drawRegion(fontImage, (betDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[0] + n * 7, boxY[0] + 6, Graphics.TOP | Graphics.LEFT);
         }

         g.drawRegion(fontImage, 95, 12, 21, 8, Sprite.TRANS_NONE, boxX[1] + 9, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 65, 12, 13, 8, Sprite.TRANS_NONE, boxX[1] + 33, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[1] = boxX[1] + 90 - shellDigits.length * 7;

         for(int n = 0; n < shellDigits.length; ++n) {
            g.drawRegion(fontImage, (shellDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[1] + n * 7, boxY[1] + 6, Graphics.TOP | Graphics.LEFT);
         }

         g.drawRegion(fontImage, 0, 12, 27, 8, Sprite.TRANS_NONE, boxX[2] + 9, boxY[2] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[2] = boxX[2] + 90 - balanceDigits.length * 7;

         for(int n = 0; n < balanceDigits.length; ++n) {
            g.drawRegion(fontImage, (balanceDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[2] + n * 7, boxY[2] + 6, Graphics.TOP | Graphics.LEFT);
         }
         break;
      // Mode 2: stake, then DoorGame.total, then the balance.
      case 2:
         g.drawRegion(fontImage, 22, 12, 26, 8, Sprite.TRANS_NONE, boxX[0] + 9, boxY[0] + 8, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 49, 12, 15, 8, Sprite.TRANS_NONE, boxX[0] + 38, boxY[0] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[0] = boxX[0] + 90 - stakeDigits.length * 7;

         for(int n = 0; n < stakeDigits.length; ++n) {
            g.drawRegion(fontImage, (stakeDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[0] + n * 7, boxY[0] + 6, Graphics.TOP | Graphics.LEFT);
         }

         g.drawRegion(fontImage, 95, 12, 21, 8, Sprite.TRANS_NONE, boxX[1] + 9, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 65, 12, 13, 8, Sprite.TRANS_NONE, boxX[1] + 33, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[1] = boxX[1] + 90 - doorDigits.length * 7;

         for(int n = 0; n < doorDigits.length; ++n) {
            g.drawRegion(fontImage, (doorDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[1] + n * 7, boxY[1] + 6, Graphics.TOP | Graphics.LEFT);
         }

         g.drawRegion(fontImage, 0, 12, 27, 8, Sprite.TRANS_NONE, boxX[2] + 9, boxY[2] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[2] = boxX[2] + 90 - balanceDigits.length * 7;

         for(int n = 0; n < balanceDigits.length; ++n) {
            g.drawRegion(fontImage, (balanceDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[2] + n * 7, boxY[2] + 6, Graphics.TOP | Graphics.LEFT);
         }
         break;
      // Mode 3, the one TableScreen uses: bet, then TableScreen.lastWin, then the balance.
      case 3:
         g.drawRegion(fontImage, 22, 12, 26, 8, Sprite.TRANS_NONE, boxX[0] + 9, boxY[0] + 8, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 65, 12, 13, 8, Sprite.TRANS_NONE, boxX[0] + 38, boxY[0] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[0] = boxX[0] + 90 - betDigits.length * 7;

         for(int n = 0; n < betDigits.length; ++n) {
            g.drawRegion(fontImage, (betDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[0] + n * 7, boxY[0] + 6, Graphics.TOP | Graphics.LEFT);
         }

         g.drawRegion(fontImage, 95, 12, 21, 8, Sprite.TRANS_NONE, boxX[1] + 9, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(fontImage, 65, 12, 13, 8, Sprite.TRANS_NONE, boxX[1] + 33, boxY[1] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[1] = boxX[1] + 90 - tableDigits.length * 7;

         for(int n = 0; n < tableDigits.length; ++n) {
            g.drawRegion(fontImage, (tableDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[1] + n * 7, boxY[1] + 6, Graphics.TOP | Graphics.LEFT);
         }

         g.drawRegion(fontImage, 0, 12, 27, 8, Sprite.TRANS_NONE, boxX[2] + 9, boxY[2] + 8, Graphics.TOP | Graphics.LEFT);
         boxX[2] = boxX[2] + 90 - balanceDigits.length * 7;

         for(int n = 0; n < balanceDigits.length; ++n) {
            g.drawRegion(fontImage, (balanceDigits[n] - 48) * 7, 20, 7, 12, Sprite.TRANS_NONE, boxX[2] + n * 7, boxY[2] + 6, Graphics.TOP | Graphics.LEFT);
         }
      }

      // boxY[2] is 4 in the one-row layout and 30 in the narrow one. Adding the 24 px box height
      // plus 4 px gives the y below the panel.
      return boxY[2] + 28;
   }
}
