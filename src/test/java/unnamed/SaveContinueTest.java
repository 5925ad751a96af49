package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saving through the game's own save points and reading the save back, on one game instance in
 * name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveContinueTest {

    @Test
    public void a_stateSavedInBattleIsReadBackThroughContinue() throws Exception {
        Host.start();
        final GameController game = Host.game();
        TaskBattleTest.continueToTown(game);
        TaskBattleTest.startSideTask(game);
        // entering a battle sets the save flag that lets 继续游戏 load the progress
        assertEquals(2, Host.saveFlag().value);

        // a changed state: the hero gains levels, money, an item, a gem, skill levels, the board
        // a task level
        Player hero = GameScreen.player;
        hero.setExp(hero.exp + 3 * hero.computeCost());
        GameMenuScreen.setMoney(7777);
        game.gameMenuScreen.addItem((byte) 5, 3);
        GameMenuScreen.selectedSkillIds.addElement(new Integer(4));
        GameMenuScreen.skillLevels[2] = 2;
        TaskScreen.level = 3;
        int level = hero.direction;
        int exp = hero.exp;
        // 回飞空艇 saves it
        Host.key(Host.SOFT_LEFT);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.awaitTown(game);
        assertEquals(level, GameScreen.player.direction);
        byte[] items = (byte[]) GameMenuScreen.itemCounts.clone();
        Vector gems = (Vector) GameMenuScreen.selectedSkillIds.clone();
        int[] skills = (int[]) GameMenuScreen.skillLevels.clone();
        int points = GameMenuScreen.skillPoints;
        assertEquals(3, items[5]);

        // 退出 from the town's menu goes back to the title, which offers 继续游戏
        Host.key(Host.SOFT_LEFT);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.awaitTitle(game);
        assertEquals(1, Host.intField(game.currentScreen, "cursor"));
        // 开始游戏 asks before the save is dropped; the bag in memory is already a new game's
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertEquals(5, Host.intField(game.currentScreen, "stage"));
        assertEquals(5000, GameMenuScreen.getMoney());
        assertEquals(1, TaskScreen.level);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(1, Host.intField(game.currentScreen, "stage"));
        assertEquals(2, Host.saveFlag().value);

        // 继续游戏 reads the save back
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.awaitTown(game);
        assertEquals(level, GameScreen.player.direction);
        assertEquals(exp, GameScreen.player.exp);
        assertEquals(GameScreen.player.computeCost(), GameScreen.player.cooldown);
        assertEquals(7777, GameMenuScreen.getMoney());
        assertArrayEquals(items, GameMenuScreen.itemCounts);
        assertEquals(gems, GameMenuScreen.selectedSkillIds);
        assertArrayEquals(skills, GameMenuScreen.skillLevels);
        assertEquals(points, GameMenuScreen.skillPoints);
        assertEquals(3, TaskScreen.level);
    }

    @Test
    public void b_newGameConfirmedOverTheSaveStartsAfresh() throws Exception {
        final GameController game = Host.game();
        Host.key(Host.SOFT_LEFT);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.awaitTitle(game);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertEquals(5, Host.intField(game.currentScreen, "stage"));
        Host.key(Host.SOFT_LEFT);
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return game.currentScreen instanceof GameScreen && game.mode == 1 && GameScreen.state == 4; }
        }));
        // skip the prologue, end the fight (the dragon down to 40%) and ride the airship to the town
        Host.key(Host.SOFT_RIGHT);
        Sprite dragon = GameScreen.layers.find(40000);
        dragon.setClipX(dragon.maxClipX * 40 / 100);
        assertTrue(Host.await(60000, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 0 && game.mode == 1 && game.currentScreen instanceof GameScreen; }
        }));
        // the old progress is no longer loaded
        assertEquals(1, Host.saveFlag().value);
        assertEquals(1, GameScreen.player.direction);
        assertEquals(0, GameScreen.player.exp);
        assertEquals(5000, GameMenuScreen.getMoney());
        assertEquals(0, GameMenuScreen.selectedSkillIds.size());
        assertEquals(1, TaskScreen.level);
    }
}
