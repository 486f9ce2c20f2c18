/*
 * Checks the builder helpers for labels and SWT layouts. Each layout test fills a composite,
 * forces it to 100 by 110 and lays it out. It then compares the child bounds with the numbers that
 * the layout settings give.
 */
package com.norledor.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.norledor.SwtTestSupport;
import com.norledor.layout.FillLayoutBuild;
import com.norledor.layout.FormLayoutBuild;
import com.norledor.layout.GridLayoutBuild;
import com.norledor.layout.data.FormDataBuild;
import com.norledor.layout.data.GridDataBuild;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.Test;

class ViewBuildTest extends SwtTestSupport {

	/**
	 * Setting the size and then calling layout() computes the child bounds at once, without
	 * opening the shell.
	 */
	private static Composite laidOut(Composite composite) {
		composite.setSize(100, 110);
		composite.layout();
		return composite;
	}

	@Test
	void labelTakesTextAndSystemColour() {
		Label label = SwtLabel.build(shell, "XX", SWT.COLOR_CYAN).rs();
		assertEquals("XX", label.getText());
		assertEquals(display.getSystemColor(SWT.COLOR_CYAN), label.getBackground());
	}

	@Test
	void fillLayoutBuildSplitsTheArea() {
		// Vertical with no margins and a spacing of 10: each label gets (110 - 10) / 2 = 50 in
		// height, and the second starts at y 60.
		Composite composite = SwtCompositeUtil.setLayout(new Composite(shell, SWT.NONE), FillLayoutBuild.build(SWT.VERTICAL, 0, 0, 10));
		Label first = new Label(composite, SWT.NONE);
		Label second = new Label(composite, SWT.NONE);
		laidOut(composite);
		assertEquals(new Rectangle(0, 0, 100, 50), first.getBounds());
		assertEquals(new Rectangle(0, 60, 100, 50), second.getBounds());
	}

	@Test
	void formLayoutBuildWithFillingFormData() {
		// The bounds fix the margins as top 1, left 2, bottom 3 and right 4: width 100 - 2 - 4 =
		// 94 and height 110 - 1 - 3 = 106.
		Composite composite = SwtCompositeUtil.setLayout(new Composite(shell, SWT.NONE), FormLayoutBuild.build(1, 2, 3, 4));
		Label label = SwtControlUtil.setLayoutData(new Label(composite, SWT.NONE), FormDataBuild.build(true));
		laidOut(composite);
		assertEquals(new Rectangle(2, 1, 94, 106), label.getBounds());
	}

	@Test
	void gridLayoutBuildWithGridData() {
		Composite composite = SwtCompositeUtil.setLayout(new Composite(shell, SWT.NONE),
				GridLayoutBuild.build(2, true).marginWidth(0).marginHeight(0).horizontalSpacing(0).verticalSpacing(0));
		// Two equal columns of 50 pixels each. The wide label spans both with a height hint of 20,
		// so the grabbing first row takes the remaining 90.
		Label left = SwtControlUtil.setLayoutData(new Label(composite, SWT.NONE), new GridDataBuild(SWT.FILL, SWT.FILL, true, true));
		Label right = SwtControlUtil.setLayoutData(new Label(composite, SWT.NONE), new GridDataBuild(SWT.FILL, SWT.FILL, true, true));
		Label wide = SwtControlUtil.setLayoutData(new Label(composite, SWT.NONE), GridDataBuild.build(SWT.DEFAULT, 20, 2, 1).horizontalAlignment(SWT.FILL));
		laidOut(composite);
		assertEquals(new Rectangle(0, 0, 50, 90), left.getBounds());
		assertEquals(new Rectangle(50, 0, 50, 90), right.getBounds());
		assertEquals(new Rectangle(0, 90, 100, 20), wide.getBounds());
	}
}
