package zta4.serverII;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The app's jobs, driven as a user would: clicks on its views, key events, menu items, pause. */
@RunWith(RobolectricTestRunner.class)
public class A4InputMethodTest {
	private ActivityController<A4InputMethod> controller;
	private A4InputMethod app;

	@Before
	public void resetSavedState() {
		UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_PINYIN;
		UISavedState.orgiStr = "";
		UISavedState.sel_start = 0;
		UISavedState.sel_end = 0;
		UISavedState.PinYin_Context = new IMContext();
		UISavedState.punctuation = "";
		A4InputMethod.eng_last = 0;
		A4InputMethod.eng_current_select = 0;
		ShadowZTA4Lib.reset();
	}

	private void start() {
		controller = Robolectric.buildActivity(A4InputMethod.class).setup();
		app = controller.get();
	}

	private void click(int... ids) {
		for (int id : ids)
			app.findViewById(id).performClick();
	}

	private void keys(int... keyCodes) {
		for (int code : keyCodes) {
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
	}

	private Spanned field() {
		return app.m_InputPanel.getText();
	}

	/** The shown items of a candidate row. */
	private List<TextView> items(int rowId) {
		List<TextView> items = new ArrayList<>();
		ViewGroup row = app.findViewById(rowId);
		for (int i = 0; i < row.getChildCount(); i++)
			if (row.getChildAt(i) instanceof TextView && row.getChildAt(i).getVisibility() == View.VISIBLE)
				items.add((TextView) row.getChildAt(i));
		return items;
	}

	private List<String> row(int rowId) {
		List<String> texts = new ArrayList<>();
		for (TextView item : items(rowId))
			texts.add(item.getText().toString());
		return texts;
	}

	private void tap(int rowId, String text) {
		items(rowId).get(row(rowId).indexOf(text)).performClick();
	}

	private boolean shown(int id) {
		return app.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int image(int id) {
		return shadowOf(((ImageView) app.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private boolean composing() {
		return field().getSpans(0, field().length(), StyleSpan.class).length > 0;
	}

	@Test
	public void startsInPortraitWithThePinyinKeypad() {
		start();
		assertEquals("A4输入法 - 拼音", app.getTitle().toString());
		assertEquals(R.drawable.button_2, image(R.id.button_2));
		assertEquals(R.drawable.button_back, image(R.id.button_back));
		assertFalse(shown(R.id.cand2_panel));
		assertTrue(ShadowLog.getLogsForTag("ZTA4 Load Lib").size() > 0);
		assertFalse(ZTA4Lib.IsLibLoaded);
	}
}
