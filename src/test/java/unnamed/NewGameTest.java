package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.kelen.main.GMidlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new game from the title: the prologue, the fight against the dragon, the airship, then the
 * airship town with its four NPC screens. The methods run in name order on one game instance:
 * each one starts where the previous one left the game (the town, from b_ on).
 * The fight runs the shipped /1.sc: slots 0-1 setShow 40000/40001, 2-7 waitTime, 8 never runs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NewGameTest {

    @Test
    public void a_newGameRunsPrologueFightAndAirshipIntoTheTownWhereTheAlchemistOpensHisScreen() throws Exception {
        Host.start();
        final GameController game = Host.game();
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return Host.intField(game.currentScreen, "stage") == 2; }
        }));
        Host.hold(Host.SOFT_LEFT, new Host.Condition() {
            public boolean holds() { return game.currentScreen instanceof MenuScreen; }
        });
        Host.awaitTitle(game);
        assertEquals(0, Host.intField(game.currentScreen, "cursor"));
        assertNull(Host.saveFlag());
        // 开始游戏: the prologue text over the dragon, hidden until the fight
        Host.hold(Host.FIRE, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.gameScreen; }
        });
        awaitPrologue(game);
        assertTrue(((TextScroller) Host.field(game.gameScreen, "dialogText")).lineCount > 0);
        final Sprite dragon = GameScreen.layers.find(40000);
        final Sprite tail = GameScreen.layers.find(40001);
        assertEquals(10500, dragon.maxClipX);
        assertFalse(dragon.visible || tail.visible);
        // 跳过: the fight's script /1 shows the dragon pair, and the hero's blow hurts it
        Host.hold(Host.SOFT_RIGHT, new Host.Condition() {
            public boolean holds() { return GameScreen.state != 4; }
        });
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return dragon.visible && tail.visible; }
        }));
        GameScreen.player.setPosition(120, 170);
        Host.hold(Host.FIRE, new Host.Condition() {
            public boolean holds() { return dragon.clipX < dragon.maxClipX; }
        });
        assertEquals(3, GameScreen.state);
        GameScreen.player.setPosition(117, 272);
        // 40% of its hp ends the fight: /23 runs and the airship follows
        dragon.setClipX(dragon.maxClipX * 40 / 100);
        assertTrue(Host.await(3000, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 5; }
        }));
        Host.awaitTown(game);
        // the save flag the airship wrote, the town scene n00 with its NPCs as frames 3-6
        assertEquals(1, Host.saveFlag().value);
        assertEquals(3, game.menuScreen.stageState);
        int npcs = 0;
        for (ListNode n = GameScreen.layers.active.head; n != null; n = n.next) {
            if (n.entity instanceof SimpleSprite && n.entity.frame >= 3 && n.entity.frame <= 6) {
                npcs++;
            }
        }
        assertEquals(4, npcs);
        assertEquals(115, GameScreen.player.posX);
        assertEquals(228, GameScreen.player.posY);
        // walk to the 炼金师 at (48, 160) and talk to him
        Host.hold(Host.LEFT, new Host.Condition() {
            public boolean holds() { return GameScreen.player.posX <= 55; }
        });
        Host.hold(Host.UP, new Host.Condition() {
            public boolean holds() { return GameScreen.player.posY <= 190; }
        });
        Host.hold(Host.FIRE, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.fusionMenu; }
        });
        Host.hold(Host.SOFT_RIGHT, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.gameScreen; }
        });
        assertEquals(0, GameScreen.state);
    }

    @Test
    public void b_eachWalkingKeyMovesThePlayerItsWayAndTheCameraFollows() throws Exception {
        final Player hero = GameScreen.player;
        Camera camera = GameScreen.viewport;
        // UP/2, DOWN/8, LEFT/4, RIGHT/6 and the step each must make
        int[][] keys = {{Host.UP, 0, -1}, {'2', 0, -1}, {Host.DOWN, 0, 1}, {'8', 0, 1},
            {Host.LEFT, -1, 0}, {'4', -1, 0}, {Host.RIGHT, 1, 0}, {'6', 1, 0}};
        hero.setPosition(160, 200);
        for (int i = 0; i < keys.length; i++) {
            final int x = hero.posX;
            final int y = hero.posY;
            Host.hold(keys[i][0], new Host.Condition() {
                public boolean holds() { return Math.abs(hero.posX - x) + Math.abs(hero.posY - y) >= 16; }
            });
            String key = "key " + keys[i][0];
            assertEquals(key, Integer.signum(keys[i][1]), Integer.signum(hero.posX - x));
            assertEquals(key, Integer.signum(keys[i][2]), Integer.signum(hero.posY - y));
            // the view stays centred on the player inside the 320x384 map
            assertEquals(key, Math.max(0, Math.min(80, hero.posX - 120)), camera.x);
            assertEquals(key, Math.max(0, Math.min(64, hero.posY - 160)), camera.y);
        }
    }

    @Test
    public void c_aBlockedTileAndTheMapEdgeStopThePlayer() throws Exception {
        final Player hero = GameScreen.player;
        TileMap map = GameScreen.tileMap;
        // the tile (5, 6) above the player is blocked: his centre (8 px above his feet) stops below it
        hero.setPosition(160, 260);
        map.blockMap[6][5] = 1;
        push(Host.UP, new Host.Condition() {
            public boolean holds() { return hero.posY <= 236; }
        });
        map.blockMap[6][5] = 0;
        assertEquals(236, hero.posY);
        // the left edge: he stops a step short of it, not clamped onto it
        hero.setPosition(163, 260);
        push(Host.LEFT, new Host.Condition() {
            public boolean holds() { return hero.posX < 8; }
        });
        assertEquals(3, hero.posX);
    }

    @Test
    public void d_eachNpcOpensItsScreenAndTheRightSoftKeyReturnsToTheTown() throws Exception {
        final GameController game = Host.game();
        final Player hero = GameScreen.player;
        // 炼金师, 商人, 武器匠, 情报官 (town objects 3-6) and their screens
        int[][] at = {{48, 160}, {272, 160}, {48, 320}, {272, 320}};
        Screen[] screens = {game.fusionMenu, game.shopScreen, game.inlayMenu, game.taskScreen};
        for (int i = 0; i < at.length; i++) {
            // walk up to the NPC from below, then talk
            hero.setPosition(at[i][0], at[i][1] + 48);
            final int npcY = at[i][1];
            Host.hold(Host.UP, new Host.Condition() {
                public boolean holds() { return hero.posY <= npcY + 24; }
            });
            assertTrue(hero.posY >= npcY + 16);
            Host.hold(Host.FIRE, new Host.Condition() {
                public boolean holds() { return game.currentScreen != game.gameScreen; }
            });
            assertSame("npc " + (i + 3), screens[i], game.currentScreen);
            Host.hold(Host.SOFT_RIGHT, new Host.Condition() {
                public boolean holds() { return game.currentScreen == game.gameScreen; }
            });
            assertEquals(0, GameScreen.state);
        }
    }

    @Test
    public void e_softKeysOpenTheMenuButNoPurchaseMenuBeforeActivation() throws Exception {
        final GameController game = Host.game();
        assertFalse(GameScreen.shopOpened);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(0, GameScreen.state);
        Host.hold(Host.SOFT_LEFT, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.gameMenuScreen; }
        });
        Host.hold(Host.SOFT_RIGHT, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.gameScreen; }
        });
        assertEquals(0, GameScreen.state);
    }

    @Test
    public void f_theDragonsHpBandsEachReleaseTheScriptOnceAndTheHerosFallEndsTheFight() throws Exception {
        final GameController game = Host.game();
        // 退出 in the menu leads to the title; 开始游戏 asks first, as a save exists
        Host.hold(Host.SOFT_LEFT, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.gameMenuScreen; }
        });
        Host.hold(Host.UP, new Host.Condition() {
            public boolean holds() { return Host.intField(game.gameMenuScreen, "mainCursor") == 5; }
        });
        Host.hold(Host.FIRE, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.menuScreen; }
        });
        Host.awaitTitle(game);
        Host.hold(Host.UP, new Host.Condition() {
            public boolean holds() { return Host.intField(game.menuScreen, "cursor") == 0; }
        });
        Host.hold(Host.FIRE, new Host.Condition() {
            public boolean holds() { return Host.intField(game.menuScreen, "stage") == 5; }
        });
        Host.hold(Host.SOFT_LEFT, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.gameScreen; }
        });
        awaitPrologue(game);
        Host.hold(Host.SOFT_RIGHT, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 3; }
        });
        final ParamTable fight = (ParamTable) Director.pendingScripts.elementAt(0);
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return fight.index == 3; }
        }));
        Sprite dragon = GameScreen.layers.find(40000);
        int[] percent = {85, 84, 75, 65, 55, 45};
        int[] index = {4, 4, 5, 6, 7, 8};
        for (int i = 0; i < percent.length; i++) {
            dragon.setClipX(dragon.maxClipX * percent[i] / 100);
            final int expected = index[i];
            assertTrue(Host.await(3000, new Host.Condition() {
                public boolean holds() { return fight.index == expected; }
            }));
            Thread.sleep(500);
            assertEquals(percent[i] + "%", expected, fight.index);
            assertEquals(3, GameScreen.state);
        }
        // the hero falls to the dragon's blow, no potion left: /23 runs and the airship follows
        game.gameMenuScreen.removeItem((byte) 12, GameMenuScreen.getItemCount((byte) 12));
        game.gameMenuScreen.removeItem((byte) 13, GameMenuScreen.getItemCount((byte) 13));
        GameScreen.player.setClipX(1);
        GameScreen.player.setPosition(120, 170);
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 5; }
        }));
        assertFalse(Director.pendingScripts.contains(fight));
        Host.awaitTown(game);
    }

    private static void awaitPrologue(final GameController game) throws InterruptedException {
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return game.currentScreen == game.gameScreen && game.mode == 1; }
        }));
        assertEquals(4, GameScreen.state);
    }

    /** Holds a key until the condition holds and half a second longer, then lets it go. */
    private static void push(int code, Host.Condition until) throws InterruptedException {
        GMidlet.instance.gcanvas.keyPressed(code);
        assertTrue(Host.await(5000, until));
        Thread.sleep(500);
        GMidlet.instance.gcanvas.keyReleased(code);
        Thread.sleep(150);
    }
}
