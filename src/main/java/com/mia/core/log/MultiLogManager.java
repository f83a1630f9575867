package com.mia.core.log;

import com.mia.core.console.Console;
import com.mia.core.console.MultiConsole;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a multi LogManager :
 * <ul>
 * <li>it closes all targeted children.
 * </ul>
 * 
 */
public class MultiLogManager extends AbstractLogManager {

    /**
     * destination loggers
     */
    private LogManager[] logManagers;

    /**
     * Constructor
     * 
     * @param loggers target log managers
     * @see LogManager#closeAll()
     */
    public MultiLogManager(LogManager[] loggers) {
        // Builds the combined consoles immediately from the given managers.
        reset(loggers);
    }

    /**
     * @return Returns the error console associated to each log.
     */
    @Override
    protected Console createDefaultErrConsole() {
        // Nothing ?
        if (getLogs() == null) {
            // An empty array still builds a MultiConsole with no members. Only a null array gives
            // the null console.
            return Console.NULL_CONSOLE;
        } else {
            // Collect errs.
            List<Console> consoles = new ArrayList<Console>(getLogs().length);
            // Calling each child's getter may make that child create its default console now.
            for (int i = 0; i < getLogs().length; i++) {
                consoles.add(getLogs()[i].getErrConsole());
            }
            return new MultiConsole(consoles);
        }
    }

    /**
     * @return Returns the evaluation console associated to each log.
     */
    @Override
    protected Console createDefaultEvaluationConsole() {
        // No logs ?
        if (getLogs() == null) {
            return Console.NULL_CONSOLE;
        } else {
            // Collect evaluations.
            List<Console> consoles = new ArrayList<Console>(getLogs().length);
            for (int i = 0; i < getLogs().length; i++) {
                consoles.add(getLogs()[i].getEvaluationConsole());
            }
            return new MultiConsole(consoles);
        }

    }

    /**
     * @return Returns the output console associated to each log.
     */
    @Override
    protected Console createDefaultOutConsole() {
        // Nothing ?
        if (logManagers == null) {
            // Tests the field directly, while the other two methods test getLogs(). Both read the
            // same array.
            return Console.NULL_CONSOLE;
        } else {
            // Collect outs.
            List<Console> consoles = new ArrayList<Console>(getLogs().length);
            for (int i = 0; i < getLogs().length; i++) {
                consoles.add(getLogs()[i].getOutConsole());
            }
            return new MultiConsole(consoles);
        }

    }

    /**
     * Tells if one of the log managers match the provided LogManager to check.
     * 
     * @param logToCheck the log to find.
     * @return true if one is found.
     */
    public boolean contains(LogManager logToCheck) {
        boolean result = false;
        // Ok.
        if (logToCheck != null && getLogs() != null) {
            for (LogManager log : getLogs()) {
                // Found (equality or multi-container)?.
                result = logToCheck.equals(log) || log instanceof MultiLogManager
                        && ((MultiLogManager) log).contains(logToCheck);
                // Stop.
                if (result) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 
     * @see LogManager#cleanObsoleteBackupLogs(int, int)
     */
    @Override
    public void cleanObsoleteBackupLogs(int maxBackupCount, int backupExpiration) {
        // No logs ?
        if (logManagers != null) {
            for (int i = 0; i < getLogs().length; i++) {
                // Delegates to each child. This manager has no files of its own.
                getLogs()[i].cleanObsoleteBackupLogs(maxBackupCount, backupExpiration);
            }
        }
    }

    /**
     * Getter to the underlying logs.
     * 
     * @return underlying logs.
     */
    public LogManager[] getLogs() {
        return logManagers;
    }

    /**
     * Resets the state of this manager. Applies the current log managers.
     * Resets console states.
     */
    public void reset() {
        // Call after a child replaces its consoles. The combined consoles are built from scratch;
        // the old ones are not closed.
        reset(logManagers);
    }

    /**
     * Resets the state of this manager. Applies the provided log managers.
     * Resets console states.
     * 
     * @param loggers managers to use.
     */
    public void reset(LogManager[] loggers) {
        // Must be assigned before the consoles are built, because the createDefault* methods read
        // it.
        this.logManagers = loggers;
        // Resets the consoles.
        setErrConsole(createDefaultErrConsole());
        setEvaluationConsole(createDefaultEvaluationConsole());
        setOutConsole(createDefaultOutConsole());
    }

    /**
     * Closes all the underlying local managers.
     * 
     * @see LogManager#closeAll()
     */
    @Override
    public void closeAll() {
        // Nothing ?
        if (logManagers != null) {
            // Close all sub-logs.
            for (int i = 0; i < getLogs().length; i++) {
                // Only the children are closed, each under its own rules, e.g. FileLogManager's
                // closable flag. The combined consoles here are not closed directly.
                getLogs()[i].closeAll();
            }
        }
    }

}
