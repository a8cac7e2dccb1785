import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game in a fixed 176x208 area, centred, with bars filling the rest of the screen.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

// Holds the game associated with this canvas.
private GameLoop game;

// Stores the standard interval between each frame.
private int frameDelay = 40;

// Stores the standard font used on this device screen.
protected final static Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

// Stores the offset for the game scene.
private int offsetX, offsetY, bgColor;

// Constructor that accepts the game.
protected GameCanvas(final GameLoop g) {
	game = g;
}

// Pauses the game thread.
protected final void hideNotify() {
	game.paused = true;
}

// Resumes a paused game, otherwise centres the scene.
protected final void showNotify() {
	// A resume keeps the current offset; any other show centres with white bars.
	if (game.paused) {
		game.paused = false;
		return;
	}
	setOffset(true, 0xffffff);
}

// Paints the scene.
protected final void paint(final Graphics g) {
	g.setFont(font);
	final Painter screen = game.getScreen();
	screen.begin(g);
	screen.translate(offsetX, offsetY);
	game.renderScene();
	// Bars are painted after the scene so they cover anything drawn outside it. On a smaller
	// screen the offsets are negative and no bars are drawn.
	if (offsetY > 0 || offsetX > 0) {
		screen.translate(-offsetX, -offsetY);
		screen.setClip(0, 0, getWidth(), getHeight());
		screen.setColor(bgColor);
	}
	if (offsetY > 0) {
		screen.fillRect(0, 0, game.getCanvas().getWidth(), offsetY);
		// A 240x320 screen gives offsets 32 and 56, with the bottom bar starting at y = 264.
		screen.fillRect(0, 208 + offsetY, game.getCanvas().getWidth(), offsetY);
	}
	if (offsetX > 0) {
		screen.fillRect(0, offsetY, offsetX, 208);
		screen.fillRect(offsetX + 176, offsetY, offsetX, 208);
	}
}

// Key releases are ignored.
protected final void keyReleased(final int key) {
}

// Updates keys in the game.
protected final void keyPressed(final int key) {
	game.handleKey(key);
}

// Sets the offset that centres the 176x208 scene.
public final void setOffset(final boolean centered, final int color) {
	if (centered) {
		offsetX = (getWidth() - 176) / 2;
		offsetY = (getHeight() - 208) / 2;
		bgColor = color;
	} else {
		offsetX = 0;
		offsetY = 0;
	}
}

// Sets the standard interval between each frame.
public final void setFrameDelay(final int ms) {
	frameDelay = ms;
}

public final void run() {
	while (!game.stopped) {
		// Only repaint while the game is not paused.
		if (!game.paused) {
			repaint();
			// Waits for the paint to finish so frames do not queue up.
			serviceRepaints();
		}
		try {
			// This delay is separate from the update thread's.
			Thread.sleep(frameDelay);
		} catch (final Exception e) {
		}
	}
}

}
