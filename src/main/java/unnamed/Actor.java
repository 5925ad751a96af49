/*
 * Runs the behaviour of one enemy sprite each game tick. The constructor turns the loaded file
 * name into an enemyType from 0 to 9. initStats must run first, because it fills health, damage
 * and depth from unitStats. update then applies movement from moveTable (for every type except 7
 * and 9) and contact damage against the first Player2 in GameScene.sprites. It then runs a state
 * machine keyed on the current animation number, or hands types 7, 8 and 9 to updateWanderer,
 * updateSwarm and updateBoss. Fields such as energy, hunting, playerSighted and the timers carry
 * that state from one tick to the next. On death the actor drops an item, credits the player
 * through setDepth, and removes itself from GameScene.sprites.
 */
package unnamed;

public final class Actor extends Sprite2 {
   /**
    * Ticks until the next random wander decision. It is reloaded with randomRange(10, 20) when it
    * reaches 0 while no player is sighted.
    */
   private int idleTimer = 0;
   /**
    * Set when a hurt animation ends with the actor still alive, so hunting becomes true on the
    * next tick whatever the detection result. It is cleared only when the energy countdown reaches
    * 0.
    */
   private boolean attacking = false;
   /**
    * Holds last tick's isInRange(detectRanges) result. hunting is derived from this old value
    * before it is refreshed, so hunting lags detection by one tick.
    */
   private boolean playerSighted = false;
   /**
    * True when the player is also within chaseRanges. It is evaluated only while sighted, and
    * inside this range the actor stops walking and attacks.
    */
   private boolean playerInRange = false;
   /**
    * Besides steering toward the player, this flag makes isInRange drop its facing test and use
    * plain distance, so a hunting actor cannot lose the player by turning away.
    */
   private boolean hunting = false;
   /**
    * For types 0–6 and 8 this is a give-up countdown. It is set to 10000 after an attack or hurt
    * and drops 100 per tick while the player is outside chase range, so the actor gives up after
    * 100 such ticks. updateBoss reuses it as a beat counter from 0 to 3.
    */
   public int energy = 0;
   /**
    * Ticks for which the wander logic is skipped after giving up (set to 10). The returns that
    * consume it also skip the animation frame advance.
    */
   private int pauseTimer = 0;
   public int hitFlash = 0;
   /**
    * -1 means inactive. While positive, updateWanderer and updateBoss lower it by 100 per tick;
    * when it drops to 0 or below, hitFlash is cleared and the value returns to -1.
    */
   public int hurtTimer = -1;
   /**
    * Per-attack countdowns. updateWanderer lowers them by 1 per tick and updateSwarm by 100 per
    * tick. An attack is only chosen when its slot is exactly 0.
    */
   private int[] attackCooldowns = new int[4];
   /**
    * Horizontal distance the type-7 dash should cover. It is divided by stepCount to give
    * stepSize.
    */
   private int patrolX;
   private int stepSize;
   private int stepCount;
   private int idleSteps;
   public boolean retreating = false;
   /**
    * Boss attack pattern 1–4, chosen in updateBoss from the screen quadrant the player stands in.
    */
   private int scriptPhase;
   /**
    * attackDelay ticks applied after an attack animation finishes, indexed by enemyType.
    */
   private static int[] recoverFrames = new int[]{20, 20, 20, 20, 20, 20, 20, 20, 20, 20};
   /**
    * Detection distance per enemyType, passed to isInRange. It is public, so other code may read
    * it.
    */
   public static int[] detectRanges = new int[]{80, 80, 120, 80, 80, 120, 80, 160, 1000, 100};
   /**
    * Attack distance per enemyType. It must stay below the matching detectRanges entry for the
    * walk-then-attack sequence to occur.
    */
   private static int[] chaseRanges = new int[]{32, 32, 80, 32, 32, 80, 32, 120, 48, 80};
   /**
    * One row per enemyType. Column 0 seeds clipX, column 1 becomes originX (the contact-damage
    * base), column 2 goes to setDepth and column 9 becomes anchorY.
    */
   private static final int[][] unitStats = new int[][]{
      {300, 10, 5, 30, 50, 50, 100, 0, 0, 20},
      {350, 10, 5, 30, 50, 50, 100, 0, 0, 20},
      {500, 15, 8, 30, 50, 50, 100, 0, 0, 20},
      {600, 25, 15, 30, 50, 50, 100, 0, 0, 20},
      {800, 50, 12, 30, 50, 50, 100, 0, 0, 20},
      {1000, 75, 20, 30, 50, 50, 100, 0, 0, 20},
      {4000, 100, 25, 50, 50, 50, 100, 0, 0, 20},
      {25000, 100, 500, 50, 50, 50, 100, 0, 0, 20},
      {50000, 150, 5, 50, 50, 50, 100, 0, 0, 20},
      {100000, 200, 5, 50, 50, 50, 100, 0, 0, 20}
   };
   /**
    * Movement factor indexed as [enemyType][animation >> 2][frameIndex], so animations 4–7 share
    * row 1 and 8–11 share row 2. Every frame index an animation reaches must exist in its row. The
    * rows for types 7 and 9 are empty because update never reads them. Example: factor 12 with
    * velocityX 3547 gives divideRounded(42564, 4096), about 10 pixels.
    */
   private static int[][][] moveTable = new int[][][]{
      {{0, 0, 0}, {0, 0, 8}, {0, 0, 12, 6, 0, 2, 0}, {0, 10, 4, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 2, 4}, {0, 0, 0, 0, 0, 0, 3}, {0, 16, 12, 8, 4, 4, 4, 4, 0}},
      {{0, 0}, {0, 0, 4, 4}, {0, 0, 12, 6, 0, 0}, {0, 10, 4, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 2, 4}, {0, 0, 0, 0, 0, 0, 3}, {0, 16, 12, 8, 4, 4, 4, 4, 0}},
      {{0, 0, 0}, {0, 4, 4, 4}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 10, 4, 4, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 2, 4}, {0, 0, 0, 0, 0, 0, 3}, {0, 16, 12, 8, 4, 4, 4, 4, 0, 0}},
      {{0, 0, 0, 0}, {4, 4, 4, 4}, {0, 0, 0, 4, 6, 16, 8, 0, 0, 0}, {2, 8, 6, 4, 0, 0, 0, 0}, {2, 8, 6, 4, 0, 0, 0, 0}, {2, 8, 6, 4, 0, 0, 0, 0}, {4, 10, 8, 4, 4, 4, 4}},
      {{0, 0}, {4, 4, 4, 4}, {0, 0, 0, 4, 8, 0, 0, 0, 0, 0}, {2, 10, 4, 2, 0, 0}, {0, 0, 0, 0, 3, 5}, {0, 0, 0, 0, 3, 3}, {12, 10, 8, 4, 0, 0}},
      {{0, 0, 0, 0}, {4, 4, 4, 4}, {0, 0, 0, 0, 0, 0, 0, 0}, {2, 10, 4, 2, 0, 0}, {2, 10, 4, 2, 0, 0}, {2, 10, 4, 2, 0, 0}, {16, 12, 8, 4, 0, 0}},
      {{0, 0, 0, 0}, {0, 0, 3, 3, 3, 3, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 4}, {0, 0, 0, 4}, {0, 0, 0, 4}, {0, 0, 0, 6}},
      new int[0][],
      {{0, 0, 3, 3, 3, 3, 0, 0}, {0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0, 0, 0}},
      new int[0][]
   };
   /**
    * Counts ticks since health reached 0 for types 7–9. Every third tick spawns four effect
    * sprites, and from tick 11 the actor is hidden if it is the level's target type.
    */
   private int deathTimer = 0;
   /**
    * Cleared when rageMeter runs out in updateSwarm.
    */
   private int rageBonus = 0;
   /**
    * Starts at 10000 and loses 100 per tick in updateSwarm, so it empties after 100 ticks.
    */
   private int rageMeter = 10000;

   /**
    * Derives enemyType from the last path segment, without a ".bin" suffix. For example "/F09"
    * gives "F09" and type 9, and "/dir/F03.bin" gives "F03" and type 3. A null path or any
    * unlisted name gives type 0.
    */
   public Actor(String path, int imageIndex, int mode) {
      super(path, imageIndex, mode);
      int type = 0;
      if (path != null) {
         // lastIndexOf returns -1 when there is no '/', so adding 1 keeps the whole string.
         String name = path.substring(path.lastIndexOf('/') + 1);
         if (name.endsWith(".bin")) {
            name = name.substring(0, name.lastIndexOf('.'));
         }

         switch (name) {
            case "F01":
               type = 1;
               break;
            case "F02":
               type = 2;
               break;
            case "F03":
               type = 3;
               break;
            case "F04":
               type = 4;
               break;
            case "F05":
               type = 5;
               break;
            case "F06":
               type = 6;
               break;
            case "F07":
               type = 7;
               break;
            case "F08":
               type = 8;
               break;
            case "F09":
               type = 9;
               break;
            default:
               type = 0;
         }
      }

      this.enemyType = type;
   }

   /**
    * After initStats (scale 1, rotation 50, anchorY from column 9, which is 20 in every row) this
    * yields 1 * 50 + 20 = 70.
    */
   public final int computeAttack() {
      return this.scale * this.rotation + this.anchorY;
   }

   /**
    * Must be called before update, since update relies on the health and damage values set here.
    * scale is fixed to 1, so the scale-based bonuses below are always the level-1 amounts.
    */
   public final void initStats(int x, int y, int state) {
      this.setPosition(x, y);
      super.state = state;
      super.scale = 1;
      // A type-9 actor in GameScene.state 4 gets a fixed 10000 base instead of the table value.
      if (this.enemyType == 9 && GameScene.state == 4) {
         this.clipX = 10000;
      } else {
         this.clipX = unitStats[this.enemyType][0];
      }

      // Maximum health grows 5% per scale level, truncated. Type 0 at scale 1 gives 300 * 105 /
      // 100 = 315. clampY holds the current health: damage is subtracted from it and a value of 0
      // or less triggers the death branches.
      this.maxY = this.clipX * (100 + (super.scale * 5)) / 100;
      this.setClampY(this.maxY);
      super.alpha = 100;
      this.maxX = 100;
      this.setClampX(this.maxX);
      super.originX = unitStats[this.enemyType][1];
      super.originY = 15;
      this.anchorY = unitStats[this.enemyType][9];
      this.setDepth(unitStats[this.enemyType][2]);
      super.rotation = 50;
   }

   /**
    * Called once per tick. The order is table movement, contact damage, attackDelay countdown,
    * then the per-type state machine.
    */
   public final void update() {
      // A paused actor neither moves, deals damage nor advances its animation.
      if (!super.paused) {
         // Types 7 and 9 position themselves in their own update methods, and their moveTable rows
         // are empty.
         if (this.enemyType != 7 && this.enemyType != 9) {
            int factor = moveTable[this.enemyType][super.animation.getAnimation() >> 2][super.animation.getFrameIndex()];
            // Velocities are 12-bit fixed point, with 4096 as one unit, so dx is the table factor
            // scaled by the velocity's x component.
            super.dx = MathUtil.divideRounded(factor * super.velocityX, 4096);
            super.dy = MathUtil.divideRounded(factor * super.velocityY, 4096);
            // The step is skipped whole, not slid along walls, when the map blocks the new
            // collision boxes or any StaticSprite overlaps the actor.
            if (!this.isBlocked(super.posX + super.dx, super.posY + super.dy) && !this.touchingTrap()) {
               this.setPosition(super.posX + super.dx, super.posY + super.dy);
            }
         }

         ListNode collisionNode = GameScene.sprites.activeList.head;

         // only the first player entity in the list is checked
         while (collisionNode != null) {
            if (collisionNode.collider instanceof Player2) {
               Player2 player = (Player2)collisionNode.collider;
               // Damage applies only if playerHit reports contact and the Player2's clampY is
               // still positive. Its alive flag is also tested.
               if (!player.alive && player.clampY > 0 && this.playerHit(player)) {
                  // Contact damage is originX plus 3% per scale level, truncated. Type 0 gives 10
                  // * 103 / 100 = 10 and type 6 gives 100 * 103 / 100 = 103.
                  int damage = this.originX * (100 + (this.scale * 3)) / 100;
                  Rect bounds = player.animation.getBounds();
                  // The damage number is centred above the player's head by subtracting half the
                  // bounding width and the full height.
                  FloatingText.add(new FloatingText(1, player.posX - (bounds.width >> 1), player.posY - bounds.height, damage));
                  player.setClampY(player.clampY - damage);
                  // Knockback direction and facing are written to GameScene.player, while health
                  // and animation above use the Player2 found in the list.
                  Sprite2 target = GameScene.player;
                  int distance = MathUtil.distance(target.posX, target.posY, this.posX, this.posY);
                  if (distance > 0) {
                     // Builds the unit vector from actor to player in 12-bit fixed point. An
                     // offset of (30, 40) at distance 50 gives about (2458, 3277).
                     target.velocityX = MathUtil.divideRounded(target.posX - this.posX << 12, distance);
                     target.velocityY = MathUtil.divideRounded(target.posY - this.posY << 12, distance);
                     int offsetX = target.posX - this.posX;
                     int offsetY = target.posY - this.posY;
                     // Faces the player along the dominant axis. On an exact diagonal the vertical
                     // test wins because it runs first.
                     if (Math.abs(offsetX) <= Math.abs(offsetY)) {
                        target.direction = target.posY >= this.posY ? 1 : 0;
                     } else if (Math.abs(offsetY) <= Math.abs(offsetX)) {
                        target.direction = target.posX >= this.posX ? 2 : 3;
                     }
                  } else {
                     // At distance 0 no direction can be computed, so the new facing is taken from
                     // the actor's own facing. Types 7–9 leave it unchanged.
                     switch (this.enemyType) {
                        // These types push the player one of two ways, chosen by randomBelow(36) <
                        // 18.
                        case 0, 1, 2, 4, 6 -> {
                           switch (this.direction) {
                              case 0 -> target.direction = MathUtil.randomBelow(36) < 18 ? 2 : 1;
                              case 1 -> target.direction = MathUtil.randomBelow(36) < 18 ? 3 : 1;
                              case 2 -> target.direction = MathUtil.randomBelow(36) < 18 ? 2 : 0;
                              case 3 -> target.direction = MathUtil.randomBelow(36) < 18 ? 3 : 0;
                           }
                        }
                        // These types push the player in the direction opposite to the actor's own
                        // facing.
                        case 3, 5 -> {
                           switch (this.direction) {
                              case 0 -> target.direction = 1;
                              case 1 -> target.direction = 0;
                              case 2 -> target.direction = 3;
                              case 3 -> target.direction = 2;
                           }
                        }
                     }

                     // Turns the facing into an axis-aligned unit velocity: 0 is +y, 1 is -y, 2 is
                     // -x and 3 is +x.
                     switch (target.direction) {
                        case 0 -> {
                           target.velocityX = 0;
                           target.velocityY = 4096;
                        }
                        case 1 -> {
                           target.velocityX = 0;
                           target.velocityY = -4096;
                        }
                        case 2 -> {
                           target.velocityX = -4096;
                           target.velocityY = 0;
                        }
                        case 3 -> {
                           target.velocityX = 4096;
                           target.velocityY = 0;
                        }
                        default -> {
                        }
                     }
                  }

                  // A lethal hit plays the 12+direction animation. Otherwise cooldown grows 50 per
                  // hit, so from 0 the first two hits give 50 and 100 and play 8+direction. The
                  // third reaches 150, resets the counters and plays 12+direction.
                  if (player.clampY <= 0) {
                     player.animation.play(12 + player.direction, 1);
                  } else {
                     player.cooldown += 50;
                     if (player.cooldown >= 150) {
                        player.cooldown = 0;
                        player.tickCounter = 0;
                        player.animation.play(12 + player.direction, 1);
                     } else {
                        player.animation.play(8 + player.direction, 1);
                     }
                  }
               }
               break;
            }

            collisionNode = collisionNode.next;
         }

         // Attacks for types 0–6 start only when this is 0.
         if (this.attackDelay > 0) {
            this.attackDelay--;
         }

         switch (this.enemyType) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 6:
               // Animations 0–3 are played without movement, 4–7 with setVelocity(1), 8–11 as
               // one-shot attacks and 12–27 as one-shot hurt or death clips.
               switch (this.animation.getAnimation()) {
                  case 0, 1, 2, 3, 4, 5, 6, 7 -> {
                     // Uses last tick's playerSighted, before it is refreshed below.
                     if (this.playerSighted || this.attacking) {
                        this.hunting = true;
                     } else {
                        this.hunting = false;
                     }

                     this.playerSighted = this.isInRange(detectRanges[this.enemyType]);
                     if (this.playerSighted) {
                        this.playerInRange = this.isInRange(chaseRanges[this.enemyType]);
                     } else {
                        this.playerInRange = false;
                     }

                     // The exact == 0 test relies on energy only ever holding multiples of 100,
                     // which the values 10000 and 100 guarantee. On give-up the actor regains full
                     // health, forgets the player, pauses 10 ticks and walks off in the direction
                     // chooseDirection picks.
                     if (this.energy > 0 && !this.playerInRange) {
                        this.energy -= 100;
                        if (this.energy == 0) {
                           this.setClampY(this.maxY);
                           this.attacking = false;
                           this.hunting = false;
                           this.playerSighted = false;
                           this.playerInRange = false;
                           this.pauseTimer = 10;
                           this.direction = this.chooseDirection();
                           this.animation.play(4 + this.direction, -1);
                           this.setVelocity(1);
                           return;
                        }
                     }

                     // Outside chase range the actor walks toward the player, restarting the walk
                     // only when the facing changes. Inside range and with attackDelay at 0, it
                     // plays the one-shot attack aimed straight at the player, and moveTable row 2
                     // supplies the lunge distances.
                     if (this.hunting) {
                        if (!this.playerInRange) {
                           this.direction = this.directionToPlayer();
                           if (this.animation.getAnimation() != 4 + this.direction) {
                              this.animation.play(4 + this.direction, -1);
                              this.setVelocity(1);
                           }
                        } else if (this.attackDelay == 0) {
                           this.direction = this.directionToPlayer();
                           this.animation.play(8 + this.direction, 1);
                           this.setVelocity(0);
                           return;
                        }
                     }

                     // pauseTimer blocks only wandering. The give-up and hunting checks above
                     // still run each tick.
                     if (this.pauseTimer > 0) {
                        this.pauseTimer--;
                        return;
                     }

                     if (this.idleTimer > 0) {
                        this.idleTimer--;
                     }

                     // While unsighted, every 10–20 ticks the actor either turns in place to a
                     // random facing (when randomBelow(100) < 50) or starts walking in its current
                     // facing.
                     if (this.idleTimer == 0 && !this.playerSighted) {
                        this.idleTimer = MathUtil.randomRange(10, 20);
                        if (MathUtil.randomBelow(100) < 50) {
                           this.direction = MathUtil.randomBelow(4);
                           if (this.animation.getAnimation() != this.direction) {
                              this.animation.play(this.direction, -1);
                           }
                        } else if (this.animation.getAnimation() != 4 + this.direction) {
                           this.animation.play(4 + this.direction, -1);
                           this.setVelocity(1);
                        }
                     }
                  }
                  // When the attack ends, the give-up countdown restarts at 10000 and attackDelay
                  // is set from recoverFrames. Subtracting 4 maps attack 8+d back to walk 4+d in
                  // the same facing.
                  case 8, 9, 10, 11 -> {
                     if (this.animation.isFinished()) {
                        this.energy = 10000;
                        this.attackDelay = recoverFrames[this.enemyType];
                        this.animation.play(this.animation.getAnimation() - 4, -1);
                        this.setVelocity(1);
                     }
                  }
                  case 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 -> {
                     if (this.animation.isFinished()) {
                        // Death runs only once the hurt clip has finished, so the final hit still
                        // plays out.
                        if (this.clampY <= 0) {
                           this.dropItem();
                           // When GameScene.purchased is set, the gain passed to setDepth is
                           // doubled by the shift; a computeXp of 15 adds 30 instead of 15.
                           if (GameScene.purchased) {
                              FloatingText.add(new FloatingText(3, GameScene.player.posX, GameScene.player.posY - GameScene.player.animation.getBounds().height, "经验+" + GameScene.player.computeXp() + "x2"));
                              GameScene.player.levelUpPending = true;
                              GameScene.player.setDepth(GameScene.player.depth + (GameScene.player.computeXp() << 1));
                           } else {
                              FloatingText.add(new FloatingText(3, GameScene.player.posX, GameScene.player.posY - GameScene.player.animation.getBounds().height, "经验+" + GameScene.player.computeXp()));
                              GameScene.player.levelUpPending = true;
                              GameScene.player.setDepth(GameScene.player.depth + GameScene.player.computeXp());
                           }
                           // stageScore counts kills of the level's target enemy type only.
                           if (GameScene.level.activeItemId == this.enemyType) {
                              GameScene.stageScore++;
                           }

                           // Every kill raises hitCount, spawns Boss sprite 9 at the death point,
                           // releases and unregisters this actor, and appends 4000 to
                           // GameScene.cooldowns.
                           GameScene.hitCount++;
                           GameScene.sprites.addEntity(new Boss("/E00", 9, 1, this.posX, this.posY, this.posX, this.posY));
                           this.release();
                           GameScene.sprites.removeEntity(this);
                           GameScene.cooldowns.addElement(new Integer(4000));
                        } else {
                           // A survived hit puts the actor into hunting on the next tick, even if
                           // the player is out of detection range, and restarts the give-up
                           // countdown.
                           this.attacking = true;
                           this.animation.play(this.direction, -1);
                           this.energy = 10000;
                        }
                     }
                     break;
                  }
                  default -> {
                     break;
                  }
               }

               // Advances the animation once per tick. The early returns above skip it, so a
               // 10-tick pause also freezes the current frame.
               this.animation.updateFrame();
               break;
            // The ranged types share the melee state machine, with the two additions marked below.
            case 2:
            case 5:
               switch (this.animation.getAnimation()) {
                  case 0, 1, 2, 3, 4, 5, 6, 7 -> {
                     if (this.playerSighted || this.attacking) {
                        this.hunting = true;
                     } else {
                        this.hunting = false;
                     }

                     this.playerSighted = this.isInRange(detectRanges[this.enemyType]);
                     if (this.playerSighted) {
                        this.playerInRange = this.isInRange(chaseRanges[this.enemyType]);
                     } else {
                        this.playerInRange = false;
                     }

                     if (this.energy > 0 && !this.playerInRange) {
                        this.energy -= 100;
                        if (this.energy == 0) {
                           this.setClampY(this.maxY);
                           this.attacking = false;
                           this.hunting = false;
                           this.playerSighted = false;
                           this.playerInRange = false;
                           this.pauseTimer = 10;
                           this.direction = this.chooseDirection();
                           this.animation.play(4 + this.direction, -1);
                           this.setVelocity(1);
                           return;
                        }
                     }

                     if (this.hunting) {
                        if (!this.playerInRange) {
                           this.direction = this.directionToPlayer();
                           if (this.animation.getAnimation() != 4 + this.direction) {
                              this.animation.play(4 + this.direction, -1);
                              this.setVelocity(1);
                           }
                        } else if (this.attackDelay == 0) {
                           this.direction = this.directionToPlayer();
                           this.animation.play(8 + this.direction, 1);
                           this.setVelocity(0);
                           return;
                        } else if (this.attackDelay > 0) {
                           this.direction = this.directionToPlayer();
                           if (this.animation.getAnimation() != 4 + this.direction) {
                              this.animation.play(4 + this.direction, -1);
                              this.velocityX = 0;
                              this.velocityY = 0;
                           }
                        }
                     }

                     if (this.pauseTimer > 0) {
                        this.pauseTimer--;
                        return;
                     }

                     if (this.idleTimer > 0) {
                        this.idleTimer--;
                     }

                     if (this.idleTimer == 0 && !this.playerSighted) {
                        this.idleTimer = MathUtil.randomRange(10, 20);
                        if (MathUtil.randomBelow(100) < 50) {
                           this.direction = MathUtil.randomBelow(4);
                           if (this.animation.getAnimation() != this.direction) {
                              this.animation.play(this.direction, -1);
                           }
                        } else if (this.animation.getAnimation() != 4 + this.direction) {
                           this.animation.play(4 + this.direction, -1);
                           this.setVelocity(1);
                        }
                     }
                  }
                  case 8, 9, 10, 11 -> {
                     // ranged types fire a projectile on a fixed attack frame
                     if (this.enemyType == 5 && this.animation.getFrameIndex() == 4) {
                        // Muzzle offsets per facing: 8 pixels right for facings 0 and 2, 8 left
                        // for 1 and 3, and 32 up for all. The projectile is aimed at where the
                        // player stands at the moment it is fired.
                        int[][] muzzleOffsets = new int[][]{{8, -32}, {-8, -32}, {8, -32}, {-8, -32}};
                        GameScene.sprites.addEntity(new Boss("/E00", 36, -1, this.posX + muzzleOffsets[this.direction][0], this.posY + muzzleOffsets[this.direction][1], GameScene.player.posX, GameScene.player.posY));
                     } else if (this.enemyType == 2 && this.animation.getFrameIndex() == 8) {
                        int[][] muzzleOffsets = new int[][]{{8, -32}, {-8, -32}, {8, -32}, {-8, -32}};
                        GameScene.sprites.addEntity(new Boss("/E00", 36, -1, this.posX + muzzleOffsets[this.direction][0], this.posY + muzzleOffsets[this.direction][1], GameScene.player.posX, GameScene.player.posY));
                     }

                     // Ranged attack recovery works the same way as the melee case.
                     if (this.animation.isFinished()) {
                        this.energy = 10000;
                        this.attackDelay = recoverFrames[this.enemyType];
                        this.animation.play(this.animation.getAnimation() - 4, -1);
                        this.setVelocity(1);
                     }
                     break;
                  }
                  // Same death and survival handling as the melee types; only the text label
                  // differs.
                  case 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27 -> {
                     if (this.animation.isFinished()) {
                        if (this.clampY <= 0) {
                           this.dropItem();
                           if (GameScene.purchased) {
                              FloatingText.add(new FloatingText(3, GameScene.player.posX, GameScene.player.posY - GameScene.player.animation.getBounds().height, "获得经验:" + GameScene.player.computeXp() + "x2"));
                              GameScene.player.levelUpPending = true;
                              GameScene.player.setDepth(GameScene.player.depth + (GameScene.player.computeXp() << 1));
                           } else {
                              FloatingText.add(new FloatingText(3, GameScene.player.posX, GameScene.player.posY - GameScene.player.animation.getBounds().height, "获得经验:" + GameScene.player.computeXp()));
                              GameScene.player.levelUpPending = true;
                              GameScene.player.setDepth(GameScene.player.depth + GameScene.player.computeXp());
                           }
                           if (GameScene.level.activeItemId == this.enemyType) {
                              GameScene.stageScore++;
                           }

                           GameScene.hitCount++;
                           GameScene.sprites.addEntity(new Boss("/E00", 9, 1, this.posX, this.posY, this.posX, this.posY));
                           this.release();
                           GameScene.sprites.removeEntity(this);
                           GameScene.cooldowns.addElement(new Integer(4000));
                        } else {
                           this.attacking = true;
                           this.animation.play(this.direction, -1);
                           this.energy = 10000;
                        }
                     }
                     break;
                  }
                  default -> {
                     break;
                  }
               }

               this.animation.updateFrame();
               break;
            // Types 7–9 advance their own animations inside these methods.
            case 7:
               this.updateWanderer();
               break;
            case 8:
               this.updateSwarm();
               break;
            case 9:
               this.updateBoss();
               break;
         }
      }
   }

   /**
    * Takes the image index from slot 0 of the current sequence frame and tests each of that
    * frame's collision boxes, stored as x, y, width, height relative to the sprite, at the
    * candidate position. A frame without boxes never blocks.
    */
   public final boolean isBlocked(int x, int y) {
      int frame = super.animation.getFrames().sequences[super.animation.getAnimation()][super.animation.getFrameIndex()][0];
      if (super.animation.getFrames().collisionBoxes[frame] != null) {
         for (int j = 0; j < super.animation.getFrames().collisionBoxes[frame].length; j++) {
            if (GameScene.map
               .collides(new Rect(super.animation.getFrames().collisionBoxes[frame][j][0] + x, super.animation.getFrames().collisionBoxes[frame][j][1] + y, super.animation.getFrames().collisionBoxes[frame][j][2], super.animation.getFrames().collisionBoxes[frame][j][3]))) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Scans the whole active list. Any StaticSprite reporting a collision with this actor counts.
    */
   public final boolean touchingTrap() {
      NodeList activeList = GameScene.sprites.activeList;

      for (ListNode node = activeList.head; node != null; node = node.next) {
         if (node.collider instanceof StaticSprite) {
            if (node.collider.collides(this)) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * A hunting actor sees the player anywhere within range. Otherwise the player must be within
    * range and inside the view area for its type, and distance 0 always counts as seen.
    */
   private boolean isInRange(int range) {
      if (this.hunting) {
         return MathUtil.distance(GameScene.player.posX, GameScene.player.posY, this.posX, this.posY) <= range;
      }

      int distToPlayer = MathUtil.distance(GameScene.player.posX, GameScene.player.posY, this.posX, this.posY);
      if (distToPlayer == 0) {
         return true;
      }

      if (distToPlayer <= range) {
         // Types 3 and 5 use a 90-degree cone: the vertical-axis test for facings 0 and 1, the
         // horizontal-axis test for 2 and 3. Types 7 and 9 only see the player when hunting or at
         // distance 0.
         switch (this.enemyType) {
            case 3:
            case 5:
               int offsetX = GameScene.player.posX - this.posX;
               int offsetY = GameScene.player.posY - this.posY;
               switch (this.direction) {
                  case 0:
                  case 1:
                     return -offsetY <= offsetX && offsetX <= offsetY;
                  case 2:
                  case 3:
                     return -offsetX <= offsetY && offsetY <= offsetX;
                  default:
                     break;
               }
               break;
            // Types 7 and 9 fall out of the switch to return false here.
            case 7:
            case 9:
               break;
            default:
               // only sees the player in the quadrant it is facing
               if (this.direction == 1) {
                  return GameScene.player.posX <= this.posX && GameScene.player.posY >= this.posY;
               }

               if (this.direction == 3) {
                  return GameScene.player.posX <= this.posX && GameScene.player.posY <= this.posY;
               }

               if (this.direction == 0) {
                  return GameScene.player.posX >= this.posX && GameScene.player.posY >= this.posY;
               }

               if (this.direction == 2) {
                  return GameScene.player.posX >= this.posX && GameScene.player.posY <= this.posY;
               }
               break;
         }
      }

      return false;
   }

   /**
    * Picks the facing used when giving up. For most types the player's quadrant maps to a fixed
    * facing: below-left gives 2, above-left 0, below-right 3 and above-right 1. This differs from
    * the facing directionToPlayer returns for the same quadrant (below-right gives 0 there). Types
    * 7 and 9 keep their current facing.
    */
   private int chooseDirection() {
      int result = this.direction;
      switch (this.enemyType) {
         case 3:
         case 5:
            int offsetX = GameScene.player.posX - this.posX;
            int offsetY = GameScene.player.posY - this.posY;
            // For types 3 and 5, facings 0 and 1 first try the vertical test. Every facing from 0
            // to 3 then tries the horizontal test, which overrides when it matches.
            switch (this.direction) {
               case 0:
               case 1:
                  if (Math.abs(offsetX) <= Math.abs(offsetY)) {
                     result = GameScene.player.posY > this.posY ? 1 : 0;
                  }
                  break;
               case 2:
               case 3:
                  break;
               default:
                  return result;
            }

            if (Math.abs(offsetY) <= Math.abs(offsetX)) {
               result = GameScene.player.posX > this.posX ? 2 : 3;
            }
            break;
         case 7:
         case 9:
            break;
         default:
            if (GameScene.player.posX <= this.posX && GameScene.player.posY >= this.posY) {
               result = 2;
            } else if (GameScene.player.posX <= this.posX && GameScene.player.posY <= this.posY) {
               result = 0;
            } else if (GameScene.player.posX >= this.posX && GameScene.player.posY >= this.posY) {
               result = 3;
            } else if (GameScene.player.posX >= this.posX && GameScene.player.posY <= this.posY) {
               result = 1;
            }
            break;
      }

      return result;
   }

   /**
    * Facing used while chasing or attacking. Types 7 and 9 always get 0.
    */
   private int directionToPlayer() {
      switch (this.enemyType) {
         case 3:
         case 5:
            int offsetX = GameScene.player.posX - this.posX;
            int offsetY = GameScene.player.posY - this.posY;
            // For types 3 and 5, an offset with |offsetY| <= |offsetX| reaches the final return:
            // an offset of (20, 5) returns 3 and (-20, 5) returns 2. Others return 0 or 1.
            if (Math.abs(offsetY) > Math.abs(offsetX)) {
               if (Math.abs(offsetX) <= Math.abs(offsetY)) {
                  return offsetY >= 0 ? 0 : 1;
               }

               return 0;
            }

            return offsetX >= 0 ? 3 : 2;
         case 7:
         case 9:
            return 0;
         // Quadrant mapping: below-right gives 0, above-right 2, above-left 3, otherwise 1. When
         // the player shares an axis the earlier branch wins, so a player directly to the right
         // gives 0.
         default:
            if (GameScene.player.posX >= this.posX && GameScene.player.posY >= this.posY) {
               return 0;
            } else if (GameScene.player.posX >= this.posX && GameScene.player.posY <= this.posY) {
               return 2;
            } else if (GameScene.player.posX <= this.posX && GameScene.player.posY <= this.posY) {
               return 3;
            } else {
               return 1;
            }
      }
   }

   /**
    * Mode 0 aims a unit vector straight at the player. Any other mode sets a fixed walking vector
    * from the current facing.
    */
   private void setVelocity(int type) {
      if (type == 0) {
         int dist = MathUtil.distance(GameScene.player.posX, GameScene.player.posY, this.posX, this.posY);
         this.velocityY = MathUtil.divideRounded(GameScene.player.posY - this.posY << 12, dist);
         this.velocityX = MathUtil.divideRounded(GameScene.player.posX - this.posX << 12, dist);
      } else {
         // These types walk diagonally. The components 3547 and 2048 form a vector of length about
         // 4096, so diagonal speed matches straight speed. Types 7 and 9 keep their previous
         // velocity.
         switch (this.enemyType) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 6:
            case 8:
               switch (this.direction) {
                  case 0:
                     this.velocityX = 3547;
                     this.velocityY = 2048;
                     break;
                  case 1:
                     this.velocityX = -3547;
                     this.velocityY = 2048;
                     break;
                  case 2:
                     this.velocityX = 3547;
                     this.velocityY = -2048;
                     break;
                  case 3:
                     this.velocityX = -3547;
                     this.velocityY = -2048;
               }
               break;
            // Types 3 and 5 walk only along the axes, with the same mapping as the knockback code.
            case 3:
            case 5:
               switch (this.direction) {
                  case 0:
                     this.velocityX = 0;
                     this.velocityY = 4096;
                     break;
                  case 1:
                     this.velocityX = 0;
                     this.velocityY = -4096;
                     break;
                  case 2:
                     this.velocityX = -4096;
                     this.velocityY = 0;
                     break;
                  case 3:
                     this.velocityX = 4096;
                     this.velocityY = 0;
               }
         }
      }
   }

   /**
    * Chooses the item to drop. Task type 0 always draws a random slot from GameScene.itemSlots;
    * other task types give the player's activeItemId when randomBelow(100) < 50 and a random slot
    * otherwise.
    */
   private void dropItem() {
      TaskRepository.refresh();
      int itemId;
      if (TaskRepository.getTaskType(PlayerData.getInstance().selectedIndex) == 0) {
         itemId = GameScene.itemSlots[MathUtil.randomBelow(GameScene.itemSlots.length)];
      } else if (MathUtil.randomBelow(100) < 50) {
         itemId = PlayerData.getInstance().activeItemId;
      } else {
         itemId = GameScene.itemSlots[MathUtil.randomBelow(GameScene.itemSlots.length)];
      }

      // The image index is offset by 18 from the item id (id 2 uses image 20), and the id itself
      // is passed on to the Monster.
      Monster drop = new Monster("/I00", itemId + 18, -1, itemId);
      drop.setPosition(this.posX, this.posY);
      GameScene.sprites.addEntity(drop);
   }

   /**
    * Type-7 behaviour. Animation 0 decides, 1 moves, 2 and 3 are ranged attacks, 5 and 6 teleport,
    * and 4 is a side-to-side dash.
    */
   private void updateWanderer() {
      // While dead the actor stays in the list. From tick 11 it is hidden and overlays are
      // removed, but only if it is the level's target type.
      if (this.clampY <= 0) {
         this.deathTimer++;
         if (this.deathTimer % 3 == 0) {
            for (int i = 0; i < 4; i++) {
               int x = MathUtil.randomRange(-32, 32) + this.posX;
               int y = MathUtil.randomRange(-32, 32) + this.posY;
               GameScene.sprites.addEntity(new Boss("/E00", 41, 1, x, y, x, y));
            }
         }

         if (this.deathTimer > 10 && GameScene.level.activeItemId == this.enemyType) {
            GameScene.stageScore++;
            super.visible = false;
            ScriptPlayer.removeOverlaySprites();
         }
      } else {
         // Cooldowns here fall by 1 per tick, so 200 means 200 ticks.
         for (int i = 0; i < this.attackCooldowns.length; i++) {
            if (this.attackCooldowns[i] > 0) {
               this.attackCooldowns[i]--;
            }
         }

         if (this.hurtTimer > 0) {
            this.hurtTimer -= 100;
            if (this.hurtTimer <= 0) {
               this.hitFlash = 0;
               this.hurtTimer = -1;
            }
         }

         // Animation 0 acts on distance. Within 30 pixels the actor flees; from 31 to 60 it uses
         // the first ready attack in the order 2, 3, then the teleport 5; beyond 60 it approaches.
         // With every cooldown running it just waits.
         switch (super.animation.getAnimation()) {
            case 0:
               int dist = MathUtil.distance(this.posX, this.posY, GameScene.player.posX, GameScene.player.posY);
               if (dist <= 30) {
                  this.velocityX = MathUtil.divideRounded(this.posX - GameScene.player.posX << 12, dist);
                  this.velocityY = MathUtil.divideRounded(this.posY - GameScene.player.posY << 12, dist);
                  super.animation.play(1, -1);
               } else if (dist <= 60) {
                  if (this.attackCooldowns[0] == 0) {
                     super.animation.play(2, 1);
                  } else if (this.attackCooldowns[1] == 0) {
                     super.animation.play(3, 1);
                  } else if (this.attackCooldowns[2] == 0) {
                     super.animation.play(5, 1);
                     this.retreating = false;
                  }
               } else {
                  this.velocityX = MathUtil.divideRounded(GameScene.player.posX - this.posX << 12, dist);
                  this.velocityY = MathUtil.divideRounded(GameScene.player.posY - this.posY << 12, dist);
                  super.animation.play(1, -1);
               }
               break;
            // Moves by the velocity scaled to 10 pixels per tick (a velocity of (4096, 0) gives dx
            // 10) and keeps y at 80 or more.
            case 1:
               this.dx = MathUtil.divideRounded(10 * this.velocityX, 4096);
               this.dy = MathUtil.divideRounded(10 * this.velocityY, 4096);
               this.setPosition(this.posX + this.dx, this.posY + this.dy);
               if (this.posY < 80) {
                  this.setPosition(this.posX, 80);
               }

               int fleeDist;
               // After moving, distance is checked again. Under 30 the actor keeps fleeing, from
               // 30 to 59 it returns to animation 0, and at 60 or more it turns toward the player.
               if ((fleeDist = MathUtil.distance(this.posX, this.posY, GameScene.player.posX, GameScene.player.posY)) < 30) {
                  // cornered near a map corner: teleport behind the player instead of fleeing
                  if ((this.posX < 48 || this.posX > TileMap.mapPixelWidth - 48)
                     && (this.posY < 64 || this.posY > TileMap.mapPixelHeight - 32)) {
                     super.animation.play(5, 1);
                     this.retreating = true;
                     return;
                  }

                  // The flee vector points from the player to the actor, the reverse of the
                  // approach vector.
                  this.velocityX = MathUtil.divideRounded(this.posX - GameScene.player.posX << 12, fleeDist);
                  this.velocityY = MathUtil.divideRounded(this.posY - GameScene.player.posY << 12, fleeDist);
               } else if (fleeDist < 60) {
                  super.animation.play(0, -1);
               } else {
                  this.velocityX = MathUtil.divideRounded(GameScene.player.posX - this.posX << 12, fleeDist);
                  this.velocityY = MathUtil.divideRounded(GameScene.player.posY - this.posY << 12, fleeDist);
               }
               break;
            // When the clip ends, five Boss index-5 sprites land in a plus shape: on the player
            // and 48 pixels left, right, above and below. They are placed where the player stood
            // at that moment.
            case 2:
               if (super.animation.isFinished()) {
                  GameScene.sprites
                     .addEntity(
                        new Boss(
                           "/E00",
                           5,
                           1,
                           GameScene.player.posX,
                           GameScene.player.posY,
                           GameScene.player.posX,
                           GameScene.player.posY
                        )
                     );
                  GameScene.sprites
                     .addEntity(
                        new Boss(
                           "/E00",
                           5,
                           1,
                           GameScene.player.posX - 48,
                           GameScene.player.posY,
                           GameScene.player.posX - 48,
                           GameScene.player.posY
                        )
                     );
                  GameScene.sprites
                     .addEntity(
                        new Boss(
                           "/E00",
                           5,
                           1,
                           GameScene.player.posX + 48,
                           GameScene.player.posY,
                           GameScene.player.posX + 48,
                           GameScene.player.posY
                        )
                     );
                  GameScene.sprites
                     .addEntity(
                        new Boss(
                           "/E00",
                           5,
                           1,
                           GameScene.player.posX,
                           GameScene.player.posY - 48,
                           GameScene.player.posX,
                           GameScene.player.posY - 48
                        )
                     );
                  GameScene.sprites
                     .addEntity(
                        new Boss(
                           "/E00",
                           5,
                           1,
                           GameScene.player.posX,
                           GameScene.player.posY + 48,
                           GameScene.player.posX,
                           GameScene.player.posY + 48
                        )
                     );
                  super.animation.play(0, -1);
                  // This attack then waits 200 ticks.
                  this.attackCooldowns[0] = 200;
               }
               break;
            case 3:
               // The projectile leaves 32 pixels above the actor on frame 28 and heads for the
               // player's current position.
               if (super.animation.getFrameIndex() == 28) {
                  GameScene.sprites
                     .addEntity(
                        new Boss(
                           "/E00",
                           37,
                           1,
                           this.posX,
                           this.posY - 32,
                           GameScene.player.posX,
                           GameScene.player.posY
                        )
                     );
               }

               if (super.animation.isFinished()) {
                  super.animation.play(0, -1);
                  this.attackCooldowns[1] = 300;
               }
               break;
            // During frames 9 to 48 the actor slides stepSize pixels per tick, reversing between
            // facings 2 and 3 every 10 ticks. stepCount arrives as 10, so the first tick flips the
            // facing set by the teleport at once: a player to the left leaves facing 3, which
            // becomes 2, moving left toward the player.
            case 4:
               if (super.animation.getFrameIndex() >= 9 && super.animation.getFrameIndex() <= 48) {
                  this.stepCount++;
                  if (this.stepCount >= 10) {
                     this.stepCount = 0;
                     if (this.direction == 2) {
                        this.direction = 3;
                     } else if (this.direction == 3) {
                        this.direction = 2;
                     }
                  }

                  switch (this.direction) {
                     case 2:
                        this.setPosition(this.posX - (this.stepSize + 0 * this.stepCount), this.posY);
                        break;
                     case 3:
                        this.setPosition(this.posX + (this.stepSize + 0 * this.stepCount), this.posY);
                  }
               }

               if (super.animation.isFinished()) {
                  super.animation.play(0, -1);
                  this.attackCooldowns[2] = 500;
               }
               break;
            // The teleport happens only when animation 5 ends, and animation 6 is then played.
            case 5:
               if (super.animation.isFinished()) {
                  super.animation.play(6, 1);
                  if (this.retreating) {
                     // Mirrors the actor through the player, with y kept at 60 or more. An actor
                     // at (100, 200) with the player at (120, 210) moves to (140, 220).
                     this.setPosition(2 * GameScene.player.posX - this.posX, 2 * GameScene.player.posY - this.posY);
                     if (this.posY < 60) {
                        this.setPosition(this.posX, 60);
                     }
                  } else {
                     // Lands 60 pixels above the player, or at y 60 when the player is nearer the
                     // top, and 80 pixels to one side. Near either map edge the side is forced
                     // inward and patrolX becomes the gap to that edge; elsewhere the side is
                     // random and patrolX is 160.
                     int targetY;
                     if (GameScene.player.posY < 120) {
                        targetY = 60;
                     } else {
                        targetY = GameScene.player.posY - 60;
                     }

                     if (GameScene.player.posX < 80) {
                        this.setPosition(GameScene.player.posX + 80, targetY);
                        this.patrolX = this.posX;
                     } else if (GameScene.player.posX > TileMap.mapPixelWidth - 80) {
                        this.setPosition(GameScene.player.posX - 80, targetY);
                        this.patrolX = TileMap.mapPixelWidth - this.posX;
                     } else {
                        this.setPosition(
                           MathUtil.randomBelow(100) < 50 ? GameScene.player.posX - 80 : GameScene.player.posX + 80, targetY
                        );
                        this.patrolX = 160;
                     }

                     if (GameScene.player.posX < this.posX) {
                        this.direction = 3;
                     } else {
                        this.direction = 2;
                     }

                     // With 10 steps per sweep, a patrolX of 160 gives 16 pixels per tick.
                     this.stepCount = 10;
                     this.stepSize = MathUtil.divideRounded(this.patrolX, this.stepCount);
                     this.idleSteps = 0;
                  }
               }
               break;
            // After a retreat teleport the actor returns to animation 0. After an attack teleport
            // it starts the dash, with Boss sprite 0 placed 128 pixels below.
            case 6:
               if (super.animation.isFinished()) {
                  if (this.retreating) {
                     super.animation.play(0, 1);
                  } else {
                     super.animation.play(4, 1);
                     GameScene.sprites
                        .addEntity(
                           new Boss("/E00", 0, 1, this.posX, this.posY + 128, this.posX, this.posY + 128)
                        );
                  }
               }
               break;
            default:
               break;
         }

         super.animation.updateFrame();
      }
   }

   /**
    * Type-8 behaviour. The actor is always hunting, walks on animations 0–3, and chooses between a
    * short attack (4–7) and a long burst attack (8–11).
    */
   private void updateSwarm() {
      if (this.clampY <= 0) {
         this.deathTimer++;
         if (this.deathTimer % 3 == 0) {
            for (int i = 0; i < 4; i++) {
               int x = MathUtil.randomRange(-40, 40) + this.posX;
               int y = MathUtil.randomRange(-40, 40) + this.posY;
               GameScene.sprites.addEntity(new Boss("/E00", 41, 1, x, y, x, y));
            }
         }

         if (this.deathTimer > 10 && GameScene.level.activeItemId == this.enemyType) {
            GameScene.stageScore++;
            super.visible = false;
            ScriptPlayer.removeOverlaySprites();
         }
      } else {
         // Cooldowns here fall by 100 per tick, so 2000 lasts 20 ticks and 10000 lasts 100. Values
         // must stay multiples of 100 for the == 0 checks to be reached.
         for (int i = 0; i < this.attackCooldowns.length; i++) {
            if (this.attackCooldowns[i] > 0) {
               this.attackCooldowns[i] -= 100;
            }
         }

         if (this.rageMeter > 0) {
            this.rageMeter -= 100;
            if (this.rageMeter <= 0) {
               this.rageMeter = 0;
               this.rageBonus = 0;
            }
         }

         switch (super.animation.getAnimation()) {
            case 0:
            case 1:
            case 2:
            case 3:
               this.hunting = true;
               this.playerSighted = true;
               // playerSighted and hunting are forced true each tick, so only the chase distance
               // matters.
               this.playerInRange = this.isInRange(chaseRanges[this.enemyType]);
               // Giving up restores full health but keeps hunting set, so the chase resumes on the
               // next tick.
               if (this.energy > 0 && !this.playerInRange) {
                  this.energy -= 100;
                  if (this.energy == 0) {
                     this.setClampY(this.maxY);
                     this.attacking = false;
                     this.hunting = true;
                     this.playerSighted = true;
                     this.playerInRange = false;
                     this.pauseTimer = 10;
                     this.direction = this.chooseDirection();
                     super.animation.play(this.chooseDirection(), -1);
                     this.setVelocity(1);
                     return;
                  }
               }

               // In range, the burst attack on slot 1 takes priority over the short attack on slot
               // 0. If both are cooling down the actor keeps its current clip.
               if (this.hunting) {
                  if (!this.playerInRange) {
                     this.direction = this.directionToPlayer();
                     if (super.animation.getAnimation() != this.direction) {
                        super.animation.play(this.direction, -1);
                        this.setVelocity(1);
                     }
                  } else if (this.attackCooldowns[1] == 0) {
                     this.direction = this.directionToPlayer();
                     super.animation.play(8 + this.direction, 1);
                     this.setVelocity(0);
                     return;
                  } else if (this.attackCooldowns[0] == 0) {
                     this.direction = this.directionToPlayer();
                     super.animation.play(4 + this.direction, 1);
                     this.setVelocity(0);
                     return;
                  }
               }

               if (this.pauseTimer > 0) {
                  this.pauseTimer--;
                  return;
               }

               if (this.idleTimer > 0) {
                  this.idleTimer--;
               }

               if (this.idleTimer == 0 && !this.playerSighted) {
                  this.idleTimer = MathUtil.randomRange(10, 20);
                  this.direction = MathUtil.randomBelow(4);
                  if (super.animation.getAnimation() != this.direction) {
                     super.animation.play(this.direction, -1);
                     this.setVelocity(1);
                  }
               }
               break;
            case 4:
            case 5:
            case 6:
            case 7:
               if (super.animation.isFinished()) {
                  // After the short attack, subtracting 4 returns to walk animation d and the
                  // attack waits 20 ticks.
                  this.attackCooldowns[0] = 2000;
                  super.animation.play(super.animation.getAnimation() - 4, -1);
                  this.setVelocity(1);
               }
               break;
            case 8:
            case 9:
            case 10:
            case 11:
               // Burst sprites spawn on fixed frames at offsets of 20 by 35 pixels around the
               // actor. Frame 27 adds one at a random offset from randomBelow(41) and
               // randomBelow(33), each with a random sign.
               switch (super.animation.getFrameIndex()) {
                  case 15:
                     GameScene.sprites
                        .addEntity(new Boss("/E00", 10, 1, this.posX + 20, this.posY - 35, this.posX + 20, this.posY - 35));
                     // falls through: frame 15 also spawns the frame-18 burst
                  case 18:
                     GameScene.sprites
                        .addEntity(new Boss("/E00", 10, 1, this.posX - 20, this.posY + 35, this.posX - 20, this.posY + 35));
                     break;
                  case 21:
                     GameScene.sprites
                        .addEntity(new Boss("/E00", 10, 1, this.posX - 20, this.posY - 35, this.posX - 20, this.posY - 35));
                     break;
                  case 24:
                     GameScene.sprites
                        .addEntity(new Boss("/E00", 10, 1, this.posX + 20, this.posY + 35, this.posX + 20, this.posY + 35));
                     break;
                  case 27:
                     int burstX = this.posX + MathUtil.randomBelow(41) * (MathUtil.randomBelow(100) < 50 ? -1 : 1);
                     int burstY = this.posY + MathUtil.randomBelow(33) * (MathUtil.randomBelow(100) < 50 ? -1 : 1);
                     GameScene.sprites.addEntity(new Boss("/E00", 10, 1, burstX, burstY, burstX, burstY));
                     break;
                  default:
                     break;
               }

               if (super.animation.isFinished()) {
                  // The burst attack then waits 100 ticks, and subtracting 8 maps 8+d back to walk
                  // animation d.
                  this.attackCooldowns[1] = 10000;
                  super.animation.play(super.animation.getAnimation() - 8, -1);
                  this.setVelocity(1);
               }
               break;
            case 12:
               if (super.animation.isFinished()) {
                  super.animation.play(13, -1);
               }
               break;
            default:
               break;
         }

         super.animation.updateFrame();
      }
   }

   /**
    * Type-9 behaviour, run in lockstep with a companion sprite found by id 40001. The same method
    * also drives the spawned helper actors in states 40002 and 40003.
    */
   private void updateBoss() {
      // The instance in state 40001 does nothing itself; the boss instance plays its animations.
      if (super.state == 40001) {
         return;
      }

      // Helper actors spawned by the boss play their clip once, then release and unregister
      // themselves.
      if (super.state == 40002 || super.state == 40003) {
         super.animation.updateFrame();
         if (super.animation.isFinished()) {
            this.release();
            GameScene.sprites.removeEntity(this);
         }

         return;
      }

      // Death effects spread within 60 pixels horizontally and from 10 to 60 pixels above. Hiding
      // at the end also hides the companion.
      if (this.clampY <= 0) {
         this.deathTimer++;
         if (this.deathTimer % 3 == 0) {
            for (int i = 0; i < 4; i++) {
               int x = MathUtil.randomRange(-60, 60) + this.posX;
               int y = MathUtil.randomRange(-60, -10) + this.posY;
               GameScene.sprites.addEntity(new Boss("/E00", 41, 1, x, y, x, y));
            }
         }

         if (this.deathTimer > 10 && GameScene.level.activeItemId == this.enemyType) {
            GameScene.stageScore++;
            super.visible = false;
            Sprite2 companion = GameScene.sprites.findById(40001);
            if (companion != null) {
               companion.visible = false;
            }

            ScriptPlayer.removeOverlaySprites();
         }

         return;
      }

      if (this.hurtTimer > 0) {
         this.hurtTimer -= 100;
         if (this.hurtTimer <= 0) {
            this.hitFlash = 0;
            this.hurtTimer = -1;
         }
      }

      // Keeps the player at y 135 or lower on screen during the fight; this also undoes the
      // 21-pixel push below on the next tick.
      if (GameScene.player.posY < 135) {
         GameScene.player.setPosY(135);
      }

      // The live branch below uses companion without a null check, so a sprite with id 40001 must
      // be registered.
      Sprite2 companion = GameScene.sprites.findById(40001);
      // Animation 0 loops while energy counts beats on frame 13. The second beat picks
      // scriptPhase. The next frame 6 (phases 1 and 3) or frame 13 (phases 2 and 4) starts the
      // pattern animation on both sprites and sets energy to 3. The following frame 13 pushes it
      // to 4, which resets it to 0.
      switch (super.animation.getAnimation()) {
         case 0:
            if (this.energy == 2) {
               // Each phase plays its own animation number, and the companion plays that number
               // plus 7. Phases 1 and 2 also spawn an F09 helper at the boss position.
               if (this.scriptPhase == 1 && super.animation.getFrameIndex() == 6) {
                  this.energy++;
                  super.animation.play(this.scriptPhase, 1);
                  companion.animation.play(this.scriptPhase + 7, 1);
                  Actor spawn = new Actor("/F09", 14, 1);
                  spawn.setPosition(this.posX, this.posY);
                  spawn.speed = 15;
                  spawn.state = 40002;
                  // GameScene.state 3 gives the helper a contact-damage base between 120 and 200;
                  // other states give 400 to 600.
                  if (GameScene.state == 3) {
                     spawn.originX = MathUtil.randomRange(120, 200);
                  } else {
                     spawn.originX = MathUtil.randomRange(400, 600);
                  }

                  GameScene.sprites.addEntity(spawn);
                  break;
               }

               if (this.scriptPhase == 2 && super.animation.getFrameIndex() == 13) {
                  this.energy++;
                  super.animation.play(this.scriptPhase, 1);
                  companion.animation.play(this.scriptPhase + 7, 1);
                  Actor spawn = new Actor("/F09", 15, 1);
                  spawn.setPosition(this.posX, this.posY);
                  spawn.speed = 15;
                  spawn.state = 40003;
                  if (GameScene.state == 3) {
                     spawn.originX = MathUtil.randomRange(120, 200);
                  } else {
                     spawn.originX = MathUtil.randomRange(400, 600);
                  }

                  GameScene.sprites.addEntity(spawn);
                  break;
               }

               if (this.scriptPhase == 3 && super.animation.getFrameIndex() == 6) {
                  this.energy++;
                  super.animation.play(this.scriptPhase, 1);
                  companion.animation.play(this.scriptPhase + 7, 1);
                  break;
               }

               if (this.scriptPhase == 4 && super.animation.getFrameIndex() == 13) {
                  this.energy++;
                  super.animation.play(this.scriptPhase, 1);
                  companion.animation.play(this.scriptPhase + 7, 1);
                  break;
               }
            }

            // On frames 6 and 13 the player is pushed 21 pixels up, the screen shakes and the
            // backdrop advances to its next animation, wrapping to 0 after the last.
            if (super.animation.getFrameIndex() == 6 || super.animation.getFrameIndex() == 13) {
               GameScene.player.setPosY(GameScene.player.posY - 21);
               GameScene.shaker.shake(1);
               int nextAnimation;
               if ((nextAnimation = GameScene.backdrop.getAnimation() + 1) >= GameScene.backdrop.getFrames().sequences.length) {
                  nextAnimation = 0;
               }

               GameScene.backdrop.play(nextAnimation, -1);
            }

            // When a pattern starts on frame 13, the break above skips this beat count.
            if (super.animation.getFrameIndex() == 13) {
               this.energy++;
               if (this.energy == 2) {
                  // pick the attack pattern from the screen quadrant the player stands in
                  if (GameScene.player.posY <= Screen.height >> 1) {
                     if (GameScene.player.posX >= Screen.width >> 1) {
                        this.scriptPhase = 2;
                     } else {
                        this.scriptPhase = 1;
                     }
                  } else if (GameScene.player.posX >= Screen.width >> 1) {
                     this.scriptPhase = 4;
                  } else {
                     this.scriptPhase = 3;
                  }
               }

               if (this.energy >= 3) {
                  this.energy = 0;
               }
            }
            break;
         // Phases 1 and 3 rejoin the idle loop at frame 10; phase 2 and animations 5–6 rejoin at
         // frame 3. The companion is reset to animation 7 on the same frame so the two stay in
         // step.
         case 1:
            if (super.animation.getFrameIndex() == 10) {
               GameScene.shaker.shake(1);
            }

            if (super.animation.isFinished()) {
               super.animation.play(0, -1);
               super.animation.setFrame(10);
               companion.animation.play(7, -1);
               companion.animation.setFrame(10);
            }
            break;
         case 2:
            if (super.animation.getFrameIndex() == 10) {
               GameScene.shaker.shake(1);
            }

            if (super.animation.isFinished()) {
               super.animation.play(0, -1);
               super.animation.setFrame(3);
               companion.animation.play(7, -1);
               companion.animation.setFrame(3);
            }
            break;
         case 3:
         case 4:
            if (super.animation.isFinished()) {
               super.animation.play(0, -1);
               super.animation.setFrame(10);
               companion.animation.play(7, -1);
               companion.animation.setFrame(10);
            }
            break;
         case 5:
         case 6:
            if (super.animation.isFinished()) {
               super.animation.play(0, -1);
               super.animation.setFrame(3);
               companion.animation.play(7, -1);
               companion.animation.setFrame(3);
            }
            break;
         default:
            break;
      }

      // Both sprites advance together once per tick, which keeps their frame indices aligned.
      super.animation.updateFrame();
      companion.animation.updateFrame();
   }
}
