/*
 * Runs the gem-inlay scene, where the player moves owned gems from GameMenu.consumableItemIds into
 * the weapon's inlaid list GameMenu.rewardIds for a fee, or moves them back for free. update
 * drives a three-state machine (browse, confirm, result), and render draws the matching view. One
 * cursor and one DialogBox are shared by all states: the box holds the gem info, the confirmation
 * prompt or the outcome text. load must run before update, render or release, because those use
 * the sprites and box it creates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GemInlayScreen implements Scene {
    private GameApp game;

    /**
     * Set by the constructor, so it refers to the most recently built screen.
     */
    public static GemInlayScreen instance;
    /**
     * 0 browses the grids, 1 awaits confirmation, 2 shows the outcome; update and render both
     * switch on it.
     */
    public byte state;
    private SpriteData backdrop;
    /**
     * Sprite i shows the owned gem at consumableItemIds index i, and the loops index this array by
     * that list's size, so the owned list must stay within 12 entries.
     */
    private SpriteData[] slotSprites = new SpriteData[12];
    /**
     * Five sprites, matching the cap of five inlaid gems checked when inlaying.
     */
    private SpriteData[] stoneSprites = new SpriteData[5];
    private Image numberImage;
    /**
     * Offset from a slot's highlight corner to where its stack count is drawn.
     */
    private int textOffsetX = 22;
    private int textOffsetY = 20;

    private DialogBox messageBox;
    // Values below 20 select an owned gem, values from 20 on select an inlaid gem.
    private int cursor = 0;

    public GemInlayScreen(GameApp game) {
        this.game = game;
        instance = this;
    }

    /**
     * load must have run first, because every array element has release called on it without a
     * null check; messageBox is kept.
     */
    public final void release() {
        if (backdrop != null) {
            backdrop.release();
            backdrop = null;
        }

        for (int i = 0; i < slotSprites.length; i++) {
            slotSprites[i].release();
            slotSprites[i] = null;
        }

        for (int i = 0; i < stoneSprites.length; i++) {
            stoneSprites[i].release();
            stoneSprites[i] = null;
        }

        numberImage = null;
    }

    public final void load() {
        // Action 12 is the browsing backdrop; action 41 replaces it while the confirmation prompt
        // is open.
        backdrop = new SpriteData("/ui.bin", 12, -1);
        
        for (int i = 0; i < slotSprites.length; i++) {
            // Each sprite starts at action 0; update sets the real gem id as its action on every
            // browsing frame.
            slotSprites[i] = new SpriteData("/I00.bin", 0);
        }

        for (int i = 0; i < stoneSprites.length; i++) {
            stoneSprites[i] = new SpriteData("/I00.bin", 0);
        }

        numberImage = ImageLoader.load("/number1.png");
        messageBox = new DialogBox();
    }

    public final void update() {
        String message;

        switch (state) {
            case 0:
                // Key 6 or a touch on the lower-right button hands control back to the taskManager
                // scene.
                if (KeyInput.isKeyPressed(6) || TouchArea.isTouched(189, 209, 241, 252)) {
                    game.changeScene(game.taskManager, false, false);
                } else if (KeyInput.isUpPressed()) {
                    // Up from the inlaid row jumps to the last owned gem, clamped to 0 when none
                    // are owned; with 7 owned gems the cursor becomes 6.
                    if (cursor >= 20) {
                        cursor = GameMenu.consumableItemIds.size() - 1;
                        cursor = cursor < 0 ? 0 : cursor;
                    } else if (cursor - 5 >= 0) {
                        cursor -= 5;
                    }
                    showItemInfo();
                } else if (KeyInput.isDownPressed()) {
                    // Down moves one row of five if that slot exists, otherwise it jumps to the
                    // first inlaid slot (20) when any gem is inlaid; with 7 owned gems, cursor 3
                    // would reach 8, which is not below 7, so it goes to 20.
                    if (cursor + 5 < GameMenu.consumableItemIds.size()) {
                        cursor += 5;
                    } else if (GameMenu.rewardIds.size() > 0) {
                        cursor = 20;
                    }
                    showItemInfo();
                } else if (KeyInput.isLeftPressed()) {
                    // Left wraps within the inlaid row: with 3 inlaid gems, cursor 20 steps to 19
                    // and then wraps to 22. In the owned grid it stops at 0.
                    if (cursor >= 20) {
                        cursor--;
                        if (cursor < 20) {
                            cursor = 20 + GameMenu.rewardIds.size() - 1;
                        }
                    } else if (cursor > 0) {
                        cursor--;
                    }
                    showItemInfo();
                } else if (KeyInput.isRightPressed()) {
                    // Right wraps from the last inlaid slot back to 20; in the owned grid it stops
                    // at the last gem.
                    if (cursor >= 20) {
                        cursor++;
                        if (cursor > 20 + GameMenu.rewardIds.size() - 1) {
                            cursor = 20;
                        }
                    } else if (cursor < GameMenu.consumableItemIds.size() - 1) {
                        cursor++;
                    }
                    showItemInfo();
                } else if ((KeyInput.isKeyPressed(5) || KeyInput.isFirePressed() || TouchArea.isTouched(34, 45, 241, 252)) && (cursor >= 20 || GameMenu.consumableItemIds.size() > 0)) {
                    message = null;

                    if (cursor >= 20) {
                        message = "确定要取消镶嵌吗？";
                    } else {
                        int itemId = (Integer) GameMenu.consumableItemIds.elementAt(cursor);
                        message = "需花费金钱：" + ItemInfo.getPrice(itemId) / 10 + "\n" + "确定要镶嵌吗？";
                    }

                    messageBox.setText(message, Fonts.standard, 136, 72, 1, false);
                    state = 1;
                    backdrop.setAction(41, -1);
                }
                break;

            case 1:
                // Backing out restores the browsing backdrop and rebuilds the gem info text that
                // the prompt replaced.
                if (KeyInput.isKeyPressed(6) || TouchArea.isTouched(175, 186, 181, 193)) {
                    state = 0;
                    backdrop.setAction(12, -1);
                    showItemInfo();
                } else if (KeyInput.isFirePressed() || KeyInput.isKeyPressed(5) || TouchArea.isTouched(46, 57, 181, 193)) {
                    message = null;

                    if (cursor >= 20) {
                        // Un-inlaying removes the entry and returns one unit to the inventory at
                        // no cost.
                        int index = cursor - 20;
                        int stoneId = (Integer) GameMenu.rewardIds.elementAt(index);
                        GameMenu.rewardIds.removeElementAt(index);
                        game.gameMenu.addItem((byte) stoneId, 1);

                        // The cursor is clamped to the new last inlaid slot. If none are left, it
                        // falls to the last owned gem: with one inlaid gem, 20 becomes 19, which
                        // is below 20, so it takes the owned list size minus 1.
                        if (cursor > 20 + GameMenu.rewardIds.size() - 1) {
                            cursor = 20 + GameMenu.rewardIds.size() - 1;
                            cursor = cursor < 20 ? GameMenu.consumableItemIds.size() - 1 : cursor;
                        }

                        message = "成功取消镶嵌！";
                    } else {
                        int gemId = (Integer) GameMenu.consumableItemIds.elementAt(cursor);
                        int cost = ItemInfo.getPrice(gemId) / 10;

                        // Money is checked before the cap, so a player who is short of money sees
                        // that message even when five gems are already inlaid.
                        if (GameMenu.getMoney() >= cost) {
                            if (GameMenu.rewardIds.size() >= 5) {
                                message = "武器镶嵌的宝石数量已达上限！";
                            } else {
                                // Pays the fee, appends the gem to the inlaid list, then takes one
                                // unit out of the inventory.
                                GameMenu.setMoney(GameMenu.getMoney() - cost);
                                GameMenu.rewardIds.addElement(new Integer(gemId));
                                game.gameMenu.removeItem((byte) gemId, 1);
                                message = "镶嵌成功！";

                                // Clamps the cursor in case the owned list is now shorter than the
                                // cursor position.
                                if (cursor > GameMenu.consumableItemIds.size() - 1) {
                                    cursor = GameMenu.consumableItemIds.size() - 1;
                                    cursor = cursor < 0 ? 0 : cursor;
                                }
                            }
                        } else {
                            message = "金钱不足";
                        }
                    }

                    messageBox.setText(message, Fonts.standard, 136, 72, 1, false);
                    state = 2;
                    // Saves after every confirmed action, including the refusals for lack of money
                    // or a full weapon.
                    GameData.save();
                }
                break;

            case 2:
                // Any confirm or cancel key, or either button, dismisses the outcome and returns
                // to browsing.
                if (KeyInput.isKeyPressed(6) || KeyInput.isFirePressed() || KeyInput.isKeyPressed(5) || TouchArea.isTouched(175, 186, 181, 193) || TouchArea.isTouched(46, 57, 181, 193)) {
                    showItemInfo();
                    backdrop.setAction(12, -1);
                    state = 0;
                }
                break;
        }

        // The second switch animates only while browsing. closeMessage runs in states 0 and 1 but
        // not in 2.
        switch (state) {
            case 0:
                if (backdrop != null) {
                    backdrop.nextFrame();
                }

                for (int i = 0; i < GameMenu.consumableItemIds.size(); i++) {
                    // The action is reassigned from the gem id on every frame, so sprites follow
                    // any change in the lists.
                    slotSprites[i].setAction(((Integer) GameMenu.consumableItemIds.elementAt(i)).intValue(), -1);
                    slotSprites[i].nextFrame();
                }

                for (int i = 0; i < GameMenu.rewardIds.size(); i++) {
                    stoneSprites[i].setAction(((Integer) GameMenu.rewardIds.elementAt(i)).intValue(), -1);
                    stoneSprites[i].nextFrame();
                }

                closeMessage();
                return;

            case 1:
                closeMessage();
                return;
        }
    }

    public final void render(Graphics g) {
        switch (state) {
            case 0:
                // Only the browsing view draws the task scene underneath the backdrop.
                game.taskManager.render(g);

                if (backdrop != null) {
                    backdrop.draw(g, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                }

                for (int i = 0; i < GameMenu.consumableItemIds.size(); i++) {
                    // Grid of five columns 32 px apart and rows 26 px apart; inlaid gems sit in
                    // one fixed row at y 102.
                    slotSprites[i].draw(g, 84 + 32 * (i % 5), 18 + 26 * (i / 5), 0);
                }

                for (int i = 0; i < GameMenu.rewardIds.size(); i++) {
                    stoneSprites[i].draw(g, 85 + 32 * (i % 5), 102, 0);
                }

                g.setColor(16776960);

                // Column x comes from cursor % 5 times 32, and 20 % 5 is 0, so inlaid cursor 22
                // gives 81+64=145, which lines up with stone 2 drawn at 85+64.
                if (cursor >= 20) {
                    g.drawRect(81 + (cursor % 5 << 5), 98, 20, 20);
                    g.drawRect(81 + (cursor % 5 << 5) - 1, 97, 22, 22);
                } else {
                    // In the owned grid, cursor 7 gives x 81+64=145 and y 15+26=41.
                    g.drawRect(81 + (cursor % 5 << 5), 15 + cursor / 5 * 26, 20, 20);
                    g.drawRect(81 + (cursor % 5 << 5) - 1, 15 + cursor / 5 * 26 - 1, 22, 22);
                }

                // The info box and stack count appear only while some owned gem exists, even when
                // the cursor is on the inlaid row.
                if (GameMenu.consumableItemIds.size() > 0) {
                    messageBox.draw(g, 92, 134, 16777215, 0);

                    if (cursor < 20) {
                        TextDrawer.drawNumber(g, numberImage, GameMenu.itemCounts[((Integer) GameMenu.consumableItemIds.elementAt(cursor)).intValue()] + "", 81 + (cursor % 5 << 5) + textOffsetX, 15 + cursor / 5 * 26 + textOffsetY, 0);
                    }
                }

                return;

            case 1:
                if (backdrop != null) {
                    backdrop.draw(g, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                }

                // The confirmation and outcome states draw the same thing; only the box text
                // differs.
                messageBox.draw(g, 102, 88, 16777215, 0);
                return;

            case 2:
                if (backdrop != null) {
                    backdrop.draw(g, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                }

                messageBox.draw(g, 102, 88, 16777215, 0);
                return;
        }
    }

    public final void showItemInfo() {
        // With no owned gems the text is not rebuilt, so the box keeps its previous contents.
        if (GameMenu.consumableItemIds.size() > 0) {
            String info = "";
            int itemId = 0;

            // If the lookup throws, the exception is ignored and the info is built for item id 0.
            try {
                if (cursor >= 20) {
                    itemId = (Integer) GameMenu.rewardIds.elementAt(cursor - 20);
                } else {
                    itemId = (Integer) GameMenu.consumableItemIds.elementAt(cursor);
                }
            } catch (Exception e) {
            }

            info = info + ItemInfo.getName(itemId) + "\n";

            // The fee line is shown only for owned gems, because un-inlaying is free.
            if (cursor < 20) {
                info = info + "镶嵌费：" + ItemInfo.getPrice(itemId) / 10 + "\n";
            }

            info = info + "攻击力+" + ItemInfo.getAttackBonus(itemId) + "%\n";
            info = info + "法力+" + ItemInfo.getManaBonus(itemId) + "%\n";
            info = info + "生命+" + ItemInfo.getLifeBonus(itemId) + "%\n";
            info = info + "暴击率+" + ItemInfo.getCritBonus(itemId) + "%";
            messageBox.setText(info, Fonts.standard, 136, 72, 1, false);
        }
    }

    /**
     * Clears messageBox.visible and scrolls the box back to its top line, only when it was
     * visible.
     */
    private void closeMessage() {
        if (messageBox.visible) {
            messageBox.visible = false;
            messageBox.scrollTo(0);
        }
    }
}
