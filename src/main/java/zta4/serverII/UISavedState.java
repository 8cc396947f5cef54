/*
 * Process-wide static state shared by all callers, with no instance needed.
 */
package zta4.serverII;

public class UISavedState {

	/**
	 * Numbered 0 to 2 on their own, unlike IMFlag where pinyin is 1 and English is 10.
	 */
	public static final int
				INPUT_METHOD_PINYIN = 0,
				INPUT_METHOD_ENGLISH = 1,
				INPUT_METHOD_NUMERIC = 2;
	
	public static int m_InputMethodType = INPUT_METHOD_PINYIN;
	public static String orgiStr = "";
	public static int sel_start = 0; 
	public static int sel_end = 0;
	
	/**
	 * One context object shared by every user of this class.
	 */
	public static IMContext PinYin_Context = new IMContext();
	public static String punctuation = "";

	
}
