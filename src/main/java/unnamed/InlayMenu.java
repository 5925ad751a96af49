package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ============================================================
//  InlayMenu
//  Weapon gem-socketing menu (镶嵌).
//  Shows the candidate gems from GameMenuScreen.usableItemIds in a
//  5-column grid and the gems already inlaid into the weapon
//  (GameMenuScreen.selectedSkillIds, at most 5) in a single row.
//  Inlaying or removing a gem goes through a text panel confirmation
//  dialog followed by a result message.
// ============================================================
public final class InlayMenu implements Screen {

    // ========================================================
    //  Fields
    // ========================================================

    /** Back-reference to the owning GameController. */
    private GameController host;

    /** Most recently constructed instance. */
    public static InlayMenu instance;

    // -- Animation / sprite slots --

    /** State: 0=grid, 1=inlay confirm, 2=result */
    public byte state;

    private Animation background;     // ui.bin, panel frame
    private Animation[] gemSprites;    // one per usableItemIds entry
    private Animation[] socketSprites; // one per selectedSkillIds entry
    private Image numberImage;         // number font for the selected gem's count

    // -- Layout --

    /** X offset of the count digits relative to the selected slot. */
    private int textOffsetX;

    /** Y offset of the count digits relative to the selected slot. */
    private int textOffsetY;

    /** Text panel used for stats tooltip, result messages, confirmation. */
    private TextScroller textPanel;

    /**
     * Cursor position.
     * Values 0..len-1 = candidate gem slots (usableItemIds).
     * Values 20..(20+selectedSkillIds.size()-1) = already-inlaid gem slots.
     */
    private int cursor;

    // ========================================================
    //  Constructor
    // ========================================================

    public InlayMenu(GameController hostController) {
        // Twelve candidate sprites are allocated, and update() and paint() index gemSprites[i] for
        // every usableItemIds entry, so that list must hold at most 12 gems. It also keeps
        // candidate cursors below 20, the start of the socket region.
        gemSprites = new Animation[12]; // one per usableItemIds entry
        // Five socket sprites match the cap of 5 checked before an inlay, and socketSprites[i] is
        // indexed for every selectedSkillIds entry.
        socketSprites = new Animation[5]; // one per selectedSkillIds entry (up to 5 gem slots)
        // The count digits sit at the cursor frame origin plus (22, 20). For slot 0 that is
        // (43+22, 55+20) = (65, 75).
        textOffsetX = 22;
        textOffsetY = 20;
        cursor = 0;
        this.host = hostController;
        instance = this;
    }

    // ========================================================
    //  Lifecycle
    // ========================================================

    public final void release() {
        if (background != null) {
            background.dispose();
            background = null;
        }
        // Every sprite slot is expected to have been filled by init(). The entries are disposed
        // without a null check.
        for (int i = 0; i < gemSprites.length; i++) {
            gemSprites[i].dispose();
            gemSprites[i] = null;
        }
        for (int i = 0; i < socketSprites.length; i++) {
            socketSprites[i].dispose();
            socketSprites[i] = null;
        }
        numberImage = null;
    }

    /**
     * Both sprite arrays start on action 0 of the same file. The real action is set each frame in
     * update().
     */
    public final void init() {
        background = new Animation("/ui.bin", 12, -1);
        for (int i = 0; i < gemSprites.length; i++) {
            gemSprites[i] = new Animation("/I00.bin", 0);
        }
        for (int i = 0; i < socketSprites.length; i++) {
            socketSprites[i] = new Animation("/I00.bin", 0);
        }
        numberImage = ImageLoader.load("/number1.png");
        textPanel = new TextScroller();
    }

    // ========================================================
    //  update() — input handling + animation tick
    // ========================================================

    /**
     * State machine:
     *  0 — Grid navigation
     *  1 — Confirm dialog
     *  2 — Result message
     *
     * Cursor regions:
     *   0..N-1  = slots in usableItemIds (select a gem to inlay)
     *   20..20+M-1 = slots in selectedSkillIds (select an already-inlaid gem to remove)
     *   Column count = 5
     */
    public final void update() {

        // ------------------------------------------------------------------
        //  State 0: Grid navigation — user picks a slot or presses BACK
        // ------------------------------------------------------------------
        switch (this.state) {
            case 0: {
                if (KeyInput.isPressed(6)) {

                    // BACK: return to BackpackScreen
                    this.host.setScreen(this.host.gameScreen, false, false);

                } else if (KeyInput.isUp()) {

                    // UP: move up one row (5 cols);
                    //   from the inlaid row jump to the last candidate gem
                    if (this.cursor >= 20) {
                        // Leaving the socket row lands on the last candidate, clamped to 0 when
                        // the list is empty.
                        this.cursor = GameMenuScreen.usableItemIds.size() - 1;
                        this.cursor = (this.cursor < 0) ? 0 : this.cursor;
                    } else if (this.cursor - 5 >= 0) {
                        this.cursor -= 5;
                    }
                    this.showStats();

                } else if (KeyInput.isDown()) {

                    // DOWN: move down one row (5 cols);
                    //   past the last grid row move to the inlaid row (cursor=20)
                    if (this.cursor + 5 < GameMenuScreen.usableItemIds.size()) {
                        this.cursor += 5;
                    } else if (GameMenuScreen.selectedSkillIds.size() > 0) {
                        this.cursor = 20;
                    }
                    this.showStats();

                } else if (KeyInput.isLeft()) {

                    // LEFT: move left; in the inlaid row wrap to its last slot
                    if (this.cursor >= 20) {
                        // Stepping left past socket 20 wraps to the last filled socket. With 3
                        // sockets, 20 becomes 22.
                        this.cursor--;
                        if (this.cursor < 20) {
                            this.cursor = 20 + GameMenuScreen.selectedSkillIds.size() - 1;
                        }
                    } else if (this.cursor > 0) {
                        this.cursor--;
                    }
                    this.showStats();

                } else if (KeyInput.isRight()) {

                    // RIGHT: move right; in the inlaid row wrap to its first slot
                    if (this.cursor >= 20) {
                        this.cursor++;
                        // Stepping right past the last filled socket wraps back to 20.
                        if (this.cursor > 20 + GameMenuScreen.selectedSkillIds.size() - 1) {
                            this.cursor = 20;
                        }
                    } else if (this.cursor < GameMenuScreen.usableItemIds.size() - 1) {
                        this.cursor++;
                    }
                    this.showStats();

                } else if ((KeyInput.isPressed(5) || KeyInput.isFire()) && (this.cursor >= 20 || GameMenuScreen.usableItemIds.size() > 0)) {
                    // CONFIRM (on a gem or a socket): show confirmation dialog

                    //   Inlay: "需花费金钱：X\n确定要镶嵌吗？"
                    //   Remove: "确定要取消镶嵌吗？"
                    String confirmMsg = null;
                    if (this.cursor >= 20) {
                        confirmMsg = "确定要取消镶嵌吗？";
                    } else {
                        int itemId = ((Integer) GameMenuScreen.usableItemIds.elementAt(this.cursor)).intValue();
                        // The fee is a tenth of the item cost, truncated by integer division, so a
                        // cost of 95 gives 9. The same formula is used when the inlay is committed
                        // and in showStats(), so change all three together.
                        int cost = ItemData.getPrice(itemId) / 10;
                        confirmMsg = "需花费金钱：" + cost + "\n" + "确定要镶嵌吗？";
                    }
                    this.textPanel.setText(confirmMsg, Fonts.font, 136, 72, 1, false);
                    this.state = 1;
                    // The panel switches to action 41 while a message is shown. Leaving the dialog
                    // replays action 12, the one init() starts with.
                    this.background.play(41, -1);
                }
                break;
            }

            // --------------------------------------------------------------
            //  State 1: Confirmation — user presses CONFIRM or BACK
            //
            //  On CONFIRM (inlay):
            //    a) cost = ItemData.getPrice(itemId) / 10
            //    b) If GameMenuScreen.getMoney() < cost → "金钱不足" (not enough money)
            //    c) Else if selectedSkillIds.size() >= 5 → "武器镶嵌的宝石数量已达上限！" (max reached)
            //    d) Else: subtract cost from money, add itemId to selectedSkillIds,
            //       host.inventory.removeItem((byte) itemId, 1), "镶嵌成功！"
            //
            //  On CONFIRM (remove/cancel inlay):
            //    a) itemId = selectedSkillIds.elementAt(cursor-20)
            //    b) Remove from selectedSkillIds, host.inventory.addItem((byte)itemId, 1)
            //    c) "成功取消镶嵌！"
            // --------------------------------------------------------------
            case 1: {
                if (KeyInput.isPressed(6)) {

                    // BACK: cancel dialog, back to grid
                    this.state = 0;
                    this.background.play(12, -1);
                    this.showStats();

                } else if (KeyInput.isFire() || KeyInput.isPressed(5)) {

                    // CONFIRM: execute inlay or remove based on cursor region
                    String resultMsg = null;
                    if (this.cursor >= 20) {

                        // REMOVE: cancel socketing
                        int socketIdx = this.cursor - 20;
                        // The gem is read before removeElementAt shifts the later sockets down. It
                        // is then returned to the inventory as one unit.
                        int removeItemId = ((Integer) GameMenuScreen.selectedSkillIds.elementAt(socketIdx)).intValue();
                        GameMenuScreen.selectedSkillIds.removeElementAt(socketIdx);
                        this.host.gameMenuScreen.addItem((byte) removeItemId, 1);

                        // Adjust cursor if it now points beyond the list
                        if (this.cursor > GameMenuScreen.selectedSkillIds.size() - 1 + 20) {
                            this.cursor = GameMenuScreen.selectedSkillIds.size() - 1 + 20;
                            this.cursor = (this.cursor < 20) ? GameMenuScreen.usableItemIds.size() - 1 : this.cursor;
                        }
                        resultMsg = "成功取消镶嵌！";
                    } else {

                        // INLAY: insert the selected gem
                        int itemId = ((Integer) GameMenuScreen.usableItemIds.elementAt(this.cursor)).intValue();
                        int cost = ItemData.getPrice(itemId) / 10;
                        // Money is checked before the socket cap, so a player short of money sees
                        // the money message even when all 5 sockets are full.
                        if (GameMenuScreen.getMoney() >= cost) {
                            if (GameMenuScreen.selectedSkillIds.size() >= 5) {
                                resultMsg = "武器镶嵌的宝石数量已达上限！";
                            } else {
                                // A new gem is always appended to the end of the socket list,
                                // after its fee is paid. One unit is then taken from the
                                // inventory.
                                GameMenuScreen.setMoney(GameMenuScreen.getMoney() - cost);
                                GameMenuScreen.selectedSkillIds.addElement(new Integer(itemId));
                                this.host.gameMenuScreen.removeItem((byte) itemId, 1);
                                resultMsg = "镶嵌成功！";

                                // Adjust cursor if it points beyond the usableItemIds list
                                if (this.cursor > GameMenuScreen.usableItemIds.size() - 1) {
                                    this.cursor = GameMenuScreen.usableItemIds.size() - 1;
                                    this.cursor = (this.cursor < 0) ? 0 : this.cursor;
                                }
                            }
                        } else {
                            resultMsg = "金钱不足";
                        }
                    }
                    this.textPanel.setText(resultMsg, Fonts.font, 136, 72, 1, false);
                    this.state = 2;
                    // Inventory data is sent after every confirmation, including the refused ones.
                    GameScreen.sendInventoryData();
                }
                break;
            }

            // --------------------------------------------------------------
            //  State 2: Result message — BACK or CONFIRM returns to grid
            // --------------------------------------------------------------
            case 2: {
                if (KeyInput.isPressed(6) || KeyInput.isFire() || KeyInput.isPressed(5)) {
                    // showStats() replaces the result text with the item stats before the grid is
                    // shown again.
                    this.showStats();
                    this.background.play(12, -1);
                    this.state = 0;
                }
                break;
            }
        }

        // ------------------------------------------------------------------
        //  Animation update — per state
        // ------------------------------------------------------------------
        switch (this.state) {
            case 0: {
                // Advance background frame
                if (this.background != null) {
                    this.background.advance();
                }
                // Play each gem sprite with its usableItemIds entry
                for (int i = 0; i < GameMenuScreen.usableItemIds.size(); i++) {
                    int actionId = ((Integer) GameMenuScreen.usableItemIds.elementAt(i)).intValue();
                    // Each frame re-plays the item id as the animation action, so sprites follow
                    // the lists even after they change.
                    this.gemSprites[i].play(actionId, -1);
                    this.gemSprites[i].advance();
                }
                // Play each socket sprite with its selectedSkillIds entry
                //   Each socket slot shows the gem item that has been inlaid
                for (int i = 0; i < GameMenuScreen.selectedSkillIds.size(); i++) {
                    int actionId = ((Integer) GameMenuScreen.selectedSkillIds.elementAt(i)).intValue();
                    this.socketSprites[i].play(actionId, -1);
                    this.socketSprites[i].advance();
                }
                // closeDialog() runs every frame in states 0 and 1 but not in state 2.
                this.closeDialog();
                return;
            }
            case 1: {
                this.closeDialog();
                break;
            }
        }
    }

    // ========================================================
    //  Paint / Draw
    // ========================================================

    private static void drawBackground(Graphics g) {
        g.setColor(12676653);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    /**
     * Layout:
     *   - Background fill and panel (ui.bin) centred on screen
     *   - 5-col grid of candidate gems (usableItemIds), spacing 32 x 26, starts (46, 58)
     *   - 1-row inlaid gems bar (selectedSkillIds), spacing 32px, starts (45, 141)
     *   - Cursor rect around the selected slot
     *   - Stats text at (53, 173) white
     *   - Count digits next to the selected candidate gem
     *
     * State-specific behavior:
     *   - State 0: grid + cursor + stats text + count digits
     *   - State 1: confirmation dialog (text panel at 50,123)
     *   - State 2: result message (text panel at 50,123)
     */
    public final void paint(Graphics g) {
        switch (this.state) {
            case 0: {
                if (this.background != null) {
                    drawBackground(g);
                    this.background.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                }
                int i;

                // --- Usable items grid (5 cols, spacing 32 x, 26 y) ---
                for (i = 0; i < GameMenuScreen.usableItemIds.size(); i++) {
                    // Slot i sits at (46 + 32*(i%5), 58 + 26*(i/5)), so slot 7 is at (110, 84).
                    this.gemSprites[i].draw(g, 46 + 32 * (i % 5), 58 + 26 * (i / 5), 0);
                }

                // --- Socketed gems bar (single row, y=141) ---
                for (i = 0; i < GameMenuScreen.selectedSkillIds.size(); i++) {
                    this.socketSprites[i].draw(g, 45 + 32 * (i % 5), 141, 0);
                }

                // --- Cursor rectangle ---
                g.setColor(16776960);
                if (this.cursor >= 20) {
                    // Cursor is in socketed-gems bar region
                    g.drawRect(43 + ((this.cursor % 5) << 5), 138, 20, 20);
                    // A second rect 1 px outside the first gives a 2-px frame.
                    g.drawRect(43 + ((this.cursor % 5) << 5) - 1, 137, 22, 22);
                } else {
                    // Cursor is in usable items grid region
                    g.drawRect(43 + ((this.cursor % 5) << 5), 55 + (this.cursor / 5) * 26, 20, 20);
                    g.drawRect(43 + ((this.cursor % 5) << 5) - 1, 55 + (this.cursor / 5) * 26 - 1, 22, 22);
                }

                // --- Stats text (only if usable items exist) ---
                if (GameMenuScreen.usableItemIds.size() > 0) {
                    this.textPanel.draw(g, 53, 173, 16777215, 0);

                    // --- Count digits at the cursor slot (grid region only) ---
                    if (this.cursor < 20) {
                        // itemCounts is indexed by item id, so every gem id must be a valid index
                        // into it.
                        int gemId = ((Integer) GameMenuScreen.usableItemIds.elementAt(this.cursor)).intValue();
                        TextDrawer.draw(
                                g,
                                this.numberImage,
                                GameMenuScreen.itemCounts[gemId] + "",
                                43 + ((this.cursor % 5) << 5) + this.textOffsetX,
                                55 + (this.cursor / 5) * 26 + this.textOffsetY,
                                0);
                    }
                }
                return;
            }
            case 1: {
                if (this.background != null) {
                    drawBackground(g);
                    this.background.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                }
                // Confirmation dialog text at (50, 123) white
                this.textPanel.draw(g, 50, 123, 16777215, 0);
                break;
            }
            case 2: {
                if (this.background != null) {
                    drawBackground(g);
                    this.background.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                }
                // Result message text at (50, 123) white
                this.textPanel.draw(g, 50, 123, 16777215, 0);
                break;
            }
        }
    }

    // ========================================================
    //  Helper methods
    // ========================================================

    public final void showStats() {
        // With no candidate gems the panel keeps its previous text, even when the cursor is on a
        // socketed gem.
        if (GameMenuScreen.usableItemIds.size() > 0) {
            String text = "";
            // Determine which item to inspect:
            //   cursor >= 20 → itemId = selectedSkillIds.elementAt(cursor-20) (socketed gem)
            //   cursor <  20 → itemId = usableItemIds.elementAt(cursor) (candidate gem)
            int itemId = 0;
            // If the cursor is out of range for its list, the lookup throws and itemId stays 0, so
            // the panel shows the stats of item 0.
            try {
                if (this.cursor >= 20) {
                    itemId = ((Integer) GameMenuScreen.selectedSkillIds.elementAt(this.cursor - 20)).intValue();
                } else {
                    itemId = ((Integer) GameMenuScreen.usableItemIds.elementAt(this.cursor)).intValue();
                }
            } catch (Exception e) {
            }
            text += ItemData.getName(itemId) + "\n";
            if (this.cursor < 20) {
                // Only show inlay cost for unsocketed candidate gems
                text += "镶嵌费：" + ItemData.getPrice(itemId) / 10 + "\n";
            }
            // Stat bonuses — all items show atk/mag/hp/crit
            text += "攻击力+" + ItemData.getAttackBonus(itemId) + "%\n";
            text += "法力+" + ItemData.getMagicBonus(itemId) + "%\n";
            text += "生命+" + ItemData.getLifeBonus(itemId) + "%\n";
            text += "暴击率+" + ItemData.getExtraBonus(itemId) + "%";
            this.textPanel.setText(text, Fonts.font, 136, 72, 1, false);
        }
    }

    /**
     * When the panel reports it is finished, the flag is cleared and the box is reset to 0 so it
     * can run again.
     */
    private void closeDialog() {
        if (this.textPanel.finished) {
            this.textPanel.finished = false;
            this.textPanel.reset(0);
        }
    }
}
