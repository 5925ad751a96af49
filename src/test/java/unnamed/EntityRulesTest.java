package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The task and stage tables as shipped (tools/make_resources.py), the hero's level-up through exp,
 * and the contact damage between the hero and an enemy. The emulator runs the game (it waits on
 * its splash screen) so images and animations load.
 */
public class EntityRulesTest {

    @BeforeClass
    public static void startHost() throws Exception {
        Host.start();
    }

    @Test
    public void taskRecordsReadFromTheTaskFile() {
        SpawnTable table = SpawnTable.getInstance();
        // main task 42: level 1 required, 100 money, 50 exp, kill target kind 0
        assertEquals("T42", SpawnTable.getTaskTitle(42));
        assertEquals(1, SpawnTable.getLineType(42));
        assertEquals(0, SpawnTable.getTaskType(42));
        assertEquals(100, SpawnTable.getTaskRewardMoney(42));
        assertEquals(50, table.getTaskRewardExp(42));
        assertEquals(0, SpawnTable.tasks[42 - 1].cost);
        assertEquals(1, SpawnTable.tasks[42 - 1].placeX);
        assertEquals(7, SpawnTable.tasks[48 - 1].placeX);
        assertEquals("猎杀", SpawnTable.getTaskTarget(42));
        // side task 5: map group (5 - 1) % 3, one spawn draw of kind 0
        assertEquals("T5", SpawnTable.getTaskTitle(5));
        assertEquals(0, SpawnTable.getLineType(5));
        assertEquals(1, SpawnTable.tasks[5 - 1].kind);
        assertEquals(1, table.getRandomItems(5).length);
        assertEquals(0, table.getRandomItems(5)[0]);
        assertEquals(-10, SpawnTable.getTaskType(0));
    }

    @Test
    public void mainTaskStagesFromTheStageFile() {
        SpawnTable.getInstance();
        MapLoader.taskIndex = 0;
        assertEquals(1, MapLoader.countTasks(42));
        StagePoint first = MapLoader.getCurrentTask(42);
        assertEquals(100, first.taskType);
        assertEquals("s03", first.name);
        assertEquals(64, first.x);
        assertEquals(64, first.y);
        assertEquals(256, first.endX);
        assertEquals(320, first.endY);
        assertEquals(32, first.endW);
        assertEquals(32, first.endH);
        assertEquals(0, first.facing);
        assertEquals("s36", MapLoader.getCurrentTask(48).name);
        // no stages for a side task, and none past the last one
        assertEquals(0, MapLoader.countTasks(5));
        MapLoader.taskIndex = 1;
        assertNull(MapLoader.getCurrentTask(42));
        MapLoader.taskIndex = 0;
    }

    @Test
    public void expRaisesTheLevelRefillsHpAndGrantsASkillPointEveryThirdLevel() {
        Player hero = new Player("/D00", 0, -1);
        hero.setup(115, 228, 1, -1);
        assertEquals(1, hero.direction);
        assertEquals(525, hero.maxClipX);
        assertEquals(110, hero.cooldown);
        hero.setClipX(100);
        int points = GameMenuScreen.skillPoints;
        // levels 1 -> 2 cost 110, 2 -> 3 cost 118; 5 are left over
        hero.setExp(110 + 118 + 5);
        assertEquals(3, hero.direction);
        assertEquals(5, hero.exp);
        assertEquals(575, hero.maxClipX);
        assertEquals(575, hero.clipX);
        assertEquals(218, hero.maxY);
        assertEquals(points + 1, GameMenuScreen.skillPoints);
        // short of the next level's cost nothing changes but the exp
        hero.setExp(124);
        assertEquals(3, hero.direction);
        assertEquals(124, hero.exp);
        assertEquals(points + 1, GameMenuScreen.skillPoints);
    }

    @Test
    public void heroAndEnemyHurtEachOtherOnContact() {
        Enemy enemy = battleScene("/F03");
        Player hero = GameScreen.player;
        assertEquals(3, enemy.kind);
        assertEquals(630, enemy.maxClipX);
        assertEquals(630, enemy.clipX);

        // the fire key's attack (16 + facing): 103 * 110% + 40 - reach (1 * 50 + 20) = 83
        hero.animator.play(16 + hero.animator.actionIndex, 1);
        hero.update();
        assertEquals(630 - 83, enemy.clipX);
        assertEquals(12, enemy.animator.actionIndex - enemy.direction);
        assertEquals(1, hero.kills);

        // the enemy's touch, while he faces down: damage 25 grown 3% at level 1
        hero.health = 0;
        enemy.update();
        assertEquals(525 - 25, hero.clipX);
        // he turns right, to the enemy, and is pushed away from it
        assertEquals(3, hero.health);
        assertEquals(8, hero.animator.actionIndex - hero.health);
        assertTrue(hero.velocityX < 0);
    }

    @Test
    public void skillBlowsPushAlongTheLineFromTheirStartAndTurnTheHeroToTheirStart() {
        Enemy enemy = battleScene("/F00");
        Player hero = GameScreen.player;
        // a skill's effect set off 30 px above the enemy strikes it from beside it
        Monster blow = new Monster("/E00", 11, 1, 110, 70, 110, 70);
        blow.setPosition(118, 100);
        GameScreen.layers.add(blow);
        blow.update();
        assertEquals(0, enemy.velocityX);
        assertEquals(4096, enemy.velocityY);

        // a shot from below strikes the hero facing right: he turns down, to where it came from
        hero.health = 3;
        Monster shot = new Monster("/E00", 19, 1, 100, 160, 100, 160);
        shot.setPosition(100, 100);
        GameScreen.layers.add(shot);
        shot.update();
        assertTrue(hero.clipX < hero.maxClipX);
        assertEquals(0, hero.health);
    }

    /** A battle scene as GameScreen builds one: the hero at (100, 100), the enemy at (110, 100). */
    private static Enemy battleScene(String enemyFile) {
        GameScreen.viewport = new Camera();
        GameScreen.viewport.setBounds(0, 0, ScreenSize.width, ScreenSize.height);
        GameScreen.layers = new EntityList(GameScreen.viewport);
        GameScreen.tileMap = new TileMap();
        GameScreen.tileMap.load("/map0");
        GameScreen.player = new Player("/D00", 0, -1);
        GameScreen.player.setup(100, 100, 3, -1);
        GameScreen.layers.add(GameScreen.player);
        Enemy enemy = new Enemy(enemyFile, 0, -1);
        enemy.spawnAt(110, 100, 1);
        GameScreen.layers.add(enemy);
        return enemy;
    }
}
