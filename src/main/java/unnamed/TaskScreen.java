/*
 * Task board screen: it lists one main task and four side tasks for the current level, shows the
 * chosen task's details, and starts it. Confirming a task may first show a MenuCanvas, whose
 * static result is polled in update. startTask fills the shared PlayerData and sets the static
 * subState to 1. From then on paint draws nothing, and update waits for Director's pending scripts
 * to drain before returning to the game screen. init must run before enter, because enter uses
 * uiPanel and taskTable.
 */
package unnamed;

import com.kelen.main.GMidlet;

import javax.microedition.lcdui.Graphics;

public final class TaskScreen implements Screen {
    private GameController parent;
    private static MenuCanvas battleCanvas;
    private byte state = 0;
    /**
     * Level cap; enter raises level only while it is below 7.
     */
    private static int maxLevel = 7;
    public static int level = 1;
    private static int taskId = 0;
    /**
     * When set, the next enter raises level by one and clears the flag.
     */
    public static boolean pendingAdvance = false;

    private Animation uiPanel;
    private BitmapFont textRenderer = new BitmapFont();
    private SpawnTable taskTable;
    private String[] taskTypeNames = {"主线", "支线", "支线", "支线", "支线"};
    /**
     * Slot 0 holds the main task, and slots 1 to 4 hold side tasks taken from the level's group.
     */
    private int[] taskIds = new int[5];
    private int cursor = 0;
    private TextScroller taskPanel;
    private final int panelY = 90 + Fonts.font.getHeight();
    private final int panelHeight = 151 - 2 * Fonts.font.getHeight();
    /**
     * 0 while browsing. 1 after startTask has run, which suspends input and drawing.
     */
    private static int subState = 0;

    public TaskScreen(GameController controller) { this.parent = controller; }

    public final void init() {
        this.uiPanel = new Animation("/ui.bin", 13, -1);
        this.taskPanel = new TextScroller();
        this.taskTable = SpawnTable.getInstance();
    }

    public final void enter() {
        subState = 0;
        this.uiPanel.play(13, -1);
        if (pendingAdvance && level < maxLevel) {
            level++;
            pendingAdvance = false;
        }
        // Main task ids follow the level: level 1 gives 42 and level 7 gives 48, the ids that get
        // a script in startTask.
        this.taskIds[0] = level + 41;
        // Side tasks are read from a random offset and wrap around: with a group of 6 and offset 4
        // they are indices 5, 0, 1, 2. The group must not be empty, or randomBelow throws. A group
        // shorter than 4 repeats ids.
        int startIdx = MathUtil.randomBelow(this.taskTable.groupIds[level - 1].length);
        for (int i = 1; i < this.taskIds.length; i++) {
            this.taskIds[i] = this.taskTable.groupIds[level - 1][(i + startIdx) % this.taskTable.groupIds[level - 1].length];
        }
        this.state = 0;
        subState = 0;
    }

    public final void release() {
        if (this.uiPanel != null) {
            uiPanel.dispose();
            this.uiPanel = null;
        }
    }

    public final void update() {
        String desc;
        // Breaking out of this label skips key handling and the MenuCanvas result check, but the
        // per-state updates below still run.
        activation:
        {
            switch (this.state) {
                case 0:  // 主线/支线列表选择
                    if (KeyInput.isPressed(6)) {
                        this.parent.setScreen(this.parent.gameScreen, false, false);
                    } else if (KeyInput.isUp()) {
                        cursor--;
                        // The cursor wraps between 0 and 4 to match the five rows.
                        cursor = cursor < 0 ? 4 : cursor;
                    } else if (KeyInput.isDown()) {
                        cursor++;
                        cursor = cursor > 4 ? 0 : cursor;
                    } else if (KeyInput.isPressed(5) || KeyInput.isFire()) {
                        // 检查等级限制
                        if (cursor == 0 && GameScreen.player.direction < SpawnTable.tasks[level + 40].placeX) {
                            Director.play(Director.load("/taskTip", null, false));
                            return;
                        }
                        this.uiPanel.play(14, -1);
                        desc = SpawnTable.getTaskTarget(this.taskIds[cursor]);
                        int reward = 0;
                        if (SpawnTable.getTaskType(this.taskIds[cursor]) == 0) {
                            // Types 0 and 1 share one formula, and other types get 0. For example,
                            // direction 6 gives 5 + 3 = 8.
                            reward = 5 + (GameScreen.player.direction >> 1);
                        } else if (SpawnTable.getTaskType(this.taskIds[cursor]) == 1) {
                            reward = 5 + (GameScreen.player.direction >> 1);
                        }
                        String[] keywords = {"猎杀", "讨伐", "收集"};
                        String keyword = null;
                        for (int i = 0; i < keywords.length; i++) {
                            if (desc.indexOf(keywords[i]) >= 0) {
                                keyword = keywords[i];
                                break;
                            }
                        }
                        if (keyword != null) {
                            // The reward count goes right after the two-character keyword found
                            // first, and only its first occurrence is used.
                            desc = new StringBuffer(desc).insert(desc.indexOf(keyword) + 2, reward).toString();
                        }
                        desc = desc + "\n\n" + "任务奖励金钱：" + SpawnTable.getTaskRewardMoney(this.taskIds[cursor]) + "\n";
                        desc = desc + "任务奖励经验：" + this.taskTable.getTaskRewardExp(this.taskIds[cursor]) + "\n";
                        // Wraps the text 134 pixels wide inside a panel that is shorter for larger
                        // font heights.
                        this.taskPanel.setText(desc, Fonts.font, 134, this.panelHeight, 1, false);
                        this.state = 1;
                    }
                    break;

                case 1:  // 任务详情查看
                    // After a task has started, input is ignored here so the wait below can hand
                    // over to the game screen.
                    if (subState == 1) break activation;
                    else if (KeyInput.isPressed(6)) {
                        this.uiPanel.play(13, -1);
                        state = 0;
                    } else if (KeyInput.isPressed(5) || KeyInput.isFire()) {
                        System.out.println("主线任务Id：" + this.taskIds[0]);
                        // Before the task starts, the MenuCanvas is shown when shopOpened is unset
                        // and taskCount is positive. GameScreen.state 10 marks that its result is
                        // awaited.
                        if (!GameScreen.shopOpened && GameScreen.taskCount > 0) {
                            GameScreen.state = 10;
                            battleCanvas = new MenuCanvas(GMidlet.instance, GMidlet.display, GMidlet.instance.gcanvas, 1, 4, PromoData.promoTexts[0], 4, 0, -21, -22, "A*3GGOT", "1");
                            GMidlet.display.setCurrent(battleCanvas);
                            battleCanvas.start2();
                        } else {
                            startTask();
                        }
                    }
                    break;
            }
            // 处理 battleCanvas 返回的结果
            if (GameScreen.state == 10 && MenuCanvas.result != -1) {
                // Results 2 and 5 save shopOpened and start the task. Any other result releases
                // four screens and returns to the menu screen.
                if (MenuCanvas.result == 2 || MenuCanvas.result == 5) {
                    GameScreen.shopOpened = true;
                    GameScreen.saveRecord();
                    startTask();
                    System.out.println("zhengbanjihuo1111 = " + GameScreen.shopOpened);
                } else {
                    this.parent.shopScreen.release();
                    this.parent.inlayMenu.release();
                    this.parent.taskScreen.release();
                    this.parent.gameScreen.release();
                    GameScreen.assetsLoaded = false;
                    this.parent.setScreen(this.parent.menuScreen, true, true);
                }
            }
        }
        switch (this.state) {
            case 0:
                break;

            case 1:
                if (subState == 0) {
                    // Once the scroller reports it has finished, it restarts at position 0, so the
                    // details keep cycling.
                    if (this.taskPanel.finished) {
                        this.taskPanel.finished = false;
                        this.taskPanel.reset(0);
                    }
                } else if (subState == 1 && Director.pendingScripts.size() == 0) {
                    this.parent.setScreen(this.parent.gameScreen, false, true);
                    GameScreen.state = 1;
                    this.parent.gameScreen.release();
                }
                break;
        }
    }

    private static void drawBackground(Graphics g) {
        g.setColor(12676653);
        g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
    }

    public final void paint(Graphics g) {
        // While a task is starting, nothing is drawn, so scripts or the next screen own the
        // display.
        if (subState == 1) {
            return;
        }
        int y = 64;
        switch (this.state) {
            case 0:
                if (this.uiPanel != null) {
                    drawBackground(g);
                    this.uiPanel.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                }
                for (int i = 0; i < taskTypeNames.length; i++) {
                    // Rows lie 36 pixels apart from y 64: the type label at x 52 and the title at
                    // x 98.
                    this.textRenderer.draw(g, taskTypeNames[i], 52, y + (i * 36));
                    this.textRenderer.draw(g, SpawnTable.getTaskTitle(this.taskIds[i]), 98, y + (i * 36));
                }
                g.setColor(16776960);
                // Two nested outlines in 0xFFFF00 give the highlight a 2-pixel border around the
                // row at 54 + cursor * 36.
                g.drawRect(37, 54 + (cursor * 36), 160, 34);
                g.drawRect(36, 54 + (cursor * 36) - 1, 162, 36);
                return;

            case 1:  // 任务详情查看
                if (this.uiPanel != null) {
                    drawBackground(g);
                    this.uiPanel.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                }
                g.setColor(16777215);
                String name = SpawnTable.getTaskTitle(this.taskIds[cursor]);
                // Shift has lower precedence than minus, so this is (width - text width) / 2 - 6:
                // width 240 and 4 chars of 12 give 90.
                this.textRenderer.draw(g, name, (ScreenSize.width - this.textRenderer.charWidth * name.length() >> 1) - 6, 57);
                this.taskPanel.draw(g, 53, this.panelY, 16777215, 0);
                return;

            default:
                return;
        }
    }

    private void startTask() {
        // The static taskId keeps the last started task.
        taskId = this.taskIds[cursor];
        PlayerData data = PlayerData.getInstance();
        data.setSelected(taskId);
        data.lineType = SpawnTable.getLineType(taskId);
        // count receives the task type, the same value that selects the target below.
        data.count = SpawnTable.getTaskType(taskId);

        if (SpawnTable.getTaskType(taskId) == 0) {
            // Type 0 takes the kill target (cost). Other types take the collect item (exp).
            data.activeItemId = SpawnTable.tasks[taskId - 1].cost;
            data.targetCount = 5 + (GameScreen.player.direction >> 1);
        } else {
            data.activeItemId = SpawnTable.tasks[taskId - 1].exp;
            data.targetCount = 5 + (GameScreen.player.direction >> 1);
            // If progress already reaches targetCount, the task is cancelled with start(-1) and the
            // screen returns to the backpack. In that case it is not marked done.
            if (GameScreen.progress >= data.targetCount) {
                // Leaves the task unselected and goes to the game screen with GameScreen.state 0,
                // not 1.
                this.parent.menuScreen.stageState = 2;
                data.setSelected(-1);
                GameScreen.state = 0;
                this.parent.setScreen(this.parent.gameScreen, false, true);
                this.parent.gameScreen.release();
                return;
            }
        }

        // Kind 0 uses a random map from the entry's map group, or no map when mapIndex is
        // negative. It then starts in a random MapRegistry area on that map, and the end box is
        // set to -1, -1 with zero size. Without a map or an area it does not start.
        if (SpawnTable.getLineType(taskId) == 0) {
            // 随机选取地图和起点
            String mapName = null;
            int mapIdx = SpawnTable.tasks[taskId - 1].kind;
            // A negative index leaves the label null. No area name can equal null, so the zone
            // check below fails.
            if (mapIdx >= 0) {
                mapName = this.taskTable.groupNames[mapIdx][MathUtil.randomBelow(this.taskTable.groupNames[mapIdx].length)];
            }
            data.label = mapName;

            String stageName = data.label;
            // At most three areas may share one map name, since that is all the zones array can
            // hold.
            MapArea[] zones = new MapArea[3];
            int zoneCount = 0;
            for (int i = 0; i < MapRegistry.areas.length; i++) {
                if ((MapRegistry.areas[i].name).equals(stageName)) {
                    zones[zoneCount] = MapRegistry.areas[i];
                    zoneCount++;
                }
            }
            if (zoneCount <= 0) {
                new Exception("mapName error!").printStackTrace();
                // On failure subState stays 0, so the detail view remains and the player can try
                // again.
                data.setSelected(-1);
                return;
            }
            int randIdx = MathUtil.randomBelow(zoneCount);
            int[] coords = new int[]{zones[randIdx].x, zones[randIdx].y, zones[randIdx].facing};
            data.startBox = new Box(coords[0], coords[1], 0, 0);
            data.startFacing = coords[2];
            data.exitBox = new Box(-1, -1, 0, 0);
        } else {
            // 固定地图任务
            MapLoader.taskIndex = 0;
            StagePoint task = MapLoader.getCurrentTask(taskId);
            data.label = task.name;
            data.startBox = new Box(task.x, task.y, 0, 0);
            data.exitBox = new Box(task.endX, task.endY, task.endW, task.endH);

            // Only the main task ids 42 to 48 queue a script. Side tasks on fixed maps start with
            // no script.
            switch (taskId) {
                case 42: Director.play(Director.load("/3", null, false)); break;
                case 43: Director.play(Director.load("/4", null, false)); break;
                case 44: Director.play(Director.load("/18", null, false)); break;
                case 45: Director.play(Director.load("/19", null, false)); break;
                case 46: Director.play(Director.load("/20", null, false)); break;
                case 47: Director.play(Director.load("/21", null, false)); break;
                case 48: Director.play(Director.load("/22", null, false)); break;
            }
        }
        this.taskTable.getRandomItems(taskId);
        // Hands control to update, which leaves once Director.pendingScripts is empty.
        subState = 1;
    }
}
