// Stand-in for the host framework: option provider, no editors.
package com.cyrarix.layout.form.values.edit;

public final class InAppImplementations {
}
