/*
 * Turns text into a single line and back, so one entry can be stored per line of a file.
 */
package com.galnovex.mipm.sdk.log.file;

/**
 * Keeps one entry on one line: backslashes, line feeds and carriage returns are escaped, and
 * encode ends the line. decode reverses it.
 */
public final class LineCodec {

    /**
     * For example, a\b with a line feed after it encodes to a\\b\n as escapes, followed by a real
     * line end.
     */
    public static String encode(String text) {
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\':
                    // The backslash is escaped first of all, so an escaped n can never be taken
                    // for a literal backslash followed by n.
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.append('\n').toString();
    }

    /**
     * Takes a line with or without its line end.
     */
    public static String decode(String line) {
        StringBuilder sb = new StringBuilder(line.length());
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // A raw line end stops decoding, so only the first line of the input counts.
            if (c == '\n' || c == '\r') {
                break;
            }
            // A backslash takes the next character: n and r give line ends, and any other
            // character, including a backslash, stands for itself. A lone backslash at the very
            // end is kept as it is.
            if (c == '\\' && i + 1 < line.length()) {
                char next = line.charAt(++i);
                sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
