package com.mia.studio.common.core.internal.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Plugin;

/**
 * Debug traces, printed on the standard output while the plug-in is in debug mode.
 */
public final class DebugUtils {
	private DebugUtils() {
	}

	/**
	 * Prints the message built from the pattern and its arguments (an array among the arguments
	 * gives its elements) when the plug-in is in debug mode; nothing for no plug-in.
	 */
	public static void debug(Plugin plugin, String pattern, Object... args) {
		if (plugin != null && plugin.isDebugging()) {
			List<Object> values = new ArrayList<Object>();
			for (Object arg : args) {
				if (arg instanceof Object[]) {
					values.addAll(Arrays.asList((Object[]) arg));
				} else {
					values.add(arg);
				}
			}
			System.out.println(MessageFormat.format(String.valueOf(pattern), values.toArray()));
		}
	}
}
