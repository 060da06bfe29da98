// Stand-in for the host framework: HTML into a buffer.
package com.cyrarix.basic.xml;

import java.io.IOException;

public class TagWriter implements Appendable {

	private final StringBuilder _out = new StringBuilder();

	@Override
	public TagWriter append(CharSequence text) {
		_out.append(text);
		return this;
	}

	@Override
	public TagWriter append(CharSequence text, int start, int end) {
		_out.append(text, start, end);
		return this;
	}

	@Override
	public TagWriter append(char c) {
		_out.append(c);
		return this;
	}

	public void beginBeginTag(String name) {
		_out.append('<').append(name);
	}

	public void writeAttribute(String name, String value) {
		_out.append(' ').append(name).append("=\"");
		writeText(value);
		_out.append('"');
	}

	public void endBeginTag() {
		_out.append('>');
	}

	public void endTag(String name) {
		_out.append("</").append(name).append('>');
	}

	public void writeText(String text) {
		for (char c : text.toCharArray()) {
			switch (c) {
				case '<' -> _out.append("&lt;");
				case '>' -> _out.append("&gt;");
				case '&' -> _out.append("&amp;");
				case '"' -> _out.append("&quot;");
				default -> _out.append(c);
			}
		}
	}

	public void beginScript() {
		_out.append("<script type=\"text/javascript\">");
	}

	public void endScript() {
		_out.append("</script>");
	}

	public void writeJsString(String text) throws IOException {
		TagUtil.writeJsString(this, text);
	}

	@Override
	public String toString() {
		return _out.toString();
	}
}
