/*
 * Checked exception for action compilation that also carries a source position (line number,
 * offset, length) and an integer kind, read through ISourceProblem.
 */
package com.mia.studio.kernel.compiler;

import com.mia.common.ISourceProblem;

public class CompileException extends Exception implements ISourceProblem {
    
    private int lineNumber;
    private long offset;
    private long length;
    /**
     * None of the constructors set the position or the kind, so they stay 0 until the setters are
     * called after construction.
     */
    private int kind = 0; 

    public CompileException(String message) {
        super(message);
    }
    
    public CompileException(String message, Throwable cause) {
        super(message, cause);
    }
    
    public CompileException(Throwable cause) {
        super(cause);
    }

	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
