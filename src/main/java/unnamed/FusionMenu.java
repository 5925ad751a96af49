/*
 * Runs an item-fusion menu as a three-state screen: state 0 browses the recipe table, state 1 asks
 * the player to confirm, and state 2 shows the outcome. update reads the keys, moves the selection
 * or advances the state, and fills the shared text box through showRecipeInfo, showConfirm or
 * compose. paint then draws whatever state update left behind. compose checks the player's money
 * and material counts through GameMenuScreen before it changes anything. init must run before
 * update or paint, because both use the sprite sheet without a null check, and release drops the
 * sheet so the next init reloads it.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class FusionMenu implements Screen
{
    private GameController context;
    // Each recipe: {result item, first material, first count, second material (-1 if none), second count}
    public int[][] recipes = new int[][]{
        {1, 0, 10, -1, -1},
        {2, 1, 20, -1, -1},
        {3, 2, 30, -1, -1},
        {5, 4, 10, -1, -1},
        {6, 5, 20, -1, -1},
        {7, 6, 30, -1, -1},
        {9, 8, 10, -1, -1},
        {10, 9, 20, -1, -1},
        {11, 10, 30, -1, -1},
        {16, 2, 1, 10, 1}
    };
    private BitmapFont font;
    public Hashtable cache;
    private Animation uiSprites;
    public TextScroller textBox;
    /**
     * 0 means browsing the list, 1 means the confirm prompt is shown, and 2 means the fusion
     * result is shown.
     */
    public byte state;
    /**
     * This is the index of the first of the four visible recipes. update keeps selected equal to
     * scrollOffset + cursorRow, so this value stays in the range 0 to recipes.length - 4.
     */
    private int scrollOffset;
    /**
     * paint flips this flag on every call, so the cursor box appears only on every other frame.
     */
    private boolean blinkOn;
    private byte selected;
    private byte cursorRow;
    private byte cursorX;
    private byte cursorY;
    
    public FusionMenu(final GameController context) {
        this.font = new BitmapFont();
        this.cache = new Hashtable();
        this.state = 0;
        this.scrollOffset = 0;
        this.blinkOn = true;
        this.selected = 0;
        this.cursorRow = 0;
        // The cursor box has its top-left corner at (72, 51) for row 0, and each row below it
        // moves it down 26 pixels.
        this.cursorX = 72;
        this.cursorY = 51;
        this.context = context;
    }
    
    public final void release() {
        if (this.uiSprites != null) {
            this.uiSprites.dispose();
            this.uiSprites = null;
        }
    }
    
    public final void init() {
        if (this.uiSprites == null) {
            this.uiSprites = new Animation("/ui.bin", 11, -1);
        }
    }
    
    public final void update() {
        switch (this.state) {
            case 0: {
                // Key 6 leaves for the game screen with a plain switch, with no fade and no
                // overlay.
                if (KeyInput.isPressed(6)) {
                    this.context.setScreen(this.context.gameScreen, false, false);
                    break;
                }
                if (KeyInput.isPressed(5) || KeyInput.isFire()) {
                    this.showConfirm();
                    this.state = 1;
                    break;
                }
                if (KeyInput.isUp()) {
                    // Nothing moves at the first recipe. On row 0 the list scrolls instead of the
                    // cursor: from offset 3 on row 0, selected goes from 3 to 2 and offset goes to
                    // 2.
                    if (this.selected > 0) {
                        --this.selected;
                        if (this.cursorRow == 0 && this.scrollOffset > 0) {
                            --this.scrollOffset;
                        }
                        if (this.cursorRow > 0) {
                            --this.cursorRow;
                        }
                    }
                    this.showRecipeInfo();
                    break;
                }
                if (KeyInput.isDown()) {
                    if (this.selected < this.recipes.length - 1) {
                        ++this.selected;
                        // On row 3 the list scrolls while there are rows below it. With 10
                        // recipes, from offset 2 on row 3 (selected 5), the next Down gives
                        // selected 6 and offset 3, and the cursor stays on row 3.
                        if (this.cursorRow == 3 && this.scrollOffset < this.recipes.length - 4) {
                            ++this.scrollOffset;
                        }
                        if (this.cursorRow < 3) {
                            ++this.cursorRow;
                        }
                    }
                    this.showRecipeInfo();
                    break;
                }
                break;
            }
            case 1: {
                if (KeyInput.isPressed(6)) {
                    this.showRecipeInfo();
                    this.state = 0;
                    break;
                }
                if (KeyInput.isPressed(5) || KeyInput.isFire()) {
                    this.compose();
                    this.state = 2;
                    break;
                }
                break;
            }
            case 2: {
                if (KeyInput.isPressed(6) || KeyInput.isPressed(5) || KeyInput.isFire()) {
                    this.showRecipeInfo();
                    this.state = 0;
                    break;
                }
                break;
            }
        }
        // This second switch reads the state just set above, so the animation and text box match
        // the new state on the same frame.
        switch (this.state) {
            case 0: {
                this.uiSprites.play(11, -1);
                this.closeTextBox();
                break;
            }
                case 1:case 2: {
                    this.uiSprites.play(41, -1);
                    this.closeTextBox();
                    break;
                }
        }
    }
    
    private static void drawBackground(final Graphics graphics) {
        graphics.setColor(12676653);
        graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }
    
    public final void paint(final Graphics graphics) {
        switch (this.state) {
            case 0: {
                drawBackground(graphics);
                this.uiSprites.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                // Four rows are always drawn, so the recipe table must hold at least four entries
                // for this loop to stay in range.
                for (int i = this.scrollOffset; i < this.scrollOffset + 4; ++i) {
                    final String name = ItemData.getName(this.recipes[i][0]);
                    // The name is centred 6 pixels left of the screen middle. For example, a
                    // 240-pixel screen and a 4-character name with 8-pixel glyphs give x = 120 - 6
                    // - 16 = 98. Row y is 55 + 26 per visible row.
                    BitmapFont.draw(graphics, name, (ScreenSize.width >> 1) - 6 - (this.font.charWidth * name.length() >> 1), 55 + 26 * (i - this.scrollOffset));
                }
                if (this.blinkOn) {
                    graphics.setColor(16776960);
                    // The box sits 4 pixels above its row's text: on row 2 the box is at y = 103
                    // and the text at y = 107. Two nested rectangles give it a 2-pixel border.
                    final int boxY = this.cursorY + 26 * this.cursorRow;
                    graphics.drawRect(this.cursorX, boxY, 90, 25);
                    graphics.drawRect(this.cursorX - 1, boxY - 1, 92, 27);
                }
                this.blinkOn = !this.blinkOn;
                this.textBox.draw(graphics, 50, 169, 16777215, 0);
                break;
            }
                case 1: {
                    drawBackground(graphics);
                    this.uiSprites.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                    this.textBox.draw(graphics, 50, 124, 16777215, 0);
                    break;
                }
                case 2: {
                    drawBackground(graphics);
                    this.uiSprites.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                    this.textBox.draw(graphics, 50, 124, 16777215, 0);
                    break;
                }
        }
    }
    
    /**
     * Lists the result item's bonuses, the materials it needs and its cost, all taken from the
     * selected recipe. It is called again whenever the selection moves or a dialog returns to the
     * list.
     */
    public final void showRecipeInfo() {
        String info = "";
        info += "\u653b\u51fb\u529b+" + ItemData.getAttackBonus(this.recipes[this.selected][0]) + "%\n";
        info += "\u6cd5\u529b+" + ItemData.getMagicBonus(this.recipes[this.selected][0]) + "%\n";
        info += "\u751f\u547d+" + ItemData.getLifeBonus(this.recipes[this.selected][0]) + "%\n";
        info += "\u66b4\u51fb\u7387+" + ItemData.getExtraBonus(this.recipes[this.selected][0]) + "%\n";
        info += "\u6280\u80fd\u7b49\u7ea7+" + ItemData.getSkillLevel(this.recipes[this.selected][0]) + "%\n";
        info += "\u5408\u6210\u9700\u8981" + this.recipes[this.selected][2] + "\u4e2a";
        info += ItemData.getName(this.recipes[this.selected][1]);
        // A negative fourth field marks a recipe with one material only.
        if (this.recipes[this.selected][3] > -1) {
            info += "\u4ee5\u53ca" + this.recipes[this.selected][4] + "\u4e2a";
            info += ItemData.getName(this.recipes[this.selected][3]);
        }
        info += "\n\u5408\u6210\u8d39\u7528\uff1a";
        // The fusion cost is the item price divided by ten with integer division, so a price of
        // 255 costs 25. showConfirm and compose use the same expression.
        info += ItemData.getPrice(this.recipes[this.selected][0]) / 10 + "\n";
        this.textBox.setText(info, Fonts.font, 135, 70, 1, false);
    }
    
    private void showConfirm() {
        String info = "";
        info += "\u5408\u6210\u9700\u8981" + this.recipes[this.selected][2] + "\u4e2a";
        info += ItemData.getName(this.recipes[this.selected][1]);
        if (this.recipes[this.selected][3] > -1) {
            info += "\u4ee5\u53ca" + this.recipes[this.selected][4] + "\u4e2a";
            info += ItemData.getName(this.recipes[this.selected][3]);
        }
        info += "\uff0c\u9700\u82b1\u8d39\u91d1\u94b1\uff1a";
        info += ItemData.getPrice(this.recipes[this.selected][0]) / 10;
        info += "\uff0c\u786e\u5b9a\u8981\u5408\u6210\u5417\uff1f";
        this.textBox.setText(info, Fonts.font, 86, 62, 1, false);
    }
    
    private void compose() {
        String s = null;
        // Money is checked first, so a player who is short of both money and materials gets only
        // the money message.
        if (GameMenuScreen.getMoney() >= ItemData.getPrice(this.recipes[this.selected][0]) / 10) {
            // When the recipe has no second material, the || short-circuits and only the first
            // material count is checked.
            if (GameMenuScreen.getItemCount((byte)this.recipes[this.selected][1]) >= this.recipes[this.selected][2] && (this.recipes[this.selected][3] <= -1 || GameMenuScreen.getItemCount((byte)this.recipes[this.selected][3]) >= this.recipes[this.selected][4])) {
                // Nothing changes until both checks pass. The new item is added, the cost is
                // deducted, and then each material is removed.
                this.context.gameMenuScreen.addItem((byte)this.recipes[this.selected][0], 1);
                GameMenuScreen.setMoney(GameMenuScreen.getMoney() - ItemData.getPrice(this.recipes[this.selected][0]) / 10);
                this.context.gameMenuScreen.removeItem((byte)this.recipes[this.selected][1], this.recipes[this.selected][2]);
                if (this.recipes[this.selected][3] > -1) {
                    this.context.gameMenuScreen.removeItem((byte)this.recipes[this.selected][3], this.recipes[this.selected][4]);
                }
                s = "\u5408\u6210\u6210\u529f,";
                s = s + "\u65b0\u5408\u6210\u7684" + ItemData.getName(this.recipes[this.selected][0]);
                s = s + "\u5df2\u653e\u5165\u80cc\u5305\u3002";
                // This call runs only after a successful fusion has changed the inventory.
                GameScreen.sendInventoryData();
            }
            else {
                s = "\u5408\u6210\u539f\u6599\u4e0d\u8db3\uff01";
            }
        }
        else {
            s = "\u91d1\u94b1\u4e0d\u8db3\uff01";
        }
        // The outcome message replaces the prompt and stays on screen in state 2 until a key
        // returns to the list.
        this.textBox.setText(s, Fonts.font, 86, 62, 1, false);
    }
    
    private void closeTextBox() {
        // The finished flag is cleared before the reset, so a finished box is reset once rather
        // than on every frame.
        if (this.textBox.finished) {
            this.textBox.finished = false;
            this.textBox.reset(0);
        }
    }
}
