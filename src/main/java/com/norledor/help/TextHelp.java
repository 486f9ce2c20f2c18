/*
 * Adds keyboard shortcuts and a read-only mode to SWT Text and StyledText widgets, with one
 * overload per widget type and matching bodies. Each shortcut method attaches a new KeyListener
 * that acts only on key press and ignores key release. Listeners are added and never removed, so
 * repeated calls on one widget stack further listeners. The setNotEditable overloads make the
 * widget read-only and push keyboard focus away from it.
 */
package com.norledor.help;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

public final class TextHelp {

	/**
	 * A null or disposed widget is silently ignored, so callers need not check first.
	 */
	public static void addKey_CTRL_A(final Text text) {
		if (text == null || text.isDisposed()) {
			return;
		}
		text.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent evt) {
			}

			@Override
			public void keyPressed(KeyEvent evt) {
				// stateMask must equal SWT.CTRL exactly, so Ctrl+Shift+A or Ctrl+Alt+A are
				// ignored. SWT reports letter keys as their lowercase character in keyCode, which
				// is why the case is 'a' and not 'A'.
				if (evt.stateMask == SWT.CTRL) {
					switch (evt.keyCode) {
					case 'a':
						text.selectAll();
						break;
					default:
						break;
					}
				}
			}

		});
	}

	/**
	 * Same behaviour as the Text overload, applied to a StyledText.
	 */
	public static void addKey_CTRL_A(final StyledText text) {
		if (text == null || text.isDisposed()) {
			return;
		}
		text.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent evt) {
			}

			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.stateMask == SWT.CTRL) {
					switch (evt.keyCode) {
					case 'a':
						text.selectAll();
						break;
					default:
						break;
					}
				}
			}

		});
	}
	
	/**
	 * Extends the Ctrl+A handling with Ctrl+C, which copies the current selection to the
	 * clipboard.
	 */
	public static void addKey_CTRL_A_C(final Text text) {
		if (text == null || text.isDisposed()) {
			return;
		}
		text.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent evt) {
			}

			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.stateMask == SWT.CTRL) {
					switch (evt.keyCode) {
					case 'a':
						text.selectAll();
						break;
					case 'c':
						text.copy();
						break;
					default:
						break;
					}
				}
			}

		});
	}

	public static void addKey_CTRL_A_C(final StyledText text) {
		if (text == null || text.isDisposed()) {
			return;
		}
		text.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent evt) {
			}

			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.stateMask == SWT.CTRL) {
					switch (evt.keyCode) {
					case 'a':
						text.selectAll();
						break;
					case 'c':
						text.copy();
						break;
					default:
						break;
					}
				}
			}

		});
	}

	/**
	 * Adds Ctrl+V on top of Ctrl+A and Ctrl+C; paste inserts clipboard text at the caret and
	 * replaces any selection.
	 */
	public static void addKey_CTRL_A_C_V(final Text text) {
		if (text == null || text.isDisposed()) {
			return;
		}
		text.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent evt) {
			}
			
			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.stateMask == SWT.CTRL) {
					switch (evt.keyCode) {
					case 'a':
						text.selectAll();
						break;
					case 'c':
						text.copy();
						break;
					case 'v':
						text.paste();
						break;
					default:
						break;
					}
				}
			}
			
		});
	}
	public static void addKey_CTRL_A_C_V(final StyledText text) {
		if (text == null || text.isDisposed()) {
			return;
		}
		text.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(KeyEvent evt) {
			}
			
			@Override
			public void keyPressed(KeyEvent evt) {
				if (evt.stateMask == SWT.CTRL) {
					switch (evt.keyCode) {
					case 'a':
						text.selectAll();
						break;
					case 'c':
						text.copy();
						break;
					case 'v':
						text.paste();
						break;
					default:
						break;
					}
				}
			}
			
		});
	}	
	/**
	 * Must run on the UI thread, because Display.getCurrent() returns null on any other thread and
	 * the cursor lookup would then fail. The arrow cursor replaces the text I-beam so the widget
	 * no longer looks editable.
	 */
	public static void setNotEditable(StyledText text) {
		if (text==null) {
			return;
		}
		text.setEditable(false);
		text.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				// The editable flag is read at each focus event. A later setEditable(true)
				// therefore lets the widget keep focus again without this listener being removed.
				// While the widget is read-only, focus is handed to the shell so the widget cannot
				// hold it.
				if (!text.getEditable()) {
					text.getShell().forceFocus();
				}
			}
		});
	}
	
	/**
	 * Same steps as the StyledText overload, with the same UI-thread requirement.
	 */
	public static void setNotEditable(Text text) {
		if (text==null) {
			return;
		}
		text.setEditable(false);
		text.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_ARROW));
		text.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				if (!text.getEditable()) {
					text.getShell().forceFocus();
				}
			}
		});
	}
	
}
