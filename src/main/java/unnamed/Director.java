/*
 * Runs compiled ".sc" cutscene scripts. load parses a script file into a ParamTable holding one
 * opcode per command plus that command's string and int parameters. play queues a script in the
 * static pendingScripts, and each finishStep call runs the current command of every active script,
 * or a chain of them when the script's flag is set. Scripts that have become inactive are dropped.
 * Commands act on sprites in GameScreen.layers, on shared labeled values in
 * ScreenSize.pendingEvents, on the banner and dialog text, and on the host's flash and shake.
 * Commands that start a lasting action clear stepDone, but step itself never reads it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class Director implements GameConstants {

	/**
	 * Opcode of the command being executed, or -1 once a script has ended; findEntry overwrites it
	 * with 4.
	 */
	public int stepMode;

	/**
	 * Cleared by commands that start something lasting (move, path, wait, banner, dialog, flash,
	 * shake, blocking fade) and set by sprite creation and by command 23.
	 */
	public boolean stepDone;

	public boolean paused;

	public boolean showDialog;

	public boolean showBanner;

	public boolean busy;

	/**
	 * Milliseconds requested by command 13; only positive values are stored.
	 */
	public int waitTimer;

	public TextScroller dialogScroller;

	public TextScroller bannerText;

	public Sprite bannerSprite;

	public Sprite dialogSprite;

	/**
	 * Text queued by command 15 when not shown at once, and by command 18.
	 */
	public Vector dialogQueue;

	/**
	 * Set by command 23 together with flashColor and fadeTimer.
	 */
	public boolean flashActive;

	public int flashColor;

	public int fadeTimer;

	/**
	 * Parsed scripts keyed by the normalized file name; loading the same file again parses it anew
	 * and replaces the entry.
	 */
	private static Hashtable scriptCache;

	/**
	 * Static running count of unread bytes for the file being parsed, shared by every load call.
	 */
	private static int bytesLeft;

	/**
	 * Static, so every Director instance and the static play share one queue of running scripts.
	 */
	public static Vector pendingScripts;

	/**
	 * The sprite most recently created or looked up by a command.
	 */
	public Sprite actor;

	private GameController host;

	static {
		scriptCache = new Hashtable();
		pendingScripts = new Vector();
	}

	public Director(GameController host) {
		this.stepMode = -1;
		this.stepDone = true;
		this.paused = false;
		this.showDialog = false;
		this.showBanner = false;
		this.busy = false;
		this.waitTimer = 0;
		this.dialogScroller = new TextScroller();
		this.bannerText = new TextScroller();
		this.host = host;
		this.bannerSprite = new Sprite("/UI01", 1, -1);
		this.dialogSprite = new Sprite("/UI01", 8, -1);
		this.dialogQueue = new Vector();
	}

	/**
	 * Empties the shared script queue as well, so every queued script is discarded, not only those
	 * started through this instance; stepMode is left as it is.
	 */
	public final void stop() {
		this.stepDone = true;
		this.paused = false;
		this.showDialog = false;
		this.showBanner = false;
		this.busy = false;
		this.waitTimer = 0;
		this.dialogQueue.removeAllElements();
		pendingScripts.removeAllElements();
	}

	// Reads a ".sc" script: command count, then per entry its index, opcode,
	// string parameters and int parameters.
	public static ParamTable load(String filename, Sprite sprite, boolean keepAlive) {
		// "intro" becomes "intro.sc"; the normalized name is also the cache key.
		if (!filename.endsWith(".sc")) {
			filename = (new StringBuffer()).append(filename).append(".sc").toString();
		}
		try {
			ParamTable scriptData;
			(scriptData = new ParamTable(sprite)).flag = false;
			InputStream istrm = Director.class.getResourceAsStream(filename);
			DataInputStream scriptStream;
			// The stream's available() is taken as the file's total byte count and decremented as
			// fields are read.
			bytesLeft = (scriptStream = new DataInputStream(istrm)).available();
			short cmdCount = scriptStream.readShort();
			bytesLeft -= 2;
			scriptData.count = cmdCount;
			scriptData.shortValues = new short[cmdCount];
			scriptData.intValues = new int[cmdCount][];
			scriptData.stringValues = new String[cmdCount][];
			short entryIndex = 0;
			// entryIndex holds the index stored in the entry read last, not a count of entries
			// read; with indices 0 to count-1 it never reaches count, so reading normally stops
			// when bytesLeft hits 0.
			while (bytesLeft > 0 && entryIndex < cmdCount) {
				// Entries are stored at the index written in the file, so they need not appear in
				// order.
				entryIndex = scriptStream.readShort();
				bytesLeft -= 2;
				short cmd = scriptStream.readShort();
				bytesLeft -= 2;
				scriptData.shortValues[entryIndex] = cmd;
				// stringParamCounts and intParamCounts are indexed by opcode and give the fixed number of
				// string and int parameters for that opcode; an opcode outside their range throws,
				// which the catch turns into a null result.
				int stringParamsNeeded = stringParamCounts[cmd];
				int intParamsNeeded = intParamCounts[cmd];
				// -1 means the count is stored in the file
				if (stringParamsNeeded == -1) {
					stringParamsNeeded = scriptStream.readInt();
					bytesLeft -= 4;
				}
				scriptData.stringValues[entryIndex] = new String[stringParamsNeeded];
				if (intParamsNeeded == -1) {
					intParamsNeeded = scriptStream.readInt();
					bytesLeft -= 4;
				}
				scriptData.intValues[entryIndex] = new int[intParamsNeeded];

				int entryCount;
				if ((entryCount = scriptData.stringValues[entryIndex].length) > 0) {
					for (int k = 0; k < entryCount; k++) {
						// Each string is a short byte length followed by that many UTF-8 bytes.
						byte[] str = new byte[scriptStream.readShort()];
						bytesLeft -= 2;
						scriptStream.readFully(str);
						bytesLeft -= str.length;
						// Example: a length of 6 followed by six bytes decodes to a two-character
						// string when each character takes three UTF-8 bytes.
						scriptData.stringValues[entryIndex][k] = new String(str, "UTF-8");
					}
				}
				if ((entryCount = scriptData.intValues[entryIndex].length) > 0) {
					for (int k = 0; k < entryCount; k++) {
						scriptData.intValues[entryIndex][k] = scriptStream.readInt();
						bytesLeft -= 4;
					}
				}
			}
			// Prints the remaining bytes by both the running tally and the stream; both are 0 when
			// the whole file was consumed.
			System.out.println((new StringBuffer()).append("l=").append(bytesLeft).append(" dl=")
					.append(istrm.available()).toString());
			scriptStream.close();
			scriptCache.put(filename, scriptData);
			return scriptData;
		} catch (Exception ex) {
			System.out.println((new StringBuffer()).append("读取脚本文件：").append(filename).append("错误！").toString());
			return null;
		}
	}

	public static void play(ParamTable script) {
		// A script already in the queue is left alone and not restarted.
		if (!pendingScripts.contains(script)) {
			script.isActive = true;
			script.resetIndex();
			pendingScripts.addElement(script);
		}
	}

	/**
	 * Synchronized on the class; empties the script's own list of labeled values set by command 0
	 * and then calls clear on it.
	 */
	private static synchronized void stopScript(ParamTable script) {
		pendingScripts.removeElement(script);
		script.elements.removeAllElements();
		script.clear();
	}

	/**
	 * Inactive scripts are removed during the same loop that walks the list; removal shifts later
	 * elements down, so the index steps back to reach the script right after a removed one.
	 */
	public final void finishStep() {
		// A script that step marks inactive during this pass stays in the list until the next pass
		// removes it.
		for (int i = 0; i < pendingScripts.size(); i++) {
			ParamTable script;
			if ((script = (ParamTable) pendingScripts.elementAt(i)).isActive) {
				step(script);
				continue;
			}
			stopScript(script);
			i--;
		}

	}

	// Executes the current command of the script and advances it.
	private void step(ParamTable script) {
		// A script is treated as finished once index reaches count - 1, so the last command slot
		// is never executed; the script is then stopped on the next finishStep pass.
		if (script.index >= script.count - 1) {
			// With count 5, commands 0 to 3 run and reaching index 4 ends the script; stepMode -1
			// marks that no command ran.
			script.isActive = false;
			this.stepMode = -1;
			return;
		}
		script.isActive = true;
		this.stepMode = script.shortValues[script.index];

		switch (this.stepMode) {
		case 0:
			// Sets a named value shared through ScreenSize.pendingEvents, creating it when absent;
			// the script also keeps its own reference so it can be cleared when the script stops.
			String label = script.stringValues[script.index][0];
			int value = script.resolveValue(0);
			LabeledValue existing;
			// A new entry goes into the shared list, so later findEntry calls from any script see
			// it.
			if ((existing = this.findEntry(label)) == null) {
				existing = new LabeledValue(label, value);
				ScreenSize.pendingEvents.addElement(existing);
			} else {
				existing.value = value;
			}

			// Keeps the script's list free of duplicates when the same label is set repeatedly.
			if (!script.elements.contains(existing)) {
				script.elements.addElement(existing);
			}
			break;

		case 1:
			String stateKey = script.stringValues[script.index][0];
			int stateVal = script.resolveValue(0);
			int skipAddr = script.resolveValue(1);
			LabeledValue stateRef;
			if ((stateRef = this.findEntry(stateKey)) != null
					&& stateRef.value != stateVal) {
				// Jumps only when the label exists with a different value; after the index++ at
				// the end, skipAddr 10 makes command 9 the next to run. A missing label never
				// jumps.
				script.index = skipAddr - 2;
			}
			break;

		case 2:
		case 3:
		case 4:
		default:
			// Opcodes 2, 3, 4, 16, 17 and any unknown value do nothing, but the script still
			// advances.
			break;

		case 5:
			int showId = script.resolveValue(0);
			boolean visibleFlag = script.resolveValue(1) == 1;
			Sprite showSprite;
			// find matches a sprite's frame field, which command 6 sets from its first int.
			if ((showSprite = GameScreen.layers.find(showId)) != null) {
				showSprite.visible = visibleFlag;
			}
			break;

		case 6:
			String spriteName = script.stringValues[script.index][0];
			// The sprite resource path is the name with a leading slash, e.g. "hero" becomes
			// "/hero".
			String path = (new StringBuffer()).append("/").append(spriteName)
					.toString();
			int frame = script.resolveValue(0);
			int speed = script.resolveValue(1);
			int spriteType = script.resolveValue(2);
			int posX = script.resolveValue(3);
			int posY = script.resolveValue(4);
			int action = script.resolveValue(5);
			// Type 3 and any unlisted type create no sprite, so nothing is added to the layers.
			switch (spriteType) {
			case 0:
				this.actor = new ItemEntity(path, action, 1);
				break;

			case 1:
				this.actor = new SimpleSprite(path, action, 1);
				break;

			case 2:
				this.actor = new Enemy(path, action, 1);
				break;

			case 3:
			default:
				this.actor = null;
				break;

			case 4:
				this.actor = new Player(path, action, 1);
				break;

			case 5:
				this.actor = new Monster(path, action, 1, posX,
						posY, posX, posY);
				break;
			}

			if (this.actor != null) {
				this.actor.setPosition(posX, posY);
				// frame becomes the id that later commands pass to find, so it should be unique in
				// the scene.
				this.actor.frame = frame;
				this.actor.speed = speed;
				GameScreen.layers.add(this.actor);
			}

			this.stepDone = true;
			break;

		case 7:
			int pauseId = script.resolveValue(0);
			Sprite pauseSprite;
			if ((pauseSprite = GameScreen.layers.find(pauseId)) != null) {
				pauseSprite.frozen = true;
				// Sprite 40000 has a partner 40001 that is frozen and unfrozen with it.
				if (pauseId == 40000
						&& (pauseSprite = GameScreen.layers
								.find(40001)) != null) {
					pauseSprite.frozen = true;
				}
			}
			break;

		case 8:
			int resumeId = script.resolveValue(0);
			Sprite resumeSprite;
			if ((resumeSprite = GameScreen.layers.find(resumeId)) != null) {
				resumeSprite.frozen = false;
				if (resumeId == 40000
						&& (resumeSprite = GameScreen.layers
								.find(40001)) != null) {
					resumeSprite.frozen = false;
				}
			}
			break;

		case 9:
			int playerId = script.resolveValue(0);
			int moveAction = script.resolveValue(1);
			int moveLoops = script.resolveValue(2);
			int targetXPos = script.resolveValue(3);
			int targetYPos = script.resolveValue(4);
			this.actor = GameScreen.layers.find(playerId);
			if (this.actor != null) {
				// The animation starts and the sprite is placed at the target at once; for 40000
				// the partner plays action + 7 at the same spot.
				this.actor.animator.play(moveAction,
						moveLoops);
				this.actor.setPosition(targetXPos, targetYPos);
				this.stepDone = false;
				if (playerId == 40000) {
					GameScreen.layers.find(40001).animator.play(moveAction + 7,
							moveLoops);
					GameScreen.layers.find(40001).setPosition(targetXPos,
							targetYPos);
				}
			}
			break;

		case 10:
			int moveId = script.resolveValue(0);
			int targetMoveX = script.resolveValue(1);
			int targetMoveY = script.resolveValue(2);
			this.actor = GameScreen.layers.find(moveId);
			if (this.actor != null) {
				this.actor.setPosition(targetMoveX, targetMoveY);
				if (moveId == 40000) {
					GameScreen.layers.find(40001).setPosition(targetMoveX, targetMoveY);
				}
			}
			break;

		case 11:
			layoutSprite(script);
			break;

		case 12:
			int removeId = script.resolveValue(0);
			this.actor = GameScreen.layers.find(removeId);
			if (this.actor != null) {
				// EntityList.removeElement also calls reset on the sprite.
				GameScreen.layers.removeElement(this.actor);
			}
			break;

		case 13:
			int waitMillis;
			// A zero or negative wait sets no timer and leaves stepDone unchanged, so the script
			// simply continues.
			if ((waitMillis = script.resolveValue(0)) > 0) {
				this.waitTimer = waitMillis;
				this.stepDone = false;
			}

			System.out.println((new StringBuffer()).append("ScInterPreter.waitTime()=").append(waitMillis).toString());
			break;

		case 14:
			int messageType = script.resolveValue(0);
			int sfxId = script.resolveValue(1);
			String message = script.stringValues[script.index][0];
			// Message types map to banner animations 0→3, 1→1, 2→2, 3→4, 4→5, 5→6 and 6→7; any
			// other type keeps the current animation.
			switch (messageType) {
			case 0:
				this.bannerSprite.animator.play(3, -1);
				break;

			case 1:
				this.bannerSprite.animator.play(1, -1);
				break;

			case 2:
				this.bannerSprite.animator.play(2, -1);
				break;

			case 3:
				this.bannerSprite.animator.play(4, -1);
				break;

			case 4:
				this.bannerSprite.animator.play(5, -1);
				break;

			case 5:
				this.bannerSprite.animator.play(6, -1);
				break;

			case 6:
				this.bannerSprite.animator.play(7, -1);
				break;
			}

			// The banner wraps text at 90% of the screen width and three font lines of height; a
			// 240-pixel screen gives 216 pixels.
			this.bannerText.setText(message, Fonts.font,
					9 * ScreenSize.width / 10, 3 * Fonts.font.getHeight(),
					0, false);
			this.showBanner = true;
			this.stepDone = false;
			break;

		case 15:
			String dialogText = script.stringValues[script.index][0];
			int actVal = script.resolveValue(0);
			boolean immediate = actVal != 0;
			// A zero parameter only queues the text and lets the script continue; any other value
			// shows it at once in the one-line dialog scroller and clears stepDone.
			if (!immediate) {
				this.dialogQueue.addElement(dialogText);
				break;
			}

			this.showDialog = true;
			this.stepDone = false;
			// Goes through host.director instead of this.
			this.host.director.dialogScroller.setText(dialogText, Fonts.font,
					9 * ScreenSize.width / 10, Fonts.font.getHeight(), 6,
					false);
			break;

		case 16:
		case 17:
			break;

		case 18:
			String baseMessage = script.stringValues[script.index][0];
			int infoType = script.resolveValue(0);
			String infoText = "";

			switch (infoType) {
			case 0:
				infoText = (new StringBuffer()).append("").append(GameScreen.goldEarned).toString();
				break;

			case 1:
				infoText = (new StringBuffer()).append("").append(GameScreen.expEarned).toString();
				break;

			case 2:
				// Shows direction rounded down to a multiple of ten plus ten, e.g. 37 gives 40,
				// followed by a fixed suffix.
				infoText = (new StringBuffer()).append(GameScreen.player.direction / 10 * 10 + 10).append("\u7ea7").toString();
				break;

			case 3:
				// "x4" and "x2" are appended as text; the numbers themselves are not multiplied.
				infoText = (new StringBuffer()).append("").append(GameScreen.goldEarned).append("x4").toString();
				break;

			case 4:
				infoText = (new StringBuffer()).append("").append(GameScreen.expEarned).append("x2").toString();
				break;
			}

			String fullMessage = (new StringBuffer()).append(baseMessage)
					.append(infoText).toString();
			// Queued only; stepDone is not touched, so the script moves on.
			this.dialogQueue.addElement(fullMessage);
			break;

		case 19:
			int pauseFlag = script.resolveValue(0);
			int busyFlag = script.resolveValue(1);
			// Any nonzero parameter counts as true.
			this.paused = pauseFlag != 0;
			this.busy = busyFlag != 0;
			break;

		case 20:
			int targetIdentifier = script.resolveValue(0);
			int aliveFlag = script.resolveValue(1);
			Sprite flaggedTarget;
			if ((flaggedTarget = GameScreen.layers
					.find(targetIdentifier)) != null) {
				flaggedTarget.active = aliveFlag != 0;
			}
			break;

		case 21:
			int flashColor = script.resolveValue(0);
			int flashTime = script.resolveValue(1);
			this.stepDone = false;
			// Flash state lives on the host controller, unlike command 23, which sets this
			// Director's own fields.
			this.host.flashing = true;
			this.host.flashColor = flashColor;
			this.host.flashTimer = flashTime;
			break;

		case 22:
			int shakeType = script.resolveValue(0);
			this.stepDone = false;
			this.host.setShake(shakeType);
			break;

		case 23:
			int color = script.resolveValue(0);
			int timerSetting = script.resolveValue(1);
			this.flashColor = color;
			// 0 stops the timer; a positive delay blocks the script, a negative one does not
			if (timerSetting == 0) {
				this.flashActive = false;
				this.stepDone = true;
				break;
			}
			if (timerSetting > 0) {
				this.fadeTimer = timerSetting;
				this.flashActive = true;
				this.stepDone = false;
				break;
			}
			if (timerSetting < 0) {
				this.fadeTimer = timerSetting;
				this.flashActive = true;
				this.stepDone = true;
			}
			break;

		case 24:
			int focusId = script.resolveValue(0);
			boolean focusFlag = script.resolveValue(1) == 1;
			Sprite focusSprite;
			if ((focusSprite = GameScreen.layers.find(focusId)) != null) {
				// The second parameter must be exactly 1 to pass true.
				GameScreen.viewport.setAnchor(focusSprite, focusFlag);
			}
			break;

		case 25:
			// Clears every Enemy instance from both the active and idle lists.
			removeEffectSprites();
			break;

		case 26:
			release();
			break;

		case 27:
			// Stores the raw parameter in the shared countdown.
			GameScreen.countdown = script.resolveValue(0);
			break;
		}

		// Every command advances the index afterwards, including jumps, which is why case 1 stores
		// skipAddr - 2.
		script.index++;
		// With flag set, the next command runs in the same call, recursing once per command until
		// one leaves flag off or the script ends; load always starts with flag false.
		if (script.flag) {
			// Recursion depth grows with the number of chained commands.
			step(script);
		}

	}

	private LabeledValue findEntry(String label) {
		// Looking up an entry overwrites stepMode with 4, so after commands 0 and 1 stepMode no
		// longer reports the executing opcode.
		this.stepMode = 4;

		// Linear search by label equality; the first match wins and null means the label was never
		// set.
		for (int entryIdx = 0; entryIdx < ScreenSize.pendingEvents.size(); entryIdx++) {
			if (((LabeledValue) ScreenSize.pendingEvents.elementAt(entryIdx)).label
					.equals(label)) {
				return (LabeledValue) ScreenSize.pendingEvents.elementAt(entryIdx);
			}
		}

		return null;
	}

	/**
	 * Sends a sprite along a path to a target. Every other sprite except Enemy instances counts as
	 * an obstacle, as does the tile map. Pixel coordinates are turned into tiles by integer
	 * division; with 16-pixel tiles, target (100, 50) becomes tile (6, 3). PathFinder receives the
	 * target tile first and the sprite's own tile second.
	 */
	private void layoutSprite(ParamTable script) {
		int entityType = script.resolveValue(0);
		int xCoord = script.resolveValue(1);
		int yCoord = script.resolveValue(2);
		this.actor = GameScreen.layers.find(entityType);
		if (this.actor != null) {
			Vector collisionList = new Vector(2, 2);

			for (ListNode activeNode = (GameScreen.layers.active).head; activeNode != null; activeNode = activeNode.next) {
				// Every other sprite except Enemy instances is treated as an obstacle, plus the
				// map itself, when searching a path.
				if (activeNode.entity != this.actor
						&& !(activeNode.entity instanceof Enemy)) {
					collisionList.addElement(activeNode.entity);
				}
			}

			// The tile map is appended last, after the sprite obstacles.
			collisionList.addElement(GameScreen.tileMap);
			Sprite[] collisionArray = new Sprite[collisionList.size()];
			collisionList.copyInto(collisionArray);
			Vector pathPoints = new PathFinder(collisionArray)
					.findPath(xCoord / GameScreen.tileMap.tileWidth, yCoord
							/ GameScreen.tileMap.tileHeight, this.actor.posX
							/ GameScreen.tileMap.tileWidth, this.actor.posY
							/ GameScreen.tileMap.tileHeight);
			// Only the first element of the result is used, taken as a Level and stored as the
			// sprite's path.
			this.actor.path = (Level) pathPoints.elementAt(0);
			this.stepDone = false;
		}

	}

	private static void removeEffectSprites() {
		for (ListNode node = (GameScreen.layers.active).head; node != null; node = node.next) {
			if (node.entity instanceof Enemy) {
				GameScreen.layers.removeElement(node.entity);
			}
		}

		// The idle list is swept too, so off-screen enemies are removed as well.
		for (ListNode node = (GameScreen.layers.removed).head; node != null; node = node.next) {
			if (node.entity instanceof Enemy) {
				GameScreen.layers.removeElement(node.entity);
			}
		}

	}

	/**
	 * Same sweep as removeEffectSprites, but for Monster instances.
	 */
	public static void release() {
		for (ListNode node = (GameScreen.layers.active).head; node != null; node = node.next) {
			if (node.entity instanceof Monster) {
				GameScreen.layers.removeElement(node.entity);
			}
		}

		for (ListNode node = (GameScreen.layers.removed).head; node != null; node = node.next) {
			if (node.entity instanceof Monster) {
				GameScreen.layers.removeElement(node.entity);
			}
		}

	}
}
