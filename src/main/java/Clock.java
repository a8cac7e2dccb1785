import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The game's sound player: sound id plays /<id>.mid from the jar. A device without sound doesn't
 * stop the game, so MMAPI's errors are caught.
 */
public final class Clock {

static Player[] players = new Player[0];

private static boolean enabled = true;

// The sound started last, or -1, and whether it loops.
private static int current = -1;

private static boolean looping;

// Makes room for the given number of players.
public Clock(final short count) {
	players = new Player[count];
}

// Starts sound id while sound is on, creating its player once.
public final static void play(final int id, final boolean loop) {
	if (!enabled) {
		return;
	}
	current = id;
	looping = loop;
	try {
		if (players[id] == null) {
			players[id] = Manager.createPlayer(Resources.openStream("/" + id + ".mid"), "audio/midi");
		}
		players[id].start();
	} catch (final Exception e) {
		e.printStackTrace();
	}
}

// Stops the sound that is playing.
public final static void stop() {
	if (current != -1) {
		stopPlayer(current);
		current = -1;
	}
}

private final static void stopPlayer(final int id) {
	try {
		if (players[id] != null) {
			players[id].stop();
		}
	} catch (final Exception e) {
		e.printStackTrace();
	}
}

public final static void stopAll() {
	for (int i = 0; i < players.length; i++) {
		stopPlayer(i);
	}
	current = -1;
}

// Closes player id and frees it.
public final static void release(final int id) {
	if (players[id] != null) {
		players[id].close();
		players[id] = null;
	}
	if (current == id) {
		current = -1;
	}
}

public final static boolean isEnabled() {
	return enabled;
}

// Turning sound off stops whatever is playing.
public final static void setEnabled(final boolean on) {
	if (!on) {
		stop();
	}
	enabled = on;
}

// Starts a looping sound again once its player has stopped.
public final static void update() {
	if (current != -1 && looping && players[current] != null && players[current].getState() != Player.STARTED) {
		play(current, true);
	}
}

}
