/*
 * Shows five quests for the current level, a detail page for the chosen one, and then starts that
 * quest. update() builds the quest list. handleInput() moves between state 0 (the list) and state
 * 1 (the detail page), and calls enterStage(), which fills the shared StageInfo singleton and
 * accepts the task. The static busy flag links the steps: once enterStage sets it to 1, paint
 * draws nothing and handleInput waits for LevelScreen to have no pending scripts before handing
 * control to game.synthScreen. The fields level, advanceFlag and selectedId are static, so their
 * values outlive any one instance.
 */
package unnamed;

import com.kelen.main.GMidlet;

import javax.microedition.lcdui.Graphics;

public final class QuestMenu implements Paintable {
    private GameContext game;
    private static DialogBox dialog;
    private byte state = 0;
    /**
     * Caps level. The main quest id is level + 41, so levels 1 to 7 map to ids 42 to 48, the ids
     * that enterStage gives their own level scripts.
     */
    private static int maxLevel = 7;
    public static int level = 1;
    private static int selectedId = 0;
    /**
     * When set, the next update() raises level by one. If level already equals maxLevel, the flag
     * is left set.
     */
    public static boolean advanceFlag = false;
    private AnimatedSprite background;
    private FontRenderer textPainter = new FontRenderer();
    private TaskData taskData;
    /**
     * Row labels: the first row is the main line and the other four are side lines. paint indexes
     * this array and taskIds in the same loop, so both need five entries.
     */
    private String[] lineNames = {"主线", "支线", "支线", "支线", "支线"};
    private int[] taskIds = new int[5];
    private int cursor = 0;
    private DialogBox2 messageBox;
    /**
     * For a title font 16 pixels high, messageY is 106 and messageHeight is 119. The text box
     * starts one font height lower and loses two font heights of space.
     */
    private final int messageY = 90 + FontHolder.titleFont.getHeight();
    private final int messageHeight = 151 - 2 * FontHolder.titleFont.getHeight();
    /**
     * 0 means normal input. 1 means enterStage has accepted a task and the menu is waiting for
     * level scripts to drain.
     */
    private static int busy = 0;

    public QuestMenu(GameContext game) {
        this.game = game;
    }

    public final void init() {
        // The background is the only resource that release() disposes.
        background = new AnimatedSprite("/ui.bin", 13, -1);
        messageBox = new DialogBox2();
        taskData = TaskData.getInstance();
    }

    public final void update() {
        busy = 0;
        background.setAction(13, -1);
        // The level rises only here, so a level change takes effect only when the menu is reopened
        // through update().
        if (advanceFlag && level < maxLevel) {
            level++;
            advanceFlag = false;
        }
        QuestMenu menu = this;
        // slot 0 is the main quest of the level, the others are side quests picked from a random start
        menu.taskIds[0] = level + 41;
        // Example: at level 3, with sideTasks[2] of length 6 and a start of 4, slots 1 to 4 get
        // the entries at indices 5, 0, 1 and 2. The side quests are consecutive entries, wrapping
        // around the array.
        int start = RandomUtil.nextInt(menu.taskData.sideTasks[level - 1].length);
        for (int slot = 1; slot < menu.taskIds.length; slot++) {
            menu.taskIds[slot] = menu.taskData.sideTasks[level - 1][(start + slot) % menu.taskData.sideTasks[level - 1].length];
        }
        // Returns to the list. Clearing busy stops a previous stage launch from blocking input or
        // drawing.
        state = 0;
        busy = 0;
    }

    public final void release() {
        if (background != null) {
            background.dispose();
            background = null;
        }
    }

    public final void handleInput() {
        QuestMenu menu = this;
        input: {
            switch (state) {
                case 0:
                    // Key 6 or the lower-right touch area falls through to the setScreen below and
                    // leaves for game.synthScreen.
                    if (!GameUtil.isKeyPressed(6) && !TouchArea.isTouched(191, 202, 239, 251)) {
                        if (GameUtil.isUpPressed()) {
                            menu.cursor--;
                            // The cursor wraps: up at row 0 goes to row 4, and down at row 4 goes
                            // to row 0.
                            menu.cursor = menu.cursor < 0 ? 4 : menu.cursor;
                            break;
                        }
                        if (GameUtil.isDownPressed()) {
                            menu.cursor++;
                            menu.cursor = menu.cursor > 4 ? 0 : menu.cursor;
                            break;
                        }
                        // Any input other than key 5, fire or the lower-left touch area ends the
                        // frame with no change.
                        if (!GameUtil.isKeyPressed(5) && !GameUtil.isFirePressed() && !TouchArea.isTouched(30, 41, 239, 251)) break;
                        // TaskData.tasks is indexed by id - 1, so this reads the level's main
                        // quest. A hero below its minLevel gets the taskTip script instead of the
                        // detail page, and break input also skips the DialogBox result check.
                        if (menu.cursor == 0 && InventoryScreen.hero.level < TaskData.tasks[level + 41 - 1].minLevel) {
                            LevelScreen.run(LevelScreen.load("/taskTip", null, false));
                            break input;
                        }
                        // Action 14 is the detail-page background; action 13 is restored when
                        // going back to the list.
                        menu.background.setAction(14, -1);
                        String text = TaskData.getDescription(menu.taskIds[menu.cursor]);
                        int count = 0;
                        if (TaskData.getKind(menu.taskIds[menu.cursor]) == 0) {
                            // Kinds 0 and 1 need 5 plus half the hero level, rounded down; a level
                            // 9 hero gets 5 + 4 = 9. enterStage uses the same formula for
                            // requiredCount. Other kinds leave count at 0.
                            count = 5 + (InventoryScreen.hero.level >> 1);
                        } else if (TaskData.getKind(menu.taskIds[menu.cursor]) == 1) {
                            count = 5 + (InventoryScreen.hero.level >> 1);
                        }
                        String[] verbs = {"猎杀", "讨伐", "收集"};
                        String verb = null;
                        // The first verb in array order that appears in the description is the one
                        // used.
                        for (int k = 0; k < verbs.length; k++) {
                            if (text.indexOf(verbs[k]) >= 0) {
                                verb = verbs[k];
                                break;
                            }
                        }
                        // put the required count right after the task verb
                        if (verb != null) {
                            // The offset of 2 is the length of each verb in verbs. A verb of a
                            // different length would need its own offset.
                            text = new StringBuffer(text).insert(text.indexOf(verb) + 2, count).toString();
                        }
                        String moneyLabel = "任务奖励金钱：";
                        String expLabel = "任务奖励经验：";
                        // Adds a blank line, then a money reward line and an experience reward
                        // line, each ending in a newline.
                        text = new StringBuffer().append(text).append("\n\n").append(moneyLabel).append(TaskData.getRewardMoney(menu.taskIds[menu.cursor])).append("\n").toString();
                        text = new StringBuffer().append(text).append(expLabel).append(menu.taskData.getRewardExp(menu.taskIds[menu.cursor])).append("\n").toString();
                        menu.messageBox.setText(text, FontHolder.textFont, 134, menu.messageHeight, 1, false);
                        menu.state = 1;
                        break;
                    }
                    menu.game.setScreen(menu.game.synthScreen, false, false);
                    break;
                case 1:
                    // While busy is 1, the detail page ignores input, and break input skips the
                    // result check below.
                    if (busy != 1) {
                        if (!GameUtil.isKeyPressed(6) && !TouchArea.isTouched(191, 202, 239, 251)) {
                            if (!GameUtil.isKeyPressed(5) && !GameUtil.isFirePressed() && !TouchArea.isTouched(30, 41, 239, 251)) break;
                            // Not unlocked with trial count left: a DialogBox takes the display,
                            // and mode 10 marks its result for the check below. Otherwise the
                            // stage starts at once.
                            if (!InventoryScreen.unlocked && InventoryScreen.trialCount > 0) {
                                InventoryScreen.mode = 10;
                                dialog = new DialogBox(GMidlet.instance, GMidlet.display, GMidlet.gcanvas, 1, 4, ChargeConfig.values[0], 4, 0, -6, -7, "A*3GGOT", "1");
                                GMidlet.display.setCurrent(dialog);
                                dialog.start();
                                break;
                            }
                            menu.enterStage();
                            break;
                        }
                        menu.background.setAction(13, -1);
                        menu.state = 0;
                        break;
                    }
                    break input;
                default:
                    break;
            }
            // Runs on each frame that break input did not cut short. Results 2 and 5 unlock, start
            // the stage and save. Any other result releases the game screens, clears inGame and
            // returns to mainMenu.
            if (InventoryScreen.mode == 10 && DialogBox.result != -1) {
                if (DialogBox.result == 2 || DialogBox.result == 5) {
                    InventoryScreen.unlocked = true;
                    InventoryScreen.onUnlocked();
                    menu.enterStage();
                    InventoryScreen.applyUnlock();
                    InventoryScreen.saveData();
                } else {
                    menu.game.saveScreen.release();
                    menu.game.gameInstance.release();
                    menu.game.battleScreen.release();
                    menu.game.synthScreen.release();
                    InventoryScreen.inGame = false;
                    menu.game.setScreen(menu.game.mainMenu, true, true);
                }
            }
        }
        // Runs every frame after input, including frames where break input was taken.
        switch (state) {
            case 0:
                return;
            case 1:
                if (busy == 0) {
                    if (messageBox.needsReset) {
                        messageBox.needsReset = false;
                        messageBox.setPage(0);
                    }
                    return;
                } else if (busy == 1 && LevelScreen.pendingScripts.size() == 0) {
                    game.setScreen(game.synthScreen, false, true);
                    InventoryScreen.mode = 1;
                    game.synthScreen.release();
                    return;
                } else {
                    return;
                }
        }
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn while a stage launch is pending.
        if (busy == 1) {
            return;
        }
        switch (state) {
            case 0: {
                // The list is drawn over the current frame of game.synthScreen.
                game.synthScreen.paint(graphics);
                if (background != null) {
                    background.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                }
                for (int i = 0; i < lineNames.length; i++) {
                    // Row i text is drawn at y = 86 + 41*i. The highlight is at 73 + 41*cursor, so
                    // cursor 2 frames y 155 to 189, and a second rectangle one pixel outside it
                    // makes a 2-pixel border.
                    textPainter.drawString(graphics, lineNames[i], 100, 86 + i * 41);
                    textPainter.drawString(graphics, TaskData.getName(taskIds[i]), 164, 86 + i * 41);
                }
                graphics.setColor(16776960);
                graphics.drawRect(80, 73 + cursor * 41, 200, 34);
                graphics.drawRect(79, 73 + cursor * 41 - 1, 202, 36);
                return;
            }
            case 1: {
                if (background != null) {
                    background.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                }
                String title = TaskData.getName(taskIds[cursor]);
                // Subtraction binds before >>, so x = (width - charWidth*length) / 2. For example,
                // a width of 240 with 12-pixel characters and a 4-character title gives x = 96.
                textPainter.drawString(graphics, title, ScreenSize.width - textPainter.charWidth * title.length() >> 1, 34);
                messageBox.draw(graphics, 100, messageY, 16777215, 0);
                return;
            }
            default:
                return;
        }
    }

    private void enterStage() {
        QuestMenu.selectedId = taskIds[cursor];
        StageInfo stageInfo = StageInfo.getInstance();
        stageInfo.setTask(QuestMenu.selectedId);
        stageInfo.category = TaskData.getCategory(QuestMenu.selectedId);
        stageInfo.kind = TaskData.getKind(QuestMenu.selectedId);
        // Kind 0 targets huntTarget and every other kind targets gatherTarget. Both use the same
        // count that the detail text showed.
        if (TaskData.getKind(QuestMenu.selectedId) == 0) {
            stageInfo.target = TaskData.tasks[QuestMenu.selectedId - 1].huntTarget;
            stageInfo.requiredCount = 5 + (InventoryScreen.hero.level >> 1);
        } else {
            stageInfo.target = TaskData.tasks[QuestMenu.selectedId - 1].gatherTarget;
            stageInfo.requiredCount = 5 + (InventoryScreen.hero.level >> 1);
            // A gather quest whose count is already met finishes at once. The task is cleared with
            // -1, mainMenu.mode becomes 2, and the method returns before acceptTask and before
            // busy is set, so handleInput does not wait for scripts.
            if (InventoryScreen.collectedCount >= stageInfo.requiredCount) {
                this.game.mainMenu.mode = 2;
                stageInfo.setTask(-1);
                InventoryScreen.mode = 0;
                this.game.setScreen(this.game.synthScreen, false, true);
                this.game.synthScreen.release();
                return;
            }
        }
        // Category 0 gets a random start point. Other categories read a fixed start and goal from
        // StageTable.
        if (TaskData.getCategory(QuestMenu.selectedId) == 0) {
            // random map from the task's map group, then a random spawn point on that map
            byte group;
            String mapName = null;
            if ((group = TaskData.tasks[QuestMenu.selectedId - 1].mapGroup) >= 0) {
                mapName = this.taskData.mapNames[group][RandomUtil.nextInt(this.taskData.mapNames[group].length)];
            }
            stageInfo.mapName = mapName;
            // Each MapTable entry whose mapName matches is a candidate spawn point with a position
            // and a facing.
            MapEntry[] entries = new MapEntry[3];
            int found = 0;
            for (int n = 0; n < MapTable.entries.length; n++) {
                if (MapTable.entries[n].mapName.equals(stageInfo.mapName)) {
                    entries[found] = MapTable.entries[n];
                    found++;
                }
            }
            if (found <= 0) {
                new Exception("mapName error!").printStackTrace();
            }
            int index = RandomUtil.nextInt(found);
            int[] pos = new int[3];
            pos[0] = entries[index].x;
            pos[1] = entries[index].y;
            pos[2] = entries[index].direction;
            // The start is a zero-size rectangle at the spawn point. For this category the goal is
            // a zero-size rectangle at -1, -1.
            stageInfo.startArea = new Rect(pos[0], pos[1], 0, 0);
            stageInfo.direction = pos[2];
            stageInfo.goalArea = new Rect(-1, -1, 0, 0);
        } else {
            StageTable.searchIndex = 0;
            StageData stageData = StageTable.getStage(QuestMenu.selectedId);
            stageInfo.mapName = stageData.mapName;
            stageInfo.startArea = new Rect(stageData.startX, stageData.startY, 0, 0);
            stageInfo.goalArea = new Rect(stageData.goalX, stageData.goalY, stageData.goalWidth, stageData.goalHeight);
            // Ids 42 to 48 are the main quests of levels 1 to 7, and each runs its own level
            // script. Side quests run none here.
            switch (QuestMenu.selectedId) {
                case 42:
                    LevelScreen.run(LevelScreen.load("/3", null, false));
                    break;
                case 43:
                    LevelScreen.run(LevelScreen.load("/4", null, false));
                    break;
                case 44:
                    LevelScreen.run(LevelScreen.load("/18", null, false));
                    break;
                case 45:
                    LevelScreen.run(LevelScreen.load("/19", null, false));
                    break;
                case 46:
                    LevelScreen.run(LevelScreen.load("/20", null, false));
                    break;
                case 47:
                    LevelScreen.run(LevelScreen.load("/21", null, false));
                    break;
                case 48:
                    LevelScreen.run(LevelScreen.load("/22", null, false));
                    break;
            }
        }
        // busy is set only after the task is accepted; the pending-script check in handleInput
        // waits for this.
        this.taskData.acceptTask(QuestMenu.selectedId);
        busy = 1;
    }
}
