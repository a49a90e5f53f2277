package com.sun.xml.tree;

import java.io.OutputStream;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.dom.DocumentImpl;

/**
 * Stands for Sun's com.sun.xml.tree.XmlDocument (the old Project X parser, not served anywhere):
 * a DOM document (Xerces' DocumentImpl) that writes itself as XML.
 */
public class XmlDocument extends DocumentImpl {
    public void write(OutputStream out) throws java.io.IOException {
        try {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.INDENT, "yes");
            t.transform(new DOMSource(this), new StreamResult(out));
        } catch (javax.xml.transform.TransformerException e) {
            throw new java.io.IOException(e.toString());
        }
    }
}
