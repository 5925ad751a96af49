/*
 * Runs the in-game pause menu as a Scene: a main list of six entries that leads to a profile page,
 * a skill upgrade page, an inventory, the current task, and a system page with music, help, about
 * and quit. One instance is shared through getInstance. Item counts, money and skill levels are
 * static, so other code reads and changes them through addItem, removeItem, setMoney and the
 * public fields. Each update call first handles input for the current state, then ticks and sets
 * the panel animation for whatever state input left it in; paint draws that state, most pages over
 * the game scene. load must run before update or paint, because it creates the sprites, images,
 * task manager and text box; dispose releases them again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The app drives it through the Scene calls shown here: enter on arrival, then update and paint
 * for each frame.
 */
public final class GameMenu implements Scene {
    private GameApp app;

    /**
     * Top-level page: 0 main list, 1 profile, 2 skills, 3 items, 4 task, 5 system, 7 help, 8
     * about, 9 quit confirmation. Confirming a main entry sets menuIndex + 1, so the last entry
     * sets 6 just before switching scene; 6 has no input branch and paints nothing.
     */
    private byte state = 0;

    /**
     * Shared background sprite from "/ui.bin". Its animation is switched for every page and
     * dialog, so each transition sets it before the next tick or paint.
     */
    private SpriteData panel;
    /**
     * One sprite per slot of an inventory page; a page holds 15 items in rows of 5, and each slot
     * is given the animation of the item id it shows.
     */
    private SpriteData[] itemIcons = new SpriteData[15];
    private SpriteData moneyIcon;

    /**
     * Digit image that TextDrawer.drawNumber uses for every number on these pages: stats, counts,
     * money, skill values.
     */
    private Image numberImage;
    /**
     * Index 0 is a strip of skill icons 16 pixels wide each, cut out with a clip in paintSkills;
     * index 1 is the level marker drawn beside each row.
     */
    private Image[] skillImages = new Image[2];

    /**
     * Draws menu and action labels; its charWidth is used throughout to centre labels by their
     * character count.
     */
    private FontRenderer font = new FontRenderer();

    /**
     * Row 0 is shown when GameData.stageType is 0 and row 1 otherwise. Only the sixth label
     * differs, matching the two branches of entry 5 in updateMainMenu.
     */
    private final String[][] menuLabels = {
            {
                    "人物",
                    "技能",
                    "物品",
                    "任务",
                    "系统",
                    "退出"
            },
            {
                    "人物",
                    "技能",
                    "物品",
                    "任务",
                    "系统",
                    "回飞空艇"
            }
    };
    /**
     * Reassigned on every paint of the main list, so a stageType change shows up on the next
     * frame.
     */
    private String[] currentMenuLabels;

    /**
     * Fixed when the object is built from the screen width at that moment.
     */
    private final int centerX = ScreenInfo.width >> 1;
    private byte menuIndex = 0;
    /**
     * Overlay drawn on the profile page above the panel; its animation follows profileIndex in the
     * second pass of update.
     */
    private SpriteData profilePanel;
    /**
     * Five slots for equipped item icons on the third profile page; entries of equippedItems are
     * drawn into slots by position.
     */
    private SpriteData[] equipIcons = new SpriteData[5];
    /**
     * Ranges over 0 to 2; it picks the profile text, the overlay animation and which stats paint
     * shows.
     */
    private byte profileIndex = 0;
    /**
     * Three profile texts indexed by profileIndex; showIntroText and menu entry 0 place them in
     * textBox.
     */
    private final String[] profileTexts = {
            "莉娜.因巴斯，16岁。职业是冒险猎人，兴趣是打劫强盗和海贼，在危险场所引发动乱，收集（抢夺）古代遗迹的秘宝。脸皮厚，神经粗，天不怕地不怕的性格，生气的时候会爆发非常恐怖的实力。在冒险途中，结识了精灵女孩丽琳，现在组队一起冒险。",
            "丽琳，年龄不详，不拘小节的可爱精灵女孩。平时以宠物的形态，跟随在丽琳身边。兴趣是收集八卦消息，购物狂人和砍价高手。真实身份是精灵族的二公主，为了逃避王位传承的纷争而出走，在人类世界游历时，结识了莉娜。",
            "莉娜家世代相传的圣枪，锻造时附加了火焰之神的祝福，锋利无比。"};

    /**
     * Sub-state of the skill page: 0 browsing, 1 asking to confirm an upgrade, 2 showing the
     * outcome.
     */
    private byte skillState = 0;
    /**
     * Top-left corner of the highlight box for row 0; each later row sits 31 pixels lower.
     */
    private int skillBoxX = 78;
    private int skillBoxY = 25;
    private int skillPointsX = 130;
    private int skillPointsY = 15;
    /**
     * Position of the level marker for row 0; rows step 31 pixels down, like the icons.
     */
    private static int skillLevelX = 112;
    private static int skillLevelY = 33;
    /**
     * Panel animation to restore when the confirm or result dialog closes; set just before the
     * panel switches to the dialog frame.
     */
    private int savedPanelAnimation = 10;
    private SpriteData skillIconPanel;
    /**
     * Selected skill, 0 to 4; the Up and Down handling keeps skillIndex == skillScroll +
     * skillCursorRow.
     */
    private byte skillIndex = 0;
    /**
     * First of the three visible skill rows, 0 to 2, so the rows shown are skillScroll to
     * skillScroll + 2.
     */
    private byte skillScroll = 0;
    /**
     * Row of the highlight, 0 to 2, inside the visible window.
     */
    private byte skillCursorRow = 0;
    /**
     * Unspent points; each upgrade costs one. reset zeroes them, and nothing in this class adds
     * any.
     */
    public static int skillPoints = 0;
    /**
     * Level per skill; an upgrade is refused once a level reaches 10.
     */
    public static int[] skillLevels = new int[5];

    /**
     * Moves over 0 to 3 for the four system actions: music, help, about and quit.
     */
    private byte systemIndex = 0;
    /**
     * Five strings for four rows: the first two are the on and off forms of the music entry,
     * chosen by ScreenInfo.musicOn in paintSettings.
     */
    private final String[] systemLabels = {"音乐开", "音乐关", "帮助", "关于", "退出"};
    private TaskManager taskManager;
    /**
     * y at which the task text is painted, one large-font line below 30.
     */
    private final int taskTextY = 30 + Fonts.large.getHeight();
    /**
     * Passed to setText by showTaskDetail; it shrinks by two large-font line heights.
     */
    private final int taskTextHeight = 151 - 2 * Fonts.large.getHeight();
    /**
     * Copied from SaveData on every enter; a value of 0 or less is treated as no task.
     */
    private int taskId;
    /**
     * Heading box used only by the help and about pages.
     */
    private DialogBox titleBox = new DialogBox();
    private static GameMenu instance;
    /**
     * Count per item id 0 to 17. addItem caps each entry at 99, so the value fits in a byte.
     */
    public static byte[] itemCounts = new byte[18];
    /**
     * Integer ids whose count is above 0, in ascending id order, rebuilt by refreshItemLists;
     * itemIndex indexes this list, not item ids.
     */
    private static Vector ownedItems = new Vector();
    /**
     * Owned ids below 12, rebuilt together with ownedItems.
     */
    public static Vector equipmentItems = new Vector();
    /**
     * Item ids drawn as equipment icons on the third profile page. refreshItemLists never touches
     * it; reset empties it.
     */
    public static Vector equippedItems = new Vector(5);
    /**
     * Starting money, restored by reset.
     */
    private static int money = 5000;

    /**
     * Sub-state of the inventory: 0 item grid, 1 action list, 2 quantity chooser, 3 message.
     */
    private byte itemState = 0;
    /**
     * Offset of the count digits from the top-left corner of the cursor box.
     */
    private int countOffsetX = 22;
    private int countOffsetY = 20;
    /**
     * Page, first index and end index of the visible page, recomputed on each update while the
     * grid is shown; paintInventory reads them.
     */
    private byte itemPage = 0;
    private byte pageStart = 0;
    private byte pageEnd = 0;
    private int itemIndex = 0;
    /**
     * Body text shared by every page; setText on it raises textChanged, which resetTextScroll
     * consumes.
     */
    private DialogBox textBox;
    /**
     * 0 sell, 1 use, 2 discard, matching the order of actionLabels.
     */
    private byte actionIndex = 0;
    private String[] actionLabels = {"出售", "使用", "丢弃"};
    /**
     * x from which action labels are drawn, shifted left by one character width.
     */
    private int actionX = ScreenInfo.width >> 1;
    private int actionY = 86;
    /**
     * Amount to sell or discard, kept between 1 and the selected item's count.
     */
    private int quantity = 1;

    /**
     * Private, so objects come only from getInstance. It stores itself in instance, then reset
     * fills the starting inventory.
     */
    private GameMenu(GameApp gameApp) {
        this.app = gameApp;
        instance = this;
        reset();
    }

    /**
     * Restores new-game values: money, empty counts and equipment, the starting items and zero
     * skills. The counts are zeroed before the addItem calls, so each item ends at exactly the
     * listed amount. Afterwards ownedItems is [0, 1, 4, 8, 12, 13, 14, 15] and equipmentItems is
     * [0, 1, 4, 8].
     */
    public final void reset() {
        money = 5000;
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
        }

        // equippedItems is not rebuilt by refreshItemLists, so this is the only place here that
        // empties it.
        equipmentItems.removeAllElements();
        equippedItems.removeAllElements();

        addItem((byte) 13, 3);
        addItem((byte) 14, 3);
        addItem((byte) 15, 4);
        addItem((byte) 12, 4);
        addItem((byte) 1, 1);
        addItem((byte) 0, 5);
        addItem((byte) 4, 5);
        addItem((byte) 8, 5);

        skillPoints = 0;
        for (int i = 0; i < skillLevels.length; i++) {
            skillLevels[i] = 0;
        }

        Settings.stage = 1;
    }

    /**
     * The first call builds the menu; later calls ignore the argument and return the same object.
     */
    public static GameMenu getInstance(GameApp gameApp) {
        if (instance == null) {
            return new GameMenu(gameApp);
        }
        return instance;
    }

    public static int getMoney() {
        return money;
    }

    /**
     * Zero is accepted; a negative value prints a stack trace and leaves money unchanged. The
     * exception is created and caught only to print that trace.
     */
    public static void setMoney(int newMoney) {
        if (newMoney < 0) {
            try {
                throw new Exception("money 不能为负数");
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return;
        }

        money = newMoney;
    }

    /**
     * Rebuilds both lists from itemCounts in id order. It has to run after any change to the
     * counts so that indexes into ownedItems stay meaningful. addItem and removeItem call it;
     * writing the public array directly does not.
     */
    public static void refreshItemLists() {
        ownedItems.removeAllElements();
        for (int i = 0; i < itemCounts.length; i++) {
            if (itemCounts[i] > 0) {
                ownedItems.addElement(new Integer(i));
            }
        }

        // ids below 12 are equipment
        equipmentItems.removeAllElements();
        for (int i = 0; i < itemCounts.length; i++) {
            if (itemCounts[i] > 0 && i < 12) {
                equipmentItems.addElement(new Integer(i));
            }
        }
    }


    /**
     * Rejects an id outside 0 to 17 or a negative count with a printed trace. A count of 0 is
     * accepted and only refreshes the lists. Below the cap the sum is clamped, so holding 97 and
     * adding 5 gives min(102, 99) = 99.
     */
    public final void addItem(byte id, int count) {
        if (id < 0 || id >= itemCounts.length || count < 0) {
            try {
                throw new Exception("添加物品时，id错误 或 数量为负数！");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (itemCounts[id] < 99) {
            itemCounts[id] = (byte) Math.min(itemCounts[id] + count, 99);
            refreshItemLists();
        }
        else if (itemCounts[id] >= 99) {
            itemCounts[id] = 99;
            try {
                throw new Exception("id为" + id + "的物品数量已达上限！");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes away at most what is held: holding 3 and removing 5 leaves 0, not a negative count.
     * When a count reaches 0 the refresh drops the id from ownedItems, so later items shift down
     * one index. Removing from an empty slot prints a trace and changes nothing.
     */
    public final void removeItem(byte id, int count) {
        if (id < 0 || id >= itemCounts.length || count < 0) {
            try {
                throw new Exception("取出物品时，id错误 或 数量为负数！");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        if (itemCounts[id] > 0) {
            if (itemCounts[id] >= count) {
                itemCounts[id] -= count;
            }
            else {
                itemCounts[id] = 0;
            }
            refreshItemLists();
        }
        else {
            try {
                throw new Exception("背包中没有id为" + id + "的物品!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An id outside 0 to 17 returns 0 after printing a trace.
     */
    public static int getItemCount(byte id)
    {
        if (id >= 0 && id < itemCounts.length) {
            return itemCounts[id];
        }
        try {
            throw new Exception("id错误！");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Releases the sprites and drops the image references; load has to run again before this scene
     * is updated or painted.
     */
    public final void dispose() {
        if (this.panel != null) {
            this.panel.release();
            this.panel = null;
        }
        if (this.itemIcons != null) {
            for (int i = 0; i < this.itemIcons.length; i++) {
                this.itemIcons[i].release();
                this.itemIcons[i] = null;
            }
        }

        for (int i = 0; i < this.equipIcons.length; i++) {
            this.equipIcons[i].release();
            this.equipIcons[i] = null;
        }
        if (this.moneyIcon != null) {
            this.moneyIcon.release();
            this.moneyIcon = null;
        }
        if (this.profilePanel != null) {
            this.profilePanel.release();
            this.profilePanel = null;
        }

        for (int i = 0; i < this.skillImages.length; i++) {
            this.skillImages[i] = null;
        }
        if (this.skillIconPanel != null) {
            this.skillIconPanel.release();
            this.skillIconPanel = null;
        }
        this.numberImage = null;
    }

    /**
     * Builds a separate sprite for every item and equipment slot from the same file, so each slot
     * can show its own animation. A new textBox is created on each load, so any earlier text does
     * not carry over.
     */
    public final void load() {
        this.panel = new SpriteData("/ui.bin", 16, -1);
        this.profilePanel = new SpriteData("/ui.bin", 28, -1);
        this.skillIconPanel = new SpriteData("/ui.bin", 31, -1);
        for (int i = 0; i < this.itemIcons.length; i++) {
            this.itemIcons[i] = new SpriteData("/I00.bin", 0);
        }
        for (int i = 0; i < this.equipIcons.length; i++) {
            this.equipIcons[i] = new SpriteData("/I00.bin", 0);
        }
        this.moneyIcon = new SpriteData("/I00.bin", 36);

        this.numberImage = ImageLoader.load("/number1.png");

        for (int i = 0; i < this.skillImages.length; i++) {
            this.skillImages[i] = ImageLoader.load("/skills" + (i + 1) + ".png");
        }
        this.taskManager = TaskManager.getInstance();
        this.textBox = new DialogBox();
    }

    /**
     * Reads the current task, pauses GameData and starts at the top of the main list. Item, skill
     * and profile selections are kept from the previous visit.
     */
    public final void enter() {
        SaveData saveData = SaveData.getInstance();
        this.taskId = saveData.currentTask;
        GameData.pause();
        this.menuIndex = 0;
        this.state = 0;
    }

    /**
     * Runs in two passes: the first switch handles input and may change state, and the second
     * prepares animations for the state that results, so a newly opened page is set up in the same
     * call.
     */
    public final void update() {
        switch (this.state) {
            case 0: {
                updateMainMenu();
                break;
            }
            case 1: {
                // On the profile page, key 6 and key 5 both return to the main list.
                if (KeyInput.isPressed(6) || TouchArea.isTouched(190, 201, 242, 254)) {
                    this.state = 0;
                } else if (KeyInput.isPressed(5) || TouchArea.isTouched(29, 40, 242, 254)) {
                    this.state = 0;
                } else if (KeyInput.isRightPressed() || TouchArea.isTouched(188, 196, 151, 165)) {
                    // page 1 is skipped in both directions
                    this.profileIndex++;
                    // Right from 0 gives 1, which becomes 2; right from 2 gives 3, which wraps to
                    // 0, so the key alternates between pages 0 and 2.
                    this.profileIndex = (this.profileIndex == 1) ? 2 : this.profileIndex;
                    this.profileIndex = (this.profileIndex > 2) ? 0 : this.profileIndex;
                    showIntroText();
                }
                else if (KeyInput.isLeftPressed() || TouchArea.isTouched(34, 42, 151, 165)) {
                    // Left from 2 gives 1, which becomes 0; left from 0 gives -1, which wraps to
                    // 2.
                    this.profileIndex--;
                    this.profileIndex = (this.profileIndex == 1) ? 0 : this.profileIndex;
                    this.profileIndex = (this.profileIndex < 0) ? 2 : this.profileIndex;
                    showIntroText();
                }
                break;
            }
            case 2: {
                switch (this.skillState) {
                    case 0:
                        if (KeyInput.isPressed(6) || TouchArea.isTouched(191, 204, 239, 253)) {
                            this.state = 0;
                        } else if (KeyInput.isDownPressed() || TouchArea.isTouched(110, 123, 151, 163)) {
                            // Down from (index 2, scroll 0, row 2) gives (3, 1, 2): the cursor
                            // stays on the bottom row and the window scrolls. At index 4 none of
                            // the three counters change.
                            if (this.skillIndex < 4) {
                                this.skillIndex++;
                            }
                            if (this.skillScroll < 2 && this.skillCursorRow == 2) {
                                this.skillScroll++;
                            }
                            if (this.skillCursorRow < 2) {
                                this.skillCursorRow++;
                            }

                            updateSkillFrame();
                        } else if (KeyInput.isUpPressed() || TouchArea.isTouched(110, 123, 53, 65)) {
                            // Up mirrors Down: from (2, 1, 1) it gives (1, 1, 0), and from (1, 1,
                            // 0) it gives (0, 0, 0), so the window scrolls only once the cursor is
                            // on the top row.
                            if (this.skillIndex > 0) {
                                this.skillIndex--;
                            }
                            if (this.skillScroll > 0 && this.skillCursorRow == 0) {
                                this.skillScroll--;
                            }
                            this.skillCursorRow = (byte) ((this.skillCursorRow > 0) ? (this.skillCursorRow - 1) : 0);
                            updateSkillFrame();
                        } else if (KeyInput.isPressed(5) || KeyInput.isFirePressed()
                                || TouchArea.isTouched(30, 43, 239, 253)) {
                            // Saves the skill frame before switching to the dialog frame, so both
                            // closing paths below can put it back.
                            this.savedPanelAnimation = this.panel.animation;
                            this.panel.setAnimation(41, -1);
                            this.textBox.setText("升级该技能需要1个技能点，确定要升级吗？", Fonts.normal, 135, 63, 1, false);
                            this.skillState = 1;
                        }
                        break;
                    case 1:
                        if (KeyInput.isPressed(6) || TouchArea.isTouched(176, 185, 182, 192)) {
                            this.panel.setAnimation(this.savedPanelAnimation, -1);
                            this.skillState = 0;
                        } else if (KeyInput.isPressed(5) || KeyInput.isFirePressed()
                                || TouchArea.isTouched(46, 55, 182, 192)) {
                            String message;
                            // An upgrade needs a point and a level under 10, and the point is
                            // spent only on success, which saves at once. With 2 points and level
                            // 9 the result is 1 point and level 10; the next try shows the cap
                            // message and keeps the point.
                            if (skillPoints > 0) {
                                if (skillLevels[this.skillIndex] < 10) {
                                    skillPoints--;
                                    skillLevels[this.skillIndex]++;
                                    message = "升级成功！";
                                    GameData.save();
                                } else {
                                    message = "该技能等级已达上限，无法继续升级！";
                                }
                            } else {
                                message = "您当前技能点为0，无法升级！";
                            }
                            this.textBox.setText(message, Fonts.normal, 135, 63, 1, false);
                            this.skillState = 2;
                        }
                        break;
                    // Any confirm or cancel key or touch box closes the result and returns to
                    // browsing.
                    case 2:
                        if (KeyInput.isPressed(6) || KeyInput.isPressed(5) || KeyInput.isFirePressed()
                                || TouchArea.isTouched(176, 185, 182, 192)
                                || TouchArea.isTouched(46, 55, 182, 192)) {
                            this.panel.setAnimation(this.savedPanelAnimation, -1);
                            this.skillState = 0;
                        }
                        break;
                }
                break;
            }
            case 3: {
                switch (this.itemState) {
                    case 0:
                        if (KeyInput.isPressed(6) || TouchArea.isTouched(194, 204, 242, 252)) {
                            this.state = 0;
                        } else if (KeyInput.isLeftPressed()) {
                            if (this.itemIndex > 0) {
                                this.itemIndex--;
                                showSelectedItemInfo();
                            }
                        } else if (KeyInput.isRightPressed()) {
                            if (this.itemIndex < ownedItems.size() - 1) {
                                this.itemIndex++;
                                showSelectedItemInfo();
                            }
                        } else if (KeyInput.isUpPressed()) {
                            if (this.itemIndex - 5 >= 0) {
                                this.itemIndex -= 5;
                                showSelectedItemInfo();
                            }
                        } else if (KeyInput.isDownPressed()) {
                            if (this.itemIndex + 5 < ownedItems.size()) {
                                this.itemIndex += 5;
                                showSelectedItemInfo();
                            }
                        } else if (KeyInput.isPressed(5) || KeyInput.isFirePressed()
                                || TouchArea.isTouched(34, 44, 242, 252)) {
                            // The action list opens only when something is owned, so the later
                            // lookups at itemIndex have an element.
                            if (ownedItems.size() > 0) {
                                this.itemState = 1;
                                this.actionIndex = 0;
                            }
                        }

                        break;
                    case 1:
                        if (KeyInput.isDownPressed()) {
                            // Wraps over the three actions: 2 + 1 returns to 0 and 0 - 1 goes to
                            // 2.
                            this.actionIndex = (byte) (this.actionIndex + 1);
                            this.actionIndex = (byte) ((this.actionIndex > 2) ? 0 : this.actionIndex);
                        } else if (KeyInput.isUpPressed()) {
                            this.actionIndex = (byte) (this.actionIndex - 1);
                            this.actionIndex = (byte) ((this.actionIndex < 0) ? 2 : this.actionIndex);
                        } else if (KeyInput.isPressed(6) || TouchArea.isTouched(194, 204, 242, 252)) {
                            this.itemState = 0;
                            // Backing out restores the grid frame that menu entry 2 sets.
                            this.panel.setAnimation(4, -1);
                        } else if (KeyInput.isPressed(5) || KeyInput.isFirePressed()
                                || TouchArea.isTouched(34, 44, 242, 252)) {
                            switch (this.actionIndex) {
                                // Sell and discard both open the quantity chooser at 1; discard
                                // also puts its confirmation question into textBox for that
                                // screen.
                                case 0: {
                                    this.itemState = 2;
                                    this.panel.setAnimation(26, -1);
                                    this.quantity = 1;
                                    break;
                                }
                                case 1: {
                                    int itemId = ((Integer) ownedItems.elementAt(this.itemIndex))
                                            .intValue();
                                    // Ids below 12 are refused here. Ids 12 to 15 restore a
                                    // percentage of maximum HP and MP, multiplied before dividing:
                                    // if getHpPercent returned 30 with maxHp 199, HP would rise by
                                    // 5970 / 100 = 59. For ids 16 and 17 neither branch runs and
                                    // the action list stays open.
                                    if (itemId < 12) {
                                        this.textBox.setText("此物品不能在此处使用！", Fonts.normal, 136, 72, 1,
                                                false);
                                        this.panel.setAnimation(41, -1);
                                        this.itemState = 3;
                                    } else if (itemId >= 12 && itemId <= 15) {
                                        // The item is removed before the clamp below, because
                                        // using the last one drops it from ownedItems and can
                                        // leave itemIndex one past the end.
                                        removeItem((byte) itemId, 1);
                                        GameData.player.setHp(GameData.player.hp
                                                + ItemInfo.getHpPercent(itemId)
                                                * GameData.player.maxHp / 100);
                                        GameData.player.setMp(GameData.player.mp
                                                + ItemInfo.getMpPercent(itemId)
                                                * GameData.player.maxMp / 100);

                                        this.textBox.setText("使用成功！", Fonts.normal, 136, 72, 1, false);
                                        this.panel.setAnimation(41, -1);
                                        this.itemState = 3;
                                        if (this.itemIndex > ownedItems.size() - 1) {
                                            this.itemIndex = ownedItems.size() - 1;
                                            this.itemIndex = (this.itemIndex < 0) ? 0 : this.itemIndex;
                                        }
                                    }
                                    break;
                                }
                                case 2: {
                                    this.itemState = 2;
                                    this.panel.setAnimation(26, -1);
                                    this.quantity = 1;
                                    this.textBox.setText("确定要丢弃吗？", Fonts.normal, 129, 40, 1, false);
                                    break;
                                }
                            }

                            // Runs on every confirm in the action list, including sell and
                            // discard, which only open the quantity step at this point.
                            GameData.save();
                        }
                        break;
                    case 2:
                        if (KeyInput.isRightPressed() || TouchArea.isTouched(177, 185, 126, 139)) {
                            // Raising stops at the count held of the selected item; lowering stops
                            // at 1.
                            if (this.quantity < itemCounts[((Integer) ownedItems.elementAt(this.itemIndex)).intValue()]) {
                                this.quantity++;
                            }
                        } else if (KeyInput.isLeftPressed() || TouchArea.isTouched(130, 138, 126, 139)) {
                            if (this.quantity > 1) {
                                this.quantity--;
                            }
                        } else if (KeyInput.isPressed(6) || TouchArea.isTouched(174, 185, 183, 194)) {
                            // Cancelling puts the selected item's description back, since discard
                            // replaced it with its question.
                            if (ownedItems.size() > 0) {
                                this.textBox.setText(ItemInfo.getDescription(((Integer) ownedItems.elementAt(this.itemIndex))
                                        .intValue()), Fonts.normal, 136, 72, 1, false);
                            }
                            this.itemState = 0;
                            this.panel.setAnimation(4, -1);
                        } else if (KeyInput.isFirePressed() || KeyInput.isPressed(5)
                                || TouchArea.isTouched(46, 57, 183, 194)) {
                            // Selling pays half price, with the product taken before dividing: 3
                            // items at price 25 give 75 / 2 = 37. Money is written directly, not
                            // through setMoney. Discard only removes; action 1 never reaches this
                            // state.
                            if (this.actionIndex == 0) {
                                money = money
                                        + this.quantity
                                        * ItemInfo
                                        .getPrice(((Integer) ownedItems.elementAt(this.itemIndex))
                                                .intValue()) / 2;
                                removeItem((byte) ((Integer) ownedItems.elementAt(this.itemIndex))
                                        .intValue(), this.quantity);
                            } else if (this.actionIndex == 2) {
                                removeItem((byte) ((Integer) ownedItems.elementAt(this.itemIndex))
                                        .intValue(), this.quantity);
                            }
                            this.itemState = 0;
                            this.panel.setAnimation(4, -1);

                            // Keeps itemIndex inside the shortened list: with 8 items and index 7,
                            // selling all of that item leaves 7 items and index 6.
                            if (this.itemIndex > ownedItems.size() - 1) {
                                this.itemIndex = ownedItems.size() - 1;
                                this.itemIndex = (this.itemIndex < 0) ? 0 : this.itemIndex;
                            }
                            if (ownedItems.size() > 0) {
                                this.textBox.setText(ItemInfo.getDescription(((Integer) ownedItems.elementAt(
                                        this.itemIndex))
                                        .intValue()), Fonts.normal, 136, 72, 1, false);
                            }

                            GameData.save();
                        }
                        break;
                    case 3:
                        // Any confirm or cancel closes the message and restores the grid frame and
                        // the description.
                        if (KeyInput.isFirePressed() || KeyInput.isPressed(5) || KeyInput.isPressed(6)
                                || TouchArea.isTouched(175, 186, 181, 194)
                                || TouchArea.isTouched(46, 57, 181, 194)) {
                            this.itemState = 0;
                            this.panel.setAnimation(4, -1);
                            if (ownedItems.size() > 0) {
                                this.textBox.setText(ItemInfo.getDescription(((Integer) ownedItems.elementAt(
                                        this.itemIndex)).intValue()),
                                        Fonts.normal, 136, 72, 1, false);
                            }
                        }
                        break;
                }
                break;
            }
            case 4: {
                // The task page only closes; both keys and both touch boxes lead back to the main
                // list.
                if (KeyInput.isPressed(6) || KeyInput.isPressed(5) || TouchArea.isTouched(191, 204, 238, 252)
                        || TouchArea.isTouched(30, 43, 238, 252)) {
                    this.state = 0;
                }
                break;
            }
            case 5: {
                if (KeyInput.isPressed(6) || TouchArea.isTouched(191, 203, 238, 252)) {
                    this.state = 0;
                } else if (KeyInput.isUpPressed()) {
                    // Wraps over 0 to 3, the four system actions.
                    this.systemIndex--;
                    this.systemIndex = (this.systemIndex < 0) ? 3
                            : this.systemIndex;
                } else if (KeyInput.isDownPressed()) {
                    this.systemIndex++;
                    this.systemIndex = (this.systemIndex > 3) ? 0
                            : this.systemIndex;
                } else if (KeyInput.isFirePressed() || KeyInput.isPressed(5)
                        || TouchArea.isTouched(30, 42, 238, 252)) {
                    switch (this.systemIndex) {
                        case 0:
                            // Flips the global music flag and starts or stops the app's player to
                            // match.
                            ScreenInfo.musicOn = !ScreenInfo.musicOn;
                            if (ScreenInfo.musicOn) {
                                this.app.soundPlayer.play();
                            } else {
                                this.app.soundPlayer.stop();
                            }
                            break;
                        case 1: {
                            // The help and about pages use titleBox for the heading and textBox
                            // for the body, and set state 7 or 8, which share one input branch.
                            this.titleBox.setText("帮助", Fonts.normal, 136, 151, 0, false);
                            this.textBox.setText("2" + "键或导航键上：向上行走\n"
                                    + "4" + "键或导航键左：向左行走\n"
                                    + "6" + "键或导航键右：向右行走\n"
                                    + "8" + "键或导航键下：向下行走\n"
                                    + "5"
                                    + "键：普通攻击\n"
                                    + "3"
                                    + "键：龙刺枪，远程技能，攻击锁定目标，可将目标浮空。\n"
                                    + "0"
                                    + "键：技能龙冰刺枪，在锁定目标的周围生成冰柱阵，造成连续伤害。\n"
                                    + "*"
                                    + "键：爆炎连弹，向锁定目标发射五个火焰弹，炸飞敌人。\n"
                                    + "#" + "键：疾风龙卷枪，生成巨大旋风，将敌人卷飞。\n"
                                    + "9" + "键：神护之光，给主角回复30%血量(物品中有甜果子或生命药剂)。\n"
                                    + "左软键：" + "确定或调出系统菜单\n右软键：返回", Fonts.normal, 136, 151, 0, false);
                            this.state = 7;
                            break;
                        }
                        case 2:
                            this.state = 8;
                            this.titleBox.setText("关于产品", Fonts.normal, 136, 151, 0, false);
                            this.textBox.setText("游戏版本：\nV1.0\n" + "服务提供商：\n"
                                    + "示例科技有限公司\n" + "客服电话：\n"
                                    + "000-00000000\n" + "客服EMAIL：\n"
                                    + "service@studio.example\n" + "示例科技是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。", Fonts.normal, 136, 151, 0, false);
                            break;
                        case 3:
                            // Asks for confirmation; state 9 handles the answer.
                            this.textBox.setText("确定要离开游戏吗？", Fonts.normal, 130, 54, 1, false);
                            this.state = 9;
                            break;
                    }
                }
                break;
            }
            case 7:
            case 8: {
                // Help and about return to the system page with either key.
                if (KeyInput.isPressed(6) || TouchArea.isTouched(191, 204, 239, 252)) {
                    this.state = 5;
                } else if (KeyInput.isPressed(5)
                        || TouchArea.isTouched(29, 42, 239, 252)) {
                    this.state = 5;
                }
                // Scrolls by one line less than a page so one line stays in view. With 6 visible
                // lines and topLine 10, Up moves 5 lines; at topLine 4, since 4 - 6 is not above
                // 0, it goes straight to the top. Down moves only while lines remain below the
                // view.
                if (KeyInput.isUpPressed()) {
                    if (this.textBox.topLine - this.textBox.visibleLines > 0) {
                        this.textBox.scrollBy(-(this.textBox.visibleLines - 1));
                    } else {
                        this.textBox.scrollTo(0);
                    }
                } else if (KeyInput.isDownPressed()) {
                    if (this.textBox.topLine
                            + this.textBox.visibleLines < this.textBox.lineCount) {
                        this.textBox.scrollBy(this.textBox.visibleLines - 1);
                    }
                }
                break;
            }
            case 9: {
                if (KeyInput.isPressed(6) || TouchArea.isTouched(176, 186, 182, 192)) {
                    this.state = 5;
                } else if (KeyInput.isPressed(5) || KeyInput.isFirePressed()
                        || TouchArea.isTouched(46, 56, 182, 192)) {
                    // Quitting disposes the four game scenes, stops GameData.running and returns
                    // to the title; the main menu's leave entry does the same on stage type 0.
                    this.app.effectScene.dispose();
                    this.app.dialogScene.dispose();
                    this.app.mapScene.dispose();
                    this.app.gameScene.dispose();
                    GameData.running = false;

                    this.app.switchScene(this.app.titleScene, true, true);
                }
                break;
            }
        }
        switch (this.state) {
            case 0: {
                // The main list frame follows the cursor: entry 0 uses animation 16 and entry 5
                // uses 21.
                this.panel.setAnimation(16 + this.menuIndex, -1);
                this.panel.tick();

                break;
            }
            case 1: {
                this.panel.tick();
                // Overlay animations 28, 29 and 30 follow profileIndex.
                switch (this.profileIndex) {
                    case 0:
                        this.profilePanel.setAnimation(28, -1);
                        break;
                    case 1:
                        this.profilePanel.setAnimation(29, -1);
                        break;
                    case 2:
                        this.profilePanel.setAnimation(30, -1);
                        break;
                }
                resetTextScroll();

                break;
            }
            case 2: {
                this.panel.tick();
                switch (this.skillState) {
                    case 0:
                        break;
                    case 1:
                        resetTextScroll();
                        break;
                    case 2:
                        resetTextScroll();
                        break;
                }
                break;
            }
            case 3: {
                switch (this.itemState) {
                    case 0: {
                        this.panel.tick();
                        // Finds the page holding the cursor. With 18 items and itemIndex 17: page
                        // 1, start 15, end min(30, 18) = 18, so slots 0 to 2 show ownedItems[15]
                        // to ownedItems[17].
                        this.itemPage = (byte) (this.itemIndex / 15);
                        this.pageStart = (byte) (this.itemPage * 15);
                        this.pageEnd = (byte) ((this.pageStart + 15 > ownedItems
                                .size()) ? ownedItems
                                .size() : (this.pageStart + 15));
                        for (int i = this.pageStart; i < this.pageEnd; i++) {
                            this.itemIcons[i - this.pageStart].setAnimation(((Integer) ownedItems.elementAt(i))
                                    .intValue(), -1);
                            this.itemIcons[i - this.pageStart].tick();
                        }
                        resetTextScroll();
                        if (this.moneyIcon != null) {
                            this.moneyIcon.tick();
                        }
                        break;
                    }
                    case 1: {
                        // In the action list the panel animation equals actionIndex, one frame per
                        // highlighted action.
                        this.panel.setAnimation(this.actionIndex, -1);
                        this.panel.tick();
                        break;
                    }
                    case 2: {
                        // No break: the quantity state falls through into the message state so
                        // both reset the text scroll.
                        this.panel.tick();
                    }
                    case 3: {
                        resetTextScroll();
                    }
                }
                break;
            }
            case 4: {
                this.panel.tick();
                resetTextScroll();
                break;
            }
            case 5: {
                // The system frame follows the cursor, 22 to 25 for the four actions.
                this.panel.setAnimation(22 + this.systemIndex, -1);
                this.panel.tick();
                break;
            }
            case 6: {
                break;
            }
            case 7:
            case 8:
                // Help and about set their frame but do not tick it.
                this.panel.setAnimation(14, -1);
                break;
            case 9:
                resetTextScroll();
                if (this.panel != null) {
                    this.panel.setAnimation(41, -1);
                }
                break;
        }
    }

    /**
     * After setText, scrolls to the top once and clears the flag, so later scrolling by the user
     * is not undone on the next update.
     */
    private void resetTextScroll() {
        if (this.textBox.textChanged) {
            this.textBox.textChanged = false;
            this.textBox.scrollTo(0);
        }
    }

    public final void paint(Graphics graphics) {

        switch (this.state) {
            case 0: {
                this.app.gameScene.paint(graphics);
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                this.currentMenuLabels = (GameData.stageType == 0) ? this.menuLabels[0]
                        : this.menuLabels[1];
                for (int i = 0; i < this.currentMenuLabels.length; ++i) {
                    // * binds tighter than >>, so each label is centred by half its width: a
                    // 2-character label with charWidth 12 starts 12 pixels left of centerX. Rows
                    // are 25 pixels apart from y 39.
                    this.font.drawString(graphics, this.currentMenuLabels[i], this.centerX
                            - (this.font.charWidth
                            * this.currentMenuLabels[i].length() >> 1), 39 + i * 25);
                }
                break;
            }
            case 1: {
                this.app.gameScene.paint(graphics);
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                this.profilePanel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                this.textBox.paint(graphics, ScreenInfo.width >> 1, 126, 16777215, 17);
                // Four numbers: level, HP, MP, attack, right-aligned at x 210 and 17 pixels apart.
                // Page 1 shows zeros; page 2 shows the player's level with fixed values and draws
                // the equipped icons 30 pixels apart at y 190.
                int[] stats = new int[4];
                switch (this.profileIndex) {
                    case 0: {
                        stats[0] = GameData.player.level;
                        stats[1] = GameData.player.hp;
                        stats[2] = GameData.player.mp;
                        stats[3] = GameData.player.attack;
                        break;
                    }
                    case 1: {
                        stats[0] = 0;
                        stats[1] = 0;
                        stats[2] = 0;
                        stats[3] = 0;
                        break;
                    }
                    case 2:
                        stats[0] = GameData.player.level;
                        stats[1] = 100;
                        stats[2] = 5;
                        stats[3] = 50;
                        for (int i = 0; i < equippedItems.size(); i++) {
                            this.equipIcons[i].setAnimation(((Integer) equippedItems.elementAt(i)).intValue(), -1);
                            this.equipIcons[i].paint(graphics, 85 + i * 30, 190, 0);
                        }
                        break;
                }
                for (int j = 0; j < stats.length; j++) {
                    TextDrawer.drawNumber(graphics, this.numberImage,
                            stats[j] + "", 210, 28 + j * 17,
                            Graphics.TOP | Graphics.RIGHT);
                }

                break;
            }

            case 2: {
                paintSkills(graphics);
                break;
            }
            case 3: {
                paintInventory(graphics);
                break;
            }
            case 4: {
                this.app.gameScene.paint(graphics);
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 0);
                String title;
                // A task id of 0 or less shows the no-task title instead of looking one up.
                if (this.taskId <= 0) {
                    title = "无任务";
                }
                else {
                    title = TaskManager.getTitle(this.taskId);
                }
                // - binds tighter than >>, so this is (width - textWidth) / 2: with a width of 240
                // and 4 characters of 12 pixels, x = (240 - 48) >> 1 = 96.
                this.font.drawString(graphics, title, ScreenInfo.width
                        - this.font.charWidth * title.length() >> 1, 16);

                this.textBox.paint(graphics, 92, this.taskTextY, 16777215, 0);

                break;
            }
            case 5: {
                paintSettings(graphics);
                break;
            }
            case 6:
                break;
            case 7:
            case 8: {
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 0);
                this.titleBox.paint(graphics, ScreenInfo.width >> 1, 15, 16777215, 17);
                this.textBox.paint(graphics, 90, 58, 16777215, 0);
                break;
            }
            case 9: {
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 0);
                this.textBox.paint(graphics, ScreenInfo.width >> 1, 100, 16777215, 17);
                break;
            }
        }
    }

    /**
     * Browsing draws the game scene, the frames, three skill rows with levels, the highlight box
     * and the selected skill's numbers; the dialog states draw only the panel and the text.
     */
    private void paintSkills(Graphics graphics) {
        switch (this.skillState) {
            case 0: {
                this.app.gameScene.paint(graphics);
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                this.skillIconPanel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                TextDrawer.drawNumber(graphics, this.numberImage,
                        skillPoints + "", this.skillPointsX, this.skillPointsY,
                        Graphics.TOP | Graphics.LEFT);

                // Rows show skills skillScroll to skillScroll + 2, each 31 pixels lower than the
                // last.
                for (int i = 0; i < 3; i++) {
                    // the skill icons sit side by side in one image, 16 pixels apart
                    graphics.setClip(86, 30 + i * 31, 16, 16);
                    // + binds tighter than <<, so the strip shifts left by (skillScroll + i) * 16:
                    // skill 3 shifts it by 48, putting its icon inside the clip at x 86.
                    graphics.drawImage(this.skillImages[0], 86 - (this.skillScroll + i << 4), 30 + i * 31, Graphics.TOP | Graphics.LEFT);
                    // Restores a full-screen clip so later drawing is not cut to the icon box.
                    graphics.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
                    // Draws the marker and label at the same spot once per level, so the row shows
                    // one marker and the level; level 0 shows neither.
                    for (int j = 0; j < skillLevels[this.skillScroll + i]; ++j) {
                        graphics.drawImage(this.skillImages[1], skillLevelX, skillLevelY + i * 31, Graphics.TOP | Graphics.LEFT);
                        graphics.setColor(0);
                        graphics.drawString("X" + skillLevels[this.skillScroll + i], skillLevelX + 18, skillLevelY + i * 31 - 2, Graphics.TOP | Graphics.LEFT);
                    }
                }

                graphics.setColor(16776960);
                int boxWidth = 164, boxHeight = 26;
                // Two outlines one pixel apart make a thicker highlight; its y follows
                // skillCursorRow at the same 31-pixel spacing as the rows.
                graphics.drawRoundRect(this.skillBoxX, this.skillBoxY + this.skillCursorRow * 31, boxWidth, boxHeight, 10, 10);
                graphics.drawRoundRect(this.skillBoxX - 1, this.skillBoxY - 1 + this.skillCursorRow * 31, boxWidth + 2, boxHeight + 2, 10, 10);

                int base;
                int rate;
                // Chooses the inputs for PlayerStats.skillValue by skillIndex; 0 to 3 have their
                // own values and any other index uses the last pair.
                if (this.skillIndex == 0) {
                    base = 27;
                    rate = 50;
                }
                else if (this.skillIndex == 1) {
                    base = 29;
                    rate = 40;
                }
                else if (this.skillIndex == 2) {
                    base = 4;
                    rate = 40;
                }
                else if (this.skillIndex == 3) {
                    base = 4;
                    rate = 30;
                }
                else {
                    base = 2;
                    rate = 50;
                }
                // Level, computed value and cost of the selected skill, stacked at x 182.
                TextDrawer.drawNumber(graphics, this.numberImage,
                        skillLevels[this.skillIndex] + "", 182, 146,
                        Graphics.TOP | Graphics.LEFT);
                TextDrawer.drawNumber(graphics, this.numberImage,
                        PlayerStats.skillValue(base, this.skillIndex, rate) + "", 182, 162,
                        Graphics.TOP | Graphics.LEFT);
                TextDrawer.drawNumber(graphics, this.numberImage,
                        PlayerStats.skillCost(this.skillIndex) + "", 182, 176,
                        Graphics.TOP | Graphics.LEFT);
                break;
            }
            case 1: {
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                this.textBox.paint(graphics, 92, 88, 16777215, 0);
                break;
            }
            case 2: {
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);
                this.textBox.paint(graphics, 92, 88, 16777215, 0);
                break;
            }
        }
    }


    /**
     * Label index 1 takes the music row at y 36 with the on or off text; indexes 2 to 4 draw at 36
     * + (i - 1) * 34, giving y 70, 104 and 138, so the four rows line up with systemIndex 0 to 3.
     */
    private void paintSettings(Graphics graphics) {
        this.app.gameScene.paint(graphics);
        this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 20);

        // entry 1 shows the music label for the current state
        for (int i = 1; i < this.systemLabels.length; i++) {
            if (i == 1) {
                if (ScreenInfo.musicOn) {
                    this.font.drawString(graphics, this.systemLabels[0], ScreenInfo.width
                            - this.font.charWidth
                            * this.systemLabels[0].length() >> 1,
                            36);
                } else {
                    this.font
                            .drawString(
                                    graphics,
                                    this.systemLabels[1],
                                    ScreenInfo.width
                                            - this.font.charWidth
                                            * this.systemLabels[1]
                                            .length() >> 1,
                                    36);
                }
            } else {
                this.font.drawString(graphics, this.systemLabels[i], ScreenInfo.width
                        - this.font.charWidth
                        * this.systemLabels[i].length() >> 1,
                        36 + i * 34 - 34);
            }
        }
    }

    private void paintInventory(Graphics graphics) {
        switch (this.itemState) {
            case 0: {
                this.app.gameScene.paint(graphics);
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 0);
                // pageStart is a multiple of 15, so i % 5 equals the column within the page. Rows
                // are counted from the page start and spaced 26 pixels, columns 32.
                for (int i = this.pageStart; i < this.pageEnd; i++)
                    this.itemIcons[i - this.pageStart].paint(graphics, 84 + 32 * (i % 5), 18 + 26 * ((i - this.pageStart) / 5), 0);
                graphics.setColor(16776960);
                // % binds tighter than <<, so the column is (itemIndex % 5) * 32. Index 7 sits in
                // column 2, row 1, at x 146, y 42. Rows count from the page start.
                graphics.drawRect(82 + (this.itemIndex % 5 << 5), 16 + (this.itemIndex - this.pageStart) / 5 * 26, 20, 20);
                // A second rectangle one pixel larger makes the cursor outline thicker.
                graphics.drawRect(82 + (this.itemIndex % 5 << 5) - 1, 16 + (this.itemIndex - this.pageStart) / 5 * 26 - 1, 22, 22);

                if (ownedItems.size() > 0) {
                    this.textBox.paint(graphics, 94, 104, 16777215, 0);
                    // The count of the selected item is drawn at the cursor corner plus (22, 20);
                    // for index 7 that is x 168, y 62.
                    TextDrawer.drawNumber(graphics, this.numberImage, itemCounts[((Integer) ownedItems.elementAt(this.itemIndex)).intValue()] + "", 82 + (this.itemIndex % 5 << 5) + this.countOffsetX, 16 + (this.itemIndex - this.pageStart) / 5 * 26 + this.countOffsetY, 0);
                }

                if (this.moneyIcon != null) {
                    this.moneyIcon.paint(graphics, 96, 188, Graphics.TOP | Graphics.LEFT);
                }
                // Anchor 20 is Graphics.TOP | Graphics.LEFT.
                TextDrawer.drawNumber(graphics, this.numberImage,
                        money + "", 116, 191, 20);
                break;
            }
            case 1: {
                // The action list panel sits 10 pixels above the screen centre; labels are 19
                // pixels apart from y 86.
                this.panel.paint(graphics, ScreenInfo.width >> 1, (ScreenInfo.height >> 1) - 10, 0);
                for (int i = 0; i < this.actionLabels.length; ++i) {
                    this.font
                            .drawString(
                                    graphics,
                                    this.actionLabels[i],
                                    this.actionX
                                            - this.font.charWidth,
                                    this.actionY
                                            + i * 19);
                }
                break;
            }
            case 2: {
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 0);
                switch (this.actionIndex) {
                    case 0: {
                        this.font
                                .drawString(
                                        graphics,
                                        ItemInfo
                                                .getName(((Integer) ownedItems
                                                        .elementAt(this.itemIndex))
                                                        .intValue()),
                                        98, 86);
                        this.font
                                .drawString(
                                        graphics,
                                        "总售价",
                                        98,
                                        122);
                        // Quantity and total price are centred at x 192. The total uses the same
                        // quantity * price / 2 that update credits, so the shown sum matches what
                        // selling pays.
                        TextDrawer.drawNumber(graphics, this.numberImage, this.quantity + "", 192, 88, Graphics.TOP | Graphics.HCENTER);
                        TextDrawer.drawNumber(graphics,
                                this.numberImage,
                                this.quantity
                                        * ItemInfo
                                        .getPrice(((Integer) ownedItems
                                                .elementAt(this.itemIndex))
                                                .intValue())
                                        / 2 + "", 192, 125, Graphics.TOP | Graphics.HCENTER);
                        break;
                    }
                    // Use never opens the quantity chooser, so this branch draws nothing beyond
                    // the panel.
                    case 1: {
                        break;
                    }
                    case 2: {
                        this.font
                                .drawString(
                                        graphics,
                                        ItemInfo
                                                .getName(((Integer) ownedItems
                                                        .elementAt(this.itemIndex))
                                                        .intValue()),
                                        98, 86);
                        TextDrawer.drawNumber(graphics,
                                this.numberImage, this.quantity + "", 192, 88,
                                Graphics.TOP | Graphics.HCENTER);
                        this.textBox.paint(graphics, 102, 114,
                                16777215, 0);
                        break;
                    }
                }
                break;
            }
            case 3: {
                this.panel.paint(graphics, ScreenInfo.width >> 1, ScreenInfo.height >> 1, 0);
                this.textBox.paint(graphics, 102, 94, 16777215, 0);
                break;
            }
        }
    }

    /**
     * Builds the task text as: description with the target count inserted, a blank line, the money
     * reward line and the experience reward line, each ending in a newline. The experience reward
     * comes from the taskManager set by load, so load has to run first.
     */
    private void showTaskDetail() {
        String s = null;
        if (this.taskId <= 0) {
            this.textBox.setText("还未接新任务！", Fonts.normal, 134, this.taskTextHeight, 1, false);
        }
        else {
            s = TaskManager.getDescription(this.taskId);
            int targetCount = 0;
            if (TaskManager.getType(this.taskId) == 0) {
                // Task types 0 and 1 both target 5 plus half the player's level: level 7 gives 5 +
                // 3 = 8. Other types leave 0.
                targetCount = 5 + (GameData.player.level >> 1);
            }
            else if (TaskManager.getType(this.taskId) == 1) {
                targetCount = 5 + (GameData.player.level >> 1);
            }
            // the target count goes right after the task verb
            String[] verbs = {"猎杀", "讨伐", "收集"};
            String verb = null;
            // Verbs are tried in list order, so the first verb found in that order wins, even if
            // another one appears earlier in the text.
            for (int k = 0; k < verbs.length; k++) {
                if (s.indexOf(verbs[k]) >= 0) {
                    verb = verbs[k];
                    break;
                }
            }
            // The verbs are two characters long, so inserting at indexOf + 2 puts the number right
            // after the verb; with no verb found the description stays unchanged.
            if (verb != null) {
                s = new StringBuffer(s).insert(s.indexOf(verb) + 2, targetCount)
                        .toString();
            }
            String moneyLabel = "任务奖励金钱：";
            String expLabel = "任务奖励经验：";
            StringBuffer moneyBuffer = new StringBuffer(s)
                    .append("\n\n");
            moneyBuffer.append(moneyLabel);
            StringBuffer moneyLine = moneyBuffer
                    .append(TaskManager.getRewardMoney(this.taskId));
            String withMoney = moneyLine.append("\n")
                    .toString();
            StringBuffer expBuffer = new StringBuffer(withMoney);
            expBuffer.append(expLabel);
            StringBuffer expLine = expBuffer
                    .append(this.taskManager.getRewardExp(this.taskId));
            String text = expLine.append("\n")
                    .toString();

            this.textBox.setText(text, Fonts.normal, 134, this.taskTextHeight, 1, false);
        }
    }

    /**
     * Key 6 or its touch box resumes the game scene; Up and Down wrap over the six entries;
     * confirming sets state to menuIndex + 1 and prepares that page.
     */
    private void updateMainMenu() {
        if (KeyInput.isPressed(6) || TouchArea.isTouched(191, 204, 239, 252)) {
            this.app.switchScene(this.app.gameScene, false, false);
        } else if (KeyInput.isUpPressed()) {
            this.menuIndex--;
            this.menuIndex = (this.menuIndex < 0) ? 5 : this.menuIndex;
        } else if (KeyInput.isDownPressed()) {
            this.menuIndex++;
            this.menuIndex = (this.menuIndex > 5) ? 0 : this.menuIndex;
        } else if (KeyInput.isFirePressed() || KeyInput.isPressed(5) || TouchArea.isTouched(29, 42, 239, 252)) {
            // The task entry, menuIndex 3, opens state 4.
            this.state = (byte) (this.menuIndex + 1);
            switch (this.menuIndex) {
                case 0:
                    this.panel.setAnimation(8, -1);
                    this.textBox.setText(this.profileTexts[0], Fonts.normal, 135, 65, 1, false);
                    this.profileIndex = 0;
                    break;
                case 1: {
                    this.updateSkillFrame();
                    this.skillState = 0;
                    break;
                }
                case 2: {
                    // Pulls itemIndex back if the list shrank since the last visit. Any exception
                    // while reading the name leaves the text empty. With no items the text is not
                    // refreshed, but the grid paints it only when items exist.
                    if (ownedItems.size() > 0) {
                        if (this.itemIndex > ownedItems.size() - 1) {
                            this.itemIndex = ownedItems.size() - 1;
                        }
                        String info = "";
                        try {
                            info = ItemInfo.getName(((Integer) ownedItems.elementAt(this.itemIndex)).intValue()) + "\n"
                                    + ItemInfo.getDescription(((Integer) ownedItems.elementAt(this.itemIndex))
                                    .intValue());
                        } catch (Exception e) {
                        }
                        this.textBox.setText(info, Fonts.normal, 136, 72, 1, false);
                    }
                    this.panel.setAnimation(4, -1);
                    this.itemState = 0;
                    break;
                }
                case 3: {
                    this.panel.setAnimation(14, -1);
                    showTaskDetail();
                    break;
                }
                case 4: {
                    this.panel.setAnimation(22, -1);
                    this.systemIndex = 0;
                    break;
                }
                case 5: {
                    // On stage type 0 leaving goes to the title with the same teardown as quit.
                    // Otherwise it leaves the stage, saves, disposes the game scene, sets the save
                    // location to -2 and stage type to 0, and re-enters the game scene.
                    if (GameData.stageType == 0) {
                        this.app.effectScene.dispose();
                        this.app.dialogScene.dispose();
                        this.app.mapScene.dispose();
                        this.app.gameScene.dispose();
                        GameData.running = false;

                        this.app.switchScene(this.app.titleScene, true, true);
                        break;
                    }
                    else {
                        GameData.leaveStage();
                        GameData.save();
                        this.app.gameScene.dispose();
                        SaveData saveData = SaveData.getInstance();

                        saveData.setLocation(-2);
                        GameData.stageType = 0;
                        this.app.switchScene(this.app.gameScene, false, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The first and last skills each have their own panel frame and the middle three share one;
     * the icon panel uses animation 31 plus the skill index.
     */
    private void updateSkillFrame() {
        if (this.skillIndex == 0) {
            this.panel.setAnimation(37, -1);
        } else if (this.skillIndex == 4) {
            this.panel.setAnimation(38, -1);
        } else {
            this.panel.setAnimation(10, -1);
        }
        this.skillIconPanel.setAnimation(this.skillIndex + 31, -1);
    }

    /**
     * Sets the panel frame for the profile page and loads that page's text into textBox; update's
     * second pass resets its scroll.
     */
    private void showIntroText() {
        switch (this.profileIndex) {
            case 0: {
                this.panel.setAnimation(8, -1);
                break;
            }
            case 1: {
                this.panel.setAnimation(27, -1);
                break;
            }
            case 2: {
                this.panel.setAnimation(9, -1);
                break;
            }
        }
        this.textBox.setText(this.profileTexts[this.profileIndex], Fonts.normal, 135, 65, 1, false);
    }

    /**
     * Shows the selected item's name and description in the same form as menu entry 2. An
     * exception while reading them leaves the previous text in place.
     */
    private void showSelectedItemInfo() {
        if (ownedItems.size() > 0) {
            String str;
            try {
                str = ItemInfo
                        .getName(((Integer) ownedItems.elementAt(this.itemIndex)).intValue())
                        + "\n"
                        + ItemInfo.getDescription(((Integer) ownedItems.elementAt(this.itemIndex))
                        .intValue());
                this.textBox.setText(str, Fonts.normal, 136, 72, 1, false);
            }
            catch (Exception exception) {
            }
        }
        return;
    }
}
