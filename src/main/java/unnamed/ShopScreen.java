/*
 * Runs a shop over a fixed item list as a three-state screen: the list with a scrolling three-row
 * window, a quantity chooser, and a result message. update first reads keys and changes state,
 * then advances the animations of the new state; paint draws from the same state, cursor and
 * quantity fields. The background animation is replayed with a different action on each state
 * change, and rowAnimation remembers the list action to restore. A confirmed purchase checks money
 * and bag count through GameMenuScreen before deducting money and adding items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShopScreen implements Screen {

   private GameController context;


   // 商店数据
   public byte[] itemIds = {0, 1, 4, 5, 8, 9, 12, 13, 14, 15};

   // 状态：0-商店列表，1-总售价总数界面（数量修改），2-购买结果界面
   public byte state = 0;

   // 位图字体
   private BitmapFont helper = new BitmapFont();

   // 背景
   private Animation background;

   /**
    * Three visible rows; each plays an item id as its action, and paint reads it back as
    * actionIndex to look up name and price.
    */
   private Animation[] slots = new Animation[3];
   private Animation footer;


   // 数字图片
   private Image numberImage;


   // 列表坐标
   private byte boxX = 40;
   private byte boxY = 57;
   private int slotX = 47;
   private int slotY = 62;
   private int nameX = 82;
   private int nameY = 63;
   private int priceX = 183;
   private int priceY = 66;


   // 描述文字坐标
   private int titleX = 51;
   private int titleY = 160;

   // 初始化为第一个选项
   public byte cursor = 0;
   /**
    * Toggled on every list paint, so the highlight box shows on every other frame.
    */
   private boolean blinkOn = true;

   /**
    * Index in itemIds of the top visible row.
    */
   private byte scrollOffset = 0;

   // 描述显示坐标
   public TextScroller textPanel;
   public int detailWidth = 136;
   public int detailHeight = 55;

   // 返回列表时恢复的背景动画
   private int rowAnimation = 7;


   private int itemNameX = 57;
   private int itemNameY = 125;
   private int totalLabelX = 57;
   private int totalLabelY = 159;
   private int countValueX = 157;
   private int countValueY = 130;

   /**
    * Chosen amount, kept from 1 to 99 and no higher than 99 minus the owned count.
    */
   private int quantity = 1;


   private int resultX = 57;
   private int resultY = 124;


   // 购买结果信息
   private String message = "";
   private byte result = 0; // 0-失败，1-成功，2-金钱不足

   // 购买结果文字坐标
   private int messageWidth = 130;
   private int messageHeight = 70;

   public ShopScreen(GameController context) {
      this.context = context;
   }

   /**
    * Disposes the background, slot and footer animations and drops the number image; init must run
    * again before update or paint use them.
    */
   public final void release() {
      if (background != null) {
         background.dispose();
         background = null;
      }

      if (slots != null) {
         for (int i = 0; i < slots.length; i++) {
            slots[i].dispose();
            slots[i] = null;
         }
      }

      if (footer != null) {
         footer.dispose();
         footer = null;
      }

      numberImage = null;
   }

   /**
    * Creates every animation and the text scroller that update and paint use, so it must run
    * first. The background loops action 7, the list action for the first item.
    */
   public final void init() {
      // 加载商店背景
      background = new Animation("/ui.bin", 7, -1); // 循环播放 action 7


      // 初始化三个商品槽位（都使用第一个 action 播放商品图标）
      for (int i = 0; i < slots.length; i++) {
         slots[i] = new Animation("/I00.bin", 0);
      }

      footer = new Animation("/I00.bin", 36);

      // 加载数字图片（用于显示价格等）
      numberImage = ImageLoader.load("/number1.png");

      textPanel = new TextScroller();
   }

   public final void update() {
      // 处理按键输入
      switch (state) {
         // Key 6 leaves to the game screen; up and down move the cursor within the list and reload
         // the description; key 5 or fire opens the quantity screen at 1.
         case 0: // 商店列表
            if (KeyInput.isPressed(6)) {
               context.setScreen(context.gameScreen, false, false);
            }
            if (KeyInput.isDown()) {
               if (cursor < itemIds.length - 1) {
                  cursor++;
                  selectAnimation();
                  textPanel.setText(ItemData.getDescription(itemIds[cursor]), Fonts.font,
                        detailWidth, detailHeight, 1, false);
               }
            } else if (KeyInput.isUp()) {
               if (cursor > 0) {
                  cursor--;
                  selectAnimation();
                  textPanel.setText(ItemData.getDescription(itemIds[cursor]), Fonts.font,
                        detailWidth, detailHeight, 1, false);
               }
            } else if (KeyInput.isPressed(5) || KeyInput.isFire()) {
               // 记录当前动画，切到输入数量的动画
               state = 1;
               // Saves the list action (7, 6 or 5 from selectAnimation) so leaving the quantity
               // screen restores it.
               rowAnimation = background.actionIndex;
               background.play(26, -1); // 数量输入界面动画
               quantity = 1; // 默认数量为 1
            }
            break;
         case 1: // 数量输入
            if (KeyInput.isPressed(6)) {
               state = 0;
               background.play(rowAnimation, -1); // 返回商店列表动画
            } else if (KeyInput.isLeft()) {
               if (quantity > 1) {
                  quantity--;
               }
            } else if (KeyInput.isRight()) {
               if (quantity < 99) {
                  quantity++;
                  // Owning 97 allows at most 2: raising quantity to 3 shows the result screen with
                  // result 0 and steps back to 2.
                  if (quantity > 99 - GameMenuScreen.getInstance(context).getItemCount(itemIds[cursor])) {
                     state = 2;
                     quantity--;

                     result = 0;

                     background.play(3, -1);

                     message = "\u8be5\u7269\u54c1\u6570\u91cf\u5df2\u8fbe\u80cc\u5305\u4e0a\u9650\uff01";

                     textPanel.setText(message, Fonts.font, messageWidth, messageHeight, 1, false);
                  }
               }
            } else if (KeyInput.isPressed(5) || KeyInput.isFire()) {
               // 确认购买
               state = 2;

               // 切换到结果动画
               background.play(3, -1);

               // 检查金钱是否足够
               if (GameMenuScreen.getMoney() < quantity * ItemData.getPrice(itemIds[cursor])) {
                  // 金钱不足
                  message = "\u91d1\u94b1\u4e0d\u8db3\uff01";

                  // Money is checked before the bag count, so this result wins even when the bag
                  // is also at 99.
                  result = 2;
               } else {
                  // 检查物品是否可以添加到背包
                  if (GameMenuScreen.getInstance(context).getItemCount(itemIds[cursor]) >= 99) {
                     // Only tests whether the owned count has already reached 99; the per-quantity
                     // limit is applied while choosing.
                     message = "\u8be5\u7269\u54c1\u6570\u91cf\u5df2\u8fbe\u80cc\u5305\u4e0a\u9650\uff01";
                     result = 0;
                  } else {
                     message = "\u8d2d\u4e70\u6210\u529f\uff01";

                     result = 1;
                  }
               }

               // 扣金币
               if (result == 1) {
                  // Cost is quantity times unit price, e.g. 3 of a price-40 item takes 120; items
                  // are added only on this success path.
                  GameMenuScreen.setMoney(GameMenuScreen.getMoney() - quantity * ItemData.getPrice(itemIds[cursor]));

                  // 交付物品
                  GameMenuScreen.getInstance(context).addItem(itemIds[cursor], quantity);
               }

               textPanel.setText(message, Fonts.font, messageWidth, messageHeight, 1, false);
            }
            break;
         case 2:
            // Any of these keys leaves the result screen; the item description replaces the
            // message first.
            if (KeyInput.isPressed(5) || KeyInput.isFire() || KeyInput.isPressed(6)) {
               textPanel.setText(ItemData.getDescription(itemIds[cursor]), Fonts.font,
                     detailWidth, detailHeight, 1, false);

               // Results 0 and 2 go back to the quantity screen with the same amount; success
               // returns to the list and calls GameScreen.sendInventoryData.
               switch (result) {
                  case 0:
                     // 购买失败
                     // 返回数量输入界面
                     state = 1;
                     background.play(26, -1); // 返回数量输入界面动画
                     break;
                  case 1:
                     // 购买成功
                     // 返回商店列表
                     state = 0;
                     background.play(rowAnimation, -1); // 返回商店列表动画

                     GameScreen.sendInventoryData();
                     break;
                  case 2:
                     // 金钱不足
                     // 返回数量输入界面
                     state = 1;
                     background.play(26, -1); // 返回数量输入界面动画
                     break;
               }
            }
            break;
      }

      switch (state) {
         case 0: // 商店列表
            if (background != null) background.advance();

            // 计算滚动偏移
            if (cursor < 2) {
               // Keeps the cursor on the middle row where it can: cursor 0 or 1 shows items 0-2,
               // cursor 5 shows 4-6, cursor 8 or 9 shows the last three (offset 7).
               scrollOffset = 0;
            } else if (cursor >= 2 && cursor < itemIds.length - 2) {
               scrollOffset = (byte) (cursor - 1);
            } else {
               scrollOffset = (byte) (itemIds.length - 3);
            }

            // 根据偏移填充三个槽位
            for (int i = 0; i < slots.length; i++) {
               // play runs on every update, so each icon restarts at frame 0 and stays on its
               // first frame.
               slots[i].play(itemIds[scrollOffset + i], -1);
            }
            if (footer != null) footer.advance();

            // Once the scroller reports finished, the flag is cleared and reset(0) is called so
            // the text runs again.
            if (textPanel.finished) {
               textPanel.finished = false;
               textPanel.reset(0);
            }
            break;
         case 1: // 总售价界面
            background.advance();
            break;
         case 2: // 购买结果界面
            background.advance();
            if (textPanel.finished) {
               textPanel.finished = false;
               textPanel.reset(0);
            }
            break;
      }
   }

   private static void drawBackground(Graphics g) {
      g.setColor(12676653);
      g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
   }

   public final void paint(Graphics g) {
      switch (state) {
         case 0:
            if (background != null) {
               drawBackground(g);
               // 绘商店列表
               background.draw(g, ScreenSize.width / 2, ScreenSize.height / 2, 0);
            }

            // 绘制商品槽位
            for (int i = 0; i < slots.length; i++) {
               slots[i].draw(g, slotX, slotY + i * 30, 0);

               BitmapFont.draw(g, ItemData.getName(slots[i].actionIndex), nameX, nameY + i * 30);
               TextDrawer.draw(g, numberImage, ItemData.getPrice(slots[i].actionIndex) + "", priceX, priceY + i * 30, Graphics.TOP | Graphics.RIGHT);
            }

            // 物品描述
            textPanel.draw(g, titleX, titleY, 16777215, Graphics.TOP | Graphics.LEFT);

            // 下方楔子
            if (footer != null) {
               footer.draw(g, 51, 231, Graphics.TOP | Graphics.LEFT);
            }

            // 画数字
            TextDrawer.draw(g, numberImage, GameMenuScreen.getMoney() + "", 71, 234, Graphics.TOP | Graphics.LEFT);

            // 绘制选择框（Cursor）
            if (blinkOn) {
               g.setColor(0xFFFF00); // canvasBlinkColor
               int highlightY;
               // Same rule as the scroll offset: top row only for the first item, bottom row only
               // for the last, middle row otherwise.
               if (cursor == 0) {
                  highlightY = boxY;
               } else {
                  highlightY = boxY + 29;
               }
               if (cursor == itemIds.length - 1) {
                  highlightY = boxY + 29 * 2;
               }

               g.drawRect(boxX, highlightY, 155 - 1, 29 - 1); // selectBoxBorder
            }
            blinkOn = !blinkOn; // 状态切换
            break;
         case 1:
            drawBackground(g);
            background.draw(g, ScreenSize.width / 2, ScreenSize.height / 2, 0);
            // 物品名字----添加"总售价"----数字
            BitmapFont.draw(g, ItemData.getName(itemIds[cursor]), itemNameX, itemNameY);
            BitmapFont.draw(g, "\u603b\u552e\u4ef7", totalLabelX, totalLabelY);
            TextDrawer.draw(g, numberImage, quantity + "", countValueX, countValueY, Graphics.TOP | Graphics.HCENTER);
            TextDrawer.draw(g, numberImage, quantity * ItemData.getPrice(itemIds[cursor]) + "", countValueX, totalLabelY + 3, Graphics.TOP | Graphics.HCENTER);
            break;
         case 2:
            drawBackground(g);
            background.draw(g, ScreenSize.width / 2, ScreenSize.height / 2, 0);
            g.setColor(0xFFFFFF); // canvasWhite
            textPanel.draw(g, resultX, resultY, 16777215, Graphics.TOP | Graphics.LEFT);
            break;
      }
   }

   /**
    * Background action 7 for the first item, 5 for the last and 6 between, the same three cases as
    * the highlight row.
    */
   private void selectAnimation() {
      if (cursor < 1) {
         background.play(7, -1);
      } else if (cursor >= itemIds.length - 1) {
         background.play(5, -1);
      } else {
         background.play(6, -1);
      }
   }
}
