/*
 * Sends errors and warnings either to a plug-in's log, as a status tagged with the bundle's
 * symbolic name, or to the standard error when no plug-in is given. Each public method passes its
 * severity, message and throwable to log, which picks the destination.
 */
package com.mia.studio.common.core.internal.utils;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Logs to a plug-in's log, or to the standard error where there is no plug-in.
 */
public final class MiaStudioLogger {
	private MiaStudioLogger() {
	}

	public static void logError(Throwable throwable, Plugin plugin) {
		// String.valueOf turns a null exception message into the text "null", so the logged
		// message itself is never null.
		log(IStatus.ERROR, String.valueOf(throwable.getMessage()), throwable, plugin);
	}

	public static void logWarning(Throwable throwable, Plugin plugin) {
		log(IStatus.WARNING, String.valueOf(throwable.getMessage()), throwable, plugin);
	}

	public static void logWarning(String message, Plugin plugin) {
		log(IStatus.WARNING, message, null, plugin);
	}

	private static void log(int severity, String message, Throwable throwable, Plugin plugin) {
		if (plugin != null) {
			plugin.getLog().log(new Status(severity, plugin.getBundle().getSymbolicName(), message, throwable));
		} else {
			System.err.println(message);
			if (throwable != null) {
				throwable.printStackTrace();
			}
		}
	}
}
