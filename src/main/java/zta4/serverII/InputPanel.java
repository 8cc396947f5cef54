package zta4.serverII;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the pad; A4InputMethod writes the committed text and the composition into it.
 */
public class InputPanel extends EditText {

	/**
	 * Layout inflation calls this two-argument constructor, so the XML layout can declare the
	 * view.
	 */
	public InputPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
