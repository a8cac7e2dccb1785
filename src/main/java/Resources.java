import java.io.DataInputStream;

/**
 * Opens the jar's resources.
 */
public final class Resources {

// Returns a DataInputStream over the resource of that name.
public final static DataInputStream openStream(final String name) {
	return new DataInputStream(Resources.class.getResourceAsStream(name));
}

}
