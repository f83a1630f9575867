package com.mia.core.util;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ListProperties is Properties extension allowing to get and set 
 * values as List.
 * @see #getProperties(String)
 * @see #setProperties(String, List)
 */

public class ListProperties extends Properties {

	private char separator;

	public ListProperties(char separator) {
		super();
		this.setSeparator(separator);
	}

	public ListProperties(Properties defaults, char separator) {
		super(defaults);
		this.setSeparator(separator);
	}

	/**
	 * Gets property specified by key as List. If key is not found in properties,
	 * null is returned.
	 * @param key
	 * @return List getting from properties string defined by key.
	 */
	public List getProperties(String key) {
		return getProperties(key, null);
	}
	/**
	 * Gets property specified by key as List. If key is not found in properties,
	 * defaultList is returned.
	 * @param key
	 * @param defaultList
	 * @return List getting from properties string defined by key, or defaultList
	 * when key is not contained in properties.
	 */
	public List getProperties(String key, List defaultList) {
		// getProperty also consults the defaults given to the constructor. Only an absent key
		// returns defaultList; an empty value returns an empty list.
		String string = getProperty(key);
		List list = null;
		if(string != null) { 
			list = getValues(string, this.getSeparator()); 
		} else {
			list = defaultList;
		}
		return list; 
	}

	/**
	 * @return Returns the separator.
	 */
	public char getSeparator() {
		return this.separator;
	}

	protected String getValue(List list) {
		return getValue(list, this.separator);	
	}

	protected static String getValue(List list, char separator) {
		String string = "";
		Iterator iterator = list.iterator();
		while(iterator.hasNext()) {
			// Joins the toString values: [a, b, c] with ',' gives "a,b,c". An element that
			// contains the separator splits into several entries when read back.
			string += iterator.next().toString();
			if(iterator.hasNext()) {
				string += separator;
			}
		}
		return string;
	}

	protected List getValues(String string) {
		return getValues(string, this.separator);
	}

	protected List getValues(String string, char separator) {
		List list = new Vector();
		// StringTokenizer skips empty tokens, so "a,,b" with ',' reads back as [a, b], and "" as
		// an empty list.
		StringTokenizer st = new StringTokenizer(string, "" + separator);
		while(st.hasMoreTokens()) {
			list.add(st.nextToken());
		}
		return list;
	}

	/**
	 * Sets property value to properties. If key in properties was not defined yet,
	 * key - value pair is added to properties.
	 * @param key
	 * @param list value to be saved to properties.
	 */
	public void setProperties(String key, List list) {
		// Stored as one joined string, so getProperty returns the same text.
		put(key, getValue(list, this.separator));
	}

	public void setSeparator(char separator) {
		if(("" + separator).equals("")) {
			throw new IllegalArgumentException();
		}
		this.separator = separator;
	}
}
