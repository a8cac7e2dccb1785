import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on the Graphics of the paint in progress, and holds the game's images by id.
 */
public final class Painter {

private Graphics g;

private Image[] images;

// Makes room for the given number of images.
public Painter(final short count) {
	images = new Image[count];
}

// Sets the Graphics that the following calls draw on.
public final void begin(final Graphics graphics) {
	g = graphics;
}

public final void translate(final int x, final int y) {
	g.translate(x, y);
}

public final void setClip(final int x, final int y, final int w, final int h) {
	g.setClip(x, y, w, h);
}

public final void setColor(final int rgb) {
	g.setColor(rgb);
}

public final void fillRect(final int x, final int y, final int w, final int h) {
	g.fillRect(x, y, w, h);
}

public final void drawRect(final int x, final int y, final int w, final int h) {
	g.drawRect(x, y, w, h);
}

public final void drawString(final String text, final int x, final int y) {
	g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
}

// Measures text in the game's font; works outside a paint too.
public final int stringWidth(final String text) {
	return GameCanvas.font.stringWidth(text);
}

public final int getFontHeight() {
	return GameCanvas.font.getHeight();
}

// Reads image id from the jar's resources, once.
public final void loadImage(final int id) {
	if (images[id] == null) {
		try {
			images[id] = Image.createImage("/" + id + ".png");
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}
}

public final int getImageWidth(final int id) {
	return images[id].getWidth();
}

public final int getImageHeight(final int id) {
	return images[id].getHeight();
}

public final void drawImage(final int id, final int x, final int y) {
	g.drawImage(images[id], x, y, Graphics.TOP | Graphics.LEFT);
}

// Draws the part of the image inside the rectangle, with the image's corner at x + dx, y + dy.
// The clip is left set to the rectangle.
public final void drawImageRegion(final int id, final int x, final int y, final int w, final int h, final int dx, final int dy) {
	g.setClip(x, y, w, h);
	g.drawImage(images[id], x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
}

}
