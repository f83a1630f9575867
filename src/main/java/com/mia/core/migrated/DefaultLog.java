/*
 * Sends log messages from a connector reader or writer to the studio logger, filed under the
 * kernel plugin; the per-file callbacks have no effect.
 */
package com.mia.core.migrated;

import com.mia.openapi.io.model.Log;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.kernel.MiaKernelPlugin;

import java.io.File;

public class DefaultLog implements Log {

	public void processedFile(File inputFile) {
		
	}

	public void processingFile(File inputFile) {
		
	}

	public void unprocessedFile(File inputFile, String message) {
		
	}

	public void write(Log.Level level,
			String message) {
		
		// Only info-level messages are logged as info; any level for which isInfo is false, errors
		// included, is logged as a warning.
		if(level.isInfo()) {
			MiaStudioLogger.logInfo(message, MiaKernelPlugin.getDefault());
		} else {
			MiaStudioLogger.logWarning(message, MiaKernelPlugin.getDefault());
		}
	}

}
