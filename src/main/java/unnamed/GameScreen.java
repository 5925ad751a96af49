/*
 * Runs the game's playfield, a town hub with vendors, mission maps with spawning enemies, a
 * scripted boss opening, a prologue text, an airship cutscene and a purchase menu, chosen by the
 * static field state. init is called repeatedly and does one loading step per call, chosen by
 * state and game.level, so later steps use objects built by earlier ones. Each frame update runs
 * the state logic, reads keys in handleInput, moves entities between the two lists of layers,
 * sorts and updates them and steps the camera; paint then draws the tile map, entities and HUD.
 * Shared static fields are cleared by release.
 */
package unnamed;

import com.kelen.main.GMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Game objects are static, so other screens and the static helpers below can reach player, layers,
 * task and the panels. Only the purchase menu cursor, the cloud scroll and the spawn burst
 * counters are per instance.
 */
public final class GameScreen implements Screen {
    /**
     * Set by the constructor; the static methods use it to reach the music player, sub-screens and
     * director.
     */
    public static GameController game;

    /**
     * Mode used by init, update, paint and handleInput: 0 town, 1 mission map, 2 mission result
     * dialog, 3 scripted boss opening, 4 prologue text, 5 airship cutscene, 11 purchase menu, 12
     * waiting for a purchase result.
     */
    public static int state;
    /**
     * Persisted by saveRecord. The shop key and the shop label in the town only work when this is
     * set and taskCount is at least 1.
     */
    public static boolean shopOpened = false;
    /**
     * Persisted by saveRecord. When set, task rewards pay four times the gold and twice the
     * experience, and the first purchase entry can't be bought again.
     */
    public static boolean purchased = false;
    /**
     * Raised and saved each time the town loads after a finished task (selectedIndex -1).
     */
    public static int taskCount = 0;
    /**
     * Highlighted purchase entry; the up and down keys wrap it between 0 and 1.
     */
    private int menuIndex = 0;

    public static Camera viewport;
    public static TileMap tileMap;
    public static EntityList layers;
    public static Player player;
    private static Monster effect;

    public static MenuPanel uiPanel;
    public static MenuPanel dialog;
    private static MenuPanel compass;

    /**
     * Built by loadScene from the scene's region boxes; while it is null, the enemy spawning in
     * the mission state is skipped.
     */
    private static Box[] hitAreas;
    private static Animation statusBar;
    public static Sprite cursor;
    private static Image[] hudImages;
    public static Animation titleFrame;

    private static SimpleSprite merchantPanel;
    /**
     * Gate for enemy spawning in the mission state. It turns on after the first stage once no
     * script or dialog is pending, or when the result dialog's opening animation ends, and turns
     * off whenever a task completes.
     */
    private static boolean needsRefresh = false;
    private static MenuCanvas menuScreen;

    private static Image cloudImage;
    /**
     * Horizontal offset of the town cloud strip; update lowers it by cloudSpeed each tick and
     * wraps it after one image width.
     */
    private int cloudOffset = 0;
    private int cloudSpeed = 24;

    public static PlayerData task;
    /**
     * Enemies defeated in this mission, compared with task.targetCount for kill tasks and the last
     * stage of a task line.
     */
    public static int killCount = 0;
    public static int hitCount = 0;
    /**
     * Items gathered for collection tasks (task.count != 0), compared with task.targetCount.
     */
    public static int progress = 0;

    private TextScroller dialogText;
    private TextScroller hudText;

    // x, y, width, height of the HUD bars, counters and skill icons
    private static int[][] hudLayout = {
        {24, 5, 42, 3}, {28, 14, 42, 3}, {24, 23, 42, 3},
        {45, 29, 0, 0}, {176, 32, 0, 0},
        {204, 303, 14, 14}, {3, 285, 14, 14}, {22, 296, 14, 14},
        {41, 304, 14, 14}, {224, 290, 14, 14}
    };
    public static int[] frameSequence = {0, 4, 8, 12, 13, 14, 15};
    public static int goldEarned = 0;
    public static int expEarned = 0;
    public static boolean assetsLoaded = false;
    /**
     * -2 means no timer is shown. A positive value drops by 100 per mission update and is clamped
     * to 0, and 0 ends a multi-stage task. Example: 2500 shows 3 seconds in paint.
     */
    public static int countdown = -2;
    /**
     * Progress of the boss opening: 0 while the boss hp thresholds are watched, 1 after the
     * closing script has been started.
     */
    private static int stepIndex;
    /**
     * One flag per boss hp band (90, 80, 70, 60 and 50 percent) so each band finishes a director
     * step only once.
     */
    private static boolean[] achievementFlags;
    private static Image skyImage;
    private static Image tingImage;
    private static Image yunImage1;
    private static Image yunImage2;
    private static Animation cgSprite;
    /**
     * Scroll offset of the cutscene sky, lowered by 4 per tick and wrapped after one image width.
     */
    private static int bgOffset;
    /**
     * Airship x position in the cutscene, lowered by 2 per tick down to a floor set by the image
     * width.
     */
    private static int tingX;
    private static int frameTick = 0;
    /**
     * Toggled every fourth tick to bob the airship up and down by one pixel.
     */
    private static boolean flip;
    /**
     * Cutscene cloud x and y pairs; each x wraps back to the screen's right edge once the cloud
     * has left on the left.
     */
    private static int[][] cloudPositions;
    private static int[][] birdPositions;
    /**
     * Enemies built from the two spawn ids of the selected task while the mission loads; a
     * negative id leaves its slot null.
     */
    private static Enemy[] effects;

    private static String[][] sceneTitles;
    /**
     * Building sceneTitles also sets the default title to the first scene's name. Scene ids not in
     * the table keep the previous title.
     */
    private static String sceneTitle = (sceneTitles = new String[][]{
        {"s01", "格鲁草原1"}, {"s02", "格鲁草原2"}, {"s03", "格鲁草原3"},
        {"s04", "格鲁草原4"}, {"s11", "格鲁草原5"}, {"s12", "格鲁草原6"},
        {"s13", "格鲁草原7"}, {"s14", "格鲁草原8"}, {"s15", "草原圣廷"},
        {"s16", "熔岩地穴1"}, {"s18", "熔岩地穴2"}, {"s21", "炙炎沙漠1"},
        {"s26", "炙炎沙漠2"}, {"s27", "炙炎沙漠3"}, {"s28", "炙炎沙漠4"},
        {"s29", "炙炎沙漠5"}, {"s30", "熔岩地穴3"}, {"s31", "熔岩地穴4"},
        {"s32", "地穴禁地"}, {"s34", "炙炎沙漠6"}, {"s35", "炙炎沙漠7"},
        {"s36", "沙漠王廷"}
    })[0][1];

    public static int[][] levelLayouts = {
        {2, 1, 1, 1, 1, 1, 3, 2, 1, 1, 1, 1, 1, 3},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 2, 1, 1, 1},
        {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 1, 1, 1, 1}
    };

    /**
     * Counts black frames painted at the start of the boss opening; paint shows six of them (0 to
     * 5) before drawing the scene.
     */
    private static int introTimer = 0;
    /**
     * Integer countdowns, each lowered by 100 per mission update; when one reaches zero it is
     * removed and one enemy is spawned in the visible area.
     */
    public static Vector spawnTimers;
    /**
     * Set by loadScene when the scene has spawn regions; it starts a burst of spawns around the
     * player that stops once spawnTick reaches 200.
     */
    private boolean spawnActive = false;
    private int spawnTick = 0;

    /**
     * The controller is kept in a static field so that static methods such as restoreInventory can
     * also use it.
     */
    public GameScreen(GameController game) {
        GameScreen.game = game;
    }

    /**
     * Undoes every init step. Images go back through ImageLoader, sprites and panels are reset and
     * all references are set to null, so the next loading run starts empty. The camera anchor is
     * cleared before the camera is dropped, and both entity lists are emptied. Record-store flags,
     * countdown, killCount and hitAreas keep their values.
     */
    public final void release() {
        if (cgSprite != null) {
            cgSprite.dispose();
            cgSprite = null;
        }
        if (skyImage != null) {
            ImageLoader.release(skyImage);
            skyImage = null;
        }
        if (tingImage != null) {
            ImageLoader.release(tingImage);
            tingImage = null;
        }
        if (yunImage1 != null) {
            ImageLoader.release(yunImage1);
            yunImage1 = null;
        }
        if (yunImage2 != null) {
            ImageLoader.release(yunImage2);
            yunImage2 = null;
        }
        bgOffset = 0;
        tingX = 0;
        cloudPositions = null;
        birdPositions = null;
        stepIndex = 0;
        achievementFlags = null;
        if (viewport != null) {
            viewport.anchor = null;
            viewport = null;
        }
        if (tileMap != null) {
            tileMap.reset();
            tileMap = null;
        }
        if (layers != null) {
            layers.active.clear();
            layers.removed.clear();
            layers = null;
        }
        if (player != null) {
            player = null;
        }
        if (uiPanel != null) {
            uiPanel = null;
        }
        if (effect != null) {
            effect.reset();
            effect = null;
        }
        if (cloudImage != null) {
            ImageLoader.release(cloudImage);
            cloudImage = null;
        }
        if (statusBar != null) {
            statusBar.dispose();
            statusBar = null;
        }
        if (merchantPanel != null) {
            merchantPanel.reset();
            merchantPanel = null;
        }
        if (cursor != null) {
            cursor.reset();
            cursor = null;
        }
        if (dialog != null) {
            dialog.reset();
            dialog = null;
        }
        if (compass != null) {
            compass.reset();
            compass = null;
        }
        if (hudImages != null) {
            for (int i = 0; i < hudImages.length; i++) {
                if (hudImages[i] != null) {
                    ImageLoader.release(hudImages[i]);
                    hudImages[i] = null;
                }
            }
            hudImages = null;
        }
        if (titleFrame != null) {
            titleFrame.dispose();
            titleFrame = null;
        }
        dialogText = null;
        hudText = null;
        // Floating texts are shared statically as well and are cleared together with the scene.
        FloatText.releaseAll();
        if (spawnTimers != null) {
            spawnTimers.removeAllElements();
            spawnTimers = null;
        }
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                if (effects[i] != null) {
                    effects[i].reset();
                    effects[i] = null;
                }
            }
            effects = null;
        }
    }

    /**
     * Performs only the step for the current state and game.level; steps of one state build on
     * each other in level order. In the mission state, step 2 creates layers and cursor, step 3
     * loads the scene into them, and step 8 starts the music.
     */
    public final void init() {
        switch (state) {
            case 0:
                switch (game.level) {
                    case 2:
                        // Step 2 of the town: a camera covering the whole screen, which step 4
                        // hands to the entity list.
                        viewport = new Camera();
                        viewport.setBounds(0, 0, ScreenSize.width, ScreenSize.height);
                        return;
                    case 4:
                        // Loads the fixed town scene into a new entity list that uses the step 2
                        // camera for culling and drawing.
                        layers = new EntityList(viewport);
                        loadScene("n00");
                        return;
                    case 5:
                        // The sub-screens are set up only on the first town load; assetsLoaded is
                        // never cleared here, so later loads skip them.
                        if (!assetsLoaded) {
                            game.shopScreen.init();
                            game.gameMenuScreen.init();
                            game.inlayMenu.init();
                            game.taskScreen.init();
                            game.fusionMenu.init();
                            assetsLoaded = true;
                        }
                        return;
                    case 6:
                        // The player appears at a fixed town spot. Stored level and inventory are
                        // loaded only once stageState shows that a run has been saved before.
                        player = new Player("/D00", 0, -1);
                        player.setup(115, 228, 1, -1);
                        if (game.menuScreen.stageState >= 1) {
                            loadPlayerData();
                            restoreInventory();
                        }
                        layers.add(player);
                        // The camera follows whatever entity layers.find(10000) returns, not the
                        // player reference directly.
                        viewport.setAnchor(layers.find(10000), false);
                        return;
                    case 7:
                        cloudImage = ImageLoader.load("/yun");
                        cloudOffset = 0;
                        // Result panel kept in the town's layer list at z-order 20 so it draws
                        // above the scene.
                        dialog = new MenuPanel("/UI04", 3, -1);
                        dialog.setPosition(184, 134);
                        dialog.zOrder = 20;
                        dialog.frame = 200;
                        dialog.visible = true;
                        layers.add(dialog);
                        return;
                    case 8:
                        // Rewards and scripts for the task just left are skipped when stageState
                        // is 1. The check uses its value from before the update below, which
                        // changes it.
                        if (game.menuScreen.stageState != 1) {
                            PlayerData data = PlayerData.getInstance();
                            System.out.println("任务ID:" + data.selectedIndex + "任务计数：" + taskCount);
                            // selectedIndex -1 is set by update when a task completes, so each
                            // completed task raises taskCount and saves the record once.
                            if (data.selectedIndex == -1) {
                                taskCount++;
                                saveRecord();
                            }
                            progress = 0;
                            switch (data.selectedIndex) {
                                // -2 plays a hint script and rewinds the multi-stage progress to
                                // stage 0 before saving level and inventory.
                                case -2:
                                    Director.play(Director.load("/tishi3", player, false));
                                    MapLoader.taskIndex = 0;
                                    sendProgressData();
                                    sendInventoryData();
                                    break;
                                case -1:
                                    SpawnTable.getInstance();
                                    // Reward for the task in lastSelected. With purchased set,
                                    // gold is shifted left by 2 and exp by 1: a 150 gold and 40
                                    // exp task pays 600 gold and 80 exp.
                                    goldEarned = SpawnTable.getTaskRewardMoney(PlayerData.getInstance().lastSelected);
                                    expEarned = SpawnTable.getInstance().getTaskRewardExp(PlayerData.getInstance().lastSelected);
                                    System.out.println("获得金钱：" + goldEarned);
                                    if (purchased) {
                                        GameMenuScreen.setMoney(GameMenuScreen.getMoney() + (goldEarned << 2));
                                        player.setExp(player.exp + (expEarned << 1));
                                    } else {
                                        GameMenuScreen.setMoney(GameMenuScreen.getMoney() + goldEarned);
                                        player.setExp(player.exp + expEarned);
                                    }
                                    sendProgressData();
                                    sendInventoryData();
                                    if (purchased) {
                                        Director.play(Director.load("/tishi10", player, false));
                                    } else {
                                        Director.play(Director.load("/tishi2", player, false));
                                    }
                                    break;
                                case 0:
                                    Director.play(Director.load("/2", player, false));
                                    break;
                                default:
                                    break;
                            }
                        }
                        // stageState moves from 0 to 3 and from 1 to 2; other values stay.
                        if (game.menuScreen.stageState == 0) {
                            game.menuScreen.stageState = 3;
                        } else if (game.menuScreen.stageState == 1) {
                            game.menuScreen.stageState = 2;
                        }
                        // The town track is loaded to loop. It starts at once only when
                        // ScreenSize.soundOn is set.
                        game.music.enqueue(StateCodes.town);
                        game.music.setLooping(true);
                        if (ScreenSize.soundOn) {
                            game.music.start();
                        }
                        return;
                    default:
                        return;
                }
            case 1:
                switch (game.level) {
                    case 1:
                        {
                            // Step 1 of a mission: a full-screen camera used by the step 2 entity
                            // list.
                            viewport = new Camera();
                            viewport.setBounds(0, 0, ScreenSize.width, ScreenSize.height);
                            return;
                        }
                    case 2:
                        {
                            layers = new EntityList(viewport);
                            // The mission player and the cursor sprite are made here; step 3
                            // positions both, and the cursor draws above most entities at z-order
                            // 30.
                            player = new Player("/D00", 43, 1);
                            layers.add(player);
                            cursor = new Sprite("/D02", 0, 1);
                            cursor.zOrder = 30;
                            return;
                        }
                    case 3:
                        {
                            // lineType 0 is a single-scene task loaded from task.label. lineType 1
                            // is a task line whose current stage comes from MapLoader, so
                            // taskIndex picks which scene loads.
                            task = PlayerData.getInstance();
                            if (task.lineType == 0) {
                                loadScene(task.label);
                                // The player starts in the task's start box, and the cursor is
                                // placed on the player and added to the list.
                                player.setup(task.startBox.x, task.startBox.y, 43, 1);
                                cursor.setPosition(player.posX, player.posY);
                                layers.add(cursor);
                                // A scene id missing from the table leaves sceneTitle with the
                                // previous scene's name.
                                for (int i = 0; i < sceneTitles.length; i++) {
                                    if (sceneTitles[i][0].equals(task.label)) {
                                        sceneTitle = sceneTitles[i][1];
                                        break;
                                    }
                                }
                                needsRefresh = false;
                            } else if (task.lineType == 1) {
                                StagePoint stage1 = MapLoader.getCurrentTask(task.selectedIndex);
                                // The last stage of task 48 loads no scene file. It builds a
                                // screen-sized empty tile map and the same two-part boss as the
                                // boss-opening step 5, with the boss under frame id 40000.
                                if (task.selectedIndex == 48 && MapLoader.taskIndex == MapLoader.countTasks(task.selectedIndex) - 1) {
                                    titleFrame = new Animation("/X00", 1, -1);
                                    tileMap = new TileMap();
                                    tileMap.posX = 0;
                                    tileMap.posY = 0;
                                    TileMap.totalWidth = ScreenSize.width;
                                    TileMap.totalHeight = ScreenSize.height;
                                    tileMap.tileWidth = 16;
                                    tileMap.tileHeight = 16;
                                    Enemy enemy1 = new Enemy("/F09", 0, -1);
                                    enemy1.spawnAt(ScreenSize.width >> 1, ScreenSize.height >> 1, 40000);
                                    layers.add(enemy1);
                                    enemy1.zOrder = 20;
                                    enemy1.frozen = false;
                                    enemy1.visible = false;
                                    Enemy enemy2 = new Enemy("/F09", enemy1.animator.actionIndex + 7, -1);
                                    enemy2.spawnAt(enemy1.posX, enemy1.posY, enemy1.frame + 1);
                                    enemy2.zOrder = 0;
                                    enemy2.frozen = false;
                                    enemy2.visible = false;
                                    layers.add(enemy2);
                                } else {
                                    loadScene(stage1.name);
                                }
                                for (int i = 0; i < sceneTitles.length; i++) {
                                    if (sceneTitles[i][0].equals(stage1.name)) {
                                        sceneTitle = sceneTitles[i][1];
                                        break;
                                    }
                                }
                                // The first stage of a line uses the default pose and shows the
                                // cursor. Later stages enable spawning and take the facing stored
                                // with the stage.
                                if (MapLoader.taskIndex == 0) {
                                    player.setup(stage1.x, stage1.y, 43, 1);
                                    cursor.setPosition(player.posX, player.posY);
                                    layers.add(cursor);
                                    needsRefresh = false;
                                } else {
                                    needsRefresh = true;
                                    player.setup(stage1.x, stage1.y, stage1.facing, -1);
                                    // On the last stage of a line spawning stays off, and each of
                                    // tasks 42 to 48 runs its own opening script. Tasks 42, 44 and
                                    // 45 raise every chase range to 2000; the rest set the kill
                                    // target to 1.
                                    if (MapLoader.taskIndex == MapLoader.countTasks(task.selectedIndex) - 1) {
                                        needsRefresh = false;
                                        switch (task.selectedIndex) {
                                            case 42:
                                                for (int i = 0; i < Enemy.chaseRanges.length; i++) {
                                                    Enemy.chaseRanges[i] = 2000;
                                                }
                                                Director.play(Director.load("/5", player, false));
                                                break;
                                            case 43:
                                                // Task 43 ignores the stage coordinates and puts the
                                                // player at 300, 300.
                                                player.setup(300, 300, stage1.facing, -1);
                                                task.targetCount = 1;
                                                Director.play(Director.load("/7", player, false));
                                                break;
                                            case 44:
                                                for (int i = 0; i < Enemy.chaseRanges.length; i++) {
                                                    Enemy.chaseRanges[i] = 2000;
                                                }
                                                Director.play(Director.load("/13", player, false));
                                                break;
                                            case 45:
                                                for (int i = 0; i < Enemy.chaseRanges.length; i++) {
                                                    Enemy.chaseRanges[i] = 2000;
                                                }
                                                Director.play(Director.load("/15", player, false));
                                                break;
                                            case 46:
                                                task.targetCount = 1;
                                                Director.play(Director.load("/9", player, false));
                                                break;
                                            case 47:
                                                task.targetCount = 1;
                                                Director.play(Director.load("/11", player, false));
                                                break;
                                            case 48:
                                                task.targetCount = 1;
                                                Director.play(Director.load("/17", player, false));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            // The camera follows the player in every mission variant, including
                            // the boss stage with no scene file.
                            viewport.setAnchor(player, false);
                            return;
                        }
                    case 4:
                        {
                            // The result panel starts hidden and is shown by update when the task
                            // ends. The compass is always visible but is only drawn while an exit
                            // direction applies.
                            effect = new Monster("/E00", 0, 1, 0, 0, 0, 0);
                            dialog = new MenuPanel("/UI04", 1, 1);
                            dialog.visible = false;
                            compass = new MenuPanel("/luopan", 0, -1);
                            compass.visible = true;
                            // The last stage of tasks 43 and above needs no extra enemy types, so
                            // the step ends before the spawn table is read.
                            if (task.lineType == 1 && MapLoader.taskIndex == MapLoader.countTasks(task.selectedIndex) - 1 && task.selectedIndex >= 43) {
                                return;
                            }
                            SpawnTable.getInstance();
                            int[] spawns = new int[2];
                            // The task table is indexed from 0 while selectedIndex counts from 1,
                            // so task 5 reads entry 4. Each id n names the resource "/F0" followed
                            // by n.
                            spawns[0] = SpawnTable.tasks[task.selectedIndex - 1].spawn1;
                            spawns[1] = SpawnTable.tasks[task.selectedIndex - 1].spawn2;
                            effects = new Enemy[spawns.length];
                            for (int i = 0; i < effects.length; i++) {
                                if (spawns[i] >= 0) {
                                    effects[i] = new Enemy("/F0" + spawns[i], 0, 1);
                                }
                            }
                            return;
                        }
                    case 5:
                        {
                            // Hidden panel at the default z-order, added to the list so it is
                            // updated and sorted with the entities.
                            uiPanel = new MenuPanel("/za", 4, -1);
                            layers.add(uiPanel);
                            uiPanel.visible = false;
                            return;
                        }
                    case 6:
                        {
                            hudText = new TextScroller();
                            statusBar = new Animation("/UI01", 0, -1);
                            // spawnTimers starts empty with room for two timers; timers are added
                            // outside this class and read by update.
                            spawnTimers = new Vector(2, 2);
                            game.gameMenuScreen.onEnter();
                            return;
                        }
                    case 7:
                        {
                            // Slots 0 to 2 are the hp, mp and exp bars, slot 3 holds ten level
                            // digits, slot 4 the combo label and slot 5 ten combo digits. paint
                            // reads them by these positions.
                            hudImages = new Image[7];
                            hudImages[0] = ImageLoader.load("/hp");
                            hudImages[1] = ImageLoader.load("/mp");
                            hudImages[2] = ImageLoader.load("/exp");
                            hudImages[3] = ImageLoader.load("/n_0");
                            hudImages[4] = ImageLoader.load("/combo");
                            hudImages[5] = ImageLoader.load("/n_1");
                            hudImages[6] = ImageLoader.load("/n_1");
                            // Mission counters start at zero on every mission load.
                            killCount = 0;
                            hitCount = 0;
                            progress = 0;
                            return;
                        }
                    case 8:
                        {
                            // Level and inventory are reloaded only when a save of a mission start
                            // exists (stageState 2).
                            if (game.menuScreen.stageState == 2) {
                                loadPlayerData();
                                restoreInventory();
                            }
                            // Writes request value 2. loadPlayerData and restoreInventory apply
                            // stored data only when they read this value back.
                            Request request1 = new Request();
                            request1.value = 2;
                            new DataTransfer("USEDATA", request1).send(request1, 2);
                            game.menuScreen.stageState = 2;
                            // Battle music loops. It starts at once only with sound on; otherwise
                            // the track is queued.
                            game.music.enqueue(StateCodes.battle);
                            game.music.setLooping(true);
                            if (ScreenSize.soundOn) {
                                game.music.start();
                            }
                            return;
                        }
                    default:
                        return;
                }
            case 3:
            case 4:
                switch (game.level) {
                    case 1:
                        {
                            viewport = new Camera();
                            viewport.setBounds(0, 0, ScreenSize.width, ScreenSize.height);
                            // Step 1 of the boss opening also resets its threshold flags, its step
                            // counter and the black-frame counter used by paint.
                            achievementFlags = new boolean[5];
                            stepIndex = 0;
                            hudText = new TextScroller();
                            introTimer = 0;
                            return;
                        }
                    case 2:
                        {
                            layers = new EntityList(viewport);
                            task = PlayerData.getInstance();
                            return;
                        }
                    case 3:
                        {
                            progress = 0;
                            return;
                        }
                    case 4:
                        {
                            // A screen-sized tile map with no scene file, so paint has a map to
                            // draw while the boss opening runs on an empty background.
                            layers = new EntityList(viewport);
                            tileMap = new TileMap();
                            tileMap.posX = 0;
                            tileMap.posY = 0;
                            TileMap.totalWidth = ScreenSize.width;
                            TileMap.totalHeight = ScreenSize.height;
                            tileMap.tileWidth = 16;
                            tileMap.tileHeight = 16;
                            effect = new Monster("/E00", 0, 1, 0, 0, 0, 0);
                            uiPanel = new MenuPanel("/za", 4, -1);
                            uiPanel.zOrder = 30;
                            uiPanel.visible = false;
                            layers.add(uiPanel);
                            return;
                        }
                    case 5:
                        {
                            // The boss is placed at the screen centre with frame id 40000, which
                            // update looks up to read its hp. Its companion uses the boss action
                            // plus 7 and the next frame id at z-order 0. Both start hidden but not
                            // frozen, so scripts can show them.
                            Enemy enemy1 = new Enemy("/F09", 0, -1);
                            enemy1.spawnAt(ScreenSize.width >> 1, ScreenSize.height >> 1, 40000);
                            layers.add(enemy1);
                            enemy1.zOrder = 20;
                            enemy1.frozen = false;
                            enemy1.visible = false;
                            Enemy enemy2 = new Enemy("/F09", enemy1.animator.actionIndex + 7, -1);
                            enemy2.spawnAt(enemy1.posX, enemy1.posY, enemy1.frame + 1);
                            enemy2.zOrder = 0;
                            enemy2.frozen = false;
                            enemy2.visible = false;
                            layers.add(enemy2);
                            return;
                        }
                    case 6:
                        {
                            // The player stands at a fixed spot and the camera follows it.
                            player = new Player("/D00", 0, -1);
                            player.setup(117, 272, 1, -1);
                            layers.add(player);
                            viewport.setAnchor(player, false);
                            return;
                        }
                    case 7:
                        {
                            // merchantPanel is added hidden; paint updates and draws it only while
                            // it is visible.
                            merchantPanel = new SimpleSprite("/UI03", 0, -1);
                            merchantPanel.frame = 100;
                            merchantPanel.visible = false;
                            merchantPanel.zOrder = 0;
                            layers.add(merchantPanel);
                            titleFrame = new Animation("/X00", 1, -1);
                            statusBar = new Animation("/UI01", 0, -1);
                            hudImages = new Image[7];
                            hudImages[0] = ImageLoader.load("/hp");
                            hudImages[1] = ImageLoader.load("/mp");
                            hudImages[2] = ImageLoader.load("/exp");
                            hudImages[3] = ImageLoader.load("/n_0");
                            hudImages[4] = ImageLoader.load("/combo");
                            hudImages[5] = ImageLoader.load("/n_1");
                            // Unlike the mission, slot 6 here holds a separate status image.
                            hudImages[6] = ImageLoader.load("/UI01_7_img");
                            killCount = 0;
                            hitCount = 0;
                            return;
                        }
                    case 8:
                        {
                            // The battle track is queued but not started; update starts it when
                            // the prologue ends and sound is on.
                            game.music.enqueue(StateCodes.battle);
                            game.music.setLooping(true);
                            dialogText = new TextScroller();
                            // The prologue is laid out into a box 7/10 of the screen wide and half
                            // the screen high; paint centres it.
                            dialogText.setText("\t一直以来，在格鲁吉亚王国，人类和怪物们和平的生活在一起。\n\t大约200年前，自称“伟大的暗黑魔龙”的家伙降临了格鲁吉亚，在它的魔力影响下，所有的怪物都变得狂暴，开始主动的攻击人类。格鲁吉亚王国陷入了一片慌乱中，人们期望着救世主的降临……\n\t英雄出现了，穿着黄金甲，手持圣剑的红发勇者挑战了魔龙，一场大战过后，魔龙和英雄双双消失，人们再度回复了和平的生活……", Fonts.font, 7 * ScreenSize.width / 10, ScreenSize.height >> 1, 2, false);
                            return;
                        }
                    default:
                        return;
                }
            case 5:
                switch (game.level) {
                    case 2:
                        {
                            // Starting x and y of three clouds and two second-layer images for the
                            // cutscene; update scrolls the x values.
                            cloudPositions = new int[][]{{120, 10}, {50, 30}, {180, 65}};
                            birdPositions = new int[][]{{80, 130}, {220, 180}};
                            bgOffset = 0;
                            tingX = 0;
                            skyImage = ImageLoader.load("/sky");
                            return;
                        }
                    case 4:
                        {
                            tingImage = ImageLoader.load("/ting");
                            yunImage1 = ImageLoader.load("/yun1");
                            yunImage2 = ImageLoader.load("/yun2");
                            return;
                        }
                    case 6:
                        {
                            // Cutscene animation and its caption. The caption box is 200 by 50,
                            // which fits the 50-pixel strip paint reserves at the bottom.
                            cgSprite = new Animation("/CG", 0, -1);
                            dialogText = new TextScroller();
                            dialogText.setText("凤凰号\t天马级飞空艇\n\t机身长220米，宽56米，重32吨，使用全新的碳钨钛合金制作，重量极轻，最高时速可达1500公里/小时。经过改造后的速度和机动性能十分惊人，在任何气候，任何地形都可来去自由。目前属于主角赏金猎人莉娜所有。", Fonts.font, 200, 50, 3, false);
                            return;
                        }
                    default:
                        return;
                }
            default:
                return;
        }
    }

    /**
     * Writes shopOpened, purchased and taskCount, in that order, as record 1 of store "ZL",
     * replacing it when any record exists and adding it otherwise. loadRecord must read the fields
     * in the same order. Any exception only prints a message, so a failed save is lost without
     * notice.
     */
    public static void saveRecord() {
        try {
            RecordStore store = RecordStore.openRecordStore("ZL", true);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream stream1 = new DataOutputStream(stream);
            stream1.writeBoolean(shopOpened);
            stream1.writeBoolean(purchased);
            stream1.writeInt(taskCount);
            byte[] bs = stream.toByteArray();
            if (store.getNumRecords() > 0) {
                store.setRecord(1, bs, 0, bs.length);
            } else {
                store.addRecord(bs, 0, bs.length);
            }
            stream.close();
            store.closeRecordStore();
            return;
        } catch (Exception e1) {
            System.out.println("Can't save Role RMS");
            return;
        }
    }

    /**
     * Reads the three fields saveRecord wrote, in the same order. An empty store keeps the current
     * values, and any exception only prints a message.
     */
    public static void loadRecord() {
        try {
            RecordStore store;
            if ((store = RecordStore.openRecordStore("ZL", true)).getNumRecords() > 0) {
                ByteArrayInputStream stream = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream stream1 = new DataInputStream(stream);
                shopOpened = stream1.readBoolean();
                purchased = stream1.readBoolean();
                taskCount = stream1.readInt();
                System.out.println("jinqianjianyan:" + purchased);
                stream1.close();
                stream.close();
            }
            store.closeRecordStore();
            return;
        } catch (Exception e1) {
            System.out.println("Can't load Role RMS");
            return;
        }
    }

    public final void update() {
        // The prologue ends when its text has finished or key 6 skips it. The boss opening then
        // starts with script "/1", and the queued battle music plays if sound is on. Nothing else
        // is updated while the prologue runs.
        if (state == 4) {
            if (dialogText.finished || KeyInput.isPressed(6)) {
                state = 3;
                Director.play(Director.load("/1", player, false));
                if (ScreenSize.soundOn) {
                    game.music.start();
                }
            }
            return;
        }
        // The cutscene only scrolls its images and never reaches the entity, input or camera code
        // below.
        if (state == 5) {
            // The sky moves 4 pixels per tick and snaps back to 0 once it has scrolled one full
            // image width, which matches the second copy paint draws.
            if ((bgOffset -= 4) <= -skyImage.getWidth()) {
                bgOffset = 0;
            }
            for (int i = 0; i < cloudPositions.length; i++) {
                // Each cloud moves between 6 and 8 pixels per tick, and each second-layer image
                // between 10 and 12, so they drift at uneven speeds before wrapping to the right
                // edge.
                cloudPositions[i][0] -= MathUtil.randomRange(6, 8);
                if (cloudPositions[i][0] <= -yunImage1.getWidth()) {
                    cloudPositions[i][0] = ScreenSize.width;
                }
            }
            for (int i = 0; i < birdPositions.length; i++) {
                birdPositions[i][0] -= MathUtil.randomRange(10, 12);
                if (birdPositions[i][0] <= -yunImage2.getWidth()) {
                    birdPositions[i][0] = ScreenSize.width;
                }
            }
            if (++frameTick % 4 == 0) {
                flip = !flip;
            }
            // The airship slides left 2 pixels per tick down to a floor of screen width minus
            // image width minus 30. For a 240-wide screen and a 300-wide image the floor is -90,
            // reached after 45 ticks.
            if ((tingX -= 2) < ScreenSize.width - tingImage.getWidth() - 30) {
                tingX = ScreenSize.width - tingImage.getWidth() - 30;
            }
            // When the caption is done, request value 1 is written, which makes the loaders skip
            // restoring, and the screen is re-entered in the town state so init runs its town
            // steps.
            if (dialogText.finished) {
                Request request1 = new Request();
                request1.value = 1;
                new DataTransfer("USEDATA", request1).send(request1, 2);
                state = 0;
                game.setScreen(game.gameScreen, true, true);
            }
            return;
        }
        switch (state) {
            case 0:
                // The cloud strip moves 24 pixels per tick and resets once it has moved one full
                // image width.
                cloudOffset -= cloudSpeed;
                if (cloudOffset <= -cloudImage.getWidth()) {
                    cloudOffset = 0;
                }
                break;
            case 1:
                // Combo energy drains 100 per tick, and the combo count is reset on the tick it
                // runs out. Example: 300 energy lasts three ticks.
                if (player.energy > 0) {
                    player.energy -= 100;
                    if (player.energy <= 0) {
                        player.kills = 0;
                    }
                }
                if (countdown > 0) {
                    // Clamping to exactly 0 matters because the task-line check below ends the
                    // task on countdown == 0.
                    countdown -= 100;
                    if (countdown < 0) {
                        countdown = 0;
                    }
                }
                // Single-scene tasks finish on kills when task.count is 0 and on collected items
                // otherwise. Both paths save, stop spawning, open the result dialog with action 2,
                // clear the selection and move to state 2.
                if (task.lineType == 0) {
                    if (task.count == 0) {
                        if (killCount >= task.targetCount) {
                            sendProgressData();
                            sendInventoryData();
                            needsRefresh = false;
                            dialog.visible = true;
                            dialog.animator.play(2, 1);
                            task.setSelected(-1);
                            state = 2;
                            break;
                        }
                    } else if (progress >= task.targetCount) {
                        sendProgressData();
                        sendInventoryData();
                        needsRefresh = false;
                        dialog.visible = true;
                        dialog.animator.play(2, 1);
                        task.setSelected(-1);
                        state = 2;
                        break;
                    }
                } else if (task.lineType == 1 && (MapLoader.taskIndex == MapLoader.countTasks(task.selectedIndex) - 1 && killCount >= task.targetCount || countdown == 0)) {
                    countdown = -2;
                    needsRefresh = false;
                    dialog.visible = true;
                    dialog.animator.play(2, 1);
                    state = 2;
                    for (ListNode node1 = layers.active.head; node1 != null; node1 = node1.next) {
                        if (node1.entity instanceof Monster) {
                            layers.removeElement(node1.entity);
                        }
                    }
                    for (ListNode node1 = layers.removed.head; node1 != null; node1 = node1.next) {
                        if (node1.entity instanceof Monster) {
                            layers.removeElement(node1.entity);
                        }
                    }
                    break;
                }
                if (needsRefresh && hitAreas != null) {
                    int monsterCount = 0;
                    int spriteCount = 0;
                    // The opening burst spawns at ticks 5, 55, 105 and 155, four enemies in all,
                    // before it stops at tick 200. Each is placed in a 120 by 120 box whose corner
                    // is 60 pixels up and left of the player.
                    if (spawnActive) {
                        spawnTick++;
                        if (spawnTick >= 200) {
                            spawnActive = false;
                        }
                        if (spawnTick % 50 == 5) {
                            int[] spawns = SpawnTable.getInstance().getRandomItems(task.selectedIndex);
                            int pick = spawns[MathUtil.randomBelow(spawns.length)];
                            Enemy enemy1 = new Enemy("/F0" + Integer.toString(pick), 0, -1);
                            int x;
                            // The box corner is kept at least at 10 on each axis, so a player near
                            // the map's top-left edge gets a box starting at 10, 10.
                            if ((x = player.posX - 60) <= 10) {
                                x = 10;
                            }
                            int y;
                            if ((y = player.posY - 60) <= 10) {
                                y = 10;
                            }
                            spawnInRect(enemy1, new Box(x, y, 120, 120));
                            layers.add(enemy1);
                            enemy1.visible = true;
                        }
                    } else {
                        // Counts enemies in both lists: every Enemy adds to spriteCount, and kinds
                        // 2 and 5 also add to monsterCount, which the spawn picker below limits.
                        for (ListNode node1 = layers.active.head; node1 != null; node1 = node1.next) {
                            if (node1.entity instanceof Enemy) {
                                if (node1.entity.kind != 2) {
                                    if (node1.entity.kind == 5) {
                                        monsterCount++;
                                    }
                                } else {
                                    monsterCount++;
                                }
                                spriteCount++;
                            }
                        }
                        for (ListNode node1 = layers.removed.head; node1 != null; node1 = node1.next) {
                            if (node1.entity instanceof Enemy) {
                                if (node1.entity.kind != 2) {
                                    if (node1.entity.kind == 5) {
                                        monsterCount++;
                                    }
                                } else {
                                    monsterCount++;
                                }
                                spriteCount++;
                            }
                        }
                        if (spawnTimers.size() > 0) {
                            // Timed spawns go anywhere inside the camera's visible rectangle.
                            Box area = new Box(viewport.x, viewport.y, viewport.width, viewport.height);
                            // Timers are walked from the end so removing an expired one doesn't
                            // shift entries not yet visited. The walk stops once more than four
                            // enemies exist; the remaining timers then wait without being lowered.
                            for (int i2 = spawnTimers.size() - 1; i2 >= 0 && spriteCount <= 4; i2--) {
                                int timer;
                                // An expired timer is removed and spawns one enemy; an active one
                                // is written back lowered by 100.
                                if ((timer = (Integer) spawnTimers.elementAt(i2)) > 0) {
                                    timer -= 100;
                                    if (timer <= 0) {
                                        spawnTimers.removeElementAt(i2);
                                        int pick = -1;
                                        int[] spawns = SpawnTable.getInstance().getRandomItems(task.selectedIndex);
                                        int tries = 1000;
                                        // Up to 1000 random picks: -1 is always rejected, and
                                        // kinds 2 and 5 are rejected once three exist, so one pick
                                        // slot is used by a new one. A pick still negative when
                                        // the tries run out is made positive, so -1 becomes 1.
                                        while (tries > 0) {
                                            tries--;
                                            if ((pick = spawns[MathUtil.randomBelow(spawns.length)]) != 2 && pick != 5) {
                                                if (pick == -1) {
                                                    continue;
                                                }
                                            } else {
                                                // kinds 2 and 5 are limited to three at a time
                                                if (monsterCount >= 3) {
                                                    continue;
                                                }
                                                monsterCount++;
                                            }
                                            break;
                                        }
                                        if (pick < 0) {
                                            pick = -pick;
                                        }
                                        spriteCount++;
                                        Enemy enemy1 = new Enemy("/F0" + Integer.toString(pick), 0, -1);
                                        spawnInRect(enemy1, area);
                                        layers.add(enemy1);
                                        enemy1.visible = true;
                                        continue;
                                    }
                                    spawnTimers.setElementAt(new Integer(timer), i2);
                                }
                            }
                        }
                    }
                }
                // Spawning resumes after the first stage as soon as no script or dialog is queued
                // and the result dialog is hidden.
                if (Director.pendingScripts.size() == 0 && game.director.dialogQueue.size() == 0 && MapLoader.taskIndex != 0 && !dialog.visible) {
                    needsRefresh = true;
                }
                break;
            case 2:
                // While the result dialog plays action 2 it is advanced here. When it ends, a task
                // line runs its closing script for tasks 42 to 48, marks the task screen to
                // advance and clears the selection. Level and inventory are then saved for both
                // task kinds.
                if (dialog != null && dialog.visible && dialog.animator.actionIndex == 2) {
                    dialog.update();
                    if (dialog.animator.finished) {
                        dialog.visible = false;
                        if (task.lineType == 1) {
                            switch (task.selectedIndex) {
                                case 42:
                                    Director.play(Director.load("/6", player, false));
                                    break;
                                case 43:
                                    Director.play(Director.load("/8", player, false));
                                    break;
                                case 44:
                                    Director.play(Director.load("/14", player, false));
                                    break;
                                case 45:
                                    Director.play(Director.load("/16", player, false));
                                    break;
                                case 46:
                                    Director.play(Director.load("/10", player, false));
                                    break;
                                case 47:
                                    Director.play(Director.load("/12", player, false));
                                    break;
                                case 48:
                                    Director.play(Director.load("/24", player, false));
                                    break;
                                default:
                                    break;
                            }
                            TaskScreen.pendingAdvance = true;
                            task.setSelected(-1);
                        }
                        sendProgressData();
                        sendInventoryData();
                    }
                    break;
                }
                // Once the dialog is gone and no script or dialog is queued, the screen is
                // re-entered in the town state.
                if (Director.pendingScripts.size() == 0 && game.director.dialogQueue.size() == 0) {
                    state = 0;
                    game.setScreen(game.gameScreen, true, true);
                }
                break;
            case 3:
                if (stepIndex == 0) {
                    // The boss is the entity with frame id 40000. Its hp percentage decides which
                    // band fires: 170 of 200 gives 85, which falls in the 80 to 90 band and sets
                    // flag 0.
                    Sprite hit = layers.find(40000);
                    int percent = 0;
                    if (hit != null && (percent = MathUtil.divideRound(hit.clipX * 100, hit.maxClipX)) <= 90) {
                        // Each band finishes the current director step once, so scripted lines can
                        // react as the boss weakens.
                        if (percent <= 90 && percent > 80 && !achievementFlags[0]) {
                            achievementFlags[0] = true;
                            game.director.stepDone = true;
                        } else if (percent <= 80 && percent > 70 && !achievementFlags[1]) {
                            achievementFlags[1] = true;
                            game.director.stepDone = true;
                        } else if (percent <= 70 && percent > 60 && !achievementFlags[2]) {
                            achievementFlags[2] = true;
                            game.director.stepDone = true;
                        } else if (percent <= 60 && percent > 50 && !achievementFlags[3]) {
                            achievementFlags[3] = true;
                            game.director.stepDone = true;
                        } else if (percent <= 50 && percent > 40 && !achievementFlags[4]) {
                            achievementFlags[4] = true;
                            game.director.stepDone = true;
                        }
                    }
                    // The opening ends when the scripts run out, the player's hp reaches 0 or the
                    // boss falls to 40 percent or below. Without a boss percent stays 0, so it
                    // ends on the first tick. Pending scripts are dropped for script "/23", and
                    // the entities with ids 40002 and 40003 are hidden.
                    if (Director.pendingScripts.size() == 0 || player.clipX <= 0 || percent <= 40) {
                        Director.pendingScripts.removeAllElements();
                        game.director.stepDone = true;
                        Director.play(Director.load("/23", player, false));
                        Sprite v2;
                        if ((v2 = layers.find(40002)) != null) {
                            v2.visible = false;
                        }
                        Sprite v3;
                        if ((v3 = layers.find(40003)) != null) {
                            v3.visible = false;
                        }
                        stepIndex++;
                    }
                }
                // After the closing script finishes, the screen is re-entered in the cutscene
                // state.
                if (Director.pendingScripts.size() == 0 && stepIndex >= 1) {
                    state = 5;
                    game.setScreen(game.gameScreen, true, true);
                }
                break;
            default:
                break;
        }
        handleInput();
        EntityList entities = layers;
        int activeCount = entities.active.size();
        // Active entities that layers no longer accepts move to the removed list. The index is
        // stepped back after each removal so the node that slid into this slot is checked too, and
        // null nodes are dropped.
        for (int i = 0; i < activeCount; i++) {
            ListNode node;
            if ((node = entities.active.get(i)) == null) {
                entities.active.remove(node);
                activeCount = entities.active.size();
                i--;
            } else if (!entities.accept(node.entity)) {
                entities.active.remove(node);
                entities.removed.add(node);
                activeCount = entities.active.size();
                i--;
            }
        }
        int removedCount = entities.removed.size();
        // The reverse pass brings accepted entities back from the removed list to the active list,
        // using the same index step-back.
        for (int i = 0; i < removedCount; i++) {
            ListNode node;
            if ((node = entities.removed.get(i)) == null) {
                entities.removed.remove(node);
                removedCount = entities.removed.size();
                i--;
            } else if (entities.accept(node.entity)) {
                entities.removed.remove(node);
                entities.active.add(node);
                removedCount = entities.removed.size();
                i--;
            }
        }
        // selection sort of the active list by zOrder, then by bottom edge
        NodeList activeList = entities.active;
        // The minimum of the remaining nodes is found each round and moved to the front, so the
        // list ends in ascending order. Lower z-order draws first, and at equal z-order the entity
        // with the smaller bottom edge draws first and is covered by ones below it.
        if (activeList.head != null) {
            ListNode prev1 = null;
            ListNode prev2 = null;
            for (ListNode first = activeList.head; first.next != null;) {
                ListNode best = first;
                ListNode cur = first;
                while (cur.next != null) {
                    ListNode next = cur.next;
                    int cmp;
                    if (best.entity.zOrder < next.entity.zOrder) {
                        cmp = -1;
                    } else if (best.entity.zOrder <= next.entity.zOrder) {
                        int bottomA = best.entity.updateBottom();
                        int bottomB = next.entity.updateBottom();
                        if (bottomA < bottomB) {
                            cmp = -1;
                        } else if (bottomA == bottomB) {
                            cmp = 0;
                        } else {
                            cmp = 1;
                        }
                    } else {
                        cmp = 1;
                    }
                    // A result of 1 means the current best ranks after the next node. The best
                    // moves to that node, and prev2 remembers the node before it for relinking.
                    if (cmp == 1) {
                        prev2 = cur;
                        best = cur.next;
                    }
                    cur = cur.next;
                }
                // An adjacent best is swapped in place. A distant one takes first's place, and
                // first moves to where best was, after prev2. prev1 points at the node before
                // first, or the head is reset when first was the head.
                if (first != best) {
                    if (first == activeList.head) {
                        activeList.head = best;
                    } else {
                        prev1.next = best;
                    }
                    ListNode bestNext = best.next;
                    if (first.next == best) {
                        best.next = first;
                        first.next = bestNext;
                    } else {
                        best.next = first.next;
                        prev2.next = first;
                        first.next = bestNext;
                    }
                }
                // The chosen node is now fixed; the next round starts right after it.
                prev1 = best;
                first = best.next;
            }
        }
        // Entities on the removed list are still updated every tick, but paint draws only the
        // active list.
        for (int i = 0; i < entities.active.size(); i++) {
            ListNode node = entities.active.get(i);
            node.entity.update();
        }
        for (int i = 0; i < entities.removed.size(); i++) {
            ListNode node = entities.removed.get(i);
            node.entity.update();
        }
        Camera cam = viewport;
        switch (cam.state) {
            case 0:
                return;
            case 1:
                // State 1 is a pause: elapsed counts down through the decrement at the end, and
                // the camera goes idle when it reaches 0.
                if (cam.elapsed <= 0) {
                    if (cam.elapsed == 0) {
                        cam.state = 0;
                    }
                    return;
                }
                break;
            case 2:
                cam.clampToMap();
                return;
            case 3:
                // State 3 pans by moveX and moveY and clamps at the target. Example: x 0, target
                // 12, moveX 5 gives 5, 10 and then 12 over three ticks. It idles on arrival unless
                // elapsed is still positive, which keeps it counting.
                cam.x += cam.moveX;
                cam.y += cam.moveY;
                if (cam.moveX >= 0) {
                    if (cam.x > cam.targetX) {
                        cam.x = cam.targetX;
                    }
                } else if (cam.x < cam.targetX) {
                    cam.x = cam.targetX;
                }
                if (cam.moveY >= 0) {
                    if (cam.y > cam.targetY) {
                        cam.y = cam.targetY;
                    }
                } else if (cam.y < cam.targetY) {
                    cam.y = cam.targetY;
                }
                if (cam.x != cam.targetX || cam.y != cam.targetY) {
                    return;
                }
                if (cam.elapsed > 0) {
                    break;
                }
                cam.state = 0;
                return;
            case 4:
                // State 4 jumps straight to the target and stays until elapsed runs out.
                cam.x = cam.targetX;
                cam.y = cam.targetY;
                if (cam.elapsed > 0) {
                    break;
                }
                cam.state = 0;
                return;
            case 5:
                // State 5 moves the anchor rather than the camera, with a speed that grows as
                // marginY rises each tick: speed 2 and marginX 1 pass 2, 3, 4 and so on. The
                // anchor is clamped at the target, and the camera is then fitted to the map.
                int[] pos = cam.computeVelocity(cam.speed + cam.marginX * cam.marginY);
                cam.moveX = pos[0];
                cam.moveY = pos[1];
                cam.marginY++;
                cam.anchor.setPosition(cam.anchor.posX + cam.moveX, cam.anchor.posY + cam.moveY);
                if (cam.moveX >= 0) {
                    if (cam.anchor.posX > cam.targetX) {
                        cam.anchor.setX(cam.targetX);
                    }
                } else if (cam.anchor.posX < cam.targetX) {
                    cam.anchor.setX(cam.targetX);
                }
                if (cam.moveY >= 0) {
                    if (cam.anchor.posY > cam.targetY) {
                        cam.anchor.setY(cam.targetY);
                    }
                } else if (cam.anchor.posY < cam.targetY) {
                    cam.anchor.setY(cam.targetY);
                }
                cam.clampToMap();
                if (cam.anchor.posX != cam.targetX || cam.anchor.posY != cam.targetY) {
                    return;
                }
                if (cam.elapsed > 0) {
                    break;
                }
                cam.state = 0;
                return;
            default:
                return;
        }
        // Only paths that break out of the switch count down elapsed; states 0 and 2 and
        // unfinished moves return first.
        cam.elapsed--;
    }

    public final void paint(Graphics graphics) {
        // The boss opening starts with six all-black frames (introTimer 0 to 5) before anything
        // else is drawn.
        if (state == 3 && introTimer <= 5) {
            introTimer++;
            graphics.setColor(0);
            graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            return;
        }
        if (state == 0) {
            // A second copy of the strip is drawn once the first ends before x 189. With a
            // 200-wide image that happens at offsets of -56 or less. The black bars cover x 0 to
            // 48 and 192 to 240, hiding the strip's ends.
            int count = cloudOffset <= 144 - cloudImage.getWidth() ? 2 : 1;
            for (int i = 0; i < count; i++) {
                graphics.drawImage(cloudImage, 45 + cloudOffset + i * cloudImage.getWidth(), 0, 0);
            }
            graphics.setColor(0);
            graphics.fillRect(0, 0, 48, ScreenSize.height);
            graphics.fillRect(192, 0, 48, ScreenSize.height);
        } else {
            if (state == 4) {
                graphics.setColor(0);
                graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                // The prologue text is centred on a black screen, with the skip label anchored at
                // RIGHT|BOTTOM (40) in the corner.
                this.dialogText.draw(graphics, ScreenSize.width - this.dialogText.width >> 1, ScreenSize.height - this.dialogText.height >> 1, 16777215, 20);
                graphics.setColor(16777215);
                graphics.drawString("跳过", ScreenSize.width - 15, ScreenSize.height - 10, 40);
                return;
            }
            // The boss opening and the last stage of task 48 draw a black backdrop with the title
            // frame in the centre instead of a scene. All other states pass through to the
            // cutscene and menu checks, and then the tile map.
            if (state != 3 && (state != 1 || task.selectedIndex != 48 || task.lineType != 1 || MapLoader.taskIndex != MapLoader.countTasks(task.selectedIndex) - 1)) {
                if (state == 5) {
                    // A 50-pixel black strip at the bottom holds the caption. The scene above is
                    // clipped to the top 270 pixels, and the full clip is restored before
                    // returning.
                    graphics.setColor(0);
                    graphics.fillRect(0, 270, GameCanvas.screenWidth, 50);
                    this.dialogText.draw(graphics, 20, 271, 16777215, 0);
                    graphics.setClip(0, 0, GameCanvas.screenWidth, 270);
                    graphics.drawImage(skyImage, bgOffset, 0, 0);
                    // The second sky copy fills the right side once the first no longer reaches
                    // the screen's right edge.
                    if (bgOffset <= ScreenSize.width - skyImage.getWidth()) {
                        graphics.drawImage(skyImage, skyImage.getWidth() + bgOffset, 0, 0);
                    }
                    for (int i = 0; i < cloudPositions.length; i++) {
                        graphics.drawImage(yunImage1, cloudPositions[i][0], cloudPositions[i][1], 0);
                    }
                    graphics.drawImage(tingImage, tingX, 30 + (flip ? -1 : 1), 0);
                    for (int i = 0; i < birdPositions.length; i++) {
                        graphics.drawImage(yunImage2, birdPositions[i][0], birdPositions[i][1], 0);
                    }
                    cgSprite.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                    cgSprite.advance();
                    graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    return;
                } else if (state == 11) {
                    graphics.setFont(Fonts.font);
                    graphics.setColor(5968896);
                    graphics.fillRect(35, 60, GameCanvas.screenWidth - 70, GameCanvas.screenHeight - 120);
                    graphics.setColor(16768518);
                    graphics.drawRect(35, 60, GameCanvas.screenWidth - 70, GameCanvas.screenHeight - 120);
                    graphics.drawString("√", 36, 60 + GameCanvas.screenHeight - 120 - 15, 0);
                    graphics.drawString("X", 36 + GameCanvas.screenWidth - 70 - 10, 60 + GameCanvas.screenHeight - 120 - 15, 0);
                    String[] labels = {"购买新手礼包", "购买招宝匣子"};
                    graphics.setColor(16777215);
                    for (int i = 0; i < 2; i++) {
                        // Centring estimates each label's width as its character count times the
                        // width of one wide character, which fits labels made only of such
                        // characters.
                        graphics.drawString(labels[i], (GameCanvas.screenWidth - Fonts.font.stringWidth("人") * labels[i].length()) / 2, GameCanvas.screenHeight / 2 - 40 + i * (Fonts.font.getHeight() + 5), 0);
                    }
                    graphics.setColor(1459710);
                    // The selected entry is drawn again in the highlight colour. The first one
                    // also shows whether it is already bought, and the second that it can be
                    // bought again.
                    switch (menuIndex) {
                        case 0:
                            graphics.drawString(labels[0], (GameCanvas.screenWidth - Fonts.font.stringWidth("人") * labels[0].length()) / 2, GameCanvas.screenHeight / 2 - 40 + 0 * (Fonts.font.getHeight() + 5), 0);
                            if (purchased) {
                                graphics.setColor(16768518);
                                graphics.drawString("己购买", (GameCanvas.screenWidth - Fonts.font.stringWidth("人") * 3) / 2, GameCanvas.screenHeight / 2 - 40 + 4 * (Fonts.font.getHeight() + 5) - 6, 0);
                            } else {
                                graphics.setColor(16768518);
                                graphics.drawString("未购买", (GameCanvas.screenWidth - Fonts.font.stringWidth("人") * 3) / 2, GameCanvas.screenHeight / 2 - 40 + 4 * (Fonts.font.getHeight() + 5) - 6, 0);
                                return;
                            }
                            break;
                        case 1:
                            graphics.drawString(labels[1], (GameCanvas.screenWidth - Fonts.font.stringWidth("人") * labels[1].length()) / 2, GameCanvas.screenHeight / 2 - 40 + 1 * (Fonts.font.getHeight() + 5), 0);
                            graphics.setColor(16768518);
                            graphics.drawString("可重复购买", (GameCanvas.screenWidth - Fonts.font.stringWidth("人") * 5) / 2, GameCanvas.screenHeight / 2 - 40 + 4 * (Fonts.font.getHeight() + 5) - 6, 0);
                            break;
                        default:
                            break;
                    }
                    return;
                }
            } else {
                graphics.setColor(0);
                graphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                titleFrame.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
            }
        }
        TileMap bgMap = tileMap;
        int vx = viewport.x;
        int vy = viewport.y;
        // Layers are drawn from the last to the first, so layer 0 ends up on top.
        for (int layer = bgMap.layers - 1; layer >= 0; layer--) {
            for (int row = 0; row < bgMap.rows; row++) {
                for (int col = 0; col < bgMap.cols; col++) {
                    // Only tiles overlapping the view, widened by one tile to the left and top,
                    // are drawn. With 16-pixel tiles and vx 40, columns from x 24 on are kept,
                    // while column 1 (x 16 to 32) is dropped.
                    if (MathUtil.rectOverlap(col * bgMap.tileWidth, row * bgMap.tileHeight, bgMap.tileWidth, bgMap.tileHeight, vx - bgMap.tileWidth, vy - bgMap.tileHeight, ScreenSize.width + bgMap.tileWidth, ScreenSize.height + bgMap.tileHeight)) {
                        // a tile packs image, tile and transform indices (plus one) into its upper three bytes
                        int imageIndex = (bgMap.tiles[layer][row][col] >>> 24) - 1;
                        int tileIndex = (bgMap.tiles[layer][row][col] >> 16 & 0xff) - 1;
                        int transformIndex = (bgMap.tiles[layer][row][col] >> 8 & 0xff) - 1;
                        // A zero byte in any of the three fields marks an empty cell, since each
                        // field is stored plus one.
                        if (imageIndex > -1 && tileIndex > -1 && transformIndex > -1) {
                            int destX = col * bgMap.tileWidth - vx;
                            int destY = row * bgMap.tileHeight - vy;
                            // The tile index is split by the image's column count: tile 5 in a
                            // 4-column image reads from column 1, row 1, at 16, 16 for 16-pixel
                            // tiles.
                            int srcX = tileIndex % bgMap.imageColumns[imageIndex] * bgMap.tileWidth;
                            int srcY = tileIndex / bgMap.imageColumns[imageIndex] * bgMap.tileHeight;
                            graphics.drawRegion(bgMap.tileImages[imageIndex], srcX, srcY, bgMap.tileWidth, bgMap.tileHeight, Fonts.transforms[transformIndex], destX, destY, 0);
                        }
                    }
                }
            }
        }
        EntityList entities = layers;
        // Entities are drawn in world coordinates, shifted by the camera the list was built with,
        // and the shift is undone afterwards.
        graphics.translate(-entities.owner.x, -entities.owner.y);
        int activeCount = entities.active.size();
        for (int i = 0; i < activeCount; i++) {
            ListNode node = entities.active.get(i);
            node.entity.render(graphics);
        }
        graphics.translate(entities.owner.x, entities.owner.y);
        // Floating texts and the HUD appear only in the mission and boss-opening states. The boss
        // opening clips the status bar to the lower half of the screen.
        if (state == 1 || state == 3) {
            graphics.translate(-viewport.x, -viewport.y);
            FloatText.drawAll(graphics);
            graphics.translate(viewport.x, viewport.y);
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            if (state == 3) {
                graphics.setClip(0, ScreenSize.height >> 1, ScreenSize.width, ScreenSize.height >> 1);
            }
            statusBar.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
            this.hudText.drawColoredLine(graphics, sceneTitle, 191, 32 - Fonts.font.getHeight() >> 1, 16776960, 15426851, 17, Fonts.font);
            if (countdown != -2) {
                // Seconds are shown rounded up: 2500 gives 2 + 1 = 3, and 999 gives 1.
                this.hudText.drawColoredLine(graphics, "倒计时：" + (countdown / 1000 + 1) + "秒", 2, 40, 16776960, 15426851, 20, Fonts.font);
            }
            for (int i7 = 0; i7 < hudImages.length; i7++) {
                int[] digits;
                if (i7 <= 2) {
                    if (state != 3) {
                        int remaining = 0;
                        if (i7 == 0) {
                            // Each bar image is clipped to the filled width: hp 50 of 100 on the
                            // 42-wide bar shows 21 pixels. Hp is capped at 42, mp uses maxY and
                            // exp uses cooldown as its maximum.
                            if ((remaining = MathUtil.divideRound(player.clipX * hudLayout[i7][2], player.maxClipX)) > 42) {
                                remaining = 42;
                            }
                        } else if (i7 == 1) {
                            remaining = MathUtil.divideRound(player.clipY * hudLayout[i7][2], player.maxY);
                        } else if (i7 == 2) {
                            remaining = MathUtil.divideRound(player.exp * hudLayout[i7][2], player.cooldown);
                        }
                        graphics.setClip(hudLayout[i7][0], hudLayout[i7][1], remaining, hudLayout[i7][3]);
                        graphics.drawImage(hudImages[i7], hudLayout[i7][0], hudLayout[i7][1], 0);
                    }
                } else if (i7 == 3) {
                    if (state != 3) {
                        // The level number is drawn from a strip of ten digit cells, one tenth of
                        // the image wide each. Each cell is clipped and the strip shifted left by
                        // digit times cell width.
                        digits = MathUtil.digits(player.direction);
                        for (int i10 = 0; i10 < digits.length; i10++) {
                            int dw = hudImages[3].getWidth() / 10;
                            int dh = hudImages[3].getHeight();
                            // Digits are laid out leftwards from the layout x: the last entry of
                            // the array sits one cell left of x, the one before it two cells left.
                            int dx1 = hudLayout[3][0] - (digits.length - 1 - i10) * dw - dw;
                            int dy1 = hudLayout[3][1] - 3;
                            graphics.setClip(dx1, dy1, dw, dh);
                            graphics.drawImage(hudImages[3], dx1 - digits[i10] * dw, dy1, 0);
                        }
                    }
                } else if (i7 == 4 && player.energy > 0 && state != 3) {
                    // The combo count and its label appear only while combo energy remains; the
                    // label is anchored TOP|RIGHT (24) at the screen's right edge.
                    digits = MathUtil.digits(player.kills);
                    for (int i10 = 0; i10 < digits.length; i10++) {
                        int dw = hudImages[5].getWidth() / 10;
                        int dh = hudImages[5].getHeight();
                        int dx1 = hudLayout[4][0] - (digits.length - 1 - i10) * dw - dw;
                        int dy1 = hudLayout[4][1] + 4;
                        graphics.setClip(dx1, dy1, dw, dh);
                        graphics.drawImage(hudImages[5], dx1 - digits[i10] * dw, dy1, 0);
                    }
                    graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
                    graphics.drawImage(hudImages[4], ScreenSize.width, hudLayout[4][1], 24);
                }
            }
            graphics.setClip(0, 0, ScreenSize.width, ScreenSize.height);
            // Each skill on cooldown gets a grey overlay rising from the bottom of its icon. Half
            // the cooldown left on a 14-pixel icon covers 7 pixels.
            for (int i7 = 0; i7 < player.skillCooldowns.length; i7++) {
                if (player.skillCooldowns[i7] > 0) {
                    graphics.setColor(6385012);
                    int barH = MathUtil.divideRound(hudLayout[i7 + 5][3] * player.skillCooldowns[i7], player.skillCooldownMax[i7]);
                    graphics.fillRect(hudLayout[i7 + 5][0], hudLayout[i7 + 5][1] + (hudLayout[i7 + 5][3] - barH), hudLayout[i7 + 5][2], barH);
                }
            }
            // The result dialog is animated from paint: when action 1 ends, spawning resumes and
            // action 0 plays; when action 0 ends, the dialog hides.
            if (dialog != null && dialog.visible) {
                dialog.animator.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                if (dialog.animator.actionIndex == 1) {
                    if (dialog.animator.finished) {
                        needsRefresh = true;
                        dialog.animator.play(0, 5);
                    }
                } else if (dialog.animator.actionIndex == 0 && dialog.animator.finished) {
                    dialog.visible = false;
                }
                dialog.update();
            }
            if (task.selectedIndex >= 1 && state != 3) {
                // Before the last stage of a task line the HUD points to the exit. Otherwise it
                // shows the task requirement, unless activeItemId is -2.
                if (task.lineType == 1 && MapLoader.taskIndex < MapLoader.countTasks(task.selectedIndex) - 1) {
                    graphics.setFont(Fonts.font);
                    this.hudText.drawColoredLine(graphics, "出口方向:", 189, 73, 16776960, 16711680, 17, Fonts.font);
                    if (task.exitBox != null) {
                        int dirDist = MathUtil.integerSqrt(task.exitBox.x + (task.exitBox.width >> 1), task.exitBox.y + (task.exitBox.height >> 1), player.posX, player.posY);
                        int dy = task.exitBox.y + (task.exitBox.height >> 1) - player.posY;
                        if (dirDist > 0) {
                            int angle;
                            int dir;
                            // sine of the direction to the exit, scaled by 1024, picks one of eight compass frames
                            if ((angle = MathUtil.divideRound(dy << 10, dirDist)) <= -392 && angle > -946) {
                                if (player.posX <= task.exitBox.x + (task.exitBox.width >> 1)) {
                                    dir = 1;
                                } else {
                                    dir = 7;
                                }
                            } else if (angle >= -392 && angle <= 392) {
                                if (player.posX <= task.exitBox.x + (task.exitBox.width >> 1)) {
                                    dir = 2;
                                } else {
                                    dir = 6;
                                }
                            } else if (angle >= 392 && angle <= 946) {
                                if (player.posX <= task.exitBox.x + (task.exitBox.width >> 1)) {
                                    dir = 3;
                                } else {
                                    dir = 5;
                                }
                            } else {
                                // Beyond both limits the exit is almost straight up or down, so
                                // only the vertical side chooses frame 4 or 0.
                                if (player.posY <= task.exitBox.y + (task.exitBox.height >> 1)) {
                                    dir = 4;
                                } else {
                                    dir = 0;
                                }
                            }
                            compass.animator.play(dir, -1);
                        }
                    }
                    compass.animator.draw(graphics, 213, 73 + Fonts.font.getHeight() + 20, 0);
                } else if (task.activeItemId != -2) {
                    int tx = ScreenSize.width - 4;
                    graphics.setFont(Fonts.font);
                    this.hudText.drawColoredLine(graphics, "任务要求:", 189, 73, 16776960, 16711680, 17, Fonts.font);
                    int ty = 73 + (Fonts.font.getHeight() + 2);
                    // Kill goals show an enemy name, indexed by activeItemId into the ten names,
                    // with killCount. Collection goals show the item name with progress.
                    if (task.lineType == 0 && task.count == 0 || task.lineType == 1 && MapLoader.taskIndex == MapLoader.countTasks(task.selectedIndex) - 1) {
                        String[] enemyNames = {"红精灵", "蓝精灵", "蛋蛋怪", "幽灵", "火蛇", "魔法师", "兽人", "魔女", "兽王", "魔龙"};
                        this.hudText.drawColoredLine(graphics, enemyNames[task.activeItemId] + " " + killCount + "/" + task.targetCount, tx, ty, 16776960, 16711680, 24, Fonts.font);
                    } else if (task.lineType == 0 && task.count != 0) {
                        this.hudText.drawColoredLine(graphics, ItemData.getName(task.activeItemId) + " " + progress + "/" + task.targetCount, tx, ty, 16776960, 16711680, 24, Fonts.font);
                    }
                }
            }
        }
        if (state == 0) {
            // In the town each visible vendor gets a name above its first frame's bounds, raised
            // or lowered per vendor by labelY. The menu and shop softkey labels are drawn in the
            // same loop.
            for (ListNode node = layers.active.head; node != null; node = node.next) {
                if (node.entity.visible && node.entity instanceof SimpleSprite) {
                    String label = "";
                    int labelY = 0;
                    switch (node.entity.frame) {
                        case 3:
                            labelY = 7;
                            label = "炼金师";
                            break;
                        case 4:
                            labelY = 17;
                            label = "商人";
                            break;
                        case 5:
                            labelY = 20;
                            label = "武器匠";
                            break;
                        case 6:
                            labelY = 7;
                            label = "情报官";
                            break;
                        default:
                            break;
                    }
                    Box bounds = node.entity.animator.getFirstFrameBounds(0);
                    int labelX = node.entity.posX - (Fonts.font.stringWidth(label) >> 1);
                    int labelYPos = node.entity.posY - bounds.height - Fonts.font.getHeight() + labelY;
                    new TextScroller().drawShadowed(graphics, label, labelX, labelYPos, 0, Fonts.font);
                    graphics.setFont(Fonts.font);
                    graphics.setColor(16777215);
                    graphics.drawString("菜单", 0, ScreenSize.height - Fonts.font.getHeight(), 0);
                    if (shopOpened && taskCount >= 1) {
                        graphics.drawString("商城", ScreenSize.width - (Fonts.font.stringWidth("人") << 1), ScreenSize.height - Fonts.font.getHeight(), 0);
                    }
                }
            }
        }
        // In the result state the dialog is drawn last so it sits above the entities.
        if (state == 2 && dialog != null && dialog.visible) {
            dialog.animator.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
        }
        if (merchantPanel != null && merchantPanel.visible) {
            merchantPanel.update();
            merchantPanel.animator.draw(graphics, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
        }
    }

    /**
     * Does nothing while the director is paused, so keys can't interrupt scripts. Each state reads
     * its own keys, and key handling ends after the first match.
     */
    private void handleInput() {
        if (game.director.paused) {
            return;
        }
        if (state == 0) {
            // Key 5 opens the game menu from the town without reinitialising this screen.
            if (KeyInput.isPressed(5)) {
                game.gameMenuScreen.onEnter();
                game.setScreen(game.gameMenuScreen, false, false);
                return;
            }
            if (KeyInput.isPressed(6)) {
                // The shop key stops the player in the standing pose for its facing and opens the
                // purchase menu; it is ignored until the shop is unlocked and a task is done.
                if (shopOpened && taskCount >= 1) {
                    player.animator.play(player.animator.actionIndex % 4, -1);
                    player.velocityX = 0;
                    player.velocityY = 0;
                    state = 11;
                }
                return;
            }
            // Walking sets actions 4 to 7 with a velocity of 4096 along one axis: 4 down, 5 up, 6
            // left and 7 right. The action is replayed only when it changes, so holding a key
            // keeps the animation running.
            if (KeyInput.isLastKeyOf1Or17()) {
                if (player.animator.actionIndex != 4) {
                    player.animator.play(4, -1);
                    player.velocityX = 0;
                    player.velocityY = 4096;
                }
                return;
            }
            if (KeyInput.isLastKeyOf0Or11()) {
                if (player.animator.actionIndex != 5) {
                    player.animator.play(5, -1);
                    player.velocityX = 0;
                    player.velocityY = -4096;
                }
                return;
            }
            if (KeyInput.isLastKeyOf2Or13()) {
                if (player.animator.actionIndex != 6) {
                    player.animator.play(6, -1);
                    player.velocityX = -4096;
                    player.velocityY = 0;
                }
                return;
            }
            if (KeyInput.isLastKeyOf3Or15()) {
                if (player.animator.actionIndex != 7) {
                    player.animator.play(7, -1);
                    player.velocityX = 4096;
                    player.velocityY = 0;
                }
                return;
            }
            // The talk key tests a 32 by 32 box next to the player on the facing side (action
            // modulo 4). Facing 0 reaches below, 1 above, 2 to the left (x minus 32, y minus 16)
            // and 3 to the right (y minus 16).
            if (KeyInput.isLastKeyOf4Or14()) {
                int px = player.posX;
                int py = player.posY;
                int w = 0;
                int h = 0;
                switch (player.animator.actionIndex % 4) {
                    case 0:
                        px -= 16;
                        w = 32;
                        h = 32;
                        break;
                    case 1:
                        px -= 16;
                        py -= 32;
                        w = 32;
                        h = 32;
                        break;
                    case 2:
                        px -= 32;
                    case 3:
                        py -= 16;
                        w = 32;
                        h = 32;
                        break;
                    default:
                        break;
                }
                // The first visible vendor the box touches opens its screen by frame id: 3 fusion,
                // 4 shop, 5 inlay and 6 tasks. Inventory is reloaded first for the fusion, shop
                // and inlay screens.
                for (ListNode node1 = layers.active.head; node1 != null; node1 = node1.next) {
                    if (node1.entity instanceof SimpleSprite && node1.entity.visible && node1.entity.hitsAny(new Box(px, py, w, h))) {
                        switch (node1.entity.frame) {
                            case 3:
                                FusionMenu fusion = game.fusionMenu;
                                // The fusion cache maps each recipe's first value to its row index
                                // before the menu opens.
                                for (int i = 0; i < fusion.recipes.length; i++) {
                                    fusion.cache.put(new Integer(fusion.recipes[i][0]), new Integer(i));
                                }
                                fusion.textBox = new TextScroller();
                                fusion.showRecipeInfo();
                                fusion.state = 0;
                                restoreInventory();
                                game.setScreen(game.fusionMenu, false, false);
                                return;
                            case 4:
                                ShopScreen shop = game.shopScreen;
                                // The shop opens on its first item with that item's description.
                                shop.textPanel.setText(ItemData.getDescription(shop.itemIds[0]), Fonts.font, shop.detailWidth, shop.detailHeight, 1, false);
                                shop.state = 0;
                                shop.cursor = 0;
                                restoreInventory();
                                game.setScreen(game.shopScreen, false, false);
                                return;
                            case 5:
                                InlayMenu inlay;
                                (inlay = game.inlayMenu).showStats();
                                inlay.state = 0;
                                restoreInventory();
                                game.setScreen(game.inlayMenu, false, false);
                                return;
                            case 6:
                                game.taskScreen.enter();
                                game.setScreen(game.taskScreen, false, false);
                                break;
                            default:
                                break;
                        }
                        return;
                    }
                }
                return;
            }
            // With no key held, a walking action falls back to the standing action for the same
            // facing.
            switch (player.animator.actionIndex) {
                case 4:
                case 5:
                case 6:
                case 7:
                    player.animator.play(player.animator.actionIndex - 4, -1);
                    break;
                default:
                    break;
            }
            return;
        }
        if (state == 11) {
            // Key 6 returns to the town but does not end the handling, so a confirm in the same
            // frame still starts a purchase.
            if (KeyInput.isPressed(6)) {
                state = 0;
            }
            if (KeyInput.isLastKeyOf1Or17()) {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 1;
                }
                KeyInput.clear();
            }
            if (KeyInput.isLastKeyOf0Or11()) {
                menuIndex++;
                if (menuIndex > 1) {
                    menuIndex = 0;
                }
                KeyInput.clear();
            }
            // Confirming switches to state 12 and hands the display to the payment canvas; the
            // first entry is only offered while not yet bought and otherwise returns to the menu.
            if (!KeyInput.isPressed(5) && !KeyInput.isFire()) {
                return;
            }
            state = 12;
            switch (menuIndex) {
                case 0:
                    if (!purchased) {
                        menuScreen = new MenuCanvas(GMidlet.instance, GMidlet.display, GMidlet.instance.gcanvas, 2, 2, PromoData.promoTexts[1], 2, 0, -21, -22, "YOUR_APP_ID", "1");
                        GMidlet.display.setCurrent(menuScreen);
                        menuScreen.start2();
                        return;
                    }
                    state = 11;
                    return;
                case 1:
                    menuScreen = new MenuCanvas(GMidlet.instance, GMidlet.display, GMidlet.instance.gcanvas, 4, 2, PromoData.promoTexts[2], 2, 0, -21, -22, "YOUR_APP_ID", "1");
                    GMidlet.display.setCurrent(menuScreen);
                    menuScreen.start2();
                    break;
                default:
                    break;
            }
            return;
        }
        // Polls MenuCanvas.result, which stays -1 while the payment canvas runs. Results 2 and 5
        // grant the entry; any other result returns to the menu without a grant.
        if (state == 12) {
            switch (menuIndex) {
                case 0:
                    if (MenuCanvas.result == -1) {
                        return;
                    }
                    if (MenuCanvas.result == 2 || MenuCanvas.result == 5) {
                        // The first entry sets purchased, saves it and adds 50000 gold, then sends
                        // level and inventory.
                        purchased = true;
                        saveRecord();
                        GameMenuScreen.setMoney(GameMenuScreen.getMoney() + 50000);
                        sendProgressData();
                        sendInventoryData();
                    }
                    state = 11;
                    return;
                case 1:
                    if (MenuCanvas.result == -1) {
                        return;
                    }
                    if (MenuCanvas.result == 2 || MenuCanvas.result == 5) {
                        // The second entry adds one each of three draws from six item ids; the
                        // same id can come up more than once.
                        int[] items = {2, 3, 6, 7, 10, 11};
                        Random random = new Random();
                        for (int i = 3; i > 0; i--) {
                            int item = items[random.nextInt(6)];
                            game.gameMenuScreen.addItem((byte) item, 1);
                            System.out.println("随机数" + item);
                        }
                        sendProgressData();
                        sendInventoryData();
                    }
                    state = 11;
                    break;
                default:
                    break;
            }
            return;
        }
        // Only the mission and boss-opening states remain; key 5 opens the menu only in the
        // mission.
        if (state != 1 && state != 3) {
            return;
        }
        if (state == 1 && KeyInput.isPressed(5)) {
            game.setScreen(game.gameMenuScreen, false, false);
            return;
        }
        // The heal key works only with item 12 or 13 in stock, skill slot 4 off cooldown and hp
        // below max, and then starts that slot's cooldown. The player is updated at once either
        // way.
        if (KeyInput.isPressed(18)) {
            if ((GameMenuScreen.itemCounts[13] > 0 || GameMenuScreen.itemCounts[12] > 0) && player.skillCooldowns[4] == 0 && player.clipX < player.maxClipX) {
                player.healWithItem();
                player.skillCooldowns[4] = player.skillCooldownMax[4];
            }
            player.update();
            return;
        }
        // From a standing action (0 to 3) a skill, an attack or a walk can start; the action
        // number adds the facing to a base.
        switch (player.animator.actionIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
                // Key 9 uses slot 1 at the cost of computeItemBonus(2) mp and plays 32 plus
                // facing. The skill runs only when the slot is off cooldown and enough mp remains;
                // otherwise the key is used up with no effect.
                if (KeyInput.isPressed(9)) {
                    if (player.skillCooldowns[1] == 0 && player.clipY >= Player.computeItemBonus(2)) {
                        player.setClipY(player.clipY - Player.computeItemBonus(2));
                        player.animator.play(32 + player.animator.actionIndex, 1);
                        player.unitType = 9;
                    }
                    return;
                } else if (KeyInput.isPressed(7)) {
                    if (player.skillCooldowns[2] == 0 && player.clipY >= Player.computeItemBonus(0)) {
                        player.setClipY(player.clipY - Player.computeItemBonus(0));
                        player.animator.play(36 + player.animator.actionIndex, 1);
                        player.unitType = 7;
                    }
                    return;
                } else if (KeyInput.isPressed(8)) {
                    if (player.skillCooldowns[3] == 0 && player.clipY >= Player.computeItemBonus(1)) {
                        player.setClipY(player.clipY - Player.computeItemBonus(1));
                        player.animator.play(36 + player.animator.actionIndex, 1);
                        player.unitType = 8;
                    }
                    return;
                } else if (KeyInput.isPressed(12)) {
                    if (player.skillCooldowns[0] == 0 && player.clipY >= Player.computeItemBonus(3)) {
                        player.setClipY(player.clipY - Player.computeItemBonus(3));
                        player.animator.play(32 + player.animator.actionIndex, 1);
                        player.unitType = 12;
                    }
                    return;
                } else if (KeyInput.isLastKeyOf4Or14()) {
                    player.animator.play(16 + player.animator.actionIndex, 1);
                    return;
                } else if (KeyInput.isLastKeyOf1Or17()) {
                    if (player.animator.actionIndex != 4) {
                        player.animator.play(4, -1);
                        player.velocityX = 0;
                        player.velocityY = 4096;
                    }
                    return;
                } else if (KeyInput.isLastKeyOf0Or11()) {
                    if (player.animator.actionIndex != 5) {
                        player.animator.play(5, -1);
                        player.velocityX = 0;
                        player.velocityY = -4096;
                    }
                    return;
                } else if (KeyInput.isLastKeyOf2Or13()) {
                    if (player.animator.actionIndex != 6) {
                        player.animator.play(6, -1);
                        player.velocityX = -4096;
                        player.velocityY = 0;
                    }
                    return;
                } else if (KeyInput.isLastKeyOf3Or15()) {
                    if (player.animator.actionIndex != 7) {
                        player.animator.play(7, -1);
                        player.velocityX = 4096;
                        player.velocityY = 0;
                    }
                    return;
                }
                return;
            // While walking, only direction keys count; releasing them returns to the standing
            // action for the same facing.
            case 4:
            case 5:
            case 6:
            case 7:
                if (KeyInput.isLastKeyOf1Or17()) {
                    if (player.animator.actionIndex != 4) {
                        player.animator.play(4, -1);
                        player.velocityX = 0;
                        player.velocityY = 4096;
                    }
                    return;
                } else if (KeyInput.isLastKeyOf0Or11()) {
                    if (player.animator.actionIndex != 5) {
                        player.animator.play(5, -1);
                        player.velocityX = 0;
                        player.velocityY = -4096;
                    }
                    return;
                } else if (KeyInput.isLastKeyOf2Or13()) {
                    if (player.animator.actionIndex != 6) {
                        player.animator.play(6, -1);
                        player.velocityX = -4096;
                        player.velocityY = 0;
                    }
                    return;
                } else if (KeyInput.isLastKeyOf3Or15()) {
                    if (player.animator.actionIndex != 7) {
                        player.animator.play(7, -1);
                        player.velocityX = 4096;
                        player.velocityY = 0;
                    }
                    return;
                }
                player.animator.play(player.animator.actionIndex - 4, -1);
                return;
            default:
                return;
        }
    }

    /**
     * Builds the scene: the tile map comes from the file named in the scene data and its hit boxes
     * become the block map. Each placed object becomes an item, a vendor or an enemy, chosen by
     * its widths entry. Spawn regions start the spawn burst.
     */
    private void loadScene(String sceneId) {
        SpriteData sprite1 = ImageLoader.loadSpriteData("/" + sceneId);
        tileMap = new TileMap();
        tileMap.load("/" + sprite1.label);
        tileMap.blockMap = sprite1.hitBoxes;
        for (int i = 0; i < sprite1.count; i++) {
            if (sprite1.widths[i] == 0) {
                // Type 0 is an item and type 1 a vendor; for both, heights gives the action and
                // spriteIds the frame id that the town code matches.
                Sprite item = new ItemEntity("/" + sprite1.labels[i], sprite1.heights[i], -1);
                item.setPosition(sprite1.frames[i][0], sprite1.frames[i][1]);
                item.frame = sprite1.spriteIds[i];
                layers.add(item);
            } else if (sprite1.widths[i] == 1) {
                Sprite npc = new SimpleSprite("/" + sprite1.labels[i], sprite1.heights[i], -1);
                npc.setPosition(sprite1.frames[i][0], sprite1.frames[i][1]);
                npc.frame = sprite1.spriteIds[i];
                layers.add(npc);
            } else if (sprite1.widths[i] == 2) {
                // Type 2 enemies spawn with their listed id. Kinds 7, 8 and 9 are then given frame
                // ids 20000, 30000 and 40000, which is how the boss-opening code finds the boss.
                Enemy enemy = new Enemy("/" + sprite1.labels[i], sprite1.heights[i], -1);
                enemy.spawnAt(sprite1.frames[i][0], sprite1.frames[i][1], sprite1.spriteIds[i]);
                if (enemy.kind == 7) {
                    enemy.frame = 20000;
                } else if (enemy.kind == 8) {
                    enemy.frame = 30000;
                } else if (enemy.kind == 9) {
                    enemy.frame = 40000;
                }
                layers.add(enemy);
                // A kind 9 enemy is drawn at z-order 20 over a companion at z-order 0. The
                // companion shares the resource and position, plays the main action plus 7 and
                // takes the next frame id.
                if (enemy.kind == 9) {
                    enemy.zOrder = 20;
                    Enemy companion = new Enemy("/" + sprite1.labels[i], enemy.animator.actionIndex + 7, -1);
                    companion.spawnAt(sprite1.frames[i][0], sprite1.frames[i][1], enemy.frame + 1);
                    companion.zOrder = 0;
                    layers.add(companion);
                }
            }
        }
        // Any region count above zero resets the spawn burst. The region boxes are copied into
        // hitAreas, whose being non-null lets update spawn enemies.
        if (sprite1.regions > 0) {
            spawnActive = true;
            spawnTick = 0;
            hitAreas = null;
            hitAreas = new Box[sprite1.regions];
            for (int i = 0; i < hitAreas.length; i++) {
                hitAreas[i] = new Box();
                hitAreas[i].x = sprite1.regionBoxes[i][0];
                hitAreas[i].y = sprite1.regionBoxes[i][1];
                hitAreas[i].width = sprite1.regionBoxes[i][2];
                hitAreas[i].height = sprite1.regionBoxes[i][3];
            }
        }
        // The scene leaves the cache, as its references are dropped after use. The hit box array
        // stays reachable through tileMap.blockMap.
        ImageLoader.release(sprite1);
        // Every field except hitBoxes, which the tile map still holds, is already copied into the
        // entities and hitAreas.
        sprite1.spriteIds = null;
        sprite1.label = null;
        sprite1.labels = null;
        sprite1.frames = null;
        sprite1.widths = null;
        sprite1.heights = null;
        sprite1.descriptions = null;
        sprite1.regionBoxes = null;
        sprite1.notes = null;
        sprite1.hitBoxes = null;
    }

    /**
     * Tries up to 10000 random points strictly inside the box and spawns at the first one clear of
     * walls and triggers, with id 1. A box at x 10, width 120 gives x from 11 to 129. If all tries
     * fail, the enemy keeps the last tried position without spawnAt.
     */
    private static void spawnInRect(Enemy enemy, Box box) {
        int tries = 10000;
        while (tries > 0) {
            tries--;
            int x = MathUtil.randomRange(box.x + 1, box.x + box.width - 1);
            int y = MathUtil.randomRange(box.y + 1, box.y + box.height - 1);
            enemy.setPosition(x, y);
            if (!enemy.hitsWall(x, y) && !enemy.touchesTrigger()) {
                enemy.spawnAt(x, y, 1);
                return;
            }
        }
    }

    /**
     * Sends exp, the player's level (kept in direction) and the task screen's level and advance
     * flag under number 1; loadPlayerData reads them back with the same number.
     */
    public static void sendProgressData() {
        PlayerSnapshot snapshot = new PlayerSnapshot();
        snapshot.exp = player.exp;
        snapshot.level = player.direction;
        snapshot.taskLevel = TaskScreen.level;
        snapshot.pendingAdvance = TaskScreen.pendingAdvance;
        new DataTransfer("USEDATA", snapshot).send(snapshot, 1);
    }

    /**
     * Applies the number 1 snapshot only when the number 2 request reads back as value 2, which
     * the mission load writes. Hp is refilled, and the mp and exp limits are recomputed for the
     * loaded level.
     */
    private static void loadPlayerData() {
        Request request1 = new Request();
        Request request2 = (Request) new DataTransfer("USEDATA", request1).receive(2);
        PlayerSnapshot snapshot1 = new PlayerSnapshot();
        PlayerSnapshot snapshot2;
        if ((snapshot2 = (PlayerSnapshot) new DataTransfer("USEDATA", snapshot1).receive(1)) != null && request2 != null && request2.value == 2) {
            player.direction = snapshot2.level;
            player.setExp(snapshot2.exp);
            // hp is refilled to the max for the loaded level, and the mp max is recomputed as on
            // a level-up.
            player.maxClipX = player.computeMaxHp();
            player.setClipX(player.maxClipX);
            player.maxY = player.computeDefense();
            player.cooldown = player.computeCost();
            // Task screen progress is restored only when loading in the town.
            if (state == 0) {
                TaskScreen.level = snapshot2.taskLevel;
                TaskScreen.pendingAdvance = snapshot2.pendingAdvance;
            }
        }
    }

    /**
     * Sends the menu's item counts, selected skills, skill points, skill levels and money under
     * number 3, which restoreInventory reads back.
     */
    public static void sendInventoryData() {
        InventoryData inv1 = new InventoryData();
        inv1.itemCounts = GameMenuScreen.itemCounts;
        inv1.selectedSkillIds = GameMenuScreen.selectedSkillIds;
        inv1.skillPoints = GameMenuScreen.skillPoints;
        inv1.skillLevels = GameMenuScreen.skillLevels;
        inv1.money = GameMenuScreen.getMoney();
        new DataTransfer("USEDATA", inv1).send(inv1, 3);
    }

    /**
     * Applies the number 3 inventory under the same value-2 rule as loadPlayerData. Item counts
     * are copied into the existing array, up to its own length, and the item lists are rebuilt.
     * Money, skill points, and skill ids and levels when present, are replaced.
     */
    public static void restoreInventory() {
        Request request1 = new Request();
        Request request2 = (Request) new DataTransfer("USEDATA", request1).receive(2);
        InventoryData inv1 = new InventoryData();
        InventoryData inv2;
        if ((inv2 = (InventoryData) new DataTransfer("USEDATA", inv1).receive(3)) != null && request2 != null && request2.value == 2) {
            if (inv2.itemCounts != null) {
                System.arraycopy(inv2.itemCounts, 0, GameMenuScreen.itemCounts, 0, GameMenuScreen.itemCounts.length);
                GameMenuScreen.refreshItemLists();
            }
            GameMenuScreen.setMoney(inv2.money);
            game.gameMenuScreen.addItem((byte) 1, 0);
            if (inv2.selectedSkillIds != null) {
                // The old skill vector is emptied before the field switches to the loaded one.
                GameMenuScreen.selectedSkillIds.removeAllElements();
                GameMenuScreen.selectedSkillIds = inv2.selectedSkillIds;
            }
            GameMenuScreen.skillPoints = inv2.skillPoints;
            if (inv2.skillLevels != null) {
                GameMenuScreen.skillLevels = inv2.skillLevels;
            }
        }
    }
}
