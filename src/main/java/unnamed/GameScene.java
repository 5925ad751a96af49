/*
 * Runs one game level on a MIDP device: `update()` builds the scene one step per call, keyed by
 * `game.mode`, for either state 0 or state 1. `release()` is the per-frame tick: it advances the
 * `state` machine (playing, stage cleared, boss phase, purchase dialog), reads hero input, spawns
 * monsters, moves entities between the active and idle lists, sorts and ticks them, and moves the
 * camera. `paint()` then draws the map, the active entities and the HUD from the same static
 * fields. Other classes read and write many of those static fields. Persistent data uses two
 * record stores: "ZL" holds one record of flags, and "USEDATA" holds progress in record 1, a
 * validity flag in record 2 and inventory in record 3. `reset()` drops everything so the next
 * `update()` sequence can rebuild it.
 */
package unnamed;

import com.kelen.main.GMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Almost all scene data is static, so every `GameScene` instance and the static save/load helpers
 * share one camera, map, entity manager and hero.
 */
public final class GameScene implements Drawable {
   /**
    * Set by the constructor; static so that the static load helpers can reach `game.inventory`.
    */
   public static GameMain game;
   /**
    * Per-frame state read by `release()` and `paint()`: 1 is normal play, 2 waits for end-of-stage
    * scripts, 3 is the boss phase, 11 shows the purchase dialog and 12 waits for a purchase
    * result. In `update()`, 0 and 1 select which setup sequence runs.
    */
   public static int state;
   /**
    * Saved in the "ZL" record; in state 1 the purchase dialog only opens when this is set, and
    * `paint()` draws the shop label only then.
    */
   public static boolean sawIntro = false;
   /**
    * Saved in the "ZL" record; when set, task rewards grant four times the money and twice the
    * experience, and the dialog shows the bought status.
    */
   public static boolean purchased = false;
   /**
    * Saved in the "ZL" record; incremented each time a task result of -1 or -2 is processed in
    * setup step 8.
    */
   public static int taskCount = 0;
   private int mode = 0;
   private static SmsCanvas shopCanvas;
   public static Camera camera;
   public static Level map;
   public static EntityManager sprites;
   public static Hero hero;
   private static Boss boss;
   public static WaitAction overlay;
   private static WaitAction compass;
   private static WaitAction arrow;
   /**
    * Spawn areas read from map data by `loadStage`; it only creates the array when the trigger
    * count is positive, so the division by its length in `release()` never divides by zero.
    */
   private static Rect[] triggers;
   private static Sprite uiPanel;
   private static Image[] hudImages;
   public static Sprite cutscene;
   /**
    * While true, `release()` fills trigger areas and processes spawn cooldowns; stage completion
    * and final areas switch it off.
    */
   private static boolean spawnEnabled = false;
   private int tick = 0;
   /**
    * The current task, set from `PlayerData.getInstance()` in stage setup; `tier` 0 is a single
    * map and `tier` 1 is a multi-area stage tracked by `StageState`.
    */
   public static PlayerData level;
   /**
    * Compared with `level.target`; reaching it ends a tier-0 kill goal, or a tier-1 stage in its
    * last area.
    */
   public static int stageScore = 0;
   public static int hitCount = 0;
   /**
    * Progress counter for tier-0 goals whose `goalType` is not 0; reset to 0 during setup.
    */
   public static int spawnCount = 0;
   private TextScroller messageText;
   private TextScroller textRenderer;
   /**
    * Rows 0-2 are x, y, full width and height of the HP, MP and EXP bars. Rows 3 and 4 are
    * right-edge anchors for the level and combo digits. Rows 5-9 are the 14x14 boxes shaded over
    * each hero stock slot, with slot i using row i + 5.
    */
   private static int[][] hudRects = {{24, 5, 42, 3}, {28, 14, 42, 3}, {24, 23, 42, 3}, {30, 33, 0, 0}, {150, 32, 0, 0},
         {204, 303, 14, 14}, {3, 285, 14, 14}, {22, 296, 14, 14}, {41, 304, 14, 14}, {224, 290, 14, 14}};
   public static int[] itemIds = {12, 13, 14, 15};
   /**
    * Money granted for the finished task; looked up in `TaskRepository` when the task result is
    * -1.
    */
   public static int rewardMoney = 0;
   /**
    * Experience granted for the finished task, looked up the same way as the money reward.
    */
   public static int rewardExp = 0;
   /**
    * Ensures `inventory.prepare()` and `overlay.prepare()` run only once, however often setup step
    * 5 is reached.
    */
   public static boolean assetsLoaded = false;
   /**
    * Milliseconds left, or -2 for no countdown. `release()` subtracts 100 per tick and clamps at
    * 0, which ends a tier-1 stage. `paint()` shows countdown / 1000 + 1 seconds: 2500 shows 3, and
    * 900 or 0 shows 1.
    */
   public static int countdown = -2;
   /**
    * Boss-phase progress: 0 while the boss fight runs, 1 or more once the closing script has
    * started.
    */
   private static int phaseStep;
   private static boolean[] rewardFlags;
   private static int bgOffset;
   private static int fgOffset;
   private static int frameCounter = 0;
   /**
    * Flipped every fourth tick; `paint()` uses it to shift the foreground image one pixel up or
    * down.
    */
   private static boolean blinkFlag;
   private static int[][] tileData;
   private static int[][] tileFlags;
   private static String[][] stageTable;
   /**
    * The initializer also fills `stageTable` as a side effect, then starts the title at the first
    * row's name. Each row pairs a map file name with the title shown in the HUD.
    */
   private static String stageTitle = (GameScene.stageTable = new String[][]{{"s01", "\u683c\u9c81\u8349\u539f1"},
         {"s02", "\u683c\u9c81\u8349\u539f2"}, {"s03", "\u683c\u9c81\u8349\u539f3"},
         {"s04", "\u683c\u9c81\u8349\u539f4"}, {"s11", "\u683c\u9c81\u8349\u539f5"},
         {"s12", "\u683c\u9c81\u8349\u539f6"}, {"s13", "\u683c\u9c81\u8349\u539f7"},
         {"s14", "\u683c\u9c81\u8349\u539f8"}, {"s15", "\u8349\u539f\u5723\u5ef7"},
         {"s16", "\u7194\u5ca9\u5730\u7a741"}, {"s18", "\u7194\u5ca9\u5730\u7a742"},
         {"s21", "\u7099\u708e\u6c99\u6f201"}, {"s26", "\u7099\u708e\u6c99\u6f202"},
         {"s27", "\u7099\u708e\u6c99\u6f203"}, {"s28", "\u7099\u708e\u6c99\u6f204"},
         {"s29", "\u7099\u708e\u6c99\u6f205"}, {"s30", "\u7194\u5ca9\u5730\u7a743"},
         {"s31", "\u7194\u5ca9\u5730\u7a744"}, {"s32", "\u5730\u7a74\u7981\u5730"},
         {"s34", "\u7099\u708e\u6c99\u6f206"}, {"s35", "\u7099\u708e\u6c99\u6f207"},
         {"s36", "\u6c99\u6f20\u738b\u5ef7"}})[0][1];
   /**
    * `paint()` blanks the screen in state 3 while this is at most 5, so six black frames are shown
    * from its initial value of 0.
    */
   private static int introStep;
   /**
    * Integer delays in milliseconds; each positive entry counts down 100 per tick, and when it
    * runs out it is removed and one monster spawns inside the camera view.
    */
   public static Vector cooldowns;
   /**
    * Set by `loadStage` when the map has triggers; the next spawn tick consumes it and fills every
    * trigger area at once instead of using cooldowns.
    */
   private boolean needsInit = false;

   static {
      int[][] patterns = {{2, 1, 1, 1, 1, 1, 3, 2, 1, 1, 1, 1, 1, 3}, {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 2, 1, 1, 1},
            {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 3, 2, 1, 1, 1, 1}};
      introStep = 0;
   }

   /**
    * Only stores the owning game; all scene objects are created later by the stepwise `update()`
    * calls.
    */
   public GameScene(GameMain game) {
      GameScene.game = game;
   }

   /**
    * Tears down the scene so that the `update()` setup steps can build a fresh one. Each object is
    * released or reset before its field is nulled, and cached HUD images go back through
    * `ResourceCache`, not just dropped.
    */
   public final void reset() {
      bgOffset = 0;
      fgOffset = 0;
      tileData = null;
      tileFlags = null;
      phaseStep = 0;
      rewardFlags = null;
      if (camera != null) {
         // The camera's follow target is cleared first so the discarded camera no longer refers to
         // the hero or the entity being followed.
         camera.target = null;
         camera = null;
      }

      if (map != null) {
         map.release();
         map = null;
      }

      if (sprites != null) {
         EntityManager entityManager = sprites;
         // Both entity lists are emptied so that no entity from the old level stays reachable
         // through the manager.
         entityManager.activeList.clear();
         entityManager.idleList.clear();
         sprites = null;
      }

      if (hero != null) {
         hero = null;
      }

      if (overlay != null) {
         overlay = null;
      }

      if (arrow != null) {
         arrow.reset();
         arrow = null;
      }

      if (boss != null) {
         boss.reset();
         boss = null;
      }

      if (uiPanel != null) {
         uiPanel.reset();
         uiPanel = null;
      }

      if (compass != null) {
         compass.reset();
         compass = null;
      }

      if (hudImages != null) {
         // Slots may already be null, so each one is checked before it is handed back to the
         // cache.
         for(int i = 0; i < hudImages.length; ++i) {
            if (hudImages[i] != null) {
               ResourceCache.releaseImage(hudImages[i]);
               hudImages[i] = null;
            }
         }

         hudImages = null;
      }

      if (cutscene != null) {
         cutscene.reset();
         cutscene = null;
      }

      messageText = null;
      this.textRenderer = null;
      FloatingText.clearAll();
      if (cooldowns != null) {
         cooldowns.removeAllElements();
         cooldowns = null;
      }

   }

   /**
    * Performs one setup step per call, chosen by `game.mode`, so the caller must advance the mode
    * in order. The camera must exist before the `EntityManager` that takes it, and the manager
    * must exist before the hero is added. State 0 prepares the menu-side scene and processes the
    * last task result; state 1 builds a playable stage.
    */
   public final void update() {
      switch(state) {
      case 0:
         switch(game.mode) {
         case 2:
            (camera = new Camera()).setBounds(0, 0, Screen.screenWidth, Screen.screenHeight);
            return;
         case 4:
            sprites = new EntityManager(camera);
            return;
         case 5:
            if (!assetsLoaded) {
               game.inventory.prepare();
               game.overlay.prepare();
               assetsLoaded = true;
            }
            return;
         case 6:
            (hero = new Hero("/D00", 0, -1)).placeAt(115, 228, 1, -1);
            // With a `gameState.count` of at least 1, level, experience and inventory come from
            // the USEDATA records. Otherwise the chapter restarts at 1 with the hero at level 1.
            if (game.gameState.count >= 1) {
               loadProgress();
               loadInventory();
            } else {
               TaskMenu.state = 1;
               TaskMenu.chapterAdvance = false;
               hero.level = 1;
            }

            sprites.addEntity(hero);
            // The camera follows whatever entity carries id 10000 in the manager.
            camera.follow(sprites.findById(10000), false);
            return;
         case 7:
            return;
         case 8:
            // Any count other than 1 processes `PlayerData.stage` as a task result. Both -1 and -2
            // bump `taskCount` and rewrite the "ZL" record before the matching script starts.
            if (game.gameState.count != 1) {
               PlayerData task = PlayerData.getInstance();
               System.out.println((new StringBuffer()).append("\u4efb\u52a1ID:").append(task.stage).append("\u4efb\u52a1\u8ba1\u6570\uff1a").append(taskCount).toString());
               if (task.stage != -1) {
                  if (task.stage == -2) {
                     ++taskCount;
                     saveRecord();
                  }
               } else {
                  ++taskCount;
                  saveRecord();
               }

               spawnCount = 0;
               switch(task.stage) {
               case -2:
                  ScriptPlayer.startScript(ScriptPlayer.loadScript("/tishi3", hero, false));
                  // After result -2 the stage area index goes back to 0, so the next attempt
                  // starts in the first area.
                  StageState.index = 0;
                  saveProgress();
                  saveInventory();
                  break;
               case -1:
                  TaskRepository.getInstance();
                  rewardMoney = TaskRepository.getTaskTarget(PlayerData.getInstance().rewardId);
                  rewardExp = TaskRepository.getInstance().getTaskLevel(PlayerData.getInstance().rewardId);
                  if (purchased) {
                     // `rewardMoney << 2` multiplies by four and `rewardExp << 1` by two; for
                     // example, 300 money and 50 exp become 1200 and 100 after a purchase.
                     Tuning.setMoney(Tuning.getMoney() + (rewardMoney << 2));
                     hero.setExp(hero.exp + (rewardExp << 1));
                  } else {
                     Tuning.setMoney(Tuning.getMoney() + rewardMoney);
                     hero.setExp(hero.exp + rewardExp);
                  }

                  // Progress and inventory are written before the reward script starts, so the
                  // granted money and experience are already saved.
                  saveProgress();
                  saveInventory();
                  if (purchased) {
                     ScriptPlayer.startScript(ScriptPlayer.loadScript("/tishi10", hero, false));
                     break;
                  }

                  ScriptPlayer.startScript(ScriptPlayer.loadScript("/tishi2", hero, false));
                  break;
               default:
                  break;
               }
            }

            // Count 0 moves to 3 and count 1 moves to 2. Count 1 also plays the finish script when
            // the chapter has reached `TaskMenu.maxChapter` with its advance flag set.
            if (game.gameState.count == 0) {
               game.gameState.count = 3;
            } else if (game.gameState.count == 1) {
               if (TaskMenu.state == TaskMenu.maxChapter && TaskMenu.chapterAdvance) {
                  ScriptPlayer.startScript(ScriptPlayer.loadScript("/gameFinish", hero, false));
               }

               game.gameState.count = 2;
            }

            // The music change is applied, then marked finished, and pushed through a second
            // `update()` only while `Screen.isLoading` is true.
            game.cutscene.update(MusicPlayer.battleTrack);
            game.cutscene.setFinished(true);
            if (Screen.isLoading) {
               game.cutscene.update();
            }

            game.overlay.update();
            game.switchScene(game.overlay, false, false);
            return;
         default:
            return;
         }
      case 1:
         switch(game.mode) {
         case 1:
            (camera = new Camera()).setBounds(0, 0, Screen.screenWidth, Screen.screenHeight);
            return;
         case 2:
            sprites = new EntityManager(camera);
            hero = new Hero("/D00", 13, 1);
            sprites.addEntity(hero);
            return;
         case 3: {
            PlayerData task = PlayerData.getInstance();
            level = task;
            // Tier 0 loads the map named by the task and starts the hero at its spawn point with
            // action 43. Spawning stays off until the render pass turns it on.
            if (task.tier == 0) {
               loadStage(level.mapName);
               Rect start = level.spawnPoint;
               hero.placeAt(start.x, start.y, 43, 1);
               // Linear lookup of the HUD title by map name; if no row matches, `stageTitle` keeps
               // its previous value.
               for(int i = 0; i < stageTable.length; ++i) {
                  if (stageTable[i][0].equals(level.mapName)) {
                     stageTitle = stageTable[i][1];
                     break;
                  }
               }

               spawnEnabled = false;
            } else if (level.tier == 1) {
               AreaInfo area = StageState.getArea(level.stage);
               // The last area of stage 48 gets no tile map. Instead it uses an empty screen-sized
               // `Level` with 16x16 tiles and a hidden, non-colliding "/F09" pair: the main one
               // with id 40000 on layer 20, and its shadow with id 40001 on layer 0.
               if (level.stage == 48 && StageState.index == StageState.count(level.stage) - 1) {
                  cutscene = new Sprite("/X00", 1, -1);
                  (map = new Level()).posX = 0;
                  map.posY = 0;
                  Level.viewWidth = Screen.screenWidth;
                  Level.viewHeight = Screen.screenHeight;
                  map.tileWidth = 16;
                  map.tileHeight = 16;
                  Monster flame = new Monster("/F09", 0, -1);
                  flame.setPosition(Screen.screenWidth >> 1, Screen.screenHeight >> 1, 40000);
                  sprites.addEntity(flame);
                  flame.layer = 20;
                  flame.collidable = false;
                  flame.visible = false;
                  // The shadow uses the main monster's direction plus 7 as its action, the same
                  // rule `loadStage` applies to state-9 monsters.
                  Monster shadow = new Monster("/F09", flame.speed.getDirection() + 7, -1);
                  shadow.setPosition(flame.posX, flame.posY, flame.id + 1);
                  shadow.layer = 0;
                  shadow.collidable = false;
                  shadow.visible = false;
                  sprites.addEntity(shadow);
               } else {
                  loadStage(area.mapName);
               }

               for(int i = 0; i < stageTable.length; ++i) {
                  if (stageTable[i][0].equals(area.mapName)) {
                     stageTitle = stageTable[i][1];
                     break;
                  }
               }

               // Area 0 starts with action 43 and no spawning. Later areas use the area's own
               // action and enable spawning, except the last one, which disables it and may start
               // a stage-specific script.
               if (StageState.index == 0) {
                  hero.placeAt(area.x, area.y, 43, 1);
                  spawnEnabled = false;
               } else {
                  spawnEnabled = true;
                  hero.placeAt(area.x, area.y, area.action, -1);
                  if (StageState.index == StageState.count(level.stage) - 1) {
                     spawnEnabled = false;
                     switch(level.stage) {
                     case 12:
                        // Stages 12 and 14 set every respawn time to 2000 before their final-area
                        // script runs.
                        for(int i = 0; i < Monster.respawnTimes.length; ++i) {
                           Monster.respawnTimes[i] = 2000;
                        }

                        ScriptPlayer.startScript(ScriptPlayer.loadScript("/5", hero, false));
                        break;
                     case 13:
                        // In stage 13 the final area only requires a target of 1.
                        level.target = 1;
                        ScriptPlayer.startScript(ScriptPlayer.loadScript("/7", hero, false));
                        break;
                     case 14:
                        for(int i = 0; i < Monster.respawnTimes.length; ++i) {
                           Monster.respawnTimes[i] = 2000;
                        }

                        ScriptPlayer.startScript(ScriptPlayer.loadScript("/13", hero, false));
                        break;
                     default:
                        break;
                     }
                  }
               }
            }

            // The camera follows the hero only after the hero has been placed, so the first frame
            // is centred on the start point.
            camera.follow(hero, false);
            return;
         }
         case 4:
            boss = new Boss("/E00", 0, 1, 0, 0, 0, 0);
            // The compass animation is drawn directly by `paint()`, which picks its frame from the
            // direction to the exit.
            compass = new WaitAction("/luopan", 0, -1);
            compass.visible = true;
            return;
         case 5:
            // `overlay` is added to the entity manager hidden. `arrow` is kept outside the manager
            // because `paint()` positions and draws it itself at the exit.
            overlay = new WaitAction("/za", 4, -1);
            arrow = new WaitAction("/za", 3, -1);
            arrow.visible = true;
            sprites.addEntity(overlay);
            overlay.visible = false;
            return;
         case 6:
            this.textRenderer = new TextScroller();
            uiPanel = new Sprite("/UI01", 0, -1);
            cooldowns = new Vector(2, 2);
            game.inventory.reset();
            return;
         case 7:
            // Slots 0-2 are bar images, 3 and 5 are ten-digit strips for level and combo, and 4 is
            // the combo label.
            hudImages = new Image[7];
            hudImages[0] = ResourceCache.getImage("/hp");
            hudImages[1] = ResourceCache.getImage("/mp");
            hudImages[2] = ResourceCache.getImage("/exp");
            hudImages[3] = ResourceCache.getImage("/n_1");
            hudImages[4] = ResourceCache.getImage("/combo");
            hudImages[5] = ResourceCache.getImage("/n_2");
            hudImages[6] = ResourceCache.getImage("/n_1");
            // Per-stage counters start at zero before play begins.
            stageScore = 0;
            hitCount = 0;
            spawnCount = 0;
            return;
         case 8:
            // Only count 2 reloads saved data here. The USEDATA flag record is then set to 2,
            // which loadProgress and loadInventory require before they accept a save.
            if (game.gameState.count == 2) {
               loadProgress();
               loadInventory();
            }

            ValueRecord flag = new ValueRecord();
            flag.value = 2;
            RecordStorage storage = new RecordStorage("USEDATA", flag);
            storage.writeTo(flag, 2);
            game.gameState.count = 2;
            game.cutscene.update(MusicPlayer.feitingTrack);
            game.cutscene.setFinished(true);
            if (Screen.isLoading) {
               game.cutscene.update();
            }

            System.out.println((new StringBuffer()).append(hero.level).append(" ").append(hero.hp).append("  ").append(hero.mp).append("  ").append(hero.exp).toString());
            return;
         default:
            return;
         }
      default:
         return;
      }
   }

   /**
    * Writes `sawIntro`, `purchased` and `taskCount` into one record of the "ZL" store. The first
    * save adds the record and later saves overwrite record 1, which is the id the store gives to
    * its first record. Any exception only prints a message.
    */
   public static void saveRecord() {
      try {
         RecordStore recordstore = RecordStore.openRecordStore("ZL", true);
         ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
         DataOutputStream out = new DataOutputStream(byteStream);
         // Field order and types must match `loadRecord`: boolean, boolean, int.
         out.writeBoolean(sawIntro);
         out.writeBoolean(purchased);
         out.writeInt(taskCount);
         byte[] data = byteStream.toByteArray();
         if (recordstore.getNumRecords() > 0) {
            recordstore.setRecord(1, data, 0, data.length);
         } else {
            recordstore.addRecord(data, 0, data.length);
         }

         byteStream.close();
         recordstore.closeRecordStore();
      } catch (Exception e) {
         System.out.println("Can't save Role RMS");
      }
   }

   /**
    * Reads back the three fields written by `saveRecord` in the same order. The store is created
    * if missing, and an empty store leaves the fields unchanged.
    */
   public static void loadRecord() {
      try {
         RecordStore recordstore;
         if ((recordstore = RecordStore.openRecordStore("ZL", true)).getNumRecords() > 0) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(recordstore.getRecord(1));
            DataInputStream in = new DataInputStream(byteStream);
            sawIntro = in.readBoolean();
            purchased = in.readBoolean();
            taskCount = in.readInt();
            System.out.println((new StringBuffer()).append("jinqianjianyan:").append(purchased).toString());
            in.close();
            byteStream.close();
         }

         recordstore.closeRecordStore();
      } catch (Exception e) {
         System.out.println("Can't load Role RMS");
      }
   }

   /**
    * The per-frame tick: it runs the state machine and input, then the shared entity maintenance,
    * sorting, ticking and camera movement.
    */
   public final void release() {
      if (state == 4) {
         if ((((TextScroller) null).finished || StateTracker.confirm(6) || GameCanvas.isPointerInside(199, 224, 294, 307)) && Screen.isLoading) {
            game.cutscene.update();
         }

         return;
      }

      if (state == 5) {
         if ((bgOffset -= 4) <= -((Image) null).getWidth()) {
            bgOffset = 0;
         }

         for(int i = 0; i < ((Object[]) null).length; ++i) {
            ((int[]) null)[0] -= Geometry.randomRange(6, 8);
            if (((int[]) null)[0] <= -((Image) null).getWidth()) {
               ((int[]) null)[0] = Screen.screenWidth;
            }
         }

         for(int i = 0; i < ((Object[]) null).length; ++i) {
            ((int[]) null)[0] -= Geometry.randomRange(10, 12);
            if (((int[]) null)[0] <= -((Image) null).getWidth()) {
               ((int[]) null)[0] = Screen.screenWidth;
            }
         }

         // With the counter at 4, 8, 12 and so on, the flag flips, giving a toggle every four
         // ticks.
         if (++frameCounter % 4 == 0) {
            blinkFlag = !blinkFlag;
         }

         if ((fgOffset -= 2) < Screen.screenWidth - ((Image) null).getWidth() - 30) {
            fgOffset = Screen.screenWidth - ((Image) null).getWidth() - 30;
         }

         if (((TextScroller) null).finished) {
            // Writes 1 into USEDATA record 2; because the loaders only accept saved data when this
            // flag is 2, saves stay ignored until stage setup step 8 writes 2 again.
            ValueRecord record = new ValueRecord();
            record.value = 1;
            RecordStorage storage = new RecordStorage("USEDATA", record);
            storage.writeTo(record, 2);
            state = 0;
            game.switchScene(game.taskMenu, true, true);
         }

         return;
      }

      switch(state) {
      case 1:
         // `hero.health` works as a combo timer here: it drops 100 per tick, and the combo resets
         // when it reaches zero. `paint()` only shows the combo while it is positive.
         if (hero.health > 0) {
            hero.health -= 100;
            if (hero.health <= 0) {
               hero.combo = 0;
            }
         }

         // Only a running countdown is decremented. It is clamped to 0 so the tier-1 end check can
         // match it exactly, and the -2 "off" value is never touched.
         if (countdown > 0 && (countdown -= 100) < 0) {
            countdown = 0;
         }

         // A tier-0 task ends when its counter reaches the target: `stageScore` for `goalType` 0,
         // otherwise `spawnCount`. The state is saved, spawning stops, the selection is cleared
         // and state 2 waits for scripts.
         if (level.tier == 0) {
            if (level.goalType == 0) {
               if (stageScore >= level.target) {
                  saveProgress();
                  saveInventory();
                  spawnEnabled = false;
                  level.setSelected(-1);
                  state = 2;
                  break;
               }
            } else if (spawnCount >= level.target) {
               saveProgress();
               saveInventory();
               spawnEnabled = false;
               level.setSelected(-1);
               state = 2;
               break;
            }
         } else if (level.tier == 1 && (StageState.index == StageState.count(level.stage) - 1 && stageScore >= level.target || countdown == 0)) {
            countdown = -2;
            spawnEnabled = false;
            state = 2;

            for(EntityNode node = sprites.activeList.head; node != null; node = node.next) {
               if (node.collider instanceof Boss) {
                  sprites.removeEntity(node.collider);
               }
            }

            for(EntityNode node = sprites.idleList.head; node != null; node = node.next) {
               if (node.collider instanceof Boss) {
                  sprites.removeEntity(node.collider);
               }
            }
            break;
         }

         if (spawnEnabled && triggers != null) {
            int specialCount = 0;
            int monsterCount = 0;
            int maxMonsters = 12;
            // At most 12 monsters normally, 4 in a tier-1 final area. Each trigger gets
            // `maxMonsters / triggers.length` by integer division: 12 with 5 triggers gives 2 each
            // (10 in total), while 4 with 5 triggers gives none.
            if (level.tier == 1 && StageState.index == StageState.count(level.stage) - 1) {
               maxMonsters = 4;
            }

            int perTrigger = maxMonsters / triggers.length;
            if (this.needsInit) {
               this.needsInit = false;

               for(int t = 0; t < triggers.length; ++t) {
                  int[] kinds = TaskRepository.getInstance().getRandomItems(level.stage);

                  for(int n = 0; n < perTrigger; ++n) {
                     int kind = -1;
                     int tries = 1000;

                     while(tries > 0) {
                        --tries;
                        kind = kinds[Geometry.randomBelow(kinds.length)];
                     }

                     // Negative kinds are made positive before the file name is built; kind 3
                     // gives "/F03".
                     if (kind < 0) {
                        kind = -kind;
                     }

                     String name = (new StringBuffer()).append("F0").append(Integer.toString(kind)).toString();
                     Monster monster;
                     placeInArea(monster = new Monster((new StringBuffer()).append("/").append(name).toString(), 0, -1), triggers[t]);
                     // Each spawned monster gets a "/za" marker at its position, added to the
                     // manager ahead of the monster, which starts invisible.
                     WaitAction marker = new WaitAction("/za", 2, 1, monster);
                     marker.moveBy(monster.posX, monster.posY);
                     sprites.addEntity(marker);
                     sprites.addEntity(monster);
                     monster.visible = false;
                  }
               }
            } else {
               // Counts the monsters in both lists; those in state 2 or 5 also count toward
               // `specialCount`, which the spawn loop below limits.
               for(EntityNode node = sprites.activeList.head; node != null; node = node.next) {
                  if (node.collider instanceof Monster) {
                     if (node.collider.state != 2) {
                        if (node.collider.state == 5) {
                           ++specialCount;
                        }
                     } else {
                        ++specialCount;
                     }

                     ++monsterCount;
                  }
               }

               for(EntityNode node = sprites.idleList.head; node != null; node = node.next) {
                  if (node.collider instanceof Monster) {
                     if (node.collider.state != 2) {
                        if (node.collider.state == 5) {
                           ++specialCount;
                        }
                     } else {
                        ++specialCount;
                     }

                     ++monsterCount;
                  }
               }

               // Cooldowns are walked from the end so `removeElementAt` does not shift unvisited
               // entries. The walk stops once `monsterCount` exceeds `maxMonsters`, and entries
               // already at zero or below are left as they are.
               if (cooldowns.size() > 0) {
                  Rect view = new Rect(camera.x, camera.y, camera.width, camera.height);

                  for(int c = cooldowns.size() - 1; c >= 0 && monsterCount <= maxMonsters; --c) {
                     int delay;
                     if ((delay = (Integer)cooldowns.elementAt(c)) > 0) {
                        delay -= 100;
                        if (delay <= 0) {
                           cooldowns.removeElementAt(c);
                           int kind = -1;
                           int[] kinds = TaskRepository.getInstance().getRandomItems(level.stage);
                           int tries = 1000;

                           // at most four special monsters (kinds 2 and 5) at once
                           while(tries > 0) {
                              --tries;
                              // A draw of -1 is rejected and redrawn. If all 1000 tries fail, the
                              // last draw is used anyway, and a -1 becomes kind 1 after negation.
                              if ((kind = kinds[Geometry.randomBelow(kinds.length)]) != 2 && kind != 5) {
                                 if (kind == -1) {
                                    continue;
                                 }
                              } else {
                                 if (specialCount >= 4) {
                                    continue;
                                 }

                                 ++specialCount;
                              }
                              break;
                           }

                           if (kind < 0) {
                              kind = -kind;
                           }

                           // Counting the new monster immediately lets the loop condition stop
                           // further spawns in the same tick.
                           ++monsterCount;
                           String name = (new StringBuffer()).append("F0").append(Integer.toString(kind)).toString();
                           Monster monster;
                           // Cooldown spawns are placed inside the current camera rectangle,
                           // unlike the initial fill, which uses the trigger areas.
                           placeInArea(monster = new Monster((new StringBuffer()).append("/").append(name).toString(), 0, -1), view);
                           WaitAction marker = new WaitAction("/za", 2, 1, monster);
                           marker.moveBy(monster.posX, monster.posY);
                           sprites.addEntity(marker);
                           sprites.addEntity(monster);
                           monster.visible = false;
                           continue;
                        }

                        // `Integer` is immutable, so the decremented delay is stored back as a new
                        // element.
                        cooldowns.setElementAt(new Integer(delay), c);
                     }
                  }
               }
            }
         }

         if (ScriptPlayer.activeScripts.size() == 0) {
            game.level.textQueue.size();
         }
         break;
      case 2:
         // The scene is left only after every script and every queued text has finished. Stage 14
         // pauses and goes to the game-state scene; other stages reset to state 0 and open the
         // task menu.
         if (ScriptPlayer.activeScripts.size() == 0 && game.level.textQueue.size() == 0) {
            if (level.stage == 14) {
               StateTracker.pause();
               game.switchScene(game.gameState, true, true);
               break;
            }

            state = 0;
            game.switchScene(game.taskMenu, true, true);
         }
         break;
      case 3:
         if (phaseStep == 0) {
            Actor boss = sprites.findById(40000);
            int percent = 0;
            // The percentage is computed from the boss's hp scaled by 100 against `maxHp`. If no
            // entity with id 40000 exists, it stays 0, which also ends the phase below.
            if (boss != null && (percent = Geometry.distance(boss.hp * 100, boss.maxHp)) <= 90) {
               if (percent <= 90 && percent > 80) {
                  if (((byte[]) null)[0] == 0) {
                     ((byte[]) null)[0] = 1;
                     game.level.needsInit = true;
                  }
               } else if (percent <= 80 && percent > 70) {
                  if (((byte[]) null)[1] == 0) {
                     ((byte[]) null)[1] = 1;
                     game.level.needsInit = true;
                  }
               } else if (percent <= 70 && percent > 60) {
                  if (((byte[]) null)[2] == 0) {
                     ((byte[]) null)[2] = 1;
                     game.level.needsInit = true;
                  }
               } else if (percent <= 60 && percent > 50) {
                  if (((byte[]) null)[3] == 0) {
                     ((byte[]) null)[3] = 1;
                     game.level.needsInit = true;
                  }
               } else if (percent <= 50 && percent > 40 && ((byte[]) null)[4] == 0) {
                  ((byte[]) null)[4] = 1;
                  game.level.needsInit = true;
               }
            }

            // The fight phase ends when the scripts run out, the hero dies or the boss falls to 40
            // percent or lower. Scripts are cleared, "/23" starts, ids 40002 and 40003 are hidden,
            // and `phaseStep` moves past 0 so this runs once.
            if (ScriptPlayer.activeScripts.size() == 0 || hero.hp <= 0 || percent <= 40) {
               ScriptPlayer.activeScripts.removeAllElements();
               game.level.needsInit = true;
               ScriptPlayer.startScript(ScriptPlayer.loadScript("/23", hero, false));
               Actor part;
               if ((part = sprites.findById(40002)) != null) {
                  part.visible = false;
               }

               if ((part = sprites.findById(40003)) != null) {
                  part.visible = false;
               }

               ++phaseStep;
            }
         }

         // After the closing script has finished, control returns to the task menu.
         if (ScriptPlayer.activeScripts.size() == 0 && phaseStep >= 1) {
            game.switchScene(game.taskMenu, true, true);
         }
         break;
      default:
         break;
      }

      if (!game.level.purchaseFlag && state != 0) {
         // Confirm key 6 closes the dialog back to play. Key 5, keys 4/14 or the left tap area
         // start a purchase, which is only offered if not yet purchased.
         if (state == 11) {
            if (StateTracker.confirm(6) || GameCanvas.isPointerInside(231, 246, 245, 260)) {
               state = 1;
            }

            if (StateTracker.confirm(5) || StateTracker.isKeyPressed4Or14() || GameCanvas.isPointerInside(35, 50, 245, 260)) {
               state = 12;
               if (!purchased) {
                  // The purchase screen replaces the current display; state 12 then polls
                  // `SmsCanvas.state` every tick until it leaves -1.
                  shopCanvas = new SmsCanvas(GMidlet.instance, GMidlet.display, GMidlet.instance.gcanvas, 2, 2, OperatorTable.codes[1], 2, 0, -6, -7, "A*3GGOT", "1");
                  GMidlet.display.setCurrent(shopCanvas);
                  shopCanvas.start2();
               } else {
                  state = 11;
               }
            }
         } else if (state == 12) {
            if (SmsCanvas.state != -1) {
               // Results 2 and 5 count as success: the flag is saved to "ZL", 50000 money is added
               // and progress and inventory are saved. Every result ends back in the dialog state.
               if (SmsCanvas.state != 2 && SmsCanvas.state != 5) {
                  state = 11;
               } else {
                  purchased = true;
                  saveRecord();
                  Tuning.setMoney(Tuning.getMoney() + 50000);
                  saveProgress();
                  saveInventory();
               }

               state = 11;
            }
         } else if (state == 1 || state == 3) {
            // Because of operator precedence, the pointer test opens the inventory in state 3 as
            // well, while key 5 only does so in state 1.
            if (state == 1 && StateTracker.confirm(5) || GameCanvas.isPointerInside(0, 20, 300, 320)) {
               game.switchScene(game.inventory, false, false);
            } else if (state == 1 && StateTracker.confirm(6)) {
               // The dialog opens only after `sawIntro` is set. The hero first drops to direction
               // % 4 with both movement fields cleared, so it stands still behind the dialog.
               if (sawIntro) {
                  hero.speed.setDirection(hero.speed.getDirection() % 4, -1);
                  hero.direction = 0;
                  hero.moveStep = 0;
                  state = 11;
               }
            } else if (!StateTracker.confirm(18) && !GameCanvas.isPointerInside(222, 238, 287, 305)) {
               // Directions 0-3 are the still counterparts of 4-7. From a still direction, skill
               // keys add 32 or 36 and the attack keys add 16; the movement keys pick 4-7, each
               // with one movement field at ±4096.
               switch(hero.speed.getDirection()) {
               case 0:
               case 1:
               case 2:
               case 3:
                  if (!StateTracker.confirm(9) && !GameCanvas.isPointerInside(1, 17, 282, 300)) {
                     if (!StateTracker.confirm(12) && !GameCanvas.isPointerInside(202, 218, 300, 318)) {
                        if (!StateTracker.confirm(7) && !GameCanvas.isPointerInside(20, 36, 293, 311)) {
                           if (!StateTracker.confirm(8) && !GameCanvas.isPointerInside(40, 56, 302, 320)) {
                              if (StateTracker.isLastKeyOf4Or14()) {
                                 hero.speed.setDirection(16 + hero.speed.getDirection(), 1);
                                 break;
                              }

                              if (StateTracker.isLastKeyOf1Or17()) {
                                 if (hero.speed.getDirection() != 4) {
                                    hero.speed.setDirection(4, -1);
                                    hero.direction = 0;
                                    hero.moveStep = 4096;
                                 }
                                 break;
                              }

                              if (StateTracker.isLastKeyOf0Or11()) {
                                 if (hero.speed.getDirection() != 5) {
                                    hero.speed.setDirection(5, -1);
                                    hero.direction = 0;
                                    hero.moveStep = -4096;
                                 }
                                 break;
                              }

                              if (StateTracker.isLastKeyOf2Or13()) {
                                 if (hero.speed.getDirection() != 6) {
                                    hero.speed.setDirection(6, -1);
                                    hero.direction = -4096;
                                    hero.moveStep = 0;
                                 }
                                 break;
                              }

                              if (StateTracker.isLastKeyOf3Or15() && hero.speed.getDirection() != 7) {
                                 hero.speed.setDirection(7, -1);
                                 hero.direction = 4096;
                                 hero.moveStep = 0;
                              }
                              break;
                           }

                           // A skill fires only when its stock slot is 0 and the hero has enough
                           // mp. The skill on key 8 uses slot 3 and price 1; the one on key 7 uses
                           // slot 2 and price 0.
                           if (hero.stock[3] == 0 && hero.mp >= Hero.price(1)) {
                              hero.setStat(hero.mp - Hero.price(1));
                              hero.speed.setDirection(36 + hero.speed.getDirection(), 1);
                              hero.skill = 8;
                           }
                           break;
                        }

                        if (hero.stock[2] == 0 && hero.mp >= Hero.price(0)) {
                           hero.setStat(hero.mp - Hero.price(0));
                           hero.speed.setDirection(36 + hero.speed.getDirection(), 1);
                           hero.skill = 7;
                        }
                        break;
                     }

                     // The skill on key 12 uses slot 0 and price 3, and the one on key 9 uses slot
                     // 1 and price 2; both add 32 rather than 36 to the direction.
                     if (hero.stock[0] == 0 && hero.mp >= Hero.price(3)) {
                        hero.setStat(hero.mp - Hero.price(3));
                        hero.speed.setDirection(32 + hero.speed.getDirection(), 1);
                        hero.skill = 12;
                     }
                     break;
                  }

                  if (hero.stock[1] == 0 && hero.mp >= Hero.price(2)) {
                     hero.setStat(hero.mp - Hero.price(2));
                     hero.speed.setDirection(32 + hero.speed.getDirection(), 1);
                     hero.skill = 9;
                  }
                  break;
               case 4:
               case 5:
               case 6:
               case 7:
                  if (StateTracker.isLastKeyOf1Or17()) {
                     if (hero.speed.getDirection() != 4) {
                        hero.speed.setDirection(4, -1);
                        hero.direction = 0;
                        hero.moveStep = 4096;
                     }
                     break;
                  }

                  if (StateTracker.isLastKeyOf0Or11()) {
                     if (hero.speed.getDirection() != 5) {
                        hero.speed.setDirection(5, -1);
                        hero.direction = 0;
                        hero.moveStep = -4096;
                     }
                     break;
                  }

                  if (StateTracker.isLastKeyOf2Or13()) {
                     if (hero.speed.getDirection() != 6) {
                        hero.speed.setDirection(6, -1);
                        hero.direction = -4096;
                        hero.moveStep = 0;
                     }
                     break;
                  }

                  if (StateTracker.isLastKeyOf3Or15()) {
                     if (hero.speed.getDirection() != 7) {
                        hero.speed.setDirection(7, -1);
                        hero.direction = 4096;
                        hero.moveStep = 0;
                     }
                     break;
                  }

                  // While moving, if no direction key is held, 4-7 fall back to the matching still
                  // direction 0-3.
                  hero.speed.setDirection(hero.speed.getDirection() - 4, -1);
                  break;
               default:
                  break;
               }
            } else {
               // Key 18 or its tap area uses a healing item when slot 4 is clear, hp is below max
               // and either `Tuning` entry 12 or 13 is positive. Slot 4 is then refilled to its
               // maximum, which blocks reuse until it drops back to 0.
               if (hero.stock[4] == 0 && hero.hp < hero.maxHp && (Tuning.instance[13] > 0 || Tuning.instance[12] > 0)) {
                  hero.useItem();
                  hero.stock[4] = hero.maxStock[4];
               }

               hero.update();
            }
         }
      }

      // move entities between the active and idle lists depending on visibility
      EntityManager manager = sprites;
      // Entities leaving the camera move from the active list to the idle list. The size is
      // re-read and the index stepped back after each removal so that the node shifted into the
      // same position is checked too.
      int activeCount = manager.activeList.size();

      for(int i = 0; i < activeCount; ++i) {
         EntityNode node;
         if ((node = manager.activeList.getAt(i)) == null) {
            manager.activeList.remove(node);
            activeCount = manager.activeList.size();
            --i;
         } else if (!manager.isInView(node.collider)) {
            manager.activeList.remove(node);
            manager.idleList.add(node);
            activeCount = manager.activeList.size();
            --i;
         }
      }

      int idleCount = manager.idleList.size();

      // The reverse pass brings idle entities that are back in view into the active list, using
      // the same index adjustment.
      for(int i = 0; i < idleCount; ++i) {
         EntityNode node;
         if ((node = manager.idleList.getAt(i)) == null) {
            manager.idleList.remove(node);
            idleCount = manager.idleList.size();
            --i;
         } else if (manager.isInView(node.collider)) {
            manager.idleList.remove(node);
            manager.activeList.add(node);
            idleCount = manager.idleList.size();
            --i;
         }
      }

      // selection sort of the active list by layer, then by sort key
      NodeList list;
      // Relinks nodes rather than swapping colliders, sorting by layer and then by sort key, both
      // ascending. For example, A(layer 20), B(0, key 5), C(0, key 3) becomes C, B, A: the first
      // pass picks C and splices it in at the head. `previous` is the node before the slot being
      // filled.
      if ((list = manager.activeList).head != null) {
         EntityNode previous = null;
         EntityNode beforeMin = null;
         EntityNode current = list.head;

         while(current.next != null) {
            EntityNode min = current;

            for(EntityNode scan = current; scan.next != null; scan = scan.next) {
               EntityNode candidate = scan.next;
               int layer = min.collider.layer;
               int otherLayer = candidate.collider.layer;
               int order;
               if (layer < otherLayer) {
                  order = -1;
               } else if (layer <= otherLayer) {
                  int key = min.collider.getSortKey();
                  int otherKey = candidate.collider.getSortKey();
                  if (key < otherKey) {
                     order = -1;
                  } else if (key == otherKey) {
                     order = 0;
                  } else {
                     order = 1;
                  }
               } else {
                  order = 1;
               }

               // Only a strictly greater current minimum is replaced, so among equal entries the
               // earliest one stays in place.
               if (order == 1) {
                  beforeMin = scan;
                  min = scan.next;
               }
            }

            if (current != min) {
               if (current == list.head) {
                  list.head = min;
               } else {
                  previous.next = min;
               }

               EntityNode afterMin = min.next;
               // Adjacent nodes need a plain swap. Otherwise `beforeMin` must be relinked to take
               // `current` into the position `min` left.
               if (current.next == min) {
                  min.next = current;
                  current.next = afterMin;
               } else {
                  min.next = current.next;
                  beforeMin.next = current;
                  current.next = afterMin;
               }
            }

            previous = min;
            current = min.next;
         }
      }

      // Every entity is ticked, visible or not, after sorting; only the active ones are drawn by
      // `paint()`.
      for(int i = 0; i < manager.activeList.size(); ++i) {
         manager.activeList.getAt(i).collider.tick();
      }

      for(int i = 0; i < manager.idleList.size(); ++i) {
         manager.idleList.getAt(i).collider.tick();
      }

      // camera movement
      Camera view;
      switch((view = camera).mode) {
      case 0:
         return;
      case 1:
         // Mode 1 only waits. A positive `repeat` falls through to the decrement at the end, 0
         // returns to mode 0, and a negative value waits forever.
         if (view.repeat <= 0) {
            if (view.repeat == 0) {
               view.mode = 0;
               return;
            }

            if (view.repeat < 0) {
               return;
            }

            return;
         }
         break;
      case 2:
         view.clamp();
         return;
      case 3:
         // Pans by `dx`/`dy` and clamps any overshoot to the destination; with x at 130, dx of 30
         // and destX of 150, x is clamped from 160 to 150 and the pan completes.
         view.x += view.dx;
         view.y += view.dy;
         if (view.dx >= 0) {
            if (view.x > view.destX) {
               view.x = view.destX;
            }
         } else if (view.x < view.destX) {
            view.x = view.destX;
         }

         if (view.dy >= 0) {
            if (view.y > view.destY) {
               view.y = view.destY;
            }
         } else if (view.y < view.destY) {
            view.y = view.destY;
         }

         if (view.x == view.destX && view.y == view.destY) {
            // On arrival `repeat` is either spent, returning to mode 0, or decremented, leaving
            // the camera in mode 3 at the destination.
            if (view.repeat <= 0) {
               view.mode = 0;
               return;
            }

            --view.repeat;
            return;
         }

         return;
      case 4:
         // Mode 4 jumps straight to the destination and then counts `repeat` down the same way.
         view.x = view.destX;
         view.y = view.destY;
         if (view.repeat <= 0) {
            view.mode = 0;
            return;
         }

         --view.repeat;
         return;
      case 5:
         // Mode 5 moves the followed entity, not the camera, by one path offset per tick; the
         // sample index is `pathStart + pathStride * pathIndex`. `moveBy` is given absolute
         // coordinates here, as elsewhere in this class.
         int[] step = view.pathOffset(view.pathStart + view.pathStride * view.pathIndex);
         view.dx = step[0];
         view.dy = step[1];
         ++view.pathIndex;
         view.target.moveBy(view.target.posX + view.dx, view.target.posY + view.dy);
         if (view.dx >= 0) {
            if (view.target.posX > view.destX) {
               view.target.setX(view.destX);
            }
         } else if (view.target.posX < view.destX) {
            view.target.setX(view.destX);
         }

         if (view.dy >= 0) {
            if (view.target.posY > view.destY) {
               view.target.setY(view.destY);
            }
         } else if (view.target.posY < view.destY) {
            view.target.setY(view.destY);
         }

         view.clamp();
         // When the target reaches its destination with `repeat` left, the break leads to the
         // shared decrement after the switch.
         if (view.target.posX == view.destX && view.target.posY == view.destY) {
            if (view.repeat <= 0) {
               view.mode = 0;
               return;
            }
            break;
         }

         return;
      default:
         return;
      }

      --view.repeat;
   }

   /**
    * Full-screen states return early. Otherwise the map, the exit arrow, the active entities and,
    * in states 1 and 3, the HUD are drawn in that order, so each layer covers the one before.
    */
   public final void paint(Graphics graphics) {
      if (state == 3 && introStep <= 5) {
         ++introStep;
         graphics.setColor(0);
         graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
         return;
      }

      if (state == 0) {
         int copies = 0 <= 144 - ((Image) null).getWidth() ? 2 : 1;

         for(int i = 0; i < copies; ++i) {
            graphics.drawImage(null, 0 + i * ((Image) null).getWidth(), 0, 0);
         }

         graphics.setColor(0);
         graphics.fillRect(0, 0, 48, Screen.screenHeight);
         graphics.fillRect(132, 0, 44, Screen.screenHeight);
      } else {
         if (state == 4) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            ((Sprite) null).draw(graphics, Screen.screenWidth >> 1, Screen.screenHeight >> 1);
            int textX = Screen.screenWidth - ((TextScroller) null).width >> 1;
            ((TextScroller) null).paint(graphics, textX, Screen.screenHeight - ((TextScroller) null).height >> 1, 16777215, 20);
            graphics.setColor(16777215);
            graphics.drawString("\u8df3\u8fc7", Screen.screenWidth - 15, Screen.screenHeight - 10, 40);
            return;
         }

         // In state 3 and in the last area of stage 48, a black screen with the centred cutscene
         // sprite is drawn first, and drawing then continues with the map.
         if (state != 3 && (state != 1 || level.stage != 48 || level.tier != 1 || StageState.index != StageState.count(level.stage) - 1)) {
            if (state == 5) {
               graphics.setColor(0);
               graphics.fillRect(0, 158, GameCanvas.width, 50);
               ((TextScroller) null).paint(graphics, 20, 159, 16777215, 0);
               graphics.setClip(0, 0, GameCanvas.width, 158);
               graphics.drawImage(null, bgOffset, 0, 0);
               if (bgOffset <= Screen.screenWidth - ((Image) null).getWidth()) {
                  graphics.drawImage(null, ((Image) null).getWidth() + bgOffset, 0, 0);
               }

               for(int i = 0; i < ((Object[]) null).length; ++i) {
                  graphics.drawImage(null, ((int[]) null)[0], ((int[]) null)[1], 0);
               }

               graphics.drawImage(null, fgOffset, -20 + (blinkFlag ? -1 : 1), 0);

               for(int i = 0; i < ((Object[]) null).length; ++i) {
                  graphics.drawImage(null, ((int[]) null)[0], ((int[]) null)[1], 0);
               }

               ((Sprite) null).draw(graphics, Screen.screenWidth, Screen.screenHeight >> 1);
               ((Sprite) null).stopAll();
               graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
               return;
            }

            // The dialog box is inset 35 pixels at the sides and 60 at top and bottom. Text is
            // centred by assuming every character is as wide as one sample glyph: a screen 240
            // wide, a 12-pixel glyph and 6 characters give x = (240 - 72) / 2 = 84.
            if (state == 11) {
               graphics.setFont(Fonts.font);
               graphics.setColor(5968896);
               graphics.fillRect(35, 60, GameCanvas.width - 70, GameCanvas.height - 120);
               graphics.setColor(16768518);
               graphics.drawRect(35, 60, GameCanvas.width - 70, GameCanvas.height - 120);
               graphics.drawString("\u221a", 36, 60 + GameCanvas.height - 120 - 15, 0);
               graphics.drawString("X", 36 + GameCanvas.width - 70 - 10, 60 + GameCanvas.height - 120 - 15, 0);
               String[] lines = new String[]{"\u8d2d\u4e70\u65b0\u624b\u793c\u5305"};
               graphics.setColor(16777215);
               int row = 0;

               for(int i = 0; i < 1; ++i) {
                  graphics.drawString(lines[0], (GameCanvas.width - Fonts.font.stringWidth("\u4eba") * lines[0].length()) / 2, GameCanvas.height / 2 - 40 + 0 * (Fonts.font.getHeight() + 5) + 10, 0);
               }

               // The title is drawn again at the same position in a second colour, so only this
               // second pass is visible.
               graphics.setColor(1459710);
               graphics.drawString(lines[0], (GameCanvas.width - Fonts.font.stringWidth("\u4eba") * lines[0].length()) / 2, GameCanvas.height / 2 - 40 + 0 * (Fonts.font.getHeight() + 5) + 10, 0);
               if (purchased) {
                  graphics.setColor(16768518);
                  graphics.drawString("\u5df1\u8d2d\u4e70", (GameCanvas.width - Fonts.font.stringWidth("\u4eba") * 3) / 2, GameCanvas.height / 2 - 40 + 4 * (Fonts.font.getHeight() + 5) - 36, 0);
                  return;
               }

               graphics.setColor(16768518);
               graphics.drawString("\u672a\u8d2d\u4e70", (GameCanvas.width - Fonts.font.stringWidth("\u4eba") * 3) / 2, GameCanvas.height / 2 - 40 + 4 * (Fonts.font.getHeight() + 5) - 36, 0);
               return;
            }
         } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, Screen.screenWidth, Screen.screenHeight);
            cutscene.draw(graphics, Screen.screenWidth >> 1, Screen.screenHeight >> 1);
         }
      }

      map.draw(graphics, camera.x, camera.y);
      // In tier-1 areas before the last, the arrow is placed at the centre of `level.rect` and
      // drawn with the camera position subtracted.
      if (state == 1 && level.tier == 1 && StageState.index < StageState.count(level.stage) - 1) {
         int exitX = level.rect.x + level.rect.width / 2;
         int exitY = level.rect.y + level.rect.height / 2;
         arrow.moveBy(exitX, exitY);
         arrow.speed.update();
         arrow.draw(graphics, -camera.x, -camera.y);
      }

      EntityManager manager = sprites;
      // The offset comes from the camera the manager was built with, so entities draw at world
      // position minus camera position.
      int offsetX = -manager.owner.x;
      int offsetY = -manager.owner.y;
      int activeCount = manager.activeList.size();

      for(int i = 0; i < activeCount; ++i) {
         manager.activeList.getAt(i).collider.draw(graphics, offsetX, offsetY);
      }

      if (state == 1 || state == 3) {
         FloatingText.drawAll(graphics);
         // The clip is reset because entity drawing may have changed it. In state 3 it is limited
         // to the lower half of the screen before the panel is drawn.
         graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
         if (state == 3) {
            graphics.setClip(0, Screen.screenHeight >> 1, Screen.screenWidth, Screen.screenHeight >> 1);
         }

         uiPanel.draw(graphics, Screen.screenWidth >> 1, Screen.screenHeight >> 1);
         // The y value parses as (32 - font height) >> 1 because shift binds looser than minus; a
         // 16-pixel font gives 8.
         this.textRenderer.paint(graphics, stageTitle, 141, 32 - Fonts.font.getHeight() >> 1, 16776960, 15426851, 17, Fonts.font);
         if (countdown != -2) {
            this.textRenderer.paint(graphics, (new StringBuffer()).append("\u5012\u8ba1\u65f6\uff1a").append(countdown / 1000 + 1).append("\u79d2").toString(), 2, 40, 16776960, 15426851, 20, Fonts.font);
         }

         for(int i = 0; i < hudImages.length; ++i) {
            if (i <= 2) {
               if (state != 3) {
                  int barWidth = 0;
                  if (i == 0) {
                     // Each bar is clipped to a width scaled from the hero value against its
                     // maximum, so only that part of the full-width image shows; the HP bar is
                     // capped at 42, the full width in `hudRects`.
                     if ((barWidth = Geometry.distance(hero.hp * hudRects[i][2], hero.maxHp)) > 42) {
                        barWidth = 42;
                     }
                  } else if (i == 1) {
                     barWidth = Geometry.distance(hero.mp * hudRects[i][2], hero.maxMp);
                  } else if (i == 2) {
                     barWidth = Geometry.distance(hero.exp * hudRects[i][2], hero.maxExp);
                  }

                  graphics.setClip(hudRects[i][0], hudRects[i][1], barWidth, hudRects[i][3]);
                  graphics.drawImage(hudImages[i], hudRects[i][0], hudRects[i][1], 0);
               }
            } else if (i == 3) {
               if (state != 3) {
                  int[] digits = Geometry.digitsOf(hero.level);

                  for(int d = 0; d < digits.length; ++d) {
                     // The digit image is a strip of ten equal cells. Clipping to one cell and
                     // shifting the image left by digit × cell width shows that digit. Digits are
                     // right-aligned on the anchor: with 2 digits, 10-pixel cells and an anchor of
                     // 30, they occupy 10-20 and 20-30.
                     int digitWidth = hudImages[3].getWidth() / 10;
                     int height = hudImages[3].getHeight();
                     int x = hudRects[3][0] - (digits.length - 1 - d) * digitWidth - digitWidth;
                     int y = hudRects[3][1] - 3;
                     graphics.setClip(x, y, digitWidth, height);
                     graphics.drawImage(hudImages[3], x - digits[d] * digitWidth, y, 0);
                  }
               }
            } else if (i == 4 && hero.health > 0 && state != 3) {
               int[] digits = Geometry.digitsOf(hero.combo);

               for(int d = 0; d < digits.length; ++d) {
                  int digitWidth = hudImages[5].getWidth() / 10;
                  int height = hudImages[5].getHeight();
                  int x = hudRects[4][0] - (digits.length - 1 - d) * digitWidth - digitWidth;
                  int y = hudRects[4][1] + 4;
                  // Combo digits use the same strip method but with the second digit image, 35
                  // pixels left of their anchor and 4 below it.
                  graphics.setClip(x - 35, y, digitWidth, height);
                  graphics.drawImage(hudImages[5], x - digits[d] * digitWidth - 35, y, 0);
               }

               graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
               // Anchor 24 is TOP | RIGHT, so the combo label's right edge sits on the screen
               // edge.
               graphics.drawImage(hudImages[4], Screen.screenWidth, hudRects[4][1], 24);
            }
         }

         graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);

         for(int i = 0; i < hero.stock.length; ++i) {
            if (hero.stock[i] > 0) {
               graphics.setColor(6385012);
               // A stock slot in use shades its box from the bottom up, with height proportional
               // to the remaining stock against its maximum; the top edge is moved down by 14
               // minus that height.
               int height = Geometry.distance(hudRects[i + 5][3] * hero.stock[i], hero.maxStock[i]);
               graphics.fillRect(hudRects[i + 5][0], hudRects[i + 5][1] + (hudRects[i + 5][3] - height), hudRects[i + 5][2], height);
            }
         }

         spawnEnabled = true;
         if (level.stage >= 1 && state != 3) {
            if (level.tier == 1 && StageState.index < StageState.count(level.stage) - 1) {
               graphics.setFont(Fonts.font);
               this.textRenderer.paint(graphics, "\u51fa\u53e3\u65b9\u5411:", 147, 73, 16776960, 16711680, 17, Fonts.font);
               Rect exit;
               if ((exit = level.rect) != null) {
                  // The compass frame comes from the vertical offset to the exit, scaled by 1024
                  // relative to the measured direction value. The result falls into one of four
                  // bands, and each band is split into two frames by whether the hero is left or
                  // right of the exit centre, giving frames 0-7.
                  int distance = Geometry.directionTo(exit.x + (exit.width >> 1), exit.y + (exit.height >> 1), hero.posX, hero.posY);
                  int offset = exit.y + (exit.height >> 1) - hero.posY;
                  if (distance > 0) {
                     int sine;
                     int frame;
                     // pick one of eight compass frames from the direction to the exit
                     if ((sine = Geometry.distance(offset << 10, distance)) <= -392 && sine > -946) {
                        if (hero.posX <= exit.x + (exit.width >> 1)) {
                           frame = 1;
                        } else {
                           frame = 7;
                        }
                     } else if (sine >= -392 && sine <= 392) {
                        if (hero.posX <= exit.x + (exit.width >> 1)) {
                           frame = 2;
                        } else {
                           frame = 6;
                        }
                     } else if (sine >= 392 && sine <= 946) {
                        if (hero.posX <= exit.x + (exit.width >> 1)) {
                           frame = 3;
                        } else {
                           frame = 5;
                        }
                     } else if (hero.posY <= exit.y + (exit.height >> 1)) {
                        frame = 4;
                     } else {
                        frame = 0;
                     }

                     compass.speed.setDirection(frame, -1);
                  }
               }

               compass.speed.draw(graphics, 151, 73 + Fonts.font.getHeight() + 20);
               return;
            }

            // A `spawnType` of -2 hides the objective text. The "shop" label appears only when
            // `sawIntro` is set.
            if (level.spawnType != -2) {
               int textX = Screen.screenWidth - 4;
               graphics.setFont(Fonts.font);
               this.textRenderer.paint(graphics, "\u4efb\u52a1\u8981\u6c42:", 125, 73, 16776960, 16711680, 17, Fonts.font);
               graphics.setColor(65280);
               if (sawIntro) {
                  graphics.drawString("\u5546\u57ce", Screen.screenWidth - (Fonts.font.stringWidth("\u4eba") << 1), Screen.screenHeight - Fonts.font.getHeight(), 0);
               }

               int textY = 73 + (Fonts.font.getHeight() + 2);
               // Kill goals show a monster name indexed by `spawnType`, followed by
               // `stageScore`/`target`. This applies to tier-0 `goalType` 0 tasks and to tier-1
               // final areas.
               if (level.tier == 0 && level.goalType == 0 || level.tier == 1 && StageState.index == StageState.count(level.stage) - 1) {
                  String[] names = new String[]{"\u7ea2\u7cbe\u7075", "\u84dd\u7cbe\u7075", "\u86cb\u86cb\u602a", "\u5e7d\u7075",
                        "\u706b\u86c7", "\u9b54\u6cd5\u5e08", "\u517d\u4eba", "\u9b54\u5973", "\u517d\u738b",
                        "\u9b54\u9f99"};
                  this.textRenderer.paint(graphics, (new StringBuffer()).append(names[level.spawnType]).append(" ").append(stageScore).append("/").append(level.target).toString(), textX, textY, 16776960, 16711680, 24, Fonts.font);
                  return;
               }

               // Tier-0 collection goals instead show the item name with `spawnCount`/`target`.
               if (level.tier == 0 && level.goalType != 0) {
                  this.textRenderer.paint(graphics, (new StringBuffer()).append(ItemTable.getName(level.spawnType)).append(" ").append(spawnCount).append("/").append(level.target).toString(), textX, textY, 16776960, 16711680, 24, Fonts.font);
               }
            }
         }
      }
   }

   /**
    * Loads "/"-prefixed map data and builds the tile level from its tile file, then creates each
    * object by type: 0 a decoration, 1 an NPC, 2 a monster. All are added to `sprites`, so
    * `sprites` must exist before this runs.
    */
   private void loadStage(String mapFile) {
      MapData data = ResourceCache.loadMapData((new StringBuffer()).append("/").append(mapFile).toString());
      (map = new Level()).load((new StringBuffer()).append("/").append(data.tileFile).toString());
      map.tileLayout = data.tileLayout;

      for(int i = 0; i < data.objectCount; ++i) {
         if (data.objectTypes[i] == 0) {
            Actor decoration;
            (decoration = new Decoration((new StringBuffer()).append("/").append(data.objectFiles[i]).toString(), data.objectActions[i], -1))
                  .moveBy(data.objectPositions[i][0], data.objectPositions[i][1]);
            decoration.id = data.objectIds[i];
            sprites.addEntity(decoration);
         } else if (data.objectTypes[i] == 1) {
            Actor npc;
            (npc = new Npc((new StringBuffer()).append("/").append(data.objectFiles[i]).toString(), data.objectActions[i], -1))
                  .moveBy(data.objectPositions[i][0], data.objectPositions[i][1]);
            npc.id = data.objectIds[i];
            sprites.addEntity(npc);
         } else if (data.objectTypes[i] == 2) {
            Monster monster = new Monster((new StringBuffer()).append("/").append(data.objectFiles[i]).toString(), data.objectActions[i], -1);
            monster.setPosition(data.objectPositions[i][0], data.objectPositions[i][1], data.objectIds[i]);
            // Monster states 7, 8 and 9 replace the map id with the fixed ids 20000, 30000 and
            // 40000. The boss-phase code looks up 40000 by that id.
            if (monster.state == 7) {
               monster.id = 20000;
            } else if (monster.state == 8) {
               monster.id = 30000;
            } else if (monster.state == 9) {
               monster.id = 40000;
            }

            sprites.addEntity(monster);
            // A state-9 monster is raised to layer 20 and gets a layer-0 shadow copy with id + 1
            // and action direction + 7. Because the sort orders by layer, the shadow is drawn
            // underneath.
            if (monster.state == 9) {
               monster.layer = 20;
               String path = (new StringBuffer()).append("/").append(data.objectFiles[i]).toString();
               Monster shadow = new Monster(path, monster.speed.getDirection() + 7, -1);
               shadow.setPosition(data.objectPositions[i][0], data.objectPositions[i][1], monster.id + 1);
               shadow.layer = 0;
               sprites.addEntity(shadow);
            }
         }
      }

      // Loading trigger areas also sets `needsInit`, so the first spawn tick fills them; maps
      // without triggers leave the previous `triggers` array as it was.
      if (data.triggerCount > 0) {
         this.needsInit = true;
         triggers = new Rect[data.triggerCount];

         for(int i = 0; i < triggers.length; ++i) {
            triggers[i] = new Rect();
            triggers[i].x = data.triggerRects[i][0];
            triggers[i].y = data.triggerRects[i][1];
            triggers[i].width = data.triggerRects[i][2];
            triggers[i].height = data.triggerRects[i][3];
            System.out.println((new StringBuffer()).append("trigger[i].x=").append(triggers[i].x).append(" ")
                  .append(triggers[i].y).append(" ").append(triggers[i].width).append(" ").append(triggers[i].height).toString());
         }
      }
   }

   /**
    * Tries up to 10000 random points strictly inside the region, one pixel in from each edge, and
    * keeps the first one that is neither blocked nor out of bounds. If none is found, the entity
    * is left at the last point tried, without the final `setPosition` call.
    */
   private static void placeInArea(Monster entity, Rect region) {
      int maxTries = 0;
      int x = 0;
      int i = 10000;

      while(i > 0) {
         --i;
         x = Geometry.randomRange(region.x + 1, region.x + region.width - 1);
         int y = Geometry.randomRange(region.y + 1, region.y + region.height - 1);
         entity.moveBy(x, y);
         if (!entity.isBlocked(x, y) && !entity.isOutOfBounds()) {
            entity.setPosition(x, y, 1);
            return;
         }
      }

   }

   /**
    * Stores experience, level and the task-menu chapter state in USEDATA record 1.
    */
   public static void saveProgress() {
      ProgressRecord record = new ProgressRecord();
      record.exp = hero.exp;
      record.level = hero.level;
      record.chapter = TaskMenu.state;
      record.chapterAdvance = TaskMenu.chapterAdvance;
      RecordStorage storage = new RecordStorage("USEDATA", record);
      storage.writeTo(record, 1);
   }

   /**
    * Accepts record 1 only when record 2 holds the flag value 2. The hero's level and experience
    * are restored, hp is refilled, and the maxima are recomputed from the new level. The chapter
    * is restored only during state-0 setup.
    */
   private static void loadProgress() {
      ValueRecord flag = (ValueRecord)(new RecordStorage("USEDATA", new ValueRecord())).readFrom(2);
      ProgressRecord progress;
      if ((progress = (ProgressRecord)(new RecordStorage("USEDATA", new ProgressRecord())).readFrom(1)) != null && flag != null && flag.value == 2) {
         hero.level = progress.level;
         hero.setExp(progress.exp);
         hero.maxHp = hero.getHp();
         hero.setHp(hero.maxHp);
         hero.maxHp = hero.getMaxHp();
         hero.maxExp = hero.getMaxExp();
         if (state == 0) {
            TaskMenu.state = progress.chapter;
            TaskMenu.chapterAdvance = progress.chapterAdvance;
         }
      }

   }

   /**
    * Stores tuning data, items and skill data in USEDATA record 3, with the current money kept in
    * the `recordId` field.
    */
   public static void saveInventory() {
      SaveRecord record = new SaveRecord();
      record.payload = Tuning.instance;
      record.items = Tuning.items;
      record.slot = Tuning.skillPoints;
      record.extras = Tuning.skillLevels;
      record.recordId = Tuning.getMoney();
      RecordStorage storage = new RecordStorage("USEDATA", record);
      storage.writeTo(record, 3);
   }

   /**
    * Accepts record 3 only under the same flag check as `loadProgress`. The saved payload is
    * copied into the existing `Tuning.instance` array, so it must be at least that long, and
    * `Tuning.reset()` then applies it. Money, items and skill data are replaced after that.
    */
   public static void loadInventory() {
      ValueRecord flag = (ValueRecord)(new RecordStorage("USEDATA", new ValueRecord())).readFrom(2);
      SaveRecord saved = (SaveRecord)(new RecordStorage("USEDATA", new SaveRecord())).readFrom(3);
      if (saved != null && flag != null && flag.value == 2) {
         if (saved.payload != null) {
            System.arraycopy(saved.payload, 0, Tuning.instance, 0, Tuning.instance.length);
            Tuning.reset();
         }

         Tuning.setMoney(saved.recordId);
         game.inventory.addItem((byte)1, 0);
         if (saved.items != null) {
            Tuning.items.removeAllElements();
            Tuning.items = saved.items;
         }

         Tuning.skillPoints = saved.slot;
         if (saved.extras != null) {
            Tuning.skillLevels = saved.extras;
         }
      }

   }
}
