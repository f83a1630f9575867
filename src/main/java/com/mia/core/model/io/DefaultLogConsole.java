/*
 * Sends log output to a console and remembers processed files. Info-level writes are tagged with
 * the level name, while other writes and read failures go untagged. The processed list is created
 * lazily and is the same list the model context returns as its read files.
 */
package com.mia.core.model.io;

import com.mia.core.console.Console;
import com.mia.resource.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DefaultLogConsole implements Log {
	
	public static final String INFO_REQUEST = "info"; //$NON-NLS-1$
	
	private Console console;
	private List processedFiles;

	public DefaultLogConsole(Console console) {
		this.console = console;
	}
	
	public void processingFile(File file) {
		//do nothing
	}
	
	public void processedFile(File file) {
		// Duplicates are skipped, so the list keeps each file once, in the order it was first
		// reported.
		if (!getProcessedFiles().contains(file)) {
			getProcessedFiles().add(file);
		}
	}
	
	public void unprocessedFile(File file, String errorMessage) {
		this.console.submitRequest(
				errorMessage != null && errorMessage.length() > 0 ?
						errorMessage :
						"Unable to read " + file); //$NON-NLS-1$
	}

	@Override
	public void write(Level level, String message) {
		if (level.isInfo()) {
			this.console.submitRequest(Level.INFO.toString(), message);
		} else {
			this.console.submitRequest(message);
		}
	}
	
	public List getProcessedFiles() {
		if (processedFiles == null) {
			processedFiles = new ArrayList();
		}
		return processedFiles;
	}
}
