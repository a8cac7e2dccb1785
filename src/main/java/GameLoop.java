import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoop implements Runnable {

protected boolean stopped, paused;

private GameCanvas canvas;

private Painter screen;

private static Random random;

protected byte sceneIndex;

protected Scene[] scenes;

private int frameDelay = 40;

private MIDlet midlet;

public GameLoop(MIDlet parent, final short imageCount, final short soundCount) {
	midlet = parent;
	screen = new Painter(imageCount);
	canvas = new GameCanvas(this);
	new Clock(soundCount);
}

// Start the thread and set the canvas as the current display.
public final void start() {
	// Updates and repaints run on separate threads; the synchronized scene methods keep them from
	// using a scene at the same time.
	new Thread(this).start();
	new Thread(canvas).start();
	Display.getDisplay(midlet).setCurrent(canvas);
}

// Renders the scene.
protected final synchronized void renderScene() {
	scenes[sceneIndex].paint(screen);
}

// Synchronizes the key passing.
protected final synchronized void handleKey(final int key) {
	scenes[sceneIndex].setKeyState(key);
}

// Update the scene.
protected final synchronized void updateScene() {
	scenes[sceneIndex].update();
}

// Runs the thread.
public final void run() {
	long frame;
	while (!stopped) {
		frame = System.currentTimeMillis();
		if (!paused) {
			updateScene();
		}
		frame = System.currentTimeMillis() - frame;
		try {
			// Caps updates at about 25 a second; a slow update is not made up later.
			if (frame < frameDelay) {
				Thread.sleep(frameDelay - frame);
			}
		} catch (final Exception e) {
		}
	}
	midlet.notifyDestroyed();
}

// Returns the canvas.
public final GameCanvas getCanvas() {
	return canvas;
}

// Returns the painter.
public final Painter getScreen() {
	return screen;
}

// Generates a random number from 0 up to, but not including, the given limit.
public final static int randomRange(final int max) {
	if (random == null) {
		random = new Random(System.currentTimeMillis());
	}
	int v;
	// Rejects zero from 0..max to return 0..max-1; max 10 gives 0 to 9. A max of 0 never returns.
	while ((v = (Math.abs(random.nextInt()) % (max + 1))) == 0) {
	}
	return v - 1;
}

// Sets the stopped flag as true.
public final void stop() {
	stopped = true;
}

}
