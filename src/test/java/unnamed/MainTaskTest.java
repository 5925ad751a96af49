package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Main task 48 from the task board: its first stage's exit leads to its last stage, where script
 * /17 shows the dragon pair, the stage's only enemy, and a kill of the hunted 魔龙 wins the task.
 */
public class MainTaskTest {

    @Test
    public void task48sLastStageShowsTheDragonAndKillingItWinsTheTask() throws Exception {
        Host.start();
        final GameController game = Host.game();
        TaskBattleTest.continueToTown(game);
        // as a save after six main tasks at level 7 leaves it
        TaskScreen.level = 7;
        GameScreen.player.direction = 7;
        Host.openTaskBoard(game);
        assertEquals(48, ((int[]) Host.field(game.taskScreen, "taskIds"))[0]);
        while (Host.intField(game.taskScreen, "cursor") != 0) {
            Host.key(Host.UP);
        }
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        TaskBattleTest.awaitBattle(game);
        assertEquals(0, MapLoader.taskIndex);
        // the first stage's exit box (256, 320, 32 x 32)
        Host.hold(Host.DOWN, new Host.Condition() {
            public boolean holds() { return GameScreen.player.posY >= 330; }
        });
        Host.hold(Host.RIGHT, new Host.Condition() {
            public boolean holds() { return MapLoader.taskIndex == 1; }
        });
        TaskBattleTest.awaitBattle(game);
        final Sprite dragon = GameScreen.layers.find(40000);
        final Sprite tail = GameScreen.layers.find(40001);
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return dragon.visible && tail.visible; }
        }));
        assertEquals(1, PlayerData.getInstance().targetCount);
        // the hero strikes it from beside it; its hp is set low before the blow
        GameScreen.player.setPosition(120, 170);
        dragon.setClipX(1);
        Host.hold(Host.FIRE, new Host.Condition() {
            public boolean holds() { return dragon.clipX == 0; }
        });
        // the kill wins the task: paid in town, and the board moves on to the next main task
        Host.awaitTown(game);
        assertEquals(1, GameScreen.taskCount);
        assertTrue(TaskScreen.pendingAdvance);
    }
}
