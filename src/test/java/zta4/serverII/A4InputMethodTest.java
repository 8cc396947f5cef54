/*
 * Drives A4InputMethod under Robolectric as a user would, through clicks on its views, hardware
 * key events, options-menu items and pausing, and checks the text field, title, candidate rows and
 * key images. Each test first resets the statics in UISavedState and A4InputMethod and the engine
 * shadow, then builds a fresh activity, because that state outlives a single activity. The helpers
 * read the shown candidate rows, the drawable resource behind an ImageView, and whether a
 * composition is pending, which is taken to be any StyleSpan in the field.
 */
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

/** The app in use, driven as a user would: clicks on its views, key events, menu items, pause. */
@RunWith(RobolectricTestRunner.class)
public class A4InputMethodTest {
	/**
	 * Kept so that tests can drive lifecycle steps such as pause after setup.
	 */
	private ActivityController<A4InputMethod> controller;
	private A4InputMethod app;

	@Before
	public void resetSavedState() {
		// Without this reset, a mode, text, selection or composition context left by one test
		// would carry into the next activity, since these fields are static.
		UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_PINYIN;
		UISavedState.orgiStr = "";
		UISavedState.sel_start = 0;
		UISavedState.sel_end = 0;
		UISavedState.PinYin_Context = new IMContext();
		UISavedState.punctuation = "";
		A4InputMethod.eng_last = 0;
		A4InputMethod.eng_current_select = 0;
		// Clears the engine shadow's keys, chosen characters, panel and pages, which are static
		// too.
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
			// Each code is sent as a down event and then an up event, so a handler acting on
			// either one sees a whole press.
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
		// Only visible TextView children count, so indexes from items() and row() refer to the
		// same entries.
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
		// tap() relies on that match: it finds the text in row() and clicks the item at the same
		// index. Text not shown gives index -1, and get() throws.
		items(rowId).get(row(rowId).indexOf(text)).performClick();
	}

	private boolean shown(int id) {
		return app.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private int image(int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so tests can
		// compare it with R.drawable ids.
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

	@Test
	public void pinyinKeypadComposesAndCommits() {
		start();
		click(R.id.button_6, R.id.button_4);
		assertEquals("mi", field().toString());
		assertEquals(1, field().getSpans(0, 2, UnderlineSpan.class).length);
		// A composition carries an underline plus a bold-italic StyleSpan. composing() checks only
		// the StyleSpan.
		assertEquals(Typeface.BOLD_ITALIC, field().getSpans(0, 2, StyleSpan.class)[0].getStyle());
		assertEquals(List.of("mi", "ng", "ni"), row(R.id.cand2_panel));
		tap(R.id.cand2_panel, "ni");
		assertEquals("ni", field().toString());
		assertEquals(List.of("伱", "伲", "你", "倪", "儗"), row(R.id.cand1_panel));
		assertTrue(shown(R.id.button_right));
		tap(R.id.cand1_panel, "你");
		assertEquals("你", field().toString());
		assertFalse(composing());
		assertFalse(shown(R.id.cand2_panel));
	}

	@Test
	public void englishMultiTapCommitsAfterTimeout() {
		start();
		click(R.id.button_eng, R.id.button_7, R.id.button_7);
		assertEquals("q", field().toString());
		assertTrue(composing());
		// Advancing the main looper by ENG_TIME_OUT runs the delayed multi-tap commit. After that
		// the "q" stays but loses its composition styling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(A4InputMethod.ENG_TIME_OUT));
		assertEquals("q", field().toString());
		assertFalse(composing());
		// Key 0 types a space, 8 starts a new letter, back deletes it, and return adds a newline,
		// giving "q \n".
		click(R.id.button_0, R.id.button_8, R.id.button_back, R.id.button_return);
		assertEquals("q \n", field().toString());
	}

	@Test
	public void numberKeysTypeDigits() {
		start();
		click(R.id.button_num);
		assertEquals(R.drawable.num_5, image(R.id.button_5));
		click(R.id.button_1, R.id.button_2, R.id.button_0, R.id.button_back, R.id.button_return);
		assertEquals("12\n", field().toString());
	}

	@Test
	public void keyOneOffersPunctuationInsertedOnce() {
		start();
		click(R.id.button_1);
		assertEquals(List.of("，", "。", "！", "？"), row(R.id.cand1_panel));
		tap(R.id.cand1_panel, "。");
		click(R.id.button_eng, R.id.button_1);
		assertEquals(List.of(",", ".", "!", "?", "@", "_"), row(R.id.cand1_panel));
		tap(R.id.cand1_panel, "@");
		assertEquals("。@", field().toString());
		assertEquals(2, app.m_InputPanel.getSelectionStart());
	}

	@Test
	public void modeButtonsEndPendingInputAndSwitch() {
		start();
		click(R.id.button_6, R.id.button_4, R.id.button_eng);
		assertEquals("", field().toString());
		assertEquals("A4输入法 - 英文", app.getTitle().toString());
		assertEquals(app.getResources().getColor(android.R.color.black),
				((TextView) app.findViewById(R.id.button_eng)).getCurrentTextColor());
		click(R.id.button_9, R.id.button_num);
		assertEquals("w", field().toString());
		assertFalse(composing());
		assertEquals("A4输入法 - 数字", app.getTitle().toString());
		assertEquals(R.drawable.num_9, image(R.id.button_9));
		click(R.id.button_pinyin);
		assertEquals(R.drawable.button_9, image(R.id.button_9));
		assertEquals(app.getResources().getColor(android.R.color.white),
				((TextView) app.findViewById(R.id.button_num)).getCurrentTextColor());
	}

	@Test
	@Config(qualifiers = "land")
	public void hardwareKeyboardComposesPinyinInLandscape() {
		start();
		keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_A,
				KeyEvent.KEYCODE_O);
		assertEquals("nihao", field().toString());
		// In landscape, row 1 items carry the number key that picks them, so KEYCODE_3 below picks
		// "你" and leaves "hao" composing.
		assertEquals(List.of("1伱", "2伲", "3你", "4倪", "5儗", "6儞", "7匿"), row(R.id.cand1_panel));
		keys(KeyEvent.KEYCODE_3);
		assertEquals("你hao", field().toString());
		// Space chooses the first candidate for the rest, "hao", and commits the whole text.
		keys(KeyEvent.KEYCODE_SPACE);
		assertEquals("你侾", field().toString());
		assertFalse(composing());
	}

	@Test
	public void menuShowsAboutAndCloses() {
		start();
		Menu menu = shadowOf(app).getOptionsMenu();
		assertEquals(2, menu.size());
		assertEquals("返回", menu.getItem(0).getTitle().toString());
		// clickMenuItem takes item ids: 4 opens the about dialog and 1 finishes the activity.
		shadowOf(app).clickMenuItem(4);
		assertEquals("关于", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		shadowOf(app).clickMenuItem(1);
		assertTrue(app.isFinishing());
	}

	@Test
	public void pauseCopiesTheFieldToTheClipboard() {
		start();
		click(R.id.button_6, R.id.button_4, R.id.button_0, R.id.button_6);
		// Key 0 has put the first "mi" character in the field while "m" was still composing. After
		// pause, only that character is left in the field and on the clipboard.
		controller.pause();
		assertEquals("侎", field().toString());
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("侎", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void keypadRowTwoPagesAndKeysEditTheComposition() {
		start();
		click(R.id.button_4, R.id.button_2, R.id.button_6);
		// Digits 4-2-6 spell gan, gao, han and hao. Only three fit the first page of row 2, so hao
		// is on page two, and the up arrow is hidden on page one.
		assertEquals(List.of("gan", "gao", "han"), row(R.id.cand2_panel));
		assertFalse(shown(R.id.button_up));
		click(R.id.button_down);
		assertEquals(List.of("hao"), row(R.id.cand2_panel));
		click(R.id.button_up);
		tap(R.id.cand2_panel, "han");
		assertEquals("han", field().toString());
		click(R.id.button_back, R.id.button_1, R.id.button_6, R.id.button_4);
		// Back leaves keys "42", whose first spelling is "ga" because the pick resets. Key 1 adds
		// a split, and "64" after it shows as raw digits, since only the first segment is spelled
		// out.
		assertEquals("ga'64", field().toString());
		String first = row(R.id.cand1_panel).get(0);
		click(R.id.button_0);
		// Key 0 chooses row 1's first character for "ga", and the remaining "64" is then shown
		// spelled as "mi".
		assertEquals(first + "mi", field().toString());
		click(R.id.button_back);
		assertEquals(first + "m", field().toString());
		click(R.id.button_return);
		assertEquals(first + "呒", field().toString());
		assertFalse(composing());
	}

	@Test
	public void hardwareArrowsPageRowOneAndMoveTheCaretOnlyWhileComposing() {
		start();
		click(R.id.button_6, R.id.button_4);
		keys(KeyEvent.KEYCODE_DPAD_LEFT);
		// DPAD_LEFT moved the caret between m and i, so key 2 inserts "a" there, giving "mai".
		click(R.id.button_2);
		assertEquals("mai", field().toString());
		click(R.id.button_back);
		tap(R.id.cand2_panel, "ni");
		keys(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(List.of("儞", "匿", "呢", "坭", "埿"), row(R.id.cand1_panel));
		assertTrue(shown(R.id.button_left));
		click(R.id.button_left);
		assertEquals("伱", row(R.id.cand1_panel).get(0));
		tap(R.id.cand1_panel, "伱");
		click(R.id.button_return);
		keys(KeyEvent.KEYCODE_DPAD_UP);
		// With nothing composing, DPAD_UP reaches the field and moves its caret to the start.
		assertEquals(0, app.m_InputPanel.getSelectionStart());
	}

	@Test
	public void keypadFallsBackToTheFieldWithNothingComposed() {
		start();
		// Nothing is composing, so 0 types a space, return types a newline, and back deletes the
		// second space.
		click(R.id.button_0, R.id.button_return, R.id.button_0, R.id.button_back);
		assertEquals(" \n", field().toString());
	}

	@Test
	public void multiTapWrapsAndIgnoresStaleTimers() {
		start();
		click(R.id.button_eng, R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_9, R.id.button_9);
		assertEquals("w", field().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		click(R.id.button_2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals("wa", field().toString());
		assertTrue(composing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertFalse(composing());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeEditsTheCompositionAndPunctuatesWhenIdle() {
		start();
		// KEYCODE_AT acts as the syllable split "'".
		keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_AT, KeyEvent.KEYCODE_H);
		assertEquals("ni'h", field().toString());
		// Left puts the caret after the split, and DEL removes it, so the caret ends at 2 in
		// "nih".
		keys(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DEL);
		assertEquals("nih", field().toString());
		assertEquals(2, app.m_InputPanel.getSelectionStart());
		// Enter commits the raw letters "nih". With nothing composing, the comma then goes in as
		// the full-width "，".
		keys(KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_COMMA);
		assertEquals("nih，", field().toString());
		assertFalse(composing());
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeSwallowsKeysThatChooseNothingWhileComposing() {
		start();
		keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("1呢", row(R.id.cand1_panel).get(0));
		click(R.id.button_left);
		// After the page goes back to the one starting with "1伱", keys 0, comma and 9 choose no
		// shown candidate and are consumed. The field and the row stay as they were.
		keys(KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_9);
		assertEquals("ni", field().toString());
		assertEquals("1伱", row(R.id.cand1_panel).get(0));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeMenuSwitchesModesAndNumbersBecomeEnglish() {
		// A saved numeric mode starts as English in landscape.
		UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_NUMERIC;
		start();
		assertEquals("A4输入法 - 英文", app.getTitle().toString());
		shadowOf(app).clickMenuItem(2);
		assertEquals("A4输入法 - 拼音", app.getTitle().toString());
		keys(KeyEvent.KEYCODE_N);
		// Menu item 3 switches to English and drops the pending "n", leaving the field empty.
		shadowOf(app).clickMenuItem(3);
		assertEquals("", field().toString());
		assertEquals("A4输入法 - 英文", app.getTitle().toString());
	}
}
