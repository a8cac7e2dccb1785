import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts MainMIDlet once per test run in MicroEmulator's headless launcher, then pauses the game
 * loop so that tests step frames themselves: an update, then a paint into an offscreen image.
 */
final class GameDriver {

	// The screen that the game showed when it first painted.
	static int firstScreen = -1;

	private static Image screen;

	private static Graphics graphics;

	static synchronized TileGame start() throws Exception {
		if (GameHost.instance == null) {
			Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "MainMIDlet"});
			for (int i = 0; i < 2000 && (GameHost.instance == null || TileGame.painter == null); i++) {
				Thread.sleep(10);
			}
			GameHost.instance.paused = true;
			// Lets an update or repaint that was under way finish.
			Thread.sleep(100);
			firstScreen = TileGame.screenId;
			final GameCanvas canvas = GameHost.instance.getCanvas();
			screen = Image.createImage(canvas.getWidth(), canvas.getHeight());
			graphics = screen.getGraphics();
			// The logo's first frame and the title's load every image.
			TileGame.screenEnterTime -= 2001;
			until(30);
			frame();
		}
		reset();
		return game();
	}

	static TileGame game() {
		return (TileGame) GameHost.instance.scenes[0];
	}

	// Default settings, no round or saved game, four fresh seats, seat 0 the dealer in East.
	static void reset() {
		TileGame.difficulty = 0;
		TileGame.minFan = 1;
		MainMIDlet.helpEnabled = true;
		Clock.setEnabled(true);
		TileGame.roundInProgress = false;
		TileGame.hasSave = false;
		TileGame.turnChecked = false;
		TileGame.roundOver = false;
		TileGame.notice = null;
		for (int i = 0; i < 9; i++) {
			TileGame.tileInPlay[i] = false;
			TileGame.tileCounts[i] = 0;
		}
		for (int i = 0; i < 4; i++) {
			TileGame.players[i] = new PlayerHand(i);
			TileGame.players[i].reset();
			TileGame.players[i].score = 10000;
			MahjongTable.firstTurn[i] = false;
		}
		MahjongTable.dealerSeat = 0;
		MahjongTable.roundWind = 0;
		MahjongTable.currentSeat = 0;
	}

	// One frame as the game runs it: an update, then a paint, which must not reach the error screen.
	static void frame() {
		GameHost.instance.updateScene();
		GameHost.instance.getCanvas().paint(graphics);
		assertNotEquals("error screen: " + TileGame.dialogText, 370, TileGame.screenId);
	}

	// The colour of a pixel of the last frame, as 0xRRGGBB, at x, y in the centred 176x208 scene.
	static int pixel(final int x, final int y) {
		final int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x + (screen.getWidth() - 176) / 2, y + (screen.getHeight() - 208) / 2, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static void press(final int key) {
		GameHost.instance.handleKey(key);
		frame();
	}

	// Steps frames until the screen shows, or fails after 200.
	static void until(final int screen) {
		for (int i = 0; i < 200 && TileGame.screenId != screen; i++) {
			frame();
		}
		assertEquals("never reached " + screen, screen, TileGame.screenId);
	}

	// Opens the main menu from anywhere but the title, so no saved game is read.
	static void menu() {
		TileGame.screenId = 0;
		open(40);
	}

	// Opens the screen as the game does, and paints it once.
	static void open(final int screen) {
		game().changeScreen(screen);
		frame();
	}

	// Gives a seat these tiles, sorted, with the rest of its hand empty.
	static void deal(final int seat, final int... tiles) {
		final MahjongTable wall = TileGame.players[seat].wall;
		MahjongTable.clearTiles(wall.hand);
		System.arraycopy(tiles, 0, wall.hand, 0, tiles.length);
		MahjongTable.sortTiles(wall.hand);
		wall.handSize = tiles.length - 1;
	}

}
