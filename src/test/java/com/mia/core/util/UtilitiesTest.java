/*
 * Tests for the utility classes. They cover glob-style pattern search and filtering through
 * RegexAnalyser and RegexFilter, and iterator and collection helpers. They also cover value pairs,
 * list-valued properties, reading a whole stream, Java comment and word helpers, lock lookup by
 * name, the null map editor and an exception hierarchy. Each assertion states the exact result
 * expected for a small input.
 */
package com.mia.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.junit.Test;

import com.mia.core.context.MapEditor;
import com.mia.core.regex.RegexAnalyser;
import com.mia.core.regex.RegexFilter;
import com.mia.core.regex.RegexMatch;
import com.mia.internal.core.resource.ProjectUnitLock;

public class UtilitiesTest {
	/**
	 * Renders each RegexMatch as text@begin-end, joined by spaces; for example, "ab ab" gives
	 * "ab@0-2 ab@3-5", with end exclusive.
	 */
	private static String matches(List<?> found) {
		StringBuilder text = new StringBuilder();
		for (Object match : found) {
			RegexMatch m = (RegexMatch) match;
			text.append(m.getText()).append('@').append(m.getBegin()).append('-').append(m.getEnd()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void regexSearchUsesGlobPatterns() {
		// Patterns are globs in which * stands for any run of characters. isContaining accepts a
		// match anywhere, while isMatching needs the whole string, so "b*d" is found in "abcde"
		// but does not match it, and "a*e" does match it.
		assertTrue(RegexAnalyser.isContaining("b*d", "abcde", true));
		assertFalse(RegexAnalyser.isMatching("b*d", "abcde", true));
		assertTrue(RegexAnalyser.isMatching("a*e", "abcde", true));
		// The last argument turns case sensitivity on. "B?D" is found in "abcde" only when case is
		// ignored, with ? standing for the single "c".
		assertFalse(RegexAnalyser.isContaining("B?D", "abcde", true));
		assertTrue(RegexAnalyser.isContaining("B?D", "abcde", false));
		// A blank pattern, a null pattern and an unbalanced "[a" all give false rather than an
		// exception.
		assertFalse(RegexAnalyser.isContaining("  ", "a  b", true));
		assertFalse(RegexAnalyser.isContaining(null, "abc", true));
		assertFalse(RegexAnalyser.isContaining("[a", "[a", true));
		assertEquals("ab@0-2 ab@3-5", matches(RegexAnalyser.search("ab", "ab ab", true, false)));
		assertEquals("hello@0-5", matches(RegexAnalyser.search("h*o", "hello", true, true)));
	}

	@Test
	public void regexFilterKeepsTheMatchingObjects() {
		RegexFilter filter = new RegexFilter() {
			public String getFilterCriterion(Object object) {
				return object.toString();
			}
		};
		List<String> names = Arrays.asList("Alpha", "beta", "alphabet");
		// A filter with no expression set lets nothing through.
		assertFalse(new FilteredIterator<Object>(names.iterator(), filter).hasNext());
		filter.setExpression("alpha*");
		filter.setCaseSensitive(true);
		// In the default mode with case sensitivity, "alpha*" keeps only "alphabet".
		// MATCHES_SEARCH with case ignored keeps "Alpha" as well, while "beta" never passes.
		assertEquals(Arrays.asList("alphabet"), Iterators.asList(new FilteredIterator<Object>(names.iterator(), filter)));
		filter.setCaseSensitive(false);
		filter.setSearchMode(RegexFilter.MATCHES_SEARCH);
		assertEquals(Arrays.asList("Alpha", "alphabet"), Iterators.asList(new FilteredIterator<Object>(names.iterator(), filter)));
		// next on an exhausted FilteredIterator throws NoSuchElementException instead of returning
		// null.
		Iterator<Object> none = new FilteredIterator<Object>(Collections.emptyIterator(), filter);
		try {
			none.next();
			fail();
		} catch (NoSuchElementException expected) {
		}
	}

	@Test
	public void collectionHelpers() throws Exception {
		List<String> list = Arrays.asList("b", "a", "c");
		// indexOf counts from 0 and gives -1 when the element is absent; get walks to the given
		// position.
		assertEquals(Arrays.asList("a", "b", "c"), Iterators.asList(Iterators.sort(list.iterator())));
		assertEquals(1, Iterators.indexOf(list.iterator(), "a"));
		assertEquals(-1, Iterators.indexOf(list.iterator(), "z"));
		assertEquals("c", Iterators.get(list.iterator(), 2));
		assertEquals(3, Iterators.size(list.iterator()));
		assertTrue(Iterators.contains(list.iterator(), "c"));
		assertArrayEquals(new Object[] { "b", "a", "c" }, Iterators.asArray(list.iterator()));
		assertEquals(Arrays.asList("x"), Iterators.asList(Iterators.singleton("x")));
		assertEquals(list, Iterators.asList(Iterators.asIterator(new Vector<String>(list).elements())));
		List<String> target = new ArrayList<String>(list);
		// removeAll reports true when the target list changed.
		assertTrue(Iterators.removeAll(target, Iterators.singleton("a")));
		assertEquals(Arrays.asList("b", "c"), target);
		assertFalse(Iterators.EMPTY_ITERATOR.hasNext());

		// isEmpty treats null as empty, and last gives null for an empty list.
		assertTrue(Collections2.isEmpty(null));
		assertEquals("c", Collections2.last(list));
		assertNull(Collections2.last(Collections.<String>emptyList()));
		assertTrue(Collections2.isLast(list, "c"));
		// Only String instances survive; the Integer and the null are dropped.
		assertEquals(Arrays.asList("s"), Collections2.getAllObjectsOfType(Arrays.asList(1, "s", null), String.class));

		assertEquals(Couple.create("a", 1), Couple.create("a", 1));
		assertEquals(Couple.create("a", 1).hashCode(), Couple.create("a", 1).hashCode());
		assertFalse(Couple.create("a", 1).equals(Couple.create("a", 2)));

		// Lists are joined with the separator given to the constructor, and splitting skips empty
		// pieces, so "a,,b" reads back as [a, b]. A missing key returns the very fallback list
		// that was passed in.
		ListProperties properties = new ListProperties(',');
		properties.setProperties("k", Arrays.asList("a", "b"));
		assertEquals("a,b", properties.getProperty("k"));
		properties.setProperty("k", "a,,b");
		assertEquals(Arrays.asList("a", "b"), properties.getProperties("k"));
		List<String> fallback = Arrays.asList("d");
		assertSame(fallback, properties.getProperties("none", fallback));
		assertEquals(Arrays.asList("a", "b"), new ListProperties(properties, ',').getProperties("k"));

		// A large buffer with a non-zero last byte checks that readContent returns every byte up
		// to the end of the stream.
		byte[] data = new byte[25000];
		data[24999] = 7;
		assertArrayEquals(data, Encrypter.readContent(new ByteArrayInputStream(data)));
	}

	@Test
	public void javaTextAndLocks() {
		JavaLanguageStringUtils java = JavaLanguageStringUtils.getLanguageStringUtils();
		assertSame(java, JavaLanguageStringUtils.getLanguageStringUtils());
		// For "foo bar", the word around position 1 ends at 3, and the word around position 5
		// starts at 4. The separator search finds the space at 3 but gives -1 when a newline comes
		// first, as in "x\nbar".
		assertEquals(3, java.getEndWordPosition("foo bar", 1));
		assertEquals(4, java.getStartWordPosition("foo bar", 5));
		assertEquals(3, java.lastIndexOfSeparatorOnLine("foo bar", 6));
		assertEquals(-1, java.lastIndexOfSeparatorOnLine("x\nbar", 4));
		assertEquals("//a\n//b", java.toggleCommentOnLines("a\nb\n"));
		assertEquals("", java.toggleCommentOnLines("\n\n"));
		assertEquals("a", java.toggleCommentOnLine("//a"));
		assertEquals("/*a*/", java.addBlockComment("a"));
		assertEquals("/*a*/", java.addBlockComment("/*a*/"));
		assertEquals("a", java.removeBlockComment("/*a*/"));
		assertEquals("/*a", java.removeBlockComment("/*a"));

		// Lock names map to shared constants, and an unknown name throws IllegalArgumentException
		// naming it.
		assertSame(ProjectUnitLock.LOCKED, ProjectUnitLock.getLock("locked"));
		try {
			ProjectUnitLock.getLock("open");
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Unknown LockKind open", e.getMessage());
		}
		assertNull(MapEditor.NULL_EDITOR.getValue("k"));
		assertEquals(0, MapEditor.NULL_EDITOR.size());
		assertTrue(new CanceledException("stop") instanceof AbortedException);
	}
}
