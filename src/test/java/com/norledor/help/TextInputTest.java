/*
 * Drives the text-field helpers by sending synthetic KeyDown events and menu selections to widgets
 * on the shared shell. The key filter is judged by whether its listener clears the event's doit
 * flag. The Ctrl shortcuts are judged by the resulting selection and text.
 */
package com.norledor.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norledor.SwtTestSupport;
import com.norledor.adapter.TextKeyAdapter;
import com.norledor.adapter.TextKeyAdapter.InputType;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

class TextInputTest extends SwtTestSupport {

	/**
	 * Sends a KeyDown to the text's listeners and tells whether they let the key through.
	 */
	private static boolean key(Text text, int stateMask, char c) {
		Event event = new Event();
		event.character = c;
		// For the digits, letters and punctuation used here, SWT's keyCode equals the character,
		// so both fields carry c.
		event.keyCode = c;
		event.stateMask = stateMask;
		text.notifyListeners(SWT.KeyDown, event);
		return event.doit;
	}

	@Test
	void keyAdapterLetsOnlyADecimalNumberThrough() {
		Text text = new Text(shell, SWT.BORDER);
		// Allows at most 4 characters of decimal input.
		TextKeyAdapter.addKeyListener(text, 4, InputType.Decimal);
		// In an empty field a leading minus is let through.
		assertTrue(key(text, 0, '-'));
		text.setText("12");
		// Puts the caret at the end, so the checks below judge a key typed after "12".
		text.setSelection(2);
		assertTrue(key(text, 0, '5'));
		assertFalse(key(text, 0, 'x'));
		// At position 2 a minus is rejected.
		assertFalse(key(text, 0, '-'), "minus only in front");
		assertTrue(key(text, 0, '.'));
		text.setText("1.5");
		text.setSelection(3);
		assertFalse(key(text, 0, '.'), "one decimal point");
		text.setText("1.57");
		text.setSelection(4);
		// "1.57" already has 4 characters, so the point counts towards maxLength.
		assertFalse(key(text, 0, '3'), "maxLength 4");
	}

	@Test
	void shortcutsSelectCopyAndPaste() {
		Text text = new Text(shell, SWT.BORDER);
		TextHelp.addKey_CTRL_A_C_V(text);
		text.setText("abc");
		// With Shift also held nothing is selected.
		key(text, SWT.CTRL | SWT.SHIFT, 'a');
		assertEquals(0, text.getSelectionCount(), "only Ctrl alone");
		key(text, SWT.CTRL, 'a');
		assertEquals("abc", text.getSelectionText());
		key(text, SWT.CTRL, 'c');
		text.setSelection(3);
		key(text, SWT.CTRL, 'v');
		// Paste is checked by pumping the loop until the copied text has been appended; the
		// failure message shows the actual text.
		assertTrue(pump(() -> text.getText().equals("abcabc")), text.getText());
	}

	@Test
	void menuCallbackGetsIndexAndText() {
		Text text = new Text(shell, SWT.BORDER);
		List<String> created = new ArrayList<>();
		List<String> selected = new ArrayList<>();
		TextMenuHelp.addMenu(text, new String[] { "copy", "clear" }, new TextMenuHelp.CallBack() {
			@Override
			public void createItem(String item, MenuItem menuItem) {
				created.add(item);
			}

			@Override
			public void selected(int index, String itemText) {
				selected.add(index + itemText);
			}
		});
		assertEquals(List.of("copy", "clear"), created);
		text.getMenu().getItem(1).notifyListeners(SWT.Selection, new Event());
		// The callback gets index 1 and the item text, which carries a leading "&" mnemonic
		// marker.
		assertEquals(List.of("1&clear"), selected);
	}
}
