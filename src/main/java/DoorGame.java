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
    public  static int     total   = 0;   // 本轮累计赢得的金额
    public  static int     prizeCount     = 0;  // 外部设置；值越大，保证有奖的门越多

    // 游戏状态：0=等待操作，1~2=开门动画，3=播放结果提示，5=计入奖金，7=结算
    private static int  state    = 0;
    private static int  selected = 0;         // 当前选中的门(0~4)
    private static int[] revealed   = new int[5];    // 各门是否已翻开：0=未翻 1=翻中 2=已翻完
    // 每扇门的结果：[i][0]=奖品档次(0=无奖，1~4 按奖金倍数分档，5=特殊门), [i][1]=奖金倍数
    private static int[][] doorKinds = new int[5][2];
    private static int[][] hitAreas  = new int[5][2];
    // 每扇门触摸区域的左右边界：[i][0]=左,[i][1]=右

    public static void setUp() {
        // j starts at 4 and drops by one for each prize door assigned, so 4 - j counts prizes so
        // far.
        int j = 4;
        for (int i = 0; i < 4; i++) {
            doorKinds[i][0] = -1;
            doorKinds[i][1] = 0;
        }

        // 奖金倍数上限 = 余额 / (每线注额 × 线数) / 3，最多 30
        int doorMult = (int)Bank.balance / (Bank.betPerLine * Bank.lines) / 3;
        if (doorMult > 30) {
            doorMult = 30;
        }

        // 为每扇门随机分配奖金倍数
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

            // 必要时强制该门有奖（至少 1 倍）
            if (j > 4 - prizeCount && doorMult > 0 && doorKinds[i][1] == 0) {
                doorKinds[i][1] = MainCanvas.random.nextInt(doorMult) + 1;
                j--;
            }

            // 按奖金倍数分档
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

        // 50% 概率把前四扇门中的一扇设为特殊门（档次 5，无奖金）
        if (MainCanvas.random.nextInt(2) == 0) {
            // Only doors 0..3 can become special, and this can replace a prize forced above.
            int quitIdx = MainCanvas.random.nextInt(4);
            doorKinds[quitIdx][1] = 0;
            doorKinds[quitIdx][0] = 5;
        }

        // 重置所有门的翻牌状态
        for (int i = 0; i < 5; i++) {
            revealed[i] = 0;
        }

        state    = 0;
        total = 0;
        selected = 0;

        // 懒加载门和奖品的贴图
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

        // 绘制5扇门(交错布局)
        int doorX    = screenW / 2 - 115;
        int doorY    = SceneSprites.spareCounter + 70;
        for (int idx = 0; idx < 5; idx++) {
            g.drawImage(doorImages[0], doorX, doorY, Graphics.TOP|Graphics.LEFT);
            g.drawImage(prizeImages[doorKinds[idx][0]], doorX + 24, doorY + 42, Graphics.BOTTOM|Graphics.HCENTER);
            // === 门的状态：0=关闭，1=逐帧开门，2=已打开 ===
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

                // 开门动画播完后,标记状态3(准备弹出奖金数字)
                if (GameClock.frame >= 6) {
                    revealed[idx] = 2;
                    state  = 3;
                }
                break;

            case 2:
                // 已打开：显示最后一帧
                g.drawImage(doorImages[7], doorX + 5, doorY + 8, Graphics.TOP|Graphics.LEFT);
                g.drawImage(doorImages[8], doorX + 40, doorY + 8, Graphics.TOP|Graphics.RIGHT);
                break;
            }

            // 已打开且有奖的选中门上显示奖金数字
            if (state > 0 && revealed[idx] >= 2 && doorKinds[idx][1] > 0 && selected == idx) {
                char[] mulDigits = Integer.toString(doorKinds[idx][1] * Bank.betPerLine * Bank.lines).toCharArray();
                // Digits are centred on the door midpoint, 23 pixels in. Two digits start 17
                // pixels left of it.
                int digitX = doorX + 23 - mulDigits.length * 17 / 2;
                for (int d = 0; d < mulDigits.length; d++) {
                    g.drawRegion(SceneSprites.digitImage, (mulDigits[d] - 48) << 4, 0, 16, 26, Sprite.TRANS_NONE, digitX + d * 17, doorY, Graphics.BOTTOM|Graphics.LEFT);
                }
            }

            // 记录该门的触摸范围(用于指针碰撞)
            hitAreas[idx][0] = doorX;
            // The width of 46 equals the door step, so the touch columns tile without gaps.
            hitAreas[idx][1] = doorX + 46;

            // 等待操作时在选中的门旁画 babb 图片：未打开用 babb0
            if (selected == idx && state <= 0) {
                if (revealed[idx] == 0) {
                    g.drawImage(DataLoader.getImage("babb0"), doorX - 16, SceneSprites.spareCounter + 120, Graphics.TOP|Graphics.LEFT);
                } else {
                    g.drawImage(DataLoader.getImage("babb1"), doorX - 10, SceneSprites.spareCounter + 138, Graphics.TOP|Graphics.LEFT);
                    g.drawImage(DataLoader.getImage("babb2"), doorX + 26, SceneSprites.spareCounter + 172, Graphics.TOP|Graphics.LEFT);
                }
            }

            // 开门时画 babb1 和 babb2
            if (selected == idx && state == 1) {
                g.drawImage(DataLoader.getImage("babb1"), doorX - 10, SceneSprites.spareCounter + 138, Graphics.TOP|Graphics.LEFT);
                g.drawImage(DataLoader.getImage("babb2"), doorX + 26, SceneSprites.spareCounter + 172, Graphics.TOP|Graphics.LEFT);
            }

            // 结果阶段：有奖画 babb2，无奖画 babb3
            if (selected == idx && state > 1) {
                g.drawImage(DataLoader.getImage("babb1"), doorX - 10, SceneSprites.spareCounter + 138, Graphics.TOP|Graphics.LEFT);
                if (doorKinds[idx][1] > 0) {
                    g.drawImage(DataLoader.getImage("babb2"), doorX + 26, SceneSprites.spareCounter + 172, Graphics.TOP|Graphics.LEFT);
                } else {
                    g.drawImage(DataLoader.getImage("babb3"), doorX + 22, SceneSprites.spareCounter + 165, Graphics.TOP|Graphics.LEFT);
                }
            }

            doorX += 46;

            // 相邻门的 Y 坐标交替偏移 16
            if (doorY == SceneSprites.spareCounter + 70) {
                doorY = SceneSprites.spareCounter + 86;
            } else {
                doorY = SceneSprites.spareCounter + 70;
            }
        }

        // 画猫
        SceneSprites.drawCat(g, screenW / 2 - 38, SceneSprites.spareCounter + 14);

        // 画分数面板
        SceneSprites.drawScorePanel(g, 2, screenW);

        // === 状态机 ===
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

        // 无奖门：计入奖金并返回
        if (state == 7 && doorKinds[selected][0] == 0) {
            Bet.pendingWin += total;
            release();
            prizeCount = 0;
            System.gc();
            MainCanvas.state = 3;
        }

        // 有奖门全部打开或打开了特殊门时结束本轮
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

        // 叉号返回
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

        // 底部工具栏点击
        if (py >= MainCanvas.screenHeight - 40) {
            if (px > MainCanvas.screenWidth - 80) {
                handleKey(-7);
            }
        }
    }
}
