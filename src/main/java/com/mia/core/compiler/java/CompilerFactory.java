package com.mia.core.compiler.java;

import com.mia.core.compiler.JavaCompiler;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.compiler.batch.BatchCompiler;

/**
 * Creates the Java compilers of the action compiler (loaded by name by
 * {@link com.mia.internal.core.compiler.DefaultActionCompiler}). A compiler writes the source in
 * its file of the output directory, compiles it there, and answers the class file's bytes or the
 * compiler's error text, where line numbers count from the source's start line.
 */
public class CompilerFactory {

	/**
	 * @param compilerDirectory not used: the Eclipse batch compiler is on the class path
	 */
	public static JavaCompiler newEclipseCompiler(File compilerDirectory) {
		return new AbstractCompiler() {
			protected boolean run(List<String> arguments, PrintWriter errors) {
				arguments.add(0, "-17"); //$NON-NLS-1$
				return BatchCompiler.compile(arguments.toArray(new String[0]), new PrintWriter(new StringWriter()), errors, null);
			}
		};
	}

	/**
	 * @param compilerDirectory a JDK home, whose bin/javac is run
	 */
	public static JavaCompiler newJavacCompiler(File compilerDirectory) throws IOException {
		final File javac = new File(compilerDirectory, "bin" + File.separator + "javac"); //$NON-NLS-1$ //$NON-NLS-2$
		if (!javac.canExecute()) {
			throw new IOException(javac + " not found"); //$NON-NLS-1$
		}
		return new AbstractCompiler() {
			protected boolean run(List<String> arguments, PrintWriter errors) throws IOException, InterruptedException {
				arguments.addAll(0, Arrays.asList(javac.getPath(), "--release", "17")); //$NON-NLS-1$ //$NON-NLS-2$
				Process process = new ProcessBuilder(arguments).redirectErrorStream(true).start();
				errors.print(new String(process.getInputStream().readAllBytes()));
				return process.waitFor() == 0;
			}
		};
	}

	private abstract static class AbstractCompiler implements JavaCompiler {
		private static final Pattern LINE = Pattern.compile("(\\(at line |\\.java:)(\\d+)"); //$NON-NLS-1$

		private boolean batchMode;

		public void setBatchMode(boolean status) {
			batchMode = status;
		}

		/**
		 * Runs the compiler on these arguments, its error text going to <code>errors</code>.
		 * @return true when it compiled
		 */
		protected abstract boolean run(List<String> arguments, PrintWriter errors) throws IOException, InterruptedException;

		public Result compile(Source source) {
			StringWriter errors = new StringWriter();
			byte[] code = null;
			try {
				File file = source.getFile();
				Files.write(file.toPath(), source.getContents().getBytes(StandardCharsets.UTF_8));
				PrintWriter writer = new PrintWriter(errors);
				boolean compiled = run(new ArrayList<String>(Arrays.asList("-nowarn", "-encoding", "UTF-8", "-cp", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						source.getClasspath(), "-d", file.getParent(), file.getPath())), writer); //$NON-NLS-1$
				writer.flush();
				if (compiled) {
					code = Files.readAllBytes(new File(file.getParentFile(), source.getJavaName() + ".class").toPath()); //$NON-NLS-1$
				}
			} catch (IOException | InterruptedException ex) {
				errors.write(ex.toString());
			}
			final String errorMessage = code == null ? relativeLines(errors.toString(), source.getStartLine()) : null;
			if (errorMessage != null && !batchMode) {
				System.err.println(errorMessage);
			}
			final byte[] compiledCode = code;
			return new Result() {
				public boolean hasErrors() {
					return errorMessage != null;
				}

				public String getErrorMessage() {
					return errorMessage;
				}

				public boolean hasCompiledCode() {
					return compiledCode != null;
				}

				public byte[] getCompiledCode() {
					return compiledCode;
				}
			};
		}

		private static String relativeLines(String text, int startLine) {
			Matcher matcher = LINE.matcher(text);
			StringBuffer result = new StringBuffer();
			while (matcher.find()) {
				matcher.appendReplacement(result, matcher.group(1) + (Integer.parseInt(matcher.group(2)) - startLine));
			}
			return matcher.appendTail(result).toString();
		}
	}
}
