/*
 * Runs the title menu: an intro animation, a seven-item menu driven by up, down and fire, help and
 * about pages with paged text, and prompts for starting over an existing save and for quitting.
 * init builds different pieces for game.level 2, 4, 6 and 8, and update and paint use actor1,
 * actor2, bodyText and uiAnimation without null checks, so those steps must all have run first.
 * The stage field selects what update reacts to and what paint draws. Choosing an item changes
 * stage, toggles sound, requests exit or hands control to the game screen through game.setScreen.
 */
package unnamed;

import com.kelen.main.GMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

//菜单画面
public final class MenuScreen implements Screen{
    private GameController game;            //游戏中介
    private Sprite actor1;       		//立场动画
    private Sprite actor2;       		//立场动画
    /**
     * 0 plays the intro, 1 is the menu, 2 help, 3 about, 4 the quit prompt and 5 the prompt before
     * a new game over an existing save; other values leave update and paint doing nothing beyond
     * the actors.
     */
    private int stage;              	//画面的状态
    /**
     * Menu item 0 to 6: start, continue, game center, sound, help, about, quit.
     */
    private int cursor;             	//选中的菜单项
    /**
     * Frame of actor1 saved at the last cursor move, used to resume the idle loop after the
     * reaction animation ends.
     */
    private int lastCell = 0;              	//上次记录的actor1帧
    private Animation uiAnimation;          	//user interface 文字动画
    private TextScroller bodyText;	 	//菜单介绍动画
    private TextScroller titleText = new TextScroller();//菜单标题用text
    public int stageState;

    public MenuScreen(GameController game) {
        this.game = game;
    }

    /**
     * Only the actors and uiAnimation are released and nulled, so init has to rebuild them before
     * update or paint is called again.
     */
    public final void release(){
        System.out.println("封面执行了 clear");
        if(actor1!=null){
            actor1.reset();
            actor1=null;
            System.out.println("actor_1清空");
        }
        if(actor2!=null){
            actor2.reset();
            actor2=null;
            System.out.println("actor_2清空");
        }
        if (uiAnimation != null){
            uiAnimation.dispose();
            uiAnimation = null;
            System.out.println("ani_UI清空");
        }
    }

    //初始化画面
    public final void init() {
        switch(game.level){

            //意图2
            case 2:{
                actor1 = new Sprite("/UI05", 0, 1);
                actor1.frozen = false;
                actor1.visible = true;
                break;
            }
            //意图4
            case 4:{
                actor2 = new Sprite("/UI05", 8, -1);
                actor2.frozen = true;
                actor2.visible = false;
                break;
            }
            //意图6  载入mUI
            case 6:{
                uiAnimation = new Animation("/ui.bin", 14, -1);//导入ui数据
                bodyText = new TextScroller();
                break;
            }
            //意图8
            case 8:{
                // The save check below must come after the level-4 step, because it plays an
                // action on actor2.
                stage = 0;
                //查看是否存在旧存档，以配置显示游戏选项
                Request rq = new Request();
                DataTransfer dt = new DataTransfer("USEDATA",rq);
                rq = (Request)dt.receive(2);
                // A received request with a nonzero value is read as an existing save, so the
                // cursor starts on continue and actor2 shows action 9 (cursor 1 plus 8).
                if(rq!= null && rq.value != 0){
                    cursor = 0x1;
                    actor2.animator.play(cursor+8, -1);
                }else{
                    cursor = 0;
                }

                //是否播放音乐
                game.music.enqueue(StateCodes.stateMain);
                game.music.setLooping(true);
                if (ScreenSize.soundOn) game.music.start();
                break;
            }
            default:
                break;
        }
    }

    //更新画面
    public final void update() {
        // Both actors advance every frame in every stage, so the menu keeps animating under the
        // help, about and prompt pages.
        actor1.update();
        actor2.update();
        switch (stage) {
            default:
                break;

            case 0:
                if (actor1.animator.finished) {//封面播放结束
                    actor1.animator.play(1, -1);
                    actor2.frozen = false;
                    actor2.visible = true;
                    stage = 1;
                }
                break;

            case 1:
            {
                // Once a reaction animation ends, action 1 restarts at the frame saved in lastCell
                // and is advanced one step, so the idle loop carries on from where the cursor move
                // interrupted it.
                if (actor1.animator.finished) {
                    actor1.animator.play(1, -1);
                    actor1.animator.frame = lastCell;
                    actor1.animator.advance();
                }
                if (KeyInput.isUp()) {
                    cursor--;
                    // Cursor wraps: up from 0 goes to 6, and down from 6 reaches 7 and becomes 0.
                    if (cursor < 0) cursor = 6;
                    // actor2 shows the item's label: action 15 for item 2, 10 or 11 for item 3
                    // depending on soundOn, otherwise cursor plus 8, for example 12 for item 4.
                    if (cursor >= 0x2) {
                        if (cursor == 2) {//意图5
                            actor2.animator.play(15, -1);
                        } else if (cursor == 3) {//意图6
                            actor2.animator.play(ScreenSize.soundOn ? 10 : 11, -1);
                        } else {
                            actor2.animator.play(cursor + 8, -1);
                        }
                    } else {
                        actor2.animator.play(cursor + 8, -1);
                    }

                    // The reaction depends on the idle frame at the moment of the move: frames 0
                    // and 4 give action 2, frames 1 and 3 action 3, frame 2 action 4, and any
                    // other frame leaves actor1 as it was. Moving down uses actions 5, 6 and 7 for
                    // the same groups.
                    lastCell = actor1.animator.frame;
                    if (lastCell == 0 || lastCell == 0x4) {//意图7
                        actor1.animator.play(2, 1);
                    } else if (lastCell == 0x1 || lastCell == 0x3) {//意图8
                        actor1.animator.play(3, 1);
                    } else if (lastCell == 0x2) {//意图9
                        actor1.animator.play(4, 1);
                    }
                } else if (KeyInput.isDown()) {
                    cursor++;
                    if (cursor == 7) cursor = 0x0;
                    if (cursor >= 0x2) {
                        if (cursor == 2) {
                            actor2.animator.play(15, -1);
                        } else if (cursor == 3) {
                            actor2.animator.play(ScreenSize.soundOn ? 10 : 11, -1);
                        } else {
                            actor2.animator.play(cursor + 8, -1);
                        }
                    } else {
                        actor2.animator.play(cursor + 8, -1);
                    }

                    lastCell = actor1.animator.frame;
                    if (lastCell == 0 || lastCell == 0x4) {//意图7
                        actor1.animator.play(5, 1);
                    } else if (lastCell == 0x1 || lastCell == 0x3) {//意图8
                        actor1.animator.play(6, 1);
                    } else if (lastCell == 0x2) {//意图9
                        actor1.animator.play(7, 1);
                    }
                } else if (KeyInput.isFire()) {
                    switch (cursor) {
                        case 0:// 选择开始游戏
                        {
                            game.gameMenuScreen.resetState();
                            //查看是否存在旧存档，若存在，则跳出提示界面，在此界面选择是否使用新档
                            Request rq = new Request();
                            DataTransfer dt = new DataTransfer("USEDATA",rq);
                            rq = null;
                            rq = new Request();
                            dt = new DataTransfer("USEDATA",rq);
                            // A nonzero value leads to the overwrite prompt in stage 5; otherwise
                            // the game screen opens at once with GameScreen.state 4, the same
                            // state the stage-5 confirmation uses.
                            rq = (Request)dt.receive(2);
                            if(rq!= null && rq.value != 0){
                                bodyText.setText("旧存档将被删除是否开始游戏?",Fonts.font, 130, 54, 1, false);
                                uiAnimation.play(41,-1);
                                stage = 5;
                            }else{
                                GameScreen.state = 4;
                                game.setScreen(game.gameScreen, true , true);
                            }
                            break;
                        }

                        case 1:// 选择继续游戏
                        {
                            Request rq = new Request();
                            DataTransfer dt = new DataTransfer("USEDATA",rq);
                            rq = (Request)dt.receive(2);
                            if(rq!= null && rq.value != 0){
                                // With a save, the game screen starts with state 0 and stageState
                                // 1; without one, continue behaves like a new game, with state 4
                                // and stageState 0.
                                this.stageState = 1;
                                GameScreen.state = 0;
                            }else{
                                this.stageState = 0;
                                GameScreen.state = 4;
                            }
                            game.setScreen(game.gameScreen,true,true);
                            break;
                        }

                        case 2:// 选择游戏中心
                            try {//gamecenter
                                // GameCenterUrl is read from the MIDlet's application properties;
                                // exit is requested after this item whether or not the property
                                // exists or the platform request fails.
                                String url = GMidlet.instance.getAppProperty("GameCenterUrl");
                                if (url != null){
                                    GMidlet.instance.platformRequest(url);
                                    ScreenSize.exitRequested = true;
                                }
                            } catch (ConnectionNotFoundException e) {//游戏中心跳转
                                e.printStackTrace();
                            }
                            ScreenSize.exitRequested = true;
                            break;

                        case 3:// 选择开/关音乐
                            ScreenSize.soundOn = !ScreenSize.soundOn;
                            actor2.animator.play(ScreenSize.soundOn ? 10 : 11, -1);
                            if (ScreenSize.soundOn)
                                game.music.start();
                            else
                                game.music.stop();
                            break;

                        case 4:// 选择帮助
                        {
                            String helpText = "2键或导航键上：向上行走\n" +
                                    "4键或导航键左：向左行走\n" +
                                    "6键或导航键右：向右行走\n" +
                                    "8键或导航键下：向下行走\n" +
                                    "5键：普通攻击\n" +
                                    "3键：龙刺枪，远程技能，攻击锁定目标，可将目标浮空。\n" +
                                    "0键：技能龙冰刺枪，在锁定目标的周围生成冰柱阵，造成连续伤害。\n" +
                                    "*键：爆炎连弹，向锁定目标发射五个火焰弹，炸飞敌人。\n" +
                                    "#键：疾风龙卷枪，生成巨大旋风，将敌人卷飞。\n" +
                                    "9键：神护之光，给主角回复30%血量(物品中有甜果子或生命药剂)。\n" +
                                    "左软键：确定或调出系统菜单\n" +
                                    "右软键：返回";

                            //标题属性
                            titleText.setText("帮助", Fonts.font, 136, 151, 0, false);
                            //帮助内容属性
                            bodyText.setText(helpText, Fonts.font, 136, 151, 0, false);
                            // Help and about give the text boxes the same geometry and differ only
                            // in stage value, title and body.
                            uiAnimation.play(14,-1);
                            stage = 2;
                            break;
                        }

                        case 5:// 选择关于
                        {
                            //文本内容
                            String aboutText = "游戏版本：\nV1.0\n"
                                    + "服务提供商：\n示例工作室\n"
                                    + "客服电话：\n000-00000000\n"
                                    + "客服EMAIL：\nservice@studio.example\n"
                                    + "示例工作室是致力于手机AAA质量游戏的开发和运营，在游戏中向用户提供更多情感和吸引力，为手机用户提供全新的娱乐互动生活方式。";

                            //标题属性
                            titleText.setText("关于产品", Fonts.font, 136, 151, 0, false);
                            //关于内容属性
                            bodyText.setText(aboutText, Fonts.font, 136, 151, 0, false);
                            // The help and about pages both draw uiAnimation's action 14.
                            uiAnimation.play(14,-1);
                            stage = 3;
                            break;
                        }

                        case 6:// 选择退出
                        {
                            bodyText.setText("确定要离开游戏吗？", Fonts.font, 130, 54, 1,
                                    false);
                            uiAnimation.play(41,-1);
                            stage = 4;
                            break;
                        }
                    }
                    return;
                }
            }
            break;

            // 按下确定键
            case 3:
            case 2: {
                // Key codes 6 and 5 both return to the menu; otherwise up and down page the body
                // text.
                if (KeyInput.isPressed(0x6)) {
                    stage = 1;
                    return;
                }
                if (KeyInput.isPressed(0x5)) {
                    stage = 1;
                } else if (KeyInput.isUp()) {
                    if (bodyText.firstLine - bodyText.linesPerPage > 0)
                        bodyText.scrollBy(-(bodyText.linesPerPage - 1));
                    else
                        bodyText.reset(0x0);
                } else if (KeyInput.isDown()
                        && bodyText.firstLine + bodyText.linesPerPage < bodyText.lineCount)
                    bodyText.scrollBy(bodyText.linesPerPage - 1);
            }
            break;

            // 跳出是否退出游戏的提示界面，若依然退出则退出游戏，取消退出则返回主菜单界面

            case 4: {
                if (bodyText.finished) {
                    bodyText.finished = false;
                    bodyText.reset(0x0);
                }
                if (KeyInput.isPressed(0x6)) {
                    stage = 1;
                    return;
                }
                // Key code 5 or fire confirms quitting through the shared exit flag; key code 6
                // cancels back to the menu.
                if (KeyInput.isPressed(0x5) || KeyInput.isFire()){
                    ScreenSize.exitRequested = true;
                }
            }
            break;


            // 是否开始游戏的提示界面，若依然开始则清除旧档并跳出背包界面，取消则返回

            case 5: {
                if (KeyInput.isPressed(0x6)) {
                    stage = 1;
                    return;
                }
                if (KeyInput.isPressed(0x5)) {
                    GameScreen.state = 4;
                    game.setScreen(game.gameScreen, true , true);
                }
            }
            break;
        }

    }

    /*绘出*/
    public final void paint(Graphics g) {
        // Actors are drawn first in every stage at the screen centre, so page content for stages 2
        // to 5 is drawn over them.
        if (actor1.visible) {
            actor1.animator.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
        }
        if (actor2.visible) {
            actor2.animator.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 20);
        }
        switch (stage) {
            default:
                break;

            case 1: {
                break;
            }

            // 显示帮助详述
            case 2:
            case 3: {
                // Help and about fill the whole screen with a solid colour first, covering the
                // actors; the prompts in stages 4 and 5 draw no background and overlay the menu.
                g.setColor(0xc16e2d);
                g.fillRect(0x0, 0x0, ScreenSize.width, ScreenSize.height);// 画背景
                uiAnimation.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                titleText.draw(g, ScreenSize.width >> 1, 55, 0xffffff, 17);//标题偏移
                bodyText.draw(g, 50, 88, 0xffffff, 0);
                break;
            }

            case 4:
            case 5:
                uiAnimation.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                bodyText.draw(g, ScreenSize.width >> 1, 129, 0xffffff, 17);
        }
    }
}
