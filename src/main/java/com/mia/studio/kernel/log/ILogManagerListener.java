package com.mia.studio.kernel.log;

import com.mia.core.log.LogManager;
import com.mia.studio.kernel.log.listeners.ListenerRegistry;

/**
 * Listeners register with REGISTRY, one instance shared by all users of this interface. A listener
 * added after the LogManager was announced is called immediately on registration, so it never
 * misses the event.
 */
public interface ILogManagerListener{

    /** The singleton registry. */
    Registry REGISTRY = new ListenerRegistry();


    /**
     * Called by the registry when the LogManager is available.
     *
     * @param logManager The LogManager instance.
     */
    void logManagerAvailable(LogManager logManager);

    /** Helper interface for registering and firing events on registered listeners. */
    public interface Registry{

        /**
         * Adds a listener to the registry.
         *
         * @param listener The listener to add.
         */
        void addListener(ILogManagerListener listener);


        /**
         * Removes a listener from the registry.
         *
         * @param listener The listener that will be removed.
         */
        void removeListener(ILogManagerListener listener);


        /**
         * Calls the requested event on all registered listeners.
         *
         * @param logManager The LogManager instance.
         */
        void notifyListeners(LogManager logManager);
        }
    }
