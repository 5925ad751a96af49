/*
 * Platform entry point: startApp stores the MIDlet and its Display in static fields for other
 * classes, links a new GameController and GameCanvas both ways, shows the canvas, then calls
 * start2.
 */
package com.kelen.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameController;

/**
 * 程序入口：建立游戏控制器和画布，显示画布并启动游戏线程。
 */
public final class GMidlet extends MIDlet {
    public static GMidlet instance;
    public static Display display;
    public GameCanvas gcanvas;

    protected void startApp() {
        // Set before the controller is built: KeyInput.initialize reads instance.
        instance = this;
        display = Display.getDisplay(this);
        GameController controller = new GameController();
        gcanvas = new GameCanvas();
        gcanvas.setController(controller);
        controller.canvas = gcanvas;
        display.setCurrent(gcanvas);
        gcanvas.start2();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * destroyApp is empty, so exiting only tells the platform through notifyDestroyed.
     */
    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }
}
