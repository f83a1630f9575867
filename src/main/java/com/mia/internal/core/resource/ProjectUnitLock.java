/*
 * Five fixed lock states, each a singleton with an id and a display name. Callers test a state by
 * identity through the is... predicates and turn a stored id back into its state with getLock.
 */
package com.mia.internal.core.resource;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ProjectUnitLock implements Comparable {
	
	public static final ProjectUnitLock WILL_BE_LOCKED = new ProjectUnitLock("will_be_locked", "INTERNAL - Will be locked");
	public static final ProjectUnitLock NOT_LOCKED = new ProjectUnitLock("not_locked", "Not locked"); 
	public static final ProjectUnitLock PARTLY_LOCKED = new ProjectUnitLock("partly_locked", "Booster (script sources modifiable)");
	public static final ProjectUnitLock LOCKED = new ProjectUnitLock("locked", "Locked (unmodifiable)");
	public static final ProjectUnitLock NO_READ_WRITE_LOCKED = new ProjectUnitLock("no_read_write_locked", "Unreadable (rules/services sources not visible)");
	
	/**
	 * Builds a new fixed-size list on each call, in declaration order; getLock scans it from the
	 * first state.
	 */
	private static final List values() {
		return Arrays.asList(new Object[]{
				WILL_BE_LOCKED,
				NOT_LOCKED,
				PARTLY_LOCKED,
				LOCKED,
				NO_READ_WRITE_LOCKED
		});
	}
	
	/**
	 * Matches ids exactly and case-sensitively; an unknown id throws IllegalArgumentException, and
	 * so does a null id, since it equals no id.
	 */
	public static final ProjectUnitLock getLock(final String id) {
		for (Iterator it = values().iterator(); it.hasNext();) {
			ProjectUnitLock kind = (ProjectUnitLock) it.next();
			if (kind.getID().equals(id))
				return kind;
		}
		throw new IllegalArgumentException("Unknown LockKind " + id);				
	}

	private String id;
	private String name;
	
	/**
	 * Private, so only the five constants ever exist, which is what lets the predicates below
	 * compare with ==.
	 */
	private ProjectUnitLock(String id, String name) {
		this.id = id;
		this.name = name;
	}
	
	public String getID() { return id; }
	public String getName() { return name; }
			
	public boolean willBeLocked() { return this == WILL_BE_LOCKED; }
	
	public boolean isNotLocked() { return this == NOT_LOCKED; }	

	public boolean isLocked() { return this == LOCKED; }	
	
	public boolean isPartlyLocked() { return this == PARTLY_LOCKED; }
	
	public boolean isNoReadWriteLocked() { return this == NO_READ_WRITE_LOCKED; }
	
	/**
	 * Orders by display name against the other object's toString(), so sorting is alphabetical by
	 * name (for example "Locked..." before "Not locked"), not declaration order; a null argument
	 * throws NullPointerException.
	 */
	public int compareTo(Object o) { return getName().compareTo(o.toString()); }
	
	public String toString() { return getName(); }
}
