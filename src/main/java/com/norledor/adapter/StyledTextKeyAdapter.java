/*
 * Vetoes keystrokes in a StyledText by setting VerifyEvent.doit, so the text stays a well-formed
 * number for the chosen InputType. A KeyMotion can first accept a key outright. Backspace and
 * Delete are then checked so a decimal point never ends up at the front or right after a leading
 * minus. For other keys the length limit is applied, and then the character is checked against the
 * input type. The predicates read the widget's text and caret offset before the key takes effect.
 * Instances come only from the static addKeyListener methods, which also register them.
 */
package com.norledor.adapter;

import com.norledor.adapter.TextKeyAdapter.InputType;
import com.norledor.adapter.TextKeyAdapter.KeyMotion;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.VerifyEvent;

/**
 * 数字型 输入适配器
 * */
public class StyledTextKeyAdapter implements VerifyKeyListener {

	private StyledText text;
	private Integer maxLength;
	private InputType inputType;
	private KeyMotion keyMotion;
	
	private StyledTextKeyAdapter(StyledText text, InputType inputType) {
		this(text,null,inputType, null);
	}
	private StyledTextKeyAdapter(StyledText text, InputType inputType, KeyMotion keyMotion) {
		this(text,null,inputType,keyMotion);
	}
	
	private StyledTextKeyAdapter(StyledText text, Integer maxLength,InputType inputType) {
		this(text,maxLength,inputType, null);
	}
	
	private StyledTextKeyAdapter(StyledText text, Integer maxLength,InputType inputType, KeyMotion keyMotion) {
		this.text = text;
		this.maxLength = maxLength;
		this.inputType = inputType;
		this.keyMotion =keyMotion;
	}

	public void verifyKey(VerifyEvent e) {
		// When the KeyMotion accepts the key, doit is left exactly as delivered and no rule below
		// applies.
		if(keyMotion!=null && keyMotion.isAllowKey(e, e.keyCode)){
			return;
		}
		switch (e.keyCode) {
		case SWT.BS:           //Backspace
			e.doit = isAllowRetreat();
			break;
		case SWT.DEL:          //Delete
			e.doit = isAllowDel();
			break;
		case SWT.ARROW_LEFT:   //Left arrow
		case SWT.ARROW_RIGHT:  //Right arrow
			break;
		default:
			// The limit applies only with no selection, because typing over a selection replaces
			// characters. With maxLength 5 and five characters present, every key reaching this
			// branch is refused.
			if (maxLength != null && maxLength > 0 && text.getSelectionCount() == 0) {
				e.doit = text.getCharCount() < maxLength;
			}
			if (!e.doit) {
				return;
			}
			// InputType.String has no case here, so any character passes once the length check
			// allows it.
			switch (inputType) {
			case Integer:
				// A minus is accepted only with the caret at offset 0 and only when the text has
				// no minus yet.
				if (e.keyCode == '-') {
					e.doit = isFirstChar() ? !isContainChar(e.character) : false;
					break;
				}
				// Any non-digit character is refused, including keys such as Tab whose character
				// is not a digit.
				e.doit = Character.isDigit(e.character);
				break;
			case IntegerPositive:
				e.doit = Character.isDigit(e.character);
				break;
			case Decimal:
				if (e.keyCode == '-') {
					e.doit = isFirstChar() ? !isContainChar(e.character) : false;
					break;
				}else if(e.keyCode == '.'){
					e.doit = isAllowCaretDecimalPoint(e.character);
					break;
				}
				e.doit = Character.isDigit(e.character);
				break;
			case DecimalPositive:
				if (e.keyCode == '-') {
					e.doit = false;
					break;
				}else if(e.keyCode == '.'){
					e.doit = isAllowCaretDecimalPoint(e.character);
					break;
				}
				e.doit = Character.isDigit(e.character);
				break;
			default:break;
			}
			
			break;
		}

	}
	public boolean isAllowKey(KeyEvent e, int keyCode) {
		return false;
	}
	//能否回退
	public boolean isAllowRetreat() {
		// Backspace removes the character before the caret. It is refused when the next character
		// is '.' and removing would leave the point first or right after '-'. For example, "5.3"
		// with caret 1 is refused, and so is "-5.3" with caret 2, which would give "-.3".
		if(text.getCaretOffset() == text.getCharCount()){
			return true;
		}else{
			if (text.getText().charAt(text.getCaretOffset()) == '.') {
				if(text.getCaretOffset()>1 && text.getText().charAt(text.getCaretOffset()-2) == '-'){
					return false;
				}else if(text.getCaretOffset() == 1){
					return false;
				}
			}
		}
		return true;
	}
	//能否允许删除
	public boolean isAllowDel() {
		// Delete removes the character at the caret. It is refused when the following character is
		// '.' and the caret is at 0, or at 1 after a leading '-'. For example, deleting at 0 in
		// "5.3" would give ".3", and deleting at 1 in "-5.3" would give "-.3".
		if(text.getCaretOffset() == text.getCharCount()){
			return true;
		}else{
			if(text.getCaretOffset() == 0){//光标在最前方
				if(text.getCharCount() - text.getCaretOffset() > 1){
					if(text.getText().charAt(text.getCaretOffset() + 1) == '.'){
						return false;
					}
				}
			}else if(text.getCaretOffset() == 1){//光标在第二位
				if(text.getCharCount() - text.getCaretOffset() > 1){
					if(text.getText().charAt(0) == '-'){
						if(text.getText().charAt(text.getCaretOffset() + 1) == '.'){
							return false;
						}
					}
				}
			}
		}
		return true;
	}
	//光标是否在最前方
	public boolean isFirstChar(){
		if (text.getCaretOffset() == 0) {
			return true ;
		}else{
			return false;
		}
	}
	//光标是否能输入 小数点
	public boolean isAllowCaretDecimalPoint(char c){
		// Because the caret is not at 0 here, the text is non-empty and charArr[0] exists. For
		// example, "-" with caret 1 is refused, and "12" with caret 2 is allowed if no '.' is
		// present yet.
		if(isFirstChar()){
			return false;
		}
		char[] charArr = text.getText().toCharArray();
		if (charArr[0] == '-') {
			if (text.getCaretOffset() == 1) {//光标紧跟在负号之后
				return false;
			}else{
				return !isContainChar(c);
			}
		}else{
			return !isContainChar(c);
		}
		 
	}
	//是否包含这个字符
	public boolean isContainChar(char c){
		return text.getText().contains(String.valueOf(c));
	}
	public static StyledTextKeyAdapter addKeyListener(StyledText text, InputType inputType){
		return addKeyListener(text,null,inputType,null);
	}
	public static StyledTextKeyAdapter addKeyListener(StyledText text, Integer maxLength,InputType inputType){
		return addKeyListener(text,maxLength,inputType,null);
	}
	/**
	 * Returns null without registering anything when the widget is null or disposed, or when
	 * inputType is null.
	 */
	public static StyledTextKeyAdapter addKeyListener(StyledText text, Integer maxLength,InputType inputType, KeyMotion keyMotion){
		if (text == null || inputType==null || text.isDisposed()) {
			return null;
		}
		StyledTextKeyAdapter inputAdapter = new StyledTextKeyAdapter(text,maxLength, inputType,keyMotion);
		text.addVerifyKeyListener(inputAdapter);
		return inputAdapter;
	}
	
}
