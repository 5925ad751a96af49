/*
 * Runs the item-synthesis menu as a three-state machine driven by update and drawn by paint. State
 * 0 lists recipes four at a time over the inventory screen and shows the selected recipe's bonuses
 * and costs. Confirming moves to state 1, a yes/no prompt. Accepting calls synthesize, which
 * checks money and ingredients, updates the player's items and money through GameMenu, and shows
 * the outcome in state 2. Any accept or cancel key then returns to the list. loadUi must run
 * before update or paint, because both use the panel sprite without a null check.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class SynthesisMenu implements Paintable {
    private GameContext context;
    public Hashtable imageCache;
    private AnimatedSprite panelSprite;
    /**
     * Index into recipes of the highlighted entry; kept equal to scrollOffset + cursorRow.
     */
    private byte selectedIndex;
    /**
     * Index of the first recipe drawn in the four visible rows.
     */
    private int scrollOffset;
    private FontRenderer fontRenderer;
    public DialogBox2 textBox;
    public byte state;
    private byte cursorX;
    private byte cursorY;
    /**
     * Visible row of the highlight, from 0 to 3.
     */
    private byte cursorRow;

    // 配方: 目标物品ID, 原料1ID, 原料1数量, 原料2ID(-1为无), 原料2数量

    public int[][] recipes;

    private boolean cursorVisible;

    public SynthesisMenu(GameContext ctx) {
        this.recipes = new int[][]{new int[]{1, 0, 10, -1, -1}, new int[]{2, 1, 20, -1, -1}, new int[]{3, 2, 30, -1, -1}, new int[]{5, 4, 10, -1, -1}, new int[]{6, 5, 20, -1, -1}, new int[]{7, 6, 30, -1, -1}, new int[]{9, 8, 10, -1, -1}, new int[]{10, 9, 20, -1, -1}, new int[]{11, 10, 30, -1, -1}, new int[]{16, 2, 1, 10, 1}};
        this.fontRenderer = new FontRenderer();
        this.imageCache = new Hashtable();
        this.state = 0;
        this.scrollOffset = 0;
        this.cursorVisible = true;
        this.selectedIndex = 0;
        this.cursorRow = 0;
        this.cursorX = 118;
        this.cursorY = 40;
        this.context = ctx;
    }

    /**
     * Drops the panel sprite; loadUi recreates it lazily, so the two can be called repeatedly in
     * either order.
     */
    public final void releaseUi() {
        if (this.panelSprite != null) {
            this.panelSprite.release();
            this.panelSprite = null;
        }
    }

    public final void loadUi() {
        if (this.panelSprite == null) {
            this.panelSprite = new AnimatedSprite("/ui.bin", 11, -1);
        }
    }

    public final void update() {
        switch (this.state) {
            case 0:
                // Key 6 or its touch area leaves to the inventory screen as a plain switch.
                if (GameUtil.isKeyPressed(6) || TouchArea.isTouched(191, 202, 239, 251)) {
                    this.context.setScreen(this.context.synthScreen, false, false);
                } else if (GameUtil.isKeyPressed(5) || TouchArea.isTouched(30, 41, 239, 251)) {
                    showConfirm();
                    this.state = 1;
                } else if (GameUtil.isFirePressed()) {
                    showConfirm();
                    this.state = 1;
                } else if (GameUtil.isUpPressed() || TouchArea.isTouched(108, 123, 46, 54)) {
                    // Moving up from row 0 scrolls the list instead of the cursor, so
                    // selectedIndex stays scrollOffset + cursorRow; with selectedIndex 0 nothing
                    // changes.
                    if (this.selectedIndex > 0) {
                        this.selectedIndex--;
                        if (this.cursorRow == 0 && this.scrollOffset > 0) {
                            this.scrollOffset--;
                        }
                        if (this.cursorRow > 0) {
                            this.cursorRow = (byte) (this.cursorRow - 1);
                        }
                    }
                    showRecipeInfo();
                } else if (GameUtil.isDownPressed() || TouchArea.isTouched(108, 123, 152, 160)) {
                    // With 10 recipes, scrollOffset stops at 6, so the last recipe (index 9) ends
                    // up on row 3.
                    if (this.selectedIndex < this.recipes.length - 1) {
                        this.selectedIndex++;
                        if (this.cursorRow == 3 && this.scrollOffset < this.recipes.length - 4) {
                            this.scrollOffset++;
                        }
                        if (this.cursorRow < 3) {
                            this.cursorRow = (byte) (this.cursorRow + 1);
                        }
                    }
                    showRecipeInfo();
                }
                break;
            case 1:
                // Cancel goes back to the list and rebuilds the recipe description that
                // showConfirm replaced.
                if (GameUtil.isKeyPressed(6) || TouchArea.isTouched(175, 186, 182, 192)) {
                    showRecipeInfo();
                    this.state = 0;
                } else if (GameUtil.isKeyPressed(5) || TouchArea.isTouched(46, 57, 182, 192)) {
                    synthesize();
                    this.state = 2;
                } else if (GameUtil.isFirePressed()) {
                    synthesize();
                    this.state = 2;
                }
                break;
            case 2:
                // In the result state any accept or cancel input dismisses the message.
                if (GameUtil.isKeyPressed(6) || TouchArea.isTouched(175, 186, 182, 192) || (GameUtil.isKeyPressed(5) || GameUtil.isFirePressed() || TouchArea.isTouched(46, 57, 182, 192))) {
                    showRecipeInfo();
                    this.state = 0;
                }
                break;
            default:
                break;
        }
        // Frame 11 is the list panel and frame 41 the dialog panel used by both the prompt and the
        // result.
        switch (this.state) {
            case 0:
                this.panelSprite.setAnimation(11, -1);
                resetTextPage();
                return;
            case 1:
                this.panelSprite.setAnimation(41, -1);
                resetTextPage();
                return;
            case 2:
                this.panelSprite.setAnimation(41, -1);
                resetTextPage();
                return;
            default:
                return;
        }
    }

    public final void paint(Graphics g) {
        String str;
        switch (this.state) {
            case 0:
                // The inventory screen is painted first so the list panel appears on top of it.
                this.context.synthScreen.paint(g);
                this.panelSprite.paint(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                int k = this.scrollOffset;
                // Reads four consecutive recipes from scrollOffset, so the table must hold at
                // least four rows. Each name is centred by subtracting half its width (charWidth ×
                // length) from the screen centre, and rows are 36 pixels apart from y = 45.
                while (k < this.scrollOffset + 4) {
                    str = ItemNames.getName(this.recipes[k][0]);
                    this.fontRenderer.drawString(g, str, (ScreenSize.width >> 1) - ((this.fontRenderer.charWidth * str.length()) >> 1), ((k - this.scrollOffset) * 36) + 45);
                    k++;
                }
                // 选择框每帧切换一次显示, 形成闪烁
                if (this.cursorVisible) {
                    g.setColor(16776960);
                    // The box top is 40 + row × 36, matching the 36-pixel row spacing of the
                    // names. Drawing a second rectangle one pixel larger on each side gives a
                    // two-pixel border.
                    k = this.cursorY + (this.cursorRow * 36);
                    g.drawRect(this.cursorX, k, 120, 25);
                    g.drawRect(this.cursorX - 1, k - 1, 122, 27);
                }
                this.cursorVisible = !this.cursorVisible;
                this.textBox.paint(g, 96, 218, 16777215, 0);
                return;
            case 1:
                this.panelSprite.paint(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                this.textBox.paint(g, 131, 154, 16777215, 0);
                return;
            case 2:
                this.panelSprite.paint(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                this.textBox.paint(g, 131, 154, 16777215, 0);
                break;
            default:
                break;
        }
    }

    public final void showRecipeInfo() {
        // Builds the description as bonus lines followed by the ingredient line; the fee is the
        // item price divided by 10 with integer division, so a price of 255 shows 25.
        String str1 = new StringBuffer().append("攻击力+").append(ItemNames.getAttackBonus(this.recipes[this.selectedIndex][0])).append("%\n").toString();
        String str2 = new StringBuffer().append(str1).append("法力+").append(ItemNames.getManaBonus(this.recipes[this.selectedIndex][0])).append("%\n").toString();
        String str = new StringBuffer().append(str2).append("生命+").append(ItemNames.getLifeBonus(this.recipes[this.selectedIndex][0])).append("%\n").toString();
        str = new StringBuffer().append(str).append("技能等级+").append(ItemNames.getSkillLevelBonus(this.recipes[this.selectedIndex][0])).append("\n").toString();
        str = new StringBuffer().append(str).append("合成需要").append(this.recipes[this.selectedIndex][2]).append("个").append(ItemNames.getName(this.recipes[this.selectedIndex][1])).toString();
        // A second ingredient id of -1 means the recipe has only one ingredient.
        if (this.recipes[this.selectedIndex][3] > -1) {
            str = new StringBuffer().append(str).append("以及").append(this.recipes[this.selectedIndex][4]).append("个").append(ItemNames.getName(this.recipes[this.selectedIndex][3])).toString();
        }
        this.textBox.setText(new StringBuffer().append(str).append("\n合成费用：").append(ItemNames.getPrice(this.recipes[this.selectedIndex][0]) / 10).append("\n").toString(), FontHolder.defaultFont, 135, 70, 1, false);
    }

    private void showConfirm() {
        // Uses the same ingredient wording and fee as showRecipeInfo, followed by the confirmation
        // question.
        String str = new StringBuffer().append("合成需要").append(this.recipes[this.selectedIndex][2]).append("个").append(ItemNames.getName(this.recipes[this.selectedIndex][1])).toString();
        if (this.recipes[this.selectedIndex][3] > -1) {
            str = new StringBuffer().append(str).append("以及").append(this.recipes[this.selectedIndex][4]).append("个").append(ItemNames.getName(this.recipes[this.selectedIndex][3])).toString();
        }
        this.textBox.setText(new StringBuffer().append(str).append("，需花费金钱：").append(ItemNames.getPrice(this.recipes[this.selectedIndex][0]) / 10).append("，确定要合成吗？").toString(), FontHolder.defaultFont, 86, 62, 1, false);
    }

    private void synthesize() {
        String str;
        // Money is checked before ingredients. A price of 95 costs 9, so 9 money is enough.
        if (GameMenu.getMoney() < ItemNames.getPrice(this.recipes[this.selectedIndex][0]) / 10) {
            str = "金钱不足！";
        } else if (GameMenu.getItemCount((byte) this.recipes[this.selectedIndex][1]) < this.recipes[this.selectedIndex][2] || (this.recipes[this.selectedIndex][3] > -1 && GameMenu.getItemCount((byte) this.recipes[this.selectedIndex][3]) < this.recipes[this.selectedIndex][4])) {
            str = "合成原料不足！";
        } else {
            // Items and money change only after both checks pass, so a failed attempt leaves the
            // inventory untouched.
            this.context.playerStats.addItem((byte) this.recipes[this.selectedIndex][0], 1);
            GameMenu.setMoney(GameMenu.getMoney() - (ItemNames.getPrice(this.recipes[this.selectedIndex][0])/10));
            this.context.playerStats.removeItem((byte) this.recipes[this.selectedIndex][1], this.recipes[this.selectedIndex][2]);
            if (this.recipes[this.selectedIndex][3] > -1) {
                this.context.playerStats.removeItem((byte) this.recipes[this.selectedIndex][3], this.recipes[this.selectedIndex][4]);
            }
            str = new StringBuffer().append("合成成功,新合成的").append(ItemNames.getName(this.recipes[this.selectedIndex][0])).append("已放入背包。").toString();
            // Refreshes the inventory so the screen drawn under the list shows the new counts.
            InventoryScreen.refresh();
        }
        this.textBox.setText(str, FontHolder.defaultFont, 86, 62, 1, false);
    }

    /**
     * Returns the text box to its first page once when it flags needsReset; update calls this
     * every frame.
     */
    private void resetTextPage() {
        if (this.textBox.needsReset) {
            this.textBox.needsReset = false;
            this.textBox.setPage(0);
        }
    }
}
