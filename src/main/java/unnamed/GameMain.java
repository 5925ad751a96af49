/*
 * Holds the game's screens and global flags, and switches between screens. The constructor builds
 * each screen with a reference back to this object, then starts on the splash screen in state 1.
 * switchScene replaces the current scene; when a fade is asked for, it enters state 2 and lays out
 * a random tip in the text panel. queueEvent stores a single pending event.
 */
package unnamed;

public final class GameMain {
	
	public Repainter canvas;

	public boolean fadeOut;

	public Drawable currentScene;
	private Drawable previousScene;

	private boolean fadeIn;

	public int state;
	
	public boolean paused = false;
	
	public int score;
	public int gold;
	public int elapsed = 0;
	public boolean hasEvent = false;
	public int pendingEvent;
	
	public int offsets[][][] = {
			{{0, -4} , {0, 4}, {0, -4} , {0, 4}},
			{{-2, 0} , {2, 0} , {-2, 0} , {2, 0}}
		};
	public int speed = 2;

	public boolean showingText;

	public int textTimer;
	
	public int tick;
	
	public int level = 1;
	
	public TextScroller textPanel = new TextScroller();
	
	private String currentText = " ";

	private SplashScreen splash;
	
	public MenuScreen mainScreen;
	
	public TaskMenu battleScreen;

	public GameScene shopScreen;

	public GameMenu hero;

	public MusicPlayer inventory = new MusicPlayer();

	public ScriptPlayer scriptPlayer;

	public ItemHolder tutorialScreen;
	
	private String[] tips = new String[]{
			"0键，*键，#键使用群攻技能，尽量把小怪吸引到一起，再发动技能，练级打怪更加爽快。",
			"看准时机发动3键跳跃技能，可以回避敌人攻击的同时，对敌人反击。",
			"在武器上镶嵌不同的宝石，可以提升主角的攻击力，法力等属性，使战斗更加顺畅。",
			"主角可以自动吃药，也可以手动回复，加血技能按9键。",
			
	};
	
	public GameMain() {
		StateTracker.detectPlatform();	
		
		splash = new SplashScreen(this);
		mainScreen = new MenuScreen(this);
		shopScreen = new GameScene(this);
		hero = GameMenu.getInstance(this);
		battleScreen = new TaskMenu(this);
		scriptPlayer = new ScriptPlayer(this);
		tutorialScreen = new ItemHolder(this);
		
		currentScene = splash;
		state = 1;
	}

	public final void dispose() {
		// The previous scene is reset only if the last switch asked for a fade-in.
		if (this.previousScene != null && this.fadeIn) {
			this.previousScene.reset();
		}

		if (this.scriptPlayer != null) {
			scriptPlayer.reset();
		}
		StateTracker.clearAll();
	}

	public final void switchScene(Drawable scene, boolean effectIn, boolean effectOut) {
		// StateTracker is cleared on every switch, as dispose also does.
		StateTracker.clearAll();
		previousScene = currentScene;
		currentScene = scene;

		fadeIn = effectIn;
		fadeOut = effectOut;

		if (fadeIn || fadeOut) {
			speed = 2;
			textTimer = 100;
			state = 2;
			currentText = tips[MathUtil.randomRange(0, 3)];
			// The text is wrapped to the screen width less 8 (a 240-wide screen gives 232), with
			// half the screen height.
			textPanel.setText(currentText, Fonts.font, GameState.screenWidth - 8, GameState.screenHeight >> 1, 0, false);
		} else {
			state = 1;
		}
		
		// canvas may still be unset. serviceRepaints makes the queued repaint of the new scene
		// finish before this method returns.
		if (canvas != null) {
			canvas.repaint();
			canvas.serviceRepaints();
		}
	}

	public final void queueEvent(int event) {
		// A second call before handling overwrites the first event and restarts elapsed at 0.
		pendingEvent = event;
		hasEvent = true;
		elapsed = 0;
	}
}
