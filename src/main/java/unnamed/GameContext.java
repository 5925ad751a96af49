/*
 * Holds the game's screens and switches between them. The constructor builds every screen against
 * this context and starts on the menu screen in state 1. setScreen records the outgoing screen and
 * swaps in the new one. For overlay or modal switches it also loads a random gameplay tip into the
 * text box, then forces a repaint. setPauseFrames arms a pause that other code reads through the
 * public pause and tip fields.
 */
package unnamed;

public final class GameContext {
    private MenuScreen menuScreen;
    public ShopScreen mainMenu;
    public InventoryScreen synthScreen;
    public GameMenu playerStats;
    public QuestMenu battleScreen;
    public GemInlayScreen gameInstance;
    public ShopMenu saveScreen;
    public SynthesisMenu craftScreen;
    public LevelScreen levelScreen;
    public HelpScreen helpScreen;
    public Paintable previousScreen;
    public Paintable currentScreen;
    public GameCanvas canvas;
    public boolean pauseActive = false;
    public int tipTicks = 0;
    public boolean isOverlay;
    public int elapsedTicks;
    public int frameCounter;
    public int pauseFrames;
    public boolean isModal;
    
    public int gameState;//1,普通 2，提示
    public DialogBox2 textBox = new DialogBox2();
    public boolean wasPaused;

    public boolean pauseRequested = false;
    public int tipSpeed = 1;
    public int tipTimer;
    public int tipOffset;
    public AnimatedSprite zimuImage;
    /**
     * Two sequences of four alternating (x, y) offsets: the first swings vertically by 4 pixels,
     * the second horizontally by 2.
     */
    public int[][][] arrowOffsets = new int[][][]{new int[][]{new int[]{0, -4}, new int[]{0, 4},new int[]{0, -4},new int[]{0, 4}}, new int[][]{new int[]{-2, 0}, new int[]{2, 0},new int[]{-2, 0},new int[]{2, 0}}};
    public int tipStep = 2;
    public TipsPanel effects = new TipsPanel();
    private String[] tips = new String[]{
    		"B键，C键，D键使用群攻技能，尽量把小怪吸引到一起，再发动技能，练级打怪更加爽快。","看准时机发动A键跳跃技能，可以回避敌人攻击的同时，对敌人反击。", "在武器上镶嵌不同的宝石，可以提升主角的攻击力，法力等属性，使战斗更加顺畅。","主角可以自动吃药。"
    };
    private String tipText = " ";
    public GameContext(){
        GameUtil.init();
        this.menuScreen = new MenuScreen(this);
        this.mainMenu = new ShopScreen(this);
        this.synthScreen = new InventoryScreen(this);
        this.playerStats = GameMenu.getInstance(this);
        this.battleScreen = new QuestMenu(this);
        // An existing GemInlayScreen.current is reused instead of replaced, so its state carries
        // over into a newly built context.
        this.gameInstance = GemInlayScreen.current == null ? new GemInlayScreen(this) : GemInlayScreen.current;
        this.saveScreen = new ShopMenu(this);
        this.craftScreen = new SynthesisMenu(this);
        this.levelScreen = new LevelScreen(this);
        this.helpScreen = new HelpScreen(this);
        this.zimuImage = new AnimatedSprite("/zimu", 0, -1);
        this.currentScreen = this.menuScreen;
        this.gameState = 1;
    }
    public final void setScreen(Paintable newScreen, boolean overlay, boolean modal) {

        // Clearing keys first stops a press that triggered the switch from also acting on the new
        // screen.
        GameUtil.resetKeys();
        this.previousScreen = this.currentScreen;
        this.currentScreen = newScreen;
        this.isOverlay = overlay;
        this.isModal = modal;
        // Overlay or modal switches enter tip state 2 with a 100-tick timer and a random tip
        // wrapped to the screen width minus 126 pixels; plain switches return to state 1.
        if (overlay || modal) {
            tipStep = 2;
            tipTimer = 100;
            gameState=2;
            tipText = tips[RandomUtil.randomInt(0, tips.length - 1)];
            textBox.setText(tipText, FontHolder.tipFont, ScreenSize.width - 120 - 6, ScreenSize.height >> 1, 0, false);
        } else {
            gameState=1;
        }
        // canvas can still be null, and then no repaint is requested; when set, serviceRepaints
        // makes the new screen paint before this method returns.
        if (this.canvas != null) {
            this.canvas.repaint();
            this.canvas.serviceRepaints();
        }
    }

    /**
     * Resetting tipTicks restarts that counter together with the new pause length.
     */
    public final void setPauseFrames(int frames) {
        this.pauseFrames = frames;
        this.pauseRequested = true;
        this.tipTicks = 0;
    }

}
