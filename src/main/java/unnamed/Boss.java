/*
 * Runs one short-lived combat effect or projectile sprite whose behaviour depends only on its
 * current animation id. The constructor records a launch point (originX2/originY2) and a target,
 * places the sprite at the launch point and starts the given animation. Each update first resolves
 * hits for that id: one set of ids hits the player, another hits every visible Actor in
 * GameScene.sprites, both using the three static tables indexed by animation id. It then advances
 * the frame and runs that id's movement, which either chains into a follow-up animation or removes
 * the sprite from GameScene.sprites. Hit handling can replace the animation, so the movement step
 * may act on a different id than the one that hit.
 */
package unnamed;

public final class Boss
    extends Sprite2
{

    /**
     * x1_/y1_ become both the starting position and the fixed launch point, and x2_/y2_ become the
     * target that the moving ids travel toward.
     */
    public Boss(String name, int id, int sub, int x1_, int y1_, int x2_, int y2_)
    {
        super(name, id, sub);
        originX2 = x1_;
        originY2 = y1_;
        targetX = x2_;
        targetY = y2_;
        super.setPosition(x1_, y1_);
        super.animation.play(id, sub);
        // Ids 28 and 36 get tick 0, phaseBase 6 and phaseStep 8 here, so phase starts at 6. The
        // moving ids they lead to (32 after 28, and 36 itself) compute phase from these fields
        // without setting them. Id 35 resets the static patrol index, which restarts the shared
        // cycle.
        if(id == 28 || id == 36)
        {
            tick = 0;
            phaseBase = 6;
            phaseStep = 8;
            phase = phaseBase + phaseStep * tick;
            int ai[] = MathUtil.directionTo(phase, x1_, y1_, x2_, y2_);
            dx = ai[0];
            dy = ai[1];
        } else
        if(id == 35)
            patrolIndex = 0;
    }

    /**
     * Does nothing while paused. Hit handling runs before updateFrame. A break out of hitCheck
     * skips only the rest of the hit handling, not the frame update or the movement switch.
     */
    public final void update()
    {
        if(super.paused)
            return;
// Ids in the first group can hit the player and ids in the second group can hit Actors. Ids 1-3
// and 37-41 deal no damage.
hitCheck:
        switch(super.animation.getAnimation())
        {
        case 0: // '\0'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 34: // '"'
        case 36: // '$'
            Player2 player2 = GameScene.player;
            // A player hit needs clampY above zero, alive false and overlapping collision with
            // this sprite.
            if(player2.clampY > 0 && !((Sprite2) (player2)).alive && collidesWithSprite(player2))
            {
                int anim = super.animation.getAnimation();
                // Damage is attack * (100 + percent) / 100 + flat, using integer division before
                // the flat term. Id 0 gives 100 * 200 / 100 + 80 = 280, and a homing shot with id
                // 19 gives 20 * 120 / 100 + 20 = 44. The three table values are stored in originX,
                // originY and anchorX, overwriting those fields.
                originX = attackTable[anim];
                originY = critPercentTable[anim];
                anchorX = critFlatTable[anim];
                int damage = (originX * (100 + originY)) / 100 + anchorX;
                System.out.println((new StringBuffer("actHurt=")).append(damage).toString());
                Rect bounds = ((Sprite2) (player2)).animation.getBounds();
                // Floating text kind 1 is placed half the player's bound width to the left of its
                // position and one full bound height above it.
                FloatingText.add(new FloatingText(1, player2.posX - (bounds.width >> 1), player2.posY - bounds.height, damage));
                player2.setClampY(player2.clampY - damage);
                // Knockback is measured from the launch point, not from where this sprite is now.
                // The offset is scaled to length 4096 (12-bit fixed point), so an offset of (30,
                // 40) at distance 50 gives roughly motionX 2458 and motionY 3277.
                int dist = MathUtil.distance(player2.posX, player2.posY, originX2, originY2);
                player2.motionX = MathUtil.divideRounded((player2.posX - originX2) << 12, dist);
                player2.motionY = MathUtil.divideRounded((player2.posY - originY2) << 12, dist);
                boolean facingSet = false;
                int offsetX = player2.posX - originX2;
                int offsetY = player2.posY - originY2;
                // This handles the case where the vertical offset dominates, |dx| <= |dy|, above
                // or below. facingSet keeps the horizontal test below from overriding it.
                if(Math.abs(offsetX) <= Math.abs(offsetY))
                {
                    // When posY equals the launch point's y, the player counts as below and gets
                    // direction 1.
                    if(player2.posY >= originY2)
                        player2.direction = 1;
                    else
                        player2.direction = 0;
                    facingSet = true;
                }
                if(!facingSet && Math.abs(offsetY) <= Math.abs(offsetX))
                {
                    if(player2.posX >= originX2)
                        player2.direction = 2;
                    else
                        player2.direction = 3;
                }
                // A hit that brings clampY to zero or below plays 12 + direction, whatever effect
                // landed it. Ids 0 and 6 also play 12 + direction on a non-fatal hit and leave
                // hurtMeter untouched.
                if(player2.clampY <= 0)
                {
                    ((Sprite2) (player2)).animation.play(12 + player2.direction, 1);
                } else
                if(super.animation.getAnimation() != 6 && super.animation.getAnimation() != 0)
                {
                    // Homing shots (19-26) switch to 6 and the moving 36 switches to 34, which
                    // ends their flight. The movement switch then only waits for those animations
                    // to finish before removing the sprite.
                    if(super.animation.getAnimation() >= 19 && super.animation.getAnimation() <= 26)
                        super.animation.play(6, 1);
                    else
                    if(super.animation.getAnimation() == 36)
                        super.animation.play(34, 1);
                    // Every other non-fatal hit adds 50 to hurtMeter. The third such hit reaches
                    // 150 (50, 100, 150), resets the meter, sets hurtTimer to 10 and plays the
                    // heavier 12 + direction reaction instead of 8 + direction.
                    player2.hurtMeter += 50;
                    if(player2.hurtMeter >= 150)
                    {
                        player2.hurtMeter = 0;
                        player2.hurtTimer = 10;
                        ((Sprite2) (player2)).animation.play(12 + player2.direction, 1);
                    } else
                    {
                        ((Sprite2) (player2)).animation.play(8 + player2.direction, 1);
                    }
                } else
                {
                    ((Sprite2) (player2)).animation.play(12 + player2.direction, 1);
                }
            }
            break;

        case 4: // '\004'
        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
        case 30: // '\036'
        case 31: // '\037'
        case 32: // ' '
        case 33: // '!'
        case 35: // '#'
            EntityManager sprites = GameScene.sprites;
            // Walks every node of the active list. Only Actor colliders that overlap this sprite
            // and are visible take a hit, and several targets can be hit in the same frame.
            for(ListNode node = sprites.activeList.head; node != null; node = node.next)
            {
                if(!(node.collider instanceof Actor))
                    continue;
                Actor actor = (Actor)node.collider;
                if(collidesWithSprite(actor) && ((Sprite2) (actor)).visible)
                {
                    // The id is read again for each target. Once a hit below switches this sprite
                    // (11-18 to 27, or 32 to 29-31), later targets in the same loop are damaged
                    // with the new id's table values.
                    int act = super.animation.getAnimation();
                    originX = attackTable[act];
                    originY = critPercentTable[act];
                    anchorX = critFlatTable[act];
                    int skillBonus = 0;
                    int skillIndex = 0;
                    // Ids 27 and 35 match none of these ranges, so their bonus stays 0. Id 4 reads
                    // skill slot 2.
                    if(act >= 11 && act <= 18)
                    {
                        // With id 11, skill level 2 and defence 30, the damage is 10 * 120 / 100 +
                        // 10 + 50 * 2 - 30 = 92.
                        skillBonus = 50;
                        skillIndex = 0;
                    } else
                    if(act >= 28 && act <= 33)
                    {
                        skillBonus = 40;
                        skillIndex = 1;
                    } else
                    if(act == 4)
                    {
                        skillBonus = 40;
                        skillIndex = 2;
                    }
                    // Same formula as the player hit, plus 50 or 40 per skill level, minus the
                    // target's defence. A defence above that deals no damage, never a negative one.
                    int damage = ((originX * (100 + originY)) / 100 + anchorX + skillBonus * GameMenu.skillLevels[skillIndex]) - actor.defenseValue();
                    if(damage < 0)
                        damage = 0;
                    // Kind-9 targets lose no clampY in this method; they only get the spark and
                    // the floating number. Those are placed at the target's first attack box, or
                    // at half the screen width and 80 pixels above mid-height when getAttackBoxes
                    // returns null.
                    if(actor.spawnX != 9)
                    {
                        actor.setClampY(actor.clampY - damage);
                        Rect bounds = ((Sprite2) (actor)).animation.getBounds();
                        // Each hit spawns a new Boss playing animation 7 or 8 as a spark at the
                        // target. The movement switch removes it once its animation finishes.
                        Boss spark = new Boss("/E00", MathUtil.randomRange(7, 8), 1, ((Sprite2) (actor)).posX, actor.posY, ((Sprite2) (actor)).posX, actor.posY);
                        spark.speed = 30;
                        GameScene.sprites.addEntity(spark);
                        FloatingText.add(new FloatingText(0, ((Sprite2) (actor)).posX - (bounds.width >> 1), actor.posY - bounds.height, damage));
                    } else
                    {
                        Rect attackBoxes[] = ((Sprite2) (actor)).animation.getAttackBoxes(((Sprite2) (actor)).posX, actor.posY);
                        // The fresh Rect only serves the null-boxes fallback; otherwise it is
                        // replaced by the first attack box.
                        Rect box = new Rect();
                        if(attackBoxes != null)
                            box = attackBoxes[0];
                        else
                        {
                            box.x = GameState.screenWidth >> 1;
                            box.y = (GameState.screenHeight >> 1) - 80;
                        }
                        Boss spark = new Boss("/E00", MathUtil.randomRange(7, 8), 1, box.x + (box.width >> 1), box.y + (box.height >> 1), box.x + (box.width >> 1), box.y + (box.height >> 1));
                        spark.speed = 30;
                        GameScene.sprites.addEntity(spark);
                        FloatingText.add(new FloatingText(0, box.x, box.y - 20, damage));
                    }
                    // The reaction depends on the target's spawnX kind. A plain break here only
                    // leaves this inner switch, so the loop goes on to the next target.
                    switch(actor.spawnX)
                    {
                    default:
                        break;

                    case 8: // '\b'
                        if(actor.clampY <= 0)
                        {
                            ((Sprite2) (actor)).visible = false;
                            // stops checking the remaining targets
                            break hitCheck;
                        }
                        // In this group only ids 4 and 11 are below 12. faceTarget sets the
                        // target's motion vector, but it leaves direction unchanged for spawnX 8
                        // because it has no case for that kind.
                        if(super.animation.getAnimation() < 12)
                        {
                            faceTarget(actor);
                            if(actor.clampY > 0)
                            {
                                if(super.animation.getAnimation() < 4)
                                {
                                    // The target's hit offset is negated for the free-space check
                                    // and the move, then negated back so the stored offset keeps
                                    // its sign for the next hit.
                                    actor.hitOffsetX = -actor.hitOffsetX;
                                    actor.hitOffsetY = -actor.hitOffsetY;
                                    if(actor.isFree(((Sprite2) (actor)).posX + hitOffsetX, ((Sprite2) (actor)).posX + hitOffsetY) && !actor.isStuck())
                                        actor.moveBy(actor.hitOffsetX, actor.hitOffsetY);
                                    actor.hitOffsetX = -actor.hitOffsetX;
                                    actor.hitOffsetY = -actor.hitOffsetY;
                                }
                            } else
                            {
                                ((Sprite2) (actor)).animation.play(12, 1);
                            }
                        }
                        break;

                    case 9: // '\t'
                        // Kind-9 targets count hits instead of losing clampY. Each hit adds 5 to
                        // stateTimer, so from 0 the 20th hit reaches 100 and clears the counters.
                        // The target then plays 5 and the sprite with id 40001 plays 12 when this
                        // sprite is on the right half of the screen, or 6 and 13 on the left half.
                        // The target whose state is 40001 is not counted.
                        if(((Sprite2) (actor)).state != 40001)
                        {
                            if(actor.clampY > 0)
                            {
                                // waitTimer is started at 5000 on the first counted hit and set
                                // back to -1 when the count completes.
                                if(actor.waitTimer == -1)
                                    actor.waitTimer = 5000;
                                actor.stateTimer += 5;
                                if(actor.stateTimer >= 100)
                                {
                                    actor.stateTimer = 0;
                                    actor.waitTimer = -1;
                                    if(posX >= GameState.screenWidth >> 1)
                                    {
                                        ((Sprite2) (actor)).animation.play(5, 1);
                                        ((Sprite2) GameScene.sprites.findById(40001)).animation.play(12, 1);
                                    } else
                                    {
                                        ((Sprite2) (actor)).animation.play(6, 1);
                                        ((Sprite2) GameScene.sprites.findById(40001)).animation.play(13, 1);
                                    }
                                }
                                // A living kind-9 target lets the loop continue. One with clampY
                                // at or below zero is hidden, and both that case and the
                                // state-40001 target end hit handling.
                                break;
                            }
                            ((Sprite2) (actor)).visible = false;
                        }
                        // stops checking the remaining targets
                        break hitCheck;

                    case 0: // '\0'
                    case 1: // '\001'
                    case 2: // '\002'
                    case 3: // '\003'
                    case 4: // '\004'
                    case 5: // '\005'
                    case 6: // '\006'
                        // Kinds 0-6 set the player's cooldown to 5000 and add to hitCount even
                        // when the target is already down.
                        GameScene.player.cooldown = 5000;
                        GameScene.player.hitCount++;
                        if(actor.clampY > 0)
                        {
                            actor.deathDelay = 10000;
                            faceTarget(actor);
                            // Reactions are tried in this order: id 27 plays 24 + direction, a
                            // target already in 16-23 plays 20 + direction, ids 28-33 play 16 +
                            // direction, and anything else plays 12 + direction. Ids 11-18 also
                            // switch this sprite to 27, ending the shot.
                            if(super.animation.getAnimation() == 27)
                                ((Sprite2) (actor)).animation.play(24 + actor.direction, 1);
                            else
                            if(((Sprite2) (actor)).animation.getAnimation() >= 16 && ((Sprite2) (actor)).animation.getAnimation() <= 23)
                            {
                                ((Sprite2) (actor)).animation.play(20 + actor.direction, 1);
                            } else
                            if(super.animation.getAnimation() >= 28 && super.animation.getAnimation() <= 33)
                            {
                                if(super.animation.getAnimation() == 32)
                                {
                                    int skillLevel = GameMenu.skillLevels[1];
                                    // tier is 0 below level 4, 1 for levels 4-7 and 2 from level 8
                                    // up. A hitting 32 therefore becomes 29, 30 or 31, and each of
                                    // those plays 33 once finished.
                                    int tier = skillLevel >= 4 ? skillLevel >= 8 ? 2 : 1 : 0;
                                    super.animation.play(tier + 29, 1);
                                }
                                ((Sprite2) (actor)).animation.play(16 + actor.direction, 1);
                            } else
                            {
                                if(super.animation.getAnimation() >= 11 && super.animation.getAnimation() <= 18)
                                    super.animation.play(27, 1);
                                ((Sprite2) (actor)).animation.play(12 + actor.direction, 1);
                            }
                        } else
                        {
                            ((Sprite2) (actor)).animation.play(24 + actor.direction, 1);
                        }
                        break;

                    case 7: // '\007'
                        if(actor.clampY <= 0)
                        {
                            ((Sprite2) (actor)).visible = false;
                            break;
                        }
                        // Kind-7 targets need four counted hits (stateTimer 5, 10, 15, 20) before
                        // they play 5 and set done. A defeated kind-7 target is hidden and the
                        // loop moves on.
                        if(actor.waitTimer == -1)
                            actor.waitTimer = 5000;
                        actor.stateTimer += 5;
                        if(actor.stateTimer >= 20)
                        {
                            actor.stateTimer = 0;
                            actor.waitTimer = -1;
                            ((Sprite2) (actor)).animation.play(5, 1);
                            actor.done = true;
                        }
                        break;
                    }
                }
            }

            break;

        default:
            break;
        }
        // The movement switch below reads the animation after updateFrame, including any change
        // made by hit handling.
        super.animation.updateFrame();
        // Finishing effects follow one pattern: when isFinished reports true, refresh() runs and
        // then the sprite removes itself from GameScene.sprites. Ids 3, 38, 39 and unlisted ids do
        // nothing here.
        switch(super.animation.getAnimation())
        {
        default:
            break;

        case 3: // '\003'
            break;

        case 2: // '\002'
        case 1: // '\001'
            // Ids 1 and 2 are moved onto the player's position each frame until they finish.
            super.setPosition(((Sprite2) (GameScene.player)).posX, GameScene.player.posY);
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 0: // '\0'
            // Id 0 follows the sprite with id 20000, staying 132 pixels below its position.
            Actor actor = (Actor)GameScene.sprites.findById(20000);
            super.setPosition(((Sprite2) (actor)).posX, actor.posY + 132);
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 4: // '\004'
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 9: // '\t'
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 7: // '\007'
        case 8: // '\b'
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 5: // '\005'
        case 6: // '\006'
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 27: // '\033'
        case 10: // '\n'
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 11: // '\013'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
            // Ids 11-18 are straight shots, one id per direction: 12 increasing y, 11 decreasing
            // y, 13 decreasing x, 14 increasing x, 15 decreasing x and increasing y, 16 both
            // increasing, 17 both decreasing, 18 increasing x and decreasing y. Each finishes once
            // it reaches or passes the target on its axes. tick is raised before phase is
            // computed, so the first step uses 6 + 8 = 14.
            tick++;
            phase = phaseBase + phaseStep * tick;
            // The launch point and target stay fixed, and the returned dx/dy are added to the
            // current position as this tick's step.
            int ai1[] = MathUtil.directionTo(phase, originX2, originY2, targetX, targetY);
            dx = ai1[0];
            dy = ai1[1];
            setX(posX + dx);
            setY(posY + dy);
            switch(super.animation.getAnimation())
            {
            default:
                break;

            case 12: // '\f'
                if(posY >= targetY)
                    super.animation.setFinished(true);
                break;

            case 11: // '\013'
                if(posY <= targetY)
                    super.animation.setFinished(true);
                break;

            case 13: // '\r'
                if(posX <= targetX)
                    super.animation.setFinished(true);
                break;

            case 14: // '\016'
                if(posX >= targetX)
                    super.animation.setFinished(true);
                break;

            case 15: // '\017'
                if(posX <= targetX || posY >= targetY)
                    super.animation.setFinished(true);
                break;

            case 16: // '\020'
                if(posX >= targetX || posY >= targetY)
                    super.animation.setFinished(true);
                break;

            case 17: // '\021'
                if(posX <= targetX || posY <= targetY)
                    super.animation.setFinished(true);
                break;

            case 18: // '\022'
                if(posX >= targetX || posY <= targetY)
                    super.animation.setFinished(true);
                break;
            }
            // Leaving the map also finishes the shot. Either way it turns into 27, which hits
            // Actors (200 * 250 / 100 + 40 = 540 before bonus and defence) and is removed once
            // finished.
            if(posX <= 0 || posX >= TileMap.mapPixelWidth || posY <= 0 || posY >= TileMap.mapPixelHeight)
                super.animation.setFinished(true);
            if(super.animation.isFinished())
                super.animation.play(27, 1);
            break;

        case 19: // '\023'
        case 20: // '\024'
        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
            tick++;
            phase = phaseBase + phaseStep * tick;
            // Homing shots move by phase times the stored 12-bit unit vector. With phase 6 and
            // motionX 4096 that is 6 px, and each tick adds phaseStep.
            moveBy(phase * motionX >> 12, phase * motionY >> 12);
            switch(super.animation.getAnimation())
            {
            default:
                break;

            case 20: // '\024'
                if(posY >= targetY)
                    super.animation.setFinished(true);
                break;

            case 19: // '\023'
                if(posY <= targetY)
                    super.animation.setFinished(true);
                break;

            case 21: // '\025'
                if(posX <= targetX)
                    super.animation.setFinished(true);
                break;

            case 22: // '\026'
                if(posX >= targetX)
                    super.animation.setFinished(true);
                break;

            case 23: // '\027'
                if(posX <= targetX || posY >= targetY)
                    super.animation.setFinished(true);
                break;

            case 24: // '\030'
                if(posX >= targetX || posY >= targetY)
                    super.animation.setFinished(true);
                break;

            case 25: // '\031'
                if(posX <= targetX || posY <= targetY)
                    super.animation.setFinished(true);
                break;

            case 26: // '\032'
                if(posX >= targetX || posY <= targetY)
                    super.animation.setFinished(true);
                break;
            }
            // Unlike 11-18, a homing shot that leaves the map, with a one-pixel margin, is removed
            // at once. One that reaches its target becomes 6, which can hit the player and is
            // removed when finished.
            if(posX <= 0 || posX >= TileMap.mapPixelWidth - 1 || posY <= 0 || posY >= TileMap.mapPixelHeight - 1)
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            } else
            if(super.animation.isFinished())
                super.animation.play(6, 1);
            break;

        // Finishing 28 starts the moving 32, which relies on the phase state primed by the
        // constructor for id 28.
        case 28: // '\034'
            if(super.animation.isFinished())
                super.animation.play(32, -1);
            break;

        case 29: // '\035'
            if(super.animation.isFinished())
                super.animation.play(33, 1);
            break;

        case 30: // '\036'
            if(super.animation.isFinished())
                super.animation.play(33, 1);
            break;

        case 31: // '\037'
            if(super.animation.isFinished())
                super.animation.play(33, 1);
            break;

        case 32: // ' '
            // phase is computed before tick++, so the first step of 32 uses phaseBase (6), unlike
            // 11-18.
            phase = phaseBase + phaseStep * tick;
            tick++;
            int ai2[] = MathUtil.directionTo(phase, originX2, originY2, targetX, targetY);
            dx = ai2[0];
            dy = ai2[1];
            setX(posX + dx);
            setY(posY + dy);
            // Each axis is clamped so the sprite stops on the target instead of passing it. With
            // dx 8, posX 95 and targetX 100, the step gives 103, which is set back to 100.
            if(dx >= 0 && posX > targetX)
                setX(targetX);
            else
            if(dx < 0 && posX < targetX)
                setX(targetX);
            if(dy >= 0 && posY > targetY)
                setY(targetY);
            else
            if(dy < 0 && posY < targetY)
                setY(targetY);
            // 33 starts only when both coordinates equal the target exactly, which the clamping
            // guarantees once each axis has arrived.
            if(posX == targetX && posY == targetY)
                super.animation.play(33, 1);
            break;

        case 33: // '!'
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 34: // '"'
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;

        case 35: // '#'
            if(super.animation.isFinished())
            {
                // The launch point moves by the next patrolOffsets entry and the sprite jumps
                // there. From (100, 100) with patrolIndex 0, the offset (-36, 20) gives (64, 120).
                // The index wraps after five entries.
                originX2 += patrolOffsets[patrolIndex][0];
                originY2 += patrolOffsets[patrolIndex][1];
                super.setPosition(originX2, originY2);
                patrolIndex++;
                if(patrolIndex >= patrolOffsets.length)
                    patrolIndex = 0;
                tick = 0;
                phaseBase = 6;
                phaseStep = 8;
                phase = phaseBase + phaseStep * tick;
                int ai3[] = MathUtil.directionTo(phase, originX2, originY2, targetX, targetY);
                dx = ai3[0];
                dy = ai3[1];
                // The shot id is chosen from the new launch point. Within 16 pixels horizontally
                // the shot goes vertical (12 or 11), within 16 pixels vertically it goes
                // horizontal (14 or 13), and otherwise it goes diagonal by the signs of dx and dy.
                // From (64, 120) toward (70, 300), |64 - 70| = 6 < 16 and the target has larger y,
                // so the shot is 12. The sprite then continues as that shot, so each id-35 sprite
                // uses one patrol offset.
                int i5 = 11;
                if(Math.abs(originX2 - targetX) < 16)
                    if(targetY >= originY2)
                        i5 = 12;
                    else
                        i5 = 11;
                else
                if(Math.abs(originY2 - targetY) < 16)
                    if(targetX >= originX2)
                        i5 = 14;
                    else
                        i5 = 13;
                else
                if(dx >= 0 && dy >= 0)
                    i5 = 16;
                else
                if(dx >= 0 && dy <= 0)
                    i5 = 18;
                else
                if(dx <= 0 && dy >= 0)
                    i5 = 15;
                else
                if(dx <= 0 && dy <= 0)
                    i5 = 17;
                super.animation.play(i5, -1);
            }
            break;

        case 36: // '$'
            // This works like 32, except that arrival plays 34, which is removed once finished.
            phase = phaseBase + phaseStep * tick;
            tick++;
            int ai4[] = MathUtil.directionTo(phase, originX2, originY2, targetX, targetY);
            dx = ai4[0];
            dy = ai4[1];
            setX(posX + dx);
            setY(posY + dy);
            if(dx >= 0 && posX > targetX)
                setX(targetX);
            else
            if(dx < 0 && posX < targetX)
                setX(targetX);
            if(dy >= 0 && posY > targetY)
                setY(targetY);
            else
            if(dy < 0 && posY < targetY)
                setY(targetY);
            if(posX == targetX && posY == targetY)
                super.animation.play(34, 1);
            break;

        // When 37 finishes, the player's current position becomes the fixed target, and
        // motionX/motionY become its 12-bit unit vector from the launch point. phaseStep 4 makes
        // each later step grow by 4 pixels per tick instead of 8.
        case 37: // '%'
            if(super.animation.isFinished())
            {
                tick = 0;
                phaseBase = 6;
                phaseStep = 4;
                phase = phaseBase + phaseStep * tick;
                targetX = ((Sprite2) (GameScene.player)).posX;
                targetY = GameScene.player.posY;
                int dist = MathUtil.distance(originX2, originY2, targetX, targetY);
                motionX = MathUtil.divideRounded((targetX - originX2) << 12, dist);
                motionY = MathUtil.divideRounded((targetY - originY2) << 12, dist);
                // The thresholds here are 32 pixels instead of the 16 used by 35. From (100, 100)
                // with the player at (400, 100): distance 300, motionX 4096, motionY 0. x differs
                // by 300 but y by 0 < 32, so the shot is 22, which moves toward increasing x.
                int l5 = 19;
                if(Math.abs(originX2 - targetX) < 32)
                    if(targetY >= originY2)
                        l5 = 20;
                    else
                        l5 = 19;
                else
                if(Math.abs(originY2 - targetY) < 32)
                    if(targetX >= originX2)
                        l5 = 22;
                    else
                        l5 = 21;
                else
                if(motionX >= 0 && motionY >= 0)
                    l5 = 24;
                else
                if(motionX >= 0 && motionY <= 0)
                    l5 = 26;
                else
                if(motionX <= 0 && motionY >= 0)
                    l5 = 23;
                else
                if(motionX <= 0 && motionY <= 0)
                    l5 = 25;
                // This first placement uses phase 6 with tick still 0. The 19-26 case then raises
                // tick before each further step.
                super.setPosition(posX + (phase * motionX >> 12), posY + (phase * motionY >> 12));
                super.animation.play(l5, -1);
            }
            break;

        case 38 : break;
           
        case 39 : break;
            
        case 40 : 
            // Id 40 follows the player the same way as 1 and 2.
            super.setPosition(((Sprite2) (GameScene.player)).posX, GameScene.player.posY);
            if(super.animation.isFinished())
            {
                refresh();
                GameScene.sprites.removeEntity(this);
            }
            break;
            
        case 41 : if(super.animation.isFinished())
        {
            refresh();
            GameScene.sprites.removeEntity(this);
        }
            break;
        }
    }

    /**
     * For kinds 0, 1, 2, 4 and 6, the direction is the target's quadrant relative to this sprite's
     * current position. Kinds 3 and 5 pick the dominant axis of the offset from the launch point.
     * Other kinds get only the motion vector.
     */
    private void faceTarget(Actor actor)
    {
        // The direction vector runs from originX2/Y2 to the target, scaled by their distance.
        int dist = MathUtil.distance(((Sprite2) (actor)).posX, actor.posY, originX2, originY2);
        // The vector is scaled to length 4096 (12-bit fixed point), like the player knockback in
        // update.
        actor.motionX = MathUtil.divideRounded((((Sprite2) (actor)).posX - originX2) << 12, dist);
        actor.motionY = MathUtil.divideRounded((actor.posY - originY2) << 12, dist);
        switch(actor.spawnX)
        {
        case 0: // '\0'
        case 1: // '\001'
        case 2: // '\002'
        case 4: // '\004'
        case 6: // '\006'
            // The tests run in order, so boundaries go to the first match: the same x and y gives
            // 1, and the same x with the target below gives 3.
            if(((Sprite2) (actor)).posX >= posX && actor.posY <= posY)
                actor.direction = 1;
            else
            if(((Sprite2) (actor)).posX >= posX && actor.posY >= posY)
                actor.direction = 3;
            else
            if(((Sprite2) (actor)).posX <= posX && actor.posY <= posY)
                actor.direction = 0;
            else
            if(((Sprite2) (actor)).posX <= posX && actor.posY >= posY)
                actor.direction = 2;
            break;

        case 3: // '\003'
        case 5: // '\005'
            boolean facingSet = false;
            int offsetX = ((Sprite2) (actor)).posX - originX2;
            int offsetY = actor.posY - originY2;
            // The axis comes from the offset to the launch point, but the side uses strict
            // comparisons with the current position. Equal y gives 1, and equal x gives 3.
            if(Math.abs(offsetX) <= Math.abs(offsetY))
            {
                if(actor.posY < posY)
                    actor.direction = 0;
                else
                    actor.direction = 1;
                facingSet = true;
            }
            if(!facingSet && Math.abs(offsetY) <= Math.abs(offsetX))
            {
                if(((Sprite2) (actor)).posX > posX)
                    actor.direction = 2;
                else
                    actor.direction = 3;
            }
            break;

        default:
            return;
        }
    }

    /**
     * phase is phaseBase + phaseStep * tick, recomputed on each moving tick; tick counts those
     * ticks from 0.
     */
    private int phase;
    private int phaseBase;
    private int phaseStep;
    private int tick;
    /**
     * The last per-tick offset from MathUtil.directionTo. Id 35 also reads the signs of dx and dy
     * to choose a shot direction.
     */
    private int dx;
    private int dy;
    /**
     * The launch point. Only 35's patrol steps change it after construction. Player knockback and
     * faceTarget measure from it rather than from the current position.
     */
    private int originX2;
    private int originY2;
    /**
     * The target point for moving ids; 37 overwrites it with the player's position.
     */
    private int targetX;
    private int targetY;
    /**
     * Static, so one index is shared by every Boss; constructing an id-35 sprite resets it.
     */
    private static int patrolIndex = 0;
    /**
     * Offsets added to the launch point by 35, taken in order and cycled.
     */
    private int patrolOffsets[][] = {
        {
            -36, 20
        }, {
            36, 20
        }, {
            0, 48
        }, {
            -24, 24
        }, {
            24, -24
        }
    };
    /**
     * Indexed by animation id: 41 entries cover ids 0-40, which includes every id in both hit
     * groups (the highest is 36). For id 4, 100 * (100 + 200) / 100 + 20 = 320 before the skill
     * bonus and defence.
     */
    public static final int attackTable[] = {
        100, 0, 0, 0, 100, 100, 100, 0, 0, 0, 
        200, 10, 10, 10, 10, 10, 10, 10, 10, 20, 
        20, 20, 20, 20, 20, 20, 20, 200, 80, 80, 
        80, 80, 80, 0, 10, 0, 10, 0, 0, 0, 
        0
    };
    /**
     * The percentage added to 100 before scaling the attack value; id 10 gives 200 * 250 / 100 =
     * 500.
     */
    public static final int critPercentTable[] = {
        100, 0, 0, 0, 200, 100, 100, 0, 0, 0, 
        150, 20, 20, 20, 20, 20, 20, 20, 20, 20, 
        20, 20, 20, 20, 20, 20, 20, 150, 150, 150, 
        150, 150, 150, 0, 100, 0, 100, 0, 0, 0, 
        0
    };
    /**
     * The flat amount added after the scaled attack; for ids 28-32 it rises from 10 to 80 while
     * attack and percent stay at 80 and 150.
     */
    public static final int critFlatTable[] = {
        80, 0, 0, 0, 20, 30, 50, 0, 0, 0, 
        50, 10, 10, 10, 10, 10, 10, 10, 10, 20, 
        20, 20, 20, 20, 20, 20, 20, 40, 10, 20, 
        40, 60, 80, 0, 5, 0, 5, 0, 0, 0, 
        0
    };

}
