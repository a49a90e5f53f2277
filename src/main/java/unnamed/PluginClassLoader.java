package unnamed;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Loads a server plugin's classes from its file under splugins/: a class folder or a jar.
 */
public class PluginClassLoader extends URLClassLoader {

    public PluginClassLoader(String path) throws ClassNotFoundException {
        // The parent is this class's loader, so plugins see the server's classes, and the parent's
        // copy of a class wins.
        super(new URL[] { toURL(path) }, PluginClassLoader.class.getClassLoader());
    }

    static URL toURL(String path) throws ClassNotFoundException {
        try {
            // An existing folder yields a URI ending in '/', which URLClassLoader reads as a class
            // directory; anything else is read as a jar.
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            // Rethrown as ClassNotFoundException so callers handle one exception type.
            throw new ClassNotFoundException(path, e);
        }
    }

    public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        return super.loadClass(className, resolve);
    }
}
