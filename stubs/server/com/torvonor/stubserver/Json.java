// Part of the stand-in club server (stands in for the club's web service): a tiny JSON writer.
package com.torvonor.stubserver;

import java.util.Collection;

/** Builds one JSON object; values are strings (quoted), nested Json objects or collections. */
final class Json {
    private final StringBuilder sb = new StringBuilder();

    static Json obj() {
        return new Json();
    }

    Json put(String key, Object value) {
        sb.append(sb.length() == 0 ? "" : ",").append(quote(key)).append(':').append(value(value));
        return this;
    }

    @Override
    public String toString() {
        return "{" + sb + "}";
    }

    /** A JSON array; an empty collection gives "[]". */
    static String array(Collection<?> items) {
        StringBuilder b = new StringBuilder("[");
        for (Object o : items) b.append(b.length() > 1 ? "," : "").append(value(o));
        return b.append(']').toString();
    }

    private static String value(Object v) {
        if (v instanceof Json) return v.toString();
        if (v instanceof Collection) return array((Collection<?>) v);
        return quote(String.valueOf(v));
    }

    /** A JSON string literal; everything outside printable ASCII is escaped, so the body is ASCII. */
    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c == '\n') b.append("\\n");
            else if (c == '\r') b.append("\\r");
            else if (c == '\t') b.append("\\t");
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
