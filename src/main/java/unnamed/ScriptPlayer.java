package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public final class ScriptPlayer implements GameConstants {

	public int currentOp;

	public boolean ready;

	public boolean flagOne;

	public boolean textShown;

	public boolean messageShown;

	public boolean flagTwo;

	public int waitTime;

	public TextScroller textView;

	public TextScroller messageView;

	public Sprite2 uiSprite;

	public Sprite2 uiSpriteAlt;

	public Vector textQueue;

	public boolean timerActive;

	public int timerArg;

	public int timerDelay;

	private static Hashtable scriptCache;

	private static int bytesLeft;

	public static Vector activeScripts;

	public Sprite2 currentSprite;

	private GameMain host;

	static {
		scriptCache = new Hashtable();
		activeScripts = new Vector();
	}

	public ScriptPlayer(GameMain host) {
		this.currentOp = -1;
		this.ready = true;
		this.flagOne = false;
		this.textShown = false;
		this.messageShown = false;
		this.flagTwo = false;
		this.waitTime = 0;
		this.textView = new TextScroller();
		this.messageView = new TextScroller();
		this.host = host;
		this.uiSprite = new Sprite2("/UI01", 1, -1);
		this.uiSpriteAlt = new Sprite2("/UI01", 8, -1);
		this.textQueue = new Vector();
	}

	public final void reset() {
		this.ready = true;
		this.flagOne = false;
		this.textShown = false;
		this.messageShown = false;
		this.flagTwo = false;
		this.waitTime = 0;
		this.textQueue.removeAllElements();
		activeScripts.removeAllElements();
	}

	// Reads a ".sc" script: command count, then per entry its index, opcode,
	// string parameters and int parameters.
	public static ParamTable loadScript(String filename, Sprite2 sprite, boolean keepAlive) {
		if (!filename.endsWith(".sc")) {
			filename = (new StringBuffer()).append(filename).append(".sc").toString();
		}
		try {
			ParamTable scriptData;
			(scriptData = new ParamTable(sprite)).flag = false;
			InputStream istrm = filename.getClass().getResourceAsStream(filename);
			DataInputStream scriptStream;
			bytesLeft = (scriptStream = new DataInputStream(istrm)).available();
			short cmdCount = scriptStream.readShort();
			bytesLeft -= 2;
			scriptData.count = cmdCount;
			scriptData.shortValues = new short[cmdCount];
			scriptData.intValues = new int[cmdCount][];
			scriptData.stringValues = new String[cmdCount][];
			short entryIndex = 0;
			// The loop stops either when the stream runs out or when the last read entry index
			// reaches cmdCount; entries may arrive in any order since each one carries its own
			// slot index, and slots never written stay zero or null.
			while (bytesLeft > 0 && entryIndex < cmdCount) {
				entryIndex = scriptStream.readShort();
				bytesLeft -= 2;
				short cmd = scriptStream.readShort();
				bytesLeft -= 2;
				scriptData.shortValues[entryIndex] = cmd;
				// tileFlags and tileTypes are indexed by opcode and give the fixed number of
				// string and int parameters for that opcode; an opcode outside their range throws,
				// which the catch turns into a null result.
				int stringParamsNeeded = tileFlags[cmd];
				int intParamsNeeded = tileTypes[cmd];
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
				DataInputStream in = scriptStream;

				int entryCount;
				if ((entryCount = scriptData.stringValues[entryIndex].length) > 0) {
					for (int k = 0; k < entryCount; k++) {
						// Each string is a short byte length followed by that many UTF-8 bytes. A
						// single read may return fewer bytes than requested, in which case the
						// remaining bytes are taken as the next field.
						byte[] str = new byte[in.readShort()];
						bytesLeft -= 2;
						in.read(str);
						bytesLeft -= str.length;
						scriptData.stringValues[entryIndex][k] = new String(str, "UTF-8");
					}
				}
				if ((entryCount = scriptData.intValues[entryIndex].length) > 0) {
					for (int k = 0; k < entryCount; k++) {
						scriptData.intValues[entryIndex][k] = in.readInt();
						bytesLeft -= 4;
					}
				}
			}
			// bytesLeft is the count this parser expects to remain; comparing it to what the
			// stream still reports shows whether the file matched the expected layout.
			System.out.println((new StringBuffer()).append("l=").append(bytesLeft).append(" dl=")
					.append(istrm.available()).toString());
			// The cache is keyed by the name with the ".sc" suffix already added, so "intro" and
			// "intro.sc" share one entry.
			scriptCache.put(filename, scriptData);
			return scriptData;
		} catch (Exception ex) {
			System.out.println((new StringBuffer()).append("读取脚本文件：").append(filename).append("错误！").toString());
			return null;
		}
	}

	/**
	 * A script already in the active list is left untouched, so starting it twice does not rewind
	 * it.
	 */
	public static void startScript(ParamTable script) {
		if (!activeScripts.contains(script)) {
			script.isActive = true;
			script.resetIndex();
			activeScripts.addElement(script);
		}
	}

	/**
	 * Stopping also clears the labeled values the script created, so a later restart begins with
	 * no recorded entries.
	 */
	private static synchronized void stopScript(ParamTable script) {
		activeScripts.removeElement(script);
		script.elements.removeAllElements();
		script.clear();
	}

	/**
	 * Inactive scripts are removed during the same loop that walks the list; removal shifts later
	 * elements down, so the script right after a removed one is not stepped until the next call.
	 */
	public final void runScripts() {
		for (int i = 0; i < activeScripts.size(); i++) {
			ParamTable script;
			if ((script = (ParamTable) activeScripts.elementAt(i)).isActive) {
				step(script);
				continue;
			}
			stopScript(script);
		}

	}

	// Executes the current command of the script and advances it.
	private void step(ParamTable script) {
		// A script is treated as finished once index reaches count - 1, so the last command slot
		// is never executed; the script is then stopped on the next runScripts pass.
		if (script.index >= script.count - 1) {
			script.isActive = false;
			this.currentOp = -1;
			return;
		}
		script.isActive = true;
		this.currentOp = script.shortValues[script.index];

		switch (this.currentOp) {
		case 0:
			// Sets a named value shared through GameState.pendingEvents, creating it when absent;
			// the script also keeps its own reference so it can be cleared when the script stops.
			ParamTable self = script;
			ScriptPlayer me = this;
			String label = self.stringValues[self.index][0];
			int valA = self.resolveValue(0);
			LabeledValue existing;
			if ((existing = me.findEntry(label)) == null) {
				existing = new LabeledValue(label, valA);
				GameState.pendingEvents.addElement(existing);
			} else {
				existing.value = valA;
			}

			if (!self.elements.contains(existing)) {
				self.elements.addElement(existing);
			}
			break;

		case 1:
			ParamTable ctx = script;
			ScriptPlayer engine = this;
			// Conditional jump: if the named value exists and differs from stateVal, execution
			// continues at skipAddr. A name that has never been set does not jump.
			String stateKey = ctx.stringValues[ctx.index][0];
			int stateVal = ctx.resolveValue(0);
			int skipAddr = ctx.resolveValue(1);
			LabeledValue stateRef;
			if ((stateRef = engine.findEntry(stateKey)) != null
					&& stateRef.value != stateVal) {
				// The jump target is written as skipAddr - 2 because the shared index++ at the end
				// of step adds one; a script jump to address N therefore resumes at N - 1.
				// Changing either side shifts every jump in existing scripts.
				ctx.index = skipAddr - 2;
			}
			break;

		case 2:
		case 3:
		case 4:
		default:
			break;

		case 5:
			ParamTable ctxOne = script;
			int idA = ctxOne.resolveValue(0);
			boolean visibleFlag = ctxOne.resolveValue(1) == 1;
			Sprite2 targetA;
			if ((targetA = GameScene.sprites.findById(idA)) != null) {
				targetA.visible = visibleFlag;
			}
			break;

		case 6:
			ParamTable ctxTwo = script;
			ScriptPlayer engineTwo = this;
			String spriteName = ctxTwo.stringValues[ctxTwo.index][0];
			String path = (new StringBuffer()).append("/").append(spriteName)
					.toString();
			int stateTwo = ctxTwo.resolveValue(0);
			int freq = ctxTwo.resolveValue(1);
			int spriteType = ctxTwo.resolveValue(2);
			int posX = ctxTwo.resolveValue(3);
			int posY = ctxTwo.resolveValue(4);
			int genericOne = ctxTwo.resolveValue(5);
			switch (spriteType) {
			case 0:
				engineTwo.currentSprite = new StaticSprite(path, genericOne, 1);
				break;

			case 1:
				engineTwo.currentSprite = new ActiveSprite(path, genericOne, 1);
				break;

			case 2:
				engineTwo.currentSprite = new Actor(path, genericOne, 1);
				break;

			case 3:
			default:
				break;

			case 4:
				engineTwo.currentSprite = new Player2(path, genericOne, 1);
				break;

			case 5:
				engineTwo.currentSprite = new Boss(path, genericOne, 1, posX,
						posY, posX, posY);
				break;
			}

			if (engineTwo.currentSprite != null) {
				engineTwo.currentSprite.setPosition(posX, posY);
				engineTwo.currentSprite.state = stateTwo;
				engineTwo.currentSprite.speed = freq;
				GameScene.sprites.addEntity(engineTwo.currentSprite);
			}

			engineTwo.ready = true;
			break;

		case 7:
			ParamTable ctxThree = script;
			int idThree = ctxThree.resolveValue(0);
			Sprite2 spriteThree;
			if ((spriteThree = GameScene.sprites.findById(idThree)) != null) {
				spriteThree.paused = true;
				// Sprite 40000 has a companion with id 40001 that is paused and resumed together
				// with it; the same pairing appears in the move and position commands.
				if (idThree == 40000
						&& (spriteThree = GameScene.sprites
								.findById(40001)) != null) {
					spriteThree.paused = true;
				}
			}
			break;

		case 8:
			ParamTable ctxFour = script;
			int idFour = ctxFour.resolveValue(0);
			Sprite2 spriteFour;
			if ((spriteFour = GameScene.sprites.findById(idFour)) != null) {
				spriteFour.paused = false;
				if (idFour == 40000
						&& (spriteFour = GameScene.sprites
								.findById(40001)) != null) {
					spriteFour.paused = false;
				}
			}
			break;

		case 9:
			ParamTable ctxFive = script;
			ScriptPlayer engineFive = this;
			int playerId = ctxFive.resolveValue(0);
			int walkSpeed = ctxFive.resolveValue(1);
			int subSpeed = ctxFive.resolveValue(2);
			int targetXPos = ctxFive.resolveValue(3);
			int targetYPos = ctxFive.resolveValue(4);
			engineFive.currentSprite = GameScene.sprites.findById(playerId);
			if (engineFive.currentSprite != null) {
				engineFive.currentSprite.animation.setPosition(walkSpeed,
						subSpeed);
				engineFive.currentSprite.setPosition(targetXPos, targetYPos);
				engineFive.ready = false;
				if (playerId == 40000) {
					// The companion 40001 uses the animation number offset by 7, for example 3
					// becomes 10. It is looked up without a null check, so it must exist whenever
					// 40000 does.
					GameScene.sprites.findById(40001).animation.setPosition(walkSpeed + 7,
							subSpeed);
					GameScene.sprites.findById(40001).setPosition(targetXPos,
							targetYPos);
				}
			}
			break;

		case 10:
			ParamTable ctxEleven = script;
			ScriptPlayer engineEleven = this;
			int moveId = ctxEleven.resolveValue(0);
			int targetMoveX = ctxEleven.resolveValue(1);
			int targetMoveY = ctxEleven.resolveValue(2);
			engineEleven.currentSprite = GameScene.sprites.findById(moveId);
			if (engineEleven.currentSprite != null) {
				engineEleven.currentSprite.setPosition(targetMoveX, targetMoveY);
				if (moveId == 40000) {
					GameScene.sprites.findById(40001).setPosition(targetMoveX, targetMoveY);
				}
			}
			break;

		case 11:
			layoutSprite(script);
			break;

		case 12:
			ParamTable ctxThirteen = script;
			ScriptPlayer engineThirteen = this;
			int removeId = ctxThirteen.resolveValue(0);
			engineThirteen.currentSprite = GameScene.sprites.findById(removeId);
			if (engineThirteen.currentSprite != null) {
				GameScene.sprites.removeEntity(engineThirteen.currentSprite);
			}
			break;

		case 13:
			ParamTable ctxFourteen = script;
			ScriptPlayer engineFourteen = this;
			int waitMillis;
			// Only a positive wait blocks the script; zero or a negative value is logged and
			// execution continues.
			if ((waitMillis = ctxFourteen.resolveValue(0)) > 0) {
				engineFourteen.waitTime = waitMillis;
				engineFourteen.ready = false;
			}

			System.out.println((new StringBuffer()).append("ScInterPreter.waitTime()=").append(waitMillis).toString());
			break;

		case 14:
			ParamTable ctxFifteen = script;
			ScriptPlayer engineFifteen = this;
			int messageType = ctxFifteen.resolveValue(0);
			int sfxId = ctxFifteen.resolveValue(1);
			String message = ctxFifteen.stringValues[ctxFifteen.index][0];
			switch (messageType) {
			case 0:
				engineFifteen.uiSprite.animation.setPosition(3, -1);
				break;

			case 1:
				engineFifteen.uiSprite.animation.setPosition(1, -1);
				break;

			case 2:
				engineFifteen.uiSprite.animation.setPosition(2, -1);
				break;

			case 3:
				engineFifteen.uiSprite.animation.setPosition(4, -1);
				break;

			case 4:
				engineFifteen.uiSprite.animation.setPosition(5, -1);
				break;

			case 5:
				engineFifteen.uiSprite.animation.setPosition(6, -1);
				break;

			case 6:
				engineFifteen.uiSprite.animation.setPosition(7, -1);
				break;
			}

			engineFifteen.messageView.setText(message, Fonts.font,
					9 * GameState.screenWidth / 10, 3 * Fonts.font.getHeight(),
					0, false);
			engineFifteen.messageShown = true;
			engineFifteen.ready = false;
			break;

		case 15:
			ParamTable ctxSixteen = script;
			ScriptPlayer engineSixteen = this;
			String dialogText = ctxSixteen.stringValues[ctxSixteen.index][0];
			int actVal = ctxSixteen.resolveValue(0);
			boolean immediate = actVal != 0;
			// A zero flag only queues the text for later display; any other value shows it now and
			// blocks the script until the text view is done.
			if (!immediate) {
				engineSixteen.textQueue.addElement(dialogText);
				break;
			}

			engineSixteen.textShown = true;
			engineSixteen.ready = false;
			engineSixteen.host.spawner.textView.setText(dialogText, Fonts.font,
					9 * GameState.screenWidth / 10, Fonts.font.getHeight(), 6,
					false);
			break;

		case 16:
		case 17:
			break;

		case 18:
			ParamTable ctxSeventeen = script;
			ScriptPlayer engineEighteen = this;
			String baseMessage = ctxSeventeen.stringValues[ctxSeventeen.index][0];
			int infoType = ctxSeventeen.resolveValue(0);
			String infoText = "";

			switch (infoType) {
			case 0:
				infoText = (new StringBuffer()).append("").append(GameScene.spawnReward).toString();
				break;

			case 1:
				infoText = (new StringBuffer()).append("").append(GameScene.expDelta).toString();
				break;

			case 2:
				Player2 statPlayer = GameScene.player;

				// Rounds the player level down to a multiple of ten and adds ten, so level 27
				// shows 30 and level 30 shows 40.
				infoText = (new StringBuffer()).append(statPlayer.level / 10 * 10 + 10).append("\u7ea7").toString();
				break;

			case 3:
				infoText = (new StringBuffer()).append("").append(GameScene.spawnReward).append("x4").toString();
				break;

			case 4:
				infoText = (new StringBuffer()).append("").append(GameScene.expDelta).append("x2").toString();
				break;
			}

			String fullMessage = (new StringBuffer()).append(baseMessage)
					.append(infoText).toString();
			engineEighteen.textQueue.addElement(fullMessage);
			break;

		case 19:
			ParamTable ctxNineteen = script;
			ScriptPlayer engineNineteen = this;
			int puzzleFlag = ctxNineteen.resolveValue(0);
			int phaseFlag = ctxNineteen.resolveValue(1);
			engineNineteen.flagOne = puzzleFlag != 0;
			engineNineteen.flagTwo = phaseFlag != 0;
			break;

		case 20:
			ParamTable ctxTwenty = script;
			int targetIdentifier = ctxTwenty.resolveValue(0);
			int aliveFlag = ctxTwenty.resolveValue(1);
			Sprite2 flaggedTarget;
			if ((flaggedTarget = GameScene.sprites
					.findById(targetIdentifier)) != null) {
				flaggedTarget.alive = aliveFlag != 0;
			}
			break;

		case 21:
			ParamTable ctxTwentyOne = script;
			ScriptPlayer engineTwentyOne = this;
			int goldValue = ctxTwentyOne.resolveValue(0);
			int scoreValue = ctxTwentyOne.resolveValue(1);
			engineTwentyOne.ready = false;
			engineTwentyOne.host.resultPending = true;
			engineTwentyOne.host.resultGold = goldValue;
			engineTwentyOne.host.resultScore = scoreValue;
			break;

		case 22:
			ParamTable ctxTwentyTwo = script;
			ScriptPlayer engineTwentyTwo = this;
			int outcomeType = ctxTwentyTwo.resolveValue(0);
			engineTwentyTwo.ready = false;
			engineTwentyTwo.host.queueEvent(outcomeType);
			break;

		case 23:
			ParamTable ctxTwentyThree = script;
			ScriptPlayer engineTwentyThree = this;
			int timerValue = ctxTwentyThree.resolveValue(0);
			int timerSetting = ctxTwentyThree.resolveValue(1);
			engineTwentyThree.timerArg = timerValue;
			// 0 stops the timer; a positive delay blocks the script, a negative one does not
			if (timerSetting == 0) {
				engineTwentyThree.timerActive = false;
				engineTwentyThree.ready = true;
				break;
			}
			if (timerSetting > 0) {
				engineTwentyThree.timerDelay = timerSetting;
				engineTwentyThree.timerActive = true;
				engineTwentyThree.ready = false;
				break;
			}
			if (timerSetting < 0) {
				engineTwentyThree.timerDelay = timerSetting;
				engineTwentyThree.timerActive = true;
				engineTwentyThree.ready = true;
			}
			break;

		case 24:
			ParamTable ctxTwentyFive = script;
			int focusId = ctxTwentyFive.resolveValue(0);
			// The flag is read from the same parameter as the id, so it is true only when the id
			// itself is 1.
			boolean focusFlag = ctxTwentyFive.resolveValue(0) == 1;
			Sprite2 focusSprite;
			if ((focusSprite = GameScene.sprites.findById(focusId)) != null) {
				GameScene.camera.setSpriteFlag(focusSprite, focusFlag);
			}
			break;

		case 25:
			removeEffectSprites();
			break;

		case 26:
			removeOverlaySprites();
			break;

		case 27:
			ParamTable ctxTwentySeven = script;
			GameScene.scriptValue = ctxTwentySeven.resolveValue(0);
			break;
		}

		script.index++;
		// With flag set, the next command runs in the same call, recursing once per command until
		// one leaves flag off or the script ends; loadScript always starts with flag false.
		if (script.flag) {
			step(script);
		}

	}

	private LabeledValue findEntry(String label) {
		// Looking up an entry overwrites currentOp with 4, so after commands 0 and 1 currentOp no
		// longer reports the executing opcode.
		this.currentOp = 4;

		for (int entryIdx = 0; entryIdx < GameState.pendingEvents.size(); entryIdx++) {
			if (((LabeledValue) GameState.pendingEvents.elementAt(entryIdx)).label
					.equals(label)) {
				return (LabeledValue) GameState.pendingEvents.elementAt(entryIdx);
			}
		}

		return null;
	}

	private void layoutSprite(ParamTable script) {
		int entityType = script.resolveValue(0);
		int xCoord = script.resolveValue(1);
		int yCoord = script.resolveValue(2);
		this.currentSprite = GameScene.sprites.findById(entityType);
		if (this.currentSprite != null) {
			Vector collisionList = new Vector(2, 2);

			for (ListNode activeNode = (GameScene.sprites.activeList).head; activeNode != null; activeNode = activeNode.next) {
				// Every other sprite except Actor instances is treated as an obstacle, plus the
				// map itself, when searching a path.
				if (activeNode.collider != this.currentSprite
						&& !(activeNode.collider instanceof Actor)) {
					collisionList.addElement(activeNode.collider);
				}
			}

			collisionList.addElement(GameScene.map);
			Sprite2[] collisionArray = new Sprite2[collisionList.size()];
			collisionList.copyInto(collisionArray);
			// Coordinates are converted from pixels to tiles before path finding, so the target is
			// searched from the clicked tile back to the sprite's current tile.
			Vector pathPoints = new PathFinder(collisionArray)
					.findPath(xCoord / GameScene.map.tileWidth, yCoord
							/ GameScene.map.tileHeight, this.currentSprite.posX
							/ GameScene.map.tileWidth, this.currentSprite.posY
							/ GameScene.map.tileHeight);
			this.currentSprite.collisionMap = (Level) pathPoints.elementAt(0);
			this.ready = false;
		}

	}

	private static void removeEffectSprites() {
		// Removal happens while walking the list through node.next, so it relies on removeEntity
		// leaving the removed node's next link usable.
		for (ListNode node = (GameScene.sprites.activeList).head; node != null; node = node.next) {
			if (node.collider instanceof Actor) {
				GameScene.sprites.removeEntity(node.collider);
			}
		}

		for (ListNode node = (GameScene.sprites.idleList).head; node != null; node = node.next) {
			if (node.collider instanceof Actor) {
				GameScene.sprites.removeEntity(node.collider);
			}
		}

	}

	public static void removeOverlaySprites() {
		for (ListNode node = (GameScene.sprites.activeList).head; node != null; node = node.next) {
			if (node.collider instanceof Boss) {
				GameScene.sprites.removeEntity(node.collider);
			}
		}

		for (ListNode node = (GameScene.sprites.idleList).head; node != null; node = node.next) {
			if (node.collider instanceof Boss) {
				GameScene.sprites.removeEntity(node.collider);
			}
		}

	}
}
