package com.mia.internal.core.compiler;

import com.mia.core.compiler.EvaluationStackTrace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Exception stack-trace filtered of its internal part. Also extracts the
 * line numbers of the compiled action frames.
 */
public class EvaluationStackTraceImpl implements EvaluationStackTrace {

	private static final String javaFileMarker = ".java:";

	private static final int javaFileMarkerLength = javaFileMarker.length();

	private static final String scriptorPackageMarker = "scriptor.";

	private static final String miaPackagePrefix = "com.mia.";

	private static final String miaGenericActionPackagePrefix = miaPackagePrefix + "openapi.";

	/**
	 * This is the exception which origin stacktrace has begin filtered from.
	 */
	private Throwable cause;

	/**
	 * Holds the exception stacktrace filtered of irrelevant internal part.
	 */
	private String causeFilteredMessage;

	private int[] lineNumbers;

    public EvaluationStackTraceImpl(Throwable ex) {
        this.cause = ex;
        this.causeFilteredMessage = formatCauseTrace(ex);
		this.lineNumbers = extractLineNumbers(ex);
	}

	/**
	 * The cause of this filtered stack-trace.
	 * 
	 * @return the cause of the stack-trace
	 */
	public Throwable getCause() {
		return cause;
	}

	private String formatCauseTrace(Throwable cause) {
		StringWriter buf = new StringWriter();
		String message;
		cause.printStackTrace(new PrintWriter(buf));
		message = buf.toString();
		// The first occurrence of the prefix anywhere in the printed trace marks the cut. That
		// frame's line and everything after it are dropped.
		int idx = message.indexOf(DefaultActionCompiler.COMPILED_ACTION_PREFIX);
		if (idx < 0) {
			return filterTrace(message);
		}
		// Keep only the lines before the first compiled action frame
		int lineStart = message.lastIndexOf('\n',idx);
		if (lineStart < 0) {
			// Prefix on the first line: that line is cut at the prefix and returned without
			// filtering.
			return message.substring(0,idx);
		}
		message = filterTrace(message.substring(0,lineStart));
		// A single remaining line, just the exception header, is reported as empty.
		if (message.indexOf('\n') < 0) {
			message = "";
		}
		return message;
	}

	/**
	 * The function filters the trace printed in the given exception stack
	 * trace, to strip it from all information that are not relevant is the
	 * context of action debugging, i.e. the system level traces.
	 * 
	 * @param trace the trace to filter
	 * @return the filtered trace
	 */
	private String filterTrace(String trace) {
		return filterStackLines(trace);
	}

	private String filterStackLines(String stack) {
		try {
			BufferedReader buf = new BufferedReader(new StringReader(stack.toString()));
			String curline;
			StringWriter filtered = new StringWriter();
			while ((curline = buf.readLine()) != null) {
				// The newline goes before every line but the first, so the result has no trailing
				// newline.
				if (filtered.getBuffer().length() > 0) {
					filtered.write("\n");
				}
				// Stop at the first internal line: Mia code outside the OpenAPI,
				// or the scripting compiler
				if (((curline.indexOf(miaPackagePrefix) >= 0) && (curline.indexOf(miaGenericActionPackagePrefix) < 0))
						|| (curline.indexOf(scriptorPackageMarker) >= 0)) {
					// Everything after the first internal line is dropped, even user frames
					// further down.
					break;
				}
				filtered.write(curline);
			}
			return filtered.toString();
		}
		catch (IOException ex) {
			// Here, we don't have anything to do (should never strike any way)
			System.err.println(ex);
			return stack;
		}
	}

	private int[] extractLineNumbers(Throwable ex) {
		StringWriter buf = new StringWriter();
		String trace;
		// printStackTrace includes "Caused by" sections, so frames of nested causes are collected
		// too.
		ex.printStackTrace(new PrintWriter(buf));
		trace = buf.toString();

		// Extract line numbers associated with runAction
		List lineNumbers = new ArrayList();
		try {
			String curline;
			BufferedReader bufLine = new BufferedReader(new StringReader(trace));
			while ((curline = bufLine.readLine()) != null) {
				// A frame like "at CompiledAction12.runAction(CompiledAction12.java:42)" yields
				// "42", a line in the generated source.
				int idx = curline.indexOf(DefaultActionCompiler.RUN_ACTION_METHOD);
				if (idx > 0) {
					idx = curline.indexOf(javaFileMarker,idx);
					if (idx > 0) {
						int endIdx = curline.indexOf(')',idx);
						if (endIdx > 0) {
							String actionLineNumber = curline.substring(idx + javaFileMarkerLength,endIdx);
							lineNumbers.add(actionLineNumber);
						}
					}
				}
			}
		}
		catch (IOException ioex) {
			// Here, we don't have anything to do (should never strike any way)
			System.err.println(ioex);
		}

		int[] result = new int[lineNumbers.size()];
		for (int i = 0; i < result.length; i++) {
			try {
				// Text between ".java:" and ")" that is not a plain number falls back to 0.
				result[i] = Integer.parseInt((String) lineNumbers.get(i));
			}
			catch (NumberFormatException ex2) {
				System.err.println(ex2);
				// Fall back to line 0
				result[i] = 0;
			}
		}

		return result;
	}

	/**
	 * Returns the filtered message of the cause of this stack-trace.
	 * 
	 * @return the stacktrace message
	 */
	public String getCauseFilteredMessage() {
        return this.causeFilteredMessage;
	}
}
