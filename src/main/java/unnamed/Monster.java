/*
 * Runs a game object whose behaviour is chosen by its animation action number. Some actions damage
 * visible Enemy objects in GameScreen.layers.active, others damage GameScreen.player, and the rest
 * only animate. Each update applies any damage first, using the three per-action tables. It then
 * advances the animator and moves, re-targets or removes the object according to the new action.
 * Moving actions step from startX/startY toward targetX/targetY using
 * MathUtil.velocityToward(startFrame + frameStep * stepCount, ...), and several actions chain: 28
 * to 32 to 33, 35 to one of 11–18 to 27, and 37 to one of 19–26 to 6.
 */
package unnamed;

public final class Monster extends Sprite {
    /**
     * frameIndex is always recomputed as startFrame + frameStep * stepCount and is passed to
     * velocityToward. stepCount counts steps taken along the current path.
     */
    private int frameIndex;
    private int startFrame;
    private int frameStep;
    private int stepCount;
    /**
     * Per-step displacement returned by velocityToward. Its signs also pick the direction action
     * in case 35.
     */
    private int offsetX2;
    private int offsetY2;
    /**
     * Origin of every path, of the knockback vector and of faceTarget's vector. Only case 35 moves
     * it, by a patrol offset.
     */
    private int startX;
    private int startY;
    /**
     * Arrival point for the stepping actions. Case 37 overwrites it with the player's position.
     */
    private int targetX;
    private int targetY;
    /**
     * Static, so every Monster shares one patrol position. Constructing any action-35 Monster
     * restarts the sequence for all of them.
     */
    private static int patrolIndex = 0;
    /**
     * Five relative moves applied in turn by case 35. Row order matters because the shared
     * patrolIndex walks them 0 to 4 and wraps.
     */
    private int[][] patrolOffsets = {{-36, 20}, {36, 20}, {0, 48}, {-24, 24}, {24, -24}};
    /**
     * Indexed by action (0–40) and copied into boxY, boxW and boxH. Damage is base * (100 +
     * percent) / 100 + flat, so action 28 gives 80 * 250 / 100 + 10 = 210, and action 0 gives 100
     * * 200 / 100 + 80 = 280.
     */
    public static final int[] attackBase = {100, 0, 200, 0, 100, 100, 100, 0, 0, 0, 200, 10, 10, 10, 10, 10, 10, 10, 10, 20, 20, 20, 20, 20, 20, 20, 20, 200, 80, 80, 80, 80, 80, 0, 10, 0, 10, 0, 0, 0, 0};
    public static final int[] attackPercent = {100, 0, 150, 0, 200, 100, 100, 0, 0, 0, 150, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 150, 150, 150, 150, 150, 150, 0, 100, 0, 100, 0, 0, 0, 0};
    public static final int[] attackFlat = {80, 0, 40, 0, 20, 30, 50, 0, 0, 0, 50, 10, 10, 10, 10, 10, 10, 10, 10, 20, 20, 20, 20, 20, 20, 20, 20, 40, 10, 20, 40, 60, 80, 0, 5, 0, 5, 0, 0, 0, 0};

    /**
     * Actions 28, 36, 20, 23 and 24 get their first per-step offset for frame 6 (start 6, step 8).
     * Action 35 resets the shared patrol sequence.
     */
    public Monster(String name, int action, int loops, int startX, int startY, int targetX, int targetY) {
        // The Sprite constructor gets the action too, and then animator.play starts it again with
        // the same loop count.
        super(name, action, loops);
        this.startX = startX;
        this.startY = startY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.setPosition(startX, startY);
        this.animator.play(action, loops);
        // Only these five actions move from their first frame. The others either stay put or get
        // their path set up later, in case 35 or case 37.
        if (action == 28 || action == 36 || action == 20 || action == 23 || action == 24) {
            this.stepCount = 0;
            this.startFrame = 6;
            this.frameStep = 8;
            this.frameIndex = this.startFrame + this.frameStep * this.stepCount;
            // Step 0 uses frameIndex 6, so the first offset matches what case 32 or 36 computes on
            // its first update, because those cases compute before they increment stepCount.
            int[] velocity = MathUtil.velocityToward(this.frameIndex, startX, startY, targetX, targetY);
            this.offsetX2 = velocity[0];
            this.offsetY2 = velocity[1];
        } else if (action == 35) {
            // Other Monsters may be partway through the patrol table, and this write sends all of
            // them back to row 0.
            patrolIndex = 0;
        }
    }

    /**
     * Called once per game update. It does damage, then animation advance, then per-action
     * movement or removal, in that order. A frozen Monster does none of these, so its animation
     * also stalls.
     */
    @Override
    public final void update() {
        int damage;
        if (this.frozen) {
            return;
        }
        int actionIdx = this.animator.actionIndex;
        // Actions that damage enemies. The set in the else-if damages the player instead. Actions
        // 1–3 and 37–41 damage nothing.
        if (actionIdx == 4 || actionIdx == 11 || actionIdx == 12 || actionIdx == 13 ||
            actionIdx == 14 || actionIdx == 15 || actionIdx == 16 || actionIdx == 17 ||
            actionIdx == 18 || actionIdx == 27 || actionIdx == 28 || actionIdx == 29 ||
            actionIdx == 30 || actionIdx == 31 || actionIdx == 32 || actionIdx == 33 ||
            actionIdx == 35) {
            enemyLoop:
            for (ListNode node = GameScreen.layers.active.head; node != null; node = node.next) {
                Enemy hitEnemy;
                Object obj = node.entity;
                if (!(obj instanceof Enemy) || !this.hitsSprite(hitEnemy = (Enemy)obj) || !hitEnemy.visible) continue;
                // This is re-read for each enemy because an earlier hit in this same scan may have
                // switched the animation, for example 11–18 to 27 or 32 to 29–31. Later enemies
                // then take that action's damage.
                actionIdx = this.animator.actionIndex;
                // boxY, boxW and boxH are reused here to hold the base, percent and flat figures
                // for this action.
                this.boxY = attackBase[actionIdx];
                this.boxW = attackPercent[actionIdx];
                this.boxH = attackFlat[actionIdx];
                int skillType = 0;
                int skillIdx = 0;
                if (actionIdx >= 11 && actionIdx <= 18) {
                    skillType = 50;
                    skillIdx = 0;
                } else if (actionIdx >= 28 && actionIdx <= 33) {
                    skillType = 40;
                    skillIdx = 1;
                } else if (actionIdx == 4) {
                    skillType = 40;
                    skillIdx = 2;
                }
                // The multiplication happens before the integer division, so action 19 gives 20 *
                // 120 / 100 = 24 exactly, plus 20, making 44. Action 4 gives 100 * 300 / 100 + 20
                // = 320.
                int dmg = this.boxY * (100 + this.boxW) / 100 + this.boxH;
                // Adds 50 per level of skill 0 for actions 11–18, 40 per level of skill 1 for
                // 28–33, and 40 per level of skill 2 for action 4; actions 27 and 35 add nothing.
                // With skill 0 at level 3, action 11 gives 22 + 150 minus getReach(). A reach above
                // that deals no damage, never a negative one.
                int damage2 = Math.max(0, dmg + skillType * GameMenuScreen.skillLevels[skillIdx] - hitEnemy.getReach());
                // Enemies whose kind is 9 lose no clipX here. They only get the damage number
                // and a summon at the centre of their first frame box.
                if (hitEnemy.kind == 9) {
                    // Only the first box is used. Its centre is where the new Monster appears, and
                    // its top-left corner anchors the damage number.
                    Box[] boxes = hitEnemy.animator.getCollisionBoxes(hitEnemy.posX, hitEnemy.posY);
                    Box bounds = new Box();
                    if (boxes != null) {
                        bounds = boxes[0];
                    } else {
                        // no frame boxes: fall back to a point above the screen centre
                        bounds.x = ScreenSize.width >> 1;
                        bounds.y = (ScreenSize.height >> 1) - 80;
                    }
                    // Halving uses a shift. A box at x 40 with width 30 has its centre at 55.
                    int centerX = bounds.x + (bounds.width >> 1);
                    int centerY = bounds.y + (bounds.height >> 1);
                    // Start and target are the same point, and actions 7 and 8 have no path, so
                    // this Monster stays put. Case 7/8 removes it once its animation finishes.
                    Monster summon = new Monster("/E00", MathUtil.randomRange(7, 8), 1, centerX, centerY, centerX, centerY);
                    summon.speed = 30;
                    GameScreen.layers.add(summon);
                    // In this class, FloatText type 0 marks damage to enemies and type 1 marks
                    // damage to the player. The number sits 20 px above the box top.
                    FloatText.add(new FloatText(0, bounds.x, bounds.y - 20, damage2));
                } else {
                    // clipX acts as remaining health. Every branch of the kind switch below treats
                    // clipX <= 0 as the end state.
                    hitEnemy.setClipX(hitEnemy.clipX - damage2);
                    Box bounds = hitEnemy.animator.getBounds();
                    Monster summon = new Monster("/E00", MathUtil.randomRange(7, 8), 1, hitEnemy.posX, hitEnemy.posY, hitEnemy.posX, hitEnemy.posY);
                    summon.speed = 30;
                    GameScreen.layers.add(summon);
                    // The number is centred horizontally on posX and placed one bounds-height
                    // above posY.
                    FloatText.add(new FloatText(0, hitEnemy.posX - (bounds.width >> 1), hitEnemy.posY - bounds.height, damage2));
                }
                switch (hitEnemy.kind) {
                    case 0: 
                    case 1: 
                    case 2: 
                    case 3: 
                    case 4: 
                    case 5: 
                    case 6: {
                        // This runs on every hit against kinds 0–6, not only one that brings clipX
                        // to zero.
                        GameScreen.player.energy = 5000;
                        ++GameScreen.player.kills;
                        if (hitEnemy.clipX > 0) {
                            // Only enemies still above zero are frozen and given a hit reaction.
                            hitEnemy.freezeTimer = 10000;
                            // Must run before the play calls below, because it writes the 0–3
                            // value in direction that offsets each block of four reaction animations.
                            // With direction 2 after action 27, the enemy plays 26.
                            this.faceTarget(hitEnemy);
                            // The checks go in priority order: this action 27 makes the enemy play
                            // 24+direction, then an enemy already in 16–23 plays 20+direction,
                            // then this action 28–33 makes it play 16+direction, and anything else
                            // makes it play 12+direction. For example, action 11 against direction
                            // 1 switches this Monster to 27 and makes the enemy play 13.
                            if (this.animator.actionIndex == 27) {
                                hitEnemy.animator.play(24 + hitEnemy.direction, 1);
                                break;
                            }
                            if (hitEnemy.animator.actionIndex >= 16 && hitEnemy.animator.actionIndex <= 23) {
                                hitEnemy.animator.play(20 + hitEnemy.direction, 1);
                                break;
                            }
                            if (this.animator.actionIndex >= 28 && this.animator.actionIndex <= 33) {
                                // Skill 1 level picks the follow-up: 0–3 gives 29, 4–7 gives 30,
                                // and 8 or more gives 31. Leaving the looping action 32 stops its
                                // travel, and cases 29–31 then lead to 33 and removal.
                                if (this.animator.actionIndex == 32) {
                                    int tier = GameMenuScreen.skillLevels[1];
                                    int animOffset = tier < 4 ? 0 : (tier < 8 ? 1 : 2);
                                    this.animator.play(29 + animOffset, 1);
                                }
                                hitEnemy.animator.play(16 + hitEnemy.direction, 1);
                                break;
                            }
                            if (this.animator.actionIndex >= 11 && this.animator.actionIndex <= 18) {
                                // Action 27 is still in the enemy-damage set, at 540 before reach,
                                // and case 27 removes it once the animation finishes.
                                this.animator.play(27, 1);
                            }
                            hitEnemy.animator.play(12 + hitEnemy.direction, 1);
                            break;
                        }
                        // faceTarget is not called on this path, so a dead enemy's direction keeps
                        // whatever value it held before.
                        hitEnemy.animator.play(24 + hitEnemy.direction, 1);
                        break;
                    }
                    case 7: {
                        // For kind 7, each hit that leaves clipX above zero adds 5 stacks. The
                        // fourth hit reaches 20, clears the stacks and the timer, plays animation
                        // 5 and sets retreating.
                        if (hitEnemy.clipX <= 0) {
                            hitEnemy.visible = false;
                            break;
                        }
                        // -1 marks an idle timer, so only the first hit of a run starts it at
                        // 5000. Later hits leave it running.
                        if (hitEnemy.poisonTimer == -1) {
                            hitEnemy.poisonTimer = 5000;
                        }
                        hitEnemy.poisonStacks += 5;
                        if (hitEnemy.poisonStacks < 20) break;
                        hitEnemy.poisonStacks = 0;
                        hitEnemy.poisonTimer = -1;
                        hitEnemy.animator.play(5, 1);
                        hitEnemy.retreating = true;
                        break;
                    }
                    case 8: {
                        // Removing a kind-8 enemy stops the scan, so enemies later in the list are
                        // not checked on this update.
                        if (hitEnemy.clipX <= 0) {
                            hitEnemy.visible = false;
                            break enemyLoop;
                        }
                        // Only actions below 12 reach faceTarget. Kind 8 has no case in
                        // faceTarget's switch, so it receives only the direction vector.
                        if (this.animator.actionIndex >= 12) continue; 
                        this.faceTarget(hitEnemy);
                        if (hitEnemy.clipX <= 0) {
                            hitEnemy.animator.play(12, 1);
                            continue; 
                        }
                        if (this.animator.actionIndex >= 4) continue; 
                        // knock the enemy back by moving it against its own offset
                        hitEnemy.offsetX = -hitEnemy.offsetX;
                        hitEnemy.offsetY = -hitEnemy.offsetY;
                        if (!hitEnemy.hitsWall(hitEnemy.posX + this.offsetX, hitEnemy.posX + this.offsetY) && !hitEnemy.touchesTrigger()) {
                            hitEnemy.translate(hitEnemy.offsetX, hitEnemy.offsetY);
                        }
                        hitEnemy.offsetX = -hitEnemy.offsetX;
                        hitEnemy.offsetY = -hitEnemy.offsetY;
                        break;
                    }
                    case 9: {
                        // For kind 9, hits add 5 stacks and it takes 20 hits to reach 100. The
                        // clipX subtraction was skipped above, so these stacks are how kind 9
                        // reacts here.
                        if (hitEnemy.frame == 40001) break enemyLoop;
                        if (hitEnemy.clipX <= 0) {
                            hitEnemy.visible = false;
                            break enemyLoop;
                        }
                        if (hitEnemy.poisonTimer == -1) {
                            hitEnemy.poisonTimer = 5000;
                        }
                        hitEnemy.poisonStacks += 5;
                        if (hitEnemy.poisonStacks < 100) continue; 
                        hitEnemy.poisonStacks = 0;
                        hitEnemy.poisonTimer = -1;
                        // The side of the screen this Monster is on picks the paired animations.
                        // At or right of centre, the enemy plays 5 and entry 40001 plays 12. Left
                        // of centre, they play 6 and 13.
                        if (this.posX >= ScreenSize.width >> 1) {
                            hitEnemy.animator.play(5, 1);
                            GameScreen.layers.find(40001).animator.play(12, 1);
                            continue; 
                        }
                        hitEnemy.animator.play(6, 1);
                        GameScreen.layers.find(40001).animator.play(13, 1);
                    }
                }
            }
        } else if (actionIdx == 0 || actionIdx == 5 || actionIdx == 6 || actionIdx == 7 ||
            actionIdx == 8 || actionIdx == 9 || actionIdx == 10 || actionIdx == 19 ||
            actionIdx == 20 || actionIdx == 21 || actionIdx == 22 || actionIdx == 23 ||
            actionIdx == 24 || actionIdx == 25 || actionIdx == 26 || actionIdx == 34 ||
            actionIdx == 36) {
            int distance;
            Player player2 = GameScreen.player;
            // The player is hit only while clipX is above zero, active is false and the two
            // sprites overlap.
            if (player2.clipX > 0 && !player2.active && this.hitsSprite(player2)) {
                actionIdx = this.animator.actionIndex;
                this.boxY = attackBase[actionIdx];
                this.boxW = attackPercent[actionIdx];
                this.boxH = attackFlat[actionIdx];
                damage = this.boxY * (100 + this.boxW) / 100 + this.boxH;
                System.out.println("actHurt=" + damage);
                Box bounds = player2.animator.getBounds();
                FloatText.add(new FloatText(1, player2.posX - (bounds.width >> 1), player2.posY - bounds.height, damage));
                player2.setClipX(player2.clipX - damage);
                // This builds a knockback vector from the start point to the player. The
                // subtraction binds before the shift, so the difference is scaled by 4096 and then
                // divided by the integerSqrt result. With dx 30 and a result of 50, velocityX is
                // about 2458.
                distance = MathUtil.integerSqrt(player2.posX, player2.posY, this.startX, this.startY);
                player2.velocityX = MathUtil.divideRound(player2.posX - this.startX << 12, distance);
                player2.velocityY = MathUtil.divideRound(player2.posY - this.startY << 12, distance);
                int dx = player2.posX - this.startX;
                int dy = player2.posY - this.startY;
                boolean flag = true;
                // The first test covers |dx| <= |dy|, the cones above and below the start point,
                // including dx = dy = 0. The second covers |dy| <= |dx|, left and right.
                if (Math.abs(dx) <= Math.abs(dy)) {
                    flag = false;
                    // Here health is a 0–3 direction offset for the player's reaction animations,
                    // not hit points. It is 0 when the player is at a smaller y than the start
                    // point, 1 otherwise, 2 at the same or larger x, and 3 at smaller x. With dx
                    // -40 and dy 5, the second test applies and gives 3.
                    if (player2.posY < this.startY) {
                        player2.health = 0;
                    } else {
                        player2.health = 1;
                    }
                }
                if (flag && Math.abs(dy) <= Math.abs(dx)) {
                    if (player2.posX >= this.startX) {
                        player2.health = 2;
                    } else {
                        player2.health = 3;
                    }
                }
                // A killing hit, or an attack from action 0 or 6, always plays the heavy 12+health
                // reaction. Other attacks play 8+health until the third one brings actionTicks to
                // 150, which resets it, sets cooldownTicks to 10 and plays 12+health.
                if (player2.clipX <= 0) {
                    player2.animator.play(12 + player2.health, 1);
                } else if (this.animator.actionIndex == 6 || this.animator.actionIndex == 0) {
                    player2.animator.play(12 + player2.health, 1);
                } else {
                    // Only on a non-killing, non-heavy hit, projectiles 19–26 switch to 6 and 36
                    // switches to 34. Both of those remove the Monster once they finish. On other
                    // hits the projectile keeps moving.
                    if (this.animator.actionIndex >= 19 && this.animator.actionIndex <= 26) {
                        this.animator.play(6, 1);
                    } else if (this.animator.actionIndex == 36) {
                        this.animator.play(34, 1);
                    }
                    player2.actionTicks += 50;
                    if (player2.actionTicks >= 150) {
                        player2.actionTicks = 0;
                        player2.cooldownTicks = 10;
                        player2.animator.play(12 + player2.health, 1);
                    } else {
                        player2.animator.play(8 + player2.health, 1);
                    }
                }
            }
        }
        // The damage tests above used the frame from before this advance. The switch below reads
        // the finished flag as advance leaves it.
        this.animator.advance();
        switch (this.animator.actionIndex) {
            case 0: {
                // Action 0 tracks layer entry 20000, 132 px below it, and is cast to Enemy without
                // a check.
                Enemy grid = (Enemy)GameScreen.layers.find(20000);
                this.setPosition(grid.posX, grid.posY + 132);
                if (!this.animator.finished) break;
                // This reset-then-remove pair is how every one-shot action in this switch disposes
                // of itself.
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 1: 
            case 2: {
                // Actions 1, 2 and 40 stay on the player's position on every update until they
                // finish.
                this.setPosition(GameScreen.player.posX, GameScreen.player.posY);
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 3: {
                // Action 3 never finishes or removes itself here. Only an outside change of action
                // ends it.
                break;
            }
            case 4: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 5: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 6: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 7:
            case 8: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 9: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 10: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 11: 
            case 12: 
            case 13: 
            case 14: 
            case 15: 
            case 16: 
            case 17: 
            case 18: {
                // The step count is incremented before frameIndex is computed, so after case 35
                // sets stepCount to 0 the first move uses frameIndex 14 (6 + 8).
                ++this.stepCount;
                this.frameIndex = this.startFrame + this.frameStep * this.stepCount;
                int[] velocity = MathUtil.velocityToward(this.frameIndex, this.startX, this.startY, this.targetX, this.targetY);
                this.offsetX2 = velocity[0];
                this.offsetY2 = velocity[1];
                this.setX(this.posX + this.offsetX2);
                this.setY(this.posY + this.offsetY2);
                // Each direction action continues only while it is still short of the target on
                // the axes it moves along. Passing either tested coordinate sets finished. For
                // example, 16 (right and down) stops once posX >= targetX or posY >= targetY.
                switch (this.animator.actionIndex) {
                    case 17: {
                        if (this.posX > this.targetX && this.posY > this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 18: {
                        if (this.posX < this.targetX && this.posY > this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 15: {
                        if (this.posX > this.targetX && this.posY < this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 16: {
                        if (this.posX < this.targetX && this.posY < this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 13: {
                        if (this.posX > this.targetX) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 14: {
                        if (this.posX < this.targetX) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 11: {
                        if (this.posY > this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 12: {
                        if (this.posY < this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                }
                // Leaving the map also ends travel, on or beyond any edge.
                if (this.posX <= 0 || this.posX >= TileMap.totalWidth || this.posY <= 0 || this.posY >= TileMap.totalHeight) {
                    this.animator.finished = true;
                }
                if (!this.animator.finished) break;
                // Arrival and going off the map both lead to 27, which can still damage enemies
                // before it removes itself.
                this.animator.play(27, 1);
                break;
            }
            case 41: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 27: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 28: {
                if (!this.animator.finished) break;
                // Loop count -1 keeps 32 playing, so only the arrival test in case 32 ends it.
                this.animator.play(32, -1);
                break;
            }
            case 32: {
                // Unlike 11–26, frameIndex is computed before stepCount is incremented, so the
                // first step uses startFrame itself.
                this.frameIndex = this.startFrame + this.frameStep * this.stepCount;
                ++this.stepCount;
                int[] velocity = MathUtil.velocityToward(this.frameIndex, this.startX, this.startY, this.targetX, this.targetY);
                this.offsetX2 = velocity[0];
                this.offsetY2 = velocity[1];
                this.setX(this.posX + this.offsetX2);
                this.setY(this.posY + this.offsetY2);
                // An overshoot on either axis is snapped back to the target. For example, posX 96
                // with offset 8 and targetX 100 lands on 100, not 104.
                if (this.offsetX2 >= 0 ? this.posX > this.targetX : this.posX < this.targetX) {
                    this.setX(this.targetX);
                }
                if (this.offsetY2 >= 0 ? this.posY > this.targetY : this.posY < this.targetY) {
                    this.setY(this.targetY);
                }
                // Both axes must equal the target before the Monster plays 33. Snapping guarantees
                // that once each axis has passed its target.
                if (this.posX != this.targetX || this.posY != this.targetY) break;
                this.animator.play(33, 1);
                break;
            }
            case 29: {
                if (!this.animator.finished) break;
                this.animator.play(33, 1);
                break;
            }
            case 30: {
                if (!this.animator.finished) break;
                this.animator.play(33, 1);
                break;
            }
            case 31: {
                if (!this.animator.finished) break;
                this.animator.play(33, 1);
                break;
            }
            case 33: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 34: {
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
                break;
            }
            case 35: {
                if (!this.animator.finished) break;
                // The start point moves by the next row of the table. Because patrolIndex is
                // static, Monsters in this action take turns through the same five rows.
                this.startX += this.patrolOffsets[patrolIndex][0];
                this.startY += this.patrolOffsets[patrolIndex][1];
                this.setPosition(this.startX, this.startY);
                ++patrolIndex;
                if (patrolIndex >= this.patrolOffsets.length) {
                    patrolIndex = 0;
                }
                this.stepCount = 0;
                this.startFrame = 6;
                this.frameStep = 8;
                this.frameIndex = this.startFrame + this.frameStep * this.stepCount;
                // The offset for frameIndex 6 is computed here only to choose a direction. The
                // first real move in 11–18 uses stepCount 1.
                int[] velocity = MathUtil.velocityToward(this.frameIndex, this.startX, this.startY, this.targetX, this.targetY);
                this.offsetX2 = velocity[0];
                this.offsetY2 = velocity[1];
                int action = 11;
                // Within 16 px on x the path counts as vertical (12 down or 11 up), and within 16
                // px on y it counts as horizontal (14 right or 13 left). Otherwise the offset
                // signs pick a diagonal: 16 for x and y both >= 0, 18 for right with y <= 0, 15
                // for left with y >= 0, and 17 for the rest.
                if (Math.abs(this.startX - this.targetX) < 16) {
                    action = this.targetY >= this.startY ? 12 : 11;
                } else if (Math.abs(this.startY - this.targetY) < 16) {
                    action = this.targetX >= this.startX ? 14 : 13;
                } else if (this.offsetX2 >= 0 && this.offsetY2 >= 0) {
                    action = 16;
                } else if (this.offsetX2 >= 0 && this.offsetY2 <= 0) {
                    action = 18;
                } else if (this.offsetX2 <= 0 && this.offsetY2 >= 0) {
                    action = 15;
                } else if (this.offsetX2 <= 0 && this.offsetY2 <= 0) {
                    action = 17;
                }
                this.animator.play(action, -1);
                break;
            }
            case 36: {
                // This is the same step-and-snap path as case 32, but arrival plays 34, which
                // removes the Monster once finished.
                this.frameIndex = this.startFrame + this.frameStep * this.stepCount;
                ++this.stepCount;
                int[] velocity = MathUtil.velocityToward(this.frameIndex, this.startX, this.startY, this.targetX, this.targetY);
                this.offsetX2 = velocity[0];
                this.offsetY2 = velocity[1];
                this.setX(this.posX + this.offsetX2);
                this.setY(this.posY + this.offsetY2);
                if (this.offsetX2 >= 0 ? this.posX > this.targetX : this.posX < this.targetX) {
                    this.setX(this.targetX);
                }
                if (this.offsetY2 >= 0 ? this.posY > this.targetY : this.posY < this.targetY) {
                    this.setY(this.targetY);
                }
                if (this.posX != this.targetX || this.posY != this.targetY) break;
                this.animator.play(34, 1);
                break;
            }
            case 19: 
            case 20: 
            case 21: 
            case 22: 
            case 23: 
            case 24: 
            case 25: 
            case 26: {
                // The step size depends on the setup. After case 37, frameStep is 4, giving
                // frameIndex 10, 14, 18 and so on. A Monster constructed with 20, 23 or 24 keeps
                // 8.
                ++this.stepCount;
                this.frameIndex = this.startFrame + this.frameStep * this.stepCount;
                int[] velocity = MathUtil.velocityToward(this.frameIndex, this.startX, this.startY, this.targetX, this.targetY);
                this.offsetX2 = velocity[0];
                this.offsetY2 = velocity[1];
                this.setX(this.posX + this.offsetX2);
                this.setY(this.posY + this.offsetY2);
                switch (this.animator.actionIndex) {
                    case 25: {
                        if (this.posX > this.targetX && this.posY > this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 26: {
                        if (this.posX < this.targetX && this.posY > this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 23: {
                        if (this.posX > this.targetX && this.posY < this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 24: {
                        if (this.posX < this.targetX && this.posY < this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 21: {
                        if (this.posX > this.targetX) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 22: {
                        if (this.posX < this.targetX) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 19: {
                        if (this.posY > this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                    case 20: {
                        if (this.posY < this.targetY) break;
                        this.animator.finished = true;
                        break;
                    }
                }
                // This margin is one pixel wider than in 11–18. Leaving the map removes the
                // Monster at once instead of playing an end animation.
                if (this.posX <= 0 || this.posX >= TileMap.totalWidth - 1 || this.posY <= 0 || this.posY >= TileMap.totalHeight - 1) {
                    this.reset();
                    GameScreen.layers.removeElement(this);
                    break;
                }
                if (!this.animator.finished) break;
                // Action 6 damages the player if it overlaps, then is removed when finished.
                this.animator.play(6, 1);
                break;
            }
            case 37: {
                if (!this.animator.finished) break;
                // Action 37 aims once, when its animation finishes. It fixes the target to the
                // player's current position and resets the step count with frameStep 4.
                this.stepCount = 0;
                this.startFrame = 6;
                this.frameStep = 4;
                this.frameIndex = this.startFrame + this.frameStep * this.stepCount;
                this.targetX = GameScreen.player.posX;
                this.targetY = GameScreen.player.posY;
                // These are this Monster's own velocityX and velocityY, a 4096-scaled unit vector
                // from the start point. They only choose the direction action and the initial 6 px
                // offset, and later steps use velocityToward.
                int distance = MathUtil.integerSqrt(this.startX, this.startY, this.targetX, this.targetY);
                this.velocityX = MathUtil.divideRound(this.targetX - this.startX << 12, distance);
                this.velocityY = MathUtil.divideRound(this.targetY - this.startY << 12, distance);
                int poisonAction = 19;
                // The thresholds are 32 px here, against 16 in case 35. Close to vertical gives 20
                // down or 19 up, close to horizontal gives 22 right or 21 left, and the diagonals
                // use the vector signs.
                if (Math.abs(this.startX - this.targetX) < 32) {
                    poisonAction = this.targetY >= this.startY ? 20 : 19;
                } else if (Math.abs(this.startY - this.targetY) < 32) {
                    poisonAction = this.targetX >= this.startX ? 22 : 21;
                } else if (this.velocityX >= 0 && this.velocityY >= 0) {
                    poisonAction = 24;
                } else if (this.velocityX >= 0 && this.velocityY <= 0) {
                    poisonAction = 26;
                } else if (this.velocityX <= 0 && this.velocityY >= 0) {
                    poisonAction = 23;
                } else if (this.velocityX <= 0 && this.velocityY <= 0) {
                    poisonAction = 25;
                }
                // Starts the shot 6 px (frameIndex 6 with step 4) along its direction. Straight
                // right, with velocityX 4096, moves it exactly 6 px.
                this.setPosition(this.posX + (this.frameIndex * this.velocityX >> 12), this.posY + (this.frameIndex * this.velocityY >> 12));
                this.animator.play(poisonAction, -1);
                break;
            }
            case 38: {
                // Actions 38 and 39 do nothing after advancing, and nothing in this class ends
                // them.
                break;
            }
            case 39: {
                break;
            }
            case 40: {
                this.setPosition(GameScreen.player.posX, GameScreen.player.posY);
                if (!this.animator.finished) break;
                this.reset();
                GameScreen.layers.removeElement(this);
            }
        }
    }

    /**
     * Writes a unit direction vector from this Monster's start point, into target.velocityX
     * and target.velocityY. For kinds 0–6 other than 3 and 5, it also sets direction to a quadrant
     * around the current position. Ties on x go to the right-hand values 1 and 3, and left-down
     * gives 2. Kinds 3 and 5 use the cone tests as in update. Other kinds get only the direction
     * vector.
     */
    private void faceTarget(Enemy target) {
        // The vector runs from the start point to the target, not from the current position, and
        // is scaled so that a full unit is 4096.
        int distance = MathUtil.integerSqrt(target.posX, target.posY, this.startX, this.startY);
        target.velocityX = MathUtil.divideRound(target.posX - this.startX << 12, distance);
        target.velocityY = MathUtil.divideRound(target.posY - this.startY << 12, distance);
        switch (target.kind) {
            case 0: 
            case 1: 
            case 2: 
            case 4: 
            case 6: {
                // Kinds 0, 1, 2, 4 and 6 compare against the current position, so a Monster that
                // has moved can face the target differently from where it started.
                if (target.posX >= this.posX && target.posY <= this.posY) {
                    target.direction = 1;
                    break;
                }
                if (target.posX >= this.posX && target.posY >= this.posY) {
                    target.direction = 3;
                    break;
                }
                if (target.posX <= this.posX && target.posY <= this.posY) {
                    target.direction = 0;
                    break;
                }
                if (target.posX <= this.posX && target.posY < this.posY) break;
                target.direction = 2;
                break;
            }
            case 3: 
            case 5: {
                // The cone choice uses offsets from the start point. The up/down and left/right
                // tests inside each cone compare with the current position.
                int dx = target.posX - this.startX;
                int dy = target.posY - this.startY;
                boolean behind = true;
                if (Math.abs(dx) <= Math.abs(dy)) {
                    behind = false;
                    if (target.posY < this.posY) {
                        target.direction = 0;
                    } else {
                        target.direction = 1;
                    }
                }
                if (behind && Math.abs(dy) <= Math.abs(dx)) {
                    if (target.posX > this.posX) {
                        target.direction = 2;
                        break;
                    }
                    target.direction = 3;
                }
                break;
            }
        }
    }
}
