/**
 * A scene that GameLoop drives: painted, given keys and updated once a frame.
 */
public interface Scene {

// Paints the scene.
public void paint(Painter painter);

// Passes the latest key press.
public void setKeyState(int key);

// Updates the scene by one frame.
public void update();

}
