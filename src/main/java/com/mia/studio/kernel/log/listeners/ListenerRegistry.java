/*
 * Keeps log-manager listeners in a copy-on-write list, so notifyListeners iterates over a snapshot
 * while listeners are added or removed.
 */
package com.mia.studio.kernel.log.listeners;

import com.mia.core.log.LogManager;
import com.mia.studio.kernel.log.ILogManagerListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerRegistry implements ILogManagerListener.Registry{

    /** The list of listener objects. */
    private List<ILogManagerListener> listeners = new CopyOnWriteArrayList<ILogManagerListener>();

    /** The LogManager instance. */
    private LogManager logManager;


    @Override
    public void addListener(ILogManagerListener listener){
        // Null is ignored; adding the same listener twice keeps both entries, and remove drops
        // only one.
        if(listener != null){
            listeners.add(listener);
            // A listener added after notifyListeners has run is called at once with the remembered
            // LogManager.
            if(logManager != null){
                listener.logManagerAvailable(logManager);
                }
            }
        }


    @Override
    public void removeListener(ILogManagerListener listener){
        if(listener != null){
            listeners.remove(listener);
            }
        }


    @Override
    public void notifyListeners(LogManager logManager){
        // Stored before the loop so listeners added during notification still receive it.
        this.logManager = logManager;
        for(ILogManagerListener listener : listeners){
            listener.logManagerAvailable(logManager);
            }
        }
    }
