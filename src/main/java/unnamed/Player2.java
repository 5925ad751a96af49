/*
 * Runs the player sprite once per frame and derives its stats. Each update counts timers, spends
 * potions when clampY or clampX run low, and steps the sprite along a per-animation pattern unless
 * the step is blocked. It then damages overlapping actors, picks an aim target for
 * GameScene.overlay, and advances a state machine keyed on the animation index. Animation indices
 * below 40 come in groups of four, one per facing, so index / 4 picks the action and index % 4 the
 * facing. Motion values are 12-bit fixed point, where 4096 is one unit, and hit actors get theirs
 * written through their own fields. Stats come from scale plus item bonuses, and setDepth spends
 * experience to raise scale.
 */
package unnamed;

import com.kelen.main.GMidlet;

import java.util.Vector;

/**
 * Most behaviour reads and writes shared static state in GameScene, GameMenu, GutMapLoader and
 * SmsCanvas, so the order of calls in update matters more than the instance fields.
 */
public final class Player2 extends Sprite2 {

    /**
     * Static, so the SmsCanvas built on a defeat is shared by every Player2 rather than held per
     * instance.
     */
    private static SmsCanvas battleScreen;

	/**
	 * Only sets state and zeroes the hit counters; stats stay unset until init is called.
	 */
	public Player2(String filename, int x, int y) {
		super(filename, x, y);
		state = 10000;
		attackCount = 0;
		attackDelay = 0;
    }

    public final void update() {
        // Runs before the paused check, so it keeps counting while paused. It clears cooldown once
        // every ten calls: it counts 10 down to 0, then resets.
        tickCounter--;
		if (tickCounter == 0) {
            tickCounter = 10;
            cooldown = 0;
        }
        
		if (paused) return;
        
		// Only the directional groups 0–39 update the facing, e.g. animation 22 gives 22 % 4 = 2.
		// Animations 40 and above keep the last facing.
		if (this.animation.getAnimation() < 40) {
			int i = this.animation.getAnimation();
			int j = i % 4;
			direction = j;
        }
        
        // Checked every frame, so one potion is spent per frame while clampY stays below half of
        // maxY and stock lasts. With maxY 525 this triggers at clampY 262 or less.
        if (clampY < maxY >> 1) {
            usePotion();
        }
        
        // The threshold is 80% of maxX with the +50 rounding: maxX 206 gives (16480 + 50) / 100 =
        // 165, so clampX 164 triggers. Item 14 is used before item 15, and the amount restored is
        // maxX times that item's magic bonus percent.
        if (clampX < (80 * maxX + 50) / 100) {
            if (GameMenu.itemCounts[14] > 0 || GameMenu.itemCounts[15] > 0) {
                byte id = 0;
                if (GameMenu.itemCounts[14] > 0) {
                    id = 14;
                } else {
                    id = 15;
                }
                GameScene.game.hero.removeItem(id, 1);
                setClampX(clampX + maxX * ItemTable.getMagicBonus(id) / 100);
                int x = this.posX;
                int y = this.posY;
                int targetX = this.posX;
                int targetY = this.posY;
                Boss newSpr =
                    new Boss("/E00", 1, 1, x, y, targetX, targetY);
                GameScene.sprites.addEntity(newSpr);
            }
        }
        // Selects the movePatterns row. Row 0 (animations 0–3) and rows past 7 (animations 32 and
        // up) give no step, e.g. animation 9 uses row 2, {6, 2, 0, 0, 0}.
        int index = this.animation.getAnimation() / 4;
		if (index == 0 || index > 7) {
			index = -1;
        }
		byte[] sequence;
		if (index != -1) {
			// The frame index must stay inside the row, and rows run from 3 to 11 entries, so each
			// animation's frame count has to match its row length.
			sequence = movePatterns[index];
			// step length of the current frame scaled by the 12-bit fixed-point motion
			int offsetX = MathUtil.divideRounded(sequence[this.animation.getFrameIndex()] * motionX, 1 << 12);
			// hitOffsetX and hitOffsetY keep the step so moveBy receives exactly the offset that
			// was tested.
			this.hitOffsetX = offsetX;
			int offsetY = MathUtil.divideRounded(sequence[this.animation.getFrameIndex()] * motionY, 1 << 12);
			this.hitOffsetY = offsetY;
			int targetX = this.posX + this.hitOffsetX;
			int targetY = this.posY + this.hitOffsetY;
			// The step is all-or-nothing. If the box at the target is blocked, neither axis moves
			// and nothing slides along a wall.
			if (!isBlocked(targetX, targetY)) {
				this.moveBy(this.hitOffsetX, this.hitOffsetY);
			}
		}
        
		// In scene state 3 the player is held at posY 80 or more and within 88 pixels of the
		// screen centre; a 240-wide screen gives posX 32 to 208.
		if (GameScene.state == 3) {
			if (this.posY < 80) {
				setPosY(80);
            }
			if (this.posX > (GameState.screenWidth >> 1) + 88) {
				setPosX((GameState.screenWidth >> 1) + 88);
            } else if (this.posX < (GameState.screenWidth >> 1) - 88) {
                setPosX((GameState.screenWidth >> 1) - 88);
            }
        }
        
		// Map transitions need a selected level, level.count equal to 1 and a later map in the
		// sequence. The last map never transitions here.
		if (GameScene.level != null) {
			if (GameScene.level.selectedIndex > 0) {
				if (GameScene.level.count == 1) {
					if (GutMapLoader.curMapIdx <
						GutMapLoader.countMaps(GameScene.level.selectedIndex) - 1) {
						// Any hit box of the current frame that overlaps the exit rect
						// triggers the transition.
						Rect[] rects = this.animation.getHitBoxes(this.posX, this.posY);
						if (rects != null) {
							for (int i = 0; i < rects.length; i += 1) {
								if (MathUtil.rectsOverlap(GameScene.level.exitBox, rects[i])) {
									// Map and sprites are released before curMapIdx moves on. The
									// new map's spawn point, exit rect and start direction are
									// then stored in the level before switching scene, and break
									// stops the loop so this runs once per update.
									GameScene.releaseMap();
									GameScene.releaseSprites();
									GutMapLoader.curMapIdx += 1;
									ItemInfo mapInfo = GutMapLoader.currentMap(GameScene.level.selectedIndex);
									GameScene.level.startBox = new Rect(mapInfo.spawnX, mapInfo.spawnY, 0, 0);
									GameScene.level.exitBox = new Rect(mapInfo.exitX, mapInfo.exitY, mapInfo.exitWidth, mapInfo.exitHeight);
									GameScene.level.startFacing = mapInfo.startDirection;
									GameScene.game.switchScene(GameScene.game.shopScreen, true, true);
									break;
								}
							}
						}
					}
				}
			}
        }
        
		// Walks every active entity and applies a hit to each visible Actor that overlaps this
		// sprite. mon.spawnX selects the reaction kind, and the label lets kinds 8 and 9 end the
		// whole walk early.
		EntityNode node = GameScene.sprites.activeList.head;
		scan: while (node != null) {
			if (node.collider instanceof Actor) {
				Actor mon = (Actor) node.collider;
				if (collidesWithSprite(mon) && mon.visible) {
					switch (mon.spawnX) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            // Kinds 0–6 ignore the hit while their own animation is in 24–27.
                            // Otherwise each landed hit sets attackDelay to 5000 and counts one
                            // more attack.
                            if (mon.animation.getAnimation() < 24 || mon.animation.getAnimation() > 27) {
                                attackDelay = 5000;
                                attackCount += 1;
                                int attkClamp = computeDamageTo(mon);
                                mon.setClampY(mon.clampY - attkClamp);
                                // dist sets the knockback: a positive dist gives a unit vector
                                // away from the player, and zero falls back to fixed vectors.
                                int dist = MathUtil.distance(this.posX, this.posY, mon.posX, mon.posY);
                                switch (mon.spawnX) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 6:
                                        // Example: a monster 30 pixels right and 40 lower gives
                                        // dist 50, motionX 30·4096/50 ≈ 2458 and motionY
                                        // 40·4096/50 ≈ 3277.
                                        if (dist > 0) {
                                            mon.motionX = MathUtil.divideRounded(mon.posX - this.posX << 12, dist);
                                            mon.motionY = MathUtil.divideRounded(mon.posY - this.posY << 12, dist);
                                            // The facing follows the quadrant: larger or equal
                                            // posX with smaller or equal posY gives 1, larger posX
                                            // with larger posY gives 3, smaller posX with smaller
                                            // posY gives 0, and smaller posX with larger posY
                                            // gives 2. Ties on an axis go to the earlier test.
                                            if (mon.posX >= this.posX && mon.posY <= this.posY) {
                                                mon.direction = 1;
                                            } else if (mon.posX >= this.posX && mon.posY >= this.posY) {
                                                mon.direction = 3;
                                            } else if (mon.posX <= this.posX && mon.posY <= this.posY) {
                                                mon.direction = 0;
                                            } else if (mon.posX <= this.posX && mon.posY >= this.posY) {
                                                mon.direction = 2;
                                            }
                                        } else {
                                            // With both sprites on the same point, the player's
                                            // facing offers two candidates and randomBelow(26) <
                                            // 13 picks one, about half the time each.
                                            switch (this.direction) {
                                                case 0:
                                                    mon.direction = MathUtil.randomBelow(26) < 13 ? 2 : 3;
                                                    break;
                                                case 1:
                                                    mon.direction = MathUtil.randomBelow(26) < 13 ? 1 : 0;
                                                    break;
                                                case 2:
                                                    mon.direction = MathUtil.randomBelow(26) < 13 ? 2 : 0;
                                                    break;
                                                case 3:
                                                    mon.direction = MathUtil.randomBelow(26) < 13 ? 1 : 3;
                                                    break;
                                            }
                                            // A fixed diagonal motion is then chosen from the
                                            // monster's new facing, with the x part 3547 and the y
                                            // part 2048 in the signs shown.
                                            switch (mon.direction) {
                                                case 0:
                                                    mon.motionX = -3547;
                                                    mon.motionY = -2048;
                                                    break;
                                                case 1:
                                                    mon.motionX = 3547;
                                                    mon.motionY = -2048;
                                                    break;
                                                case 2:
                                                    mon.motionX = -3547;
                                                    mon.motionY = 2048;
                                                    break;
                                                case 3:
                                                    mon.motionX = 3547;
                                                    mon.motionY = 2048;
                                                    break;
                                            }
                                        }
                                        break;
                                    case 3:
                                    case 5:
                                        // Kinds 3 and 5 take the same away-from-player motion, but
                                        // change facing only inside a cone in front of the player.
                                        if (dist > 0) {
                                            mon.motionX = MathUtil.divideRounded(mon.posX - this.posX << 12, dist);
                                            mon.motionY = MathUtil.divideRounded(mon.posY - this.posY << 12, dist);
                                            int dx = mon.posX - this.posX;
                                            int dy = mon.posY - this.posY;
                                            // For player facings 0 and 1 the test means |dy| >=
                                            // |dx|. For facings 2 and 3, |dx| >= |dy|.
                                            // Outside the cone the monster keeps its facing.
                                            switch (this.direction) {
                                                case 0:
                                                case 1:
                                                    // Example: dx 5 and dy 20 pass since -20 <= 5 <= 20,
                                                    // so a player facing 0 turns the monster to 1.
                                                    if (Math.abs(dx) <= Math.abs(dy)) {
                                                        if (this.direction == 0) {
                                                            mon.direction = 1;
                                                        } else {
                                                            mon.direction = 0;
                                                        }
                                                    }    
                                                    break;
                                                case 2:
                                                case 3:
                                                    if (Math.abs(dy) <= Math.abs(dx)) {
                                                        if (this.direction == 2) {
                                                            mon.direction = 3;
                                                        } else {
                                                            mon.direction = 2;
                                                        }
                                                    }
                                                    break;
                                            }
                                        } else {
                                            // When the positions coincide, facings pair off as 0↔1
                                            // and 2↔3 and the motion is an axis-aligned unit of
                                            // 4096.
                                            switch (this.direction) {
                                                case 0:
                                                    mon.direction = 1;
                                                    break;
                                                case 1:
                                                    mon.direction = 0;
                                                    break;
                                                case 2:
                                                    mon.direction = 3;
                                                    break;
                                                case 3:
                                                    mon.direction = 2;
                                                    break;
                                            }
                                            switch (mon.direction) {
                                                case 0:
                                                    mon.motionX = 0;
                                                    mon.motionY = -4096;
                                                    break;
                                                case 1:
                                                    mon.motionX = 0;
                                                    mon.motionY = 4096;
                                                    break;
                                                case 2:
                                                    mon.motionX = 4096;
                                                    mon.motionY = 0;
                                                    break;
                                                case 3:
                                                    mon.motionX = -4096;
                                                    mon.motionY = 0;
                                                    break;
                                            }
                                        }
                                        break;
                                }
                                
                                // bloodDelay is the first FloatingText argument: 1 when one of the
                                // first three reaction branches runs, 0 otherwise.
                                int bloodDelay = 0;
                                // While the target survives, the reaction depends on the attack.
                                // Player animations 28–31 make it play its 24 group. A target
                                // already in 16–23 plays its 20 group. Player animations 41 or 42
                                // make it play its 16 group, and anything else its 12 group. All
                                // are offset by the target's facing.
                                if (mon.clampY > 0) {
                                    if (this.animation.getAnimation() >= 28 && this.animation.getAnimation() <= 31) {
                                        bloodDelay = 1;
                                        mon.animation.play(24 + mon.direction, 1);
                                    } else if (mon.animation.getAnimation() >= 16 && mon.animation.getAnimation() <= 23) {
                                        bloodDelay = 1;
                                        mon.animation.play(20 + mon.direction, 1);
                                    } else if (this.animation.getAnimation() == 41 || this.animation.getAnimation() == 42) {
                                        bloodDelay = 1;
                                        mon.animation.play(16 + mon.direction, 1);
                                    } else {
                                        mon.animation.play(12 + mon.direction, 1);
                                    }
                                } else {
                                    bloodDelay = 0;
                                    mon.animation.play(24 + mon.direction, 1);
                                }

                                // The number appears half the target's width left of the target
                                // and one target height above it, and the Boss effect sits on the
                                // target with lifetime 20.
                                Rect box = mon.animation.getBounds();
                                int bossId = MathUtil.randomRange(7, 8);
                                int targetX = mon.posX;
                                int targetY = mon.posY;
                                int x = mon.posX - (box.width >> 1);
                                int y = mon.posY - box.height;
                                Sprite2 newSpr = new Boss("/E00", bossId, 1, targetX, targetY, targetX, targetY);
                                newSpr.lifetime = 20;
                                GameScene.sprites.addEntity((Boss) newSpr);
                                FloatingText.add(new FloatingText(bloodDelay, x, y, attkClamp));
                            }
                            break;
                            
                        // Kind 7: a target already at zero or less is only hidden. Otherwise each
                        // hit adds 5 to playerInRange, so the fourth hit reaches 20, resets the
                        // counters, plays animation 5 and sets attacking.
                        case 7:
                            if (mon.clampY <= 0) {
                                mon.visible = false;
                            } else {
                                int bloodDelay = 0;
                                int attkClamp = computeDamageTo(mon);
                                mon.setClampY(mon.clampY - attkClamp);
                                // stunTimer is started at 5000 only when it reads -1, so repeated
                                // hits do not restart it.
                                if (mon.stunTimer == -1) {
                                    mon.stunTimer = 5000;
                                }
                                mon.playerInRange += 5;
                                if (mon.playerInRange >= 20) {
                                    mon.playerInRange = 0;
                                    mon.stunTimer = -1;
                                    mon.animation.play(5, 1);
                                    mon.attacking = true;
                                }
                                Rect box = mon.animation.getBounds();
                                int bossId = MathUtil.randomRange(7, 8);
                                int targetX = mon.posX;
                                int targetY = mon.posY;
                                int x = mon.posX - (box.width >> 1);
                                int y = mon.posY - box.height;
                                Sprite2 newSpr = new Boss("/E00", bossId, 1, targetX, targetY, targetX, targetY);
                                newSpr.lifetime = 20;
                                GameScene.sprites.addEntity((Boss) newSpr);
                                FloatingText.add(new FloatingText(bloodDelay, x, y, attkClamp));
                            }
                            break;
                            
                        // Kind 8 follows the same pattern, but a cleared target ends the whole
                        // scan. The counter threshold is 60 (twelve hits), and the reaction plays
                        // 8 plus the player's facing.
                        case 8:
                            if (mon.clampY <= 0) {
                                mon.visible = false;
                                break scan;
                            } else {
                                int bloodDelay = 0;
                                int attkClamp = computeDamageTo(mon);
                                mon.setClampY(mon.clampY - attkClamp);
                                if (mon.stunTimer == -1) {
                                    mon.stunTimer = 5000;
                                }
                                mon.playerInRange += 5;
                                if (mon.playerInRange >= 60) {
                                    mon.playerInRange = 0;
                                    mon.stunTimer = -1;
                                    mon.animation.play(8 + this.direction, 1);
                                }
                                Rect box = mon.animation.getBounds();
                                int bossId = MathUtil.randomRange(7, 8);
                                int targetX = mon.posX;
                                int targetY = mon.posY;
                                int x = mon.posX - (box.width >> 1);
                                int y = mon.posY - box.height;
                                Sprite2 newSpr = new Boss("/E00", bossId, 1, targetX, targetY, targetX, targetY);
                                newSpr.lifetime = 20;
                                GameScene.sprites.addEntity((Boss) newSpr);
                                FloatingText.add(new FloatingText(bloodDelay, x, y, attkClamp));
                            }
                            break;
                            
                        // Kind 9: actors in state 40001 are skipped entirely. The continue
                        // advances the outer walk, since continue applies to the loop and not the
                        // switch.
                        case 9:
                            if (mon.state == 40001) {
                                node = node.next;
                                continue;
                            }
                            if (mon.clampY <= 0) {
                                mon.visible = false;
                                break scan;
                            } else {
                                int bloodDelay = 0;
                                int attkClamp = computeDamageTo(mon);
                                mon.setClampY(mon.clampY - attkClamp);
                                if (mon.stunTimer == -1) {
                                    mon.stunTimer = 5000;
                                }
                                mon.playerInRange += 5;
                                // The threshold of 100 takes twenty hits. The side of the screen
                                // centre the player stands on picks animation 5 or 6 for this
                                // actor, and 12 or 13 for the sprite with id 40001.
                                if (mon.playerInRange >= 100) {
                                    mon.playerInRange = 0;
                                    mon.stunTimer = -1;
                                    if (posX >= GameState.screenWidth >> 1) {
                                        mon.animation.play(5, 1);
                                        Sprite2 companion = GameScene.sprites.findById(40001);
                                        companion.animation.play(12, 1);
                                    } else {
                                        mon.animation.play(6, 1);
                                        Sprite2 companion = GameScene.sprites.findById(40001);
                                        companion.animation.play(13, 1);
                                    }
                                }
                                Rect rect = null;
                                // The effect and number are anchored on the centre of the first
                                // attack box. Without attack boxes, a zero-size rect at the screen
                                // centre, 80 pixels up, is used instead.
                                Rect[] attackBoxes = mon.animation.getAttackBoxes(mon.posX, mon.posY);
                                if (attackBoxes != null) {
                                    rect = attackBoxes[0];
                                } else {
                                    rect = new Rect();
                                    rect.x = GameState.screenWidth >> 1;
                                    rect.y = (GameState.screenHeight >> 1) - 80;
                                }
                                int bossId = MathUtil.randomRange(7, 8);
                                int targetX = rect.x + (rect.width >> 1);
                                int targetY = rect.y + (rect.height >> 1);
                                int x = rect.x + (rect.width >> 1);
                                int y = rect.y + (rect.height >> 1);
                                // This effect travels from the box centre to the same point and
                                // lives 30 instead of 20. Its number appears 20 pixels above the
                                // rect's top.
                                Sprite2 newSpr = new Boss("/E00", bossId, 1, targetX, targetY, x, y);
                                newSpr.lifetime = 30;
                                GameScene.sprites.addEntity((Boss) newSpr);
                                FloatingText.add(new FloatingText(bloodDelay, rect.x, rect.y - 20, attkClamp));
                            }
                            break;
                    }
                }
            }
			node = node.next;
        }
        
		// Aim assist picks the nearest visible actor within 120 pixels that lies on the side the
		// player faces. Actors in state 40001 are never candidates.
		if (GameScene.overlay != null) {
			int limit = 120;
			int closestDist = Integer.MAX_VALUE;
			EntityNode closest = null;
			node = GameScene.sprites.activeList.head;
			while (node != null) {
				if (node.collider instanceof Actor) {
					if (node.collider.state == 40001) {
						node = node.next;
						continue;
					}
					if (!node.collider.visible) {
						node = node.next;
						continue;
					}
					int x = node.collider.posX;
					int y = node.collider.posY;
					// For state 40000 actors the distance is measured to the centre of their first
					// attack box, or 80 pixels above them. The facing filter still compares their
					// raw posX or posY.
					if (node.collider.state == 40000) {
						Rect[] attackBoxes = node.collider.animation.getAttackBoxes(x, y);
						if (attackBoxes != null) {
							x = attackBoxes[0].x + (attackBoxes[0].width >> 1);
							y = attackBoxes[0].y + (attackBoxes[0].height >> 1);
						} else {
							y -= 80;
						}
					}
					// The comparison is strict, so on equal distances the earlier node in the list
					// wins.
					if (this.direction == 1 && node.collider.posY <= this.posY) {
						int dist = MathUtil.distance(this.posX, this.posY, x, y);
						if (dist <= limit && closestDist > dist) {
							closestDist = dist;
							closest = node;
						}
					} else if (this.direction == 0 && node.collider.posY >= this.posY) {
						int dist = MathUtil.distance(this.posX, this.posY, x, y);
						if (dist <= limit && closestDist > dist) {
							closestDist = dist;
							closest = node;
						}
					} else if (this.direction == 2 && node.collider.posX <= this.posX) {
						int dist = MathUtil.distance(this.posX, this.posY, x, y);
						if (dist <= limit && closestDist > dist) {
							closestDist = dist;
							closest = node;
						}
					} else if (this.direction == 3 && node.collider.posX >= this.posX) {
						int dist = MathUtil.distance(this.posX, this.posY, x, y);
						if (dist <= limit && closestDist > dist) {
							closestDist = dist;
							closest = node;
						}
					}
				}
				node = node.next;
			}
			// The overlay's counter and limit store the aim point that animations 32–39 read
			// later. With no candidate the overlay is hidden and those attacks aim 80 pixels ahead
			// instead.
			Actor target = (closest != null ? (Actor) closest.collider : null);
			if (target != null && target.state == 40000) {
				GameScene.overlay.visible = true;
				Rect[] attackBoxes = target.animation.getAttackBoxes(target.posX, target.posY);
				if (attackBoxes != null) {
					GameScene.overlay.counter = attackBoxes[0].x + (attackBoxes[0].width >> 1);
					GameScene.overlay.limit = attackBoxes[0].y + (attackBoxes[0].height >> 1);
					GameScene.overlay.setPosition(attackBoxes[0].x + (attackBoxes[0].width >> 1), attackBoxes[0].y);
				} else {
					GameScene.overlay.counter = target.posX;
					GameScene.overlay.limit = target.posY - 80;
					GameScene.overlay.setPosition(target.posX, target.posY - 80);
				}
			} else if (target != null) {
				Rect box = target.animation.getBounds();
				GameScene.overlay.visible = true;
				GameScene.overlay.counter = target.posX;
				GameScene.overlay.limit = target.posY;
				// For ordinary actors the marker is drawn at posY plus the bounds' y offset, while
				// the aim point stays at posY.
				GameScene.overlay.setPosition(target.posX, target.posY + box.y);
			} else {
				GameScene.overlay.visible = false;
			}
        }
        
		// Each slot drops by one per update and stops at 0. The skill branches below refill a slot
		// from cooldownLimits.
		for (int i = 0; i < actionCooldowns.length; i += 1) {
			if (actionCooldowns[i] > 0) {
				actionCooldowns[i] -= 1;
            }
        }
        
		// State 13 waits for the SmsCanvas result, and every path returns so the animation machine
		// does not run. -1 keeps waiting. 2 or 5 refill clampY and clampX and set state 1. Any
		// other value deselects the level and goes back to the shop screen.
		if (GameScene.state == 13) {
			if (SmsCanvas.lastResult == -1) return;
			if (SmsCanvas.lastResult == 2 || SmsCanvas.lastResult == 5) {
				setClampY(this.maxY);
				setClampX(this.maxX);
				GameScene.state = 1;
				return;
			}
			GameScene.level.setSelected(-2);
			GameScene.state = 0;
			GameScene.game.switchScene(GameScene.game.shopScreen, true, true);
			return;
        }
        
		// Each group moves to a follow-up animation when its frames finish. Groups 16–31 form a
		// combo chain, and 32–42 are skills.
		switch (this.animation.getAnimation()) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
				this.animation.updateFrame();
				break;
            // Groups 8–11 play once, then fall back to the idle animation of the same facing. The
            // new index 0–3 sets a unit motion: 0 is (0, 4096), 1 is (0, -4096), 2 is (-4096, 0)
            // and 3 is (4096, 0).
            case 8:
			case 9:
			case 10:
			case 11:
				this.animation.updateFrame();
				if (this.animation.isFinished()) {
					this.animation.play(this.animation.getAnimation() - 8, -1);
					// This switch reads the animation just started, hence the cases 0–3 and not
					// 8–11.
					switch (this.animation.getAnimation()) {
						case 0:
							this.motionX = 0;
							this.motionY = 1 << 12;
							break;
						case 1:
							this.motionX = 0;
							this.motionY = -1 << 12;
							break;
						case 2:
							this.motionX = -1 << 12;
							this.motionY = 0;
							break;
						case 3:
							this.motionX = 1 << 12;
							this.motionY = 0;
							break;
                    }
                }
                break;
            // Groups 12–15 check for defeat only when their frames end. At zero or less clampY, a
            // set sawIntro moves to state 13 and shows the SmsCanvas, and otherwise the level is
            // deselected and the shop scene opens.
            case 12:
			case 13:
			case 14:
			case 15:
				this.animation.updateFrame();
				if (this.animation.isFinished()) {
					if (this.clampY <= 0) {
						if (GameScene.sawIntro) {
							GameScene.state = 13;
							if (GameScene.state != 3) {
								this.battleScreen = new SmsCanvas(GMidlet.instance, GMidlet.display, GMidlet.instance.gcanvas,
																  3, 2, PromoData.promoTexts[3], 2, 0, -6, -7, "A*3GGOT", "1");
								GMidlet.display.setCurrent(this.battleScreen);
								this.battleScreen.update();
								return;
                            }
						} else {
							GameScene.level.setSelected(-2);
							GameScene.state = 0;
							GameScene.game.switchScene(GameScene.game.shopScreen, true, true);
                        }
						return;
					}
					// A surviving player returns to the idle animation of the same facing.
					this.animation.play(this.animation.getAnimation() - 12, -1);
					return;
                }
                break;
            // Combo chain: if isLastKeyOf4Or14 is true when a group ends, it moves up four
            // (16→20→24→28). Otherwise it drops to idle.
            case 16:
			case 17:
			case 18:
			case 19:
				this.animation.updateFrame();
				if (this.animation.isFinished()) {
					if (StateTracker.isLastKeyOf4Or14()) {
						this.animation.play(this.animation.getAnimation() + 4, 1);
					} else {
						this.animation.play(this.animation.getAnimation() - 16, -1);
                    }
					return;
                }
                break;
            case 20:
			case 21:
			case 22:
			case 23:
				this.animation.updateFrame();
				if (this.animation.isFinished()) {
					if (StateTracker.isLastKeyOf4Or14()) {
						this.animation.play(this.animation.getAnimation() + 4, 1);
					} else {
						this.animation.play(this.animation.getAnimation() - 20, -1);
                    }
					return;
                }
                break;
            case 24:
			case 25:
			case 26:
			case 27:
				this.animation.updateFrame();
				if (this.animation.isFinished()) {
					if (StateTracker.isLastKeyOf4Or14()) {
						this.animation.play(this.animation.getAnimation() + 4, 1);
					} else {
						this.animation.play(this.animation.getAnimation() - 24, -1);
                    }
					return;
                }
                break;
            case 28:
			case 29:
			case 30:
			case 31:
				this.animation.updateFrame();
				if (this.animation.isFinished()) {
					// The last combo group loops back to 16 (28 − 12 = 16) while the condition
					// keeps holding, so the chain cycles 16, 20, 24, 28.
					if (StateTracker.isLastKeyOf4Or14()) {
						this.animation.play(this.animation.getAnimation() - 12, 1);
					} else {
						this.animation.play(this.animation.getAnimation() - 28, -1);
                    }
					return;
                }
                break;
            // When 32–35 ends, attackType 12 starts 41 and attackType 9 starts 42. The aim point
            // is then the overlay target, or 80 pixels ahead.
            case 32:
			case 33:
			case 34:
			case 35:
				this.animation.updateFrame();
				if (this.animation.isFinished()) {
					if (this.attackType == 12) {
						this.animation.play(41, 1);
					} else if (this.attackType == 9) {
						this.animation.play(42, 1);
                    }
					// The fallback point is clamped to the map: facing 1 stops at y 0, facing 0 at
					// mapHeight − 1, facing 2 at x 0 and facing 3 at mapWidth − 1.
					int dstX = 0;
					int dstY = 0;
					if (GameScene.overlay.visible) {
						dstX = GameScene.overlay.counter;
						dstY = GameScene.overlay.limit;
					} else {
						dstX = this.posX;
						dstY = this.posY;
						switch (direction) {
							case 1:
								dstY -= 80;
								if (dstY < 0) {
									dstY = 0;
                                }
								break;
							case 0:
								dstY += 80;
								if (dstY >= GameMap.mapHeight) {
									dstY = GameMap.mapHeight - 1;
                                }
								break;
							case 2:
								dstX -= 80;
								if (dstX < 0) {
									dstX = 0;
                                }
								break;
							case 3:
								dstX += 80;
								if (dstX >= GameMap.mapWidth) {
									dstX = GameMap.mapWidth - 1;
                                }
								break;
                        }
                    }
					GameScene.camera.follow(this, dstX, dstY, 0, 6, 4);
					int dist = MathUtil.distance(this.posX, this.posY, dstX, dstY);
					// Motion becomes the unit vector toward the aim point, e.g. a point 80 to the
					// left gives motionX −4096 and motionY 0.
					this.motionY = MathUtil.divideRounded((dstY - this.posY) << 12, dist);
					this.motionX = MathUtil.divideRounded((dstX - this.posX) << 12, dist);
                }
                break;
            // Groups 36–39 spawn projectiles on one frame: frame 3 for attackType 7, frame 2 for
            // attackType 8.
            case 36:
			case 37:
			case 38:
			case 39:
				this.animation.updateFrame();
				if (this.attackType == 7) {
					if (this.animation.getFrameIndex() == 3) {
						int x = this.posX;
						int y = this.posY;
						if (GameScene.overlay.visible) {
							x = GameScene.overlay.counter;
							y = GameScene.overlay.limit;
						} else {
							switch (direction) {
								case 1:
									y -= 80;
									break;
								case 0:
									y += 80;
									break;
								case 2:
									x -= 80;
									break;
								case 3:
									x += 80;
									break;
                            }
                        }
						// Five Boss effects with id 35 start at the player and head for points
						// scattered up to 10 pixels around the aim point.
						int[][] offsets = {{10, 0}, {3, -10}, {-8, -6}, {-8, 6}, {3, 10}};
						for (int i = 0; i < 5; i += 1) {
							Boss newSpr = new Boss("/E00", 35, 1, this.posX, this.posY, x + offsets[i][0], y + offsets[i][1]);
							GameScene.sprites.addEntity(newSpr);
                        }
                    }
                } else if (this.attackType == 8) {
					// Three Boss effects with id 28 start beside the player, on the facing side,
					// and head for a point 80 pixels ahead. A visible overlay overrides that
					// point.
					if (this.animation.getFrameIndex() == 2) {
						int x = this.posX;
						int y = this.posY;
						int[][] offsets = null;
						if (direction == 1) {
							offsets = new int[][]{{-20, -8}, {0, -20}, {20, -8}};
							y = this.posY - 80;
						} else if (direction == 0) {
							offsets = new int[][]{{-20, 8}, {0, 20}, {20, 8}};
							y = this.posY + 80;
						} else if (direction == 2) {
							offsets = new int[][]{{-8, 20}, {-20, 0}, {-8, -20}};
							x = this.posX - 80;
						} else if (direction == 3) {
							offsets = new int[][]{{8, -20}, {20, 0}, {8, 20}};
							x = this.posX + 80;
                        }
						if (GameScene.overlay.visible) {
							x = GameScene.overlay.counter;
							y = GameScene.overlay.limit;
                        }
						for (int i = 0; i < offsets.length; i += 1) {
							Boss newSpr = new Boss("/E00", 28, 1, this.posX + offsets[i][0], this.posY + offsets[i][1], x, y);
							GameScene.sprites.addEntity(newSpr);
                        }
                    }
                }
                
				// When the group ends it drops to idle and refills cooldown slot 2 for attackType
				// 7 or slot 3 for attackType 8.
				if (this.animation.isFinished()) {
					this.animation.play(this.animation.getAnimation() - 36, -1);
					if (this.attackType == 7) {
						actionCooldowns[2] = cooldownLimits[2];
						return;
                    } else if (this.attackType == 8) {
						actionCooldowns[3] = cooldownLimits[3];
						return;
                    }
                }
                break;
            // Animation 40 waits for the camera. When camera mode is 0, it attaches and shows the
            // sprite again. Only in mode 2 do frames advance, and the finished animation returns
            // to idle.
            case 40:
				if (GameScene.camera.mode == 0) {
					GameScene.camera.attach(this, false);
					this.visible = true;
				}
				if (GameScene.camera.mode == 2) {
					this.animation.updateFrame();
					if (this.animation.isFinished()) {
						this.animation.play(direction, -1);
						return;
					}
				}
                break;
            // Animation 41 plays sound 0 on frame 3. Its frames advance only while camera mode is
            // 2.
            case 41:
				if (GameScene.camera.mode == 0) {
					GameScene.camera.attach(this, false);
				}
				if (GameScene.camera.mode == 2) {
					this.animation.updateFrame();
					if (this.animation.getFrameIndex() == 3) {
						GameScene.game.playSound(0);
					}
					if (this.animation.isFinished()) {
						// advance only moves the sprite when it is blocked. An unchanged position
						// therefore ends the skill at idle, and a changed one hides the sprite and
						// hands over to animation 40 until the camera is free again.
						int oldX = this.posX;
						int oldY = this.posY;
						advance(80);
						if (oldX == this.posX && oldY == this.posY) {
							this.animation.play(direction, -1);
							actionCooldowns[0] = cooldownLimits[0];
							return;
						}
						GameScene.camera.follow(this, this.posX, this.posY, 0, 6, 4);
						this.visible = false;
						this.animation.play(40, 1);
						actionCooldowns[0] = cooldownLimits[0];
						return;
					}
				}
				break;
			// Animation 42 works like 41, plus an area effect on frame 4.
			case 42:
				if (GameScene.camera.mode == 0) {
					GameScene.camera.attach(this, false);
				}
				if (GameScene.camera.mode == 2) {
					this.animation.updateFrame();
					if (this.animation.getFrameIndex() == 3) {
						GameScene.game.playSound(0);
					}
					// On frame 4, five effects are placed at spawnOffsets around the player, then
					// one on each actor within 32 pixels that no Boss already overlaps.
					if (this.animation.getFrameIndex() == 4) {
						// collect every actor within 32 pixels
						Vector nearby = new Vector();
						for (EntityNode near = GameScene.sprites.activeList.head; near != null; near = near.next) {
							if (near.collider instanceof Actor) {
								int dist = MathUtil.distance(this.posX, this.posY, near.collider.posX, near.collider.posY);
								if (dist <= 32) {
									nearby.addElement(near.collider);
								}
							}
						}
						Actor[] found;
						if (nearby.size() > 0) {
							found = new Actor[nearby.size()];
							nearby.copyInto(found);
						} else {
							found = null;
						}
						for (int i = 0; i < spawnOffsets.length; i += 1) {
							Boss newSpr = new Boss("/E00", 4, 1, this.posX + spawnOffsets[i][0], this.posY + spawnOffsets[i][1],
												   this.posX + spawnOffsets[i][0], this.posY + spawnOffsets[i][1]);
							GameScene.sprites.addEntity(newSpr);
						}
						if (found != null) {
							// count starts at the five fixed effects and the loop stops once it
							// reaches 9, so at most four extra effects and nine in total.
							int count = 5;
							for (int i = 0; i < found.length; i += 1) {
								if (!hasEffectAt(found[i])) {
									Boss newSpr = new Boss("/E00", 4, 1, found[i].posX, found[i].posY,
														   found[i].posX, found[i].posY);
									GameScene.sprites.addEntity(newSpr);
									if (++count >= 9) {
										break;
									}
								}
							}
						}
					}
					if (this.animation.isFinished()) {
						int oldX = this.posX;
						int oldY = this.posY;
						advance(80);
						if (oldX == this.posX && oldY == this.posY) {
							this.animation.play(direction, -1);
							actionCooldowns[1] = cooldownLimits[1];
							return;
						}
						GameScene.camera.follow(this, this.posX, this.posY, 0, 6, 4);
						this.visible = false;
						this.animation.play(40, 1);
						actionCooldowns[1] = cooldownLimits[1];
						return;
					}
				}
				break;
            // When animation 43 ends it idles in PlayerData's start facing if count is 0, else in
            // the start direction of the current map.
            case 43:
				this.animation.updateFrame();
				if (this.animation.isFinished()) {
					PlayerData level = PlayerData.getInstance();
					if (level.count == 0) {
						this.animation.play(PlayerData.getInstance().startFacing, -1);
						return;
					}
					ItemInfo mapInfo =
						GutMapLoader.currentMap(PlayerData.getInstance().selectedIndex);
					this.animation.play(mapInfo.startDirection, -1);
                }
                break;
        }
    }
    
    /**
     * Returns true if the box is blocked by map collision or by an overlapping Monster or
     * StaticSprite. Only map collision uses x and y; the sprite check uses this sprite's current
     * placement.
     */
    private boolean isBlocked(int x, int y) {
		int[][][] sequences = this.animation.getData().sequences;
		int[][] frames = sequences[this.animation.getAnimation()];
		int frameId = frames[this.animation.getFrameIndex()][0];
		int minX = 0;
		int minY = 0;
		int maxY = 0;
		int maxX = 0;
		// only the last collision box of the frame is kept
		if (this.animation.getData().collisionBoxes[frameId] != null) {
			for (int i = 0; i < this.animation.getData().collisionBoxes[frameId].length; i++) {
				minX = this.animation.getData().collisionBoxes[frameId][i][0];
				minY = this.animation.getData().collisionBoxes[frameId][i][1];
				maxX = this.animation.getData().collisionBoxes[frameId][i][2];
				maxY = this.animation.getData().collisionBoxes[frameId][i][3];
			}
		}
		// The third and fourth box values are passed as the Rect's width and height, not as far
		// corners.
		if (GameScene.map != null && GameScene.map.collides(new Rect(x + minX, y + minY, maxX, maxY))) {
			return true;
        }
		// Other actor kinds never block movement here.
		for (EntityNode node = GameScene.sprites.activeList.head; node != null; node = node.next) {
			if (node.collider instanceof Monster || node.collider instanceof StaticSprite) {
				if (node.collider.collides(this)) {
					return true;
                }
            }
        }
		return false;
    }
    
    // steps back against the motion, 8 pixels at a time, until free or 80 pixels were tried
    private void advance(int speed) {
		// Offsets are cleared first, so when the sprite is not blocked it does not move.
		// Animations 41 and 42 use that unchanged position.
		hitOffsetX = 0;
		hitOffsetY = 0;
		if (isBlocked(posX, posY)) {
			int pushDistance = 0;
			// Each step is 8 pixels against the motion, e.g. motion (4096, 0) gives (−8, 0).
			hitOffsetX = MathUtil.divideRounded(-8 * motionX, 4096);
			hitOffsetY = MathUtil.divideRounded(-8 * motionY, 4096);
			// The test comes before the add, so up to eleven steps are taken. If none frees the
			// sprite, it stays where the last step left it.
			while (pushDistance <= 80) {
				pushDistance += 8;
				moveBy(hitOffsetX, hitOffsetY);
				if (!isBlocked(posX, posY)) {
					return;
                }
            }
        }
    }
    
    /**
     * Returns true when any Boss effect overlaps the actor, so area effects are not stacked on the
     * same target.
     */
    private static boolean hasEffectAt(Actor target) {
		for (EntityNode node = GameScene.sprites.activeList.head; node != null; node = node.next) {
			if (node.collider instanceof Boss && node.collider.collidesWithSprite(target)) {
				return true;
            }
        }
		return false;
    }
    
	/**
	 * Base values must be set before the derived stats, because computeMaxHealth, computeMaxMagic
	 * and computeAttack read clipX, alpha, originX and scale. With no items, level 1 gives maxY
	 * 525, maxX 206 and layer 103.
	 */
	public final void init(int x, int y, int tier, int level) {
		setPosition(x, y);
		this.animation.play(tier, level);
		this.speed = 8;
		this.scale = 1;
		this.clipX = 500;
		// clampY and clampX start full.
		this.maxY = computeMaxHealth();
		setClampY(this.maxY);
		this.alpha = 200;
		this.maxX = computeMaxMagic();
		setClampX(this.maxX);
		this.originX = 100;
		this.layer = computeAttack();
		this.originY = 15;
		this.anchorY = 30;
		// setDepth(0) only runs its loop if xpForNextLevel were 0 or less, so in practice it
		// stores 0 via the superclass before tickCount is set.
		setDepth(0);
		this.tickCount = xpForNextLevel();
    }
    
	/**
	 * Health is clipX raised 5% per scale, then by the summed life bonus percent of the items in
	 * visibleIds. Integer division truncates: 525 with a 20 bonus gives 630.
	 */
	public final int computeMaxHealth() {
        int base = clipX * (100 + 5 * scale) / 100;
        int bonus = 0;
		Vector bag = GameMenu.visibleIds;
		for (int i = 0; i < bag.size(); i += 1) {
            bonus += ItemTable.getLifeBonus(((Integer) bag.elementAt(i)).intValue());
        }
		int total = base * (100 + bonus) / 100;
		return total;
    }
    
	/**
	 * Same scheme as health, with alpha, 3% per scale and magic bonuses: alpha 200 at scale 1
	 * gives 206.
	 */
	public final int computeMaxMagic() {
        int base = alpha * (100 + 3 * scale) / 100;
        int bonus = 0;
		Vector bag = GameMenu.visibleIds;
		for (int i = 0; i < bag.size(); i += 1) {
            bonus += ItemTable.getMagicBonus(((Integer) bag.elementAt(i)).intValue());
        }
		int total = base * (100 + bonus) / 100;
		return total;
    }
    
    /**
     * Uses originX, 3% per scale and the items' attack bonuses. computeDamageTo builds hit damage
     * from this value.
     */
    private int computeAttack() {
        int base = originX * (100 + 3 * scale) / 100;
        int bonus = 0;
		Vector bag = GameMenu.visibleIds;
		for (int i = 0; i < bag.size(); i += 1) {
            bonus += ItemTable.getAttackBonus(((Integer) bag.elementAt(i)).intValue());
        }
		int total = base * (100 + bonus) / 100;
		return total;
    }
    
	/**
	 * Example: scale 1 has base 14 and bonus 0, giving 4·1·14/5 = 11 plus 100000/1001 = 99, so
	 * 110. Scale 30 has base 19 and bonus 3, giving 501 + 52 = 553.
	 */
	public final int xpForNextLevel() {
		int base = baseXpCost();
		int bonus = 0;
		if (this.scale <= 28) {
			bonus = 0;
		} else if (this.scale == 29) {
			bonus = 1;
		} else if (this.scale == 30) {
			bonus = 3;
		} else if (this.scale == 31) {
			bonus = 6;
		} else {
			bonus = 5 * (this.scale - 30);
		}
		// The bonus climbs 0, 1, 3, 6 at scales 28–31, then 5·(scale − 30) from 32 on, e.g. 10 at
		// 32.
		return 4 * (this.scale + bonus) * base / 5 + 100000 / (
			1000 + this.scale * this.scale);
	}

	/**
	 * Example: scale 1 gives 50/10 + 100/11 = 5 + 9 = 14, and scale 2 gives 5 + 7 = 12.
	 */
	public final int baseXpCost() {
		return (45 + 5 * this.scale) / 10 + 100 / (10 + this.scale * this.scale);
	}
    
    /**
     * Maps the current animation to a skill index 0–7. Only animation 41 adds a flat term, 30 per
     * level of skill 3.
     */
    private int computeDamageTo(Actor target) {
		int skillMult = 0;
		int skillId = 0;
		switch (this.animation.getAnimation()) {
			case 16:
			case 17:
			case 18:
			case 19:
				skillId = 1;
				break;
			case 20:
			case 21:
			case 22:
			case 23:
				skillId = 2;
				break;
			case 24:
			case 25:
			case 26:
			case 27:
				skillId = 3;
				break;
			case 28:
			case 29:
			case 30:
			case 31:
				skillId = 4;
				break;
			case 36:
			case 37:
			case 38:
			case 39:
				skillId = 5;
				break;
			case 41:
				skillMult = GameMenu.skillLevels[3] * 30;
				skillId = 6;
				break;
			case 42:
				skillId = 7;
				break;
			default:
				skillId = 0;
        }
		// Overwrites originY and anchorX as a side effect, so their values after a hit reflect the
		// last skill used, not what init set.
		this.originY = attackRates[skillId];
		this.anchorX = attackOffsets[skillId];
		// Example: computeAttack 103 with skill 1 (rate 110, offset 40) against getHealth 30 gives
		// 113 + 40 − 30 = 123.
		return Math.max(0, this.computeAttack() * this.originY / 100 + this.anchorX - target.getHealth() + skillMult);
    }
    
	/**
	 * Each pass spends the cost of the current scale, then raises scale, so the next cost uses the
	 * new level. Example: 120 at scale 1 spends 110, reaches scale 2 and keeps 10, which is below
	 * 118.
	 */
	public final void setDepth(int xp) {
		while (xp >= xpForNextLevel()) {
			xp -= xpForNextLevel();
			// At scale 60 the method returns before super.setDepth, so the remaining amount is not
			// passed to the superclass.
			if (scale >= 60) {
				return;
			}
			scale += 1;
			this.maxY = computeMaxHealth();
			setClampY(this.maxY);
			this.maxX = computeMaxMagic();
			// Every level refills clampY to the new maxY but only recomputes maxX, and every third
			// level grants a skill point.
			if ((scale % 3) == 0) {
				GameMenu.skillPoints += 1;
			}
			// The effect and floating text appear only in scene state 1 with levelUpPending set.
			if (GameScene.state == 1) {
				if (levelUpPending) {
					GameScene.sprites.addEntity(
						new Boss("/E00", 40, 1, this.posX, this.posY, posX, posY));
					FloatingText.add(new FloatingText(3, GameScene.player.posX, GameScene.player.posY -
													  GameScene.player.animation.getBounds().height, "升级了"));
                }
            }
			// The flag is cleared after each level, so it allows the effect at most once per call.
			levelUpPending = false;
        }
		// Whatever is left below the next cost is stored through the superclass.
		super.setDepth(xp);
    }

	/**
	 * Item 13 is used before item 12. The amount healed is maxY times that item's life bonus
	 * percent, e.g. 525 with 30 gives 157, and a Boss effect with id 1 appears on the player.
	 */
	public final void usePotion() {
        if (GameMenu.itemCounts[13] > 0 || GameMenu.itemCounts[12] > 0) {
			byte id = 0;
            if (GameMenu.itemCounts[13] > 0) {
                id = 13;
            } else {
                id = 12;
            }
            GameScene.game.hero.removeItem(id, 1);
            setClampY(clampY + maxY * ItemTable.getLifeBonus(id) / 100);
            int x = this.posX;
            int y = this.posY;
            int targetX = this.posX;
            int targetY = this.posY;
			Boss newSpr =
				new Boss("/E00", 1, 1, x, y, targetX, targetY);
			GameScene.sprites.addEntity(newSpr);
        }
    }

    public final void castSpecialAttack() {
		// Skill 4 falls outside the cases in getSkillDamage, so the amount is 0. clampX and clampY
		// are then re-set to their current values, and only the effect with id 2 is spawned.
		int amount = getSkillDamage(4);
        setClampX(clampX - amount);
        setClampY(clampY + maxY * amount / 100);
        int x = this.posX;
        int y = this.posY;
        int targetX = this.posX;
        int targetY = this.posY;
		Boss newSpr =
			new Boss("/E00", 2, 1, x, y, targetX, targetY);
		GameScene.sprites.addEntity(newSpr);
    }

	/**
	 * Base 50, 40, 50 or 20 for skills 0–3, plus 10 per learned level, e.g. skill 0 at level 3
	 * gives 80. Any other index yields 0.
	 */
	public static int getSkillDamage(int skill) {
		int baseDamage = 0;
		switch (skill) {
			case 0:
				baseDamage = 50 + 10 * GameMenu.skillLevels[skill];
				break;
			case 1:
				baseDamage = 40 + 10 * GameMenu.skillLevels[skill];
				break;
			case 2:
				baseDamage = 50 + 10 * GameMenu.skillLevels[skill];
				break;
			case 3:
				baseDamage = 20 + 10 * GameMenu.skillLevels[skill];
				break;
			default:
				break;
        }
		return baseDamage;
    }

	/**
	 * The result depends only on the first entries of the three Boss tables: base·(100 +
	 * percent)/100 + flat. critChance must still index skillLevels, since that element is read.
	 */
	public static int getBaseDamage(int weaponAttack, int critChance, int critDamageLevel) {
		int weaponDamage = Boss.baseDamageTable[0] * (100 + Boss.critPercentTable[0]) / 100 + Boss.critFlatTable[0];
		return weaponDamage + 0 * GameMenu.skillLevels[critChance];
	}
    /**
     * Read when animations 32–39 end: 12 leads to 41, 9 to 42, while 7 and 8 pick the projectile
     * pattern and the cooldown slot.
     */
    public int attackType;
	public int cooldown = 0;
	public int tickCounter = 10;
	public int attackDelay;
	public int attackCount;
	/**
	 * Slots 0 and 1 are refilled after animations 41 and 42, and slots 2 and 3 after attackType 7
	 * and 8. update counts each slot down by one per call.
	 */
	public int[] actionCooldowns = new int[5];
	/**
	 * Refill values, indexed like actionCooldowns.
	 */
	public int[] cooldownLimits = {20, 20, 20, 20, 10};
	/**
	 * Must be set before setDepth for a level-up to show its effect.
	 */
	public boolean levelUpPending = false;
    /**
     * Indexed by the skill number from computeDamageTo: the percentage of computeAttack, and the
     * flat amount added to it.
     */
    private static int[] attackRates = {0, 110, 112, 110, 115, 130, 120, 120};
    private static int[] attackOffsets = {0, 40, 45, 41, 50, 70, 60, 60};
    /**
     * Five spawn points around the player for the area effect of animation 42.
     */
    private static int[][] spawnOffsets =
    {{-32, 0}, {32, 0}, {0, 32}, {-16, -32}, {16, -32}};
    /**
     * One row per animation / 4. Each entry is the step length for that frame, scaled by the
     * fixed-point motion, so 8 with motion 4096 moves 8 pixels.
     */
    private static byte[][] movePatterns = {{}, {8, 8, 8, 8}, 
                                             {6, 2, 0, 0, 0},
                                             {16, 12, 8, 4, 4, 4, 4, 0, 0, 0, 0},
                                             {0, 4, 0, 0, 0}, {6, 0, 0},
                                             {0, 8, 0, 4, 0, 0},
                                             {0, 0, 0, 0, 0, 8, 0, 0, 0}
    };
}
