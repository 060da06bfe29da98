// Stand-in for the host framework: drop-down of a field.
package com.cyrarix.layout.form.control;

import com.cyrarix.basic.xml.TagWriter;
import com.cyrarix.layout.DisplayContext;
import com.cyrarix.layout.basic.AbstractControl;
import com.cyrarix.layout.form.model.SelectField;

import java.io.IOException;
import java.util.Collections;

public class DropDownControl extends AbstractControl {

	private final SelectField _field;

	/** The stand-in applies every choice at once, whatever the flag. */
	public DropDownControl(SelectField field, boolean immediate) {
		super(Collections.emptyMap());
		_field = field;
	}

	@Override
	public SelectField getModel() {
		return _field;
	}

	@Override
	protected void internalWrite(DisplayContext context, TagWriter out) throws IOException {
		out.beginBeginTag("select");
		writeControlAttributes(context, out);
		out.endBeginTag();
		for (Object option : _field.getOptions()) {
			out.beginBeginTag("option");
			if (_field.getValue().contains(option)) {
				out.writeAttribute("selected", "selected");
			}
			out.endBeginTag();
			out.writeText(String.valueOf(option));
			out.endTag("option");
		}
		out.endTag("select");
	}
}
