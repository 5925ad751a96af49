/*
 * Task board with a list view and a detail view. enter() fills five task ids, and release() runs
 * each frame to read input and step the state machine. paint() draws whichever view state selects,
 * and startTask() writes the chosen task into PlayerData. update() must run before enter(), which
 * plays the sprite update creates. Once a task starts, the static subState blanks the screen until
 * every active script ends, then hands over to the shop screen.
 */
package unnamed;

import com.kelen.main.GMidlet;

import javax.microedition.lcdui.Graphics;

public final class TaskMenu implements Drawable
{

	public TaskMenu(GameMain game)
	{
		state = 0;
		textPainter = new FontRenderer();
		taskTypeNames = new String[] { "主线",
				"支线", "支线", "支线", "支线" };
		taskIds = new int[5];
		cursor = 0;
		// With a font height of 16 the detail text starts at y 68 and the dialog is 119 pixels
		// high.
		contentY = 52 + Fonts.font.getHeight();
		dialogHeight = 151 - 2 * Fonts.font.getHeight();
		this.game = game;
	}

	/**
	 * Creates the sprite, scroller and task data used by enter, release and paint; after reset
	 * releases the sprite, this must run again before enter.
	 */
	public final void update()
	{
		uiImage = new Sprite("/ui.bin", 13, -1);
		dialog = new TextScroller();
		taskData = TaskRepository.getInstance();
		
	}

	public final void enter()
	{

		subState = 0;
		uiImage.play(13, -1);
		// The advance flag is only consumed below maxChapter; at the last chapter it stays set.
		if(chapterAdvance && chapter < maxChapter)
		{
			chapter++;
			chapterAdvance = false;
		}
		// Main task id is chapter + 11, so chapter 1 gives 12.
		taskIds[0] = chapter + 11;
		// side tasks are taken from the chapter's group, starting at a random position
		int start = MathUtil.randomBelow(taskData.groupIds[chapter - 1].length);
		for(int slot = 1; slot < taskIds.length; slot++)
		{
			// Wraps around the group: with 6 ids and start 4, slots 1 to 4 take indices 5, 0, 1
			// and 2; a group shorter than four repeats ids.
			taskIds[slot] = taskData.groupIds[chapter - 1][(start + slot) % taskData.groupIds[chapter - 1].length];
		}

		state = 0;
		subState = 0;
	}

	public final void reset()
	{
		if(uiImage != null)
		{
			uiImage.release();
			uiImage = null;
		}
	}

	public final void release()
	{
		// break handleInput skips the activation-result check below, but the second switch still
		// runs.
		handleInput:
		{
			switch(state)
			{
			case 0:
				// Back resets the battle and shop screens and marks assets unloaded before
				// returning to the main screen.
				if(StateTracker.confirm(6) || GameCanvas.isPointerInside(191, 202, 239, 251))
				{
					game.battleScreen.reset();
					game.shopScreen.reset();
					GameScene.assetsLoaded = false;
					game.switchScene(game.mainScreen, true, true);
				}
				else
				if(StateTracker.isKeyPressed0Or11())
				{
					// Up from row 0 wraps to row 4, and down from row 4 wraps to row 0.
					cursor--;
					cursor = cursor >= 0 ? cursor : 4;
				}
				else
				if(StateTracker.isKeyPressed1Or17())
				{
					cursor++;
					cursor = cursor <= 4 ? cursor : 0;
				}
				else
				if(StateTracker.confirm(5) || StateTracker.isKeyPressed4Or14() || GameCanvas.isPointerInside(30, 41, 239, 251))
				{
					if(cursor == 0)
					{
						// the main task of the chapter needs enough power
						if(GameScene.player.power < TaskRepository.tasks[(chapter + 11) - 1].placeX)
						{
							ScriptPlayer.startScript(ScriptPlayer.loadScript((new StringBuffer()).append("/").append("taskTip").toString(), null, false));
							break handleInput;
						}
					}
					uiImage.play(14, -1);
					String s = TaskRepository.getTaskTarget(taskIds[cursor]);
					int amount;
					if(TaskRepository.getTaskType(taskIds[cursor]) == 0)
					{
						// Required amount is 5 plus half the power, so power 10 gives 10; types
						// other than 0 and 1 show 0.
						amount = 5 + (GameScene.player.power >> 1);
					} else
					
					if(TaskRepository.getTaskType(taskIds[cursor]) == 1)
					{
						amount = 5 + (GameScene.player.power >> 1);
					}else{
						amount = 0;
					}
					String verb = null;
					String moneyLabel = "任务奖励金钱：";
					String expLabel = "任务奖励经验：";
					String verbs[] = {"猎杀", "讨伐", "收集"};
					
					// The first verb in list order that appears anywhere in the target text is the
					// one used.
					for(int k = 0; k < verbs.length; k++)
						if(s.indexOf(verbs[k]) >= 0)
						{
							verb = verbs[k];
							break;
						}

					// the required amount goes right after the two-character verb
					if(verb != null)
					{
						StringBuffer buffer = new StringBuffer(s);
						int pos = s.indexOf(verb);
						// A verb starting at position 3 gets the amount inserted at position 5.
						buffer.insert(pos + 2, amount);
						s = buffer.toString();
					}
					// Money line shows the task level and experience line the task capacity.
					s = (new StringBuffer()).append(s).append("\n\n").append(moneyLabel).append(taskData.getTaskLevel(taskIds[cursor])).append("\n").toString();
					s = (new StringBuffer()).append(s).append(expLabel).append(taskData.getTaskCapacity(taskIds[cursor])).append("\n").toString();
					dialog.setText(s, Fonts.smallFont, 124, dialogHeight, 1, false);
					state = 1;
				}
				break;

			case 1:
				// subState 1 means a task has started, so input is ignored while its scripts run.
				if(subState == 1)
					break handleInput;
				if(StateTracker.confirm(6) || GameCanvas.isPointerInside(191, 202, 239, 251))
				{
					uiImage.play(13, -1);
					state = 0;
				}
				else
				if(StateTracker.confirm(5) || StateTracker.isKeyPressed4Or14() || GameCanvas.isPointerInside(30, 41, 239, 251))
				{
					System.out.println((new StringBuffer()).append("主线任务Id：").append(taskIds[0]).toString());
					// Starts at once when sawIntro is set or taskCount is not positive; otherwise
					// GameScene.state 10 marks the activation screen as pending and its result is
					// read below.
					if(GameScene.sawIntro || GameScene.taskCount <= 0)
					{
						startTask();
					} else
					{
						GameScene.state = 10;
						battleForm = new SmsCanvas(GMidlet.instance, GMidlet.display, GMidlet.instance.gcanvas, 1, 4, PromoData.promoTexts[0], 4, 0, -6, -7, "YOUR_APP_ID", "1");
						GMidlet.display.setCurrent(battleForm);
						battleForm.start2();
					}
				}
				break;
			}
			// result of the activation screen
			if(GameScene.state == 10 && SmsCanvas.lastResult != -1)
				if(SmsCanvas.lastResult == 2 || SmsCanvas.lastResult == 5)
				{
					GameScene.sawIntro = true;
					GameScene.saveRecord();
					startTask();
					System.out.println((new StringBuffer()).append("zhengbanjihuo1111 = ").append(GameScene.sawIntro).toString());
				}
				else
				{
					game.battleScreen.reset();
					game.shopScreen.reset();
					GameScene.assetsLoaded = false;
					game.switchScene(game.mainScreen, true, true);
				}
		}
		switch(state)
		{
		case 0:
		default:
			break;

		case 1:
			if(subState == 0)
			{
				if(dialog.finished)
				{
					// Clearing the flag keeps this branch from running again every frame.
					dialog.finished = false;
					
					dialog.reset(0);
				}
			} else
			
			if(subState == 1 && ScriptPlayer.activeScripts.size() == 0)
			{
				// Runs once all scripts queued by startTask have ended; the shop screen takes over
				// with GameScene.state 1.
				game.switchScene(game.shopScreen, false, true);
				GameScene.state = 1;
				game.shopScreen.reset();
			}
			break;
		}
	}

	private static void drawBackground(Graphics graphics)
	{
		graphics.setColor(12676653);
		graphics.fillRect(0, 0, GameState.screenWidth, GameState.screenHeight);
	}

	public final void paint(Graphics graphics)
	{
		// Nothing is drawn after startTask while its scripts run.
		if (subState == 1) {
			return;
        } 
			int i;
			switch (state) {
                case 0: 
					if (uiImage != null) {
						drawBackground(graphics);
						
						uiImage.draw(graphics, GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + 5);
					}
					
					for (i = 0; i < taskTypeNames.length; i++) {
						// Rows are 36 pixels apart from y 12, with the type name at x 21 and the
						// title at x 74.
						textPainter.drawText(graphics, taskTypeNames[i], 21, 12 + i * 36);
						textPainter.drawText(graphics, TaskRepository.getTaskTitle(taskIds[i]), 74, 12 + i * 36);
						
					}
					
					graphics.setColor(16776960);
					// Two nested rectangles frame the selected row; for cursor 2 they start at y
					// 74 and 73.
					graphics.drawRect(6, 2 + cursor * 36, 160, 34);
					graphics.drawRect(5, (2 + cursor * 36) - 1, 162, 36);
                    break; 
                case 1: 
					if (uiImage != null) {
						drawBackground(graphics);
						uiImage.draw(graphics, GameState.screenWidth >> 1, (GameState.screenHeight >> 1) + 10);
					}
					graphics.setColor(16777215);
					
					String title = TaskRepository.getTaskTitle(taskIds[cursor]);
					// Centres by character width times length, then shifts 6 left: width 240, char
					// width 12 and 4 characters give (240 - 48) >> 1 - 6 = 90.
					textPainter.drawText(graphics, title, ((GameState.screenWidth) - ((textPainter.charWidth) * (title.length())) >> 1) - 6, 12);
					dialog.paint(graphics, 30, contentY, 16777215, 0);
					break; 
			}

    }		

	private void startTask()
	{
		selectedTaskId = taskIds[cursor];
		PlayerData taskState = PlayerData.getInstance();
		taskState.setSelected(selectedTaskId);
		taskState.lineType = TaskRepository.getLineType(selectedTaskId);
		taskState.count = TaskRepository.getTaskType(selectedTaskId);
		// Type 0 tracks the cost field as active item and other types the exp field; both need 5
		// plus half the power.
		if(TaskRepository.getTaskType(selectedTaskId) == 0)
		{
			taskState.activeItemId = TaskRepository.tasks[selectedTaskId - 1].cost;
			taskState.targetCount = 5 + (GameScene.player.power >> 1);
		} else
		
		{
			taskState.activeItemId = TaskRepository.tasks[selectedTaskId - 1].exp;
			taskState.targetCount = 5 + (GameScene.player.power >> 1);
			// A task whose spawnCount already reaches the target ends at once: selection cleared,
			// nextScene set to 2, shop screen shown.
			if(GameScene.spawnCount >= taskState.targetCount)
			{
				game.mainScreen.nextScene = 2;
				taskState.setSelected(-1);
				GameScene.state = 0;
				game.switchScene(game.shopScreen, false, true);
				game.shopScreen.reset();
				return;
			}
		}
		if(TaskRepository.getLineType(selectedTaskId) == 0)
		{
			String mapName = null;
			byte groupIndex = taskData.tasks[selectedTaskId - 1].kind;
			// A negative kind leaves mapName null, which matches no entry and takes the error path
			// below.
			if(groupIndex >= 0)
			{
				String names[] = taskData.groupNames[groupIndex];
				mapName = names[MathUtil.randomBelow(names.length)];
			}
			taskState.label = mapName;
			String targetMap = taskState.label;
			ItemInfo2 candidates[] = new ItemInfo2[3];
			int found = 0;
			for(int n = 0; n < MapLoader.mapEntries.length; n++)
				if(MapLoader.mapEntries[n].name.equals(targetMap))
				{
					System.out.println((new StringBuffer()).append("index = ").append(found).toString());
					candidates[found] = MapLoader.mapEntries[n];
					found++;
				}

			// If no map entry matches, a stack trace is printed and the task does not start. At
			// most three entries may match, or the candidates array overflows.
			if(found <= 0)
			{
				(new Exception("mapName error!")).printStackTrace();
				taskState.setSelected(-1);
				return;
			}
			// A random matching entry gives the start x and y from count and width, and the start
			// facing from height.
			ItemInfo2 chosen = candidates[MathUtil.randomBelow(found)];
			int place[] = new int[3];
			place[0] = chosen.count;
			place[1] = chosen.width;
			place[2] = chosen.height;
			for(int n = 0; n < place.length; n++)
				System.out.println((new StringBuffer()).append("place[").append(n).append("]= ").append(place[n]).toString());

			taskState.startBox = new Rect(place[0], place[1], 0, 0);
			taskState.startFacing = place[2];
			taskState.exitBox = new Rect(-1, -1, 0, 0);
		} else
		
		{
			GutMapLoader.curMapIdx = 0;
			ItemInfo gutMap = GutMapLoader.currentMap(selectedTaskId);
			taskState.label = gutMap.name;
			taskState.startBox = new Rect(gutMap.x, gutMap.y, 0, 0);
			taskState.exitBox = new Rect(gutMap.boxX, gutMap.boxY, gutMap.boxW, gutMap.boxH);
			// Tasks 42 to 48 each start their own script; other ids start none.
			switch(selectedTaskId)
			{
			
			default:
				break;
			case 42:
				ScriptPlayer.startScript(ScriptPlayer.loadScript((new StringBuffer()).append("/").append("3").toString(), null, false));
				break;

			case 43:
				ScriptPlayer.startScript(ScriptPlayer.loadScript((new StringBuffer()).append("/").append("4").toString(), null, false));
				break;

			case 44:
				ScriptPlayer.startScript(ScriptPlayer.loadScript((new StringBuffer()).append("/").append("18").toString(), null, false));
				break;

			case 45:
				ScriptPlayer.startScript(ScriptPlayer.loadScript((new StringBuffer()).append("/").append("19").toString(), null, false));
				break;

			case 46:
				ScriptPlayer.startScript(ScriptPlayer.loadScript((new StringBuffer()).append("/").append("20").toString(), null, false));
				break;

			case 47:
				ScriptPlayer.startScript(ScriptPlayer.loadScript((new StringBuffer()).append("/").append("21").toString(), null, false));
				break;

			case 48:
				ScriptPlayer.startScript(ScriptPlayer.loadScript((new StringBuffer()).append("/").append("22").toString(), null, false));
				break;
			}
		}
		taskData.getRandomItems(selectedTaskId);
		// This blanks paint and makes release wait for scripts before switching to the shop.
		subState = 1;
		
	}

	
	private static SmsCanvas battleForm;
	private GameMain game;
	/**
	 * 0 shows the task list, 1 the detail text of the selected task.
	 */
	private byte state;
	public static int maxChapter = 3;
	/**
	 * Counts from 1, since groupIds is indexed with chapter - 1.
	 */
	public static int chapter = 1;
	private FontRenderer textPainter;
	private TaskRepository taskData;
	private Sprite uiImage;
	private String taskTypeNames[];
	private int taskIds[];
	private int cursor;
	private TextScroller dialog;
	private static int selectedTaskId = 0;
	private final int contentY;
	private final int dialogHeight;
	public static boolean chapterAdvance = false;
	/**
	 * Static, so enter resets it to 0 and startTask sets it to 1 regardless of instance.
	 */
	private static int subState = 0;

	
}
