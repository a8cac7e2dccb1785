/**
 * A bitmap font: an image that holds the glyphs of its characters side by side.
 */
public final class TextSprite {

private short imageId;

private byte[] widths;

private byte height;

private char[] chars;

// Glyph i of the image is widths[i] wide and height tall, and stands for chars[i].
public TextSprite(final short imageId, final byte[] widths, final byte height, final char[] chars) {
	this.imageId = imageId;
	this.widths = widths;
	this.height = height;
	this.chars = chars;
}

// Returns the glyph index of the character, or -1 if the font has none.
private final int indexOf(final char c) {
	for (int i = 0; i < chars.length; i++) {
		if (chars[i] == c) {
			return i;
		}
	}
	return -1;
}

public final int textWidth(final String text) {
	int width = 0;
	for (int i = 0; i < text.length(); i++) {
		final int glyph = indexOf(text.charAt(i));
		if (glyph != -1) {
			width += widths[glyph];
		}
	}
	return width;
}

public final int getHeight() {
	return height;
}

// Draws the glyph of each character from left to right, then opens the clip to the whole scene again.
public final void draw(final Painter painter, int x, final int y, final String text) {
	for (int i = 0; i < text.length(); i++) {
		final int glyph = indexOf(text.charAt(i));
		if (glyph == -1) {
			continue;
		}
		int offset = 0;
		for (int j = 0; j < glyph; j++) {
			offset += widths[j];
		}
		painter.drawImageRegion(imageId, x, y, widths[glyph], height, -offset, 0);
		x += widths[glyph];
	}
	painter.setClip(0, 0, 176, 208);
}

}
