/*
 * Serves one object as both read and write context for a connector. It holds a log that forwards
 * to the studio logger and a connector directory that the caller may set; every other query
 * returns a fixed answer.
 */
package com.mia.core.migrated;

import com.mia.openapi.io.model.Log;
import com.mia.openapi.io.model.ModelReaderContext;
import com.mia.openapi.io.model.ModelWriterContext;

import java.io.File;

import javax.swing.JFrame;

public class DefaultModelContext implements ModelReaderContext, ModelWriterContext {

	private Log log = new DefaultLog();

	/**
	 * Stays null unless the caller sets it; DefaultResourceForMigration does so only when the
	 * metamodel's bundle has a connectors entry that resolves to a local file.
	 */
	private File connectorDirectory = null;

	public File getConnectorDirectory() {
		return connectorDirectory;
	}

	public void setConnectorDirectory(File connectorDirectory) {
		this.connectorDirectory = connectorDirectory;
	}
	
	public JFrame getFrame() {
		return null;
	}

	public Log getLog() {
		return log;
	}

	public File getMiaRootDirectory() {

		return null;
	}

	public boolean isAborted() {

		return false;
	}

	public boolean isSilentMode() {

		return false;
	}
	
	
}
