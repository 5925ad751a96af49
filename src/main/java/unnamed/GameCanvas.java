/*
 * Runs a full-screen game loop on its own thread. Each 100 ms frame it advances either a
 * loading-progress mode or the play mode, then repaints and busy-waits until the frame time is
 * over. All shared state lives on the GameController passed to setController, which must happen
 * before start2, because run() and paint() read it without a null check. In play mode, run() polls
 * keys, drives the director's current script step until it sets stepDone, feeds queued dialog
 * lines and updates the current screen. paint() draws that screen with shake offsets and overlays,
 * and steps the shake and flash counters. hideNotify and keyPressed pause and resume the loop and
 * its music; the loop ends once ScreenSize.exitRequested is set.
 */
package unnamed;

import com.kelen.main.GMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    /**
     * Read and written both by the loop thread and by the platform's paint and key callbacks; it
     * stays null until setController is called.
     */
    private GameController controller;

    public GameCanvas() {
        setFullScreenMode(true);
    }

    public final void start2() {
        // The exit flag is cleared before the thread starts, so a flag left over from an earlier
        // exit cannot end the new loop on its first check.
        ScreenSize.exitRequested = false;
        new Thread(this).start();
        // loadRecord runs after the thread has started, so the first frames may run while it is
        // still working.
        GameScreen.loadRecord();
    }

    protected final void paint(Graphics g) {
        // paused is set by hideNotify and cleared by the next key press. While it is set, only the
        // resume prompt is drawn and run() skips all game logic.
        if(controller.paused){
            g.setColor(0);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            g.setColor(0xffffff);
            // Anchor 65 is HCENTER | BASELINE, so the prompt is centred horizontally with its
            // baseline at mid-height.
            g.drawString("按任意键继续", ScreenSize.width >> 1, ScreenSize.height >> 1, 65);
        } else{
            // Mode 1 is play and mode 2 is the loading screen; any other value draws nothing here
            // but the memory readout.
            switch (controller.mode) {
                case 1:
                    if (controller.currentScreen != null) {
                        if (controller.shaking) {
                            // The shake advances one step per paint. On the last step the flag is
                            // cleared, but that step's offset is still applied. With a three-entry
                            // table and shakeStep at 2, shaking turns off and the offset at index
                            // 2 is used.
                            if (controller.shakeStep < controller.shakeOffsets[controller.shakeType].length - 1) {
                                controller.shakeStep++;
                            } else {
                                controller.shaking = false;
                            }
                            // shift the whole screen by the current shake offset
                            g.translate(controller.shakeOffsets[controller.shakeType][controller.shakeStep][0], controller.shakeOffsets[controller.shakeType][controller.shakeStep][1]);
                        }
                        // The translate above stays in effect for the rest of this paint, so the
                        // screen, every overlay and the memory readout all move together. Overlays
                        // are drawn on top in this order: director flash, banner, dialog, then
                        // controller flash.
                        controller.currentScreen.paint(g);
                        // A solid fill in flashColor covers the whole screen until step 23 clears
                        // flashActive when fadeTimer runs out.
                        if (controller.director.flashActive) {
                            g.setColor(controller.director.flashColor);
                            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                        }
                        if (controller.director.showBanner) {
                            controller.director.bannerSprite.animator.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                            // The banner sprite is centred, while its text is placed at a fixed x
                            // of one twentieth of the width and a fixed y of 248.
                            controller.director.bannerText.draw(g, ScreenSize.width / 20, 248, 0xffffff, 0);
                        }
                        if (controller.director.showDialog) {
                            controller.director.dialogSprite.animator.draw(g, ScreenSize.width >> 1, ScreenSize.height >> 1, 0);
                            // The subtraction binds before the shift, so this is 94 + ((31 -
                            // height) >> 1), which centres the text in a 31-pixel band. A height
                            // of 11 gives y = 94 + 10 = 104.
                            controller.director.dialogScroller.draw(g, ScreenSize.width / 20, 94 + (31 - controller.director.dialogScroller.height >> 1), 0xffffff, 0);
                        }
                        // The flash is drawn only when flashTimer / 100 is even. Because flashTimer drops
                        // by 100 per paint, it shows on every other frame, e.g. 500 → frames at 500, 300
                        // and 100. Script step 21 waits for flashing to clear.
                        if (controller.flashing) {
                            if (controller.flashTimer / 100 % 2 == 0) {
                                g.setColor(controller.flashColor);
                                g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                            }
                            controller.flashTimer -= 100;
                            if(controller.flashTimer <= 0) {
                                controller.flashing = false;
                            }
                        }
                    }
                    break;
                case 2:
                    g.setColor(0);
                    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
                    // The loading layout starts a third of the way down; at height 320 that is
                    // 106.
                    int y = ScreenSize.height / 3;
                    g.setFont(Fonts.font);
                    if (controller.textBox == null){
                        // Created lazily. The percentage, loading and tip headings are passed to
                        // drawShadowed directly, and the box's own text is drawn under the tip
                        // heading.
                        controller.textBox = new TextScroller();
                    }

                    controller.textBox.drawShadowed(g, controller.progress + "%", ScreenSize.width >> 1, y, 65, Fonts.font);

                    y += Fonts.font.getHeight() + 8;
                    controller.textBox.drawShadowed(g, "加载中...", ScreenSize.width >> 1, y, 65, Fonts.font);

                    // The tip heading sits a further quarter of the screen height down, giving
                    // room below the loading line.
                    y += (ScreenSize.height >> 2);
                    controller.textBox.drawShadowed(g, "小提示", ScreenSize.width >> 1, y, 65, Fonts.font);

                    y += 4;
                    controller.textBox.draw(g, 0, y, 0xffffff, 0);
                    break;
            }
        }
        // Drawn in every mode, and even while paused. Anchor 20 is TOP | LEFT, so the two lines of
        // text start at y 0 and y 20.
        g.setColor(0xff0000);

        g.drawString("剩余内存:" + Runtime.getRuntime().freeMemory(),0,0,20);
        g.drawString("总内存:" + Runtime.getRuntime().totalMemory(),0,20,20);
    }

    public final void run() {
        while (!ScreenSize.exitRequested) {
            System.currentTimeMillis();
            // The frame deadline is 100 ms ahead. Every countdown below (waitTimer, fadeTimer, and
            // flashTimer in paint) drops by 100 to match one frame.
            long frameEnd = System.currentTimeMillis() + 100L;

            // While paused, no game state advances, but repaint still runs so the resume prompt
            // keeps showing.
            if (!controller.paused) {
                switch (controller.mode) {
                    case 2:
                        // This runs only in a frame where progress equals exactly 2. It releases
                        // resources, sets the first level threshold to randomRange(9, 11) and
                        // resets level to 1.
                        if (controller.progress == 2) {
                            controller.releaseResources();
                            controller.maxProgress = MathUtil.randomRange(9, 11);
                            controller.level = 1;
                        }
                        // Each time progress reaches maxProgress, the level rises and the
                        // threshold moves another 9 to 11 further on. For example, with level 1,
                        // maxProgress 10 and progress 12, level becomes 2 and maxProgress about
                        // 20. The level stops rising once it passes 8.
                        if (controller.level <= 8 && controller.progress >= controller.maxProgress) {
                            if (controller.currentScreen != null && controller.overlay) {
                                controller.currentScreen.init();
                            }
                            controller.level++;
                            controller.maxProgress += MathUtil.randomRange(9, 11);
                        }
                        if (controller.progress == controller.targetProgress) {
                            // Reaching the target switches to play mode at once; the break skips
                            // the increment for this frame.
                            controller.mode = 1;
                            break;
                        }
                        if (controller.progress < controller.targetProgress) {
                            controller.progress += MathUtil.randomRange(3, 5);
                            if (controller.progress > controller.targetProgress) {
                                // The clamp makes progress land exactly on the target, so the
                                // equality check fires on the next frame. With progress 98, target
                                // 100 and a step of 4, the value 102 becomes 100.
                                controller.progress = controller.targetProgress;
                            }
                        }
                        break;
                    case 1:
                        // The key state is polled once per frame, before the script steps below
                        // read KeyInput.isFire.
                        KeyInput.poll();
                        if (controller.director != null) {
                            if (controller.director.stepDone) {
                                // A step that sets stepDone is finished at the start of the next
                                // frame, before that frame's stepMode is examined.
                                controller.director.finishStep();
                            }
                            HelpScreen helpScreen = controller.helpScreen;
                            // The step logic reaches the director through helpScreen.controller,
                            // while the checks before and after use controller.director. A
                            // stepMode not listed here sets nothing in this switch.
                            switch (helpScreen.controller.director.stepMode) {
                                case 9: {
                                    if (helpScreen.controller.director.busy) {
                                        helpScreen.controller.director.actor.animator.advance();
                                        if (helpScreen.controller.director.actor.frame == 40000) {
                                            GameScreen.layers.find(40001).animator.advance();
                                        }
                                    }
                                    // Step 9 completes straight away when loops is -1; otherwise
                                    // it completes only after the animator reports finished.
                                    if (helpScreen.controller.director.actor.animator.loops != -1 && !helpScreen.controller.director.actor.animator.finished) {
                                        break;
                                    }
                                    helpScreen.controller.director.stepDone = true;
                                    break;
                                }
                                case 11: {
                                    if (helpScreen.controller.director.actor.path != null) {
                                        // Pixel positions become tile indices by integer division:
                                        // posX 50 with tileWidth 16 is tile 3.
                                        int currentX = helpScreen.controller.director.actor.posX / GameScreen.tileMap.tileWidth;
                                        int currentY = helpScreen.controller.director.actor.posY / GameScreen.tileMap.tileHeight;
                                        // Standing on the current node's tile moves to its parent
                                        // node. If none is left, the break ends this frame, and on
                                        // the next frame the null path leads to the idle fallback
                                        // below.
                                        if (currentX == helpScreen.controller.director.actor.path.x && currentY == helpScreen.controller.director.actor.path.y) {
                                            helpScreen.controller.director.actor.path = helpScreen.controller.director.actor.path.parent;
                                            if (helpScreen.controller.director.actor.path == null) {
                                                break;
                                            }
                                        }
                                        if (helpScreen.controller.director.busy) {
                                            helpScreen.controller.director.actor.animator.advance();
                                            // Velocity is 12-bit fixed point, where 4096 = 1.0.
                                            // With width 16 and velocityX 4096 the actor moves 16
                                            // px that frame. It moves only while busy.
                                            helpScreen.controller.director.actor.translate(helpScreen.controller.director.actor.width * helpScreen.controller.director.actor.velocityX >> 12, helpScreen.controller.director.actor.width * helpScreen.controller.director.actor.velocityY >> 12);
                                        }
                                        // The direction is picked by comparing tiles, using action
                                        // 4 with +Y, action 5 with -Y, action 7 with +X and action
                                        // 6 with -X. An action is replayed only when it differs,
                                        // so the walk animation is not restarted every frame. When
                                        // the node shares neither a column nor a row, the velocity
                                        // is left as it was.
                                        if (currentX == helpScreen.controller.director.actor.path.x) {
                                            if (currentY < helpScreen.controller.director.actor.path.y) {
                                                if(helpScreen.controller.director.actor.animator.actionIndex != 4) {
                                                    helpScreen.controller.director.actor.animator.play(4, -1);
                                                    helpScreen.controller.director.actor.velocityX = 0;
                                                    helpScreen.controller.director.actor.velocityY = 4096;
                                                }
                                                break;
                                            }
                                            if (currentY > helpScreen.controller.director.actor.path.y && helpScreen.controller.director.actor.animator.actionIndex != 5) {
                                                helpScreen.controller.director.actor.animator.play(5, -1);
                                                helpScreen.controller.director.actor.velocityX = 0;
                                                helpScreen.controller.director.actor.velocityY = -4096;
                                            }
                                            break;
                                        } else if (currentY == helpScreen.controller.director.actor.path.y) {
                                            if (currentX < helpScreen.controller.director.actor.path.x) {
                                                if (helpScreen.controller.director.actor.animator.actionIndex != 7) {
                                                    helpScreen.controller.director.actor.animator.play(7, -1);
                                                    helpScreen.controller.director.actor.velocityX = 4096;
                                                    helpScreen.controller.director.actor.velocityY = 0;
                                                }
                                                break;
                                            }
                                            if (currentX > helpScreen.controller.director.actor.path.x && helpScreen.controller.director.actor.animator.actionIndex != 6) {
                                                helpScreen.controller.director.actor.animator.play(6, -1);
                                                helpScreen.controller.director.actor.velocityX = -4096;
                                                helpScreen.controller.director.actor.velocityY = 0;
                                            }
                                        }
                                        break;
                                    }
                                    // path finished: fall back to the matching idle action
                                    Sprite actor = helpScreen.controller.director.actor;
                                    // Walking actions 4 to 7 map to actions 0 to 3; for example,
                                    // action 7 becomes 3.
                                    actor.animator.play(actor.animator.actionIndex % 4, -1);
                                    helpScreen.controller.director.stepDone = true;
                                    break;
                                }
                                case 13: {
                                    if (helpScreen.controller.director.waitTimer > 0) {
                                        // The countdown is clamped to 0 when it finishes. A
                                        // waitTimer of 250 goes 150, then 50, then 0 with stepDone
                                        // set, on the third frame.
                                        helpScreen.controller.director.waitTimer -= 100;
                                        if (helpScreen.controller.director.waitTimer <= 0) {
                                            helpScreen.controller.director.waitTimer = 0;
                                            helpScreen.controller.director.stepDone = true;
                                        }
                                    }

                                    break;
                                }
                                case 14: {
                                    if (KeyInput.isFire()) {
                                        // firstLine is the first visible line. Confirm turns one page
                                        // until the last page is showing, then a further confirm
                                        // closes the banner.
                                        if (helpScreen.controller.director.bannerText.firstLine + helpScreen.controller.director.bannerText.linesPerPage < helpScreen.controller.director.bannerText.lineCount) {
                                            // With 3 lines per page and 7 lines, the first confirm
                                            // moves firstLine from 0 to 3, the second from 3 to 6
                                            // (since 6 < 7), and the third closes the banner
                                            // (since 9 is not below 7).
                                            helpScreen.controller.director.bannerText.scrollBy(helpScreen.controller.director.bannerText.linesPerPage);
                                        } else {
                                            helpScreen.controller.director.showBanner = false;
                                            helpScreen.controller.director.stepDone = true;
                                        }
                                    }

                                    break;
                                }
                                case 15: {
                                    if (KeyInput.isFire()) {
                                        // Step 15 closes the dialog on a confirm key, whatever
                                        // state the dialog scroller is in.
                                        helpScreen.controller.director.showDialog = false;
                                        helpScreen.controller.director.stepDone = true;
                                    }

                                    break;
                                }
                                case 21: {
                                    if (!helpScreen.controller.flashing) {
                                        helpScreen.controller.director.stepDone = true;
                                    }

                                    break;
                                }
                                case 22: {
                                    // shaking is cleared by paint when the shake ends, so this
                                    // step waits for the screen shake to finish.
                                    if (!helpScreen.controller.shaking) {
                                        helpScreen.controller.director.stepDone = true;
                                    }

                                    break;
                                }
                                case 23: {
                                    if (helpScreen.controller.director.fadeTimer > 0) {
                                        // This counts down like waitTimer, and on expiry also
                                        // removes the director's full-screen flash drawn in paint.
                                        helpScreen.controller.director.fadeTimer -= 100;
                                        if (helpScreen.controller.director.fadeTimer <= 0) {
                                            helpScreen.controller.director.flashActive = false;
                                            helpScreen.controller.director.stepDone = true;
                                        }
                                    }

                                    break;
                                }
                            }

                            // The head of the queue stays shown until its scroller reports
                            // finished. It is then removed and hidden, and the next entry is
                            // loaded on the following frame, so there is always one frame with no
                            // dialog between lines.
                            if (helpScreen.controller.director.dialogQueue.size() > 0) {
                                if (helpScreen.controller.director.showDialog) {
                                    if (helpScreen.controller.director.dialogScroller.finished) {
                                        helpScreen.controller.director.dialogQueue.removeElementAt(0);
                                        helpScreen.controller.director.showDialog = false;
                                    }
            
                                } else {
                                    // The text is wrapped to 90% of the screen width, with the
                                    // font height as the line height.
                                    helpScreen.controller.director.dialogScroller.setText(helpScreen.controller.director.dialogQueue.elementAt(0).toString(), Fonts.font, 9 * ScreenSize.width / 10, Fonts.font.getHeight(), 5, false);
                                    helpScreen.controller.director.showDialog = true;
                                }
                            }
                            
                            if(controller.director.paused){
                                // Clearing here, after the steps have read their input, means
                                // currentScreen.update sees no keys while the director is paused.
                                KeyInput.clear();
                            }

                            if (controller.director.busy){
                                // While the director is busy, this break leaves mode 1 before
                                // currentScreen.update, so the screen is frozen during scripted
                                // actions.
                                break;
                            }
                        }
                        if (controller.currentScreen != null) {
                            controller.currentScreen.update();
                        }
                        break;
                }
            }

            repaint();
            // serviceRepaints blocks until the queued paint completes, so paint's shake and flash
            // counters normally step once per loop frame.
            serviceRepaints();

            // busy-wait until the 100 ms frame is over
            while (System.currentTimeMillis() < frameEnd){
            }

            System.currentTimeMillis();
        }

        // This is reached only after exitRequested ends the loop, and it runs on the loop thread.
        GMidlet.instance.exitGame();
    }

    protected final void hideNotify() {
        super.hideNotify();
        // Setting paused first makes run() skip game logic from its next frame and makes paint()
        // draw the resume prompt.
        this.controller.paused = true;
        // Resources are stopped on hide only when sound is on. keyPressed re-inits them
        // under the same condition.
        if (controller.music != null && ScreenSize.soundOn) {
            controller.music.stop();
        }

        // Keys held down when the canvas was hidden would otherwise stay pressed in KeyInput.
        KeyInput.clear();
    }

    protected final void showNotify() {
        super.showNotify();
    }

    protected final void keyPressed(int keyCode) {
        if (this.controller.paused) {
            // The first key press after a pause only resumes; it is not passed to KeyInput, so it
            // cannot also act in the game.
            this.controller.paused = false;
            if (controller.music != null && ScreenSize.soundOn) {
                controller.music.start();
            }

            return;
        }

        KeyInput.press(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        // Releases are passed on even while paused, so a key pressed before the pause is not left
        // held.
        KeyInput.release(keyCode);
    }

    public final void setController(GameController controller) {
        // This must be called before start2 and before the canvas is shown, because run() and
        // paint() read the controller without a null check.
        this.controller = controller;
    }
}
