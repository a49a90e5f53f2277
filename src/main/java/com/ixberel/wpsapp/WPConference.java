/*
 * Holds one conference's settings and plugin list and maps them to and from an XML document, whose
 * root element carries the settings as attributes and whose plugin children describe the plugins.
 * A file-bound instance reads through load(), which opens the bound file and parses it, and saves
 * through store(), which rewrites the whole document. Parsing uses a JAXP DOM builder with
 * external entities turned off, while writing builds a fresh XmlDocument. The plugin mutators and
 * the stream-based load and store methods synchronize on the instance.
 */
package com.ixberel.wpsapp;

import com.ixberel.wpcommon.Plugin;
import com.ixberel.wps.Bean;
import com.ixberel.wps.Conference;
import com.sun.xml.tree.XmlDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * This class implements the conference (or room).  You can create an empty
 * conference and then use the property accessors to set values or create
 * a conference with its params.  Then the conference can be stored to a
 * FileOutputStream in XML format.  After creating a new conference, also
 * you can use this class to load information from the XML format stream.
 */
public class WPConference extends Conference implements Bean {
    /**
     * Filled from plugin child elements on load and written back as plugin elements on store;
     * being transient, Java serialization skips it.
     */
    public transient Vector plugins = new Vector();
    /**
     * The last parsed or built DOM; store(OutputStream) replaces it, and appendPlugin creates its
     * elements from it, so it must be set first.
     */
    Document document;

    transient File configFile = null;

    public WPConference() {
    }

    /**
     * Loads at once, so a missing or malformed file surfaces here as ConferenceException.
     */
    public WPConference(File configFile) throws ConferenceException {
        this.configFile = configFile;
        load();
    }

    /**
     * Creates an unsaved conference; with no file bound, store() returns false until setConfigFile
     * is called.
     */
    public WPConference(String name,
                        String description,
                        String password) {
        this.name = name;
        this.description = description;
        this.password = password;
    }

    /**
     * With no file bound this quietly does nothing; the file is parsed without URL-decoding, and
     * the stream is closed even when parsing fails.
     */
    public void load() throws ConferenceException {
        if (configFile == null)
            return;
        try {
            FileInputStream fis = new FileInputStream(configFile);
            try {
                load(fis, false);
            } finally {
                fis.close();
            }
        } catch (Exception ex) {
            // Every failure, including a missing file, becomes the same exception; the cause is
            // not attached.
            throw new ConferenceException("Failed to load");
        }
    }

    /**
     * Returns false instead of throwing, both when no file is bound and when writing fails,
     * including the ConferenceException that store(OutputStream) raises unchecked.
     */
    public boolean store() {
        if (configFile == null)
            return false;
        try {
            // Opening the stream truncates any existing file before the XML is written.
            FileOutputStream fos = new FileOutputStream(configFile);
            try {
                store(fos);
            } finally {
                fos.close();
            }
            return true;
        } catch (Exception ex) {
            System.out.println("Failed to write " + ex);
            return false;
        }
    }

    public File getConfigFile() {
        return configFile;
    }

    /**
     * Only sets the target file; it neither loads nor saves.
     */
    public void setConfigFile(File configFile) {
        this.configFile = configFile;
    }

    /**
     * remove all plugins
     */
    public synchronized void removeAllPlugins() {
        plugins.removeAllElements();
    }

    public synchronized void addPlugin(Plugin plugin) {
        plugins.add(plugin);
    }

    /**
     * Removes only the first plugin whose name matches; a null name throws NullPointerException.
     */
    public synchronized void removePlugin(String name) {
        for (int i = 0; i < plugins.size(); i++) {
            if (name.equals(((Plugin) plugins.elementAt(i)).getName())) {
                plugins.removeElementAt(i);
                return;
            }
        }
    }

    /**
     * Get the list of plugins.  Returns a Vector of Plugin
     *
     * @return the plugins vector
     */
    public Vector getPlugins() {
        // Returns the field itself, so callers see later additions and their changes affect this
        // conference.
        return plugins;
    }

    /**
     * With decode true, most text attributes are URL-decoded after reading; numeric attributes and
     * audioSpeed never are.
     */
    public synchronized void load(InputStream stream, boolean decode)
            throws ConferenceException {
        try {
            DocumentBuilderFactory factory
                    = DocumentBuilderFactory.newInstance();
            // keep the parser from fetching external entities and DTDs
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (Exception ex) {
                // the parser does not support these features
            }
            // If a feature call failed above, the builder is created with the factory's default
            // settings.
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(stream);
            Element conferenceNode = document.getDocumentElement();
            if (conferenceNode == null)
                throw new ConferenceException("Failed to load");
            loadConference(conferenceNode, decode);
        } catch (Exception e) {
            // This also catches the ConferenceException thrown inside and replaces it with an
            // equal one, so callers always get the same message.
            throw new ConferenceException("Failed to load");
        }
    }

    /**
     * Fields whose attribute is absent keep their current values, so loading into a used object
     * overlays it instead of resetting it.
     */
    void loadConference(Node node, boolean decode)
            throws ConferenceException {
        NamedNodeMap namedNodeMap = node.getAttributes();
        Node nameNode = namedNodeMap.getNamedItem("name");
        // name is the only attribute whose absence rejects the whole file.
        if (nameNode == null)
            throw new ConferenceException("Failed to load");
        name = nameNode.getNodeValue();
        if (decode)
            name = URLDecoder.decode(name);

        Node passwordNode = namedNodeMap.getNamedItem("password");
        if (passwordNode == null)
            ;
        else {
            password = passwordNode.getNodeValue();
            if (decode)
                password = URLDecoder.decode(password);
        }
        Node ppasswordNode = namedNodeMap.getNamedItem("ppassword");
        if (ppasswordNode == null)
            ;
        else {
            participantPassword = ppasswordNode.getNodeValue();
            if (decode)
                participantPassword = URLDecoder.decode(participantPassword);
        }
        Node descriptionNode = namedNodeMap.getNamedItem("description");
        if (descriptionNode == null)
            ;
        else {
            description = descriptionNode.getNodeValue();
            if (decode)
                description = URLDecoder.decode(description);
        }
        Node homePageNode = namedNodeMap.getNamedItem("homePage");
        if (homePageNode == null)
            ;
        else {
            homePage = homePageNode.getNodeValue();
            if (decode)
                homePage = URLDecoder.decode(homePage);
        }
        Node accessCodeNode = namedNodeMap.getNamedItem("accessCode");
        if (accessCodeNode == null);
        else {
            accessCode = accessCodeNode.getNodeValue();
            if (decode)
                accessCode = URLDecoder.decode(accessCode);
        }
        Node onlineImgNode = namedNodeMap.getNamedItem("onlineImg");
        if (onlineImgNode == null)
            ;
        else {
            onlineImg = onlineImgNode.getNodeValue();
            if (decode)
                onlineImg = URLDecoder.decode(onlineImg);
        }
        Node offlineImgNode = namedNodeMap.getNamedItem("offlineImg");
        if (offlineImgNode == null)
            ;
        else {
            offlineImg = offlineImgNode.getNodeValue();
            if (decode)
                offlineImg = URLDecoder.decode(offlineImg);
        }
        Node confTypeNode = namedNodeMap.getNamedItem("confType");
        if (confTypeNode == null);
        else {
            confType = confTypeNode.getNodeValue();
            // An empty confType becomes CONFERENCING before decoding, and decoding leaves that
            // default unchanged.
            if (confType.length() == 0)
                confType = "CONFERENCING";
            if (decode)
                confType = URLDecoder.decode(confType);
        }
        Node seatNode = namedNodeMap.getNamedItem("seat");
        if (seatNode == null);
        else {
            try {
                // A non-numeric seat falls back to 3000, e.g. 12 gives 12 but abc gives 3000; the
                // seat attribute fills userMax.
                userMax = Integer.parseInt(seatNode.getNodeValue());
            } catch (Exception ex) {
                userMax = 3000;
            }
        }
        Node MODNode = namedNodeMap.getNamedItem("MOD");
        if (MODNode == null);
        else {
            // The MOD attribute maps to moderator and is decoded like the other text fields.
            moderator = MODNode.getNodeValue();
            if (decode)
                moderator = URLDecoder.decode(moderator);
        }

        Node audioBufferNode = namedNodeMap.getNamedItem("audioBuffer");
        if (audioBufferNode == null);
        else {
            try {
                // A non-numeric audioBuffer falls back to 10.
                audioBuffer = Integer.parseInt(audioBufferNode.getNodeValue());
            } catch (Exception ex) {
                audioBuffer = 10;
            }
        }
        Node audioSpeedNode = namedNodeMap.getNamedItem("audioSpeed");
        if (audioSpeedNode == null);
        else {
            // audioSpeed is kept as the raw string and is not decoded.
            audioSpeed = audioSpeedNode.getNodeValue();
        }

        Node shareSpeedNode = namedNodeMap.getNamedItem("shareSpeed");
        if (shareSpeedNode == null);
        else {
            try {
                // A non-numeric shareSpeed falls back to 128.
                shareSpeed = Integer.parseInt(shareSpeedNode.getNodeValue());
            } catch (Exception ex) {
                shareSpeed = 128;
            }
        }
        Node pushSpeedNode = namedNodeMap.getNamedItem("pushSpeed");
        if (pushSpeedNode == null);
        else {
            try {
                // A non-numeric pushSpeed falls back to 64.
                pushSpeed = Integer.parseInt(pushSpeedNode.getNodeValue());
            } catch (Exception ex) {
                pushSpeed = 64;
            }
        }
        Node sharedFolderSizeNode = namedNodeMap.getNamedItem("sharedFolderSize");
        if (sharedFolderSizeNode == null);
        else {
            try {
                // Parsed with Integer.parseInt, so a value above 2147483647 such as 3000000000
                // throws and also falls back to 1024000.
                sharedFolderSize = Integer.parseInt(sharedFolderSizeNode.getNodeValue());
            } catch (Exception ex) {
                sharedFolderSize = 1024000L;
            }
        }
        // Only direct children named plugin are read, and other nodes are skipped; plugins are
        // appended without clearing the list, so loading twice into one object adds them twice.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if ("plugin".equals(child.getNodeName())) {
                Plugin plugin = createPlugin(child, decode);
                if (plugin != null)
                    addPlugin(plugin);
            }
        }
    }

    /**
     * Missing attributes take defaults, type client and empty file, class and param, but a missing
     * name makes the result null so the caller drops it.
     */
    Plugin createPlugin(Node node, boolean decode) {
        NamedNodeMap map = node.getAttributes();
        String name = null;
        String type = "client";
        String fileName = "";
        String className = "";
        String parameters = "";
        Node nameNode = map.getNamedItem("name");
        if (nameNode == null)
            return null;
        else {
            name = nameNode.getNodeValue();
            if (decode)
                name = URLDecoder.decode(name);
        }
        Node typeNode = map.getNamedItem("type");
        if (typeNode == null)
            ;
        else {
            type = typeNode.getNodeValue();
            if (decode)
                type = URLDecoder.decode(type);
        }
        Node fileNode = map.getNamedItem("file");
        if (fileNode == null);
        else {
            fileName = fileNode.getNodeValue();
            if (decode)
                fileName = URLDecoder.decode(fileName);
        }

        Node classNode = map.getNamedItem("class");
        if (classNode == null);
        else {
            className = classNode.getNodeValue();
            if (decode)
                className = URLDecoder.decode(className);
        }
        Node parametersNode = map.getNamedItem("param");
        if (parametersNode == null);
        else {
            parameters = parametersNode.getNodeValue();
            if (decode)
                parameters = URLDecoder.decode(parameters);
        }

        return new Plugin(name, type, fileName, className, parameters);
    }

    /**
     * Store this conference in the XML format into a specific stream.
     * A failure is thrown as an undeclared ConferenceException.
     */
    public synchronized void store(OutputStream stream) {
        // Builds the document anew on every call, discarding any parsed one.
        try {
            document = new XmlDocument();
            Element conferenceElement = document.createElement("conference");
            // Values are written unencoded, matching load(), which reads files with decode false.
            conferenceElement.setAttribute("name", getName());
            conferenceElement.setAttribute("password", getPassword());
            conferenceElement.setAttribute("ppassword", getPpassword());
            conferenceElement.setAttribute("description", getDescription());
            conferenceElement.setAttribute("homePage", getHomePage());
            conferenceElement.setAttribute("accessCode", getAccessCode());
            conferenceElement.setAttribute("onlineImg", getOnlineImg());
            conferenceElement.setAttribute("offlineImg", getOfflineImg());
            conferenceElement.setAttribute("confType", getConfType());
            // Numbers become text by concatenation, e.g. a userMax of 25 is written as seat 25 and
            // read back into userMax.
            conferenceElement.setAttribute("seat", getUsermax() + "");
            conferenceElement.setAttribute("MOD", getMOD());

            conferenceElement.setAttribute("audioBuffer", getAudioBuffer() + "");
            conferenceElement.setAttribute("audioSpeed", getAudioSpeed());

            conferenceElement.setAttribute("pushSpeed", getPushSpeed() + "");
            conferenceElement.setAttribute("shareSpeed", getShareSpeed() + "");
            conferenceElement.setAttribute("sharedFolderSize", getSharedFolderSize() + "");

            // Plugins go in after the document is replaced, since appendPlugin creates its
            // elements from that document.
            appendPlugin(conferenceElement);
            document.appendChild(conferenceElement);

            PrintStream out = new PrintStream(stream);
            ((XmlDocument) document).write(out);
            out.flush();
            // Closing the PrintStream also closes the caller's stream; store() then closes the
            // file stream again in its finally block.
            out.close();
        } catch (Exception ioe) {
            System.out.println(ioe);
            // The throw keyword only satisfies the compiler; sneakyThrow itself throws the checked
            // exception without returning.
            throw sneakyThrow(new ConferenceException("Failed to store the conference."));
        }
    }

    /**
     * Writes one plugin element per entry in list order, taking the class attribute from
     * getFullClass.
     */
    void appendPlugin(Node node) {
        Enumeration e = getPlugins().elements();
        while (e.hasMoreElements()) {
            Plugin plugin = (Plugin) e.nextElement();
            Element pluginElement = document.createElement("plugin");
            pluginElement.setAttribute("name", plugin.getName());
            pluginElement.setAttribute("type", plugin.getType());
            pluginElement.setAttribute("file", plugin.getFileName());
            pluginElement.setAttribute("class", plugin.getFullClass());
            pluginElement.setAttribute("param", plugin.getParameters());
            node.appendChild(pluginElement);
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the exception is thrown as it is, without being
        // wrapped.
        throw (T) thrown;
    }

}
