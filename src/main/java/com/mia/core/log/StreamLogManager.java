package com.mia.core.log;

import com.mia.core.console.Console;
import com.mia.core.console.OutputStreamConsole;

import java.io.OutputStream;

/**
 * <p>
 * Implementation of a stream log manager :
 * <ul>
 * <li>its consoles write to replaceable output streams.
 * </ul>
 * 
 */
public class StreamLogManager extends AbstractLogManager {

    /**
     * Default error console
     */
    @Override
    protected Console createDefaultErrConsole() {
        // Starts without a stream. A stream is supplied later through setErrStream.
        return new OutputStreamConsole(null);
    }

    /**
     * Default out console
     */
    @Override
    protected Console createDefaultOutConsole() {
        return new OutputStreamConsole(null);
    }

    /**
     * 
     * @return the errStream Returns the errStream.
     */
    public OutputStream getErrStream() {
        // Throw ClassCastException (should not occur given the implementation !).
        return (OutputStream) getErrConsole().getContent();
    }

    /**
     * 
     * @return the outStream
     */
    public OutputStream getOutStream() {
        // Throw ClassCastException (should not occur given the implementation !).
        return (OutputStream) getOutConsole().getContent();
    }

    /**
     * @param errStream the errStream to set
     */
    public void setErrStream(OutputStream errStream) {
        // The stream goes to the existing console as a "STREAM" request, so the console instance
        // stays the same for anyone holding it.
        getErrConsole().submitRequest(OutputStreamConsole.STREAM_REQUEST, errStream);
    }

    /**
     * @param outStream the outStream to set
     */
    public void setOutStream(OutputStream outStream) {
        getOutConsole().submitRequest(OutputStreamConsole.STREAM_REQUEST, outStream);
    }

    /**
     * Default evaluation console
     */
    @Override
    protected Console createDefaultEvaluationConsole() {
        return new OutputStreamConsole(null);
    }

    public OutputStream getEvaluationStream() {
        // Casts the console content the same way as getErrStream and getOutStream.
        return (OutputStream) getEvaluationConsole().getContent();
    }

    public void setEvaluationStream(OutputStream outStream) {
        // Uses the same "STREAM" request as setErrStream, keeping the evaluation console instance.
        getEvaluationConsole().submitRequest(OutputStreamConsole.STREAM_REQUEST, outStream);
    }

}
