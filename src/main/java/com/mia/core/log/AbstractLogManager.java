package com.mia.core.log;

import com.mia.core.console.Console;

/**
 * Default implementation of a LogManager.
 * <p>
 * Provides default behavior to :
 * <ul>
 * <li>close all consoles (disposal);
 * <li>manage default consoles.
 * </ul>
 * 
 */
public abstract class AbstractLogManager implements LogManager {

    /**
     * out log console
     */
    private Console outConsole;

    /**
     * err log console
     */
    private Console errConsole;

    /**
     * evaluation log console
     */
    private Console evaluationConsole;

    /**
     * 
     * @see LogManager#closeAll()
     */
    public void closeAll() {
        // The getters are used, so a console that was never requested is created here just to be
        // closed. The order is err, evaluation, then out.
        getErrConsole().close();
        getEvaluationConsole().close();
        getOutConsole().close();
    }

    /**
     * Getter to the default value for err console.<br>
     * This method is called when no err console is set yet.
     * 
     * @return the default error console.
     * @see LogManager#getErrConsole()
     * @see #getErrConsole()
     */
    protected abstract Console createDefaultErrConsole();

    /**
     * Getter to the default value for evaluation console.<br>
     * This method is called when no evaluation console is set yet.
     * 
     * @return the default evaluation console.
     * @see LogManager#getEvaluationConsole()
     * @see #getEvaluationConsole()
     */
    protected abstract Console createDefaultEvaluationConsole();

    /**
     * Getter to the default value for out console.<br>
     * This method is called when no out console is set yet.
     * 
     * @return the default output console.
     * @see LogManager#getOutConsole()
     * @see #getOutConsole()
     */
    protected abstract Console createDefaultOutConsole();

    /**
     * 
     * @see LogManager#cleanObsoleteBackupLogs(int, int)
     */
    public void cleanObsoleteBackupLogs(final int maxBackupCount, final int backupExpiration) {
        // Nothing to clean by default.
    }

    /**
     * 
     * @see LogManager#getErrConsole()
     */
    public Console getErrConsole() {
        // Lazy default. Setting null through the setter makes the next call build a fresh default
        // console.
        if (this.errConsole == null) {
            setErrConsole(createDefaultErrConsole());
        }
        return errConsole;
    }

    /**
     * 
     * @see LogManager#getEvaluationConsole()
     */
    public Console getEvaluationConsole() {
        if (this.evaluationConsole == null) {
            setEvaluationConsole(createDefaultEvaluationConsole());
        }
        return evaluationConsole;
    }

    /**
     * 
     * @see LogManager#getOutConsole()
     */
    public Console getOutConsole() {
        if (this.outConsole == null) {
            setOutConsole(createDefaultOutConsole());
        }
        return outConsole;
    }

    /**
     * The replaced console is not closed here. Closing it stays with whoever held it.
     */
    public void setErrConsole(Console errConsole) {
        this.errConsole = errConsole;
    }

    public void setEvaluationConsole(Console evaluationConsole) {
        this.evaluationConsole = evaluationConsole;
    }

    public void setOutConsole(Console outConsole) {
        this.outConsole = outConsole;
    }
}
