/*
 * Runs the player's sprite each game tick. update() resets its counters, uses potions when needed,
 * lunges during attack frames, checks the current task region, resolves contact with enemies,
 * points the target panel and then steps an action state machine keyed on animator.actionIndex.
 * Actions 0–3 are the base facings, groups of four from 4 to 39 hold per-facing variants, and
 * 40–43 are single special actions. State is shared through static fields of GameScreen,
 * GameMenuScreen and MapLoader, and setup() must run before update() so the stat fields are
 * filled. The stats, the cost of the next step and the damage all derive from the direction field,
 * which setZOrder() raises.
 */
package unnamed;

import com.kelen.main.GMidlet;

import java.util.Vector;

/**
 * Several inherited Sprite fields carry other roles here: health holds the facing 0–3, clipX and
 * clipY are gauges measured against maxClipX and maxY, and direction is the step counter that
 * setZOrder() raises up to 60.
 */
public final class Player extends Sprite {
	/**
	 * Percentage of computeSpeed() used for damage, indexed by the baseKey that computeDamage()
	 * picks from the current action: 0 for none, 1–4 for the chained groups 16–31, 5 for 36–39, 6
	 * and 7 for actions 41 and 42.
	 */
	private static int[] attackBase = { 0, 110, 112, 110, 115, 130, 120, 120 };
	/**
	 * Flat amount added to damage after the percentage, indexed the same way as attackBase.
	 */
	private static int[] attackBonus = { 0, 40, 45, 41, 50, 70, 60, 60 };
	/**
	 * Five x,y offsets from the player where action 42 places its fixed bursts on frame 4.
	 */
	private static int[][] attackOffsets;
	/**
	 * Per-frame lunge distances indexed by actionIndex / 4 (1–7), then by animator.frame, so each
	 * row must be at least as long as the frame count of its actions; row 0 stays empty because
	 * group 0 never lunges.
	 */
	private static byte[][] lungeTable;
	public int unitType;
	/**
	 * Cleared each time cooldownTicks counts down from 10 to zero, i.e. once every 10 updates.
	 */
	public int actionTicks = 0;
	public int cooldownTicks = 10;
	public int energy;
	public int kills;
	private int attackBaseValue;
	private int attackBonusValue;
	/**
	 * Ticks left per skill slot, counted down once per update() and never below zero; slots 0–3
	 * are refilled from skillCooldownMax when actions 41, 42 and 36–39 finish.
	 */
	public int[] skillCooldowns = new int[5];
	public int[] skillCooldownMax = { 20, 20, 20, 20, 10 };
	/**
	 * When true, the next step gained in setZOrder() while GameScreen.state is 1 shows the
	 * level-up effect; the flag is cleared after every step.
	 */
	public boolean levelUpPending = false;
	/**
	 * Menu opened when the player falls with the shop opened; its answer is read back through
	 * MenuCanvas.choice while GameScreen.state is 13.
	 */
	private static MenuCanvas form;

	static {
		final int[][] statTable = { { 0, 0, 0, 0, 100, 120, 110, 150, 0, 0, 360, 300, 320, 320 },
				{ 0, 0, 0, 0, 100, 120, 110, 150, 0, 0, 430, 300, 320, 320 },
				{ 0, 0, 0, 0, 100, 120, 110, 150, 0, 0, 550, 300, 320, 320 },
				{ 0, 0, 0, 0, 100, 120, 110, 150, 0, 0, 650, 300, 320, 320 },
				{ 0, 0, 0, 0, 100, 120, 110, 150, 0, 0, 780, 300, 320, 320 } };
		final int[][] growthTable = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 25, 20, 15 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 20, 20, 15 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 15, 20, 15 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 12, 20, 15 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 10, 20, 15 } };
		final int[][] rateTable = { { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100, 100, 100 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100, 100, 100 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100, 100, 100 },
				{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100, 100, 100 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 100, 100, 100 } };
		Player.attackOffsets = new int[][] { { -32, 0 }, { 32, 0 }, { 0, 32 }, { -16, -32 }, { 16, -32 } };
		Player.lungeTable = new byte[][] { new byte[0], { 8, 8, 8, 8 }, { 6, 2, 0, 0, 0 }, { 16, 12, 8, 4, 4, 4, 4, 0, 0, 0, 0 }, { 0, 4, 0, 0, 0 }, { 6, 0, 0 }, { 0, 8, 0, 4, 0, 0 }, { 0, 0, 0, 0, 0, 8, 0, 0, 0 } };
	}

	/**
	 * Only loads the sprite and clears the counters; setup() must be called before the stats and
	 * the animation are usable.
	 */
	public Player(final String imagePath, final int action, final int loops) {
		super(imagePath, action, loops);
		this.frame = 10000;
		this.energy = 0;
		this.kills = 0;
	}

	public final void update() {
		// Runs before the frozen check, so the reset cycle keeps going while frozen.
		--this.cooldownTicks;
		if (this.cooldownTicks == 0) {
			this.cooldownTicks = 10;
			this.actionTicks = 0;
		}
		// A frozen player skips everything else, including skill cooldowns and the animation.
		if (this.frozen) {
			return;
		}
		// Actions below 40 store their facing in actionIndex % 4, e.g. action 17 gives 1;
		// findTarget(), the aiming code and the knockback read it back from health.
		if (super.animator.actionIndex < 40) {
			this.health = super.animator.actionIndex % 4;
		}
		// Uses a potion as soon as clipX is below half of maxClipX; with maxClipX 525 that is any
		// value under 262.
		if (this.clipX < this.maxClipX >> 1) {
			useHealPotion();
		}
		// Below 80 percent of maxY, rounded (maxY 206 gives (16480 + 50) / 100 = 165), item 14 is
		// used before 15 and clipY rises by that item's defenseBonus percent of maxY.
		if (this.clipY < (80 * this.maxY + 50) / 100 && (GameMenuScreen.itemCounts[14] > 0 || GameMenuScreen.itemCounts[15] > 0)) {
			final int itemId = (GameMenuScreen.itemCounts[14] > 0) ? 14 : 15;
			GameScreen.game.gameMenuScreen.removeItem((byte) itemId, 1);
			this.setClipY(this.clipY + this.maxY * ItemData.getMagicBonus(itemId) / 100);
			GameScreen.layers.add(new Monster("/E00", 1, 1, this.posX, this.posY, this.posX, this.posY));
		}
		// Actions 4–31 map to groups 1–7 and lunge; group 0 and actions from 32 up do not.
		// Example: action 17 gives group 4 and row {0,4,0,0,0}; on frame 1 with offsetX 4096 the
		// step is 4 pixels in x.
		final int attackIndex = (super.animator.actionIndex / 4 == 0 || super.animator.actionIndex / 4 > 7) ? -1 : (super.animator.actionIndex / 4);
		if (attackIndex != -1) {
			final int lunge = lungeTable[attackIndex][super.animator.frame];
			this.offsetX = MathUtil.divideRound(lunge * this.velocityX, 4096);
			this.offsetY = MathUtil.divideRound(lunge * this.velocityY, 4096);
			// When the shifted box would be blocked, the whole step is dropped and no partial move
			// is made.
			if (!this.isBlocked(this.posX + this.offsetX, this.posY + this.offsetY)) {
				this.translate(this.offsetX, this.offsetY);
			}
		}
		// In state 3 the player is held at y 80 or more and within 88 pixels either side of the
		// screen's centre column.
		if (GameScreen.state == 3) {
			if (this.posY < 80) {
				this.setY(80);
			}
			if (this.posX > (ScreenSize.width >> 1) + 88) {
				this.setX((ScreenSize.width >> 1) + 88);
			} else if (this.posX < (ScreenSize.width >> 1) - 88) {
				this.setX((ScreenSize.width >> 1) - 88);
			}
		}
		// Runs only while a task stage is active and at least one task follows the current one: if
		// countTasks returns 4, this covers taskIndex 0 to 2.
		if (GameScreen.task != null && GameScreen.task.selectedIndex > 0 && GameScreen.task.lineType == 1 && MapLoader.taskIndex < MapLoader.countTasks(GameScreen.task.selectedIndex) - 1) {
			// collision boxes of the current frame, placed at the player's position
			final Vector found = new Vector(2, 1);
			Box[] boxes = null;
			if (super.animator.data != null) {
				// The first value of the frame entry selects the box set; each box row is x, y, w,
				// h relative to the sprite's position.
				final short boxSet = super.animator.data.actions[super.animator.actionIndex][super.animator.frame][0];
				if (super.animator.data.boxes[boxSet] != null) {
					for (int i = 0; i < super.animator.data.boxes[boxSet].length; ++i) {
						final int bx = super.animator.data.boxes[boxSet][i][0] + this.posX;
						final int by = super.animator.data.boxes[boxSet][i][1] + this.posY;
						found.addElement(new Box(bx, by, super.animator.data.boxes[boxSet][i][2], super.animator.data.boxes[boxSet][i][3]));
					}
					if (found.size() > 0) {
						boxes = new Box[found.size()];
						found.copyInto(boxes);
					}
				}
			}
			// Touching the task's spawn rectangle with any box saves, advances taskIndex, copies
			// the next task's point, rectangle and animation into GameScreen.task and opens the
			// backpack screen; the break keeps a second box from advancing again in the same tick.
			if (boxes != null) {
				for (int i = 0; i < boxes.length; ++i) {
					if (MathUtil.rectOverlap(GameScreen.task.exitBox, boxes[i])) {
						GameScreen.sendProgressData();
						GameScreen.sendInventoryData();
						MapLoader.taskIndex++;
						final StagePoint currentTask = MapLoader.getCurrentTask(GameScreen.task.selectedIndex);
						GameScreen.task.startBox = new Box(currentTask.x, currentTask.y, 0, 0);
						GameScreen.task.exitBox = new Box(currentTask.endX, currentTask.endY, currentTask.endW, currentTask.endH);
						GameScreen.task.startFacing = currentTask.facing;
						GameScreen.game.setScreen(GameScreen.game.gameScreen, true, true);
						break;
					}
				}
			}
		}
		// Contact is resolved before the action switch advances the animation, so computeDamage()
		// sees the action the player had when this tick began.
		this.updateEnemyAi();
		if (GameScreen.uiPanel != null) {
			// For frame 40000 enemies the panel points at the centre of their first collision box,
			// or 80 above their origin when they have none; other enemies are marked at posY plus
			// the top of their animator bounds.
			final Enemy target = this.findTarget(120);
			if (target != null) {
				if (target.frame == 40000) {
					GameScreen.uiPanel.visible = true;
					final Box[] boxes2 = target.animator.getCollisionBoxes(target.posX, target.posY);
					if (boxes2 != null) {
						GameScreen.uiPanel.targetX = boxes2[0].x + (boxes2[0].width >> 1);
						GameScreen.uiPanel.targetY = boxes2[0].y + (boxes2[0].height >> 1);
						GameScreen.uiPanel.setPosition(boxes2[0].x + (boxes2[0].width >> 1), boxes2[0].y);
					} else {
						GameScreen.uiPanel.targetX = target.posX;
						GameScreen.uiPanel.targetY = target.posY - 80;
						GameScreen.uiPanel.setPosition(target.posX, target.posY - 80);
					}
				} else {
					final Box bounds = target.animator.getBounds();
					GameScreen.uiPanel.visible = true;
					GameScreen.uiPanel.targetX = target.posX;
					GameScreen.uiPanel.targetY = target.posY;
					GameScreen.uiPanel.setPosition(target.posX, target.posY + bounds.y);
				}
			} else {
				GameScreen.uiPanel.visible = false;
			}
		}
		for (int j = 0; j < this.skillCooldowns.length; ++j) {
			if (this.skillCooldowns[j] > 0) {
				--this.skillCooldowns[j];
			}
		}
		// State 13 waits on the defeat menu: choice -1 means no answer yet and the rest of
		// update() is skipped; choices 2 and 5 refill clipX and clipY and resume play in state 1,
		// and any other choice ends the stage and opens the backpack screen.
		if (GameScreen.state == 13) {
			if (MenuCanvas.result == -1) {
				return;
			}
			if (MenuCanvas.result != 2 && MenuCanvas.result != 5) {
				GameScreen.task.setSelected(-2);
				GameScreen.state = 0;
				GameScreen.game.setScreen(GameScreen.game.gameScreen, true, true);
				return;
			}
			this.setClipX(this.maxClipX);
			this.setClipY(this.maxY);
			GameScreen.state = 1;
			return;
		}
		// Each action advances one frame and, once finished, hands over to the next one; base
		// actions are resumed with -1 as the second argument, one-shot actions are started with 1.
		switch (super.animator.actionIndex) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				super.animator.advance();
				return;
			}
			case 8:
			case 9:
			case 10:
			case 11: {
				super.animator.advance();
				if (super.animator.finished) {
					// Returns to the base action of the same facing and resets the movement vector
					// to a 4096-length step: 0 is +y, 1 is −y, 2 is −x, 3 is +x.
					super.animator.play(super.animator.actionIndex - 8, -1);
					switch (super.animator.actionIndex) {
						case 0:
							this.velocityX = 0;
							this.velocityY = 4096;
							return;
						case 1:
							this.velocityX = 0;
							this.velocityY = -4096;
							return;
						case 2:
							this.velocityX = -4096;
							this.velocityY = 0;
							return;
						case 3:
							this.velocityX = 4096;
							this.velocityY = 0;
							break;
						default:
							break;
					}
					return;
				}
				break;
			}
			case 12:
			case 13:
			case 14:
			case 15: {
				super.animator.advance();
				if (super.animator.finished) {
					// A finished 12–15 action with clipX at zero or below ends the run. With the
					// shop opened and at least one task done, the menu opens and state 13 waits
					// for its answer; otherwise the stage is set to -2 and the backpack screen
					// opens.
					if (this.clipX <= 0) {
						if (GameScreen.shopOpened && GameScreen.taskCount >= 1) {
							GameScreen.state = 13;
							if (GameScreen.state != 3) {
								Player.form = new MenuCanvas(GMidlet.instance, GMidlet.display, GMidlet.instance.gcanvas, 3, 2,
										PromoData.promoTexts[3], 2, 0, -21, -22, "A*3GGOT", "1");
								GMidlet.display.setCurrent(Player.form);
								Player.form.start2();
								return;
							}
						} else {
							GameScreen.task.setSelected(-2);
							GameScreen.state = 0;
							GameScreen.game.setScreen(GameScreen.game.gameScreen, true, true);
						}
						return;
					}
					super.animator.play(super.animator.actionIndex - 12, -1);
					return;
				}
				break;
			}
			case 16:
			case 17:
			case 18:
			case 19: {
				super.animator.advance();
				if (super.animator.finished) {
					// Holding the key at the end of an attack moves the chain on: 16–19 to 20–23,
					// then 24–27, then 28–31, and from there back to 16–19 (minus 12); on release
					// the base action of the same facing resumes.
					if (KeyInput.isLastKeyOf4Or14()) {
						super.animator.play(super.animator.actionIndex + 4, 1);
						return;
					}
					super.animator.play(super.animator.actionIndex - 16, -1);
					return;
				}
				break;
			}
			case 20:
			case 21:
			case 22:
			case 23: {
				super.animator.advance();
				if (super.animator.finished) {
					if (KeyInput.isLastKeyOf4Or14()) {
						super.animator.play(super.animator.actionIndex + 4, 1);
						return;
					}
					super.animator.play(super.animator.actionIndex - 20, -1);
					return;
				}
				break;
			}
			case 24:
			case 25:
			case 26:
			case 27: {
				super.animator.advance();
				if (super.animator.finished) {
					if (KeyInput.isLastKeyOf4Or14()) {
						super.animator.play(super.animator.actionIndex + 4, 1);
						return;
					}
					super.animator.play(super.animator.actionIndex - 24, -1);
					return;
				}
				break;
			}
			case 28:
			case 29:
			case 30:
			case 31: {
				super.animator.advance();
				if (super.animator.finished) {
					if (KeyInput.isLastKeyOf4Or14()) {
						super.animator.play(super.animator.actionIndex - 12, 1);
						return;
					}
					super.animator.play(super.animator.actionIndex - 28, -1);
					return;
				}
				break;
			}
			case 32:
			case 33:
			case 34:
			case 35: {
				super.animator.advance();
				if (super.animator.finished) {
					// At the end of 32–35, unit type 12 starts action 41 and type 9 action 42;
					// other types start nothing new here but are still aimed below.
					if (this.unitType == 12) {
						super.animator.play(41, 1);
					} else if (this.unitType == 9) {
						super.animator.play(42, 1);
					}
					int xx;
					int yy;
					// Aim point: the panel's target when one is shown, otherwise 80 pixels ahead
					// along the facing, clamped so it stays inside the map's width and height.
					if (GameScreen.uiPanel.visible) {
						xx = GameScreen.uiPanel.targetX;
						yy = GameScreen.uiPanel.targetY;
					} else {
						xx = this.posX;
						yy = this.posY;
						switch (health) {
							case 0:
								yy += 80;
								if (yy >= TileMap.totalHeight) {
									yy = TileMap.totalHeight - 1;
								}
								break;
							case 1:
								yy -= 80;
								if (yy < 0) {
									yy = 0;
								}
								break;
							case 2:
								xx -= 80;
								if (xx < 0) {
									xx = 0;
								}
								break;
							case 3:
								xx += 80;
								if (xx >= TileMap.totalWidth) {
									xx = TileMap.totalWidth - 1;
								}
								break;
							default:
								break;
						}
					}
					GameScreen.viewport.followTo(this, xx, yy, 0, 6, 4);
					// The movement vector becomes the unit direction to the aim point in 12-bit
					// fixed point: from (100,100) to (100,180) the distance is 80, so offsetY is
					// (80 << 12) / 80 = 4096 and offsetX is 0.
					final int dist = MathUtil.integerSqrt(this.posX, this.posY, xx, yy);
					this.velocityY = MathUtil.divideRound(yy - this.posY << 12, dist);
					this.velocityX = MathUtil.divideRound(xx - this.posX << 12, dist);
					return;
				}
				break;
			}
			case 36:
			case 37:
			case 38:
			case 39: {
				super.animator.advance();
				// Type 7 fires on frame 3: five Monster objects of id 35 leave the player's
				// position and head for points spread around the aim point by offsets.
				if (this.unitType == 7) {
					if (super.animator.frame == 3) {
						int x2 = this.posX;
						int y2 = this.posY;
						if (GameScreen.uiPanel.visible) {
							x2 = GameScreen.uiPanel.targetX;
							y2 = GameScreen.uiPanel.targetY;
						} else {
							switch (health) {
								case 0:
									y2 += 80;
									break;
								case 1:
									y2 -= 80;
									break;
								case 2:
									x2 -= 80;
									break;
								case 3:
									x2 += 80;
									break;
								default:
									break;
							}
						}
						final int[][] offsets = { { 10, 0 }, { 3, -10 }, { -8, -6 }, { -8, 6 }, { 3, 10 } };
						for (int k = 0; k < 5; ++k) {
							GameScreen.layers.add(new Monster("/E00", 35, 1, this.posX, this.posY, x2 + offsets[k][0], y2 + offsets[k][1]));
						}
					}
				} else if (this.unitType == 8) {
					// Type 8 fires on frame 2: three Monster objects of id 28 start on a fan in
					// front of the player chosen by the facing and all head for one point, which
					// is 80 ahead unless the panel shows a target.
					if (super.animator.frame == 2) {
						int x2 = this.posX;
						int y2 = this.posY;
						int[][] offsets = null;
						if (this.health == 1) {
							offsets = new int[][] { { -20, -8 }, { 0, -20 }, { 20, -8 } };
							y2 = this.posY - 80;
						} else if (this.health == 0) {
							offsets = new int[][] { { -20, 8 }, { 0, 20 }, { 20, 8 } };
							y2 = this.posY + 80;
						} else if (this.health == 2) {
							offsets = new int[][] { { -8, 20 }, { -20, 0 }, { -8, -20 } };
							x2 = this.posX - 80;
						} else if (this.health == 3) {
							offsets = new int[][] { { 8, -20 }, { 20, 0 }, { 8, 20 } };
							x2 = this.posX + 80;
						}
						if (GameScreen.uiPanel.visible) {
							x2 = GameScreen.uiPanel.targetX;
							y2 = GameScreen.uiPanel.targetY;
						}
						for (int k = 0; k < offsets.length; ++k) {
							GameScreen.layers.add(new Monster("/E00", 28, 1, offsets[k][0] + this.posX, offsets[k][1] + this.posY, x2, y2));
						}
					}
				}
				// On finishing, type 7 refills skill slot 2 and type 8 slot 3; every type returns
				// to its base action.
				if (super.animator.finished) {
					super.animator.play(super.animator.actionIndex - 36, -1);
					if (this.unitType == 7) {
						this.skillCooldowns[2] = this.skillCooldownMax[2];
						return;
					}
					if (this.unitType == 8) {
						this.skillCooldowns[3] = this.skillCooldownMax[3];
						return;
					}
				}
				break;
			}
			case 40: {
				// Action 40 waits on the viewport: in viewport state 0 the view is anchored to the
				// player and the player is shown again, and only in state 2 does the animation
				// advance, ending in the base action of the current facing.
				if (GameScreen.viewport.state == 0) {
					GameScreen.viewport.setAnchor(this, false);
					this.visible = true;
				}
				if (GameScreen.viewport.state == 2) {
					super.animator.advance();
					if (super.animator.finished) {
						super.animator.play(this.health, -1);
						return;
					}
				}
				break;
			}
			case 41: {
				if (GameScreen.viewport.state == 0) {
					GameScreen.viewport.setAnchor(this, false);
				}
				if (GameScreen.viewport.state == 2) {
					super.animator.advance();
					// Game event 0 is raised on every update in which the animation is on frame 3.
					if (super.animator.frame == 3) {
						GameScreen.game.setShake(0);
					}
					if (super.animator.finished) {
						// dash() moves the player only when the current spot is blocked. If the
						// position did not change the action ends here; otherwise the view follows
						// the new spot, the player is hidden and action 40 replays, showing it
						// again once the viewport is back in state 0. Either way skill slot 0 is
						// refilled.
						final int hx = this.posX;
						final int hy = this.posY;
						this.dash(80);
						if (hx == this.posX && hy == this.posY) {
							super.animator.play(this.health, -1);
							this.skillCooldowns[0] = this.skillCooldownMax[0];
							return;
						}
						GameScreen.viewport.followTo(this, this.posX, this.posY, 0, 6, 4);
						this.visible = false;
						super.animator.play(40, 1);
						this.skillCooldowns[0] = this.skillCooldownMax[0];
						return;
					}
				}
				break;
			}
			case 42: {
				if (GameScreen.viewport.state == 0) {
					GameScreen.viewport.setAnchor(this, false);
				}
				if (GameScreen.viewport.state == 2) {
					super.animator.advance();
					if (super.animator.frame == 3) {
						GameScreen.game.setShake(0);
					}
					if (super.animator.frame == 4) {
						// On frame 4, five bursts go to the fixed attackOffsets, then up to four
						// more on enemies within 32 of the player that no Monster overlaps yet; m
						// starts at 5 and the loop stops when it reaches 9.
						final Enemy[] enemies = this.findEnemiesInRange(32);
						for (int k = 0; k < Player.attackOffsets.length; ++k) {
							GameScreen.layers.add(new Monster("/E00", 4, 1, this.posX + Player.attackOffsets[k][0], this.posY + Player.attackOffsets[k][1], this.posX + Player.attackOffsets[k][0], this.posY + Player.attackOffsets[k][1]));
						}
						if (enemies != null) {
							int m = 5;
							for (int n = 0; n < enemies.length; ++n) {
								if (!isTargeted(enemies[n])) {
									GameScreen.layers.add(new Monster("/E00", 4, 1, enemies[n].posX, enemies[n].posY, enemies[n].posX, enemies[n].posY));
									if (++m >= 9) {
										break;
									}
								}
							}
						}
					}
					if (super.animator.finished) {
						final int hx = this.posX;
						final int hy = this.posY;
						this.dash(80);
						if (hx == this.posX && hy == this.posY) {
							super.animator.play(this.health, -1);
							this.skillCooldowns[1] = this.skillCooldownMax[1];
							return;
						}
						GameScreen.viewport.followTo(this, this.posX, this.posY, 0, 6, 4);
						this.visible = false;
						super.animator.play(40, 1);
						this.skillCooldowns[1] = this.skillCooldownMax[1];
						return;
					}
				}
				break;
			}
			case 43: {
				super.animator.advance();
				if (super.animator.finished) {
					// Action 43 hands over to the dialog. Once it is done, the dialog is shown,
					// the cursor layer is removed, and the stored animation of the current
					// GameData plays when that entry is inactive; otherwise the current map task's
					// animation plays.
					GameScreen.dialog.visible = true;
					GameScreen.dialog.animator.play(1, 1);
					GameScreen.layers.removeElement(GameScreen.cursor);
					if (PlayerData.getInstance().lineType == 0) {
						super.animator.play(PlayerData.getInstance().startFacing, -1);
						return;
					}
					super.animator.play(MapLoader.getCurrentTask(PlayerData.getInstance().selectedIndex).facing, -1);
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Tests a candidate position. The collision box of the current frame, moved to (x, y), is
	 * checked against the tile map; the values used are those of the last box in the set, and a
	 * zero-size box is used when the set is null. Then any ItemEntity or SimpleSprite layer that
	 * overlaps the player blocks the move.
	 */
	private boolean isBlocked(final int x, final int y) {
		final short boxSet = super.animator.data.actions[super.animator.actionIndex][super.animator.frame][0];
		int x2 = 0;
		int y2 = 0;
		int w = 0;
		int h = 0;
		if (super.animator.data.boxes[boxSet] != null) {
			for (int i = 0; i < super.animator.data.boxes[boxSet].length; ++i) {
				x2 = super.animator.data.boxes[boxSet][i][0];
				y2 = super.animator.data.boxes[boxSet][i][1];
				w = super.animator.data.boxes[boxSet][i][2];
				h = super.animator.data.boxes[boxSet][i][3];
			}
		}
		if (GameScreen.tileMap != null && GameScreen.tileMap.hitsAny(new Box(x + x2, y + y2, w, h))) {
			return true;
		}
		for (ListNode node = GameScreen.layers.active.head; node != null; node = node.next) {
			if (node.entity instanceof ItemEntity || node.entity instanceof SimpleSprite) {
				if (node.entity.hitsAny(this)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns the nearest visible enemy within distance 120 whose position lies on the facing side
	 * of the player, or null. Entities with frame 40001 are never chosen, and for frame 40000 the
	 * distance is measured to the centre of their first collision box. Only a strictly smaller
	 * distance replaces the current choice, so ties keep the first enemy in layer order.
	 */
	private Enemy findTarget(final int maxRange) {
		ListNode result = null;
		int minDist = Integer.MAX_VALUE;
		for (ListNode node = GameScreen.layers.active.head; node != null; node = node.next) {
			if (node.entity instanceof Enemy) {
				if (node.entity.frame == 40001) {
					continue;
				}
				if (!node.entity.visible) {
					continue;
				}
				int curX = node.entity.posX;
				int curY = node.entity.posY;
				if (node.entity.frame == 40000) {
					final Box[] boxes = node.entity.animator.getCollisionBoxes(curX, curY);
					if (boxes != null) {
						curX = boxes[0].x + (boxes[0].width >> 1);
						curY = boxes[0].y + (boxes[0].height >> 1);
					} else {
						curY -= 80;
					}
				}
				// only targets in front of the player count
				if (this.health == 1) {
					if (node.entity.posY <= this.posY) {
						final int dist = MathUtil.integerSqrt(this.posX, this.posY, curX, curY);
						if (dist <= 120 && minDist > dist) {
							minDist = dist;
							result = node;
						}
					}
				} else if (this.health == 0) {
					if (node.entity.posY >= this.posY) {
						final int dist = MathUtil.integerSqrt(this.posX, this.posY, curX, curY);
						if (dist <= 120 && minDist > dist) {
							minDist = dist;
							result = node;
						}
					}
				} else if (this.health == 2) {
					if (node.entity.posX <= this.posX) {
						final int dist = MathUtil.integerSqrt(this.posX, this.posY, curX, curY);
						if (dist <= 120 && minDist > dist) {
							minDist = dist;
							result = node;
						}
					}
				} else if (this.health == 3) {
					if (node.entity.posX >= this.posX) {
						final int dist = MathUtil.integerSqrt(this.posX, this.posY, curX, curY);
						if (dist <= 120 && minDist > dist) {
							minDist = dist;
							result = node;
						}
					}
				}
			}
		}
		if (result != null) {
			return (Enemy) result.entity;
		}
		return null;
	}

	/**
	 * If the current spot is blocked, steps back against offsetX/offsetY by 8 pixels at a time
	 * (offsetX 4096 gives stepX −8), testing after each step, for at most 11 steps or 88 pixels,
	 * and stops at the first free spot. A free spot leaves the position unchanged, which actions
	 * 41 and 42 test for.
	 */
	private void dash(final int steps) {
		this.offsetX = 0;
		this.offsetY = 0;
		if (this.isBlocked(this.posX, this.posY)) {
			int i = 0;
			// step back against the movement direction until free
			this.offsetX = MathUtil.divideRound(-8 * this.velocityX, 4096);
			this.offsetY = MathUtil.divideRound(-8 * this.velocityY, 4096);
			while (i <= 80) {
				i += 8;
				this.translate(this.offsetX, this.offsetY);
				if (!this.isBlocked(this.posX, this.posY)) {
					return;
				}
			}
		}
	}

	/**
	 * Gathers every Enemy layer within distance 32 of the player; the result is null rather than
	 * an empty array when none is found.
	 */
	private Enemy[] findEnemiesInRange(final int radius) {
		final Vector found = new Vector();
		for (ListNode node = GameScreen.layers.active.head; node != null; node = node.next) {
			if (node.entity instanceof Enemy) {
				if (MathUtil.integerSqrt(this.posX, this.posY, node.entity.posX, node.entity.posY) <= 32) {
					found.addElement(node.entity);
				}
			}
		}
		if (found.size() > 0) {
			final Enemy[] result = new Enemy[found.size()];
			found.copyInto(result);
			return result;
		}
		return null;
	}

	/**
	 * True when any Monster layer already overlaps the enemy; action 42 uses it to avoid stacking
	 * a second burst on the same enemy.
	 */
	private static boolean isTargeted(final Enemy e) {
		for (ListNode node = GameScreen.layers.active.head; node != null; node = node.next) {
			if (node.entity instanceof Monster && node.entity.hitsSprite(e)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Handles contact with each visible Enemy that overlaps the player, by aiType. Types 0–6 take
	 * damage, are knocked back and play a reaction. Types 7–9 take damage and build poisonStacks
	 * until a threshold plays a special animation. Each hit also spawns a spark Monster of id 7 or
	 * 8 and a FloatText showing the damage.
	 */
	private void updateEnemyAi() {
		for (ListNode node = GameScreen.layers.active.head; node != null; node = node.next) {
			if (node.entity instanceof Enemy) {
				final Enemy enemy = (Enemy) node.entity;
				if (this.hitsSprite(enemy) && enemy.visible) {
					switch (enemy.kind) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6: {
							// Enemies already in actions 24–27 are not hit again, and no energy or
							// kill is counted for them.
							if (enemy.animator.actionIndex >= 24 && enemy.animator.actionIndex <= 27) {
								break;
							}
							// Every hit sets energy to 5000 and counts one kill, even when the
							// enemy survives.
							this.energy = 5000;
							++this.kills;
							final int damage = this.computeDamage(enemy);
							enemy.setClipX(enemy.clipX - damage);
							final int moveDist = MathUtil.integerSqrt(this.posX, this.posY, enemy.posX, enemy.posY);
							// knock the enemy away from the player
							switch (enemy.kind) {
								case 0:
								case 1:
								case 2:
								case 4:
								case 6: {
									// Types 0, 1, 2, 4 and 6 are pushed straight away from the
									// player and given a diagonal facing by quadrant: right and up
									// 1, right and down 3, left and up 0, left and down 2. On
									// equal coordinates the first matching test wins.
									if (moveDist > 0) {
										enemy.velocityX = MathUtil.divideRound(enemy.posX - this.posX << 12, moveDist);
										enemy.velocityY = MathUtil.divideRound(enemy.posY - this.posY << 12, moveDist);
										if (enemy.posX >= this.posX && enemy.posY <= this.posY) {
											enemy.direction = 1;
										} else if (enemy.posX >= this.posX && enemy.posY >= this.posY) {
											enemy.direction = 3;
										} else if (enemy.posX <= this.posX && enemy.posY <= this.posY) {
											enemy.direction = 0;
										} else if (enemy.posX <= this.posX && enemy.posY >= this.posY) {
											enemy.direction = 2;
										}
										break;
									}
									// At the same position there is no direction, so one of two
									// facings is picked at random based on the player's facing.
									// The offset then becomes a diagonal of length about 4096,
									// since 3547² + 2048² ≈ 4096².
									switch (this.health) {
										case 0:
											enemy.direction = (MathUtil.randomBelow(26) < 13) ? 2 : 3;
											break;
										case 1:
											enemy.direction = (MathUtil.randomBelow(26) < 13) ? 1 : 0;
											break;
										case 2:
											enemy.direction = (MathUtil.randomBelow(26) < 13) ? 2 : 0;
											break;
										case 3:
											enemy.direction = (MathUtil.randomBelow(26) < 13) ? 1 : 3;
											break;
										default:
											break;
									}
									switch (enemy.direction) {
										case 0:
											enemy.velocityX = -3547;
											enemy.velocityY = -2048;
											break;
										case 1:
											enemy.velocityX = 3547;
											enemy.velocityY = -2048;
											break;
										case 2:
											enemy.velocityX = -3547;
											enemy.velocityY = 2048;
											break;
										case 3:
											enemy.velocityX = 3547;
											enemy.velocityY = 2048;
											break;
										default:
											break;
									}
									break;
								}
								case 3:
								case 5: {
									// Types 3 and 5 are also pushed away, but their facing changes
									// only when they stand inside the 45-degree cone along the
									// player's facing axis. Example: player facing 0 with dx 10
									// and dy 20 passes |10| ≤ |20|, so the enemy gets facing 1.
									if (moveDist > 0) {
										enemy.velocityX = MathUtil.divideRound(enemy.posX - this.posX << 12, moveDist);
										enemy.velocityY = MathUtil.divideRound(enemy.posY - this.posY << 12, moveDist);
										final int dx = enemy.posX - this.posX;
										final int dy = enemy.posY - this.posY;
										switch (this.health) {
											case 0:
											case 1:
												if (Math.abs(dx) <= Math.abs(dy)) {
													enemy.direction = (this.health == 0) ? 1 : 0;
												}
												break;
											case 2:
											case 3:
												if (Math.abs(dy) <= Math.abs(dx)) {
													enemy.direction = (this.health == 2) ? 3 : 2;
												}
												break;
											default:
												break;
										}
										break;
									}
									// At zero distance these types take the facing opposite to the
									// player's, and their straight offset is chosen from the
									// enemy's new facing, so facing 0 gets offsetY −4096.
									switch (this.health) {
										case 0:
											enemy.direction = 1;
											break;
										case 1:
											enemy.direction = 0;
											break;
										case 2:
											enemy.direction = 3;
											break;
										case 3:
											enemy.direction = 2;
											break;
										default:
											break;
									}
									switch (enemy.direction) {
										case 0:
											enemy.velocityX = 0;
											enemy.velocityY = -4096;
											break;
										case 1:
											enemy.velocityX = 0;
											enemy.velocityY = 4096;
											break;
										case 2:
											enemy.velocityX = 4096;
											enemy.velocityY = 0;
											break;
										case 3:
											enemy.velocityX = -4096;
											enemy.velocityY = 0;
											break;
										default:
											break;
									}
									break;
								}
								default:
									break;
							}
							final int floatStyle;
							// A living enemy plays 24 + facing when the player is in 28–31, 20 +
							// facing when it was already in 16–23, 16 + facing for the player's
							// actions 41 and 42, and 12 + facing otherwise; a defeated enemy plays
							// 24 + facing. floatStyle is 1 for the first three cases.
							if (enemy.clipX > 0) {
								if (super.animator.actionIndex >= 28 && super.animator.actionIndex <= 31) {
									enemy.animator.play(24 + enemy.direction, 1);
									floatStyle = 1;
								} else if (enemy.animator.actionIndex >= 16 && enemy.animator.actionIndex <= 23) {
									enemy.animator.play(20 + enemy.direction, 1);
									floatStyle = 1;
								} else if (super.animator.actionIndex != 41 && super.animator.actionIndex != 42) {
									enemy.animator.play(12 + enemy.direction, 1);
									floatStyle = 0;
								} else {
									enemy.animator.play(16 + enemy.direction, 1);
									floatStyle = 1;
								}
							} else {
								enemy.animator.play(24 + enemy.direction, 1);
								floatStyle = 0;
							}
							// The text is placed using the enemy's animator bounds: half their
							// width to the left of the enemy's position and their height above it.
							final Box box = enemy.animator.getBounds();
							final int monsterId = MathUtil.randomRange(7, 8);
							final Monster monster2 = new Monster("/E00", monsterId, 1, enemy.posX, enemy.posY, enemy.posX, enemy.posY);
							monster2.speed = 20;
							GameScreen.layers.add(monster2);
							FloatText.add(new FloatText(floatStyle, enemy.posX - (box.width >> 1), enemy.posY - box.height, damage));
							break;
						}
						case 7: {
							// A type 7 enemy whose clipX is already at zero or below is hidden
							// instead of being hit.
							if (enemy.clipX <= 0) {
								enemy.visible = false;
								break;
							}
							final int damage = this.computeDamage(enemy);
							enemy.setClipX(enemy.clipX - damage);
							if (enemy.poisonTimer == -1) {
								enemy.poisonTimer = 5000;
							}
							// Each hit adds 5 stacks. At 20, on the fourth hit, the stacks reset,
							// the timer goes back to -1, animation 5 plays and the enemy retreats.
							// The timer starts at 5000 only when it was -1.
							enemy.poisonStacks += 5;
							if (enemy.poisonStacks >= 20) {
								enemy.poisonStacks = 0;
								enemy.poisonTimer = -1;
								enemy.animator.play(5, 1);
								enemy.retreating = true;
							}
							final Box box = enemy.animator.getBounds();
							final int monsterId = MathUtil.randomRange(7, 8);
							final Monster monster2 = new Monster("/E00", monsterId, 1, enemy.posX, enemy.posY, enemy.posX, enemy.posY);
							monster2.speed = 20;
							GameScreen.layers.add(monster2);
							FloatText.add(new FloatText(0, enemy.posX - (box.width >> 1), enemy.posY - box.height, damage));
							break;
						}
						case 8: {
							// For types 8 and 9, a defeated enemy is hidden and the method
							// returns, so enemies later in the layer list are not handled this
							// tick.
							if (enemy.clipX <= 0) {
								enemy.visible = false;
								return;
							}
							final int damage = this.computeDamage(enemy);
							enemy.setClipX(enemy.clipX - damage);
							if (enemy.poisonTimer == -1) {
								enemy.poisonTimer = 5000;
							}
							enemy.poisonStacks += 5;
							// The threshold here is 60, reached on the 12th hit, and the reaction
							// action is 8 plus the player's facing.
							if (enemy.poisonStacks >= 60) {
								enemy.poisonStacks = 0;
								enemy.poisonTimer = -1;
								enemy.animator.play(8 + this.health, 1);
							}
							final Box box = enemy.animator.getBounds();
							final int monsterId = MathUtil.randomRange(7, 8);
							final Monster monster2 = new Monster("/E00", monsterId, 1, enemy.posX, enemy.posY, enemy.posX, enemy.posY);
							monster2.speed = 20;
							GameScreen.layers.add(monster2);
							FloatText.add(new FloatText(0, enemy.posX - (box.width >> 1), enemy.posY - box.height, damage));
							break;
						}
						case 9: {
							// This continue applies to the layer loop and moves straight on to the
							// next node.
							if (enemy.frame == 40001) {
								continue;
							}
							if (enemy.clipX <= 0) {
								enemy.visible = false;
								return;
							}
							final int damage = this.computeDamage(enemy);
							enemy.setClipX(enemy.clipX - damage);
							if (enemy.poisonTimer == -1) {
								enemy.poisonTimer = 5000;
							}
							enemy.poisonStacks += 5;
							// At 100 stacks, reached on the 20th hit, the animation depends on
							// which half of the screen the player is in, and the entity found by
							// layers.find(40001) plays 12 or 13 alongside it.
							if (enemy.poisonStacks >= 100) {
								enemy.poisonStacks = 0;
								enemy.poisonTimer = -1;
								if (this.posX >= ScreenSize.width >> 1) {
									enemy.animator.play(5, 1);
									GameScreen.layers.find(40001).animator.play(12, 1);
								} else {
									enemy.animator.play(6, 1);
									GameScreen.layers.find(40001).animator.play(13, 1);
								}
							}
							// The spark and text go to the centre of the enemy's first collision
							// box; without boxes they go to a zero-size box at the screen centre,
							// 80 pixels up.
							final Box[] boxes = enemy.animator.getCollisionBoxes(enemy.posX, enemy.posY);
							final Box box;
							if (boxes != null) {
								box = boxes[0];
							} else {
								box = new Box();
								box.x = ScreenSize.width >> 1;
								box.y = (ScreenSize.height >> 1) - 80;
							}
							final Monster monster3 = new Monster("/E00", MathUtil.randomRange(7, 8), 1, box.x + (box.width >> 1), box.y + (box.height >> 1), box.x + (box.width >> 1), box.y + (box.height >> 1));
							monster3.speed = 30;
							GameScreen.layers.add(monster3);
							FloatText.add(new FloatText(0, box.x, box.y - 20, damage));
							break;
						}
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Places the player, starts the given action and loop count, and sets direction to 1. The base
	 * fields spawnX 500, maxClipY 200 and boxX 100 are assigned before each compute method reads
	 * them, so this order matters. With no selected skills this gives maxClipX 525, maxY 206 and
	 * boxY 103. setZOrder(0) gains no step, and cooldown receives the cost of the next one.
	 */
	public final void setup(final int x, final int y, final int action, final int loops) {
		this.setPosition(x, y);
		super.animator.play(action, loops);
		this.width = 8;
		this.direction = 1;
		this.spawnX = 500;
		this.maxClipX = this.computeMaxHp();
		this.setClipX(this.maxClipX);
		this.maxClipY = 200;
		this.maxY = this.computeDefense();
		this.setClipY(this.maxY);
		this.boxX = 100;
		this.boxY = this.computeSpeed();
		this.attackBaseValue = 15;
		this.boxH = 30;
		this.setExp(0);
		this.cooldown = this.computeCost();
	}

	/**
	 * spawnX grown by 5 percent per direction step, then raised by the summed ItemData.hpBonus of
	 * every id in GameMenuScreen.selectedSkillIds. Example: direction 1 gives 500 * 105 / 100 =
	 * 525, and a total bonus of 20 makes it 630.
	 */
	public final int computeMaxHp() {
		int result = this.spawnX * (100 + this.direction * 5) / 100;
		int bonus = 0;
		final Vector vec = GameMenuScreen.selectedSkillIds;
		for (int i = 0; i < vec.size(); ++i) {
			bonus += ItemData.getLifeBonus((Integer) vec.elementAt(i));
		}
		result = result * (100 + bonus) / 100;
		return result;
	}

	/**
	 * Same scheme from maxClipY with 3 percent per step and defenseBonus: direction 1 gives 200 *
	 * 103 / 100 = 206.
	 */
	public final int computeDefense() {
		int result = this.maxClipY * (100 + this.direction * 3) / 100;
		int bonus = 0;
		final Vector vec = GameMenuScreen.selectedSkillIds;
		for (int i = 0; i < vec.size(); ++i) {
			bonus += ItemData.getMagicBonus((Integer) vec.elementAt(i));
		}
		result = result * (100 + bonus) / 100;
		return result;
	}

	/**
	 * Same scheme from boxX with speedBonus; computeDamage() also uses the result as its base.
	 * Direction 1 gives 103.
	 */
	private int computeSpeed() {
		int result = this.boxX * (100 + this.direction * 3) / 100;
		int bonus = 0;
		final Vector vec = GameMenuScreen.selectedSkillIds;
		for (int i = 0; i < vec.size(); ++i) {
			bonus += ItemData.getAttackBonus((Integer) vec.elementAt(i));
		}
		result = result * (100 + bonus) / 100;
		return result;
	}

	/**
	 * Amount needed for the next direction step, read by setZOrder(). step is 0 up to 28, then 1,
	 * 3 and 6 for 29–31, and 5 * (direction − 30) beyond that (32 gives 10). Example at direction
	 * 1: base 14, 4 * 1 * 14 / 5 = 11, plus 100000 / 1001 = 99, total 110.
	 */
	public final int computeCost() {
		final int base = this.getExpGain();
		final int step = (this.direction <= 28) ? 0 : ((this.direction == 29) ? 1 : ((this.direction == 30) ? 3 : ((this.direction == 31) ? 6 : (5 * (this.direction - 30)))));
		return 4 * (this.direction + step) * base / 5 + 100000 / (1000 + this.direction * this.direction);
	}

	/**
	 * At direction 1 this is (45 + 5) / 10 = 5 plus 100 / 11 = 9, giving 14; the second term
	 * shrinks quickly as direction grows.
	 */
	public final int getExpGain() {
		int value = (45 + 5 * this.direction) / 10;
		value += 100 / (10 + this.direction * this.direction);
		return value;
	}

	/**
	 * Picks baseKey from the current action and stores the matching attackBase and attackBonus in
	 * the inherited fields. It returns computeSpeed() scaled by that percentage, plus the flat
	 * bonus, plus 30 per level of skill 3 for action 41, minus the target's getReach(), and never
	 * less than 0.
	 * Example: action 16 with speed 103 gives 103 * 110 / 100 = 113, plus 40 makes 153 before the
	 * target's value is subtracted.
	 */
	private int computeDamage(final Enemy target) {
		int baseKey;
		int bonus = 0;
		switch (super.animator.actionIndex) {
			case 16:
			case 17:
			case 18:
			case 19:
				baseKey = 1;
				break;
			case 20:
			case 21:
			case 22:
			case 23:
				baseKey = 2;
				break;
			case 24:
			case 25:
			case 26:
			case 27:
				baseKey = 3;
				break;
			case 28:
			case 29:
			case 30:
			case 31:
				baseKey = 4;
				break;
			case 36:
			case 37:
			case 38:
			case 39:
				baseKey = 5;
				break;
			case 41:
				bonus = GameMenuScreen.skillLevels[3] * 30;
				baseKey = 6;
				break;
			case 42:
				baseKey = 7;
				break;
			default:
				baseKey = 0;
				break;
		}
		this.attackBaseValue = Player.attackBase[baseKey];
		this.attackBonusValue = Player.attackBonus[baseKey];
		final int atk = this.computeSpeed() * this.attackBaseValue / 100;
		return Math.max(0, atk + this.attackBonusValue - target.getReach() + bonus);
	}

	/**
	 * Spends amount on steps: while it covers computeCost(), the cost is subtracted, direction
	 * rises by one, max clipX and maxY are recomputed, clipX is refilled, and every multiple of 3
	 * grants a skill point. The remainder goes to the superclass. At direction 60 the method
	 * returns after spending the cost, without calling the superclass. Example: at direction 1
	 * with 130, 110 is spent, direction becomes 2, and 20 is passed on because the next cost is
	 * 118.
	 */
	@Override
	public final void setExp(int amount) {
		while (amount >= this.computeCost()) {
			amount -= this.computeCost();
			if (this.direction >= 60) {
				return;
			}
			++this.direction;
			this.maxClipX = this.computeMaxHp();
			this.setClipX(this.maxClipX);
			this.maxY = this.computeDefense();
			if (this.direction % 3 == 0) {
				GameMenuScreen.skillPoints++;
			}
			if (GameScreen.state == 1 && this.levelUpPending) {
				GameScreen.layers.add(new Monster("/E00", 40, 1, this.posX, this.posY, this.posX, this.posY));
				FloatText.add(new FloatText(3, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.animator.getBounds().height, "升级了"));
			}
			this.levelUpPending = false;
		}
		super.setExp(amount);
	}

	/**
	 * Uses item 13 if any remain, else item 12, removing one from the inventory and raising clipX
	 * by that item's hpBonus percent of maxClipX; without either item nothing happens.
	 */
	public final void useHealPotion() {
		if (GameMenuScreen.itemCounts[13] > 0 || GameMenuScreen.itemCounts[12] > 0) {
			final int itemId = (GameMenuScreen.itemCounts[13] > 0) ? 13 : 12;
			GameScreen.game.gameMenuScreen.removeItem((byte) itemId, 1);
			this.setClipX(this.clipX + this.maxClipX * ItemData.getLifeBonus(itemId) / 100);
			GameScreen.layers.add(new Monster("/E00", 1, 1, this.posX, this.posY, this.posX, this.posY));
		}
	}

	/**
	 * Trades clipY for clipX: the value from computeItemBonus(4) is taken off clipY and the same
	 * number, as a percent of maxClipX, is added to clipX. At skill level 2 that value is 50, so
	 * clipY drops by 50 and clipX rises by 525 * 50 / 100 = 262.
	 */
	public final void healWithItem() {
		final int base = computeItemBonus(4);
		this.setClipY(this.clipY - base);
		this.setClipX(this.clipX + this.maxClipX * base / 100);
		GameScreen.layers.add(new Monster("/E00", 2, 1, this.posX, this.posY, this.posX, this.posY));
	}

	/**
	 * Each key has a fixed base (50, 40, 50, 20 and 30 for keys 0–4) plus 10 per level of that
	 * skill in GameMenuScreen.skillLevels; any other key returns 0 without reading the array.
	 */
	public static int computeItemBonus(final int baseKey) {
		int armor = 0;
		switch (baseKey) {
			case 0:
				armor = 50 + 10 * GameMenuScreen.skillLevels[baseKey];
				break;
			case 1:
				armor = 40 + 10 * GameMenuScreen.skillLevels[baseKey];
				break;
			case 2:
				armor = 50 + 10 * GameMenuScreen.skillLevels[baseKey];
				break;
			case 3:
				armor = 20 + 10 * GameMenuScreen.skillLevels[baseKey];
				break;
			case 4:
				armor = 30 + 10 * GameMenuScreen.skillLevels[baseKey];
				break;
			default:
				break;
		}
		return armor;
	}

	/**
	 * Monster.attackBase at statIndex raised by attackPercent percent, plus attackFlat, plus
	 * perLevel for each level of skill skillIndex. Example: base 100, 20 percent, flat 5 and
	 * perLevel 3 at level 2 give 120 + 5 + 6 = 131.
	 */
	public static int computeStat(final int statIndex, final int skillIndex, final int perLevel) {
		return Monster.attackBase[statIndex] * (100 + Monster.attackPercent[statIndex]) / 100 + Monster.attackFlat[statIndex] + perLevel * GameMenuScreen.skillLevels[skillIndex];
	}
}
