/*
 * Runs a round where the player picks one of two boxes. resetGame hides a winning flag in one box
 * and builds a full-screen background, drawTable draws each tick and drives the round, and onKey
 * and onPointer move or confirm the selection. Confirming sets betPhase to 1. The next drawTable
 * settles the pick, and later draws step the phase each time GameClock.frame is 7 or more, until
 * phase 7 adjusts Bank.balance and sets MainCanvas.state to 3. All state is static, so there is
 * one round at a time, and resetGame has to run before each new one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class TableScreen {
   /**
    * Whole-screen background composed by buildBackground. It is cleared on leaving and rebuilt by
    * drawTable whenever it is null.
    */
   private static Image backBuffer = null;
   /**
    * Set to stake times the box's flag when a pick is confirmed, then replaced by Bet.amount once
    * a win settles. The panel's middle box shows it.
    */
   public static int lastWin = 0;
   /**
    * 0 or 1, the index of the highlighted box; onKey keeps it in that range.
    */
   private static int selectedIndex = 0;
   /**
    * 0 while choosing, 1 while a pick waits to be settled, and 2 to 7 while the result shows;
    * phase 7 leaves the screen.
    */
   private static int betPhase = 0;
   /**
    * Top-left corners of the two 100 x 100 hit areas. They are recomputed from the drawn width on
    * every drawTable and are all 0 before the first draw.
    */
   private static int[][] buttonBounds = new int[2][2];
   /**
    * 2 marks the winning box and 0 the other; the value is also the multiplier for lastWin.
    */
   private static int[] betFlags = new int[2];
   /**
    * Set to 1 for a box once its pick is settled. That blocks confirming the box again and turns
    * on the result display.
    */
   private static int[] resultFlags = new int[4];

   public static void resetGame() {
      betFlags[0] = 0;
      betFlags[1] = 0;
      // Set after clearing both entries, so exactly one box wins.
      betFlags[MainCanvas.random.nextInt(2)] = 2;
      resultFlags[0] = 0;
      resultFlags[1] = 0;
      selectedIndex = 0;
      betPhase = 0;
      lastWin = 0;
      // Allocates a new screen-sized image each round.
      buildBackground();
   }

   /**
    * Paints tiled layers into a new mutable screen-sized image: a top strip of sfon0 every 100 px,
    * a row of sfon1 at y 198, a floor of sfon3 from y 262, two sfon2 pieces, and sfon4 in the
    * bottom corners on screens at least 300 px tall. The loops run while x <= screenWidth, so the
    * last tile in a row can hang past the edge.
    */
   private static void buildBackground() {
      Image tile = Image.createImage(DataLoader.getImage("sfon0"));
      Graphics g = (backBuffer = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight)).getGraphics();

      int x;
      for(x = 0; x <= MainCanvas.screenWidth; x += 100) {
         g.drawImage(tile, x, 0, Graphics.TOP | Graphics.LEFT);
      }

      tile = Image.createImage(DataLoader.getImage("sfon1"));

      for(x = 0; x <= MainCanvas.screenWidth; x += 40) {
         g.drawImage(tile, x, 198, Graphics.TOP | Graphics.LEFT);
      }

      tile = Image.createImage(DataLoader.getImage("sfon3"));
      x = 0;
      int y = 262;

      // floor tiles, row by row
      do {
         g.drawImage(tile, x, y, Graphics.TOP | Graphics.LEFT);
         x += 80;
         // At screenWidth 240 a row covers x 0, 80, 160 and 240. x 320 then wraps to a row 56 px
         // lower, and rows stop once y passes the screen height.
         if(x > MainCanvas.screenWidth) {
            x = 0;
            y += 56;
         }
      } while(x <= MainCanvas.screenWidth && y <= MainCanvas.screenHeight);

      tile = Image.createImage(DataLoader.getImage("sfon2"));
      // The bottom anchors put both copies' bottoms at 245, leaving an
      // 80 px gap centred on the screen.
      g.drawImage(tile, MainCanvas.screenWidth / 2 - 40, 245, Graphics.BOTTOM | Graphics.RIGHT);
      g.drawImage(tile, MainCanvas.screenWidth / 2 + 40, 245, Graphics.BOTTOM | Graphics.LEFT);
      if(MainCanvas.screenHeight >= 300) {
         tile = Image.createImage(DataLoader.getImage("sfon4"));
         g.drawImage(tile, 0, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         g.drawImage(tile, MainCanvas.screenWidth, MainCanvas.screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   /**
    * Draws one tick and advances the round. The phase switch comes after the drawing, so a pick
    * settled here first shows on the next call.
    */
   public static void drawTable(Graphics g, int width) {
      if(backBuffer == null) {
         buildBackground();
      }

      g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
      SceneSprites.drawScorePanel(g, 3, width);
      buttonBounds[0][0] = width / 2 - 140;
      buttonBounds[0][1] = 150;
      buttonBounds[1][0] = width / 2 + 40;
      buttonBounds[1][1] = buttonBounds[0][1];

      for(int i = 0; i < 2; ++i) {
         if(betPhase == 0 && selectedIndex == i) {
            // The arrow bobs from 120 to 128 and back in 2 px steps over frames 0 to 7, centred
            // over box i.
            switch(GameClock.frame) {
            case 0:
               g.drawImage(DataLoader.getImage("strel"), width / 2 - 90 + i * 180, 120, Graphics.TOP | Graphics.HCENTER);
               break;
            case 1:
               g.drawImage(DataLoader.getImage("strel"), width / 2 - 90 + i * 180, 122, Graphics.TOP | Graphics.HCENTER);
               break;
            case 2:
               g.drawImage(DataLoader.getImage("strel"), width / 2 - 90 + i * 180, 124, Graphics.TOP | Graphics.HCENTER);
               break;
            case 3:
               g.drawImage(DataLoader.getImage("strel"), width / 2 - 90 + i * 180, 126, Graphics.TOP | Graphics.HCENTER);
               break;
            case 4:
               g.drawImage(DataLoader.getImage("strel"), width / 2 - 90 + i * 180, 128, Graphics.TOP | Graphics.HCENTER);
               break;
            case 5:
               g.drawImage(DataLoader.getImage("strel"), width / 2 - 90 + i * 180, 126, Graphics.TOP | Graphics.HCENTER);
               break;
            case 6:
               g.drawImage(DataLoader.getImage("strel"), width / 2 - 90 + i * 180, 124, Graphics.TOP | Graphics.HCENTER);
               break;
            case 7:
               g.drawImage(DataLoader.getImage("strel"), width / 2 - 90 + i * 180, 122, Graphics.TOP | Graphics.HCENTER);
            }
         }
      }

      // The result blinks: it is shown only while the frame counter is below 5.
      if(resultFlags[selectedIndex] > 0 && GameClock.frame < 5) {
         int centerX = width / 2;
         if(betFlags[selectedIndex] > 0) {
            char[] digits = Integer.toString(lastWin).toCharArray();
            // Digits are 16 px wide on a 17 px pitch and centred, so 3 digits start 25 px left of
            // centre. y 100 is their vertical middle.
            int startX = centerX - digits.length * 17 / 2;
            for(int n = 0; n < digits.length; ++n) {
               // The shift binds after the subtraction, so digit d is taken from column d * 16.
               g.drawRegion(SceneSprites.digitImage, digits[n] - 48 << 4, 0, 16, 26, Sprite.TRANS_NONE, startX + n * 17, 100, Graphics.VCENTER | Graphics.LEFT);
            }
         } else {
            g.drawRegion(SceneSprites.digitImage, 177, 0, 46, 26, Sprite.TRANS_NONE, centerX - 34, 100, Graphics.VCENTER | Graphics.LEFT);
            g.drawRegion(SceneSprites.digitImage, 209, 0, 14, 26, Sprite.TRANS_NONE, centerX + 15, 100, Graphics.VCENTER | Graphics.LEFT);
         }
      }

      // The pose depends on the phase and the outcome: waiting, won, or lost with box 0 or box 1
      // picked.
      if(betPhase == 0) {
         g.drawImage(DataLoader.getImage("babb1"), width / 2 - 25, 190, Graphics.TOP | Graphics.LEFT);
         g.drawImage(DataLoader.getImage("babb2"), width / 2 + 11, 224, Graphics.TOP | Graphics.LEFT);
      } else if(lastWin > 0) {
         g.drawImage(DataLoader.getImage("babs2"), width / 2 - 18, 192, Graphics.TOP | Graphics.LEFT);
         g.drawImage(DataLoader.getImage("babs21"), width / 2 + 24, 189, Graphics.TOP | Graphics.LEFT);
      } else if(selectedIndex == 0) {
         // Mirrored and anchored at the top right, these mirror the layout of the else
         // branch about the screen centre when box 0 is picked.
         g.drawRegion(DataLoader.getImage("babs0"), 0, 0, 58, 58, Sprite.TRANS_MIRROR, width / 2 + 32, 220, Graphics.TOP | Graphics.RIGHT);
         g.drawRegion(DataLoader.getImage("babs1"), 0, 0, 69, 102, Sprite.TRANS_MIRROR, width / 2 - 40, 177, Graphics.TOP | Graphics.RIGHT);
         g.drawRegion(DataLoader.getImage("babs11"), 0, 0, 35, 36, Sprite.TRANS_MIRROR, width / 2 - 56, 141, Graphics.TOP | Graphics.RIGHT);
         g.drawRegion(DataLoader.getImage("babs12"), 0, 0, 27, 11, Sprite.TRANS_MIRROR, width / 2 - 109, 239, Graphics.TOP | Graphics.RIGHT);
      } else {
         g.drawImage(DataLoader.getImage("babs0"), width / 2 - 32, 220, Graphics.TOP | Graphics.LEFT);
         g.drawImage(DataLoader.getImage("babs1"), width / 2 + 40, 177, Graphics.TOP | Graphics.LEFT);
         g.drawImage(DataLoader.getImage("babs11"), width / 2 + 56, 141, Graphics.TOP | Graphics.LEFT);
         g.drawImage(DataLoader.getImage("babs12"), width / 2 + 109, 239, Graphics.TOP | Graphics.LEFT);
      }

      switch(betPhase) {
      case 1:
         // Runs once per pick, because betPhase becomes 2 in this same call. A win records the
         // current Bet.amount as lastWin and then doubles Bet.amount.
         if(betFlags[selectedIndex] > 0) {
            Alerts.play(9, 67);
            lastWin = Bet.amount;
            Bet.amount <<= 1;
         } else {
            Alerts.play(9, 58);
         }

         resultFlags[selectedIndex] = 1;
         betPhase = 2;
         break;
      case 7:
         if(betFlags[selectedIndex] > 0) {
            // The integer halving happens before the cast: lastWin 75 removes 37.0 from the bank.
            Bank.balance -= (double)(lastWin / 2);
         }

         backBuffer = null;
         DoorGame.prizeCount = 0;
         System.gc();
         MainCanvas.state = 3;
      }

      // Phases 2 to 7 each last until the frame counter reaches 7.
      if(betPhase > 0 && GameClock.frame >= 7) {
         ++betPhase;
      }

      // After phase 7 the phase wraps back to 0.
      if(betPhase > 7) {
         betPhase = 0;
      }

   }

   /**
    * Key -5 confirms the selected box only if it has not been settled yet, and -3 and -4 move the
    * selection between 0 and 1. All three are ignored outside phase 0. Key -7 leaves to state 3 in
    * any phase without changing the balance.
    */
   public static void onKey(int key) {
      if(betPhase == 0) {
         if(key == -5 && resultFlags[selectedIndex] == 0) {
            // With betPerLine 5 and 3 lines, the winning box gives 5 * 3 * 2 = 30 and the other
            // box gives 0.
            lastWin = Bank.betPerLine * Bank.lines * betFlags[selectedIndex];
            betPhase = 1;
            GameClock.frame = 0;
         }

         if(key == -3 && selectedIndex > 0) {
            --selectedIndex;
            GameClock.frame = 0;
         }

         if(key == -4 && selectedIndex <= 0) {
            ++selectedIndex;
            GameClock.frame = 0;
         }
      }

      if(key == -7) {
         backBuffer = null;
         DoorGame.prizeCount = 0;
         System.gc();
         MainCanvas.state = 3;
      }

   }

   /**
    * A tap inside a box selects it, and a second tap on the box already selected confirms it
    * through onKey(-5). A tap in the 80 x 40 bottom-right corner acts as key -7 in any phase. Both
    * tests use strict bounds, so a tap exactly on an edge misses.
    */
   public static void onPointer(int x, int y) {
      int previous = selectedIndex;
      if(betPhase == 0) {
         for(int i = 0; i < 2; ++i) {
            if(x > buttonBounds[i][0] && x < buttonBounds[i][0] + 100 && y > buttonBounds[i][1] && y < buttonBounds[i][1] + 100) {
               selectedIndex = i;
               if(previous == selectedIndex) {
                  onKey(-5);
               }
               break;
            }
         }
      }

      if(y >= MainCanvas.screenHeight - 40 && x > MainCanvas.screenWidth - 80) {
         onKey(-7);
      }

   }
}
