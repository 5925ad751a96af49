/*
 * Full-screen SMS payment screen. The constructor has SmsBilling set up billing and looks for an
 * unfinished order in the SMS_DATA record store. start2 then runs the loop on its own thread. The
 * loop reads keys and taps every 100 ms and drives states 1 info, 2 order prompt, 3 done, 4 unpaid
 * warning, 5 resume prompt, 6 sending, 7 failed, 8 setup failed and 9 cancelled. It starts one
 * SmsSender per message and saves progress after each confirmed send. setState writes the page
 * text into the shared TextWrapper that paint draws.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * 短信支付画板类:订购画面以及短信支付
 */

public final class MenuCanvas extends Canvas implements Runnable {
  //父带入画面
  private Display display;
  /**
   * Screen shown again when run ends.
   */
  private Displayable parent;
  private static int w;
  public static int h;
  
  private SmsSender smsTask; //短信发送子线程
  
  /**
   * Static, so the state and the text built from it outlive a single instance. It is -1 before the
   * first setState.
   */
  private static byte state = -1; //当前状态
  
  private static String str = ""; //文本区域内容
  private static String info = ""; //订购信息
  private static String fee = ""; //计费信息
  private static String succ = "信息发送成功！游戏已自动保存，请继续游戏。"; //支付完成
  private static String nany = "您还未完成付费，建议你继续付费。"; //支付未完成
  private static String msghead = ""; //单次付费模式下的说明文字
  private static int fmsnum = 0; //资费总额（元）
  private boolean isNewOne; // 新客户还是老客户
  /**
   * Outcome code passed out through result. 0 or 1 mean a new order is unfinished, with 1 once the
   * confirmed count exceeds SmsBilling.sentCount. 2 means a new order is complete, and 3 to 5 mean
   * the same for a resumed order.
   */
  private int request; // 付费结果代码
  public static int result = -1; // 结果
  /**
   * x and y are filled by getData from the saved triple for typez.
   */
  private static int x; // 老客户已发送条数
  private static int y; // 老客户消费总条数
  public static int typez; // 计费项编号
  private static byte prestate; // 之前状态
  private int tick = 0; // 箭头刷新计数
  /**
   * True while the text runs past one page. The left key then pages down instead of sending, and
   * paint clears the flag on the last page.
   */
  private boolean flag; // 翻页标志
  private static Font font = Font.getFont(0,0,8);
  /**
   * Each row is {left, top, right, bottom} in pixels, with exclusive bounds. Row 0 is the left
   * soft key and row 1 the right.
   */
  private static int[][] valids = {{2, 298, 26, 318}, {214, 298, 238, 318}}; //触摸软键区域
  /**
   * -10 marks that no tap is pending.
   */
  private int px = -10; //上次点击的x点
  private int py = -10; //上次点击的y点

  /**
   * 构造方法
   */
  public MenuCanvas(
		  MIDlet parent, 
		  Display display, 
		  Displayable dis, 
		  int number, 
		  int price, 
		  String msghead, 
		  int request, 
		  int prompt, 
		  int i , 
		  int j, 
		  String str1, 
		  String str2) { // 构造方法
	this.setFullScreenMode(true); //全屏
    this.display = display;
    this.parent = dis;
    //初始化大小
    w = getWidth();
    h = getHeight();
    // The two arguments evaluate to 6 and 7.
    SkillSlots.selectRow(Math.abs(-6), Math.abs(-7));
    
    result = -1;
    fmsnum = price;
    MenuCanvas.msghead = msghead;
    // typez must be set before getData, which matches saved records against it. It must also be at
    // least 1, because the page texts read PromoData.promoDescriptions[typez - 1].
    typez = number;
    SmsBilling sms = SmsBilling.getInstance();
    if (!sms.requestPayment(parent, fmsnum)) {//初始化计费
      setState((byte)8);
    }else {
      boolean flag;
      // A saved unfinished order for this item is resumed. The sent and confirmed counts both
      // start from the saved sent count, and the resume prompt (5) is shown first.
      if (flag = getData()) {
        isNewOne = false;
        this.request = 3;
        SmsBilling.sentCount = x;
        SmsBilling.confirmedCount = x;
        SmsBilling.totalCount = y;
        setState((byte) 5);
      }else {
        this.request = 0;
        isNewOne = true;
        setState((byte) 2);
      }
    }
    flag = false;
    TextWrapper tip = TextWrapper.getInstance();
    // This is evaluated after setState has wrapped the text. areaWidth holds the line count and
    // drawY the lines per page, so their difference is the last scroll offset; for example, 25
    // lines at 18 per page gives 7.
    if (tip.scrollOffset < TextWrapper.getInstance().areaWidth - TextWrapper.getInstance().drawY) {
      flag = true;
    } 
  }

  /**
   * 启动
   */
  public final void start2() { //启动线程
    // The work runs on its own thread, so the caller returns while the canvas waits for input.
    Thread buf = new Thread(this);
    buf.start();
    display.setCurrent(this);
  }
  
  /**
   * run method
   */
  public final void run() {
	  //退出的时候把付费结果代码交给result
    while (state != 0) {
      // SkillSlots index 5 or a tap in area 0 acts as the left soft key, whose label paint draws
      // at the bottom left.
      if (SkillSlots.isPressed(5) || isButtonPressed(0)) {
        switch(state) {
          case 1: {
            setState((byte) 2);
            break;
          }
          case 2: { //点播
            if (flag) { // 翻页
              TextWrapper.getInstance().scroll(3);
              break;
            }
            // A new SmsSender is started only while messages remain. Its status is checked below
            // once the state is 6.
            if (SmsBilling.confirmedCount < SmsBilling.totalCount) {
              smsTask = null;
              smsTask = new SmsSender(SmsBilling.serviceNumber, SmsBilling.payloadCode);
              SmsSender sms;
              (sms = smsTask).status = 0; //正在发送=0
              (sms.worker = new Thread(sms)).start();
              setState((byte) 6);
            }
            break;
          }
          case 3: { //结束消息
            if (isNewOne) {
              request = 2;
            } else {
              request = 5;
            }
            // Assigning 0 directly rather than through setState ends the loop without rebuilding
            // the text.
            state = 0;
            break;
          }
          case 4: {
            state = 0;
            break;
          }
          case 5: { //即将续传
            setState((byte) 2);
            break;
          }       
          case 7:
          case 9: { // 返回
            setState((byte) 2);
            break;
          }
          case 8: { //退出
        	state = 0;
        	break;
          }
        }
      } else {
        // SkillSlots index 6 or a tap in area 1 acts as the right soft key.
        if (SkillSlots.isPressed(6) || isButtonPressed(1)) {
          switch (state) {
            case 1:
            case 5: {
              // prestate is -1 only when this state was the first one set, since state starts at
              // -1. In that case the warning (4) is shown; otherwise the screen exits.
              if (prestate == -1) {
              	 setState((byte) 4);
              } else {
                state = 0;
              }
              break;
            }
            case 2: {
              if (SmsBilling.confirmedCount < SmsBilling.totalCount) {
                setState((byte) 4);
              }
              break;
            }
            case 4: {
              // Returns to the state that opened the warning.
              setState(prestate);
              break;
            }
          }
        } else {
          // With neither soft key pressed, index 0 scrolls up one line and index 1 scrolls down
          // one line. Scrolling stays within 0 and the last offset.
          if (SkillSlots.isPressed(0)) { // 上翻页
            TextWrapper tip = TextWrapper.getInstance();
            if (tip.scrollOffset > 0) {
            	TextWrapper.getInstance().scroll(-1);
            }
          } else {
        	  TextWrapper tip;
        	  if (SkillSlots.isPressed(1)) {// 下翻页
        		  tip = TextWrapper.getInstance();
                     if (tip.scrollOffset < TextWrapper.getInstance().areaWidth
                             - TextWrapper.getInstance().drawY) {
                    	 TextWrapper.getInstance().scroll(1);
                       }
          }
        }
      }
    }
    
    SkillSlots.updateTimers(); //状态扫描
    
    if (state == 6) { // 等待发送结果
      // Status 1 means the message was sent. The count is raised and saved at once, so a later
      // start can resume from it.
      if (smsTask.status == 1) { // 发送成功
        SmsBilling.confirmedCount++;
        saveData(typez, SmsBilling.confirmedCount, SmsBilling.totalCount); //数据保存
        
        // For example, with a total of 3 and confirmed now 2 on a new order, and if sentCount were
        // 0, the order is not finished. Since 2 > 0, request becomes 1 and the order prompt
        // returns for the third message.
        if (SmsBilling.confirmedCount == SmsBilling.totalCount) { // 全部发送
          setState((byte) 3);
        } else {
        // 还需继续发送
          if (isNewOne) {
            if (SmsBilling.confirmedCount > SmsBilling.sentCount) {
              request = 1;
            } else {
              request = 0;
            }
          } else {
            if (SmsBilling.confirmedCount > SmsBilling.sentCount) {
              request = 4;
            } else {
              request = 3;
            }
          }
          
          setState((byte) 2);
        }
      } else if (smsTask.status == 2) {
        
        setState((byte) 7);
      } else if (smsTask.status == 3) {
        
        setState((byte) 9);

      }
    }

    // The 100 ms sleep sets the rate of key checks and repaints; the tick and marginTop counters
    // in paint count these frames.
    repaint();
    try {
      Thread.sleep(100L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }//退出
  // result stays -1 from the constructor until this point, so it gives the outcome only after the
  // loop ends.
  result = request;
  
  display.setCurrent(parent);

 }// run()
  
  /**
   * 画面刷新
   */
  protected final void paint(Graphics g) {
    // The size is read again each frame and the whole screen is cleared first. In state 0 nothing
    // else is drawn.
    w = getWidth();
    h = getHeight();
    g.setColor(0); //黑
    g.fillRect(0,0,w,h);
    
    if (state == 0) {
      return;
    }
    g.setColor(15329512);
    g.fillRect(0,0,w,h);
    
    TextWrapper text = TextWrapper.getInstance();
    int d = font.getHeight(); // 高度
    int e = 0; 
    int f = d; 
    int r = 20; 
    int auto = e;
    int offy = f;
    g.setColor(auto);
    g.setFont(text.font);
    // spacing selects how the page is shown: 0 draws a static page, 1 scrolls one line every 25
    // frames, and 2 types the text one character every second frame. setState always sets it to 0.
    switch (text.spacing) {
    case 0:
        for (int i = text.scrollOffset; i - text.scrollOffset < text.drawY
                && i < text.lines.length; i++) {
         // Text starts one font height down, below the title bar. Anchor 20 is TOP | LEFT.
         g.drawString(text.lines[i], auto, offy + text.font.getHeight()* (i - text.scrollOffset), 20);
        }
        break;
    case 1:
        text.marginTop++;
        if (!text.needsRewrap) {
         for (int i = text.scrollOffset; i - text.scrollOffset < text.drawY
                 && i < text.lines.length; i++) {
           g.drawString(text.lines[i], auto, offy
                   + text.font.getHeight()* (i - text.scrollOffset), r);
         }
         if (text.marginTop % 25 == 0
                 && text.scrollOffset < text.lines.length - text.drawY) {
           text.scrollOffset++;
           // At the last page marginTop restarts, so the final page stays for 40 frames before
           // needsRewrap stops this drawing.
           if (text.scrollOffset == text.lines.length - text.drawY) {
        	   text.marginTop = 0;
           }
         }
         if (text.scrollOffset >= text.lines.length - text.drawY
                 && text.marginTop == 40) {
        	 text.needsRewrap = true;
         }
        }
        break;
    case 2:
        text.marginTop++;
        if (!text.needsRewrap) {
         for (int i = text.scrollOffset; i - text.scrollOffset < text.drawY
                 && i < text.lines.length; i++) {
           if (i < text.scrollTarget) {
        	   g.drawString(text.lines[i], auto, offy
                       + text.font.getHeight() * (i - text.scrollOffset),r);
           }
           if (i == text.scrollTarget) {
        	   // Only the first scrollMax characters of the current line are shown. When the line
        	   // is complete, the next line starts and the frame count restarts.
        	   g.drawSubstring(text.lines[i], 0, text.scrollMax, 0, offy
                       + text.font.getHeight()* (i - text.scrollOffset), r);
                if (text.scrollMax != text.lines[i].length()) {
                 if (text.marginTop % 2 == 0) {
                   text.scrollMax++;
                   if (text.scrollMax == text.lines[i].length()
                           && text.scrollTarget - text.scrollOffset < text.drawY) {
                     text.scrollTarget++;
                     text.scrollMax = 0;
                     text.marginTop = 0;
                   }
                 }
                }
           }
         } // for loop
         // Once a full page has been typed and 10 frames have passed, the page advances by drawY
         // lines. needsRewrap, set once the text runs past its last line, ends the effect.
         if (text.scrollTarget - text.scrollOffset == text.drawY
                 && text.marginTop == 10) {
        	 text.scroll(text.drawY);
           if (text.scrollOffset >= text.areaWidth) {
        	   text.needsRewrap = true;
           }
         } else if (text.scrollTarget == text.areaWidth
                 && text.marginTop == 10) {
        	 text.needsRewrap = true;
         }
        }
        break;
    }
    // 标题栏
    g.setColor(10065301);
    g.fillRect(0, 0, w, MenuCanvas.font.getHeight());
    g.setColor(15460841);
    g.drawString("订购", w / 2, 0, Graphics.TOP | Graphics.HCENTER);
    
    // 软键
    g.setFont(MenuCanvas.font);
    switch (state) // 对应状态  title
    {
    case 1:
    case 2:
      if (flag)
       smssoftkeys(g, "下页", "返回");
      else
       smssoftkeys(g, "点播", "返回");
      break;
    case 3:
      smssoftkeys(g, "确定", null);
      break;
    case 4:
      smssoftkeys(g, "退出", "付费");
      break;
    case 5:
      smssoftkeys(g, "确定", "返回");
      break;
    case 6:
      break;
    case 7:
      smssoftkeys(g, "确定", null);
      break;
    case 8:
    case 9:
      smssoftkeys(g, "确定", null);
      break;
    default:
      break;
    }
      // 箭头:可以翻页时闪动显示
      tick++;
      TextWrapper mText = TextWrapper.getInstance();
      // While earlier lines exist, the up arrow shows on 8 of every 12 frames. While later lines
      // exist, the down arrow shows on 7 of 12, when tick % 12 is 5 to 11.
      if (mText.scrollOffset > 0) { // 显示上翻页
        int cycle = tick % 12;
        if (cycle < 8) {
          g.setColor(0xffffff);
          g.fillTriangle(w / 2 - 14, h - 3, w / 2 - 4, h - 3, w / 2 - 9, h - 12);
        }
      }
      if (TextWrapper.getInstance().scrollOffset < TextWrapper.getInstance().areaWidth
              - TextWrapper.getInstance().drawY) { // 显示下翻页
        if (tick % 12 > 4) {
          g.setColor(0xffffff);
          g.fillTriangle(w / 2 + 14, h - 12, w / 2 + 3, h - 12, w / 2 + 9, h - 3);
        }
      }
      // 已翻到最后一页
      if (TextWrapper.getInstance().scrollOffset > 0
              && TextWrapper.getInstance().scrollOffset >= TextWrapper.getInstance().areaWidth - TextWrapper.getInstance().drawY) {
    	 // Once the last page has been reached, the left key goes back to sending and its label
    	 // back to 点播.
    	 flag = false;
      }

   }

  protected final void keyPressed(int key) { // 键盘摁下
    // Key events are only passed to SkillSlots; run reads them from there on its own thread.
    SkillSlots.startCooldown(key);
  }
  
  protected final void keyReleased(int key) { //键盘放开
    SkillSlots.markReady(key);
  }
  
  /**
   * 判断触摸点是否落在第n个软键区域内
   */
  private boolean isButtonPressed(int n) {
    // The non-short-circuit & evaluates all four bounds. For example, a tap at (10, 300) lies
    // inside area 0 because 2 < 10 < 26 and 298 < 300 < 318. A hit resets the stored tap, so one
    // tap acts only once.
    if (px > valids[n][0] & px < valids[n][2]
    & py > valids[n][1] & py < valids[n][3]) {
      px = -10;
      py = -10;
      return true;
    }
    return false;
  }

  /**
   * 触摸屏系统
   */
  protected final void pointerPressed(int x, int y) {
    // Only the latest tap is kept, and run checks it on its next pass.
    px = x;
    py = y;
  }

  private static void smssoftkeys(Graphics g, String s1, String s2) { // 绘制软键选项
    g.setColor(0x000000);
    // A black bar one font height tall holds the labels. A null right label leaves that side
    // blank.
    g.fillRect(0, h - font.getHeight(), w, font.getHeight());
    
    g.setColor(15460841);
    g.drawString(s1, 0, h, Graphics.BOTTOM | Graphics.LEFT);
    if (s2!= null)
      g.drawString(s2, w, h, Graphics.BOTTOM | Graphics.RIGHT);
  }
  
  /**
   * 数据保存：为下次续传准备
   * d:计费项编号   b0:已发送数   c1:总发送数
   */
  private static void saveData(
		  int d, 
		  int b0, 
		  int c1) { // 保存数据
    try {
      // Record 1 holds a flat list of int triples (item id, sent count, total count), one triple
      // per item billed.
      RecordStore data = RecordStore.openRecordStore("SMS_DATA", true);
      int record = 1;
      if (data.getNumRecords() > 0) {
        byte[] records = data.getRecord(record);
        int[] datas;
        ByteArrayInputStream b = new ByteArrayInputStream(records);
        DataInputStream copy = new DataInputStream(b);
        int i1 = 0;
        // Each int takes 4 bytes, so a 24-byte record holds 6 ints, which is two triples.
        int i2 = copy.available() / 4;
        datas = new int[i2];
        
        while (i1 < i2) {
          datas[i1++] = copy.readInt();
        }
        boolean flag = false;
        int orN = 3;
        // Updates the first triple for this id in place. If none matches, a new triple is appended
        // after the rewrite; for example, [2,1,3] saving (5,1,2) becomes [2,1,3,5,1,2].
        for (int i = 0; i < datas.length; i += orN) {
          if (datas[i] == d) {
            datas[i + 1] = b0;
            datas[i + 2] = c1;
            flag = true;
            break;
          }
        }
        
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream do2 = new DataOutputStream(os);
        for (int i = 0; i < datas.length; i++) {
          do2.writeInt(datas[i]);
        }
        
        if (flag == false) {
          do2.writeInt(d);
          do2.writeInt(b0);
          do2.writeInt(c1);
        }
        
        byte[] r = os.toByteArray();
        data.setRecord(record, r, 0, r.length);
        data.closeRecordStore();
      } else {
        // With an empty store, the first triple becomes record 1, which is the record the read
        // path uses.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        DataOutputStream do2 = new DataOutputStream(os);
        do2.writeInt(d);
        do2.writeInt(b0);
        do2.writeInt(c1);
        byte[] r = os.toByteArray();
        data.addRecord(r, 0, r.length);
        data.closeRecordStore();
      }
    } catch (RecordStoreFullException f) {
      f.printStackTrace();
    } catch (RecordStoreNotFoundException f) {
      f.printStackTrace();
    } catch (Exception f) {
      f.printStackTrace();
    }
  }

  private static boolean getData() { // 获取数据
    boolean flag = false;
    try {
      RecordStore data = RecordStore.openRecordStore("SMS_DATA", true);
      int record = 1;
      // An empty store means there is no unfinished order.
      if (data.getNumRecords() > 0) {
        byte[] records = data.getRecord(record);
        ByteArrayInputStream b = new ByteArrayInputStream(records);
        DataInputStream copy = new DataInputStream(b);
        int b0 =  0,b1 = 0,b2 = 0;
        int[] datas;
        int i1 = 0;
        int i2 = copy.available() / 4;
        datas = new int[i2];
        
        while (i1 < i2) {
          datas[i1++] = copy.readInt();
        }
        
        int orN = 3;
        for (int i = 0; i < datas.length; i += orN) {
          b0 = datas[i];
          b1 = datas[i + 1];
          b2 = datas[i + 2];
          // Only an unfinished triple counts, so an order for typez whose sent count equals its
          // total starts from scratch. For example, [5,1,3] with typez 5 gives x 1 and y 3,
          // leaving two messages.
          if (b0 == typez 
        		  && b1 < b2) {
            flag = true;
            x = b1;
            y = b2;
            break;
          }
        }
        
        if (flag == false) {
          data.closeRecordStore();
        }
      }
    } catch (RecordStoreFullException f) {
      f.printStackTrace();
    } catch (RecordStoreNotFoundException f) {
      f.printStackTrace();
    } catch (Exception f) {
      f.printStackTrace();
    }
    return flag;
  }
  
  /**
   * 状态转换
   */
  private static void setState(byte b) { // 状态转换
	// prestate keeps the state being left. The warning (4) returns to it, and states 1 and 5 test
	// it against -1.
	prestate = state;
	state = b;
    str = null;
    switch (state) {
    case 1: {
      info = buildInfoText()+"\n"; //信息字符串
      fee = buildFeeText()+"\n"; //消费字符串
      str = info+SmsBilling.replyText ;
    }
      break;
    case 2: {
      info = buildInfoText()+"\n"; //信息字符串
      fee = buildFeeText()+"\n"; //消费字符串
      // After at least one confirmed message, the page shows progress instead of the opening
      // offer.
      if (SmsBilling.confirmedCount != 0) {
        str = fee+SmsBilling.replyText+"\n"; //发送字符串
      } else {
        str = info+SmsBilling.replyText; //确认字符串
      }
    }
      break;
    case 3: {
      str = "共需发送"+Integer.toString(SmsBilling.totalCount )+"条短信。\n" +
              "已成功发送"+Integer.toString(SmsBilling.confirmedCount )+
              "条。\n"+succ + "\n";
    }
      break;
    case 4: {
        str = nany+ "\n";
    }
      break;
    case 5: { // 续传提示
      // The remaining count is total minus confirmed; for example, a total of 3 with 1 confirmed
      // reports 2 left out of 3.
      str = "您上次还欠发 "+"<"+PromoData.promoDescriptions[typez-1]+">"+
              " 短信" 
              + Integer.toString(SmsBilling.totalCount-SmsBilling.confirmedCount)
              +"条，" + "总共" + Integer.toString(SmsBilling.totalCount) +"条，点击\"确定\"继续。\n"
              +SmsBilling.replyText;
    }
    break;
    case 6: {
      str = "信息发送中，请稍等...\n";
    }
    break;
    case 7: {
        str = "信息发送失败，请检查手机网络状态以及是否欠费。\n";
    }
    break;
    case 8: {
        str = "游戏配置文件读取失败，请检查jad文件中信息是否正确。\n";
    }
    break;
    case 9: {
        str = "用户取消短信发送\n" +
                "或者您的手机设置为Java程序禁止发送短信，请退出游戏检查短信发送设置。\n";
    }
    break;
    }
    
    // 初始化文本区域
    TextWrapper text = TextWrapper.getInstance();
    text.font = font;
    text.spacing = 0;
    text.needsRewrap = false;
    text.scrollOffset = 0;
    text.scrollTarget = 0;
    text.scrollMax = 0;
    // The text box leaves one font height for the title bar and one for the soft-key bar, but is
    // never less than one line. For example, h 320 and a font height of 16 give 288, so drawY is
    // 18 lines.
    int boxHeight = h - 2*font.getHeight();
    if (boxHeight < font.getHeight()) { // 至少一行高
      text.drawX = font.getHeight();
    } else {
      text.drawX = boxHeight;
    }
    // Line width is the screen width, but never less than one sample wide character, so wrapping
    // can always fit something.
    if (w < font.charWidth('\u54c8')) { // 至少一个汉字宽
      text.lineWidth = font.charWidth('\u54c8');
    } else {
      text.lineWidth = w;
    }
    text.drawY = text.drawX / text.font.getHeight();
    text.lines = text.wrapText(str, font);
    if (text.lines != null) {
      // areaWidth becomes the wrapped line count, which scrolling and the arrows compare with
      // drawY.
      text.areaWidth = text.lines.length;
    }
    text.marginTop = 0;
  } // 函数定义

  private static String buildInfoText() { // 定义订购信息
    String s = "";
    // payMode 1 uses the caller's msghead. Any mode other than 0 or 1 leaves only the fixed
    // ending.
    if (SmsBilling.payMode == 1)
    {
    	s = msghead;
    } else if (SmsBilling.payMode == 0) {
      // The price per message is 1 yuan, or 2 when SmsBilling.sendMode is nonzero. For example,
      // fmsnum 4, totalCount 2 and sendMode 1 read 资费4元，需发送2条短信，2元/条.
      int unitSize = 1; //每条短信的价格（元）
      if (SmsBilling.sendMode != 0)
        unitSize = 2; //不为0则是2
      s = PromoData.promoDescriptions[typez-1] 
            		+ "资费" + fmsnum + "元，需发送" + SmsBilling.totalCount + "条短信，" 
            		+ unitSize + "元/条(不含通信费)";
    }
    return s + "。点击点播开始享受服务，返回则不扣费。";
  }

  private static String buildFeeText() { // 定义计费信息
    int feeAll = fmsnum;
    if (SmsBilling.payMode == 1)
    {
    	feeAll = fmsnum;
    }else if (SmsBilling.payMode == 0) {
      feeAll = SmsBilling.sendMode == 0 ? 1 : 2; //单条短信的价格
    }
    // Number of the next message to send. For example, 1 confirmed out of 3 reads 已成功发送1条 and
    // 将要发送第2条.
    int i = SmsBilling.confirmedCount + 1; 
    return "已成功发送"+Integer.toString(SmsBilling.confirmedCount) +
            "条短信，\n将要发送第"+Integer.toString(i )+"条，点击\"点播\"继续。"+"信息费" +
            feeAll + "元/条,共需发送"+Integer.toString(SmsBilling.totalCount)+
            "条（不含通信费），共计" + fmsnum + "元。";
  }

}
