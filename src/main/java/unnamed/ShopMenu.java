/*
 * Runs a shop over a fixed list of ten item ids in three states: 0 browses the list, 1 chooses a
 * quantity, and 2 shows a purchase result. handleInput first reacts to keys or touch areas, then
 * ticks animations. In the list state it also scrolls three slot sprites so that their action
 * equals the item ids on screen, and paint reads those actions back to look up names and prices.
 * The panel sprite's action serves as the page layout: idleAnim keeps the list action while states
 * 1 and 2 switch to actions 26 and 3. Money and item counts go through GameMenu, and a purchase is
 * saved when its success message is closed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopMenu implements Paintable {
    private GameContext game;
    /**
     * Item ids in list order. The scroll and highlight logic assume at least three entries.
     */
    public byte[] itemIds = {0, 1, 4, 5, 8, 9, 12, 13, 14, 15};
    public byte state = 0;
    private FontRenderer textPainter = new FontRenderer();
    private AnimatedSprite panelSprite;
    private AnimatedSprite[] slotSprites = new AnimatedSprite[3];
    private AnimatedSprite footerSprite;
    private Image numberImage;
    private byte itemListX = 74;
    private byte itemListY = 47;
    private int iconX = 79;
    private int iconY = 52;
    private int nameX = 136;
    private int nameY = 55;
    private int priceX = 265;
    private int priceY = 56;
    private int descX = 96;
    private int descY = 194;
    /**
     * An index into itemIds, not an item id.
     */
    public byte selectedIndex = 0;
    /**
     * Flipped on every list-state paint, so the highlight box appears on alternate frames.
     */
    private boolean blinkOn = true;
    /**
     * The index into itemIds of the item shown in the top slot.
     */
    private byte scrollOffset = 0;
    public DialogBox2 messageBox;
    public int messageX = 136;
    public int messageY = 55;
    /**
     * The panel action to restore when going back to the list. It starts at 7, the action init
     * uses when index 0 is selected.
     */
    private int idleAnim = 7;
    private int unitNameX = 108;
    private int unitNameY = 138;
    private int priceLabelX = 108;
    private int priceLabelY = 170;
    private int quantityX = 233;
    private int quantityY = 140;
    /**
     * Kept between 1 and 99, and also limited by the free space left for the item.
     */
    private int quantity = 1;
    private int resultX = 140;
    private int resultY = 160;
    private String resultText = "";
    /**
     * 0 means inventory full, 1 means bought, and 2 means not enough money. The code decides where
     * state 2 returns to.
     */
    private byte resultCode = 0;
    private int resultTextX = 130;
    private int resultTextY = 70;

    public ShopMenu(GameContext game) {
        this.game = game;
    }

    public final void release() {
        if (panelSprite != null) {
            panelSprite.dispose();
            panelSprite = null;
        }
        if (slotSprites != null) {
            for (int i = 0; i < slotSprites.length; i++) {
                slotSprites[i].dispose();
                slotSprites[i] = null;
            }
        }
        if (footerSprite != null) {
            footerSprite.dispose();
            footerSprite = null;
        }
        numberImage = null;
    }

    public final void init() {
        panelSprite = new AnimatedSprite("/ui.bin", 7, -1);
        for (int i = 0; i < slotSprites.length; i++) {
            slotSprites[i] = new AnimatedSprite("/I00.bin", 0);
        }
        footerSprite = new AnimatedSprite("/I00.bin", 36);
        numberImage = ImageLoader.load("/number1.png");
        messageBox = new DialogBox2();
    }

    public final void handleInput() {
        ShopMenu shop = this;
        switch (state) {
            case 0:
                if (GameUtil.isKeyPressed(6) || TouchArea.isTouched(192, 204, 242, 253)) {
                    shop.game.setScreen(shop.game.synthScreen, false, false);
                }
                if (GameUtil.isDownPressed() || TouchArea.isTouched(107, 121, 145, 154)) {
                    if (shop.selectedIndex < shop.itemIds.length - 1) {
                        shop.selectedIndex++;
                        shop.updateCursorAnim();
                        // The description below the list is reloaded on every move.
                        shop.messageBox.setText(ItemNames.getDescription(shop.itemIds[shop.selectedIndex]), FontHolder.textFont, shop.messageX, shop.messageY, 1, false);
                    }
                } else if (GameUtil.isUpPressed() || TouchArea.isTouched(107, 121, 48, 57)) {
                    if (shop.selectedIndex > 0) {
                        shop.selectedIndex--;
                        shop.updateCursorAnim();
                        shop.messageBox.setText(ItemNames.getDescription(shop.itemIds[shop.selectedIndex]), FontHolder.textFont, shop.messageX, shop.messageY, 1, false);
                    }
                } else if (GameUtil.isKeyPressed(5) || GameUtil.isFirePressed() || TouchArea.isTouched(32, 44, 242, 253)) {
                    shop.state = 1;
                    // The current list-page action is saved before the quantity page (action 26)
                    // replaces it.
                    shop.idleAnim = shop.panelSprite.action;
                    shop.panelSprite.setAction(26, -1);
                    shop.quantity = 1;
                }
                break;
            case 1:
                if (GameUtil.isKeyPressed(6) || TouchArea.isTouched(175, 185, 183, 194)) {
                    shop.state = 0;
                    shop.panelSprite.setAction(shop.idleAnim, -1);
                } else if (GameUtil.isLeftPressed() || TouchArea.isTouched(130, 137, 127, 139)) {
                    if (shop.quantity > 1) {
                        shop.quantity--;
                    }
                } else if (GameUtil.isRightPressed() || TouchArea.isTouched(178, 185, 127, 139)) {
                    if (shop.quantity < 99) {
                        shop.quantity++;
                        // Example: with 95 of the item owned, 99 - 95 = 4, so stepping from 4 to 5
                        // shows the full message and puts quantity back to 4.
                        if (shop.quantity > 99 - GameMenu.getInstance(shop.game).getItemCount(shop.itemIds[shop.selectedIndex])) {
                            shop.state = 2;
                            shop.quantity--;
                            shop.resultCode = 0;
                            shop.panelSprite.setAction(3, -1);
                            shop.resultText = "该物品数量已达背包上限！";
                            shop.messageBox.setText(shop.resultText, FontHolder.textFont, shop.resultTextX, shop.resultTextY, 1, false);
                        }
                    }
                } else if (GameUtil.isKeyPressed(5) || GameUtil.isFirePressed() || TouchArea.isTouched(46, 56, 183, 194)) {
                    shop.state = 2;
                    shop.panelSprite.setAction(3, -1);
                    // Cost is quantity times unit price. Even with enough money, an owned count of
                    // 99 or more refuses with code 0.
                    if (GameMenu.getMoney() >= shop.quantity * ItemNames.getPrice(shop.itemIds[shop.selectedIndex])) {
                        if (GameMenu.getInstance(shop.game).getItemCount(shop.itemIds[shop.selectedIndex]) >= 99) {
                            shop.resultText = "该物品数量已达背包上限！";
                            shop.resultCode = 0;
                        } else {
                            shop.resultText = "购买成功！";
                            shop.resultCode = 1;
                        }
                    } else {
                        shop.resultText = "金钱不足！";
                        shop.resultCode = 2;
                    }
                    if (shop.resultCode == 1) {
                        // Money is deducted and items added only on code 1.
                        GameMenu.setMoney(GameMenu.getMoney() - shop.quantity * ItemNames.getPrice(shop.itemIds[shop.selectedIndex]));
                        GameMenu.getInstance(shop.game).addItem(shop.itemIds[shop.selectedIndex], shop.quantity);
                    }
                    shop.messageBox.setText(shop.resultText, FontHolder.textFont, shop.resultTextX, shop.resultTextY, 1, false);
                }
                break;
            case 2:
                if (GameUtil.isKeyPressed(5) || GameUtil.isFirePressed() || GameUtil.isKeyPressed(6) || TouchArea.isTouched(32, 44, 242, 253) || TouchArea.isTouched(192, 204, 242, 253)) {
                    shop.messageBox.setText(ItemNames.getDescription(shop.itemIds[shop.selectedIndex]), FontHolder.textFont, shop.messageX, shop.messageY, 1, false);
                    // Codes 0 and 2 return to the quantity page so the amount can be changed. Code
                    // 1 returns to the list and saves the inventory.
                    switch (shop.resultCode) {
                        case 0:
                            shop.state = 1;
                            shop.panelSprite.setAction(26, -1);
                            break;
                        case 1:
                            shop.state = 0;
                            shop.panelSprite.setAction(shop.idleAnim, -1);
                            InventoryScreen.saveData();
                            break;
                        case 2:
                            shop.state = 1;
                            shop.panelSprite.setAction(26, -1);
                            break;
                    }
                }
                break;
        }
        switch (state) {
            case 0:
                if (this.panelSprite != null) {
                    this.panelSprite.tick();
                }
                // keep the selected item inside the three visible slots
                if (selectedIndex < 2) {
                    scrollOffset = 0;
                } else if (selectedIndex >= 2 && selectedIndex < itemIds.length - 2) {
                    scrollOffset = (byte) (selectedIndex - 1);
                } else {
                    scrollOffset = (byte) (itemIds.length - 3);
                }
                for (int i = 0; i < slotSprites.length; i++) {
                    // Each slot sprite's action becomes the item id that paint later reads.
                    slotSprites[i].setAction(itemIds[scrollOffset + i], -1);
                }
                if (footerSprite != null) {
                    footerSprite.tick();
                }
                if (this.messageBox.needsReset) {
                    this.messageBox.needsReset = false;
                    this.messageBox.setPage(0);
                    return;
                }
                return;
            case 1:
                this.panelSprite.tick();
                return;
            case 2:
                this.panelSprite.tick();
                if (this.messageBox.needsReset) {
                    this.messageBox.needsReset = false;
                    this.messageBox.setPage(0);
                    return;
                }
                return;
        }
    }

    public final void paint(Graphics graphics) {
        switch (state) {
            case 0: {
                game.synthScreen.paint(graphics);
                if (panelSprite != null) {
                    panelSprite.draw(graphics, ScreenSize.width / 2, ScreenSize.height / 2, 0);
                }
                for (int i = 0; i < slotSprites.length; i++) {
                    slotSprites[i].draw(graphics, iconX, iconY + i * 39, 0);
                    // The slot's action is used as the item id for both the name and the price.
                    textPainter.drawString(graphics, ItemNames.getName(slotSprites[i].action), nameX, nameY + i * 39);
                    TextRenderer.drawNumber(graphics, numberImage, new StringBuffer().append(ItemNames.getPrice(slotSprites[i].action)).append("").toString(), priceX, priceY + i * 39, 24);
                }
                messageBox.draw(graphics, descX, descY, 16777215, 20);
                if (footerSprite != null) {
                    footerSprite.draw(graphics, 80 + 15, 148 + 160, 20);
                }
                // The player's current money is drawn near the bottom edge.
                TextRenderer.drawNumber(graphics, numberImage, new StringBuffer().append(GameMenu.getMoney()).append("").toString(), 115, 311, 20);
                if (blinkOn) {
                    graphics.setColor(16776960);
                    // The box row follows the scroll: index 0 is the top row, the last index is
                    // the bottom row (itemListY + 76), and every other index stays in the middle
                    // row.
                    int boxY = selectedIndex == 0 ? itemListY : itemListY + 38;
                    if (selectedIndex == itemIds.length - 1) {
                        boxY = itemListY + 76;
                    }
                    graphics.drawRect(itemListX, boxY, 150 + 4, 28);
                }
                blinkOn = !blinkOn;
                return;
            }
            case 1:
                panelSprite.draw(graphics, ScreenSize.width / 2, ScreenSize.height / 2, 0);
                textPainter.drawString(graphics, ItemNames.getName(itemIds[selectedIndex]), unitNameX, unitNameY);
                textPainter.drawString(graphics, "总售价", priceLabelX, priceLabelY);
                TextRenderer.drawNumber(graphics, numberImage, new StringBuffer().append(quantity).append("").toString(), quantityX, quantityY, 17);
                // The total is quantity times unit price; for example, 3 items at 50 show 150.
                TextRenderer.drawNumber(graphics, numberImage, new StringBuffer().append(quantity * ItemNames.getPrice(itemIds[selectedIndex])).append("").toString(), quantityX, priceLabelY + 3, 17);
                return;
            case 2:
                panelSprite.draw(graphics, ScreenSize.width / 2, ScreenSize.height / 2, 0);
                graphics.setColor(16777215);
                messageBox.draw(graphics, resultX, resultY, 16777215, 20);
                return;
        }
    }

    private void updateCursorAnim() {
        // Action 7 is for the first item, 5 for the last, and 6 for any index in between.
        if (selectedIndex < 1) {
            panelSprite.setAction(7, -1);
        } else if (selectedIndex >= itemIds.length - 1) {
            panelSprite.setAction(5, -1);
        } else {
            panelSprite.setAction(6, -1);
        }
    }
}
