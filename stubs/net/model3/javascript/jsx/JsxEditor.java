// Stand-in for net.model3.javascript.jsx.JsxEditor (not served by any registry): editor kinds for generated UI fields, written from this project's callers.
package net.model3.javascript.jsx;

public enum JsxEditor {
	/** Input whose text is masked. */
	Password
}
