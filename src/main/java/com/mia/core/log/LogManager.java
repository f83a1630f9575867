package com.mia.core.log;

import com.mia.core.console.Console;

/**
 * Interface describing API to a LogManager. <br>
 * Serves consoles :
 * <ul>
 * <li>out;
 * <li>err;
 * <li>evaluation.
 * </ul>
 * 
 */
public interface LogManager {
    /**
     * Disposal operation. It closes each associated console inside this
     * manager.
     */
    public void closeAll();

    /**
     * Cleaning operation. It deletes the obsolete backups of the managed logs,
     * regarding the following parameters.
     * 
     * @param maxBackupCount maximum number of backup files to retain.
     * @param backupExpiration expiration limit of old backup files.
     */
    public void cleanObsoleteBackupLogs(int maxBackupCount, int backupExpiration);

    /**
     * Accessor to the console associated to err.
     * 
     * @return the error log console of this manager.
     */
    public Console getErrConsole();

    /**
     * Accessor to the console associated to out.
     * 
     * @return the output log console of this manager.
     */
    public Console getOutConsole();

    /**
     * Setter to the console associated to err.
     * 
     * @param console the error log console of this manager.
     */
    public void setErrConsole(Console console);

    /**
     * Setter to the console associated to out.
     * 
     * @param console the output log console of this manager.
     */
    public void setOutConsole(Console console);

    /**
     * Accessor to the console associated to evaluation.
     * 
     * @return the evaluation log console of this manager.
     */
    public Console getEvaluationConsole();

    /**
     * Setter to the console associated to evaluation.
     * 
     * @param console the evaluation log console of this manager.
     */
    public void setEvaluationConsole(Console console);
}
