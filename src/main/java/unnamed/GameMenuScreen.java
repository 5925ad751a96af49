/*
 * Runs the in-game pause menu as a state machine. update reads keys, moves cursors and switches
 * the byte state among the main list, the character, skill, bag, task and system pages, and the
 * help, about and quit-confirm views; paint then draws whichever page state selects. A second
 * switch at the end of update picks animation frames for the state just reached. Item counts,
 * money, skill points and levels live in static fields shared with other screens, and
 * refreshItemLists rebuilds the cached ID lists after every count change. init must run before
 * update or paint, because both use the animations and the text box it creates, and release drops
 * them again.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏菜单屏：展示角色信息、技能树、背包、任务、系统设置等子页。
 * 类似 RPG 的“菜单系统”，通过 state 切换不同 UI 页。
 */
public final class GameMenuScreen implements Screen {
    /**
     * Controller used to switch screens, start and stop the music, and release the other screens
     * when leaving the game.
     */
    private GameController game;
    /**
     * Values are 0 main list, 1 character, 2 skills, 3 bag, 4 task, 5 system, 7 help, 8 about and
     * 9 quit confirm. Confirming the last main entry sets 6, which paint and the animation switch
     * leave untouched.
     */
    private byte state = 0; // 主菜单：留在本屏；子页面：角色、技能、背包...
    /**
     * Shared page animation. The frame played decides which page art shows: 16 plus the main
     * cursor on the main list, 22 plus the settings cursor on the system page, and 41 for dialog
     * pop-ups.
     */
    private Animation uiSprite;
    /**
     * One animation per visible bag cell. Fifteen matches the fifteen items shown per page, and
     * separate instances let each cell play a different item frame.
     */
    private Animation[] itemIcons = new Animation[15];
    /**
     * Drawn at the foot of the bag grid, beside the money figure.
     */
    private Animation footer;
    /**
     * Digit image handed to TextDrawer for every number on the pages.
     */
    private Image numberImage;
    /**
     * Index 0 is a horizontal strip of 16-pixel skill icons that paintSkillPage clips one cell at
     * a time; index 1 is the marker drawn beside a skill that has a level.
     */
    private Image[] skillIcons = new Image[2];
    private BitmapFont textFont = new BitmapFont();
    /**
     * Row 0 is used while GameScreen.state is 0 and row 1 otherwise. Only the last entry differs,
     * and updateMainMenu's case 5 takes the exit path that matches the row shown.
     */
    private final String[][] mainMenuLabels = {
            { "人物", "技能", "物品", "任务", "系统", "退出" },
            { "人物", "技能", "物品", "任务", "系统", "回飞空艇" }
    };
    private String[] currentLabels;
    /**
     * Horizontal centre that the main-menu labels are centred on.
     */
    private final int centerX = ScreenSize.width >> 1;
    /**
     * Main list row, 0 to 5, wrapping at both ends; on confirm, state becomes 1 plus this value.
     */
    private byte mainCursor = 0;
    private Animation tabIcon;
    /**
     * Icons for the entries of selectedSkillIds on character tab 2, one slot per entry.
     */
    private Animation[] statIcons = new Animation[5];
    /**
     * Character tab, 0 to 2. The key handling in update only ever lands on 0 or 2.
     */
    private byte tabIndex = 0;
    private final String[] characterBios = {
            "莉娜.因巴斯，16岁。职业是冒险猎人，兴趣是打劫强盗和海贼，在危险场所引发动乱，收集（抢夺）古代遗迹的秘宝。脸皮厚，神经粗，天不怕地不怕的性格，生气的时候会爆发非常恐怖的实力。在冒险途中，，结识了精灵女孩丽琳，现在组队一起冒险。",
            "丽琳，年龄不详，不拘小节的可爱精灵女孩。平时以宠物的形态，跟随在丽琳身边。兴趣是收集八卦消息，购物狂人和砍价高手。真实身份是精灵族的二公主，为了逃避王位传承的纷争而出走，在人类世界游历时，结识了莉娜。",
            "莉娜家世代相传的圣枪，锻造时附加了火焰之神的祝福，锋利无比。"
    };
    /**
     * Skill page step: 0 browsing, 1 upgrade confirmation, 2 result message.
     */
    private byte subState = 0;
    /**
     * Top-left corner of the yellow highlight on the skill page; rows are 31 pixels apart.
     */
    private int statX = 35;
    private int statY = 64;
    /**
     * Where the remaining skill points are drawn.
     */
    private int valueX = 85;
    private int valueY = 52;
    /**
     * Position of the level marker for the first visible skill row; later rows add 31 to y.
     */
    private static int skillX = 70;
    private static int skillY = 73;
    /**
     * uiSprite frame saved before a skill dialog opens and replayed when it closes, so the right
     * skill row art comes back.
     */
    private int savedFrame = 10;
    private Animation cursorIcon;
    /**
     * Selected skill, 0 to 4, used as the index into skillLevels.
     */
    private byte skillCursor = 0;
    /**
     * First skill shown in the three-row window, 0 to 2, so the window never reaches past skill 4.
     */
    private byte skillScroll = 0;
    /**
     * Highlighted row in the window, 0 to 2. Under the key handling in update, skillCursor always
     * equals skillScroll plus skillColumn.
     */
    private byte skillColumn = 0;
    /**
     * Unspent points; each upgrade costs one.
     */
    public static int skillPoints = 0;
    /**
     * Level per skill; the upgrade step stops at 10.
     */
    public static int[] skillLevels = new int[5];
    /**
     * System page row, 0 to 3: sound toggle, help, about, quit.
     */
    private byte settingsCursor = 0;
    /**
     * Five labels for four rows: index 0 or 1 is drawn for the sound row depending on
     * ScreenSize.soundOn, and indices 2 to 4 fill the other rows.
     */
    private final String[] systemMenuLabels = { "音乐开", "音乐关", "帮助", "关于", "退出" };
    /**
     * Source of the experience reward shown on the task page.
     */
    private SpawnTable taskManager;
    /**
     * Both offsets read Fonts.font when the instance is built, so the font must already be loaded
     * by then.
     */
    private final int taskTextY = 90 + Fonts.font.getHeight();
    private final int taskHintY = 151 - 2 * Fonts.font.getHeight();
    /**
     * Task ID copied from PlayerData on each onEnter; 0 or below means no task.
     */
    private int currentTaskId;
    /**
     * Title line drawn above the help and about text.
     */
    private TextScroller headerPanel = new TextScroller();
    private static GameMenuScreen instance;
    public static byte[] itemCounts = new byte[18];            // 各物品ID的持有数量
    private static Vector bagItemIds = new Vector();           // 背包中持有数量大于 0 的物品ID
    public static Vector usableItemIds = new Vector();         // 持有数量大于 0 且 ID 小于 12 的物品ID
    /**
     * Skill IDs whose icons are shown on character tab 2; resetState empties it.
     */
    public static Vector selectedSkillIds = new Vector(5);
    /**
     * Starting money, which resetState restores.
     */
    private static int money = 5000;
    /**
     * Bag step: 0 grid, 1 action menu, 2 quantity picker for selling or discarding, 3 message
     * shown until a key is pressed.
     */
    private byte bagState = 0;
    /**
     * Offset from a cell's frame corner to where its held count is drawn.
     */
    private int nameOffsetX = 22;
    private int nameOffsetY = 20;
    /**
     * Page of 15 cells that holds cursorIndex. pageStart is inclusive and pageEnd exclusive, both
     * indices into bagItemIds, recomputed in update's animation switch while the bag grid is
     * shown.
     */
    private byte pageIndex = 0;
    private byte pageStart = 0;
    private byte pageEnd = 0;
    /**
     * Index into bagItemIds, laid out five cells per row.
     */
    private int cursorIndex = 0;
    /**
     * Text box shared by every page for bios, item info, task details, dialogs and help. init
     * creates it.
     */
    private TextScroller messageBox;
    /**
     * Bag action, 0 sell, 1 use, 2 discard, matching actionLabels.
     */
    private byte actionIndex = 0;
    private String[] actionLabels = { "出售", "使用", "丢弃" };
    private int labelX = ScreenSize.width >> 1;
    private int labelY = 126;
    /**
     * Quantity to sell or discard, kept between 1 and the count held.
     */
    private int selectedQuantity = 1;

    // ================= 私有构造与资源管理方法 =================

    private GameMenuScreen(GameController game) {
        this.game = game;
        instance = this;
        resetState(); // 菜单初次初始化时恢复默认状态
    }

    /** 恢复默认金钱、物品与技能数据。 */
    public final void resetState() {
        // 1. 恢复默认金钱
        money = 5000;

        // 2. 清空所有物品数量
        for (int i = 0; i < itemCounts.length; i++) {
            itemCounts[i] = 0;
        }

        // 3. 清空物品列表缓存
        usableItemIds.removeAllElements();
        // bagItemIds is not cleared here, but each addItem call below rebuilds both lists from
        // itemCounts, so they end up matching the fresh counts.
        selectedSkillIds.removeAllElements();

        // 4. 添加初始道具及其数量
        // 格式：addItem(物品ID, 添加数量)
        addItem((byte) 13, 3);
        // Four starting items have IDs 12 to 15, the range the bag's use action applies; the other
        // four are below 12 and also go into usableItemIds.
        addItem((byte) 14, 3);
        addItem((byte) 15, 4);
        addItem((byte) 12, 4);

        addItem((byte) 1, 1);
        addItem((byte) 0, 5);
        addItem((byte) 4, 5);
        addItem((byte) 8, 5);

        // 5. 重置技能数据
        skillPoints = 0;
        for (int i = 0; i < skillLevels.length; i++) {
            skillLevels[i] = 0;
        }

        // 6. 重置 TaskScreen.level
        TaskScreen.level = 1;
    }

    /** 单例获取方法，保证唯一性。 */
    public static GameMenuScreen getInstance(GameController game) {
        // Only the first call builds the screen. Later calls return it and ignore the controller
        // passed in.
        if (instance == null) {
            instance = new GameMenuScreen(game);
        }
        return instance;
    }

    // --- 数据管理方法 ---

    /** 查询莉娜当前金钱数量。 */
    public static int getMoney() {
        return money;
    }

    /** 设置莉娜金钱 数量。 */
    public static void setMoney(int _money) {
        // A negative amount is reported by printing a stack trace and leaves money unchanged; zero
        // is accepted.
        if (_money >= 0) {
            money = _money;
        } else {
            new Exception("money 不能为负数").printStackTrace();
        }
    }

    /** 刷新背包物品列表与 ID 小于 12 的物品列表。 */
    public static void refreshItemLists() {
        // bagItemIds gets every ID with a positive count, in ascending ID order, and usableItemIds
        // gets the subset below 12. Each count change in this class runs this rebuild, and the bag
        // cursor code relies on the list shrinking when an item runs out.
        bagItemIds.removeAllElements(); // 清空上一次的记录
        for (int i = 0; i < itemCounts.length; i++) {
            if (itemCounts[i] > 0) { // 持有数量大于 0 则视为拥有
                bagItemIds.addElement(new Integer(i));
            }
        }

        usableItemIds.removeAllElements(); // 清空上一次的记录
        for (int i = 0; i < itemCounts.length; i++) {
            if (itemCounts[i] > 0 && i < 12) { // 只收录 ID 小于 12 的物品
                usableItemIds.addElement(new Integer(i));
            }
        }
    }

    /** 添加对应id的物品count个 */
    public final void addItem(byte itemId, int count) {
        // An ID outside 0 to 17 or a negative count only prints a trace. A count of 0 passes and
        // just rebuilds the lists.
        if (itemId >= 0 && itemId < 18 && count >= 0) {
            // Adding is refused once the count reaches 99. Below that, the sum is capped at 99, so
            // 97 plus 5 gives 99. Counts are bytes, so the sum is capped before it is stored.
            if (itemCounts[itemId] < 99) {
                itemCounts[itemId] = (byte) Math.min(itemCounts[itemId] + count, 99); // 持有数量上限为99
                refreshItemLists();
            } else {
                new Exception("id为" + itemId + "的物品数量已达上限！").printStackTrace();
            }
        } else {
            new Exception("添加物品时，id错误 或 数量为负数！").printStackTrace();
        }
    }

    /** 取出对应id的物品count个 */
    public final void removeItem(byte itemId, int count) {
        // An invalid ID or a negative count only prints a trace, as does removing from an empty
        // slot.
        if (itemId >= 0 && itemId < 18 && count >= 0) { // 防出错
            if (itemCounts[itemId] > 0) {
                // Removing more than is held empties the slot: holding 3 and removing 5 leaves 0,
                // and the item then drops out of bagItemIds on the rebuild.
                if (itemCounts[itemId] >= count) { // 防止使用数量过大
                    itemCounts[itemId] -= count;
                } else {
                    itemCounts[itemId] = 0; // 否则全部使用光
                }
                refreshItemLists();
            } else {
                new Exception("背包中没有id为" + itemId + "的物品!").printStackTrace();
            }
        } else {
            new Exception("取出物品时，id错误 或 数量为负数！").printStackTrace();
        }
    }

    /** 获取对应id物品的数量 */
    public static int getItemCount(byte itemId) {
        // An out-of-range ID prints a trace and reports 0.
        if (itemId >= 0 && itemId < 18) {
            return itemCounts[itemId];
        } else {
            new Exception("id错误！").printStackTrace();
            return 0;
        }
    }

    /** 释放并清空资源。 */
    public final void release() {
        // Animations are disposed and nulled, while the skill icons and digit image are only
        // dropped. update and paint dereference these fields, so init has to run again before the
        // screen is shown.
        if (uiSprite != null) {
            uiSprite.dispose();
            uiSprite = null;
        }

        if (itemIcons != null) {
            for (int i = 0; i < itemIcons.length; i++) {
                if (itemIcons[i] != null) {
                    itemIcons[i].dispose();
                    itemIcons[i] = null;
                }
            }
        }

        if (statIcons != null) {
            for (int i = 0; i < statIcons.length; i++) {
                if (statIcons[i] != null) {
                    statIcons[i].dispose();
                    statIcons[i] = null;
                }
            }
        }

        if (footer != null) {
            footer.dispose();
            footer = null;
        }

        if (tabIcon != null) {
            tabIcon.dispose();
            tabIcon = null;
        }

        if (skillIcons != null) {
            for (int i = 0; i < skillIcons.length; i++) {
                skillIcons[i] = null;
            }
        }

        if (cursorIcon != null) {
            cursorIcon.dispose();
            cursorIcon = null;
        }

        numberImage = null;
    }

    /** 加载菜单所需图片与动画。 */
    public final void init() {
        // Three separate animations load the same file, so the page art, the character tab icon
        // and the skill cursor can each play their own frame.
        uiSprite = new Animation("/ui.bin", 16, -1);
        tabIcon = new Animation("/ui.bin", 28, -1);
        cursorIcon = new Animation("/ui.bin", 31, -1);
        for (int i = 0; i < itemIcons.length; i++) {
            // A separate instance per cell lets every visible item show its own frame.
            itemIcons[i] = new Animation("/I00.bin", 0);
        }
        for (int i = 0; i < statIcons.length; i++) {
            statIcons[i] = new Animation("/I00.bin", 0);
        }
        footer = new Animation("/I00.bin", 36);
        // The digit image and the two skill images are loaded by file name; skills1 and skills2
        // fill indices 0 and 1.
        numberImage = ImageLoader.load("/number1.png");
        for (int i = 0; i < skillIcons.length; i++) {
            skillIcons[i] = ImageLoader.load("/skills" + (i + 1) + ".png");
        }
        taskManager = SpawnTable.getInstance();
        // A new text box on each init, so any text left from an earlier visit is gone.
        messageBox = new TextScroller();
    }

    // ================= 生命周期：进入、更新 =================
    public final void onEnter() {
        PlayerData gameData;
        // The selected task ID from PlayerData decides what the task page shows.
        this.currentTaskId = (gameData = PlayerData.getInstance()).selectedIndex;
        GameScreen.restoreInventory();
        // Every entry starts on the main list at the first row; sub-page cursors such as
        // cursorIndex and skillCursor keep their last values.
        this.mainCursor = 0;
        this.state = 0;
    }

    public final void update() {
        // The first switch handles keys for the current state. The second switch below sets frames
        // for the state that results, so a page opened during this frame already shows its art.
        switch (this.state) {
            case 0:
                this.updateMainMenu();
                break;
            case 1:
                // Keys 6 and 5 both return to the main list.
                if (KeyInput.isPressed(6)) {
                    this.state = 0;
                } else if (KeyInput.isPressed(5)) {
                    this.state = 0;
                } else if (KeyInput.isRight()) {
                    // Right skips tab 1: tab 0 becomes 1 and then 2, and tab 2 becomes 3 and then
                    // 0.
                    ++this.tabIndex;
                    this.tabIndex = this.tabIndex == 1 ? (byte) 2 : this.tabIndex;
                    this.tabIndex = this.tabIndex > 2 ? (byte) 0 : this.tabIndex;
                    this.showCharacterBio();
                } else if (KeyInput.isLeft()) {
                    // Left mirrors this: tab 2 becomes 1 and then 0, and tab 0 becomes -1 and then
                    // 2, so the page alternates between tabs 0 and 2.
                    --this.tabIndex;
                    this.tabIndex = this.tabIndex == 1 ? (byte) 0 : this.tabIndex;
                    this.tabIndex = (byte) (this.tabIndex < 0 ? 2 : this.tabIndex);
                    this.showCharacterBio();
                }
                break;
            case 2:
                switch (this.subState) {
                    case 0:
                        if (KeyInput.isPressed(6)) {
                            this.state = 0;
                        } else {
                            // Down stops the cursor at 4, and the window scrolls only when the
                            // highlight already sits on the bottom row. From cursor 2, scroll 0
                            // and row 2, one press gives cursor 3, scroll 1 and row 2.
                            if (KeyInput.isDown()) {
                                if (this.skillCursor < 4) {
                                    ++this.skillCursor;
                                }

                                if (this.skillScroll < 2 && this.skillColumn == 2) {
                                    ++this.skillScroll;
                                }

                                if (this.skillColumn < 2) {
                                    ++this.skillColumn;
                                }

                                this.updateSkillIcon();
                                break;
                            }

                            // Up mirrors this: the window scrolls back only while the highlight is
                            // on the top row, and the row never drops below 0.
                            if (KeyInput.isUp()) {
                                if (this.skillCursor > 0) {
                                    --this.skillCursor;
                                }

                                if (this.skillScroll > 0 && this.skillColumn == 0) {
                                    --this.skillScroll;
                                }

                                this.skillColumn = (byte) (this.skillColumn > 0 ? this.skillColumn - 1 : 0);
                                this.updateSkillIcon();
                                break;
                            }

                            // Remembers the current page frame, switches to dialog frame 41 and
                            // asks whether to spend a point.
                            if (KeyInput.isPressed(5) || KeyInput.isFire()) {
                                this.savedFrame = (this.uiSprite).actionIndex;
                                this.uiSprite.play(41, -1);
                                this.messageBox.setText("升级该技能需要1个技能点，确定要升级吗？", Fonts.font, 135, 63, 1, false);
                                this.subState = 1;
                            }
                            break;
                        }
                        break;
                    case 1:
                        // Key 6 cancels, restoring the saved frame and going back to browsing; a
                        // confirm press attempts the upgrade.
                        if (!KeyInput.isPressed(6)) {
                            if (!KeyInput.isPressed(5) && !KeyInput.isFire()) {
                                break;
                            }

                            String message = null;
                            // An upgrade needs at least one point and a level under 10. On success
                            // the new data goes out through GameScreen.sendInventoryData. Either
                            // way the outcome is shown in step 2.
                            if (skillPoints > 0) { // 有技能点时才能继续操作
                                if (skillLevels[this.skillCursor] < 10) {
                                    --skillPoints;
                                    ++skillLevels[this.skillCursor];
                                    message = "升级成功！";
                                    GameScreen.sendInventoryData();
                                } else {
                                    message = "该技能等级已达上限，无法继续升级！";
                                }
                            } else {
                                message = "您当前技能点为0，无法升级！";
                            }
                            this.messageBox.setText(message, Fonts.font, 135, 63, 1, false);
                            this.subState = 2;
                            break;
                        }
                        this.uiSprite.play(this.savedFrame, -1);
                        this.subState = 0;
                        break;
                    case 2:
                        // Key 6, key 5 or fire closes the result and restores the saved skill
                        // frame.
                        if (!KeyInput.isPressed(6) && !KeyInput.isPressed(5) && !KeyInput.isFire()) {
                            break;
                        }
                        this.uiSprite.play(this.savedFrame, -1);
                        this.subState = 0;
                }
                break;
            case 3:
                switch (this.bagState) {
                    case 0:
                        // Grid moves keep cursorIndex inside bagItemIds: left and right by one, up
                        // and down by a row of five. With 12 items, cursor 8 can't move down,
                        // since 13 is past the end.
                        if (KeyInput.isPressed(6)) {
                            this.state = 0;
                        } else if (KeyInput.isLeft()) {
                            if (this.cursorIndex > 0) {
                                --this.cursorIndex;
                                this.showSelectedItemInfo();
                            }
                        } else if (KeyInput.isRight()) {
                            if (this.cursorIndex < bagItemIds.size() - 1) {
                                ++this.cursorIndex;
                                this.showSelectedItemInfo();
                            }
                        } else if (KeyInput.isUp()) {
                            if (this.cursorIndex - 5 >= 0) {
                                this.cursorIndex -= 5;
                                this.showSelectedItemInfo();
                            }
                        } else if (KeyInput.isDown()) {
                            if (this.cursorIndex + 5 < bagItemIds.size()) {
                                this.cursorIndex += 5;
                                this.showSelectedItemInfo();
                            }
                        } else if ((KeyInput.isPressed(5) || KeyInput.isFire()) && bagItemIds.size() > 0) {
                            this.bagState = 1;
                            this.actionIndex = 0;
                        }
                        break;
                    case 1:
                        // The action cursor wraps through 0 to 2 in both directions.
                        if (KeyInput.isDown()) {
                            ++this.actionIndex;
                            this.actionIndex = this.actionIndex > 2 ? (byte) 0 : this.actionIndex;
                        } else if (KeyInput.isUp()) {
                            --this.actionIndex;
                            this.actionIndex = (byte) (this.actionIndex < 0 ? 2 : this.actionIndex);
                        } else if (KeyInput.isPressed(6)) {
                            // Back closes the menu and restores grid frame 4.
                            this.bagState = 0;
                            this.uiSprite.play(4, -1);
                        } else if (KeyInput.isPressed(5) || KeyInput.isFire()) {
                            switch (this.actionIndex) {
                                case 0:
                                    // Selling and discarding both open the quantity picker at 1;
                                    // discard also puts a prompt in the text box.
                                    this.bagState = 2;
                                    this.uiSprite.play(26, -1);
                                    this.selectedQuantity = 1;
                                    break;
                                case 1:
                                    int itemId = (Integer) bagItemIds.elementAt(this.cursorIndex);
                                    // IDs 12 to 15 are used on the spot and IDs under 12 get a
                                    // refusal. IDs 16 and 17 match neither branch, so the menu
                                    // stays open.
                                    if (itemId < 12) {
                                        // ID 小于 12 的物品不能在此使用
                                        this.messageBox.setText("此物品不能在此处使用！", Fonts.font, 136, 72, 1, false);
                                        this.uiSprite.play(41, -1);
                                        this.bagState = 3;
                                    } else if (itemId >= 12 && itemId <= 15) {
                                        // 1. 消耗物品
                                        this.removeItem((byte) itemId, 1);
                                        // 2. 立即增加 HP 和 MP
                                        GameScreen.player.setClipX(GameScreen.player.clipX + ItemData.getLifeBonus(itemId) * GameScreen.player.maxClipX / 100);
                                        // Bonuses are percentages of the maximum: a bonus of 30
                                        // with a maximum of 200 adds 30 * 200 / 100 = 60. The line
                                        // above raises clipX from maxClipX the same way.
                                        GameScreen.player.setClipY(GameScreen.player.clipY + ItemData.getMagicBonus(itemId) * GameScreen.player.maxY / 100);
                                        // 3. 提示玩家成功
                                        this.messageBox.setText("使用成功！", Fonts.font, 136, 72, 1, false);
                                        this.uiSprite.play(41, -1);
                                        this.bagState = 3;
                                        // 光标越界时退回最后一项
                                        if (this.cursorIndex > bagItemIds.size() - 1) {
                                            // Using the last unit removes the item from
                                            // bagItemIds, so the cursor falls back to the new last
                                            // entry, or to 0 once the bag is empty.
                                            this.cursorIndex = bagItemIds.size() - 1;
                                            this.cursorIndex = this.cursorIndex < 0 ? 0 : this.cursorIndex;
                                        }
                                    }
                                    break;
                                case 2:
                                    this.bagState = 2;
                                    this.uiSprite.play(26, -1);
                                    this.selectedQuantity = 1;
                                    this.messageBox.setText("确定要丢弃吗？", Fonts.font, 129, 40, 1, false);
                            }

                            // 同步
                            GameScreen.sendInventoryData();
                        }
                        break;
                    case 2:
                        if (KeyInput.isRight()) {
                            // The upper limit is the count held of the selected item.
                            if (this.selectedQuantity < itemCounts[(Integer) bagItemIds.elementAt(this.cursorIndex)]) {
                                ++this.selectedQuantity;
                            }
                        } else if (KeyInput.isLeft()) {
                            if (this.selectedQuantity > 1) {
                                --this.selectedQuantity;
                            }
                        } else if (KeyInput.isPressed(6)) {
                            // Back cancels and puts the selected item's description back in the
                            // text box.
                            if (bagItemIds.size() > 0) {
                                this.messageBox.setText(ItemData.getDescription((Integer) bagItemIds.elementAt(this.cursorIndex)), Fonts.font, 136, 72, 1, false);
                            }

                            this.bagState = 0;
                            this.uiSprite.play(4, -1);
                        } else if (KeyInput.isFire() || KeyInput.isPressed(5)) {
                            if (this.actionIndex == 0) {
                                // Selling pays half price, rounded down after multiplying: 3 units
                                // at price 50 give 150 / 2 = 75. Money is added before removeItem
                                // shrinks the list, so elementAt still points at the item being
                                // sold.
                                money += this.selectedQuantity * ItemData.getPrice((Integer) bagItemIds.elementAt(this.cursorIndex)) / 2;
                                this.removeItem((byte) ((Integer) bagItemIds.elementAt(this.cursorIndex)).intValue(), this.selectedQuantity);
                            } else if (this.actionIndex == 2) {
                                this.removeItem((byte) ((Integer) bagItemIds.elementAt(this.cursorIndex)).intValue(), this.selectedQuantity);
                            }

                            this.bagState = 0;
                            this.uiSprite.play(4, -1);
                            // The sale or discard may empty the slot, so the cursor is pulled back
                            // onto the shortened list.
                            if (this.cursorIndex > bagItemIds.size() - 1) {
                                this.cursorIndex = bagItemIds.size() - 1;
                                this.cursorIndex = this.cursorIndex < 0 ? 0 : this.cursorIndex;
                            }

                            if (bagItemIds.size() > 0) {
                                this.messageBox.setText(ItemData.getDescription(
                                        (Integer) bagItemIds.elementAt(this.cursorIndex)),
                                        Fonts.font, 136, 72, 1, false);
                            }

                            // 同步
                            GameScreen.sendInventoryData();
                        }
                        break;
                    case 3:
                        // Any of the three keys closes the message and returns to the grid.
                        if (KeyInput.isFire() || KeyInput.isPressed(5) || KeyInput.isPressed(6)) {
                            this.bagState = 0;
                            this.uiSprite.play(4, -1);
                            if (bagItemIds.size() > 0) {
                                this.messageBox.setText(ItemData.getDescription((Integer) bagItemIds.elementAt(this.cursorIndex)),
                                        Fonts.font, 136, 72, 1, false);
                            }
                        }
                }
                break;
            case 4:
                // The task page closes on key 6 or key 5.
                if (KeyInput.isPressed(6) || KeyInput.isPressed(5)) {
                    this.state = 0;
                }
                break;
            case 5:
                if (KeyInput.isPressed(6)) {
                    this.state = 0;
                } else if (KeyInput.isUp()) {
                    // The system cursor wraps through 0 to 3, one row per drawn label.
                    --this.settingsCursor;
                    this.settingsCursor = (byte) (this.settingsCursor < 0 ? 3 : this.settingsCursor);
                } else if (KeyInput.isDown()) {
                    ++this.settingsCursor;
                    this.settingsCursor = this.settingsCursor > 3 ? (byte) 0 : this.settingsCursor;
                } else if (KeyInput.isFire() || KeyInput.isPressed(5)) {
                    switch (this.settingsCursor) {
                        case 0:
                            // The assignment flips the flag, and the test then sees the new value.
                            // Turning sound on starts the music; turning it off stops it.
                            if (ScreenSize.soundOn = !ScreenSize.soundOn) {
                                this.game.music.start();
                            } else {
                                this.game.music.stop();
                            }
                            break;
                        case 1:
                            // Help goes to state 7, with a header line and a long scrollable text.
                            this.headerPanel.setText("帮助", Fonts.font, 136, 151, 0, false);
                            this.messageBox.setText(
                                    "2键或导航键上：向上行走\n4键或导航键左：向左行走\n6键或导航键右：向右行走\n8键或导航键下：向下行走\n5键：普通攻击\n3键：龙刺枪，远程技能，攻击锁定目标，可将目标浮空。\n0键：技能龙冰刺枪，在锁定目标的周围生成冰柱阵，造成连续伤害。\n*键：爆炎连弹，向锁定目标发射五个火焰弹，炸飞敌人。\n#键：疾风龙卷枪，生成巨大旋风，将敌人卷飞。\n9键：神护之光，给主角回复30%血量(物品中有甜果子或生命药剂)。\n左软键：确定或调出系统菜单\n右软键：返回",
                                    Fonts.font, 136, 151, 0, false);
                            this.state = 7;
                            break;
                        case 2:
                            this.state = 8;
                            this.headerPanel.setText("关于产品", Fonts.font, 136, 151, 0, false);
                            this.messageBox.setText(
                                    "游戏版本：\nV1.0\n服务提供商：\n示例互娱\n客服电话：\n000-00000000\n客服EMAIL：\nsupport@studio.example\n示例互娱是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。",
                                    Fonts.font, 136, 151, 0, false);
                            break;
                        case 3:
                            // Quitting asks first; state 9 waits for the answer.
                            this.messageBox.setText("确定要离开游戏吗？", Fonts.font, 130, 54, 1, false);
                            this.state = 9;
                    }
                }
                break;
            case 7:
            case 8:
                // Key 6 and key 5 both return to the system page.
                if (KeyInput.isPressed(6)) {
                    this.state = 5;
                } else if (KeyInput.isPressed(5)) {
                    this.state = 5;
                }

                if (KeyInput.isUp()) {
                    if (this.messageBox.firstLine - this.messageBox.linesPerPage > 0) {
                        this.messageBox.scrollBy(-(this.messageBox.linesPerPage - 1));
                    } else {
                        this.messageBox.reset(0);
                    }
                } else if (KeyInput.isDown() && this.messageBox.firstLine + this.messageBox.linesPerPage < this.messageBox.lineCount) {
                    this.messageBox.scrollBy(this.messageBox.linesPerPage - 1);
                }
                break;
            case 9:
                if (KeyInput.isPressed(6)) {
                    this.state = 5;
                } else if (KeyInput.isPressed(5) || KeyInput.isFire()) {
                    // Confirming releases the other screens, marks the game assets as not loaded
                    // and returns to menuScreen.
                    this.game.shopScreen.release();
                    // The same screens are released as on the main-menu exit, this one included,
                    // so init runs again before the menu is reused.
                    this.game.taskScreen.release();
                    this.game.inlayMenu.release();
                    this.game.fusionMenu.release();
                    this.game.gameMenuScreen.release();
                    this.game.gameScreen.release();
                    GameScreen.assetsLoaded = false;
                    this.game.setScreen(this.game.menuScreen, true, true);
                }
        }
        switch (this.state) {
            case 0:
                // Frame 16 plus the cursor highlights the selected main row.
                this.uiSprite.play(16 + this.mainCursor, -1);
                this.uiSprite.advance();
                break;
            case 1:
                this.uiSprite.advance();
                // Tabs 0 to 2 show tab icon frames 28 to 30.
                switch (this.tabIndex) {
                    case 0:
                        this.tabIcon.play(28, -1);
                        break;
                    case 1:
                        this.tabIcon.play(29, -1);
                        break;
                    case 2:
                        this.tabIcon.play(30, -1);
                }
                this.hideMessage();
                break;
            case 2:
                this.uiSprite.advance();
                switch (this.subState) {
                    case 0:
                        return;
                    case 1:
                        this.hideMessage();
                        return;
                    case 2:
                        this.hideMessage();
                        return;
                    default:
                        return;
                }
            case 3:
                switch (this.bagState) {
                    case 0:
                        this.uiSprite.advance();
                        // Cursor 17 is on page 1, covering items 15 to 29, with pageEnd capped at
                        // the list size. Each visible cell plays the frame whose index is its item
                        // ID.
                        this.pageIndex = (byte) (this.cursorIndex / 15);
                        this.pageStart = (byte) (this.pageIndex * 15);
                        this.pageEnd = (byte) (this.pageStart + 15 > bagItemIds.size() ? bagItemIds.size() : this.pageStart + 15);

                        for (int i = this.pageStart; i < this.pageEnd; i++) {
                            this.itemIcons[i - this.pageStart].play((Integer) bagItemIds.elementAt(i), -1);
                            this.itemIcons[i - this.pageStart].advance();
                        }
                        this.hideMessage();
                        if (this.footer != null) {
                            this.footer.advance();
                        }
                        break;
                    case 1:
                        this.uiSprite.play(this.actionIndex, -1);
                        this.uiSprite.advance();
                        break;
                    case 2:
                        this.uiSprite.advance();
                    // Case 2 falls through, so the quantity picker also runs hideMessage.
                    case 3:
                        this.hideMessage();
                        break;
                    default:
                        return;
                }
                break;
            case 4:
                this.uiSprite.advance();
                this.hideMessage();
                break;
            case 5:
                // Frame 22 plus the settings cursor highlights the selected system row.
                this.uiSprite.play(22 + this.settingsCursor, -1);
                this.uiSprite.advance();
                break;
            case 6:
                return;
            case 7:
                // Help and about use frame 14 and do not advance it.
                this.uiSprite.play(14, -1);
                return;
            case 8:
                this.uiSprite.play(14, -1);
                return;
            case 9:
                this.hideMessage();
                // The quit dialog keeps frame 41 on every update.
                if (this.uiSprite != null) {
                    this.uiSprite.play(41, -1);
                }

                return;
            default:
                return;
        }
    }

    /** 文本显示完毕时清除完成标记并把滚动位置复位。 */
    private void hideMessage() {
        // Once the text box reports it has finished, the flag is cleared and the box is reset to
        // position 0, so its text starts again from the top.
        if (this.messageBox.finished) {
            this.messageBox.finished = false;
            this.messageBox.reset(0);
        }

    }

    // ================= 渲染：绘制菜单、文本、滚动条 =================
    // --- 绘图方法 ---

    public final void paint(Graphics g) {
        switch (this.state) {
            case 0:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                // The label row follows GameScreen.state, matching the exit path that
                // updateMainMenu takes.
                this.currentLabels = GameScreen.state == 0 ? this.mainMenuLabels[0] : this.mainMenuLabels[1];

                for (int i = 0; i < this.currentLabels.length; ++i) {
                    // Centred by half the label's pixel width, so 2 characters at 12 pixels each
                    // start 12 pixels left of centerX. Rows are 25 pixels apart from y 80.
                    BitmapFont.draw(g, this.currentLabels[i], this.centerX - (this.textFont.charWidth * this.currentLabels[i].length() >> 1), 80 + i * 25);
                }
                break;
            case 1:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                this.tabIcon.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                this.messageBox.draw(g, ScreenSize.width >> 1, 155, 16777215, 17);
                // Four values are drawn down the right side, 17 pixels apart; which values fill
                // them depends on the tab.
                int[] playerStats = new int[4];
                switch (this.tabIndex) {
                    case 0:
                        playerStats[0] = GameScreen.player.direction;
                        playerStats[1] = GameScreen.player.clipX;
                        playerStats[2] = GameScreen.player.clipY;
                        playerStats[3] = GameScreen.player.boxY;
                        break;
                    case 1:
                        playerStats[0] = 0;
                        playerStats[1] = 0;
                        playerStats[2] = 0;
                        playerStats[3] = 0;
                        break;
                    case 2:
                        playerStats[0] = GameScreen.player.direction;
                        playerStats[1] = 100;
                        playerStats[2] = 5;
                        playerStats[3] = 50;

                        // One icon per selected skill, 30 pixels apart from x 46 on row y 230.
                        for (int i = 0; i < this.selectedSkillIds.size(); ++i) {
                            this.statIcons[i].play((Integer) this.selectedSkillIds.elementAt(i), -1);
                            this.statIcons[i].draw(g, 46 + i * 30, 230, 0);
                        }
                }

                for (int i = 0; i < playerStats.length; ++i) {
                    TextDrawer.draw(g, this.numberImage, playerStats[i] + "", 182, 68 + i * 17, 24);
                }
                break;
            case 2:
                this.paintSkillPage(g);
                break;
            case 3:
                this.paintBag(g);
                break;
            case 4:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                String taskName;
                // A task ID of 0 or below shows a fixed title instead of a lookup.
                if (this.currentTaskId <= 0) {
                    taskName = "无任务";
                } else {
                    taskName = SpawnTable.getTaskTitle(this.currentTaskId);
                }

                // Shift binds looser than subtraction, so this is (width - text width) / 2,
                // centring the title.
                BitmapFont.draw(g, taskName, ScreenSize.width - this.textFont.charWidth * taskName.length() >> 1, 57);
                this.messageBox.draw(g, 53, this.taskTextY, 16777215, 0);
                break;
            case 5:
                this.paintSystemMenu(g);
                break;
            case 6:
                return;
            case 7:
            case 8:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                this.headerPanel.draw(g, ScreenSize.width >> 1, 55, 16777215, 17);
                this.messageBox.draw(g, 50, 88, 16777215, 0);
                break;
            case 9:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                this.messageBox.draw(g, ScreenSize.width >> 1, 129, 16777215, 17);
        }

    }

    /** 绘制技能页（属性、升级按钮与消息弹窗）。 */
    private void paintSkillPage(Graphics g) {
        switch (this.subState) {
            case 0:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                this.cursorIcon.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                TextDrawer.draw(g, this.numberImage, skillPoints + "", this.valueX, this.valueY, 20);

                for (int i = 0; i < 3; ++i) {
                    // The clip exposes one 16-pixel cell of the icon strip, shifted left by 16 per
                    // skill index, so scroll 1 and row 1 show the cell at x offset 32. The clip is
                    // reset before anything else is drawn.
                    g.setClip(47, 70 + i * 31, 16, 16);
                    g.drawImage(skillIcons[0], 47 - (this.skillScroll + i << 4), 70 + i * 31, 20);
                    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

                    // The loop runs once per level and paints at the same spot, so the marker and
                    // the X-level text show only for skills above level 0.
                    for (int j = 0; j < skillLevels[this.skillScroll + i]; ++j) {
                        g.drawImage(this.skillIcons[1], skillX, skillY + i * 31, 20);
                        g.setColor(0);
                        g.drawString("X" + skillLevels[this.skillScroll + i], skillX + 18, skillY + i * 31 - 2, 20);
                    }
                }

                // Two rounded rectangles one pixel apart make the highlight frame on row
                // skillColumn.
                g.setColor(16776960);
                g.drawRoundRect(this.statX, this.statY + this.skillColumn * 31, 164, 27, 10, 10);
                g.drawRoundRect(this.statX - 1, this.statY - 1 + this.skillColumn * 31, 166, 29, 10, 10);
                TextDrawer.draw(g, this.numberImage, skillLevels[this.skillCursor] + "", 110, 187, 20);
                int skillBase = 0;
                int skillFactor;
                // The base and factor for each skill feed Player.computeStat for the figure on the
                // second detail line.
                if (this.skillCursor == 0) {
                    skillBase = 27;
                    skillFactor = 50;
                } else if (this.skillCursor == 1) {
                    skillBase = 29;
                    skillFactor = 40;
                } else if (this.skillCursor == 2) {
                    skillBase = 4;
                    skillFactor = 40;
                } else if (this.skillCursor == 3) {
                    skillBase = 4;
                    skillFactor = 30;
                } else {
                    skillBase = 2;
                    skillFactor = 50;
                }

                TextDrawer.draw(g, this.numberImage, skillLevels[this.skillCursor] + "", 110, 187, 20);
                TextDrawer.draw(g, this.numberImage, Player.computeStat(skillBase, this.skillCursor, skillFactor) + "", 110, 200, 20);
                TextDrawer.draw(g, this.numberImage, Player.computeItemBonus(this.skillCursor) + "", 110, 215, 20);
                break;
            case 1:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                this.messageBox.draw(g, 50, 122, 16777215, 0);
                break;
            case 2:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
                this.messageBox.draw(g, 50, 122, 16777215, 0);
        }

    }

    private void paintSystemMenu(Graphics g) {
        paintBackground(g);
        this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);

        // The loop starts at 1 and draws four rows, 34 pixels apart from y 77. Row 1 is the sound
        // label taken from index 0 or 1, and indices 2 to 4 follow, matching settingsCursor's
        // range of 0 to 3.
        for (int i = 1; i < this.systemMenuLabels.length; ++i) {
            if (i == 1) {
                if (ScreenSize.soundOn) {
                    BitmapFont.draw(g, this.systemMenuLabels[0], ScreenSize.width - this.textFont.charWidth * this.systemMenuLabels[0].length() >> 1, 77);
                } else {
                    BitmapFont.draw(g, this.systemMenuLabels[1], ScreenSize.width - this.textFont.charWidth * this.systemMenuLabels[1].length() >> 1, 77);
                }
            } else {
                BitmapFont.draw(g, this.systemMenuLabels[i], ScreenSize.width - this.textFont.charWidth * this.systemMenuLabels[i].length() >> 1, 77 + 34 * (i - 1));
            }
        }

    }

    /** 绘制背包列表、详情以及操作菜单。 */
    private void paintBag(Graphics g) {
        switch (this.bagState) {
            case 0:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);

                for (int i = this.pageStart; i < this.pageEnd; ++i) {
                    // Columns come from i % 5. pageStart is a multiple of 15, so this equals the
                    // column within the page.
                    this.itemIcons[i - this.pageStart].draw(g, 45 + 32 * (i % 5), 57 + 26 * ((i - this.pageStart) / 5), 0);
                }

                g.setColor(16776960);
                // Cells are 32 pixels apart across and 26 pixels down, rows counted from the page
                // start. Cursor 7 is column 2, row 1, so its frame is drawn at (107, 81).
                g.drawRect(43 + (this.cursorIndex % 5 << 5), 55 + (this.cursorIndex - this.pageStart) / 5 * 26, 20, 20);
                g.drawRect(43 + (this.cursorIndex % 5 << 5) - 1, 55 + (this.cursorIndex - this.pageStart) / 5 * 26 - 1, 22, 22);
                // The description and the count beside the cursor are drawn only when the bag
                // holds an item, since elementAt needs a valid cursor.
                if (bagItemIds.size() > 0) { // 仅有东西时才显示
                    this.messageBox.draw(g, 53, 141, 16777215, 0);
                    TextDrawer.draw(g, this.numberImage, itemCounts[(Integer) bagItemIds.elementAt(this.cursorIndex)] + "", 43 + (this.cursorIndex % 5 << 5) + this.nameOffsetX, 55 + (this.cursorIndex - this.pageStart) / 5 * 26 + this.nameOffsetY, 0);
                }

                if (this.footer != null) {
                    this.footer.draw(g, 51, 231, 20);
                }

                // The current money is drawn beside the footer.
                TextDrawer.draw(g, this.numberImage, money + "", 71, 234, 20);
                break;
            case 1:
                paintBackground(g);
                // The action menu art sits 10 pixels above centre, with the three labels 19 pixels
                // apart below it.
                this.uiSprite.draw(g, ScreenSize.width >> 1, (ScreenSize.height >> 1) - 10, 0);

                for (int i = 0; i < this.actionLabels.length; ++i) {
                    BitmapFont.draw(g, this.actionLabels[i], this.labelX - this.textFont.charWidth, this.labelY + i * 19);
                }
                break;
            case 2:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                // Action 1 never reaches bag step 2, so that case draws nothing extra.
                switch (this.actionIndex) {
                    case 1:
                        break;
                    case 2:
                        BitmapFont.draw(g, ItemData.getName((Integer) bagItemIds.elementAt(this.cursorIndex)), 57, 125);
                        TextDrawer.draw(g, this.numberImage, this.selectedQuantity + "", 157, 130, 17);
                        this.messageBox.draw(g, 53, 150, 16777215, 0);
                        break;
                    case 0:
                        BitmapFont.draw(g, ItemData.getName((Integer) bagItemIds.elementAt(this.cursorIndex)), 57, 125);
                        BitmapFont.draw(g, "总售价", 57, 159);
                        TextDrawer.draw(g, this.numberImage, this.selectedQuantity + "", 157, 130, 17);
                        // The total uses the same half-price formula that update credits on
                        // confirm.
                        TextDrawer.draw(g, this.numberImage, this.selectedQuantity * ItemData.getPrice((Integer) bagItemIds.elementAt(this.cursorIndex)) / 2 + "", 157, 162, 17);
                }
                break;
            case 3:
                paintBackground(g);
                this.uiSprite.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                this.messageBox.draw(g, 53, 130, 16777215, 0);
        }

    }

    /**
     * Every page first clears the whole screen to one solid colour.
     */
    private static void paintBackground(Graphics g) {
        g.setColor(12676653);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    private void showTaskDetail() {
        String detail = null;
        if (this.currentTaskId <= 0) {
            this.messageBox.setText("还未接新任务！", Fonts.font, 134, this.taskHintY, 1, false);
        } else {
            String text = SpawnTable.getTaskTarget(this.currentTaskId);
            int count = 0;
            // Task types 0 and 1 both need 5 plus half the player's direction value, so direction
            // 6 gives 8. Other types leave the count at 0.
            if (SpawnTable.getTaskType(this.currentTaskId) == 0) {
                count = 5 + (GameScreen.player.direction >> 1);
            } else if (SpawnTable.getTaskType(this.currentTaskId) == 1) {
                count = 5 + (GameScreen.player.direction >> 1);
            }

            String[] keywords = new String[]{"猎杀", "讨伐", "收集"};
            String keyword = null;

            // Takes the first of the three keywords found in the target text.
            for (int i = 0; i < keywords.length; ++i) {
                if (text.indexOf(keywords[i]) >= 0) {
                    keyword = keywords[i];
                    break;
                }
            }

            // 在关键词之后插入目标数量
            if (keyword != null) {
                // Each keyword is two characters long, so the count goes straight after it;
                // StringBuffer.insert writes the int as decimal digits. Text without a keyword is
                // kept unchanged.
                text = new StringBuffer(text).insert(text.indexOf(keyword) + 2, count).toString();
            }

            // The money and experience rewards are appended on their own lines below the target
            // text.
            detail = text + "\n\n" + "任务奖励金钱：" + SpawnTable.getTaskRewardMoney(this.currentTaskId) + "\n";
            detail = detail + "任务奖励经验：" + this.taskManager.getTaskRewardExp(this.currentTaskId) + "\n";
            this.messageBox.setText(detail, Fonts.font, 134, this.taskHintY, 1, false);
        }

    }

    private void showCharacterBio() {
        // Each tab gets its own page frame and then the bio at the same index.
        switch (this.tabIndex) {
            case 0:
                this.uiSprite.play(8, -1);
                break;
            case 1:
                this.uiSprite.play(27, -1);
                break;
            case 2:
                this.uiSprite.play(9, -1);
        }

        this.messageBox.setText(this.characterBios[this.tabIndex], Fonts.font, 135, 65, 1, false);
    }

    private void updateMainMenu() {
      // Key 6 closes the menu and returns to gameScreen.
      if (KeyInput.isPressed(6)) {
         this.game.setScreen(this.game.gameScreen, false, false);
      } else if (KeyInput.isUp()) {
         // The main cursor wraps through 0 to 5, one per label.
         this.mainCursor = (byte)(this.mainCursor - 1);
         this.mainCursor = (byte)(this.mainCursor < 0 ? 5 : this.mainCursor);
      } else if (KeyInput.isDown()) {
         this.mainCursor = (byte)(this.mainCursor + 1);
         this.mainCursor = (byte)(this.mainCursor > 5 ? 0 : this.mainCursor);
      } else if (KeyInput.isFire() || KeyInput.isPressed(5)) {
         // state becomes 1 plus the cursor before the per-page setup, so row 5 sets state 6
         // whichever exit then follows.
         this.state = (byte)(1 + this.mainCursor);
         switch (this.mainCursor) {
            case 0:
               this.uiSprite.play(8, -1);
               this.messageBox.setText(this.characterBios[0], Fonts.font, 135, 65, 1, false);
               this.tabIndex = 0;
               break;
            case 1:
               this.updateSkillIcon();
               this.subState = 0;
               break;
            case 2:
               // A cursor left past the end from an earlier visit is clamped first. Any error
               // while building the text is swallowed, leaving an empty string in the box.
               if (bagItemIds.size() > 0) {
                  if (this.cursorIndex > bagItemIds.size() - 1) {
                     this.cursorIndex = bagItemIds.size() - 1;
                  }

                  String info = "";

                  try {
                     info = ItemData.getName((Integer)bagItemIds.elementAt(this.cursorIndex)) + "\n"
                           + ItemData.getDescription((Integer)bagItemIds.elementAt(this.cursorIndex));
                  } catch (Exception e) {
                  }
                  this.messageBox.setText(info, Fonts.font, 136, 72, 1, false);
               }

               this.uiSprite.play(4, -1);
               this.bagState = 0;
               break;
            case 3:
               this.uiSprite.play(14, -1);
               this.showTaskDetail();
               break;
            case 4:
               this.uiSprite.play(22, -1);
               this.settingsCursor = 0;
               break;
            case 5:
               if (GameScreen.state == 0) { // state 为 0 时退出到 menuScreen
                  this.game.shopScreen.release();
                  this.game.taskScreen.release();
                  this.game.inlayMenu.release();
                  this.game.fusionMenu.release();
                  this.game.gameMenuScreen.release();
                  this.game.gameScreen.release();
                  GameScreen.assetsLoaded = false;
                  this.game.setScreen(this.game.menuScreen, true, true);
               } else { // 其他情况回飞空艇
                  // The other exit saves progress and inventory, marks the selection as -2 in
                  // PlayerData, releases gameScreen, resets GameScreen.state to 0 and frees the
                  // controller's resources before reloading gameScreen.
                  GameScreen.sendProgressData();
                  GameScreen.sendInventoryData();
                  PlayerData.getInstance().setSelected(-2);

                  this.game.gameScreen.release();

                  GameScreen.state = 0;

                  this.game.releaseResources();
                  this.game.setScreen(this.game.gameScreen, false, true);
               }
         }
      }

   }

    private void updateSkillIcon() {
        // The first skill uses frame 37, the last frame 38, and the middle three share frame 10.
        if (this.skillCursor == 0) {
            this.uiSprite.play(27 + 10, -1);
        } else if (this.skillCursor == 4) {
            this.uiSprite.play(28 + 10, -1);
        } else {
            this.uiSprite.play(10, -1);
        }

        // The cursor frame is 31 plus the selected skill.
        this.cursorIcon.play(this.skillCursor + 31, -1);
    }

    private void showSelectedItemInfo() {
        // Shows the name over the description for the selected cell; any error leaves the previous
        // text in place.
        if (bagItemIds.size() > 0) {
            try {
                String info = "";
                info = info + ItemData.getName((Integer) bagItemIds.elementAt(this.cursorIndex)) + "\n";
                info = info + ItemData.getDescription((Integer) bagItemIds.elementAt(this.cursorIndex));
                this.messageBox.setText(info, Fonts.font, 136, 72, 1, false);
            } catch (Exception e) {
            }
        }

    }
}
