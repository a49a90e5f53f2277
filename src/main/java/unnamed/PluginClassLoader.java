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
        super(new URL[] { toURL(path) }, PluginClassLoader.class.getClassLoader());
    }

    static URL toURL(String path) throws ClassNotFoundException {
        File file = new File(path);
        if (!file.exists())
            throw new ClassNotFoundException("plugin file not found: " + path);
        try {
            return file.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new ClassNotFoundException(path, e);
        }
    }

    @Override
    public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        return super.loadClass(className, resolve);
    }
}
