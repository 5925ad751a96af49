package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.kelen.main.GMidlet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The purchase screen and its four callers. The SMS billing stand-in answers unpaid, so every
 * prompt ends unpaid when refused by its left soft key; the one paid outcome is set by this test
 * while the game waits for the answer. The methods run in name order on one game instance: each
 * one starts where the previous one left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {
    private static final int PURCHASE_LEFT_SOFT = -6, PURCHASE_RIGHT_SOFT = -7;

    @Test
    public void a_purchaseScreenRefusedEndsUnpaidAndHandsTheDisplayBack() throws Exception {
        Host.start();
        final GameController game = Host.game();
        Host.toTitle(game);
        // built as TaskScreen builds its activation prompt
        MenuCanvas prompt = new MenuCanvas(GMidlet.instance, GMidlet.display, GMidlet.instance.gcanvas, 1, 4,
                PromoData.promoTexts[0], 4, 0, -21, -22, "A*3GGOT", "1");
        GMidlet.display.setCurrent(prompt);
        prompt.start2();
        assertEquals(-1, MenuCanvas.result);
        assertTrue(awaitCurrent(prompt));
        // 点播: the order is sent and fails, 确定 goes back to the order page
        press(prompt, PURCHASE_LEFT_SOFT);
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return promptState() == 7; }
        }));
        press(prompt, PURCHASE_LEFT_SOFT);
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return promptState() == 2; }
        }));
        assertEquals(-1, MenuCanvas.result);
        // 返回 warns that nothing was paid, 退出 leaves
        refuse();
        assertTrue(awaitCurrent(GMidlet.instance.gcanvas));
        assertEquals(0, MenuCanvas.result);
        // the game holds on its resume prompt until a key is pressed; that key only resumes
        assertTrue(game.paused);
        Host.key(Host.DOWN);
        assertFalse(game.paused);
        assertEquals(0, Host.intField(game.currentScreen, "cursor"));
        Host.key(Host.DOWN);
        assertEquals(1, Host.intField(game.currentScreen, "cursor"));
    }

    @Test
    public void b_activationRefusedAfterATaskGoesBackToTheTitle() throws Exception {
        final GameController game = Host.game();
        // new game: skip the prologue, ride the airship to the town
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return game.currentScreen instanceof GameScreen && game.mode == 1; }
        }));
        Host.key(Host.SOFT_RIGHT);
        Host.awaitTown(game);
        // the first main task, finished by reaching its kill target
        Host.openTaskBoard(game);
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertTrue(Host.await(15000, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 1 && game.mode == 1 && game.currentScreen instanceof GameScreen; }
        }));
        assertEquals(42, PlayerData.getInstance().selectedIndex);
        Host.awaitHeroReady();
        GameScreen.killCount = PlayerData.getInstance().targetCount;
        Host.awaitTown(game);
        assertEquals(1, GameScreen.taskCount);
        assertFalse(GameScreen.shopOpened);

        Host.openTaskBoard(game);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertEquals(10, GameScreen.state);
        assertTrue(awaitPrompt());
        assertEquals(1, MenuCanvas.typez);
        refuse();
        assertTrue(awaitCurrent(GMidlet.instance.gcanvas));
        assertEquals(0, MenuCanvas.result);
        Host.key(Host.FIRE);
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return game.currentScreen instanceof MenuScreen && game.mode == 1; }
        }));
        assertFalse(GameScreen.shopOpened);
        // the task was not started
        assertEquals(0, Host.intField(game.taskScreen, "subState"));
        assertEquals(-1, PlayerData.getInstance().selectedIndex);
        assertEquals(42, PlayerData.getInstance().lastSelected);
    }

    @Test
    public void c_activationPaidOpensTheShopAndStartsTheTask() throws Exception {
        final GameController game = Host.game();
        // continue the saved game
        Host.continueToTown(game);
        Host.openTaskBoard(game);
        // the board still points at the side task chosen before
        assertEquals(1, Host.intField(game.taskScreen, "cursor"));
        Host.key(Host.FIRE);
        final int sideTask = ((int[]) Host.field(game.taskScreen, "taskIds"))[1];
        Host.key(Host.FIRE);
        assertTrue(awaitPrompt());
        refuse();
        assertTrue(awaitCurrent(GMidlet.instance.gcanvas));
        // paid, as the billing service would answer; the game reads it once resumed
        MenuCanvas.result = 2;
        Host.key(Host.FIRE);
        assertTrue(Host.await(15000, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 1 && game.mode == 1 && game.currentScreen instanceof GameScreen; }
        }));
        assertTrue(GameScreen.shopOpened);
        assertEquals(sideTask, PlayerData.getInstance().selectedIndex);
        assertEquals(0, PlayerData.getInstance().lineType);
    }

    @Test
    public void d_reviveRefusedWhenTheHeroFallsFailsTheTask() throws Exception {
        final GameController game = Host.game();
        final Player hero = GameScreen.player;
        Host.awaitHeroReady();
        Enemy enemy = null;
        for (ListNode n = GameScreen.layers.active.head; n != null; n = n.next) {
            if (n.entity instanceof Enemy) {
                enemy = (Enemy) n.entity;
            }
        }
        // no potion left to drink, one hit from an enemy standing on him finishes the hero
        game.gameMenuScreen.removeItem((byte) 12, GameMenuScreen.getItemCount((byte) 12));
        game.gameMenuScreen.removeItem((byte) 13, GameMenuScreen.getItemCount((byte) 13));
        hero.setClipX(1);
        enemy.setPosition(hero.posX, hero.posY);
        assertTrue(Host.await(5000, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 13; }
        }));
        assertEquals(0, hero.clipX);
        assertTrue(awaitPrompt());
        assertEquals(3, MenuCanvas.typez);
        refuse();
        assertTrue(awaitCurrent(GMidlet.instance.gcanvas));
        assertEquals(0, MenuCanvas.result);
        Host.key(Host.FIRE);
        assertTrue(Host.await(5000, new Host.Condition() {
            public boolean holds() { return PlayerData.getInstance().selectedIndex == -2; }
        }));
        assertEquals(0, GameScreen.state);
        assertEquals(0, hero.clipX);
        Host.awaitTown(game);
        assertEquals(1, GameScreen.taskCount);
    }

    @Test
    public void e_starterPackAndTreasureBoxRefusedGiveNothing() throws Exception {
        final GameController game = Host.game();
        int money = GameMenuScreen.getMoney();
        byte[] items = (byte[]) GameMenuScreen.itemCounts.clone();
        Host.key(Host.SOFT_RIGHT);
        assertEquals(11, GameScreen.state);
        // 购买新手礼包
        Host.key(Host.FIRE);
        assertEquals(12, GameScreen.state);
        assertTrue(awaitPrompt());
        assertEquals(2, MenuCanvas.typez);
        refuse();
        assertTrue(awaitCurrent(GMidlet.instance.gcanvas));
        Host.key(Host.FIRE);
        assertEquals(11, GameScreen.state);
        assertFalse(GameScreen.purchased);
        assertEquals(money, GameMenuScreen.getMoney());
        // 购买招宝匣子
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertTrue(awaitPrompt());
        assertEquals(4, MenuCanvas.typez);
        refuse();
        assertTrue(awaitCurrent(GMidlet.instance.gcanvas));
        Host.key(Host.FIRE);
        assertEquals(11, GameScreen.state);
        assertArrayEquals(items, GameMenuScreen.itemCounts);
        assertEquals(money, GameMenuScreen.getMoney());
        Host.key(Host.SOFT_RIGHT);
        assertEquals(0, GameScreen.state);
    }

    /** On the order page shown: 返回 (right soft key), then 退出 on the warning (left soft key). */
    private static void refuse() throws InterruptedException {
        MenuCanvas prompt = (MenuCanvas) GMidlet.display.getCurrent();
        press(prompt, PURCHASE_RIGHT_SOFT);
        assertTrue(Host.await(2000, new Host.Condition() {
            public boolean holds() { return promptState() == 4; }
        }));
        press(prompt, PURCHASE_LEFT_SOFT);
    }

    /** The purchase screen reads its keys every 100 ms, so a key is held about 200 ms. */
    private static void press(MenuCanvas prompt, int code) throws InterruptedException {
        prompt.keyPressed(code);
        Thread.sleep(200);
        prompt.keyReleased(code);
        Thread.sleep(100);
    }

    private static int promptState() {
        try {
            java.lang.reflect.Field f = MenuCanvas.class.getDeclaredField("state");
            f.setAccessible(true);
            return f.getByte(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static boolean awaitPrompt() throws InterruptedException {
        return Host.await(3000, new Host.Condition() {
            public boolean holds() { return GMidlet.display.getCurrent() instanceof MenuCanvas; }
        });
    }

    private static boolean awaitCurrent(final Object displayable) throws InterruptedException {
        return Host.await(3000, new Host.Condition() {
            public boolean holds() { return GMidlet.display.getCurrent() == displayable; }
        });
    }
}
