/*
 * Pairs a public string key with a public string value.
 */
package com.ixberel.wps;

public class KeyValue {
    public String value;
    public String key;

    public KeyValue(String key, String value) {
	this.key = key;
	this.value = value;
    }
}
