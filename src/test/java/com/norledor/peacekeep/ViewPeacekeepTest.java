/*
 * Each test builds a member around one widget, calls execute from the UI thread and pumps the
 * event loop until the widget, or the step list, shows the expected result.
 */
package com.norledor.peacekeep;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norledor.SwtTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;

/**
 * The members run on a worker thread; widget calls there would fail, so the texts only change if
 * the members hand their work to this UI thread.
 */
class ViewPeacekeepTest extends SwtTestSupport {

	@Test
	void strMemberJoinsQueuedTextsIntoALabel() {
		Label label = new Label(shell, SWT.NONE);
		ViewStrPeacekeepMember member = new ViewStrPeacekeepMember() {
			@Override
			protected void doExecuteStr(String text) {
				label.setText(text);
			}
		};
		// Two strings queued in one call are joined in order into "ab".
		member.execute("a", "b");
		assertTrue(pump(() -> label.getText().equals("ab")));
	}

	@Test
	void objMemberPostsItsBatchToAText() {
		Text text = new Text(shell, SWT.BORDER);
		ViewObjPeacekeepMember<Integer> member = new ViewObjPeacekeepMember<Integer>(false) {
			@Override
			protected void doExecuteList(List<Integer> list) {
				text.setText(list.toString());
			}
		};
		// The three values arrive as one list in call order, as list.toString() shows.
		member.execute(1, 2, 3);
		assertTrue(pump(() -> text.getText().equals("[1, 2, 3]")));
	}

	@Test
	void updateMemberAlternatesUiAndWorkerSteps() {
		Label label = new Label(shell, SWT.NONE);
		// Synchronized because steps are added from both the worker and the UI thread.
		List<String> steps = Collections.synchronizedList(new ArrayList<>());
		ViewUpdatePeacekeepMember member = new ViewUpdatePeacekeepMember() {
			@Override
			protected void doUpdateFirst(Long value) {
				label.setText("first " + value);
				steps.add("ui");
			}

			@Override
			protected void doThreadFirst(Long value) {
				// Display.getCurrent() is null off a UI thread, so this records which thread ran
				// the step.
				steps.add(Display.getCurrent() == null ? "worker" : "ui");
			}

			@Override
			protected void doUpdateSecond(Long value) {
				label.setText(label.getText() + ", second");
				steps.add("ui");
			}

			@Override
			protected void doThreadSecond(Long value) {
				steps.add(Display.getCurrent() == null ? "worker" : "ui");
			}
		};
		member.execute(5L);
		assertTrue(pump(() -> steps.size() == 4));
		// Each UI step is followed by its worker step, and the first pair completes before the
		// second starts.
		assertEquals(Arrays.asList("ui", "worker", "ui", "worker"), steps);
		assertEquals("first 5, second", label.getText());
	}
}
