/*
 * Only stores the game controller it is given.
 */
package unnamed;

public final class HelpScreen implements GameConstants {
    public GameController controller;

    public HelpScreen(GameController controller) {
        this.controller = controller;
    }
}
