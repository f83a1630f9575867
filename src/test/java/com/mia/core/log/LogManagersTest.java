/*
 * JUnit tests for the log managers and consoles. They check that FileLogManager writes three
 * files, moves older files to .bak copies when it is created and prunes them later. They also
 * cover StreamLogManager writing to streams set after construction, MultiLogManager passing each
 * call to nested children, the console classes and task monitoring, and the static listener
 * registry. File content is read back whole after closeAll. Expected text is built with the
 * platform line separator, because submitRequest ends every line with it while write adds nothing.
 */
package com.mia.core.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.mia.core.console.Console;
import com.mia.core.console.DelegateConsole;
import com.mia.core.console.MonitorableTask;
import com.mia.core.console.MultiConsole;
import com.mia.core.console.StreamAdapter;
import com.mia.core.console.StringConsole;
import com.mia.studio.kernel.log.ILogManagerListener;

public class LogManagersTest {
	/**
	 * submitRequest splits text on "\n" and ends each line with this separator, so "a\nb" is
	 * expected as "a" + SEP + "b" + SEP.
	 */
	private static final String SEP = System.lineSeparator();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the whole file with the platform default charset. This is enough for the ASCII text
	 * the tests write.
	 */
	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Lists only the .bak files in the folder, sorted by path name so that results are stable
	 * across file systems.
	 */
	private File[] backups(File dir) {
		File[] files = dir.listFiles((d, name) -> name.endsWith(".bak"));
		Arrays.sort(files);
		return files;
	}

	@Test
	public void fileLogManagerWritesItsThreeFilesAndBacksUpOldOnes() throws Exception {
		File dir = new File(tmp.getRoot(), "logs");
		File out = new File(dir, "out.log"), err = new File(dir, "err.log"), eval = new File(dir, "eval.log");
		FileLogManager.FilesDescription files = new FileLogManager.FilesDescription(out, err, eval);
		FileLogManager manager = new FileLogManager(files);
		manager.getOutConsole().submitRequest("o");
		// write adds no separator, so err.log holds just "e".
		manager.getErrConsole().write("e");
		manager.getEvaluationConsole().submitRequest("a\nb");
		manager.closeAll();
		assertEquals("o" + SEP, read(out));
		assertEquals("e", read(err));
		assertEquals("a" + SEP + "b" + SEP, read(eval));

		// Ages out.log by three days before a second manager opens the same three paths. The
		// assertions show that all three existing files then become .bak copies and out.log starts
		// empty.
		out.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
		manager = new FileLogManager(files);
		assertEquals("", read(out));
		assertEquals(3, backups(dir).length);
		// The out.log backup still holds the first manager's output.
		assertEquals("o" + SEP, read(dir.listFiles((d, name) -> name.startsWith("out.log.") && name.endsWith(".bak"))[0]));
		manager.closeAll();

		// The pause keeps the third manager's backups apart from the second's, so six distinct
		// .bak files exist afterwards.
		Thread.sleep(20);
		new FileLogManager(files).closeAll();
		assertEquals(6, backups(dir).length);
		// With arguments 1 and 2, three of the six backups remain. All of them are empty, so the
		// backups holding the first manager's non-empty output were the ones removed.
		manager.cleanObsoleteBackupLogs(1, 2);
		File[] kept = backups(dir);
		assertEquals(3, kept.length);
		for (File backup : kept) {
			assertEquals("the newest, emptied by the second manager", "", read(backup));
		}
	}

	@Test
	public void unclosableFileLogManagerKeepsItsFilesOpen() throws Exception {
		File out = new File(tmp.getRoot(), "out.log");
		// A null path yields Console.NULL_CONSOLE for that log instead of a file.
		FileLogManager manager = new FileLogManager(new FileLogManager.FilesDescription(out, null, null));
		assertSame(Console.NULL_CONSOLE, manager.getErrConsole());
		// When not closable, closeAll leaves the file open, and later writes are visible in the
		// file without closing it.
		manager.setClosable(false);
		manager.closeAll();
		manager.getOutConsole().write("still open");
		assertEquals("still open", read(out));
	}

	@Test
	public void fileWhoseFolderCannotBeMadeGivesTheNullConsole() throws Exception {
		// The folder path runs through a regular file, so the parent folder cannot be created. The
		// manager then falls back to the null console instead of throwing.
		File blocker = tmp.newFile("blocker");
		File out = new File(blocker, "sub/out.log");
		FileLogManager manager = new FileLogManager(new FileLogManager.FilesDescription(out, out, out));
		assertSame(Console.NULL_CONSOLE, manager.getOutConsole());
	}

	@Test
	public void streamLogManagerWritesToStreamsSetLater() {
		StreamLogManager manager = new StreamLogManager();
		// Text submitted before any stream is set is dropped, since none of the later streams
		// contains "lost".
		manager.getOutConsole().submitRequest("lost");
		assertNull(manager.getOutStream());
		ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream(),
				eval = new ByteArrayOutputStream();
		manager.setOutStream(out);
		manager.setErrStream(err);
		manager.setEvaluationStream(eval);
		manager.getOutConsole().submitRequest("a\nb");
		manager.getErrConsole().submitRequest("c\n");
		manager.getEvaluationConsole().write("d");
		assertEquals("a" + SEP + "b" + SEP, out.toString());
		assertEquals("c" + SEP, err.toString());
		assertEquals("d", eval.toString());
		assertSame(out, manager.getOutStream());
		assertSame(err, manager.getErrStream());
		assertSame(eval, manager.getEvaluationStream());
	}

	@Test
	public void multiLogManagerReachesEveryChild() throws Exception {
		StreamLogManager first = new StreamLogManager();
		ByteArrayOutputStream firstOut = new ByteArrayOutputStream();
		first.setOutStream(firstOut);
		File out = new File(tmp.getRoot(), "second/out.log");
		FileLogManager second = new FileLogManager(new FileLogManager.FilesDescription(out, null, null));
		// contains searches nested managers too: second is found through inner.
		MultiLogManager inner = new MultiLogManager(new LogManager[] { second });
		MultiLogManager multi = new MultiLogManager(new LogManager[] { first, inner });
		multi.getOutConsole().submitRequest("both");
		assertEquals("both" + SEP, firstOut.toString());
		assertTrue(multi.contains(first));
		assertTrue(multi.contains(second));
		// A different manager instance and null both give false.
		assertFalse(multi.contains(new StreamLogManager()));
		assertFalse(multi.contains(null));

		// An empty backup is planted in the file child's folder. cleanObsoleteBackupLogs(0, 0) on
		// the outer manager reaches that child through inner and deletes it.
		Files.write(new File(out.getParentFile(), "out.log.20000101-000000-000.bak").toPath(), new byte[0]);
		multi.cleanObsoleteBackupLogs(0, 0);
		assertEquals(0, backups(out.getParentFile()).length);

		multi.closeAll();
		assertEquals("both" + SEP, read(out));

		StreamLogManager third = new StreamLogManager();
		ByteArrayOutputStream thirdOut = new ByteArrayOutputStream();
		third.setOutStream(thirdOut);
		// reset replaces every child, so first stops receiving output while third starts.
		multi.reset(new LogManager[] { third });
		multi.getOutConsole().write("third");
		assertEquals("third", thirdOut.toString());
		assertEquals("both" + SEP, firstOut.toString());
		assertArrayEquals(new LogManager[] { third }, multi.getLogs());
	}

	/** A task that runs until it is asked to stop, and then must be stopped. */
	private static class Task implements MonitorableTask {
		/**
		 * alive is switched by start and stop. stopAsked is set by the test to make the monitoring
		 * console report an abort. console records the console that monitorTask hands over.
		 */
		boolean alive, stopAsked;
		Console console;

		public boolean isAlive() {
			return alive;
		}

		public void setConsole(Console console) {
			this.console = console;
		}

		public void start() {
			alive = true;
		}

		public void stop() {
			alive = false;
		}

		public boolean mustBeStopped() {
			return stopAsked;
		}
	}

	@Test
	public void consolesWriteRequestsAndMonitorTasks() throws Exception {
		StringConsole string = new StringConsole();
		string.submitRequest("a");
		string.write("b");
		assertEquals("a" + SEP + "b", string.getContent());
		string.clear();
		assertEquals("", string.getContent());

		StringConsole other = new StringConsole();
		DelegateConsole delegate = new DelegateConsole(other);
		MultiConsole multi = new MultiConsole(new Console[] { string, delegate });
		multi.submitRequest("x");
		assertEquals("x" + SEP, string.getContent());
		assertEquals("x" + SEP, other.getContent());
		// The content of a MultiConsole is its list of child consoles. It is copied into an
		// ArrayList so the comparison relies only on list equality.
		assertEquals(Arrays.asList(string, delegate), new ArrayList<Object>((List<?>) multi.getContent()));

		// StreamAdapter turns raw bytes and single chars into writes on the wrapped console, and
		// getContent shows that console's text.
		StreamAdapter stream = new StreamAdapter(other);
		stream.write("yz".getBytes());
		stream.write('!');
		assertEquals("x" + SEP + "yz!", stream.getContent());

		// monitorTask starts the task, gives it the console and marks the console busy. A second
		// task offered while busy is neither started nor given a console. read returns null until
		// the running task reports mustBeStopped, and then returns ABORT_REQUEST.
		Task first = new Task();
		string.monitorTask(first);
		assertTrue(first.alive);
		assertSame(string, first.console);
		assertTrue(string.isBusy());
		Task second = new Task();
		string.monitorTask(second);
		assertFalse(second.alive);
		assertNull(second.console);
		assertNull(string.read());
		first.stopAsked = true;
		assertEquals(Console.ABORT_REQUEST, string.read());

		Task multiTask = new Task();
		// A MultiConsole hands itself, not one of its children, to the task.
		multi.monitorTask(multiTask);
		assertSame(multi, multiTask.console);
		assertTrue(multi.isBusy());
		multiTask.stopAsked = true;
		assertEquals(Console.ABORT_REQUEST, multi.read());
	}

	@Test
	public void registryHandsTheManagerToItsListeners() {
		List<LogManager> early = new ArrayList<LogManager>(), late = new ArrayList<LogManager>(), removed = new ArrayList<LogManager>();
		ILogManagerListener earlyListener = early::add, lateListener = late::add, removedListener = removed::add;
		ILogManagerListener.REGISTRY.addListener(earlyListener);
		ILogManagerListener.REGISTRY.addListener(removedListener);
		ILogManagerListener.REGISTRY.removeListener(removedListener);
		LogManager manager = new StreamLogManager();
		// The late listener is added after this notification yet still receives the manager, so
		// the registry replays it to listeners added afterwards.
		ILogManagerListener.REGISTRY.notifyListeners(manager);
		ILogManagerListener.REGISTRY.addListener(lateListener);
		assertEquals(Arrays.asList(manager), early);
		assertEquals(Arrays.asList(manager), late);
		assertTrue(removed.isEmpty());
		// REGISTRY is static and shared, so the listeners are removed to keep them out of other
		// tests.
		ILogManagerListener.REGISTRY.removeListener(earlyListener);
		ILogManagerListener.REGISTRY.removeListener(lateListener);
	}
}
