/*
 * Combines several consoles into one: each command (clear, close, write, submitRequest,
 * setVisible, setEnabled, setMonitoredTask) is forwarded to every wrapped console in array order.
 * Queries merge the answers: enabled or busy if any console is, visible only if all are, and read
 * returns the first non-null answer. With a null array, commands do nothing and queries return
 * false, true for visibility, or null.
 */
package com.mia.core.console;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * The MultiConsole class permits to use more than one console at a time.
 */
public class MultiConsole implements Console {
	private Console[] consoles;
	/**
	 * Keeps the given array itself, so later changes to it show through here; a null array is
	 * allowed because every method checks for it.
	 */
	public MultiConsole(Console[] consoles) {
		this.consoles= consoles;
	}		
	/**
	 * Copies the collection into a new array in iteration order; an empty collection gives a
	 * zero-length array, so each query returns its empty-loop result.
	 */
	public MultiConsole(Collection<Console> consoles) {
		this.consoles= new Console[consoles.size()];
		int nb= 0;
		for (Iterator<Console> i = consoles.iterator(); i.hasNext();) {
			this.consoles[nb++] = i.next();
		}
	}
	public void clear() {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				consoles[i].clear();
			}
		}
	}
	
	public void close() {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				consoles[i].close();
			}
		}		
	}
	/**
	 * Builds a new Vector of the consoles, empty when the array is null; getContent and toString
	 * both use it.
	 */
	private Collection getConsoles() {
		if (consoles==null) {
			return new Vector(0);
		}
		Collection answer= new Vector(consoles.length);
		for (int i = 0; i < consoles.length; i++) {
			answer.add(consoles[i]);
		}
		return answer;
	}
	public Object getContent() {
		return getConsoles();
	}
	public boolean isEnabled() {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				if (consoles[i].isEnabled()) {
					return true;
				}
			}
			return false;
		}
		else {
			return false;
		}
	}
	
	public boolean isBusy() {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				if (consoles[i].isBusy()) {
					return true;
				}
			}
			return false;
		}
		else {
			return false;
		}
		
	}
	
	/**
	 * Consider a MultiConsole to be visible only as long as all of its consoles are visible.
	 */
	public boolean isVisible() {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				if (!consoles[i].isVisible()) {
					return false;
				}
			}
			return true;
		}
		else {
			return true;
		}
	}
	
	public void setEnabled(boolean b) {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				consoles[i].setEnabled(b);
			}
		}
	}
	/**
	 * The consoles receive the task first, then the task is bound to this composite, and only then
	 * is it started, so it is fully set up before start runs.
	 */
	public void monitorTask(MonitorableTask aTask) {
		setMonitoredTask(aTask);
    	aTask.setConsole(this);
    	aTask.start();
	}
	public void setMonitoredTask(MonitorableTask aTask) {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				consoles[i].setMonitoredTask(aTask);	
			}
		}
	}
	
	public void setVisible(boolean b) {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				consoles[i].setVisible(b);
			}
		}
	}
	public void submitRequest(String requestId, Object data) {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				consoles[i].submitRequest(requestId,data);
			}
		}
	}
	
	public void submitRequest(Object data) {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				consoles[i].submitRequest(data);
			}
		}		
	}	
	/**
	 * If one of the consoles aborted, then abort the read.
	 */
	public Object read() {
		// Asks the consoles in order and stops at the first non-null answer, so later consoles are
		// not read; null means every console returned null.
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				Object answer= consoles[i].read();
				if (answer!=null) {
					return answer;
				}
			}
			return null;
		}
		else {
			return null;
		}
	}
	
	public String toString() {
		return super.toString()+getConsoles().toString();
	}
		
	public void write(Object aValue) {
		if (consoles!=null) {
			for (int i = 0; i < consoles.length; i++) {
				consoles[i].write(aValue);
			}
		}		
	}	
}
