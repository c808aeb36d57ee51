package com.revesoft.itelmobiledialer.signalling;

import java.util.HashMap;
import java.util.Map;

/** One SIP message as text: first line, headers (first of each name, lower-case keys) and body. */
final class SipMessage {
    final String firstLine;
    final Map<String, String> headers = new HashMap<String, String>();
    final String body;

    private SipMessage(String firstLine, String body) {
        this.firstLine = firstLine;
        this.body = body;
    }

    static SipMessage parse(String text) {
        // Headers end at the first blank line. Without one, the whole text is the head and the
        // body is empty.
        int end = text.indexOf("\r\n\r\n");
        String head = end < 0 ? text : text.substring(0, end);
        String[] lines = head.split("\r\n");
        // split always yields at least one element, so lines[0] exists. The body starts after the
        // four characters of CRLF CRLF.
        SipMessage message = new SipMessage(lines[0], end < 0 ? "" : text.substring(end + 4));
        for (int i = 1; i < lines.length; i++) {
            int colon = lines[i].indexOf(':');
            String name = colon < 0 ? "" : lines[i].substring(0, colon).trim().toLowerCase();
            // colon > 0 skips lines with no colon or no name before it. Only the first header of
            // each name is kept.
            if (colon > 0 && !message.headers.containsKey(name)) {
                message.headers.put(name, lines[i].substring(colon + 1).trim());
            }
        }
        return message;
    }

    boolean isResponse() {
        return firstLine.startsWith("SIP/2.0");
    }

    int code() {
        // Only valid for responses: "SIP/2.0 200 OK" gives 200, but a request's second word is its
        // URI and fails to parse.
        return Integer.parseInt(firstLine.split(" ")[1]);
    }

    String method() {
        return firstLine.split(" ")[0];
    }

    String get(String name) {
        // Names match in any case. A missing header gives "", never null.
        String value = headers.get(name.toLowerCase());
        return value == null ? "" : value;
    }

    /** The ;tag= of a From or To header, or null. */
    String tag(String name) {
        String value = get(name);
        int i = value.indexOf(";tag=");
        // "<sip:a@b>;tag=12;x" gives "12".
        return i < 0 ? null : value.substring(i + 5).split(";")[0];
    }

    /** The URI inside <...> of a header (or the whole value). */
    String uri(String name) {
        String value = get(name);
        int open = value.indexOf('<');
        // Without '<', any parameters after the first ';' are dropped.
        return open < 0 ? value.split(";")[0] : value.substring(open + 1, value.indexOf('>', open));
    }

    /** The user part of the URI of a header: <sip:user@host> gives user. */
    String user(String name) {
        String uri = uri(name);
        int at = uri.indexOf('@');
        // With no '@', this is everything after the first ':'.
        return uri.substring(uri.indexOf(':') + 1, at < 0 ? uri.length() : at);
    }
}
