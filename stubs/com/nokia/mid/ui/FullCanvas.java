// Stand-in for Nokia's UI API (com.nokia.mid.ui.FullCanvas), which no registry serves: a plain MIDP
// Canvas that takes the whole screen.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

// Turns on full-screen mode, so the canvas covers the whole display.
protected FullCanvas() {
	setFullScreenMode(true);
}

}
