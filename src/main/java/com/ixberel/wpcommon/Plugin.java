/*
 * Serializable description of a plugin as five strings: name, type, file name, full class name and
 * parameters. The only constructor sets all five together, and each has a plain getter and setter.
 * The fields are package-private, so code outside this package must use the accessors.
 */
package com.ixberel.wpcommon;

import java.io.Serializable;

public class Plugin implements Serializable {
    static final long serialVersionUID = -7212393540622643226L;

	String name;
	String type;
	String fileName;
	String fullClass;
	String parameters;

	public Plugin(String name, String type, String fileName, String fullClass,
	    String parameters) {
		this.name = name;
		this.type = type;
		this.fileName = fileName;
		this.fullClass = fullClass;
		this.parameters = parameters;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFullClass() {
		return fullClass;
	}

	public String getParameters() {
		return parameters;
	}

	public void setFileName(String n) {
		fileName = n;
	}

	public void setFullClass(String n) {
		fullClass = n;
	}

	public void setParameters(String n) {
		parameters = n;
	}

	public void setName(String n) {
		name = n;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
