package com.mia.studio.kernel.log.internal;

import com.mia.core.log.LogManager;
import com.mia.studio.kernel.log.ILogManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The LogManagerListenerRegistry is used to add/remove {@link ILogManagerListener} and
 * has the responsibility to notify the listeners when a LogManager is available.
 *
 */
public class LogManagerListenerRegistry implements ILogManagerListener.Registry {
	/**
	 * The list of registered listeners
	 */
	private List<ILogManagerListener> fListeners = new CopyOnWriteArrayList<ILogManagerListener>();
	
	/**
	 * The last available LogManager
	 */
	private LogManager fLastManager;
	

	/* (non-Javadoc)
	 * @see com.mia.studio.kernel.log.ILogManagerListener.Registry#addListener(com.mia.studio.kernel.log.ILogManagerListener)
	 */
	public void addListener(ILogManagerListener listener) {
		// Null listeners are ignored. A listener added after a manager was published is called at
		// once with that last manager, so it gets it whether it registers before or after
		// notifyListeners.
		if (listener != null){
			fListeners.add(listener);
			
			// If a manager was available before we notify the listener
			if (fLastManager != null){
				listener.logManagerAvailable(fLastManager);
			}
		
		}
	}

	/* (non-Javadoc)
	 * @see com.mia.studio.kernel.log.ILogManagerListener.Registry#removeListener(com.mia.studio.kernel.log.ILogManagerListener)
	 */
	public void removeListener(ILogManagerListener listener) {
		if (listener != null){
			fListeners.remove(listener);
		}
	}

	/* (non-Javadoc)
	 * @see com.mia.studio.kernel.log.ILogManagerListener.Registry#notifyListeners(com.mia.core.log.LogManager)
	 */
	public void notifyListeners(LogManager logManager) {
			
		// The "last" Manager is this one
		fLastManager = logManager;
		
		// Each listener is notified
		for (ILogManagerListener listener : fListeners) {
			// The loop runs over a snapshot of the copy-on-write list, so a callback may add or
			// remove listeners without a ConcurrentModificationException. A listener added during
			// the loop is reached through addListener instead, since fLastManager is already set.
			listener.logManagerAvailable(logManager);
		}
	}

}
