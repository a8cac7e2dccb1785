/**
 * Starts the game: the loop with its one scene, the TileGame.
 */
public final class GameHost extends GameLoop {

public static GameHost instance;

// Creates the loop with room for 27 images and 6 sounds, and opens the logo.
public GameHost() {
	super(MainMIDlet.app, (short) 27, (short) 6);
	instance = this;
	// Screen 20 draws the logo before any screen loads it.
	getScreen().loadImage(0);
	final TileGame game = new TileGame();
	scenes = new Scene[] {game};
	game.showTitle();
}

// Stops the loop, after which the MIDlet is destroyed.
public final void exit() {
	stop();
}

}
