/*
 * Fills an object's public fields from an XML document by reflection. loadFile opens a file for
 * loadStream, which parses it and hands the root element to loadNode. Each child of the root sets
 * the field whose name matches the element name ignoring case, and a Vector element builds a
 * java.util.Vector of strings or nested loaders through loadVector. Subclasses such as
 * DatabaseConfig call loadFile on themselves, so the subclass's own public fields are the ones
 * set.
 */
package com.ixberel.vms;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlBeanLoader{
	/**
	 * A file that cannot be opened is ignored and leaves every field as it was.
	 */
	public void loadFile(String path){
		InputStream ins=null;
		try{
			ins=new FileInputStream(path);
			loadStream(ins);
			ins.close();
		}catch(Exception e){
			return;
		}	
	}
	public void loadStream(InputStream ins){
		try{
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			try{
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}catch(ParserConfigurationException pce){
			}
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document doc=builder.parse(ins);
			Element elem=doc.getDocumentElement();
			if(elem==null)return;
			loadNode(elem);
		}catch(Exception e){
			// Errors are printed and end loading; fields set before the error keep their new
			// values.
			System.out.println(e);
		}
	}
	public void loadNode(Node root)throws ClassNotFoundException, IllegalAccessException, InstantiationException{
		// For <config><user>bob</user><url>mydb</url></config> the user and url fields become
		// "bob" and "mydb"; the root's own name is not checked, and text nodes between elements,
		// named #text, match no field.
		NodeList list=root.getChildNodes();
		for(int i=0;i<list.getLength();i++){
			Node node=list.item(i);
			String name=node.getNodeName();
			if(name.equals("Vector")==true){
				loadVector(node);
			}else{
				String value="";
				Node child=node.getFirstChild();
				// Only the first child is read: an empty element gives "", and an element whose
				// first child is another element gives null.
				if(child!=null)value=child.getNodeValue();
				setFieldFromString(this,name,value);
			}
		}
	}
	/**
	 * Reads only child elements named element. Each becomes a string or a nested loader, in
	 * document order.
	 */
	void loadVector(Node root)throws ClassNotFoundException, IllegalAccessException, InstantiationException{
		Vector v=new Vector();
		Element elem=(Element)root;
		String name=elem.getAttribute("name");
		if(name==null)return;
		NodeList list=elem.getChildNodes();
		for(int i=0;i<list.getLength();i++){
			Node node=list.item(i);
			if(!node.getNodeName().equals("element"))continue;
			elem=(Element)node;
			String cls=elem.getAttribute("class");
			// elements without a class attribute hold plain text values
			if(cls==null||cls.length()==0){
				String value="";
				Node child=node.getFirstChild();
				if(child!=null)value=child.getNodeValue();
				v.addElement(value);
			}else{
				// The class must extend XmlBeanLoader and have an accessible no-argument
				// constructor, or the cast or newInstance throws and loading stops; the new object
				// takes the element's children as its own fields.
				XmlBeanLoader x=(XmlBeanLoader)Class.forName(cls).newInstance();
				x.loadNode(node);
				v.addElement(x);
			}
		}
		// e.g. <Vector name="items"> assigns the list to a public field named items.
		setField(this,name,v);
	}
	/**
	 * Unlike setFieldFromString it checks no modifiers; the field's type must accept the value or
	 * set throws.
	 */
	void setField(Object bean, String name, Object value)
                                                                throws IllegalAccessException{
		Field[] fields=bean.getClass().getFields();
		for(int i=0;i<fields.length;i++){
			if(name.equalsIgnoreCase(fields[i].getName())==true){
				fields[i].set(bean,value);
			}
		}
	}
	
	void setFieldFromString(Object bean, String name, String value)
                                                                throws IllegalAccessException{
		// getFields includes inherited public fields, and every field whose name matches ignoring
		// case is set.
		Field[] fields=bean.getClass().getFields();
		for(int i=0;i<fields.length;i++){
			if(name.equalsIgnoreCase(fields[i].getName())==true){
				int mod=fields[i].getModifiers();
				if(Modifier.isStatic(mod))continue;
				if(Modifier.isTransient(mod))continue;
				if(Modifier.isFinal(mod))continue;
				Class c=fields[i].getType();
				String typeName=c.getName();
				
				// Only String, int, long and boolean fields are converted; others are left
				// unchanged. A non-numeric int or long throws NumberFormatException, and boolean
				// becomes true only for "true" in any case.
				if(typeName.equals("java.lang.String")){
					fields[i].set(bean,value);
				}else if (typeName.equals("int")){
					fields[i].set(bean, new Integer(value));
    			}else if(typeName.equals("long")){
    	  		  fields[i].set(bean, new Long(value));
     			}else if(typeName.equals("boolean")){
    	  			fields[i].set(bean, new Boolean(value));
    			}
    
			}
		}
	}
	
}
