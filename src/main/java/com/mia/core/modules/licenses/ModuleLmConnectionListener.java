package com.mia.core.modules.licenses;

import com.mia.itmf.lm.core.ILmConnectionListener;

/**
 * Adds one callback per license connection outcome, plus one that reports the days left in
 * evaluation.
 */
public interface ModuleLmConnectionListener extends ILmConnectionListener {
	/**
	 * Defines an action if connection refused.
	 */
	public void refused();
	
	/**
	 * Defines an action if connection opened.
	 */
	public void opened();
	
	/**
	 * Defines an action if connection closed.
	 */
	public void closed();
	
	/**
	 * Defines an action in evaluation mode.
	 * @param leftDays number of days before evaluation ends.
	 */
	public void evaluation(int leftDays);
}
