package ralraDex;

import java.io.File;

/**
 * Static string and path helpers; paths may hold '/' and '\' alike.
 */
public class StringFunctions {

	/** the string without its last character ("" stays "") */
	public static String removeLastChar(String s) {
		// Without this check substring(0, -1) would throw on "".
		if (s.length() == 0)
			return s;
		return s.substring(0, s.length() - 1);
	}

	/** the string without one trailing '/' or '\' */
	public static String removeLastSeparator(String s) {
		// Only one separator goes: "a//" gives "a/".
		if (s.endsWith("/") || s.endsWith("\\"))
			return removeLastChar(s);
		return s;
	}

	/** every '/' and '\' made the file separator (null gives null) */
	public static String changeSlashToFileSeparator(String s) {
		if (s == null)
			return null;
		return changeSlashToSlash(s, File.separatorChar);
	}

	/** every '/' and '\' made c */
	public static String changeSlashToSlash(String s, char c) {
		return s.replace('/', c).replace('\\', c);
	}

	/** the last path element, a trailing separator ignored: "a/b/c.txt" gives "c.txt", "a/b/" gives "b" */
	public static String fileNameFromPath(String path) {
		path = removeLastSeparator(path);
		// With no separator the index is -1 and the whole string is kept: "c.txt" gives "c.txt".
		return path.substring(lastSeparatorIndex(path) + 1);
	}

	/** what stands before the last path element, with its separator: "a/b/c.txt" gives "a/b/", "a/b/" gives "a/" */
	public static String pathWithoutFileName(String path) {
		// With no separator this gives "".
		return path.substring(0, lastSeparatorIndex(removeLastSeparator(path)) + 1);
	}

	private static int lastSeparatorIndex(String path) {
		// Both kinds are searched because paths mix them; -1 when neither is present.
		return Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
	}

	/** the name without its last ".ext" */
	public static String removeExtention(String name) {
		// Only the last dot counts: "a.tar.gz" gives "a.tar", and ".hidden" gives "".
		int dot = name.lastIndexOf('.');
		if (dot < 0)
			return name;
		return name.substring(0, dot);
	}

	/** runs of c made one, e.g. "a**b" gives "a*b" */
	public static String charsStringToChar(String s, char c) {
		String twice = "" + c + c;
		// One replace pass is not enough: "a***b" gives "a**b" after it, so the loop repeats until
		// no pair is left.
		while (s.contains(twice))
			s = s.replace(twice, String.valueOf(c));
		return s;
	}

	/** the first literal occurrence of target replaced (no regex: paths hold '\', '$' and '.') */
	public static String replaceFirst(String s, String target, String replacement) {
		// An empty target matches at 0, so the replacement is put in front.
		int i = s.indexOf(target);
		if (i < 0)
			return s;
		return s.substring(0, i) + replacement + s.substring(i + target.length());
	}
}
