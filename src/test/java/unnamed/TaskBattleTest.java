package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kelen.main.GMidlet;

import java.util.Arrays;
import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The task board, battles, losing and winning on one game instance, in name order: the losses
 * come first because after the first won task a new task asks for the activation purchase, which
 * the billing stand-in never pays.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TaskBattleTest {

    @Test
    public void a_fallingOrFlyingBackToTheAirshipFailsTheTask() throws Exception {
        Host.start();
        final GameController game = Host.game();
        continueToTown(game);
        int money = GameMenuScreen.getMoney();

        // the hero falls: no potion left, one hit from an enemy he walks into
        startSideTask(game);
        int potions12 = GameMenuScreen.getItemCount((byte) 12);
        int potions13 = GameMenuScreen.getItemCount((byte) 13);
        game.gameMenuScreen.removeItem((byte) 12, potions12);
        game.gameMenuScreen.removeItem((byte) 13, potions13);
        GameScreen.player.setClipX(1);
        Enemy enemy = liveEnemy(new Vector());
        for (int i = 0; i < 10 && GameScreen.state == 1; i++) {
            walkTo(enemy);
        }
        assertTrue(Host.await(5000, new Host.Condition() {
            public boolean holds() { return GameScreen.state != 1; }
        }));
        // no activation yet, so no revive is offered: the task fails at once
        assertSame(GMidlet.instance.gcanvas, GMidlet.display.getCurrent());
        assertEquals(-2, PlayerData.getInstance().selectedIndex);
        Host.awaitTown(game);
        assertEquals(0, MapLoader.taskIndex);
        assertEquals(GameScreen.player.maxClipX, GameScreen.player.clipX);

        // 回飞空艇 from the menu after a kill: the task fails, the kill's exp and the bag are kept
        startSideTask(game);
        game.gameMenuScreen.addItem((byte) 12, potions12);
        game.gameMenuScreen.addItem((byte) 13, potions13);
        killOne();
        Host.key(Host.SOFT_LEFT);
        assertSame(game.gameMenuScreen, game.currentScreen);
        // read with the battle paused: the kill may have dropped a potion that the hero picked up
        final int level = GameScreen.player.direction;
        final int exp = GameScreen.player.exp;
        potions12 = GameMenuScreen.getItemCount((byte) 12);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.awaitTown(game);
        assertEquals(-2, PlayerData.getInstance().selectedIndex);
        assertEquals(level, GameScreen.player.direction);
        assertEquals(exp, GameScreen.player.exp);
        assertEquals(potions12, GameMenuScreen.getItemCount((byte) 12));

        assertEquals(0, GameScreen.taskCount);
        assertEquals(money, GameMenuScreen.getMoney());
    }

    @Test
    public void b_mainTaskAboveTheHerosLevelIsRefused() throws Exception {
        final GameController game = Host.game();
        // as a finished main task leaves it: the board moves to the next main task
        TaskScreen.pendingAdvance = true;
        Host.openTaskBoard(game);
        assertEquals(2, TaskScreen.level);
        assertEquals(43, taskIds(game)[0]);
        assertTrue(GameScreen.player.direction < SpawnTable.tasks[42].placeX);
        // the cursor stays where the last visit left it
        while (Host.intField(game.taskScreen, "cursor") != 0) {
            Host.key(Host.UP);
        }
        Host.key(Host.FIRE);
        assertEquals(0, Host.intField(game.taskScreen, "state"));
        Host.key(Host.SOFT_RIGHT);
        Host.awaitTown(game);
    }

    @Test
    public void c_sideTaskFromTheBoardIsWonByKillsAndPaidInTown() throws Exception {
        final GameController game = Host.game();
        int money = GameMenuScreen.getMoney();
        Host.openTaskBoard(game);
        // the main task of the board's level and four side tasks of the level's table
        int[] ids = taskIds(game);
        assertEquals(41 + TaskScreen.level, ids[0]);
        int[] table = SpawnTable.getInstance().groupIds[TaskScreen.level - 1];
        for (int i = 1; i < ids.length; i++) {
            assertTrue(contains(table, ids[i]));
        }
        Host.key(Host.DOWN);
        final int id = ids[Host.intField(game.taskScreen, "cursor")];
        Host.key(Host.FIRE);
        int target = 5 + (GameScreen.player.direction >> 1);
        String text = detailText(game);
        assertTrue(text, text.contains("猎杀" + target));
        assertTrue(text, text.contains("任务奖励金钱：" + SpawnTable.getTaskRewardMoney(id)));
        assertTrue(text, text.contains("任务奖励经验：" + SpawnTable.getInstance().getTaskRewardExp(id)));
        // without a map group the task does not start, and the board still answers
        byte group = SpawnTable.tasks[id - 1].kind;
        SpawnTable.tasks[id - 1].kind = -1;
        Host.key(Host.FIRE);
        assertEquals(1, Host.intField(game.taskScreen, "state"));
        SpawnTable.tasks[id - 1].kind = group;
        Host.key(Host.FIRE);
        awaitBattle(game);

        // started on one of its maps, at one of that map's start areas
        PlayerData task = PlayerData.getInstance();
        assertEquals(id, task.selectedIndex);
        assertEquals(target, task.targetCount);
        assertTrue(Arrays.asList(SpawnTable.getInstance().groupNames[SpawnTable.tasks[id - 1].kind]).contains(task.label));
        boolean area = false;
        for (int i = 0; i < MapRegistry.areas.length; i++) {
            MapArea a = MapRegistry.areas[i];
            area |= a.name.equals(task.label) && a.x == task.startBox.x && a.y == task.startBox.y;
        }
        assertTrue(area);

        // each kill counts and gives exp until the target is reached and the task is won
        Player hero = GameScreen.player;
        while (GameScreen.killCount < target && task.selectedIndex == id) {
            int level = hero.direction;
            int exp = hero.exp;
            killOne();
            assertTrue(hero.direction > level || hero.exp > exp);
        }
        assertTrue(Host.await(3000, new Host.Condition() {
            public boolean holds() { return GameScreen.state != 1; }
        }));
        assertEquals(-1, task.selectedIndex);
        int level = hero.direction;
        int exp = hero.exp;
        int cost = hero.computeCost();
        Host.awaitTown(game);

        // settled in town: the rewards paid, the task counted and saved
        assertEquals(1, GameScreen.taskCount);
        assertEquals(money + SpawnTable.getTaskRewardMoney(id), GameMenuScreen.getMoney());
        exp += SpawnTable.getInstance().getTaskRewardExp(id);
        if (exp >= cost) {
            exp -= cost;
            level++;
        }
        assertEquals(level, GameScreen.player.direction);
        assertEquals(exp, GameScreen.player.exp);
        PlayerSnapshot saved = (PlayerSnapshot) new DataTransfer("USEDATA", new PlayerSnapshot()).receive(1);
        assertEquals(level, saved.level);
        assertEquals(exp, saved.exp);
        InventoryData bag = (InventoryData) new DataTransfer("USEDATA", new InventoryData()).receive(3);
        assertEquals(GameMenuScreen.getMoney(), bag.money);
        // the count is kept in the "ZL" record the game reads when it starts
        GameScreen.taskCount = 0;
        GameScreen.loadRecord();
        assertEquals(1, GameScreen.taskCount);
        assertFalse(GameScreen.shopOpened);
    }

    /** Continues from a save made at the end of the prologue (flag 1: no progress to load). */
    static void continueToTown(final GameController game) throws InterruptedException {
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return Host.intField(game.currentScreen, "stage") == 2; }
        }));
        Request flag = new Request();
        flag.value = 1;
        new DataTransfer("USEDATA", flag).send(flag, 2);
        Host.key(Host.SOFT_RIGHT);
        Host.continueToTown(game);
    }

    static void awaitBattle(final GameController game) throws InterruptedException {
        assertTrue(Host.await(30000, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 1 && game.mode == 1 && game.currentScreen instanceof GameScreen; }
        }));
        Host.awaitHeroReady();
    }

    /** The first side task of the board, accepted. */
    static void startSideTask(GameController game) throws InterruptedException {
        Host.openTaskBoard(game);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        awaitBattle(game);
    }

    /**
     * The enemy of the task's kind (only those count) nearest to the hero, but for those tried
     * five times already, waiting for one to spawn; none once the battle is over.
     */
    static Enemy liveEnemy(final Vector tried) throws InterruptedException {
        final Enemy[] found = new Enemy[1];
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() {
                if (GameScreen.state != 1) {
                    return true;
                }
                int best = Integer.MAX_VALUE;
                for (ListNode n = GameScreen.layers.active.head; n != null; n = n.next) {
                    Sprite e = n.entity;
                    int d = Math.abs(e.posX - GameScreen.player.posX) + Math.abs(e.posY - GameScreen.player.posY);
                    int tries = 0;
                    for (int i = 0; i < tried.size(); i++) {
                        tries += tried.elementAt(i) == e ? 1 : 0;
                    }
                    if (e instanceof Enemy && e.visible && e.clipX > 0 && e.kind == PlayerData.getInstance().activeItemId && d < best && tries < 5) {
                        found[0] = (Enemy) e;
                        best = d;
                    }
                }
                return found[0] != null;
            }
        }));
        return found[0];
    }

    /**
     * Puts the hero on the nearest enemy (walls, and the hit boxes that the placeholder art gives
     * every effect, could stop him walking there) and attacks it; its HP is set low just before
     * the blow, so one blow ends it. One that five tries have not hit is left.
     */
    static void killOne() throws InterruptedException {
        final int kills = GameScreen.killCount;
        Vector tried = new Vector();
        for (int i = 0; i < 30 && GameScreen.killCount == kills && GameScreen.state == 1; i++) {
            final Enemy enemy = liveEnemy(tried);
            if (enemy == null) {
                break;
            }
            tried.addElement(enemy);
            // the hero is kept from falling: that path is a_'s
            GameScreen.player.setClipX(GameScreen.player.maxClipX);
            GameScreen.player.setPosition(enemy.posX, enemy.posY);
            int hp = enemy.clipX;
            enemy.setClipX(1);
            Host.key(Host.FIRE);
            // the blow lands a few frames after the key; the kill counts a little later still
            if (Host.await(1000, new Host.Condition() {
                public boolean holds() { return enemy.clipX == 0; }
            })) {
                Host.await(3000, new Host.Condition() {
                    public boolean holds() { return GameScreen.killCount > kills; }
                });
            } else if (enemy.clipX == 1) {
                // missed: no enemy is left for a stray blow to end later
                enemy.setClipX(hp);
            }
        }
        // the last kill wins the task, and the town it leads to counts kills from 0 again
        assertTrue(GameScreen.killCount > kills || PlayerData.getInstance().selectedIndex == -1);
    }

    /** Walks towards the enemy along one axis at a time; an enemy in the way may stop him. */
    static void walkTo(final Sprite s) throws InterruptedException {
        final Player hero = GameScreen.player;
        final boolean across = Math.abs(s.posX - hero.posX) >= 12;
        int code = across ? (s.posX > hero.posX ? Host.RIGHT : Host.LEFT) : (s.posY > hero.posY ? Host.DOWN : Host.UP);
        GMidlet.instance.gcanvas.keyPressed(code);
        Host.await(1500, new Host.Condition() {
            public boolean holds() {
                return Math.abs(across ? s.posX - hero.posX : s.posY - hero.posY) < 12 || s.clipX == 0 || GameScreen.state != 1;
            }
        });
        GMidlet.instance.gcanvas.keyReleased(code);
        Thread.sleep(150);
    }

    private static int[] taskIds(GameController game) {
        return (int[]) Host.field(game.taskScreen, "taskIds");
    }

    private static String detailText(GameController game) {
        StringBuffer b = new StringBuffer();
        String[] lines = (String[]) Host.field(Host.field(game.taskScreen, "taskPanel"), "lines");
        for (int i = 0; i < lines.length; i++) {
            b.append(lines[i]).append('\n');
        }
        return b.toString();
    }

    private static boolean contains(int[] values, int v) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == v) {
                return true;
            }
        }
        return false;
    }
}
