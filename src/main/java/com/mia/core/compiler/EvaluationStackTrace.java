package com.mia.core.compiler;

public interface EvaluationStackTrace {
	
	/**
	 * Returned where no line in the user code can be given.
	 */
	int UNKNOWN_LINE_NUMBER = -1;
	
	/**
	 * Get user cause.
	 * @return user cause
	 */
	Throwable getCause();
	
	/**
	 * @return message with line number information corrected according to the 
	 * 		current line number at the evaluation time. 
	 */
	String getCauseFilteredMessage();
	
}
