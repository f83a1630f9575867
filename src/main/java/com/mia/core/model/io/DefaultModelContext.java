/*
 * Bundles what a connector run shares: a log that writes to the console, the frame, the root
 * directory, the metamodel definition and the connector bundle. The log is built once around the
 * same console, so getReadFiles returns the list that its processedFile calls fill. Aborts are
 * polled from the console and latched.
 */
package com.mia.core.model.io;

import com.mia.core.console.Console;
import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.ConnectorContext;
import com.mia.resource.Log;

import java.io.File;
import java.util.List;

import javax.swing.JFrame;

import org.osgi.framework.Bundle;

public class DefaultModelContext implements ConnectorContext {

	private Console console;
	private DefaultLogConsole logConsole;
	private File miaRootDirectory;
	
	private boolean aborted;
	
	private JFrame frame;
	private MetamodelDefinition metamodelDefinition;
	private Bundle connectorBundle;

	public DefaultModelContext(Console console) {
		this.console = console;
		this.logConsole = new DefaultLogConsole(console);
	}
	
	/**
	 * Returns the files that have been processed
	 * since the context was created.
	 * @return the files that have been processed
	 * since the context was created.
	 */
	public List getReadFiles() {
		return this.logConsole.getProcessedFiles();
	}
	
	@Override
	public Log getLog() {
		return this.logConsole;
	}

	@Override
	public boolean isAborted() {
		// Once an abort has been seen the console is no longer read; until then each call consumes
		// one object and compares it by identity with the abort request.
		if (!this.aborted) {
			Object abort = this.console.read();
			this.aborted = abort == Console.ABORT_REQUEST;
		}
		return this.aborted;
	}

	@Override
	public boolean isSilentMode() {
		// Silent mode depends only on the frame: it is true until setFrame gets a non-null frame,
		// and true again after setFrame(null).
		if (getFrame() == null) {
			return true;
		}
		return false;
	}

	@Override
	public JFrame getFrame() {
		return this.frame;
	}
	
	@Override
	public void setFrame(JFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public File getMiaRootDirectory() {
		return this.miaRootDirectory;
	}

	@Override
	public void setMiaRootDirectory(File miaRootDirectory) {
		this.miaRootDirectory = miaRootDirectory;
	}

	@Override
	public MetamodelDefinition getMetamodelDefinition() {
		return this.metamodelDefinition ;
	}

	@Override
	public void setMetamodelDefinition(MetamodelDefinition metamodelDefinition) {
		this.metamodelDefinition = metamodelDefinition;
	}
	
	@Override
	public Bundle getConnectorBundle() {
		return this.connectorBundle;
	}
	
	@Override
	public void setConnectorBundle(Bundle connectorBundle) {
		this.connectorBundle = connectorBundle;
	}
}
