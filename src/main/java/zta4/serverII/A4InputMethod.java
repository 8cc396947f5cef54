/*
 * Hosts a text panel (InputPanel) and turns soft keypad taps or hardware keyboard keys into text
 * in three modes: pinyin, English multi-tap and numeric. The current mode, the saved text and the
 * pinyin engine context all live in the static UISavedState. In pinyin mode each key is offered to
 * ZTA4Lib.IsRequiredEvent and, if the engine wants it, passed to ZTA4Lib.EventHandler, which fills
 * PinYin_Context. updateInputPanel then rebuilds the panel from the saved text and selection plus
 * the context's commit or composition buffer, and redraws the candidate rows. A layout without
 * button_0 is treated as landscape with a hardware keyboard and uses process_pinyin_qwert;
 * otherwise the soft keypad uses process_pinyin_input. Pending input is settled through
 * end_before_method before any mode switch or pause.
 */
package zta4.serverII;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class A4InputMethod extends Activity implements View.OnClickListener, IMFlag {
	/**
	 * All are negative so they never collide with keypad digits 0–9 or the D-pad key codes passed
	 * to process_pinyin_input. The KEY_CAND2_1..3 values count downward, so KEY_CAND2_1 - num
	 * gives the indexes 0, 1 and 2.
	 */
	public static final int KEY_CAND2_NEXT = -6;
	public static final int KEY_CAND2_PREV = -5;
	public static final int KEY_CAND2_1 = -7;
	public static final int KEY_CAND2_2 = -8;
	public static final int KEY_CAND2_3 = -9;

	/**
	 * Shared by the pinyin, English and numeric handlers as the codes for the soft return and back
	 * buttons.
	 */
	public static final int KEY_RETURN = -2;
	public static final int KEY_BACKSPACE = -1;

	ImageView button_0;
	ImageView button_1;
	ImageView button_2;
	ImageView button_3;
	ImageView button_4;
	ImageView button_5;
	ImageView button_6;
	ImageView button_7;
	ImageView button_8;
	ImageView button_9;

	ImageView button_back;
	ImageView button_return;

	ImageView cand1_prev;
	ImageView cand1_next;
	ImageView cand2_prev;
	ImageView cand2_next;

	Button button_pinyin;
	Button button_eng;
	Button button_num;

	public static final int DIALOG_ABOUT = 0;

	InputPanel m_InputPanel;
	LinearLayout cand1_panel;
	AbsoluteLayout cand2_panel;
	/**
	 * The same parameters object is reused for every candidate and punctuation button added to
	 * cand1_panel; its margins are set in onCreate before any button is added.
	 */
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, 38);

	TextView cand2_1;
	TextView cand2_2;
	TextView cand2_3;

	/**
	 * Set once in onCreate from initButtons; true when the layout has no soft keypad. The
	 * portrait-only views are null whenever it is true.
	 */
	boolean isLand;

	/**
	 * ch_punc is offered in pinyin mode and en_punc in English mode; add_punc shows at most nine
	 * entries.
	 */
	public static String[] ch_punc = { "，", "。", "！", "？" };
	public static String[] en_punc = { ",", ".", "!", "?", "@", "_" };

	/**
	 * A row is chosen by keypad digit minus 2: key 2 gives row 0 (a b c), key 7 gives row 5 (p q r
	 * s) and key 9 gives row 7 (w x y z).
	 */
	public static char[][] eng_chars = { { 'a', 'b', 'c' }, { 'd', 'e', 'f' },
			{ 'g', 'h', 'i' }, { 'j', 'k', 'l' }, { 'm', 'n', 'o' },
			{ 'p', 'q', 'r', 's' }, { 't', 'u', 'v' }, { 'w', 'x', 'y', 'z' } };
	/**
	 * eng_last holds the digit of the pending letter, or 0 when none is pending, and
	 * eng_current_select is its index in the row. Both are static and so outlive the activity;
	 * ENG_TIME_OUT is the delay in milliseconds before a pending letter is committed.
	 */
	public static int eng_last = 0;
	public static int eng_current_select = 0;
	public static int ENG_TIME_OUT = 800;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		m_InputPanel = (InputPanel) findViewById(R.id.InputPanel);
		cand1_panel = (LinearLayout) findViewById(R.id.cand1_panel);
		cand1_prev = (ImageView) findViewById(R.id.button_left);
		cand1_next = (ImageView) findViewById(R.id.button_right);
		cand1_prev.setOnClickListener(this);
		cand1_next.setOnClickListener(this);

		// The margins must be set before any buttons use layoutParams, which happens on the first
		// redraw.
		layoutParams.setMargins(5, 2, 5, 2);
		// initButtons must run before the engine setup below, because isLand picks the engine
		// panel and candidate setup.
		isLand = initButtons();

		ZTA4Lib.loadLibrary(this);

		// Portrait uses the digital soft panel with association enabled. Landscape uses the QWERTY
		// panel with association disabled.
		if (!isLand) {
			ZTA4Lib.SetPanel(IM_SOFT_INPUT_PANEL_DIGITAL);
			ZTA4Lib.EnableAssn();

			ZTA4Lib.SetCandParam(16, 40, 320, 2);
			ZTA4Lib.SetCandParam(1, 1000, 4000, 3);
		} else {
			ZTA4Lib.SetPanel(IM_KEYBOARD_PANEL_QWERTY);
			// Landscape has no numeric keypad and no numeric menu item, so a saved numeric mode is
			// moved to English.
			if (UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_NUMERIC)
				UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_ENGLISH;
			ZTA4Lib.DisableAssn();

			ZTA4Lib.SetCandParam(16, 50, 490, 2);
		}
		showInputMethodName();
		ZTA4Lib.SetInputMethod(IM_PINYIN);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// UISavedState is static, so this redraw restores composition and candidates left from
		// earlier. changeButtons exists only in portrait because it touches keypad views.
		updateInputPanel();
		if (!isLand)
			changeButtons();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e("KeyEvent", "Code:" + event.getKeyCode());
		// The range covers the four D-pad codes, which are consecutive: UP, DOWN, LEFT, RIGHT.
		if (event.getKeyCode() >= KeyEvent.KEYCODE_DPAD_UP
				&& event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_PINYIN) {
				// Horizontal keys (left and right) are routed to the engine only while composing.
				// Vertical keys (up and down) only while a candidate list is shown.
				// Otherwise they go on to normal focus handling.
				if (event.getKeyCode() >= KeyEvent.KEYCODE_DPAD_LEFT
						&& UISavedState.PinYin_Context.comp.szCompBuffer
								.length() > 0) {
					// Landscape passes the raw event, and process_pinyin_qwert ignores anything
					// that is not ACTION_DOWN. Portrait forwards only ACTION_DOWN, so one press
					// moves once.
					if (isLand)
						process_pinyin_qwert(event);
					else if (event.getAction() == KeyEvent.ACTION_DOWN)
						process_pinyin_input(event.getKeyCode());
					return true;
				} else if (event.getKeyCode() <= KeyEvent.KEYCODE_DPAD_DOWN
						&& (UISavedState.PinYin_Context.cand1.flag
								& IM_CONTEXT_FLAG_VISIABLE) > 0L) {
					if (isLand)
						process_pinyin_qwert(event);
					else if (event.getAction() == KeyEvent.ACTION_DOWN) // pages once a press
						process_pinyin_input(event.getKeyCode());
					return true;
				}
			} else {
				// In portrait English mode any D-pad key first commits the pending letter, so the
				// cursor moves from after it.
				if (!isLand) {
					if (UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_ENGLISH) {
						eng_commit();
					}
				}
			}
		}
		// In landscape pinyin mode every key is offered to process_pinyin_qwert. When it returns
		// false the default dispatch runs, so the text panel still gets the key.
		if (isLand
				&& UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_PINYIN
				&& process_pinyin_qwert(event))
			return true;
		else
			return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		// end_before_method runs before the panel text is copied, so a pending English letter is
		// written and the pinyin context is reset before the clipboard takes the text.
		ZTA4Lib.FlushUserData();
		end_before_method();
		ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clip.setText(m_InputPanel.getText());
		super.onPause();
		printBufferInfo("onPause");
	}

	// for menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The item ids 1–4 are matched in onOptionsItemSelected. The mode items appear only in
		// landscape, where there are no mode buttons.
		menu.add(0, 1, 1, "返回");
		if (isLand) {
			menu.add(1, 2, 2, "拼音输入");
			menu.add(1, 3, 3, "英文输入");
		}
		menu.add(2, 4, 4, "关于");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case 1:
			finish();
			break;
		case 2:
			// end_before_method must run while the old mode is still set, because it switches on
			// m_InputMethodType.
			if (UISavedState.m_InputMethodType != UISavedState.INPUT_METHOD_PINYIN) {
				end_before_method();
				UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_PINYIN;
				showInputMethodName();
			}
			break;
		case 3:
			if (UISavedState.m_InputMethodType != UISavedState.INPUT_METHOD_ENGLISH) {
				end_before_method();
				UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_ENGLISH;
				showInputMethodName();
			}
			break;
		case 4:
			showDialog(DIALOG_ABOUT);
			break;
		}
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT:
			// showDialog builds this once per id; later calls reuse the same dialog.
			AlertDialog.Builder about = new AlertDialog.Builder(this).setTitle(
					"关于").setMessage(
					"开发者: Zhang Wei\n" + "http://www.developer.example/\n"
							+ "讨论区: http://forum.example/forumdisplay.php?fid=17\n"
							+ "拼音输入法内核: 中天A4\n" + "http://www.zta4.com/");
			dialog = about.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public boolean initButtons() {
		button_0 = (ImageView) findViewById(R.id.button_0);
		boolean isLand;
		// A missing button_0 means the loaded layout has no soft keypad. In that case all lookups
		// below are skipped and those fields stay null.
		if (button_0 == null)
			isLand = true;
		else {
			isLand = false;
			button_1 = (ImageView) findViewById(R.id.button_1);
			button_2 = (ImageView) findViewById(R.id.button_2);
			button_3 = (ImageView) findViewById(R.id.button_3);
			button_4 = (ImageView) findViewById(R.id.button_4);
			button_5 = (ImageView) findViewById(R.id.button_5);
			button_6 = (ImageView) findViewById(R.id.button_6);
			button_7 = (ImageView) findViewById(R.id.button_7);
			button_8 = (ImageView) findViewById(R.id.button_8);
			button_9 = (ImageView) findViewById(R.id.button_9);

			button_back = (ImageView) findViewById(R.id.button_back);
			button_return = (ImageView) findViewById(R.id.button_return);

			button_pinyin = (Button) findViewById(R.id.button_pinyin);
			button_eng = (Button) findViewById(R.id.button_eng);
			button_num = (Button) findViewById(R.id.button_num);

			cand2_panel = (AbsoluteLayout) findViewById(R.id.cand2_panel);
			cand2_1 = (TextView) findViewById(R.id.cand2_1);
			cand2_2 = (TextView) findViewById(R.id.cand2_2);
			cand2_3 = (TextView) findViewById(R.id.cand2_3);
			cand2_prev = (ImageView) findViewById(R.id.button_up);
			cand2_next = (ImageView) findViewById(R.id.button_down);

			// The backgrounds are removed so that the active mode shows only through the text
			// colours set in changeButtons.
			button_pinyin.setBackgroundDrawable(null);
			button_eng.setBackgroundDrawable(null);
			button_num.setBackgroundDrawable(null);

			button_0.setOnClickListener(this);
			button_1.setOnClickListener(this);
			button_2.setOnClickListener(this);
			button_3.setOnClickListener(this);
			button_4.setOnClickListener(this);
			button_5.setOnClickListener(this);
			button_6.setOnClickListener(this);
			button_7.setOnClickListener(this);
			button_8.setOnClickListener(this);
			button_9.setOnClickListener(this);
			button_back.setOnClickListener(this);
			button_return.setOnClickListener(this);

			button_pinyin.setOnClickListener(this);
			button_eng.setOnClickListener(this);
			button_num.setOnClickListener(this);

			cand2_1.setOnClickListener(this);
			cand2_2.setOnClickListener(this);
			cand2_3.setOnClickListener(this);
			cand2_prev.setOnClickListener(this);
			cand2_next.setOnClickListener(this);
		}
		return isLand;
	}

	/**
	 * Takes a snapshot of the committed text and selection that updateInputPanel uses as its base.
	 * It must only be taken while the panel shows no styled composition, or the composition would
	 * be saved as committed text.
	 */
	public void saveState() {
		UISavedState.orgiStr = m_InputPanel.getText().toString();
		UISavedState.sel_start = m_InputPanel.getSelectionStart();
		UISavedState.sel_end = m_InputPanel.getSelectionEnd();
	}

	public void showInputMethodName() {
		switch (UISavedState.m_InputMethodType) {
		case UISavedState.INPUT_METHOD_PINYIN:
			setTitle("A4输入法 - 拼音");
			break;
		case UISavedState.INPUT_METHOD_ENGLISH:
			setTitle("A4输入法 - 英文");
			break;
		case UISavedState.INPUT_METHOD_NUMERIC:
			setTitle("A4输入法 - 数字");
			break;
		}
	}

	public void changeButtons() {
		button_back.setImageResource(R.drawable.button_back);
		button_return.setImageResource(R.drawable.button_return);
		showInputMethodName();
		// The active mode's button is drawn in black and the others in white. The numeric mode
		// also swaps the keypad images.
		if (UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_NUMERIC) {
			button_num.setTextColor(getResources().getColor(
					android.R.color.black));
			button_pinyin.setTextColor(getResources().getColor(
					android.R.color.white));
			button_eng.setTextColor(getResources().getColor(
					android.R.color.white));
			
			button_0.setImageResource(R.drawable.num_0);
			button_1.setImageResource(R.drawable.num_1);
			button_2.setImageResource(R.drawable.num_2);
			button_3.setImageResource(R.drawable.num_3);
			button_4.setImageResource(R.drawable.num_4);
			button_5.setImageResource(R.drawable.num_5);
			button_6.setImageResource(R.drawable.num_6);
			button_7.setImageResource(R.drawable.num_7);
			button_8.setImageResource(R.drawable.num_8);
			button_9.setImageResource(R.drawable.num_9);
		} else if (UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_ENGLISH
				|| UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_PINYIN) {
			button_num.setTextColor(getResources().getColor(
					android.R.color.white));
			// Saving here makes text typed in numeric mode part of the base before letter input
			// resumes.
			saveState();
			if (UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_ENGLISH) {
				button_pinyin.setTextColor(getResources().getColor(
						android.R.color.white));
				button_eng.setTextColor(getResources().getColor(
						android.R.color.black));
				eng_reset();
			} else {
				button_pinyin.setTextColor(getResources().getColor(
						android.R.color.black));
				button_eng.setTextColor(getResources().getColor(
						android.R.color.white));
			}
			button_0.setImageResource(R.drawable.button_0);
			button_1.setImageResource(R.drawable.button_1);
			button_2.setImageResource(R.drawable.button_2);
			button_3.setImageResource(R.drawable.button_3);
			button_4.setImageResource(R.drawable.button_4);
			button_5.setImageResource(R.drawable.button_5);
			button_6.setImageResource(R.drawable.button_6);
			button_7.setImageResource(R.drawable.button_7);
			button_8.setImageResource(R.drawable.button_8);
			button_9.setImageResource(R.drawable.button_9);
		}
	}

	public void end_before_method() {
		switch (UISavedState.m_InputMethodType) {
		case UISavedState.INPUT_METHOD_PINYIN: {
			// Turning the engine context off and on ends the current composition. updateInputPanel
			// then redraws the panel from the context's buffers.
			ZTA4Lib.Active(false, UISavedState.PinYin_Context);
			ZTA4Lib.Active(true, UISavedState.PinYin_Context);
			updateInputPanel();
		}
			break;
		// Mode value 1 commits the pending multi-tap letter.
		case 1:
			eng_commit();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Ids 1–9 are the candidate buttons created by updateInputPanel with setId(i + 1).
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
			select_pinying_button(v.getId());
			break;
		// Ids 11–20 are the punctuation buttons from add_punc with setId(i + 11). The button is
		// looked up in cand1_panel so its tag can be read.
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			onClick_punc((Button) cand1_panel.findViewById(v.getId()));
			break;
		// These arrows page the first candidate row. Landscape builds a synthetic down event so
		// the same path is used as for a hardware key.
		case R.id.button_left:
			if (isLand) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_UP);
				process_pinyin_qwert(event);
			} else
				process_pinyin_input(KeyEvent.KEYCODE_DPAD_UP);
			break;
		case R.id.button_right:
			if (isLand) {
				KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_DPAD_DOWN);
				process_pinyin_qwert(event);
			} else
				process_pinyin_input(KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case R.id.button_0:
		case R.id.button_1:
		case R.id.button_2:
		case R.id.button_3:
		case R.id.button_4:
		case R.id.button_5:
		case R.id.button_6:
		case R.id.button_7:
		case R.id.button_8:
		case R.id.button_9:
			// This depends on the generated ids of button_0..button_9 being consecutive: button_7
			// gives 7.
			int num = v.getId() - R.id.button_0;
			switch (UISavedState.m_InputMethodType) {
			case UISavedState.INPUT_METHOD_PINYIN:
				process_pinyin_input(num);
				break;
			case UISavedState.INPUT_METHOD_ENGLISH:
				process_eng_input(num);
				break;
			case UISavedState.INPUT_METHOD_NUMERIC:
				process_num_input(num);
				break;
			}
			break;
		case R.id.button_back:
			switch (UISavedState.m_InputMethodType) {
			case UISavedState.INPUT_METHOD_PINYIN:
				process_pinyin_input(KEY_BACKSPACE);
				break;
			case UISavedState.INPUT_METHOD_ENGLISH:
				process_eng_input(KEY_BACKSPACE);
				break;
			case UISavedState.INPUT_METHOD_NUMERIC:
				process_num_input(KEY_BACKSPACE);
				break;
			}
			break;
		case R.id.button_return:
			switch (UISavedState.m_InputMethodType) {
			case UISavedState.INPUT_METHOD_PINYIN:
				process_pinyin_input(KEY_RETURN);
				break;
			case UISavedState.INPUT_METHOD_ENGLISH:
				process_eng_input(KEY_RETURN);
				break;
			case UISavedState.INPUT_METHOD_NUMERIC:
				sendKey(KeyEvent.KEYCODE_ENTER);
				break;
			}
			break;
		case R.id.button_pinyin:
			if (UISavedState.m_InputMethodType != UISavedState.INPUT_METHOD_PINYIN) {
				end_before_method();
				UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_PINYIN;
				changeButtons();
			}
			break;
		case R.id.button_eng:
			if (UISavedState.m_InputMethodType != UISavedState.INPUT_METHOD_ENGLISH) {
				end_before_method();
				UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_ENGLISH;
				changeButtons();
			}
			break;
		case R.id.button_num:
			if (UISavedState.m_InputMethodType != UISavedState.INPUT_METHOD_NUMERIC) {
				end_before_method();
				UISavedState.m_InputMethodType = UISavedState.INPUT_METHOD_NUMERIC;
				changeButtons();
			}
			break;
		// The second candidate row exists only in the portrait layout.
		case R.id.button_up:
			if (!isLand)
				process_pinyin_input(KEY_CAND2_PREV);
			break;

		case R.id.cand2_1:
			if (!isLand)
				process_pinyin_input(KEY_CAND2_1);
			break;
		case R.id.cand2_2:
			if (!isLand)
				process_pinyin_input(KEY_CAND2_2);
			break;
		case R.id.cand2_3:
			if (!isLand)
				process_pinyin_input(KEY_CAND2_3);
			break;
		case R.id.button_down:
			if (!isLand)
				process_pinyin_input(KEY_CAND2_NEXT);
			break;
		}
	}

	public void sendKey(int key) {
		// Only a down event is sent; the panel inserts or deletes at its own cursor.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, key);
		m_InputPanel.dispatchKeyEvent(event);
	}

	public void process_num_input(int num) {
		// KEYCODE_0..KEYCODE_9 are consecutive, so 5 becomes KEYCODE_5.
		if (num == KEY_BACKSPACE)
			sendKey(KeyEvent.KEYCODE_DEL);
		else
			sendKey(KeyEvent.KEYCODE_0 + num);
	}

	public void add_punc() {
		String[] cands;
		if (UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_ENGLISH)
			cands = en_punc;
		else
			cands = ch_punc;

		// The punctuation row replaces whatever candidates are shown.
		cand1_panel.removeAllViews();

		for (int i = 0; i < cands.length && i < 9; ++i) {
			ButtonTag tag = new ButtonTag();
			Button b = new Button(cand1_panel.getContext());
			b.setText(cands[i]);
			tag.order = i;
			tag.data = cands[i];
			b.setTag(tag);
			b.setFocusable(false);
			// Ids start at 11 so onClick sends these buttons to onClick_punc: the first entry gets
			// id 11.
			b.setId(i + 11);
			b.setOnClickListener(this);
			cand1_panel.addView(b, layoutParams);
		}
	}

	public void onClick_punc(Button b) {
		// The mark is kept in shared state and inserted by updateInputPanel at the saved
		// selection, which then clears it.
		UISavedState.punctuation = ((ButtonTag) b.getTag()).data;
		updateInputPanel();
	}

	public void updateInputPanel() {
		// A StyleSpan marks shown composition or a pending letter; only when there is none does
		// the panel hold committed text worth saving.
		if (m_InputPanel.getText().getSpans(0, m_InputPanel.length(),
				StyleSpan.class).length == 0)
			saveState();
		// Every redraw starts from the saved committed text, so earlier composition text is
		// discarded before the current buffers are inserted.
		SpannableStringBuilder str = new SpannableStringBuilder(
				UISavedState.orgiStr);
		// All candidate UI is cleared and hidden here, then shown again below only where the
		// context flags ask for it.
		cand1_panel.removeAllViews();
		cand1_prev.setVisibility(View.INVISIBLE);
		cand1_next.setVisibility(View.INVISIBLE);
		if (!isLand) {
			cand2_panel.setVisibility(View.GONE);
			cand2_prev.setVisibility(View.INVISIBLE);
			cand2_next.setVisibility(View.INVISIBLE);
		}
		// Punctuation goes in first, replacing the selection. For example, base "ab" with
		// selection 2..2 and "，" gives "ab，" with the caret at 3. saveState then makes that the
		// new base, and str already equals it.
		if (!TextUtils.isEmpty(UISavedState.punctuation)) {
			SpannableString comp = new SpannableString(
					UISavedState.punctuation);
			str.replace(UISavedState.sel_start, UISavedState.sel_end, comp);
			m_InputPanel.setText(str.toString());
			m_InputPanel.setSelection(UISavedState.sel_start + comp.length());
			UISavedState.punctuation = "";
			saveState();
		}
		if (UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_PINYIN) {
			// Committed engine text is inserted as plain text with the caret after it. Landscape
			// then ends the method so the context is reset.
			if (UISavedState.PinYin_Context.comp.szCommitBuffer.length() > 0) {
				SpannableString comp = new SpannableString(
						UISavedState.PinYin_Context.comp.szCommitBuffer);
				str.replace(UISavedState.sel_start, UISavedState.sel_end, comp);
				m_InputPanel.setText(str.toString());
				m_InputPanel.setSelection(UISavedState.sel_start
						+ comp.length());
				// This runs a nested updateInputPanel.
				if (isLand) {
					end_before_method();
				}
			} else if (UISavedState.PinYin_Context.comp.szCompBuffer.length() > 0) {
				SpannableString comp = new SpannableString(
						UISavedState.PinYin_Context.comp.szCompBuffer);
				comp.setSpan(
						new UnderlineSpan(),
						0,
						comp.length(),
						Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				comp.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0,
						comp.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				str.replace(UISavedState.sel_start, UISavedState.sel_end,
						comp);
				// This uses str itself, not a string copy, so the spans survive.
				m_InputPanel.setText(str);
				// The caret sits inside the composition at the engine's caret offset: base length
				// 3 and dwPresentCaret 2 put it at 5.
				m_InputPanel.setSelection(UISavedState.sel_start
						+ (int) UISavedState.PinYin_Context.comp.dwPresentCaret);
			} else {
				// With no engine text, the base is restored and the caret returns to the saved
				// start.
				m_InputPanel.setText(str.toString());
				m_InputPanel.setSelection(UISavedState.sel_start);
			}

			// bit 0x10: list shown, 0x20: has previous page, 0x40: has next page
			int i;
			if ((UISavedState.PinYin_Context.cand1.flag & IM_CONTEXT_FLAG_VISIABLE) > 0L) {
				String[] cands = UISavedState.PinYin_Context.cand1.candBuffer
						.split(" ");
				// Candidates are space-separated, and at most nine buttons with ids 1..9 are
				// shown. A buffer of three words gives ids 1, 2 and 3.
				for (i = 0; i < cands.length && i < 9; ++i) {
					ButtonTag tag = new ButtonTag();
					Button b = new Button(cand1_panel.getContext());
					if (isLand) {
						// In landscape the label is prefixed with 1..9 to match the number keys
						// that process_pinyin_qwert sends to select_pinying_button.
						b.setText((i + 1) + cands[i]);
					}
					else
						b.setText(cands[i]);
					tag.order = i;
					tag.data = cands[i];
					b.setTag(tag);
					b.setFocusable(false);
					b.setId(i + 1);
					b.setOnClickListener(this);
					cand1_panel.addView(b, layoutParams);
				}
				if ((UISavedState.PinYin_Context.cand1.flag
						& IM_CONTEXT_FLAG_CAND_PRIOR_PAGEMARK) > 0L) {
					cand1_prev.setVisibility(View.VISIBLE);
				}

				if ((UISavedState.PinYin_Context.cand1.flag
						& IM_CONTEXT_FLAG_CAND_SUCCEED_PAGEMARK) > 0L) {
					cand1_next.setVisibility(View.VISIBLE);
				}
			}

			// The second row is shown only in portrait, while composing, and when its flag says it
			// is visible.
			if ((!isLand)
					&& (UISavedState.PinYin_Context.comp.szCompBuffer
							.length() > 0)
					&& (UISavedState.PinYin_Context.cand2.flag & IM_CONTEXT_FLAG_VISIABLE) > 0L) {
				cand2_panel.setVisibility(View.VISIBLE);

				String cands[] = UISavedState.PinYin_Context.cand2.candBuffer
						.split(" ");
				// Each of the three slots shows its candidate if one exists and is hidden
				// otherwise; a buffer with two words hides cand2_3.
				if (cands.length >= 1) {
					cand2_1.setText(cands[0]);
					cand2_1.setVisibility(View.VISIBLE);
				} else {
					cand2_1.setVisibility(View.INVISIBLE);
				}

				if (cands.length >= 2) {
					cand2_2.setText(cands[1]);
					cand2_2.setVisibility(View.VISIBLE);
				} else {
					cand2_2.setVisibility(View.INVISIBLE);
				}

				if (cands.length >= 3) {
					cand2_3.setText(cands[2]);
					cand2_3.setVisibility(View.VISIBLE);
				} else {
					cand2_3.setVisibility(View.INVISIBLE);
				}

				if ((UISavedState.PinYin_Context.cand2.flag
						& IM_CONTEXT_FLAG_CAND_PRIOR_PAGEMARK) > 0L) {
					cand2_prev.setVisibility(View.VISIBLE);
				}

				if ((UISavedState.PinYin_Context.cand2.flag
						& IM_CONTEXT_FLAG_CAND_SUCCEED_PAGEMARK) > 0L) {
					cand2_next.setVisibility(View.VISIBLE);
				}
			}
		} else if ((UISavedState.m_InputMethodType == UISavedState.INPUT_METHOD_ENGLISH)
				&& (eng_last >= 2)) {
			// The pending letter is taken from eng_chars: eng_last 3 and eng_current_select 1 give
			// 'e'. It is styled bold italic so the final saveState skips it.
			SpannableString comp = new SpannableString(eng_chars[eng_last - 2][eng_current_select]
					+ "");
			comp.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, 1,
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			str.replace(UISavedState.sel_start, UISavedState.sel_end, comp);
			m_InputPanel.setText(str);
			m_InputPanel.setSelection(UISavedState.sel_start + 1);
		}
		// Only unstyled results, such as committed text or inserted punctuation, become the new
		// base.
		if (m_InputPanel.getText().getSpans(0, m_InputPanel.length(),
				StyleSpan.class).length == 0)
			saveState();
	}

	public void select_pinying_button(int id) {
		// id is 1-based and matches the button labels. It is ignored when no button with that
		// number is shown, so key 3 with two candidates does nothing. The panel is redrawn whether
		// or not the engine takes the selection.
		if (id <= cand1_panel.getChildCount()) {
			int index = id - 1;
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_SELECT, index, IM_WINDOW_TYPE_CAND1)) {
				ZTA4Lib.EventHandler(IM_EVENT_SELECT, index, IM_WINDOW_TYPE_CAND1,
						UISavedState.PinYin_Context);
			}
			updateInputPanel();
		}
	}

	public boolean process_pinyin_qwert(KeyEvent event) {
		boolean handled = false;
		// Only key-down events are handled; anything else returns false and goes to default
		// dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {

			// for cand
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
				handled = true;
				if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_UP, IM_WINDOW_TYPE_CAND1))
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_UP, IM_WINDOW_TYPE_CAND1,
							UISavedState.PinYin_Context);
			}

			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
				handled = true;
				if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_DOWN, IM_WINDOW_TYPE_CAND1))
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_DOWN, IM_WINDOW_TYPE_CAND1,
							UISavedState.PinYin_Context);
			}

			int ch_int = event.getUnicodeChar();
			Log.e("UnicodeChar", ch_int + "");

			// While candidates are visible, digits pick a candidate and return at once, because
			// select_pinying_button already redraws.
			if ((ch_int >= 0x30) && (ch_int <= 0x39)) // 0~9
			{
				if (((UISavedState.PinYin_Context.cand1.flag & IM_CONTEXT_FLAG_VISIABLE) > 0L)
						&& (UISavedState.PinYin_Context.cand1.candBuffer
								.length() > 0)) {
					select_pinying_button(ch_int - 0x30);
					return true;
				}
			} else if ((ch_int >= 0x61) && (ch_int <= 0x7a)) // a~z
			{
				// letters map to engine key codes from IM_VK_A
				handled = ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_A + ch_int - 0x61,
						IM_WINDOW_TYPE_COMP);
				// handled takes the engine's answer, so 'c' (0x63) is offered as IM_VK_A + 2 and
				// is claimed only if the engine wants it.
				if (handled)
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_A + ch_int - 0x61, IM_WINDOW_TYPE_COMP,
							UISavedState.PinYin_Context);
			}
			// Space selects through the engine, Enter returns, and the @ key below splits
			// syllables.
			if (event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
				if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_SELECT, IM_WINDOW_TYPE_IDLE)) {
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_SELECT, IM_WINDOW_TYPE_IDLE,
							UISavedState.PinYin_Context);
					handled = true;
				}
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_RETURN, IM_WINDOW_TYPE_IDLE)) {
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_RETURN, IM_WINDOW_TYPE_IDLE,
							UISavedState.PinYin_Context);
					handled = true;
				}
			}

			if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
				if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_BACKSPACE, IM_WINDOW_TYPE_COMP)) {
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_BACKSPACE, IM_WINDOW_TYPE_COMP,
							UISavedState.PinYin_Context);
					handled = true;
				}
			}

			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_LEFT, IM_WINDOW_TYPE_COMP)) {
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_LEFT, IM_WINDOW_TYPE_COMP,
							UISavedState.PinYin_Context);
					handled = true;
				}
			}

			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_RIGHT, IM_WINDOW_TYPE_COMP)) {
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_RIGHT, IM_WINDOW_TYPE_COMP,
							UISavedState.PinYin_Context);
					handled = true;
				}
			}

			if (event.getKeyCode() == KeyEvent.KEYCODE_AT) {
				if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_VK_SPLIT, IM_WINDOW_TYPE_COMP)) {
					ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_VK_SPLIT, IM_WINDOW_TYPE_COMP,
							UISavedState.PinYin_Context);
					handled = true;
				}
			}

			// swallow other characters while composing
			if (!handled && (ch_int != 0)
					&& (UISavedState.PinYin_Context.comp.szCompBuffer.length() > 0)) {
				handled = true;
			} else {
				// When not composing, the ASCII marks comma, full stop, exclamation and question
				// are replaced by their full-width forms and inserted through updateInputPanel.
				if (ch_int == 0x2c) {
					UISavedState.punctuation = "，";
					handled = true;
				} else if (ch_int == 0x2e) {
					UISavedState.punctuation = "。";
					handled = true;
				} else if (ch_int == 0x21) {
					UISavedState.punctuation = "！";
					handled = true;
				} else if (ch_int == 0x3f) {
					UISavedState.punctuation = "？";
					handled = true;
				}
				printBufferInfo("pinyin_qwert");
				if (handled) {
					updateInputPanel();
				}
			}
		}
		return handled;

	}

	public boolean process_pinyin_input(int num) {
		boolean handled = false;
		// Key 1 splits syllables while composing. Otherwise the composition is ended and the
		// punctuation row shown. add_punc must come after end_before_method, because the redraw
		// inside it clears cand1_panel.
		if (num == 1) {
			if (UISavedState.PinYin_Context.comp.szCompBuffer.length() <= 0
					|| !ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_COMP_LK_SPLIT,
							IM_WINDOW_TYPE_COMP)) {
				end_before_method();
				add_punc();
				return handled;
			}
			ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_COMP_LK_SPLIT, IM_WINDOW_TYPE_COMP,
					UISavedState.PinYin_Context);
			handled = true;
		}

		// The D-pad codes are above 9 and the KEY_ constants are negative, so none of these cases
		// overlap a digit.
		if (num == KeyEvent.KEYCODE_DPAD_UP) {
			handled = true;
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_CAND1_LK_PREV_PAGE, IM_WINDOW_TYPE_CAND1))
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_CAND1_LK_PREV_PAGE, IM_WINDOW_TYPE_CAND1,
						UISavedState.PinYin_Context);
		}

		if (num == KeyEvent.KEYCODE_DPAD_DOWN) {
			handled = true;
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_CAND1_LK_NEXT_PAGE, IM_WINDOW_TYPE_CAND1))
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_CAND1_LK_NEXT_PAGE, IM_WINDOW_TYPE_CAND1,
						UISavedState.PinYin_Context);
		}

		// When the engine has nothing to erase, backspace goes to the panel as a delete key.
		if (num == KEY_BACKSPACE) {
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_COMP_LK_BACKSPACE, IM_WINDOW_TYPE_COMP)) {
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_COMP_LK_BACKSPACE, IM_WINDOW_TYPE_COMP,
						UISavedState.PinYin_Context);
				handled = true;
			} else {
				sendKey(KeyEvent.KEYCODE_DEL);
			}
		}

		// Key 0 and return confirm the composition through the engine; otherwise they type a space
		// or a newline.
		if ((num == 0) || (num == KEY_RETURN)) {
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_COMP_LK_SELECT, IM_WINDOW_TYPE_COMP)) {
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_COMP_LK_SELECT, IM_WINDOW_TYPE_COMP,
						UISavedState.PinYin_Context);
				handled = true;
			} else if (num == 0) {
				sendKey(KeyEvent.KEYCODE_SPACE);
			} else {
				sendKey(KeyEvent.KEYCODE_ENTER);
			}
		}

		// Keypad digits 2 to 9 become engine key codes IM_LK_2 to IM_LK_9.
		if ((num >= 2) && (num <= 9)) {
			// A digit the engine declines is dropped, and handled stays false.
			handled = ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_LK_0 + num, IM_WINDOW_TYPE_COMP);
			if (handled)
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_LK_0 + num, IM_WINDOW_TYPE_COMP,
						UISavedState.PinYin_Context);
		}

		if (num == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_COMP_LK_LEFT, IM_WINDOW_TYPE_COMP)) {
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_COMP_LK_LEFT, IM_WINDOW_TYPE_COMP,
						UISavedState.PinYin_Context);
				handled = true;
			}
		}

		if (num == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_COMP_LK_RIGHT, IM_WINDOW_TYPE_COMP)) {
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_COMP_LK_RIGHT, IM_WINDOW_TYPE_COMP,
						UISavedState.PinYin_Context);
				handled = true;
			}
		}
		
		// The second row pages only through the engine; declined pages are not claimed.
		if (num == KEY_CAND2_PREV) {
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_CAND2_LK_PREV_PAGE,
					IM_WINDOW_TYPE_CAND2)) {
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_CAND2_LK_PREV_PAGE, IM_WINDOW_TYPE_CAND2,
						UISavedState.PinYin_Context);
				handled = true;
			}
		}
		
		if (num == KEY_CAND2_NEXT) {
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_KEY, IM_CAND2_LK_NEXT_PAGE,
					IM_WINDOW_TYPE_CAND2)) {
				ZTA4Lib.EventHandler(IM_EVENT_KEY, IM_CAND2_LK_NEXT_PAGE, IM_WINDOW_TYPE_CAND2,
						UISavedState.PinYin_Context);
				handled = true;
			}
		}
		
		// KEY_CAND2_1..KEY_CAND2_3 are -7 down to -9, so this covers exactly the three slots.
		if (num <= KEY_CAND2_1 && num >= KEY_CAND2_3) {
			Log.e("Cand2", num+"");	
			// For example, -8 (cand2_2) gives index 1.
			int index = KEY_CAND2_1-num;
			if (ZTA4Lib.IsRequiredEvent(IM_EVENT_SELECT, index, IM_WINDOW_TYPE_CAND2)) {
				ZTA4Lib.EventHandler(IM_EVENT_SELECT, index, IM_WINDOW_TYPE_CAND2,
						UISavedState.PinYin_Context);
				handled = true;
			}
		}
		printBufferInfo("pinyin_soft");
		// The panel is redrawn only when a key was claimed; unclaimed space, enter and delete
		// already went straight to the panel.
		if (handled) {
			updateInputPanel();
		}

		return handled;

	}

	public void eng_reset() {
		// Clearing eng_last also makes any queued timeout message stale, since handleMessage
		// compares against it.
		eng_last = 0;
		eng_current_select = 0;
	}

	public void eng_commit() {
		// The pending letter replaces the saved selection. The plain-text setText drops styles, so
		// the next updateInputPanel saves it as committed text.
		SpannableStringBuilder str = new SpannableStringBuilder(
				UISavedState.orgiStr);
		// With nothing pending this writes nothing, but the state is still reset.
		if (eng_last >= 2) {
			SpannableString comp = new SpannableString(eng_chars[eng_last - 2][eng_current_select]
					+ "");
			str.replace(UISavedState.sel_start, UISavedState.sel_end, comp);
			m_InputPanel.setText(str.toString());
			m_InputPanel.setSelection(UISavedState.sel_start + 1);
		}
		eng_reset();
	}

	public void process_eng_input(int num) {
		// Pressing the same key again cycles through its row and restarts the timeout. Key 7
		// pressed five times selects p, q, r, s and then p again.
		if ((num == eng_last) && (num != 0)) {
			++eng_current_select;
			eng_current_select %= eng_chars[num - 2].length;
			// Removing queued messages first keeps just one timeout per key, measured from the
			// latest press.
			eng_handler.removeMessages(num);
			eng_handler.sendMessageDelayed(eng_handler.obtainMessage(num),
					ENG_TIME_OUT);
		} else {
			// A different key commits the previous letter first. Then 0 types a space, back
			// deletes, return types Enter, and 2–9 start a new pending letter.
			eng_commit();
			eng_last = 0;
			if (num == 0) {
				sendKey(KeyEvent.KEYCODE_SPACE);
			} else if (num == KEY_BACKSPACE) {
				sendKey(KeyEvent.KEYCODE_DEL);
			} else if (num == KEY_RETURN) {
				sendKey(KeyEvent.KEYCODE_ENTER);
			} else if ((num >= 2) && (num <= 9)) {
				eng_last = num;
				eng_current_select = 0;
				eng_handler.removeMessages(num);
				eng_handler.sendMessageDelayed(eng_handler.obtainMessage(num),
						ENG_TIME_OUT);
			}
		}
		updateInputPanel();
		// Key 1 starts no letter. The punctuation row is added after the redraw, because
		// updateInputPanel clears cand1_panel.
		if (num == 1)
			add_punc();
	}

	// commits the pending letter once the multi-tap timeout expires
	public Handler eng_handler = new Handler() {
		@Override
		public void handleMessage(Message i_Msg) {
			super.handleMessage(i_Msg);
			// Messages left from an earlier key, or queued before a commit reset eng_last to 0, do
			// not match and are ignored.
			if (i_Msg.what == eng_last)
				eng_commit();
		}
	};

	/**
	 * Attached to each candidate or punctuation button: order is its position in the row, and data
	 * is the text that onClick_punc inserts.
	 */
	class ButtonTag {
		public int order;
		public String data;
	}

	public void printBufferInfo(String Method) {
		// Writes the shared text, composition, commit buffer, candidate flags and caret to the log
		// under the given method label.
		Log.e("Method", Method);
		Log.e("UISavedString", UISavedState.orgiStr);
		Log.e("Comp", UISavedState.PinYin_Context.comp.szCompBuffer + " : "
				+ UISavedState.PinYin_Context.comp.szCommitBuffer);
		Log.e("Cand1", UISavedState.PinYin_Context.cand1.flag + " "
				+ UISavedState.PinYin_Context.cand1.candBuffer);
		Log.e("Cand2", UISavedState.PinYin_Context.cand2.flag
				+ UISavedState.PinYin_Context.cand2.candBuffer);
		Log.e("Caret", UISavedState.PinYin_Context.comp.dwPresentCaret+ " : "
				+ UISavedState.PinYin_Context.comp.flag);
	}
}
