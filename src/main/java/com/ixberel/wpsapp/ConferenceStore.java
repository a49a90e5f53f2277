package com.ixberel.wpsapp;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Vector;

/**
 * A common store for the conferences, kept as XML files in one directory.
 *
 * To use it, you must do...<pre>
 * First, create the store object and do setDirectory().
 * Next, create the conference object and do bindConferenceFile().
 * Then you can load, list or delete conferences.
 * </pre>
 */
public class ConferenceStore {
    String directory;

    /**
     * Creates the directory if it is missing. Any failure to create it is ignored here.
     */
    public void setDirectory(String directory) {
        this.directory = directory;

        try {
            new File(directory).mkdirs();
        } catch (Exception ex) {
        }
    }

    public void bindConferenceFile(WPConference conference) {
        conference.setConfigFile(fileFor(conference.getName()));
    }

    public void deleteConference(String conferenceName) {
        File f = fileFor(conferenceName);
        if (!f.exists()) return;
        f.delete();
    }

    public WPConference loadConference(String name) {
        try {
            WPConference conf = new WPConference(fileFor(name));
            // A file whose stored name differs from the requested one is rejected. Any load
            // failure also yields null.
            return (conf.getName().equals(name)) ? conf : null;
        } catch (Exception ex) {
            return null;
        }
    }

    public boolean conferenceExists(String conferenceName) {
        return fileFor(conferenceName).exists();
    }

    /**
     * The file name is the URL-encoded name plus ".xml", so "My Room" becomes "My+Room.xml".
     * listConferences reverses this.
     */
    private File fileFor(String name) {
        return new File(directory, URLEncoder.encode(name) + ".xml");
    }

    public Vector listConferences() {
        String[] list = new File(directory).list();
        Vector returnList = new Vector();
        for (int i = 0; i < list.length; ++i) {
            // Strips the four-character ".xml" suffix, then decodes it back to the conference
            // name.
            if (list[i].endsWith(".xml"))
                returnList
                .addElement(URLDecoder.decode(list[i].substring(0, list[i].length() - 4)));
        }
        return returnList;
    }

}
