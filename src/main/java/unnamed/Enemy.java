/*
 * Runs each enemy's per-tick behaviour, health bar and death for ten kinds (0 to 9), chosen from
 * the resource file name in the constructor. spawnAt fills health, damage and experience from the
 * static tables, and it must run before update because update reads those values. Each tick,
 * update moves kinds other than 7 and 9 by the step length of the current animation frame. It then
 * deals contact damage and knockback to the first Player in GameScreen.layers and dispatches on
 * kind: kinds 0–6 use a shared idle/walk/attack/hit state machine keyed on animator.actionIndex,
 * and kinds 7, 8 and 9 each have their own routine. Timers such as freezeTimer, cooldown and
 * pauseTimer carry state between ticks. A killed enemy of kinds 0–6 adds itself to
 * GameScreen.spawnTimers and removes itself from the layers.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Enemy whose kind is taken from its F00 ... F09 file name.
public final class Enemy extends Sprite {
	//countdown until the next random roaming decision
	private int moveTimer = 0;
	//set once the enemy has been hit and should keep facing the player
	private boolean attacking = false;
	//whether the player is within the chase range
	private boolean inRange = false;
	//whether the player is within the attack range
	private boolean closeRange = false;
	//whether the enemy follows the player
	private boolean engaged = false;
	//countdown after being hit; the boss uses it as its phase counter
	public int freezeTimer = 0;
	//ticks to wait after recovering
	private int pauseTimer = 0;
	//level, set to 1 by spawnAt
	public int level;
	/**
	 * Number of poison stacks; the kind 7 and kind 9 routines clear it to 0 when poisonTimer runs
	 * out.
	 */
	public int poisonStacks = 0;
	/**
	 * Poison countdown that drops by 100 per tick in the kind 7 and kind 9 routines; -1 means no
	 * poison is running, so only a positive value is counted down.
	 */
	public int poisonTimer = -1;
	//attack cooldowns by slot
	private int[] cooldowns = new int[4];
	/**
	 * Distance the kind 7 slide covers in one direction, set when the enemy reappears beside the
	 * player; wobbleRange is this divided by 10.
	 */
	private int edgeX;
	//horizontal step per tick while sliding
	private int wobbleRange;
	//ticks until the slide direction flips
	private int wobbleTick;
	/**
	 * Reset to 0 when the kind 7 enemy reappears beside the player.
	 */
	private int phaseTick;
	/**
	 * Set when the kind 7 enemy dives because it is cornered at an edge; it then reappears
	 * mirrored across the player and goes back to action 0 instead of sliding.
	 */
	public boolean retreating = false;
	//boss attack phase
	private int phase;
	//cooldown after an attack, per enemy kind
	private static int[] spawnDelays = { 20, 20, 20, 20, 20, 20, 20, 20, 20, 20 };
	//chase range per enemy kind
	public static int[] chaseRanges = { 80, 80, 120, 80, 80, 120, 80, 160, 1000, 100 };
	//attack range per enemy kind
	private static int[] attackRanges = { 32, 32, 80, 32, 32, 80, 32, 120, 48, 80 };
	//stats per enemy kind: [0] base health, [1] damage, [2] passed to setExp, [9] reach offset
	private static final int[][] stats = {
		{ 300,     10, 5, 30, 50, 50, 100, 0, 0, 20 },
		{ 350,     10, 5, 30, 50, 50, 100, 0, 0, 20 },
		{ 500,     15, 8, 30, 50, 50, 100, 0, 0, 20 },
		{ 600,     25, 15, 30, 50, 50, 100, 0, 0, 20 },
		{ 800,     50, 12, 30, 50, 50, 100, 0, 0, 20 },
		{ 1000,    75, 20, 30, 50, 50, 100, 0, 0, 20 },
		{ 4000,    100, 25, 50, 50, 50, 100, 0, 0, 20 },
		{ 25000,   100, 500, 50, 50, 50, 100, 0, 0, 20 },
		{ 50000,    150, 5, 50, 50, 50, 100, 0, 0, 20 },
		{ 100000,    200, 5, 50, 50, 50, 100, 0, 0, 20 },
	};

	//step length per enemy kind, action group (actionIndex >> 2) and animation frame
	private static int[][][] animFrames = {
		{ {0,0,0}, {0,0,8}, {0,0,12,6,0,2,0}, {0,10,4,0,0,0}, {0,0,0,0,0,0,0,2,4}, {0,0,0,0,0,0,3}, {0,16,12,8,4,4,4,4,0} },
		{ {0,0}, {0,0,4,4}, {0,0,12,6,0,0}, {0,10,4,0,0}, {0,0,0,0,0,0,0,2,4}, {0,0,0,0,0,0,3}, {0,16,12,8,4,4,4,4,0} },
		{ {0,0,0}, {0,4,4,4}, {0,0,0,0,0,0,0,0,0,0,0,0,0}, {0,10,4,4,0,0}, {0,0,0,0,0,0,0,2,4}, {0,0,0,0,0,0,3}, {0,16,12,8,4,4,4,4,0,0} },
		{ {0,0,0,0}, {4,4,4,4}, {0,0,0,4,6,16,8,0,0,0}, {2,8,6,4,0,0,0,0}, {2,8,6,4,0,0,0,0}, {2,8,6,4,0,0,0,0}, {4,10,8,4,4,4,4} },
		{ {0,0}, {4,4,4,4}, {0,0,0,4,8,0,0,0,0,0}, {2,10,4,2,0,0}, {0,0,0,0,3,5}, {0,0,0,0,3,3}, {12,10,8,4,0,0} },
		{ {0,0,0,0}, {4,4,4,4}, {0,0,0,0,0,0,0,0}, {2,10,4,2,0,0}, {2,10,4,2,0,0}, {2,10,4,2,0,0}, {16,12,8,4,0,0} },
		{ {0,0,0,0}, {0,0,3,3,3,3,0,0}, {0,0,0,0,0,0,0,0}, {0,0,0,4}, {0,0,0,4}, {0,0,0,4}, {0,0,0,6} },
		{}, //not used by this kind
		{ {0,0,3,3,3,3,0,0}, {0,0,0,0,0,0,0}, {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0,0,0}},
		{} //not used by this kind
	};

	//ticks spent dead
	private int idleTicks = 0;
	/**
	 * Cleared to 0 in updateWander when enrageTimer runs out.
	 */
	private int enrageFlag = 0;
	/**
	 * Counted down by 100 per tick in updateWander, so the starting 10000 lasts 100 ticks before
	 * enrageFlag is cleared.
	 */
	private int enrageTimer = 10000;

	/**
	 * Derives kind from the last path segment with any ".bin" removed, e.g. "/F03.bin" becomes
	 * "F03" and gives kind 3; a null path or an unmatched name leaves kind 0.
	 */
	public Enemy( String formatPath, int action, int loops ) {
		super( formatPath, action, loops );

		int idx = 0x0;
		if ( formatPath != null ) {
			String nm;
			// lastIndexOf returns -1 when there is no '/', so the substring then starts at 0 and
			// keeps the whole name.
			nm = formatPath.substring(formatPath.lastIndexOf('/')+1, formatPath.length());
			if (nm.endsWith(".bin"))
				nm = nm.substring(0, nm.lastIndexOf('.'));

			if ( nm.equals("F00") ) {
				idx = 0x0;
			}else if ( nm.equals("F01") ) {
				idx = 0x1;
			}else if ( nm.equals("F02") ) {
				idx = 0x2;
			}else if ( nm.equals("F03") ) {
				idx = 0x3;
			}else if ( nm.equals("F04") ) {
				idx = 0x4;
			}else if ( nm.equals("F05") ) {
				idx = 0x5;
			}else if ( nm.equals("F06") ) {
				idx = 0x6;
			}else if ( nm.equals("F07") ) {
				idx = 0x7;
			}else if ( nm.equals("F08") ) {
				idx = 0x8;
			}else if ( nm.equals("F09") ) {
				idx = 0x9;
			}
		}
		kind = idx;
	}

	//draws the enemy and its health bar
	public final void render( Graphics g ) {
		// Hidden enemies draw nothing, not even the health bar.
		if ( !visible ) return;

		// Anchor 20 is Graphics.TOP | LEFT in MIDP.
		animator.draw( g, posX, posY, 20 );

		// clipX holds current health and maxClipX the full value, so the bar shows only while
		// health is positive. The filled width is clipX * maxw / maxClipX: with maxClipX 315 and
		// clipX 157 on a 30-wide bar, that is about 15 pixels.
		if ( clipX > 0 ) {
			int x = 0, y = 0;
			int w = 0, h = 0, maxw = 0;
			// Kinds 0–6 get a 30-pixel bar centred on posX, 5 pixels above the top of the sprite
			// bounds.
			if ( kind <= 0x6 ) {
				Box b = animator.getBounds();
				maxw = 30;
				x = posX - 15;
				y = posY - b.height - 5;
				w = MathUtil.divideRound( clipX * maxw, maxClipX );
				h = 5;
			} else if ( frame == 0x9c41 ) {
				return;
			} else if ( kind == 0x9 ){
				Box b = null;
				Box[] bl;
				if ((bl=animator.getCollisionBoxes( posX, posY )) != null)
					b = bl[0];

				if ( b != null ) {
					maxw = 70;
					x = b.x + (b.width>>1) - 35;
					y = (b != null ? b.y - 20 : 40) - 5;
					w = MathUtil.divideRound( clipX * maxw, maxClipX );
					h = 5;
				}
			} else {
				// Kinds 7 and 8 use bounds relative to the position, so posX and posY are added,
				// and get a 70-pixel bar 25 pixels above the bounds.
				Box b = animator.getBounds();
				maxw = 70;
				x = posX + b.x + (b.width>>1) - 35;
				y = posY + b.y - 20 - 5;
				w = MathUtil.divideRound( clipX * maxw, maxClipX );
				h = 5;
			}

			// Red fill at the current width, then a black outline at full width, so lost health
			// shows as an empty part of the frame.
			g.setColor( 0xff0000 );
			g.fillRect( x, y, w, h );
			g.setColor( 0x0 );
			g.drawRect( x, y, maxw, h );
		}
	}

	/**
	 * With the values set in spawnAt (level 1, state 50, boxH 20) this gives 1 * 50 + 20 = 70.
	 */
	public final int getReach() { return ( level * state + boxH ); }

	/**
	 * Places the enemy, stores frameId in frame and resets its stats for its kind; update relies
	 * on these values.
	 */
	public final void spawnAt( int x, int y, int frameId ) {
		setPosition( x, y );
		frame = frameId;

		level = 1;

		// Kind 9 takes base health 10000 when GameScreen.state is 4, and the table value of 100000
		// otherwise.
		if ( kind == 9 ) {
			if ( GameScreen.state == 4 )
				spawnX = 10000;
			else
				spawnX = stats[kind][0];
		}else
			spawnX = stats[kind][0];
		// Full health is base health raised by 5% per level, with integer division: at level 1 a
		// base of 300 gives 300 * 105 / 100 = 315. setClipX then starts the enemy at full health.
		maxClipX = spawnX * (100 + level * 5) / 100;
		setClipX( maxClipX );

		maxClipY = 100;
		maxY = 100;
		setClipY( maxY );

		// boxX is the contact damage that update scales by level.
		boxX = stats[kind][1];
		speed = 15;
		// Reach offset from the table, added in getReach.
		boxH = stats[kind][9];

		setExp( stats[kind][2] );
		// state is the per-level factor in getReach.
		state = 50;
	}

	public final void update() {
		if ( frozen ) return;

		//move by the step length of the current animation frame
		if (kind != 7 && kind != 9){
		// animFrames steps are multiplied by velocity in 4096-based fixed point, so a step of 8 at
		// velocityX 4096 moves 8 pixels and at 3547 moves about 7. Kinds 7 and 9 are skipped
		// because their animFrames rows are empty and indexing them would throw.
		offsetX = MathUtil.divideRound(animFrames[kind][animator.actionIndex>>2][animator.frame] * velocityX, 0x1000);
		offsetY = MathUtil.divideRound(animFrames[kind][animator.actionIndex>>2][animator.frame] * velocityY, 0x1000);

		// The new position is tested against the tile map. touchesTrigger tests the enemy at its
		// current position, and the move is dropped if either check hits.
		if ( !hitsWall(posX + offsetX, posY + offsetY) && !touchesTrigger() )
			setPosition( posX + offsetX, posY + offsetY );
		}

		//damage and push back the first player found when touching it
		ListNode l = GameScreen.layers.active.head;
		Player target;
		Player player = null;
		// Non-Player nodes are skipped with continue. The break at the end of the body stops the
		// loop after the first Player whether or not it was hit.
		for ( ListNode l2 = l; l2 != null; l = l2, l2 = l.next )  {
		if ( l2.entity instanceof Player ) player = (Player)l2.entity;
		else continue;

		// Only a Player that is not active and still has health takes contact damage.
		if ( !player.active && player.clipX > 0 ) {
			if ( hitsSprite( player ) ) {
				// Damage grows 3% per level with integer division: boxX 25 at level 1 gives 25 *
				// 103 / 100 = 25, and boxX 200 gives 206.
				int eff = boxX * (100 + level * 3) / 100;
				Box b = player.animator.getBounds();
				FloatText.add( new FloatText( 1, player.posX - (b.width>>1), player.posY - b.height, eff ) );
				player.setClipX( player.clipX - eff );
				// Knockback is applied to GameScreen.player, while the damage above went to the
				// Player found in the list.
				target = GameScreen.player;
				int hypot = 0;
				// The knockback velocity is the unit vector from the enemy to the player in 4096
				// fixed point. An offset of (30, 40) gives distance 50, so velocityX is about 2458
				// and velocityY about 3277.
				if ((hypot = MathUtil.integerSqrt( target.posX, target.posY, posX, posY )) > 0) {
					target.velocityX = MathUtil.divideRound( (target.posX - posX)<<12, hypot );
					target.velocityY = MathUtil.divideRound( (target.posY - posY)<<12, hypot );
					int dx = 0, dy = 0;
					dx = target.posX - posX; dy = target.posY - posY;
					// The player's health field is used here as a direction 0–3, which picks the
					// hit animation below. The dominant axis decides: vertical gives 1 or 0,
					// horizontal gives 2 or 3, and a tie is treated as vertical.
					if ( Math.abs(dx)<=Math.abs(dy) ) {
						target.health = (target.posY>=posY) ? 0x1 : 0x0;
					} else if ( Math.abs(dy)<=Math.abs(dx) ) {
						target.health = (target.posX>=posX) ? 0x2 : 0x3;
					}
				} else {
					//same position: pick a direction from this enemy's facing
					switch  (kind ) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x4:
						case 0x6:
							switch ( direction ) {
							case 0:
								target.health = ( MathUtil.randomBelow(0x24) < 0x12 ) ? 2 : 1;
								break;
							case 1:
								target.health = ( MathUtil.randomBelow(0x24) < 0x12 ) ? 3 : 1;
								break;
							case 2:
								target.health = ( MathUtil.randomBelow(0x24) < 0x12 ) ? 2 : 0;
								break;
							case 3:
								target.health = ( MathUtil.randomBelow(0x24) < 0x12 ) ? 3 : 0;
								break;
							default:
								break;
							}
							break;
						case 0x3:
						case 0x5:
							switch ( direction ) {
							case 0:
								target.health = 1;
								break;
							case 1:
								target.health = 0;
								break;
							case 2:
								target.health = 3;
								break;
							case 3:
								target.health = 2;
								break;
							default:
								break;
							}
							break;
						default:
							break;
					}

					// Turns the chosen direction into a full-speed axis velocity of 4096 for the
					// knockback.
					switch(target.health) {
						case 0x0: target.velocityX = 0; target.velocityY = 4096; break;
						case 0x1: target.velocityX = 0; target.velocityY = -4096; break;
						case 0x2: target.velocityX = -4096; target.velocityY = 0; break;
						case 0x3: target.velocityX = 4096; target.velocityY = 0; break;
						default:
							break;
					}
				}

				// A player at or below zero health plays the heavy hit 12 + direction. Otherwise
				// each contact adds 50 to actionTicks, and the third hit (0, 50, 100, 150) resets
				// the counters and also plays the heavy hit instead of 8 + direction.
				if ( player.clipX <= 0 ) {
					player.animator.play( 12 + player.health, 1 );
				} else {
					player.actionTicks += 50;
					if ( player.actionTicks >= 150 ) {
						player.actionTicks = 0;
						player.cooldownTicks = 0;
						player.animator.play( 12 + player.health, 1 );
					} else
						player.animator.play( 8 + player.health, 1 );
				}
			}
		}
		break;
		}

		//attack delays
		if ( cooldown > 0 )
			cooldown--;

		// Melee kinds. Actions 0–3 are idle by direction, 4–7 walk, 8–11 attack, and 12–27 are hit
		// reactions whose end checks for death.
		switch ( kind ) {
		case 0x0:
		case 0x1:
		case 0x3:
		case 0x4:
		case 0x6: {
			switch ( animator.actionIndex ) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				// engaged is taken from the previous tick's inRange before inRange is refreshed,
				// so the chase starts one tick after the player comes into range.
				if ( inRange || attacking )
					engaged = true;
				else
					engaged = false;
				// inRange depends on engaged: once engaged it is a plain distance test, before
				// that it also needs the player in front of the enemy.
				inRange = Enemy.this.inRange( Enemy.chaseRanges[kind] );
			if ( inRange ) closeRange = Enemy.this.inRange(attackRanges[kind]);
			else closeRange = false;
			// After a hit, freezeTimer (10000) counts down by 100 per tick while the player stays
			// out of attack range, so 100 such ticks end the chase. Reaching exactly 0 restores
			// full health, clears the chase flags and walks away via chooseFacing.
			if ( freezeTimer > 0 && !closeRange ) {
				freezeTimer -= 100;
				if ( freezeTimer == 0 ) {
					setClipX( maxClipX );
					attacking = false;
					engaged = false;
					inRange = false;
					closeRange = false;
					pauseTimer = 10;

					direction = chooseFacing();
					animator.play( 4 + direction, -1 );
					setVelocity( 1 );
					// Returning here and at the other early returns skips animator.advance for
					// this tick.
					return;
				}
			}
				if ( engaged ) {
				if  ( !closeRange ) {
					//face the player and walk
					direction = pickDirection();
					if ( animator.actionIndex != 4 + direction ) {
						animator.play( 4 + direction, -1 );
						setVelocity( 1 );
					}
				} else {
					//attack when close and the cooldown is over
					if ( cooldown == 0 ) {
						direction = pickDirection();

					animator.play( 8 + direction, 1 );
					setVelocity( 0 );
					return;
					}
				}
				}

				// pauseTimer, set to 10 on recovery, holds the enemy still for 10 ticks before it
				// may roam.
				if ( pauseTimer > 0 ) {
				pauseTimer--;
				return;
				}

			if ( moveTimer > 0 ) --moveTimer;

			//roam only when the player is out of range
			if ( moveTimer == 0 && !inRange ) {
				moveTimer = MathUtil.randomRange( 10, 20 );
				if ( MathUtil.randomBelow( 0x64 ) < 50 ) {
					direction = MathUtil.randomBelow(0x4);
					if ( animator.actionIndex != direction )
						animator.play( direction, -1 );

				} else {
					if ( animator.actionIndex != 4 + direction ) {
						animator.play( 4 + direction, -1 );
						setVelocity( 1 );
					}
				}
			}
		}
			break;
			case 8:
			case 9:
			case 10:
			// When the attack ends, the 8 + d action goes back to walk 4 + d, cooldown is set from
			// spawnDelays and freezeTimer is restarted at 10000.
			case 11: if ( animator.finished ) { freezeTimer = 10000; cooldown = spawnDelays[kind]; animator.play( animator.actionIndex - 4, -1 ); setVelocity( 1 ); }
				break;
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27: if ( animator.finished ) {
						// A finished hit reaction with health at or below zero grants experience,
						// spawns a Monster effect, removes the enemy and queues a respawn. With
						// health left, the enemy switches to attacking, idles in its current
						// direction and restarts freezeTimer.
						if ( clipX <= 0 ) {
							//drop before leaving so the item appears here
							dropReward();

							if ( GameScreen.purchased ) {
								FloatText.add( new FloatText( 3, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.animator.getBounds().height, "经验+" + GameScreen.player.getExpGain() + "x2") );
								GameScreen.player.levelUpPending = true;
								// Experience is doubled by a shift when purchased is set.
								// levelUpPending is set in both branches.
								GameScreen.player.setExp( GameScreen.player.exp + (GameScreen.player.getExpGain()<<1) );
							} else {
								FloatText.add( new FloatText( 3, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.animator.getBounds().height, "经验+" + GameScreen.player.getExpGain()) );
								GameScreen.player.levelUpPending = true;
								GameScreen.player.setExp( GameScreen.player.exp + GameScreen.player.getExpGain() );
							}
							// The kill counts only when the player's active item id equals this
							// kind.
							if (PlayerData.getInstance().activeItemId == kind) GameScreen.killCount++;
							++GameScreen.hitCount;

							Sprite mon = new Monster( "/E00", 9, 1, posX, posY, posX, posY );
							GameScreen.layers.add( mon );

							// reset() runs before removal from the layers, and one respawn
							// timer of 4000 is queued per death.
							reset();
							GameScreen.layers.removeElement(this);

							GameScreen.spawnTimers.addElement( new Integer( 4000 ) );
						} else {
							attacking = true;
							animator.play( direction, -1 );
							freezeTimer = 10000;
						}
					}
					break;
			default:
				break;
			}

			animator.advance();
		} break;

		// Ranged kinds: same state machine as the melee kinds, plus a projectile during the attack
		// and waiting in place while on cooldown.
		case 0x2:
		case 0x5:
			switch ( animator.actionIndex ) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7: {
				if ( inRange || attacking )
					engaged = true;
				else
					engaged = false;
				inRange = Enemy.this.inRange( Enemy.chaseRanges[kind] );
			if ( inRange ) closeRange = Enemy.this.inRange(attackRanges[kind]);
			else closeRange = false;
			if ( freezeTimer > 0 && !closeRange ) {
				freezeTimer -= 100;
				if ( freezeTimer == 0 ) {
					setClipX( maxClipX );
					attacking = false;
					engaged = false;
					inRange = false;
					closeRange = false;
					pauseTimer = 10;

					direction = chooseFacing();
					animator.play( 4 + direction, -1 );
					setVelocity( 1 );
					return;
				}
			}
				if ( engaged ) {
				if  ( !closeRange ) {
					//face the player and walk
					direction = pickDirection();
					if ( animator.actionIndex != 4 + direction ) {
						animator.play( 4 + direction, -1 );
						setVelocity( 1 );
					}
				} else {
					//attack when close and the cooldown is over
					if ( cooldown == 0 ) {
						direction = pickDirection();

					animator.play( 8 + direction, 1 );
					setVelocity( 0 );
					return;
					} else if ( cooldown>0 ) {
					//wait in place facing the player
					direction = pickDirection();
					if ( animator.actionIndex != 4 + direction ) {
						animator.play( 4 + direction, -1 );
						velocityX = 0;
						velocityY = 0;
					}
					}
				}
				}

				if ( pauseTimer > 0 ) {
					pauseTimer--;
					return;
				}
			if ( moveTimer > 0 ) --moveTimer;

			//roam only when the player is out of range
			if ( moveTimer == 0 && !inRange ) {
				moveTimer = MathUtil.randomRange( 10, 20 );
				if ( MathUtil.randomBelow( 0x64 ) < 50 ) {
					direction = MathUtil.randomBelow(0x4);
					if ( animator.actionIndex != direction )
						animator.play( direction, -1 );

				} else {
					if ( animator.actionIndex != 4 + direction ) {
						animator.play( 4 + direction, -1 );
						setVelocity( 1 );
					}
				}
			}
		}
			break;
			case 8:
			case 9:
			case 10:
			case 11: {
						//ranged kinds fire a projectile on a set frame
						if ( kind == 0x5 ) {
							if ( animator.frame == 0x4 ) {
								int[][] moff = {{8, -32}, {-8, -32}, {8, -32}, {-8, -32}};
								Sprite mon = new Monster("/E00", 36, -1, posX + moff[direction][0], posY + moff[direction][1], GameScreen.player.posX, GameScreen.player.posY);
								GameScreen.layers.add( mon );
							}
						} else if ( kind == 0x2 ) {
							if ( animator.frame == 0x8 ) {
								int[][] moff = {{8, -32}, {-8, -32}, {8, -32}, {-8, -32}};
								Sprite mon = new Monster("/E00", 36, -1, posX + moff[direction][0], posY + moff[direction][1], GameScreen.player.posX, GameScreen.player.posY);
								GameScreen.layers.add( mon );
							}
						}

						if ( animator.finished ) {
							freezeTimer = 10000;
							cooldown = spawnDelays[kind];
							animator.play( animator.actionIndex - 4, -1 );
							setVelocity( 1 );
						}
					}
			break;
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27: if ( animator.finished ) {
						if ( clipX <= 0 ) {
							//drop before leaving so the item appears here
							dropReward();

							if ( GameScreen.purchased ) {
								FloatText.add( new FloatText( 3, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.animator.getBounds().height, "获得经验:" + GameScreen.player.getExpGain() + "x2") );
								GameScreen.player.levelUpPending = true;
								GameScreen.player.setExp( GameScreen.player.exp + (GameScreen.player.getExpGain()<<1) );
							} else {
								FloatText.add( new FloatText( 3, GameScreen.player.posX, GameScreen.player.posY - GameScreen.player.animator.getBounds().height, "获得经验:" + GameScreen.player.getExpGain()) );
								GameScreen.player.levelUpPending = true;
								GameScreen.player.setExp( GameScreen.player.exp + GameScreen.player.getExpGain() );
							}
							if (PlayerData.getInstance().activeItemId == kind) GameScreen.killCount++;
							++GameScreen.hitCount;

							Sprite mon = new Monster( "/E00", 9, 1, posX, posY, posX, posY );
							GameScreen.layers.add( mon );

							reset();
							GameScreen.layers.removeElement(this);

							GameScreen.spawnTimers.addElement( new Integer( 4000 ) );
						} else {
							attacking = true;
							animator.play( direction, -1 );
							freezeTimer = 10000;
						}
					}
					break;
			default:
				break;
					}

		animator.advance();
		break;

		// Kinds 7, 8 and 9 do their own animator.advance and skip the shared step-length movement
		// above, except kind 8, which still uses it.
		case 0x7:
			updateAlive();
			break;

		case 0x8: updateWander(); break;

		case 0x9:
			updateBoss();
			break;
		}
	}

	//whether the current frame's boxes, placed at the given position, hit the tile map
	public final boolean hitsWall(int ox, int oy) {
		// The first value of the current frame's action entry selects the box set. Each box is
		// offset by (ox, oy) and tested against the tile map, and any hit returns true; a null box
		// set returns false.
		short boxNo  = animator.data.actions[animator.actionIndex][animator.frame][0];
		if ( animator.data.boxes[boxNo] != null ) {
			int bX = 0, bY = 0, bW = 0, bH = 0;
			for ( int j = 0; j < animator.data.boxes[boxNo].length; j++ ) {
				bX = ox + animator.data.boxes[boxNo][j][0];
				bY = oy + animator.data.boxes[boxNo][j][1];
				bW = animator.data.boxes[boxNo][j][2];
				bH = animator.data.boxes[boxNo][j][3];
				Box b = new Box(bX, bY, bW, bH);
				if(GameScreen.tileMap.hitsAny( b ))
					return true;
			}

			return false;
		}

		return false;
	}

	//whether any trigger in the layers touches this enemy
	public final boolean touchesTrigger() {
		for ( ListNode l2 = GameScreen.layers.active.head; l2 != null; l2 = l2.next )  {
			// Only ItemEntity nodes are tested, and the first overlap returns true.
			if ( l2.entity instanceof ItemEntity && l2.entity.hitsAny( this ) ) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Engaged enemies use plain distance. Otherwise distance 0 always counts, and within maxRange
	 * the player must also be in front. Kinds 3 and 5 need dy ≥ |dx| for directions 0 and 1, or dx
	 * ≥ |dy| for 2 and 3; e.g. dx 10, dy 30 counts for direction 0. Kinds 7 and 9 need distance 0.
	 * Other kinds need the player in the quadrant matching the facing.
	 */
	private boolean inRange( int maxRange ) {
		if ( engaged ) {
		int val = MathUtil.integerSqrt( GameScreen.player.posX, GameScreen.player.posY, posX, posY );
		if ( val <= maxRange ) {
			return true;
		}

			return false;
		} else {
		int val = MathUtil.integerSqrt( GameScreen.player.posX, GameScreen.player.posY, posX, posY );
		if ( val == 0 ) return true;
		if ( val <= maxRange ) {
			int dx = 0, dy = 0;
			switch ( kind ) {
			case 0x3:
			case 0x5:
				dx = GameScreen.player.posX - posX; dy = GameScreen.player.posY - posY;
				switch  ( direction ) {
				case 0:
				case 1: if ( -dy<=dx&&dx<=dy ) return true;  break;
				case 2:
				case 3: if ( -dx<=dy&&dy<=dx ) return true;  break;
				default:
					break;

				}
				break;
			case 0x7:
			case 0x9:
				break;
			case 0x1:
			case 0x4:
			default: if ( direction == 0x1 && GameScreen.player.posX <= posX && GameScreen.player.posY >= posY ) return true;  //player in front only
			else if ( direction == 0x3 && GameScreen.player.posX <= posX && GameScreen.player.posY <= posY ) return true;
			else if ( direction == 0x0 && GameScreen.player.posX >= posX && GameScreen.player.posY >= posY ) return true;
			else if ( direction == 0x2 && GameScreen.player.posX >= posX && GameScreen.player.posY <= posY ) return true;
			break;
			}
		}
		}

		return false;
	}

	/**
	 * Gives the facing away from the player, used when the enemy gives up the chase. The diagonal
	 * kinds pick the opposite diagonal of pickDirection: a player to the left and below gives 2
	 * (right, up) where pickDirection gives 1. Kinds 7 and 9 keep their current facing.
	 */
	private int chooseFacing() {
		int ret = direction; int dx, dy;
		switch ( kind ) {
			case 0x3:
			case 0x5:
				dx = GameScreen.player.posX - posX; dy = GameScreen.player.posY - posY;
				switch  ( direction ) {
				case 0:
				case 1:
				// Player below gives 1, which moves up, and player above gives 0, both away from
				// the player.
				if ( Math.abs(dx)<=Math.abs(dy) ) {
				if ( GameScreen.player.posY > posY )
					ret = 1;
				else
					ret = 0;

				}
				// falls through
				case 2:
				case 3:
				// Reached from directions 0 and 1 as well because of the fall-through, so with
				// |dx| equal to |dy| the horizontal choice overwrites the vertical one. Player to
				// the right gives 2 (moving left), otherwise 3.
				if ( Math.abs(dy)<=Math.abs(dx) ) {
					if ( GameScreen.player.posX > posX )
						ret = 2;
					else
						ret = 3;
				}  break;
				default:
					break;

				}
				break;
			case 0x7:
			case 0x9:
				break;
			case 0x1:
			case 0x4:
			default:
				if ( GameScreen.player.posX <= posX && GameScreen.player.posY >= posY )
					ret = 2;
				else if ( GameScreen.player.posX <= posX && GameScreen.player.posY <= posY )
					ret = 0;
				else if ( GameScreen.player.posX >= posX && GameScreen.player.posY >= posY )
					ret = 3;
				else if ( GameScreen.player.posX >= posX && GameScreen.player.posY <= posY )
					ret = 1;
				break;
		}

		return ret;
	}

	/**
	 * Returns the facing towards the player, using the same quadrants as setVelocity. Kinds 7 and
	 * 9 always get 0.
	 */
	private int pickDirection() {
		int ret = 0; int dx, dy;
		switch ( kind ) {
			case 0x3:
			case 0x5:
				dx = GameScreen.player.posX - posX; dy = GameScreen.player.posY - posY;
				// The dominant axis wins, and a tie counts as horizontal: dx 20, dy -20 gives 3.
				if ( Math.abs(dy)<=Math.abs(dx) ) ret = (dx>=0) ? 0x3 : 0x2;
				else if ( Math.abs(dx)<=Math.abs(dy) ) ret = (dy>=0) ? 0x0 : 0x1;
				break;
			case 0x7:
			case 0x9:
				break;
			case 0x1:
			case 0x4:
			default:
			// Quadrants match setVelocity: 0 is right and down, 2 right and up, 3 left and up, and
			// 1 covers the rest (left and down).
			if ( GameScreen.player.posX >= posX && GameScreen.player.posY >= posY ) {
					ret = 0;
			} else if ( GameScreen.player.posX >= posX && GameScreen.player.posY <= posY ) {
					ret = 2;
			} else if ( GameScreen.player.posX <= posX && GameScreen.player.posY <= posY ) {
					ret = 3;
			} else {
					ret = 1;
			}
		}

		return ret;
	}

	//type 0: head for the player, otherwise move along the current direction
	private void setVelocity( int type ) {
		// Type 0 gives the unit vector toward the player in 4096 fixed point. Type 1 gives axis
		// moves for kinds 3 and 5, and 30-degree diagonals for the others listed (3547 and 2048
		// are about 0.866 and 0.5 of 4096, so the length stays 4096). Kinds 7 and 9 keep their
		// velocity with type 1.
		int pixels = 0;
		if ( type == 0 ) {
			pixels = MathUtil.integerSqrt(GameScreen.player.posX, GameScreen.player.posY, posX, posY);
			velocityY = MathUtil.divideRound( (GameScreen.player.posY - posY)<<12, pixels );
			velocityX = MathUtil.divideRound( (GameScreen.player.posX - posX)<<12, pixels );
		} else {
			switch ( kind ) {
				case 0x3:
				case 0x5:
					switch  ( direction ) {
					case 0:
						velocityX = 0;
						velocityY = 4096;  break;
					case 1:
						velocityX = 0;
						velocityY = -4096;  break;
					case 2:
						velocityX = -4096;
						velocityY = 0;    break;
					case 3:
						velocityX = 4096;
						velocityY = 0;    break;
					default:
						break;

					}
					break;

				case 0x0:
				case 0x1:
				case 0x2:
				case 0x4:
				case 0x6:
				case 0x8:
					switch ( direction) {
					case 0:
						velocityX = 3547;
						velocityY = 2048; break;
					case 1:
						velocityX = -3547;
						velocityY = 2048; break;
					case 2:
						velocityX = 3547;
						velocityY = -2048; break;
					case 3:
						velocityX = -3547;
						velocityY = -2048;  break;
					default:
						break;
					}
					break;
			}
		}
	}

	//drops a random item at this position
	private void dropReward() {
		int itemId;
		// With no spawn table entries for the stage, the item is picked at random from
		// frameSequence. Otherwise half the drops are the task's activeItemId. The item's action
		// is its id plus 18.
		SpawnTable.getInstance();
		if ( SpawnTable.getTaskType( PlayerData.getInstance().selectedIndex ) == 0 ) {
			// Random pick from the stage's frameSequence, which must not be empty.
			itemId = GameScreen.frameSequence[ MathUtil.randomBelow( GameScreen.frameSequence.length ) ];
		} else if ( MathUtil.randomBelow(100) < 50 ) {
			itemId = PlayerData.getInstance().activeItemId;
		} else {
			itemId = GameScreen.frameSequence[ MathUtil.randomBelow( GameScreen.frameSequence.length ) ];
		}
		ItemDrop drop = new ItemDrop( "/I00", itemId+18, -1, itemId );
		// The drop is placed at the enemy's position and added to the layers.
		drop.place( posX, posY );
		GameScreen.layers.add( drop );
	}

	/**
	 * Kind 7 behaviour: keeps a set distance from the player, picks one of three attacks by
	 * cooldown, dives away when cornered, and reappears beside or across from the player.
	 */
	private void updateAlive() {
		if ( clipX <= 0 ) {
			// While dead, four effect Monsters appear within 32 pixels every third tick. After 10
			// ticks, a kill matching the active item hides the enemy and calls Director.release;
			// otherwise it stays and keeps returning here.
			if (++idleTicks % 3 == 0) {
				for(int i = 0; i < 4; ++i) {
					int x = MathUtil.randomRange(-32, 32) + posX,
					    y = MathUtil.randomRange(-32, 32) + posY;

					Sprite mon = new Monster( "/E00", 41, 1, x, y, x, y );
					GameScreen.layers.add( mon );
				}
			}

			if (idleTicks <= 10) return;
			if ( PlayerData.getInstance().activeItemId == kind ) {
				GameScreen.killCount++;

				visible = false;

				Director.release();
			}
			return;
		}

		// Here cooldowns drop by 1 per tick, so the values 200, 300 and 500 set below last that
		// many ticks.
		for (int i = 0; i < cooldowns.length; ++i)
			if (cooldowns[i] > 0)
				--cooldowns[i];

		if (poisonTimer > 0) { poisonTimer -= 100; if (poisonTimer <= 0) { poisonStacks = 0; poisonTimer = -1; } }

		switch ( animator.actionIndex ) {
			case 0x0: //keep a distance or attack
				// Within 30 pixels it flees, between 30 and 60 it uses the first ready attack in
				// the order 2, 3 and dive 5, and beyond 60 it approaches. If no attack is ready in
				// the middle band it stays in action 0.
				if ( MathUtil.integerSqrt( posX, posY, GameScreen.player.posX, GameScreen.player.posY ) <= 30 ) {
				velocityX = MathUtil.divideRound( (posX - GameScreen.player.posX)<<12, MathUtil.integerSqrt(posX, posY, GameScreen.player.posX, GameScreen.player.posY) );
				velocityY = MathUtil.divideRound( (posY - GameScreen.player.posY)<<12, MathUtil.integerSqrt(posX, posY, GameScreen.player.posX, GameScreen.player.posY) );
				animator.play( 1, -1 );
				} else if ( MathUtil.integerSqrt( posX, posY, GameScreen.player.posX, GameScreen.player.posY ) <= 60 ) {
				//choose attack based on cooldown
				if ( cooldowns[0] == 0 ) {
					animator.play( 2, 1 );
				} else if ( cooldowns[1] == 0 ) {
					animator.play( 3, 1 );
				} else if ( cooldowns[2] == 0 ) {
					animator.play( 5, 1 );
					retreating = false;
				}
				} else {
				velocityX = MathUtil.divideRound( (GameScreen.player.posX - posX)<<12, MathUtil.integerSqrt(posX, posY, GameScreen.player.posX, GameScreen.player.posY) );
				velocityY = MathUtil.divideRound( (GameScreen.player.posY - posY)<<12, MathUtil.integerSqrt(posX, posY, GameScreen.player.posX, GameScreen.player.posY) );
				animator.play( 1, -1 );
				}
				break;
			case 0x1: //move
				// Moves 10 pixels per tick along the unit velocity without a wall check, and posY
				// is kept at 80 or more.
				offsetX = MathUtil.divideRound( 10 * velocityX, 0x1000 );
				offsetY = MathUtil.divideRound( 10 * velocityY, 0x1000 );
				setPosition( posX + offsetX, posY + offsetY );
				if ( posY < 80 ) setPosition( posX, 80 );
				if ( MathUtil.integerSqrt( posX, posY, GameScreen.player.posX, GameScreen.player.posY ) < 30 ) {
				// Cornered means within 48 pixels of the left or right edge and also above y 64 or
				// within 32 of the bottom; then it dives instead of fleeing further.
				if ( posX < 48 || posX > TileMap.totalWidth - 48 ) {
					//dive away when cornered at an edge
					if ( posY < 64 || posY > TileMap.totalHeight - 32 ) {
						animator.play( 5, 1 );
						retreating = true;
						return;
					}
				}
				velocityX = MathUtil.divideRound( (posX - GameScreen.player.posX)<<12, MathUtil.integerSqrt(posX, posY, GameScreen.player.posX, GameScreen.player.posY) );
				velocityY = MathUtil.divideRound( (posY - GameScreen.player.posY)<<12, MathUtil.integerSqrt(posX, posY, GameScreen.player.posX, GameScreen.player.posY) );
				} else if ( MathUtil.integerSqrt( posX, posY, GameScreen.player.posX, GameScreen.player.posY ) < 60 ) {
				animator.play( 0, -1 );
				} else {
				velocityX = MathUtil.divideRound((GameScreen.player.posX - posX)<<12, MathUtil.integerSqrt(posX, posY, GameScreen.player.posX, GameScreen.player.posY) );
				velocityY = MathUtil.divideRound( (GameScreen.player.posY - posY)<<12, MathUtil.integerSqrt(posX, posY, GameScreen.player.posX, GameScreen.player.posY) );
				}
				break;
			case 0x2: //strike on and around the player
				// Five strike points: on the player and 48 pixels away along each axis, created
				// together when the animation ends.
				int[][] sitePlayer = {
					{GameScreen.player.posX, GameScreen.player.posY},
					{GameScreen.player.posX-48, GameScreen.player.posY},
					{GameScreen.player.posX+48, GameScreen.player.posY},
					{GameScreen.player.posX, GameScreen.player.posY-48},
					{GameScreen.player.posX, GameScreen.player.posY+48}
				};

				if (animator.finished) {
					for (int i = 0; i < sitePlayer.length; ++i) {
						Sprite mon = new Monster( "/E00", 5, 1, sitePlayer[i][0], sitePlayer[i][1], sitePlayer[i][0], sitePlayer[i][1] );
						GameScreen.layers.add( mon );
					}

					animator.play( 0, -1 );
					cooldowns[0] = 200;
				}
				break;
			case 0x3: //shoot at the player
				// The projectile starts 32 pixels above the enemy and is aimed at the player's
				// position on frame 0x1c.
				if (animator.frame == 0x1c) {
					Sprite mon = new Monster( "/E00", 37, 1, posX, posY-32, GameScreen.player.posX, GameScreen.player.posY );
					GameScreen.layers.add( mon );
				}

				if (animator.finished) {
					animator.play( 0, -1 );
					cooldowns[1] = 300;
				}
				break;
			case 0x4: //slide left and right
				// During frames 9 to 48 the enemy moves wobbleRange pixels per tick and reverses
				// every 10 ticks. wobbleTick starts at 10, so the first frame flips the direction
				// at once: an enemy placed right of the player, set to 3, turns to 2 and first
				// slides toward the player.
				if (animator.frame >= 0x9 && animator.frame <= 0x30) {
					++wobbleTick;
					if ( wobbleTick >= 10 ) { wobbleTick = 0; if ( direction == 2 ) direction = 3; else if ( direction == 3 ) direction = 2; }
					switch ( direction ) {
						case 2: setPosition(posX - (wobbleRange + 0*wobbleTick), posY); break;
						case 3: setPosition(posX + (wobbleRange + 0*wobbleTick), posY); break;
					}
				}

				if (animator.finished) {
					animator.play( 0, -1 );
					cooldowns[2] = 500;
				}
				break;
			case 0x5: //dive and reappear
				if (animator.finished) {
					animator.play( 6, 1 );

					if ( retreating ) {
						//reappear mirrored across the player
						setPosition( 2*GameScreen.player.posX - posX, 2*GameScreen.player.posY - posY );
						if ( posY < 60 ) setPosition( posX, 60 );
					} else {
						//reappear to the player's left or right
						phaseTick = 0;
						// Reappears 60 pixels above the player (y 60 if the player is above 120),
						// 80 pixels to one side. Near the left edge (x < 80) it takes the right
						// side and slides its own x. Near the right edge it takes the left side
						// and slides the distance to the edge. Otherwise a random side with a
						// 160-pixel slide.
						int py = GameScreen.player.posY < 120 ? 60 : (GameScreen.player.posY - 60);
						if ( GameScreen.player.posX < 80 )
							{ setPosition( GameScreen.player.posX+80, py ); edgeX = posX; }
						else if ( GameScreen.player.posX > TileMap.totalWidth - 80 )
							{ setPosition( GameScreen.player.posX-80, py ); edgeX = TileMap.totalWidth - posX; }
						else {
							setPosition( MathUtil.randomBelow(100)<50 ? GameScreen.player.posX-80 : GameScreen.player.posX+80, py );
							edgeX = 160;
						}
						if ( GameScreen.player.posX < posX )
							direction = 0x3;
						else
							direction = 0x2;

						wobbleTick = 10;
						// E.g. edgeX 160 gives 16 pixels per tick, so one 10-tick pass covers 160
						// pixels.
						wobbleRange = MathUtil.divideRound( edgeX, wobbleTick );
					}
				}
				break;
			case 0x6: //after reappearing
				if (animator.finished) {
					if ( retreating ) {
						// A retreat ends in action 0 to choose again. Otherwise the slide (action
						// 4) starts and an effect Monster appears 128 pixels below.
						animator.play( 0, 1 );
					} else {
						animator.play( 4, 1 );
						Sprite mon = new Monster( "/E00", 0, 1, posX, posY+128, posX, posY+128 );
						GameScreen.layers.add( mon );
					}
				}
				break;
		}

		animator.advance();
	}

	/**
	 * Kind 8 behaviour: always chasing, with two close-range attacks on separate cooldowns and an
	 * effect burst while dead.
	 */
	private void updateWander() {
		if ( clipX <= 0 ) {
			if (++idleTicks % 3 == 0) {
				for(int i = 0; i < 4; ++i) {
					int x = MathUtil.randomRange(-40, 40) + posX,
					    y = MathUtil.randomRange(-40, 40) + posY;

					Sprite mon = new Monster( "/E00", 41, 1, x, y, x, y );
					GameScreen.layers.add( mon );
				}
			}

			if (idleTicks <= 10) return;
			if ( PlayerData.getInstance().activeItemId == kind ) {
				GameScreen.killCount++;

				visible = false;

				Director.release();
			}
			return;
		}

		// cooldowns drop by 100 per tick here, so cooldowns[0] = 2000 lasts 20 ticks and
		// cooldowns[1] = 10000 lasts 100.
		for (int i = 0; i < cooldowns.length; ++i)
			if (cooldowns[i] > 0)
				cooldowns[i] -= 100;
		if (enrageTimer > 0) { enrageTimer -= 100; if (enrageTimer <= 0) { enrageTimer = 0; enrageFlag = 0; } }

		switch ( animator.actionIndex ) {
			case 0x0:
			case 0x1:
			case 0x2:
			case 0x3:
				//always chasing
				engaged = true;
				// inRange is forced true, so the roaming choice below never runs while in these
				// actions. Since engaged is also true, closeRange is a plain distance test against
				// attackRanges[8] = 48.
				inRange = true;

			closeRange = Enemy.this.inRange(attackRanges[kind]);
			if ( freezeTimer > 0 && !closeRange ) {
				freezeTimer -= 100;
				if ( freezeTimer == 0 ) {
					setClipX( maxClipX );
					attacking = false;
					engaged = true;
					inRange = true;
					closeRange = false;
					pauseTimer = 10;

					direction = chooseFacing();
					animator.play( chooseFacing(), -1 );
					setVelocity( 1 );
					return;
				}
			}
			if ( engaged ) {
				if  ( !closeRange ) {
					//face the player and walk
					direction = pickDirection();
					if ( animator.actionIndex != direction ) {
						animator.play( direction, -1 );
						setVelocity( 1 );
					}
				} else {
					//attack only when close to target
					if ( cooldowns[1] == 0 ) {
						direction = pickDirection();

						animator.play( 8 + direction, 1 );
						setVelocity( 0 );
						return;
					} else if ( cooldowns[0] == 0 ) {
						direction = pickDirection();

						animator.play( 4 + direction, 1 );
						setVelocity( 0 );
						return;
					}
				}
			}

			if ( pauseTimer > 0 ) {
				pauseTimer--;
				return;
			}
			if ( moveTimer > 0 ) --moveTimer;

			if ( moveTimer == 0 && !inRange ) {
				moveTimer = MathUtil.randomRange( 10, 20 );

				direction = MathUtil.randomBelow(0x4);
				if ( animator.actionIndex != direction ) {
					animator.play( direction, -1 );
					setVelocity( 1 );
				}
			}

			break;
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x7:
				if ( animator.finished ) {
					cooldowns[0] = 2000;
					animator.play( animator.actionIndex - 4, -1 );
					setVelocity( 1 );
				}
				break;
			case 0x8:
			case 0x9:
			case 0xa:
			case 0xb:
				//spawn hits around the enemy on set frames
				switch ( animator.frame ) {
					case 0xf: {
						Sprite mon = new Monster( "/E00", 10, 1, posX+20, posY-35, posX+20, posY-35 );
						GameScreen.layers.add( mon );
					}
					// falls through
					case 0x12:
					{
						Sprite mon = new Monster( "/E00", 10, 1, posX-20, posY+35, posX-20, posY+35 );
						GameScreen.layers.add( mon );
					}
					break;
					case 0x15:
					{
						Sprite mon = new Monster( "/E00", 10, 1, posX-20, posY-35, posX-20, posY-35 );
						GameScreen.layers.add( mon );
					}
					break;
					case 0x18:
					{
						Sprite mon = new Monster( "/E00", 10, 1, posX+20, posY+35, posX+20, posY+35 );
						GameScreen.layers.add( mon );
					}
					break;
					case 0x1b:
					{
						int x = posX + MathUtil.randomBelow(41) * ( MathUtil.randomBelow(100)<50 ? -1 : 1 );
						int y = posY + MathUtil.randomBelow(33) * ( MathUtil.randomBelow(100)<50 ? -1 : 1 );
						Sprite mon = new Monster( "/E00", 10, 1, x, y, x, y );
						GameScreen.layers.add( mon );
					}
					break;
					default:
						break;
				}
				if ( animator.finished ) {
					cooldowns[1] = 10000;
					// Attack actions 8–11 go back to walk actions 0–3 of the same direction.
					animator.play( animator.actionIndex - 8, -1 );
					setVelocity( 1 );
				}
				break;
			case 0xc:
				if ( animator.finished ) {
					animator.play( 13, -1 );
				}
			break;
		}

		animator.advance();
	}

	/**
	 * Kind 9 behaviour: drives the body and the separate head sprite (frame 0x9c41) together, and
	 * picks an attack phase from where the player stands.
	 */
	private void updateBoss() {
		//head part: nothing to do here
		if ( frame == 0x9c41 ) return;
		//spawned parts play once and leave
		if ( frame == 0x9c42 || frame == 0x9c43 ) { animator.advance(); if (animator.finished) {reset(); GameScreen.layers.removeElement(this);} return; }

		// Death effects appear up to 60 pixels to either side and 10 to 60 pixels above. A kill
		// matching the active item also hides the head.
		if ( clipX <= 0 ) {
			if (++idleTicks % 3 == 0) {
				for(int i = 0; i < 4; ++i) {
					int x = MathUtil.randomRange(-60, 60) + posX,
					    y = MathUtil.randomRange(-60, -10) + posY;

					Sprite mon = new Monster( "/E00", 41, 1, x, y, x, y );
					GameScreen.layers.add( mon );
				}
			}

			if (idleTicks <= 10) return;
			if ( PlayerData.getInstance().activeItemId == kind ) {
				GameScreen.killCount++;

				visible = false;
				Sprite spirit;
				if ((spirit = GameScreen.layers.find( 0x9c41 )) != null)
					spirit.visible = false;

				Director.release();
			}
			return;
		}

		if (poisonTimer > 0) { poisonTimer -= 100; if (poisonTimer <= 0) { poisonStacks = 0; poisonTimer = -1; } }

		// The player is kept at y 135 or lower on the screen.
		if ( GameScreen.player.posY < 135 ) GameScreen.player.setY( 135 );

		// The head is looked up every tick and is used without a null check in the actions below.
		Sprite head = GameScreen.layers.find(0x9c41);
		switch ( animator.actionIndex ) {
			case 0x0:
				// freezeTimer is a phase counter here. It rises on each frame 13, and at 2 a phase
				// is chosen. The next frame 6 (phases 1, 3) or frame 13 (phases 2, 4) then raises
				// it to 3 and starts the phase action on the body and phase + 7 on the head. The
				// break skips the shake code for that tick.
				if (freezeTimer == 2) {
					if (phase == 1 && animator.frame == 6) {
						++freezeTimer;
						animator.play( phase, 1 );
						head.animator.play( phase+7, 1 );

						// Phases 1 and 2 also spawn a one-shot part from "/F09". Its level is
						// never set, so it keeps the default 0 and its contact damage is boxX
						// unscaled: 120–200 in state 3, otherwise 400–600.
						Sprite mon = new Enemy( "/F09", 14, 1 );
						mon.setPosition( posX, posY );
						mon.speed = 15;
						mon.frame = 0x9c42;
						if ( GameScreen.state == 3 )
							mon.boxX = MathUtil.randomRange( 120, 200 );
						else
							mon.boxX = MathUtil.randomRange( 400, 600 );
						GameScreen.layers.add( mon );
						break;
					} else if (phase == 2 && animator.frame == 13) {
						++freezeTimer;
						animator.play( phase, 1 );
						head.animator.play( phase+7, 1 );

						Sprite mon = new Enemy( "/F09", 15, 1 );
						mon.setPosition( posX, posY );
						mon.speed = 15;
						mon.frame = 0x9c43;
						if ( GameScreen.state == 3 )
							mon.boxX = MathUtil.randomRange( 120, 200 );
						else
							mon.boxX = MathUtil.randomRange( 400, 600 );
						GameScreen.layers.add( mon );
						break;
					} else if (phase == 3 && animator.frame == 6) {
						++freezeTimer;
						animator.play( phase, 1 );
						head.animator.play( phase+7, 1 );
						break;
					} else if (phase == 4 && animator.frame == 13) {
						++freezeTimer;
						animator.play( phase, 1 );
						head.animator.play( phase+7, 1 );
						break;
					}
				}

				// Frames 6 and 13 push the player up 21 pixels, shake the screen and step
				// titleFrame to its next action, going back to 0 after the last one.
				if ( animator.frame == 6 || animator.frame == 13 ) {
					GameScreen.player.setY( GameScreen.player.posY-21 );
					GameScreen.game.setShake( 1 );
					GameScreen.titleFrame.play( (GameScreen.titleFrame.actionIndex+1 < GameScreen.titleFrame.data.actions.length) ? GameScreen.titleFrame.actionIndex+1 : 0, -1 );
				}
				if (animator.frame == 13) {
					freezeTimer++;
					if ( freezeTimer == 2 ) {
						//phase by the screen quarter the player is in
						phase = (GameScreen.player.posY <= (ScreenSize.height>>1) ?
						 (GameScreen.player.posX >= (ScreenSize.width>>1) ?
						  2 : 1) :
						  (GameScreen.player.posX >= (ScreenSize.width>>1) ?
						   4 : 3));
					}

					// After an attack, freezeTimer is 3, so the next frame 13 raises it to 4 and
					// this resets it to 0, which starts a new two-beat count.
					if (freezeTimer >= 3) freezeTimer = 0;
				}
				break;
			case 0x1:
				if (animator.frame == 10) GameScreen.game.setShake( 1 );
				if ( animator.finished ) {
					// Returning to action 0 at frame 10 (or 3 in the other actions) resumes the
					// cycle mid-way. The head jumps to the same frame of action 7 so the two stay
					// aligned.
					animator.play( 0, -1 );
					animator.frame = 10;
					head.animator.play( 7, -1 );
					head.animator.frame = 10;
				}
				break;
			case 0x2:
				if (animator.frame == 10) GameScreen.game.setShake( 1 );
				if ( animator.finished ) {
					animator.play( 0, -1 );
					animator.frame = 3;
					head.animator.play( 7, -1 );
					head.animator.frame = 3;
				}
				break;
			case 0x3:
				if (animator.frame == 12) {
					int targetX, targetY, actionidx = 20;
					targetX = GameScreen.player.posX; targetY = GameScreen.player.posY;

					// The projectile action depends on where the player is: 23 if more than 32
					// pixels left, 24 if more than 32 right, otherwise 20. E.g. body x 120 and
					// player x 60 gives 23.
					if ( posX - targetX > 32 )
						actionidx = 23;
					else if ( posX - targetX < -32 )
						actionidx = 24;

					Sprite mon = new Monster( "/E00", actionidx, -1, posX, posY - 48, targetX, targetY );
					GameScreen.layers.add( mon );
				}
				if ( animator.finished ) {
					animator.play( 0, -1 );
					animator.frame = 10;
					head.animator.play( 7, -1 );
					head.animator.frame = 10;
				}
				break;
			case 0x4:
				if (animator.frame == 12) {
					int targetX, targetY, actionidx = 20;
					targetX = GameScreen.player.posX; targetY = GameScreen.player.posY;

					if ( posX - targetX > 32 )
						actionidx = 23;
					else if ( posX - targetX < -32 )
						actionidx = 24;

					Sprite mon = new Monster( "/E00", actionidx, -1, posX, posY - 48, targetX, targetY );
					GameScreen.layers.add( mon );
				}
				if ( animator.finished ) {
					animator.play( 0, -1 );
					animator.frame = 10;
					head.animator.play( 7, -1 );
					head.animator.frame = 10;
				}
				break;
			case 0x5:
				if ( animator.finished ) {
					animator.play( 0, -1 );
					animator.frame = 3;
					head.animator.play( 7, -1 );
					head.animator.frame = 3;
				}
				break;
			case 0x6:
				if ( animator.finished ) {
					animator.play( 0, -1 );
					animator.frame = 3;
					head.animator.play( 7, -1 );
					head.animator.frame = 3;
				}
				break;
		}

		// Body and head advance in the same tick so their frame numbers stay in step.
		animator.advance();
		head.animator.advance();
	}
}
