/*
 * Common base through which callers take any builder's finished SWT Layout via rs().
 */
package com.norledor.layout;

import org.eclipse.swt.widgets.Layout;

public abstract class SwtLayout {
	
	public abstract Layout rs();
	
}
