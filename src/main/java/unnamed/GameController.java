/*
 * Owns every screen, builds them all once in the constructor, and tracks which one is current.
 * setScreen swaps screens: a plain switch sets mode 1, while a fading or overlay switch sets mode
 * 2, restarts progress from 2 toward 100 and puts a random gameplay tip in the text box.
 * releaseResources frees the outgoing screen only after a fading switch, and it stops the
 * director. The flash and shake fields are public state for other code to drive; setShake only
 * arms a shake.
 */
package unnamed;

public final class GameController {
    public GameCanvas canvas;
    public boolean paused;
    public int mode;
    private boolean fading;
    public boolean overlay;
    public Screen currentScreen;
    private Screen previousScreen;
    
    public boolean flashing;
    public int flashTimer;
    public int flashColor;
    public int shakeStep;
    public boolean shaking;
    public int shakeType;
    /**
     * Two patterns of four (dx, dy) steps each: the first shakes vertically by ±4 and the second
     * horizontally by ±2.
     */
    public int[][][] shakeOffsets;
    public int progress;
    public int targetProgress;
    public int maxProgress;
    public int level;
    public TextScroller textBox;
    private String tip;
    
    private SplashScreen firstScreen;
    public MenuScreen menuScreen;
    public ShopScreen shopScreen;
    public TaskScreen taskScreen;
    public GameScreen gameScreen;
    public GameMenuScreen gameMenuScreen;
    public InlayMenu inlayMenu;
    public FusionMenu fusionMenu;
    public StateCodes music;
    public Director director;
    public HelpScreen helpScreen;
    private String[] tips;
    
    public GameController() {
        this.flashing = false;
        this.shakeStep = 0;
        this.shaking = false;
        this.shakeOffsets = new int[][][] { new int[][] { { 0, -4 }, { 0, 4 }, { 0, -4 }, { 0, 4 } }, new int[][] { { -2, 0 }, { 2, 0 }, { -2, 0 }, { 2, 0 } } };
        // The same starting value that setScreen restores before each fading or overlay switch.
        this.progress = 2;
        this.level = 1;
        this.textBox = new TextScroller();
        this.tip = " ";
        this.music = new StateCodes();
        this.tips = new String[] { "0\u952e\uff0c*\u952e\uff0c#\u952e\u4f7f\u7528\u7fa4\u653b\u6280\u80fd\uff0c\u5c3d\u91cf\u628a\u5c0f\u602a\u5438\u5f15\u5230\u4e00\u8d77\uff0c\u518d\u53d1\u52a8\u6280\u80fd\uff0c\u7ec3\u7ea7\u6253\u602a\u66f4\u52a0\u723d\u5feb\u3002", "\u770b\u51c6\u65f6\u673a\u53d1\u52a83\u952e\u8df3\u8dc3\u6280\u80fd\uff0c\u53ef\u4ee5\u56de\u907f\u654c\u4eba\u653b\u51fb\u7684\u540c\u65f6\uff0c\u5bf9\u654c\u4eba\u53cd\u51fb\u3002", "\u5728\u6b66\u5668\u4e0a\u9576\u5d4c\u4e0d\u540c\u7684\u5b9d\u77f3\uff0c\u53ef\u4ee5\u63d0\u5347\u4e3b\u89d2\u7684\u653b\u51fb\u529b\uff0c\u6cd5\u529b\u7b49\u5c5e\u6027\uff0c\u4f7f\u6218\u6597\u66f4\u52a0\u987a\u7545\u3002", "\u4e3b\u89d2\u53ef\u4ee5\u81ea\u52a8\u5403\u836f\uff0c\u4e5f\u53ef\u4ee5\u624b\u52a8\u56de\u590d\uff0c\u52a0\u8840\u6280\u80fd\u63099\u952e\u3002" };
        KeyInput.initialize();
        this.firstScreen = new SplashScreen(this);
        this.menuScreen = new MenuScreen(this);
        this.gameScreen = new GameScreen(this);
        this.gameMenuScreen = GameMenuScreen.getInstance(this);
        // An existing shared InlayMenu is reused rather than replaced.
        this.inlayMenu = ((InlayMenu.instance == null) ? new InlayMenu(this) : InlayMenu.instance);
        this.shopScreen = new ShopScreen(this);
        this.taskScreen = new TaskScreen(this);
        this.fusionMenu = new FusionMenu(this);
        this.director = new Director(this);
        this.helpScreen = new HelpScreen(this);
        // Play begins on the splash screen with a plain, non-fading mode.
        this.currentScreen = this.firstScreen;
        this.mode = 1;
    }
    
    public final void releaseResources() {
        // Only a screen left through a fading switch is released here.
        if (this.previousScreen != null && this.fading) {
            this.previousScreen.release();
        }
        if (this.director != null) {
            this.director.stop();
        }
        KeyInput.clear();
        // After the collection request, the thread sleeps for 10 ms and ignores an interrupt apart
        // from printing it.
        System.gc();
        try {
            Thread.sleep(10L);
        }
        catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    
    public final void setScreen(final Screen nextScreen, final boolean fading, final boolean overlay) {
        // Key state is cleared first, so the new screen starts with no pending input.
        KeyInput.clear();
        this.previousScreen = this.currentScreen;
        this.currentScreen = nextScreen;
        this.fading = fading;
        this.overlay = overlay;
        // Both fading and overlay switches enter mode 2 with targetProgress 100 and show a tip in the
        // text box.
        if (fading || overlay) {
            this.progress = 2;
            this.targetProgress = 100;
            this.mode = 2;
            this.tip = this.tips[MathUtil.randomRange(0, 3)];
            this.textBox.setText(this.tip, Fonts.font, ScreenSize.width, ScreenSize.height >> 1, 0, false);
        }
        else {
            this.mode = 1;
        }
        if (this.canvas != null) {
            // serviceRepaints blocks until the pending repaint has been painted, so the new screen
            // is on the display when setScreen returns.
            this.canvas.repaint();
            this.canvas.serviceRepaints();
        }
    }
    
    public final void setShake(final int shakeType) {
        // A new shake replaces any pending one and restarts it from its first step.
        this.shakeType = shakeType;
        this.shaking = true;
        this.shakeStep = 0;
    }
}
