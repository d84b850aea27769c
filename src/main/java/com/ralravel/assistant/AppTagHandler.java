/*
 * Html.fromHtml calls this for each opening and closing tag it does not handle itself; it only
 * ever appends to the output.
 */
package com.ralravel.assistant;

import java.util.Locale;

import org.xml.sax.XMLReader;

import android.text.Editable;
import android.text.Html;

/**
 * Html.fromHtml 不认识的标签：块级标签（居中、表格行、列表等）另起一行，表格单元格之间空一格，其余只保留文字
 */
public class AppTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		// Locale.ROOT makes the match independent of the device locale.
		String name = tag.toLowerCase(Locale.ROOT);
		if ("center".equals(name) || "table".equals(name) || "tr".equals(name) || "ol".equals(name)
				|| "dl".equals(name) || "dt".equals(name) || "dd".equals(name) || "hr".equals(name)) {
			// Runs on both opening and closing, but never adds a newline at the start of the text
			// or after an existing one, so blank lines don't stack.
			if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
				output.append('\n');
			}
		} else if ("td".equals(name) || "th".equals(name)) {
			if (!opening) {
				output.append(' ');
			}
		}
	}
}
