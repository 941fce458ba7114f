import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * read strings from a UTF-8 text file.
 * 
 * BEGIN 1 0 example: foo bar END
 */
public final class BlockReader {

	/**
	 * read all blocks in a text file.
	 */
	public final Vector readBlocks(String filePath) {
		Vector blocks = new Vector();
		ConfigEntry block;
		InputStream stream;

		stream = this.getClass().getResourceAsStream(filePath);

		try {
			// A missing resource gives a null stream, and the resulting exception is caught below,
			// so an empty vector is returned.
			while ((block = readBlock(stream, null)) != null) {
				blocks.addElement(block);
			}
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("read done!");
		
		return blocks;
	}

	/**
	 * read a block line by line until a tag "END" or the end of the stream.
	 * 
	 * @param stream
	 * @param block
	 *            the block which is reading(just return when read a tag "END").
	 * @return the block read so far.
	 */
	private ConfigEntry readBlock(InputStream stream, ConfigEntry block) {
		// Recurses once per line, so stack depth grows with the lines in a block. Reaching the end
		// of the stream returns the block even without END.
		String line = readLine(stream);
		if (line != null) {
			Vector stringArray = tokenize(line, false);
			if (equalsIgnoreCase(stringArray.firstElement(), "BEGIN")) {
				// A second BEGIN before END replaces the open block and drops what it held.
				block = new ConfigEntry((String) stringArray.elementAt(2),
						(String) stringArray.elementAt(1));
			} else if (equalsIgnoreCase(stringArray.firstElement(), "END")) {
				return block;
			} else {
				// Only the third token is kept as the value, so "a = b c" stores "b". A quoted
				// value stays one token.
				if (block == null) {
					System.out
							.println("Error: Block should be start with a tag BEGIN.");
				} else if ("=".equals(stringArray.elementAt(1))) {
					String key = (String) stringArray.elementAt(0);
					String value = (String) stringArray.elementAt(2);
					if (value.charAt(0) == '"') {
						value = unquote(value);
					}
					value = unescape(value);

					// Keys are stored upper-cased, so key case in the file does not matter for
					// upper-case lookups.
					block.values.addElement(new String[] { key.toUpperCase(),
							value });
				} else {
					System.out.println("unknwon line:" + line);
				}
			}
			block = readBlock(stream, block);
		}
		return block;
	}

	/**
	 * read the next non-empty line, skipping lines starting with '#'.
	 * 
	 * @param stream
	 * @return the trimmed line, or NULL when the file ends.
	 */
	private static String readLine(InputStream stream) {
		int ch;
		ByteArrayOutputStream bufferOutput = new ByteArrayOutputStream();
		String line = null;
		try {
			while ((ch = stream.read()) != -1) {
				if (ch == '\n') {
					if (bufferOutput.size() != 0) {
						break;
					}
				} else {
					// This is checked only while the buffer is empty, so comment lines may be
					// indented, but a '#' after text is kept.
					if (bufferOutput.size() == 0 && ch == '#') {
						while ((ch = stream.read()) != '\n' && ch != -1){}
					} else if (ch != '\r' && (bufferOutput.size() != 0 || ch != ' ' && ch <= 128)) {
						bufferOutput.write(ch);
					}
				}
			}
			if (bufferOutput.size() > 0) {
				line = new String(bufferOutput.toByteArray(), "UTF-8").trim();
			}
			System.out.println("read line:" + line);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return line;
	}

	/**
	 * tokenize the source string, optionally ignoring the ',' between token.
	 * 
	 * @return string array.
	 */
	public static Vector tokenize(String source, boolean ignoreComma) {
		// The cursor is static and shared, so tokenize calls must not run concurrently.
		cursor = 0; // initial
		Vector targets = new Vector();
		String token;
		do {
			token = nextToken(source);
			if (token != null && (!ignoreComma || !",".equals(token))) {
				targets.addElement(token);
			}
		} while (token != null);
		return targets;
	}

	private static String nextToken(String source) {
		char ch;
		int endMark;
		StringBuffer word = new StringBuffer();
		while (cursor < source.length()) {
			ch = source.charAt(cursor);
			cursor++;
			// Letters, digits and '_' build a word. For example, "a=b" gives "a", "=", "b".
			if (ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z' || ch == '_'
					|| ch >= '0' && ch <= '9') {
				word.append(ch);
			} else if (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r') {
				if (word.length() != 0) {
					// a space ends the word
					break;
				}
				// ignore the spaces which before word
			} else if (word.length() == 0 && (endMark = endMarkOf(ch)) != -1) {
				// escape chars are not supported.
				// a begin mark of string, tuple, list, table
				int start = cursor - 1;
				// Takes the text up to the first matching end mark, both marks included, with no
				// nesting: "{a{b}}" yields "{a{b}".
				int end = source.indexOf(endMark, start + 1) + 1;
				if (end < 0) {
					System.out
							.println(("Error: start mark:"
									+ ch
									+ " can not found a end mark:" + (char) endMark));
					System.out.println("start " + start + " end " + end);
				}
				word.append(source.substring(start, end));
				cursor = end;
				break;
			} else {
				// OP characters
				if (word.length() == 0) {
					word.append(ch);
				} else {
					// Steps back so the operator char is read again as the next token.
					cursor--;
				}
				break;
			}
		}
		if (word.length() == 0) {
			return null;
		}
		return word.toString();
	}

	/**
	 * Returns the char code of the closing mark, or -1 if ch opens no group.
	 */
	public static int endMarkOf(char ch) {
		int endMark = -1;
		if (ch == '\"') {
			endMark = 34;
		} else if (ch == '{') {
			endMark = 125;
		} else if (ch == '[') {
			endMark = 93;
		} else if (ch == '(') {
			endMark = 41;
		}
		return endMark;
	}

	public static String unquote(String value) {
		// Assumes the value starts and ends with a quote mark.
		return value.substring(1, value.length() - 1);
	}

	private static boolean equalsIgnoreCase(Object srcObj, Object tarObj) {
		return srcObj.toString().toUpperCase().equals(tarObj.toString().toUpperCase());
	}

	/**
	 * replace "\n" sequences with a newline and drop other backslashes.
	 */
	public static String unescape(String text) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != '\\') {
				buffer.append(text.charAt(i));
			} else if (i < text.length() - 1 && text.charAt(i + 1) == 'n') {
				buffer.append('\n');
				i++;
			}
		}
		return buffer.toString();
	}

	private static int cursor = 0;
}
