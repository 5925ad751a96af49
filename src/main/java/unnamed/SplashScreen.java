/*
 * Shows two logos in turn, each for holdTime milliseconds counted as 100 per update call, then
 * asks about sound and moves to the menu screen. update advances stage and elapsed, while paint
 * loads the logo for the current stage on demand. The release between stages makes the next paint
 * load the second image.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen implements Screen {
   private GameController context;
   private Image logo;
   private int elapsed = 0;
   /**
    * 3000 at 100 per update keeps each logo for 30 update calls.
    */
   private int holdTime = 3000;
   private int stage;

   public SplashScreen(GameController context) {
      this.context = context;
      this.stage = 0;
   }

   public final void release() {
      ImageLoader.release(logo);
      logo = null;
   }

   /**
    * Nothing to prepare here: logos are loaded lazily in paint.
    */
   public final void init() {
   }

   public final void update() {
      switch (stage) {
         case 0:
            if (elapsed < holdTime) {
               elapsed += 100;
               return;
            }
            // elapsed restarts so the second logo gets its full time; release drops the first logo
            // so paint loads the next one.
            elapsed = 0;
            release();
            stage = 1;
            return;

         case 1:
            if (elapsed < holdTime) {
               elapsed += 100;
               return;
            }
            release();
            stage = 2;
            return;

         case 2:
            // Key 5 turns sound on and key 6 turns it off; both open the menu screen, and any
            // other key keeps waiting.
            if (KeyInput.isPressed(5)) {
               ScreenSize.soundOn = true;
               context.setScreen(context.menuScreen, true, true);
            } else if (KeyInput.isPressed(6)) {
               ScreenSize.soundOn = false;
               context.setScreen(context.menuScreen, true, true);
            }
            break;
      }
   }

   public final void paint(Graphics g) {
      switch (stage) {
         case 0:
            if (logo == null) {
               logo = ImageLoader.load("/logo_0");
            }
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            g.drawImage(logo, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            return;

         case 1:
            if (logo == null) {
               logo = ImageLoader.load("/logo_1");
            }
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            g.drawImage(logo, ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
            return;

         case 2:
            g.setColor(0);
            g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
            g.setFont(Fonts.font);
            g.setColor(0xFFFFFF);
            g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3", ScreenSize.width >> 1, ScreenSize.height >> 1, Graphics.BASELINE | Graphics.HCENTER);
            g.drawString("\u5f00\u542f", 1, ScreenSize.height, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("\u5173\u95ed", ScreenSize.width - 1, ScreenSize.height, Graphics.BOTTOM | Graphics.RIGHT);
            break;
      }
   }

}
