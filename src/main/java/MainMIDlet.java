/*
 * Starts the game and holds app-wide state. The constructor restores difficulty, minimum fan, the
 * help flag and nine high scores from the "Mahjong2" store, then loads the string table. startApp
 * launches a GameHost only once. Static helpers serve the rest of the game: indexed strings,
 * anchor-based draw positions written to drawX and drawY, word wrapping into words, and random
 * chance checks.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public class MainMIDlet extends MIDlet {

public static MainMIDlet app = null;

public static SaveStore store = null;

public static boolean helpEnabled = true;

public static int drawX, drawY;

private static boolean started = false;

private static String[] strings;

public static String[] words;

public MainMIDlet() {
	app = this;
	store = SaveStore.open("Mahjong2");
	String temp;
	// Missing or empty entries fall back to difficulty 0 and minimum fan 1. Help stays on unless
	// the entry exists and is not "true".
	TileGame.difficulty = ((temp = store.read("DIF")) != null && !temp.equals("")) ? Integer.parseInt(temp) : 0;
	TileGame.minFan = ((temp = store.read("FAN")) != null && !temp.equals("")) ? Integer.parseInt(temp) : 1;
	helpEnabled = ((temp = store.read("HLP")) == null || temp.equals("true"));
	for (int i = 0; i < 9; i++) {
		TileGame.highScores[i] = ((temp = store.read("SC" + i)) != null && !temp.equals("")) ? Integer.parseInt(temp) : 0;
	}
	loadStrings();
}

protected final void startApp() {
	// The started flag stops a later startApp call from creating a second GameHost.
	if (!started) {
		started = true;
		new GameHost().start();
	}
}

protected final void pauseApp() {}

protected final void destroyApp(final boolean unconditional) {}

public final static void loadStrings() {
	try {
		// Clearing first means a failed read leaves strings null, and getString then returns the
		// empty string for every key.
		strings = null;
		// The resource holds an int count followed by that many UTF strings.
		final DataInputStream stream = Resources.openStream("/t.b");
		strings = new String[stream.readInt()];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = stream.readUTF();
		}
		stream.close();
	} catch (final Exception e) {
		e.printStackTrace();
	}
}

public static final String getString(final int key) {
	try {
		return strings[key];
	} catch (final Exception e) {
		e.printStackTrace();
	}
	return "";
}

// Computes the top-left draw position for the given anchor flags
// (1, 2, 4: left, centre, right; 8, 16, 32: top, centre, bottom).
public static final void setAnchor(int x, int y, int width, int height, int anchor) {
	// Zero is treated as 9, meaning left and top. If no flag of an axis is set, that coordinate
	// keeps its previous value. Example: x 100, width 40 and anchor 2|8 give drawX 80 and drawY y.
	if (anchor == 0) {
		anchor = 9;
	}
	if ((anchor & 1) != 0) {
		drawX = x;
	} else if ((anchor & 2) != 0) {
		drawX = x - width / 2;
	} else if ((anchor & 4) != 0) {
		drawX = x - width;
	}
	if ((anchor & 8) != 0) {
		drawY = y;
	} else if ((anchor & 0x10) != 0) {
		drawY = y - height / 2;
	} else if ((anchor & 0x20) != 0) {
		drawY = y - height;
	}
}

// Splits the text at spaces and '~' into lines that fit the given width.
public static final void splitWords(String s, int type, int width) {
	// Any type other than -1 ends each line after its first piece, so every word gets its own
	// line. A '~' inside a growing line also forces a break.
	final Vector lines = new Vector();
	int marker = 0;
	final int length = s.length();
	String line = null;
	int index;
	do {
		index = marker;
		do {
			final int fittedEnd = index;
			final String previous = line;
			final int tilde = s.indexOf('~', index + 1);
			final int space = s.indexOf(' ', index + 1);
			if (tilde == -1 && space == -1) {
				index = length;
			} else if (tilde == -1 && space != -1) {
				index = space;
			} else if (space == -1 && tilde != -1) {
				index = tilde;
			} else if (tilde < space) {
				index = tilde;
			} else {
				index = space;
			}
			line = s.substring(marker, index);
			// Step back to the last piece that still fitted. A line's first piece stays, even when
			// it is wider than the line.
			if (fittedEnd != marker && (type != -1 || TileGame.painter.stringWidth(line) >= width || line.indexOf('~') != -1)) {
				index = fittedEnd;
				line = previous;
				break;
			}
		} while (index < length);
		lines.addElement(line);
	} while ((marker = index + 1) < length);
	words = new String[lines.size()];
	lines.copyInto(words);
}

// Returns true if the random number is less than the specified one.
public static final boolean checkLimit(final int m, final int n) {
	// randomRange(n) gives 0 to n-1, so checkLimit(7, 10) is true for 7 of the 10 values, about
	// 70%.
	if (GameLoop.randomRange(n) < m) {
		return true;
	}
	return false;
}

}
