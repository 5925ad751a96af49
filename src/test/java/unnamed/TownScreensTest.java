/*
 * Exercises the town's shop, inlay and fusion screens and the in-game menu by pressing keys
 * through Host, then reads private fields and scroller text by reflection. Each test sets money
 * and bag counts directly through GameMenuScreen's static state, so its results do not depend on
 * what earlier tests spent or bought. That static state outlives each method. For this reason,
 * tests that zero counts or pad the inlaid list copy or clear it again before they return.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The town's merchant, weaponsmith and alchemist, and the in-game menu, driven by keys on one
 * game instance. The methods run in name order: each starts in the town (the first reaches it by
 * a new game) and the last two leave it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TownScreensTest {
    /**
     * Only visit() reads these. ALCHEMIST and MERCHANT share the upper row. ALCHEMIST and
     * WEAPONSMITH stand on the left side, and TASK_OFFICER on the right of the lower row.
     */
    private static final int ALCHEMIST = 3, MERCHANT = 4, WEAPONSMITH = 5, TASK_OFFICER = 6;

    @Test
    public void a_merchantSellsAnItemForItsPrice() throws Exception {
        GameController game = town();
        GameMenuScreen.setMoney(5000);
        // The count is taken first, so the later check holds whatever potions earlier tests left
        // in the bag.
        int potions = GameMenuScreen.getItemCount((byte) 12);
        visit(MERCHANT);
        ShopScreen shop = game.shopScreen;
        assertSame(shop, game.currentScreen);
        assertEquals("炎玉碎片，用于武器镶嵌，攻击力加成5%。", text(shop, "textPanel"));
        // the seventh row is 体力药剂 at 100; the list shows it in the middle row
        for (int i = 0; i < 6; i++) {
            Host.key(Host.DOWN);
        }
        // itemIds maps list rows to item ids. Six DOWN presses from row 0 put the cursor on row 6.
        assertEquals(12, shop.itemIds[shop.cursor]);
        // slots holds the icons of the visible rows, so item 12 in slots[1] shows that the list
        // scrolled to keep the cursor in the middle.
        assertEquals(12, ((Animation[]) Host.field(shop, "slots"))[1].actionIndex);
        assertEquals("生命药剂，恢复30%生命。", text(shop, "textPanel"));
        // FIRE opens the quantity chooser at 1, and one RIGHT raises it to 2.
        Host.key(Host.FIRE);
        Host.key(Host.RIGHT);
        assertEquals(2, Host.intField(shop, "quantity"));
        // Worked: 2 × 100 = 200, and 5000 − 200 = 4800.
        Host.key(Host.FIRE);
        assertEquals("购买成功！", text(shop, "textPanel"));
        assertEquals(4800, GameMenuScreen.getMoney());
        assertEquals(potions + 2, GameMenuScreen.getItemCount((byte) 12));
        // FIRE dismisses the message, and state 0 is the item list again.
        Host.key(Host.FIRE);
        assertEquals(0, shop.state);
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void b_merchantRefusesShortMoneyAndAFullBag() throws Exception {
        GameController game = town();
        GameMenuScreen.setMoney(150);
        // This tops item 13 up to exactly 98, whatever earlier tests left.
        game.gameMenuScreen.addItem((byte) 13, 98 - GameMenuScreen.getItemCount((byte) 13));
        visit(MERCHANT);
        ShopScreen shop = game.shopScreen;
        // a new visit starts on the first item and tells of it
        assertEquals(0, shop.cursor);
        assertEquals("炎玉碎片，用于武器镶嵌，攻击力加成5%。", text(shop, "textPanel"));
        for (int i = 0; i < 7; i++) {
            Host.key(Host.DOWN);
        }
        assertEquals(13, shop.itemIds[shop.cursor]);
        // 98 held: a second one would pass 99
        Host.key(Host.FIRE);
        Host.key(Host.RIGHT);
        assertEquals(2, shop.state);
        assertEquals("该物品数量已达背包上限！", text(shop, "textPanel"));
        assertEquals(1, Host.intField(shop, "quantity"));
        // FIRE returns to the quantity chooser, and SOFT_RIGHT then backs out to the list.
        Host.key(Host.FIRE);
        assertEquals(1, shop.state);
        Host.key(Host.SOFT_RIGHT);
        // 体力药剂 at 100 twice with 150
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.key(Host.RIGHT);
        Host.key(Host.FIRE);
        assertEquals(2, shop.state);
        assertEquals("金钱不足！", text(shop, "textPanel"));
        assertEquals(150, GameMenuScreen.getMoney());
        Host.key(Host.FIRE);
        assertEquals(1, shop.state);
        // One SOFT_RIGHT leaves the quantity chooser and the next leaves the shop.
        Host.key(Host.SOFT_RIGHT);
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void c_weaponsmithInlaysAGemForATenthOfItsPrice() throws Exception {
        GameController game = town();
        GameMenuScreen.setMoney(1000);
        // With no gems inlaid, the socket limit cannot block the purchase, and the single new
        // entry can be checked at index 0.
        GameMenuScreen.selectedSkillIds.removeAllElements();
        int shards = GameMenuScreen.getItemCount((byte) 4);
        visit(WEAPONSMITH);
        InlayMenu inlay = game.inlayMenu;
        assertSame(inlay, game.currentScreen);
        // 冰玉碎片 is the third gem owned (炎玉碎片, 完整炎玉, 冰玉碎片, ...)
        moveInlayCursorTo(inlay, GameMenuScreen.usableItemIds.indexOf(new Integer(4)));
        assertEquals("冰玉碎片镶嵌费：52攻击力+0%法力+5%生命+5%暴击率+0%", text(inlay, "textPanel"));
        Host.key(Host.FIRE);
        assertEquals("需花费金钱：52确定要镶嵌吗？", text(inlay, "textPanel"));
        // The first FIRE asked for the fee and this one confirms it. Worked: 1000 − 52 = 948.
        Host.key(Host.FIRE);
        assertEquals("镶嵌成功！", text(inlay, "textPanel"));
        assertEquals(948, GameMenuScreen.getMoney());
        assertEquals(shards - 1, GameMenuScreen.getItemCount((byte) 4));
        // The inlaid gem's id is appended to selectedSkillIds.
        assertEquals(1, GameMenuScreen.selectedSkillIds.size());
        assertEquals(new Integer(4), GameMenuScreen.selectedSkillIds.elementAt(0));
        // the hero's life and magic grow by the gem's 5%: 525 -> 551, 206 -> 216
        assertEquals(551, GameScreen.player.computeMaxHp());
        assertEquals(216, GameScreen.player.computeDefense());
        Host.key(Host.FIRE);
        assertEquals(0, inlay.state);
        // the socket row tells of the inlaid gem, without a fee
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        assertEquals(20, Host.intField(inlay, "cursor"));
        assertEquals("冰玉碎片攻击力+0%法力+5%生命+5%暴击率+0%", text(inlay, "textPanel"));
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void d_weaponsmithRefusesShortMoneyAndASixthGem() throws Exception {
        GameController game = town();
        GameMenuScreen.setMoney(40);
        // One extra 光玉碎片 makes sure the gem is held and has a grid cell. The 40 set above is below
        // its fee.
        game.gameMenuScreen.addItem((byte) 8, 1);
        visit(WEAPONSMITH);
        InlayMenu inlay = game.inlayMenu;
        moveInlayCursorTo(inlay, GameMenuScreen.usableItemIds.indexOf(new Integer(8)));
        // Counts are taken before any attempt, so each refusal can be shown to change nothing.
        int lights = GameMenuScreen.getItemCount((byte) 8);
        int inlaid = GameMenuScreen.selectedSkillIds.size();
        // 光玉碎片 costs 54 to inlay
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertEquals("金钱不足", text(inlay, "textPanel"));
        assertEquals(40, GameMenuScreen.getMoney());
        assertEquals(lights, GameMenuScreen.getItemCount((byte) 8));
        assertEquals(inlaid, GameMenuScreen.selectedSkillIds.size());
        Host.key(Host.FIRE);
        // with no gem left to inlay, fire on the grid asks nothing and the screen still answers
        byte[] held = (byte[]) GameMenuScreen.itemCounts.clone();
        for (int id = 0; id < 12; id++) {
            setCount(game, id, 0);
        }
        // With an empty grid, FIRE must not open a confirmation, so the state stays 0.
        Host.key(Host.FIRE);
        assertEquals(0, inlay.state);
        for (int id = 0; id < 12; id++) {
            setCount(game, id, held[id]);
        }
        // five sockets filled
        GameMenuScreen.setMoney(1000);
        // Padding with id 0 fills the five sockets. Money is raised so that only the socket limit
        // can refuse.
        while (GameMenuScreen.selectedSkillIds.size() < 5) {
            GameMenuScreen.selectedSkillIds.addElement(new Integer(0));
        }
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertEquals("武器镶嵌的宝石数量已达上限！", text(inlay, "textPanel"));
        assertEquals(1000, GameMenuScreen.getMoney());
        assertEquals(lights, GameMenuScreen.getItemCount((byte) 8));
        assertEquals(5, GameMenuScreen.selectedSkillIds.size());
        Host.key(Host.FIRE);
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
        // The padding is cleared so later methods do not start with full sockets.
        GameMenuScreen.selectedSkillIds.removeAllElements();
    }

    @Test
    public void e_alchemistFusesShardsIntoTheNextGem() throws Exception {
        GameController game = town();
        GameMenuScreen.setMoney(2000);
        // Twelve shards leave 2 after the recipe takes 10.
        setCount(game, 0, 12);
        int whole = GameMenuScreen.getItemCount((byte) 1);
        visit(ALCHEMIST);
        FusionMenu fusion = game.fusionMenu;
        assertSame(fusion, game.currentScreen);
        // first recipe: 10 炎玉碎片 and a tenth of 完整炎玉's 2100 make one 完整炎玉
        assertEquals(0, Host.intField(fusion, "selected"));
        Host.key(Host.FIRE);
        assertEquals("合成需要10个炎玉碎片，需花费金钱：210，确定要合成吗？", text(fusion, "textBox"));
        Host.key(Host.FIRE);
        assertEquals("合成成功,新合成的完整炎玉已放入背包。", text(fusion, "textBox"));
        // Worked: 2000 − 210 = 1790.
        assertEquals(1790, GameMenuScreen.getMoney());
        assertEquals(2, GameMenuScreen.getItemCount((byte) 0));
        assertEquals(whole + 1, GameMenuScreen.getItemCount((byte) 1));
        Host.key(Host.FIRE);
        assertEquals(0, fusion.state);
        // the last recipe takes one each of two gems: 精品炎玉 and 精品光玉 make 战神护符 for 1200
        setCount(game, 2, 1);
        setCount(game, 10, 1);
        for (int i = 0; i < 9; i++) {
            Host.key(Host.DOWN);
        }
        assertEquals(9, Host.intField(fusion, "selected"));
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        // Worked: 1790 − 1200 = 590.
        assertEquals(590, GameMenuScreen.getMoney());
        assertEquals(0, GameMenuScreen.getItemCount((byte) 2));
        assertEquals(0, GameMenuScreen.getItemCount((byte) 10));
        assertEquals(1, GameMenuScreen.getItemCount((byte) 16));
        Host.key(Host.FIRE);
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void f_alchemistRefusesMissingGemsAndShortMoney() throws Exception {
        GameController game = town();
        GameMenuScreen.setMoney(2000);
        setCount(game, 0, 9);
        visit(ALCHEMIST);
        FusionMenu fusion = game.fusionMenu;
        // Nine UP presses bring the selection back to the first recipe even if the last visit left
        // it on recipe 9.
        for (int i = 0; i < 9; i++) {
            Host.key(Host.UP);
        }
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        // Nine shards are one short of the 10 needed, and neither money nor shards change.
        assertEquals("合成原料不足！", text(fusion, "textBox"));
        assertEquals(2000, GameMenuScreen.getMoney());
        assertEquals(9, GameMenuScreen.getItemCount((byte) 0));
        Host.key(Host.FIRE);
        setCount(game, 0, 10);
        // 209 is one below the 210 fee, so the money check is tried at its edge while the shards
        // are enough.
        GameMenuScreen.setMoney(209);
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertEquals("金钱不足！", text(fusion, "textBox"));
        assertEquals(209, GameMenuScreen.getMoney());
        assertEquals(10, GameMenuScreen.getItemCount((byte) 0));
        Host.key(Host.FIRE);
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void g_menuRaisesASkillWithAPoint() throws Exception {
        GameController game = town();
        GameMenuScreen menu = openMenu(game);
        // Points and level are set directly, so the upgrade checks do not depend on earlier play.
        GameMenuScreen.skillPoints = 1;
        GameMenuScreen.skillLevels[1] = 0;
        // DOWN selects the second menu entry, and FIRE opens the skill page, state 2.
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(2, Host.intField(menu, "state"));
        Host.key(Host.DOWN);
        assertEquals(1, Host.intField(menu, "skillCursor"));
        Host.key(Host.FIRE);
        assertEquals("升级该技能需要1个技能点，确定要升级吗？", text(menu, "messageBox"));
        Host.key(Host.FIRE);
        assertEquals("升级成功！", text(menu, "messageBox"));
        assertEquals(0, GameMenuScreen.skillPoints);
        assertEquals(1, GameMenuScreen.skillLevels[1]);
        // the skill's power as the page shows it grows by a level's worth
        assertEquals(50, Player.computeItemBonus(1));
        // FIRE dismisses the message, and subState 0 is the skill list again.
        Host.key(Host.FIRE);
        assertEquals(0, Host.intField(menu, "subState"));
        Host.key(Host.UP);
        Host.key(Host.SOFT_RIGHT);
        // One SOFT_RIGHT leaves the skill page and the next leaves the menu.
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void h_menuRefusesASkillWithoutAPointAndPastTheCap() throws Exception {
        GameController game = town();
        GameMenuScreen menu = openMenu(game);
        GameMenuScreen.skillPoints = 0;
        // With no points, the point check refuses first, so the level stays at 3.
        GameMenuScreen.skillLevels[0] = 3;
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(0, Host.intField(menu, "skillCursor"));
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertEquals("您当前技能点为0，无法升级！", text(menu, "messageBox"));
        assertEquals(3, GameMenuScreen.skillLevels[0]);
        Host.key(Host.FIRE);
        GameMenuScreen.skillPoints = 1;
        // With a point held and level 10, the cap refuses the upgrade and keeps the point.
        GameMenuScreen.skillLevels[0] = 10;
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertEquals("该技能等级已达上限，无法继续升级！", text(menu, "messageBox"));
        assertEquals(10, GameMenuScreen.skillLevels[0]);
        assertEquals(1, GameMenuScreen.skillPoints);
        Host.key(Host.FIRE);
        Host.key(Host.SOFT_RIGHT);
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void i_menuBagUsesAPotionSellsAndDiscards() throws Exception {
        GameController game = town();
        Player hero = GameScreen.player;
        setCount(game, 12, 5);
        GameMenuScreen.setMoney(1000);
        GameMenuScreen menu = openMenu(game);
        // hurt while the town stands still (below half he would drink by himself)
        hero.setClipX(100);
        // Two DOWN presses select the third entry, and FIRE opens the bag, state 3.
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(3, Host.intField(menu, "state"));
        moveBagCursorTo(menu, 12);
        assertEquals("体力药剂生命药剂，恢复30%生命。", text(menu, "messageBox"));
        // 使用: 30% of the life bar back
        Host.key(Host.FIRE);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals("使用成功！", text(menu, "messageBox"));
        // Worked: with maxClipX 500, life becomes 100 + 150 = 250. Integer division drops any
        // fraction.
        assertEquals(100 + 30 * hero.maxClipX / 100, hero.clipX);
        assertEquals(4, GameMenuScreen.getItemCount((byte) 12));
        Host.key(Host.FIRE);
        // 出售 two at half of 100 each
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        Host.key(Host.RIGHT);
        Host.key(Host.FIRE);
        assertEquals(1100, GameMenuScreen.getMoney());
        assertEquals(2, GameMenuScreen.getItemCount((byte) 12));
        // 丢弃 one
        Host.key(Host.FIRE);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertEquals("确定要丢弃吗？", text(menu, "messageBox"));
        Host.key(Host.FIRE);
        // Discarding pays nothing, so the money stays at 1100.
        assertEquals(1100, GameMenuScreen.getMoney());
        assertEquals(1, GameMenuScreen.getItemCount((byte) 12));
        assertEquals(0, Host.intField(menu, "bagState"));
        Host.key(Host.SOFT_RIGHT);

        // using up the only item leaves the cursor on the empty bag's first cell
        byte[] held = (byte[]) GameMenuScreen.itemCounts.clone();
        for (int id = 0; id < 18; id++) {
            setCount(game, id, id == 12 ? 1 : 0);
        }
        // FIRE reopens the bag with item 12 as its only kind, and the potion is then used as
        // before.
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(0, GameMenuScreen.getItemCount((byte) 12));
        // With nothing left, the cursor falls back to cell 0 and does not stay past the end.
        assertEquals(0, Host.intField(menu, "cursorIndex"));
        Host.key(Host.FIRE);
        Host.key(Host.SOFT_RIGHT);

        // the 16th kind opens the second page: its cursor frame is drawn in the grid's first row
        for (int id = 0; id < 18; id++) {
            setCount(game, id, 1);
        }
        Host.key(Host.FIRE);
        moveBagCursorTo(menu, 15);
        // The menu is painted into an offscreen 240×320 image. The pixel at (43, 55) must be the
        // yellow cursor frame, and masking to 24 bits ignores alpha.
        javax.microedition.lcdui.Image shot = javax.microedition.lcdui.Image.createImage(240, 320);
        menu.paint(shot.getGraphics());
        int[] px = new int[1];
        shot.getRGB(px, 0, 1, 43, 55, 1, 1);
        assertEquals(0xffff00, px[0] & 0xffffff);
        Host.key(Host.SOFT_RIGHT);

        // 40 more onto 90 held stops at 99
        setCount(game, 13, 90);
        game.gameMenuScreen.addItem((byte) 13, 40);
        assertEquals(99, GameMenuScreen.getItemCount((byte) 13));
        for (int id = 0; id < 18; id++) {
            setCount(game, id, held[id]);
        }
        // The earlier SOFT_RIGHT closed the bag, and this one closes the menu.
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void j_menuBagRefusesToUseAGem() throws Exception {
        GameController game = town();
        // Two 冰玉碎片 make sure the gem has a bag cell, and the count shows that the refusal consumed
        // none.
        setCount(game, 4, 2);
        GameMenuScreen menu = openMenu(game);
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        moveBagCursorTo(menu, 4);
        Host.key(Host.FIRE);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals("此物品不能在此处使用！", text(menu, "messageBox"));
        assertEquals(2, GameMenuScreen.getItemCount((byte) 4));
        Host.key(Host.FIRE);
        Host.key(Host.SOFT_RIGHT);
        Host.key(Host.SOFT_RIGHT);
        assertTown(game);
    }

    @Test
    public void k_menuCharacterTaskAndSystemPagesThenQuitToTheTitle() throws Exception {
        final GameController game = town();
        // One inlaid gem, id 9, gives the weapon page something to show.
        GameMenuScreen.selectedSkillIds.removeAllElements();
        GameMenuScreen.selectedSkillIds.addElement(new Integer(9));
        GameMenuScreen menu = openMenu(game);
        // 人物, then its weapon page with the inlaid gem
        Host.key(Host.FIRE);
        assertEquals(1, Host.intField(menu, "state"));
        assertEquals(0, Host.intField(menu, "tabIndex"));
        // A single RIGHT goes from tab 0 to tab 2, the weapon page.
        Host.key(Host.RIGHT);
        assertEquals(2, Host.intField(menu, "tabIndex"));
        // The pause lets the game run frames before the page's icons are read.
        Thread.sleep(200);
        assertEquals(9, ((Animation[]) Host.field(menu, "statIcons"))[0].actionIndex);
        Host.key(Host.SOFT_RIGHT);
        // 任务 with none taken
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(4, Host.intField(menu, "state"));
        assertEquals("还未接新任务！", text(menu, "messageBox"));
        Host.key(Host.SOFT_RIGHT);
        // 系统: music on and off again, help, about
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(5, Host.intField(menu, "state"));
        boolean sound = ScreenSize.soundOn;
        // The first 系统 entry toggles music. Two presses return it to its starting value, so later
        // tests see the same sound setting.
        Host.key(Host.FIRE);
        assertEquals(!sound, ScreenSize.soundOn);
        Host.key(Host.FIRE);
        assertEquals(sound, ScreenSize.soundOn);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(7, Host.intField(menu, "state"));
        assertEquals("帮助", text(menu, "headerPanel"));
        Host.key(Host.SOFT_RIGHT);
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(8, Host.intField(menu, "state"));
        assertEquals("关于产品", text(menu, "headerPanel"));
        Host.key(Host.SOFT_RIGHT);
        // quitting asks first
        Host.key(Host.DOWN);
        Host.key(Host.FIRE);
        assertEquals(9, Host.intField(menu, "state"));
        assertEquals("确定要离开游戏吗？", text(menu, "messageBox"));
        // SOFT_RIGHT at the quit prompt goes back to the 系统 page and stays in the menu.
        Host.key(Host.SOFT_RIGHT);
        assertEquals(5, Host.intField(menu, "state"));
        assertSame(menu, game.currentScreen);
        // FIRE reopens the prompt and the second FIRE confirms it.
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return game.currentScreen instanceof MenuScreen && game.mode == 1; }
        }));
        // The town's assets are released on the way to the title.
        assertFalse(GameScreen.assetsLoaded);
    }

    @Test
    public void l_lastMenuEntryInBattleFliesBackToTheAirship() throws Exception {
        // The previous test left the game on the title, so town() is not used here and the saved
        // game is continued.
        final GameController game = Host.game();
        // 继续游戏 from the title
        Host.continueToTown(game);
        // the first main task
        visit(TASK_OFFICER);
        // Two FIRE presses take the task and start its battle. GameScreen.state 1 marks the
        // battle.
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertTrue(Host.await(15000, new Host.Condition() {
            public boolean holds() { return GameScreen.state == 1 && game.mode == 1 && game.currentScreen instanceof GameScreen; }
        }));
        // The menu key is held back until the hero's animation index drops below 4 and the
        // director is running.
        assertTrue(Host.await(5000, new Host.Condition() {
            public boolean holds() { return GameScreen.player.animator.actionIndex < 4 && !game.director.paused; }
        }));
        Host.key(Host.SOFT_LEFT);
        GameMenuScreen menu = game.gameMenuScreen;
        assertSame(menu, game.currentScreen);
        Thread.sleep(200);
        assertEquals("回飞空艇", ((String[]) Host.field(menu, "currentLabels"))[5]);
        // UP from the first entry selects the last one, index 5, which in battle is 回飞空艇.
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        Host.awaitTown(game);
        assertEquals(-2, PlayerData.getInstance().selectedIndex);
    }

    @Test
    public void m_lastMenuEntryInTownQuitsToTheTitle() throws Exception {
        final GameController game = town();
        GameMenuScreen menu = openMenu(game);
        Thread.sleep(200);
        // The same sixth entry reads 退出 in town, so the last entry depends on where the menu is
        // opened.
        assertEquals("退出", ((String[]) Host.field(menu, "currentLabels"))[5]);
        Host.key(Host.UP);
        Host.key(Host.FIRE);
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return game.currentScreen instanceof MenuScreen && game.mode == 1; }
        }));
        assertFalse(GameScreen.assetsLoaded);
    }

    /** In the town; the first call gets there by a new game, skipping the prologue. */
    private static GameController town() throws Exception {
        Host.start();
        final GameController game = Host.game();
        // a failed test may have left a town screen open
        for (int i = 0; i < 4 && GameScreen.state == 0 && game.mode == 1 && !(game.currentScreen instanceof GameScreen)
                && !(game.currentScreen instanceof MenuScreen) && !(game.currentScreen instanceof SplashScreen); i++) {
            Host.key(Host.SOFT_RIGHT);
        }
        // A town that is already showing is reused, so most tests keep the state left by the one
        // before.
        if (game.currentScreen instanceof GameScreen && GameScreen.state == 0 && game.mode == 1) {
            return game;
        }
        Host.toTitle(game);
        // FIRE on the title's first entry starts a new game, and SOFT_RIGHT skips the prologue
        // once the GameScreen appears.
        Host.key(Host.FIRE);
        assertTrue(Host.await(10000, new Host.Condition() {
            public boolean holds() { return game.currentScreen instanceof GameScreen && game.mode == 1; }
        }));
        Host.key(Host.SOFT_RIGHT);
        Host.awaitTown(game);
        return game;
    }

    /**
     * GameScreen.state 0 with the town's screen current is what this file treats as being in town.
     */
    private static void assertTown(GameController game) {
        assertSame(game.gameScreen, game.currentScreen);
        assertEquals(0, GameScreen.state);
    }

    /** Walks to the middle, up or down to the NPC's row, then sideways until he is in reach, and talks. */
    private static void visit(int npc) throws InterruptedException {
        // Worked: MERCHANT gives row 164 on the right side, so LEFT is held until posX ≤ 170. The
        // hero then walks up or down to row 164, and RIGHT is held until posX ≥ 240.
        final int row = npc == ALCHEMIST || npc == MERCHANT ? 164 : 300;
        final boolean left = npc == ALCHEMIST || npc == WEAPONSMITH;
        Host.hold(left ? Host.RIGHT : Host.LEFT, new Host.Condition() {
            public boolean holds() { return left ? GameScreen.player.posX >= 150 : GameScreen.player.posX <= 170; }
        });
        // The direction is fixed before holding, so the stop test compares against the side the
        // hero started from.
        final boolean up = GameScreen.player.posY > row;
        Host.hold(up ? Host.UP : Host.DOWN, new Host.Condition() {
            public boolean holds() { return up ? GameScreen.player.posY <= row : GameScreen.player.posY >= row; }
        });
        Host.hold(left ? Host.LEFT : Host.RIGHT, new Host.Condition() {
            public boolean holds() { return left ? GameScreen.player.posX <= 80 : GameScreen.player.posX >= 240; }
        });
        Host.key(Host.FIRE);
    }

    /**
     * SOFT_LEFT opens the in-game menu, and state 0 means its top-level list.
     */
    private static GameMenuScreen openMenu(GameController game) throws InterruptedException {
        Host.key(Host.SOFT_LEFT);
        assertSame(game.gameMenuScreen, game.currentScreen);
        assertEquals(0, Host.intField(game.gameMenuScreen, "state"));
        return game.gameMenuScreen;
    }

    private static void moveInlayCursorTo(InlayMenu inlay, int index) throws InterruptedException {
        // indexOf gives −1 for a gem missing from the grid, so this assertion fails early.
        assertTrue(index >= 0);
        // A cursor of 20 or more is on the socket row, and UP returns it to the grid before the
        // horizontal moves.
        if (Host.intField(inlay, "cursor") >= 20) {
            Host.key(Host.UP);
        }
        // At most 12 steps are taken, so a cursor that cannot reach the index ends in the
        // assertion rather than looping forever.
        for (int i = 0; i < 12 && Host.intField(inlay, "cursor") != index; i++) {
            Host.key(Host.intField(inlay, "cursor") < index ? Host.RIGHT : Host.LEFT);
        }
        assertEquals(index, Host.intField(inlay, "cursor"));
    }

    /** Moves the bag cursor onto the item, one cell at a time. */
    private static void moveBagCursorTo(GameMenuScreen menu, int item) throws InterruptedException {
        // The bag shows only held kinds, in id order. A cell's index is therefore the number of
        // held ids below the item: with ids 0–11 empty, item 12 is cell 0.
        int index = 0;
        for (int i = 0; i < item; i++) {
            if (GameMenuScreen.itemCounts[i] > 0) {
                index++;
            }
        }
        for (int i = 0; i < 18 && Host.intField(menu, "cursorIndex") != index; i++) {
            Host.key(Host.intField(menu, "cursorIndex") < index ? Host.RIGHT : Host.LEFT);
        }
        assertEquals(index, Host.intField(menu, "cursorIndex"));
    }

    private static void setCount(GameController game, int item, int count) {
        // Removing 99 empties the item, since test i shows counts stop at 99. Adding then leaves
        // exactly the count asked for.
        if (GameMenuScreen.getItemCount((byte) item) > 0) {
            game.gameMenuScreen.removeItem((byte) item, 99);
        }
        game.gameMenuScreen.addItem((byte) item, count);
    }

    /** The text a screen's scroller holds, its lines joined. */
    private static String text(Object screen, String name) {
        try {
            java.lang.reflect.Field l = TextScroller.class.getDeclaredField("lines");
            l.setAccessible(true);
            // The named field holds a TextScroller, whose private lines hold the wrapped text.
            String[] lines = (String[]) l.get(Host.field(screen, name));
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < lines.length; i++) {
                // Lines are joined with no separator, so expected strings run together, as in
                // "体力药剂生命药剂…".
                b.append(lines[i]);
            }
            return b.toString();
        } catch (Exception e) {
            // Any reflection failure becomes an AssertionError, so the test fails with the cause
            // attached.
            throw new AssertionError(e);
        }
    }
}
