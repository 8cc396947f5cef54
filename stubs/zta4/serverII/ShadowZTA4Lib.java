package zta4.serverII;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stand-in for the input engine's native library, which comes from the engine's maker, can't be
 * had, and could not be loaded by Robolectric anyway: a Robolectric shadow of ZTA4Lib, registered
 * in robolectric.properties, with only the members that A4InputMethod calls. It converts pinyin
 * for real, single characters only, with pinyin4j as its dictionary. It has no phrase data, so it
 * offers no associated words whether they are enabled or not, and it learns nothing.
 */
@Implements(ZTA4Lib.class)
public class ShadowZTA4Lib implements IMFlag {
	private static final String KEYPAD_DIGITS = "22233344455566677778889999"; // of a..z
	private static final char SPLIT = '\'';

	/** Syllable (letters a-z, v for ü) to its characters in code-point order; built once. */
	private static TreeMap<String, StringBuilder> dictionary;

	private static int panel;
	private static int inputMethod;
	private static boolean associating;
	/** By window: x, y and width, as SetCandParam gives them. */
	private static final int[][] candParam = new int[4][3];

	private static final StringBuilder keys = new StringBuilder();
	private static int caret;
	/** The characters chosen so far, each with the keys it used. */
	private static final List<String[]> chosen = new ArrayList<>();
	private static String committed = "";
	/** The spelling picked in row 2, and the page shown by window. */
	private static int picked;
	private static final int[] page = new int[4];

	/** Derived from the keys by convert(): the matched prefix and what it offers. */
	private static int start, length;
	private static boolean whole;
	private static List<String> spellings = Collections.emptyList();
	private static List<String> row1 = Collections.emptyList();

	@Resetter
	public static void reset() {
		panel = 0;
		inputMethod = 0;
		associating = false;
		for (int[] param : candParam)
			Arrays.fill(param, 0);
		discard();
	}

	@Implementation
	protected static int Init() {
		dictionary();
		return 0;
	}

	@Implementation
	protected static int SetPanel(int dwPanel) {
		panel = dwPanel;
		return 0;
	}

	@Implementation
	protected static int SetInputMethod(int dwInputMethod) {
		inputMethod = dwInputMethod;
		return 0;
	}

	@Implementation
	protected static void SetCandParam(int x, int y, int width, int window) {
		candParam[window] = new int[] { x, y, width };
	}

	@Implementation
	protected static int EnableAssn() {
		associating = true;
		return 0;
	}

	@Implementation
	protected static int DisableAssn() {
		associating = false;
		return 0;
	}

	@Implementation
	protected static boolean FlushUserData() {
		return true;
	}

	@Implementation
	protected static int Active(boolean active, IMContext context) {
		discard();
		context.clear();
		return 0;
	}

	/** The callers pass (event type, key, window), whatever the native declaration names them. */
	@Implementation
	protected static boolean IsRequiredEvent(int eventType, int key, int window) {
		return handle(eventType, key, window, false);
	}

	@Implementation
	protected static int EventHandler(int eventType, int key, int window, IMContext context) {
		committed = "";
		handle(eventType, key, window, true);
		convert();
		String typed = keys.toString();
		if (length > 0) // the picked spelling in place of the keys it spells
			typed = typed.substring(0, start) + spellings.get(picked) + typed.substring(start + length);
		String characters = chosenText();
		context.comp.szCompBuffer = characters + typed;
		context.comp.dwPresentCaret = characters.length() + caret;
		context.comp.szCommitBuffer = committed;
		show(context.cand1, row1, IM_WINDOW_TYPE_CAND1);
		show(context.cand2, panel == IM_SOFT_INPUT_PANEL_DIGITAL ? spellings
				: Collections.<String>emptyList(), IM_WINDOW_TYPE_CAND2);
		return 0;
	}

	/** Carries the event out when act is set; either way tells whether it changes something. */
	private static boolean handle(int eventType, int key, int window, boolean act) {
		if (inputMethod != IM_PINYIN)
			return false;
		convert();
		boolean keypad = panel == IM_SOFT_INPUT_PANEL_DIGITAL;
		if (eventType == IM_EVENT_SELECT) {
			List<String> items = window == IM_WINDOW_TYPE_CAND1 ? row1
					: window == IM_WINDOW_TYPE_CAND2 && keypad ? spellings : Collections.<String>emptyList();
			List<String> onPage = shown(items, window);
			if (key < 0 || key >= onPage.size())
				return false;
			String item = onPage.get(key);
			if (act && window == IM_WINDOW_TYPE_CAND1)
				choose(item);
			else if (act) {
				picked = spellings.indexOf(item);
				page[IM_WINDOW_TYPE_CAND1] = 0;
			}
			return true;
		}
		if (eventType != IM_EVENT_KEY)
			return false;
		if (keypad ? key >= IM_LK_2 && key <= IM_LK_9 : key >= IM_VK_A && key <= IM_VK_Z) {
			if (act)
				insert((char) (keypad ? '0' + key - IM_LK_0 : 'a' + key - IM_VK_A));
			return true;
		}
		switch (keypad ? key : keypadKey(key)) {
		case IM_COMP_LK_SPLIT:
			if (caret == 0 || keys.charAt(caret - 1) == SPLIT
					|| caret < keys.length() && keys.charAt(caret) == SPLIT)
				return false;
			if (act)
				insert(SPLIT);
			return true;
		case IM_COMP_LK_BACKSPACE:
			if (caret == 0 && chosen.isEmpty())
				return false;
			if (act && caret > 0)
				keys.deleteCharAt(--caret);
			else if (act) { // the last chosen character is taken back, its keys returning
				String used = chosen.remove(chosen.size() - 1)[1];
				keys.insert(0, used);
				caret = used.length();
			}
			if (act)
				changed();
			return true;
		case IM_COMP_LK_SELECT:
			if (row1.isEmpty())
				return false;
			if (act)
				choose(shown(row1, IM_WINDOW_TYPE_CAND1).get(0));
			return true;
		case IM_COMP_LK_SUBMIT:
			if (keys.length() == 0)
				return false;
			if (act)
				commit(keys.toString().replace(String.valueOf(SPLIT), ""));
			return true;
		case IM_COMP_LK_LEFT:
			return moveCaret(-1, act);
		case IM_COMP_LK_RIGHT:
			return moveCaret(1, act);
		case IM_CAND1_LK_PREV_PAGE:
			return turn(row1, IM_WINDOW_TYPE_CAND1, -1, act);
		case IM_CAND1_LK_NEXT_PAGE:
			return turn(row1, IM_WINDOW_TYPE_CAND1, 1, act);
		case IM_CAND2_LK_PREV_PAGE:
			return keypad && turn(spellings, IM_WINDOW_TYPE_CAND2, -1, act);
		case IM_CAND2_LK_NEXT_PAGE:
			return keypad && turn(spellings, IM_WINDOW_TYPE_CAND2, 1, act);
		}
		return false;
	}

	/** The keypad's code for what a QWERTY key does. */
	private static int keypadKey(int key) {
		switch (key) {
		case IM_VK_SELECT:
			return IM_COMP_LK_SELECT;
		case IM_VK_LEFT:
			return IM_COMP_LK_LEFT;
		case IM_VK_RIGHT:
			return IM_COMP_LK_RIGHT;
		case IM_VK_UP:
			return IM_CAND1_LK_PREV_PAGE;
		case IM_VK_DOWN:
			return IM_CAND1_LK_NEXT_PAGE;
		case IM_VK_RETURN:
			return IM_COMP_LK_SUBMIT;
		case IM_VK_BACKSPACE:
			return IM_COMP_LK_BACKSPACE;
		case IM_VK_SPLIT:
			return IM_COMP_LK_SPLIT;
		}
		return 0;
	}

	private static void insert(char key) {
		keys.insert(caret++, key);
		changed();
	}

	private static boolean moveCaret(int step, boolean act) {
		if (caret + step < 0 || caret + step > keys.length())
			return false;
		if (act)
			caret += step;
		return true;
	}

	private static boolean turn(List<String> items, int window, int step, boolean act) {
		int to = page[window] + step;
		if (to < 0 || to >= pages(items, window).size())
			return false;
		if (act)
			page[window] = to;
		return true;
	}

	/** Adds the character to the chosen ones in place of the keys it spells. */
	private static void choose(String character) {
		int used = start + length;
		if (used < keys.length() && keys.charAt(used) == SPLIT)
			used++;
		chosen.add(new String[] { character, keys.substring(0, used) });
		keys.delete(0, used);
		caret = Math.max(0, caret - used);
		changed();
		if (keys.length() == 0)
			commit("");
	}

	private static void commit(String tail) {
		committed = chosenText() + tail;
		discard();
	}

	private static String chosenText() {
		StringBuilder text = new StringBuilder();
		for (String[] character : chosen)
			text.append(character[0]);
		return text.toString();
	}

	private static void changed() {
		picked = 0;
		page[IM_WINDOW_TYPE_CAND1] = 0;
		page[IM_WINDOW_TYPE_CAND2] = 0;
	}

	private static void discard() {
		keys.setLength(0);
		caret = 0;
		chosen.clear();
		changed();
	}

	/**
	 * Matches the first segment of the keys: the longest prefix that is a whole syllable, failing
	 * that the longest that begins one. On the keypad a syllable matches by its keypad digits.
	 */
	private static void convert() {
		start = 0;
		while (start < keys.length() && keys.charAt(start) == SPLIT)
			start++;
		int end = keys.indexOf(String.valueOf(SPLIT), start);
		if (end < 0)
			end = keys.length();
		spellings = Collections.emptyList();
		for (int pass = 0; pass < 2 && spellings.isEmpty(); pass++) {
			whole = pass == 0;
			for (length = end - start; length > 0; length--)
				if (!(spellings = match(keys.substring(start, start + length), whole)).isEmpty())
					break;
		}
		TreeSet<Character> characters = new TreeSet<>();
		if (!spellings.isEmpty()) {
			String spelling = spellings.get(picked);
			for (Map.Entry<String, StringBuilder> entry : dictionary().entrySet())
				if (whole ? entry.getKey().equals(spelling) : entry.getKey().startsWith(spelling))
					for (int i = 0; i < entry.getValue().length(); i++)
						characters.add(entry.getValue().charAt(i));
		}
		row1 = new ArrayList<>();
		for (char character : characters)
			row1.add(String.valueOf(character));
	}

	/** The spellings, of the prefix's length, of the syllables that the prefix matches. */
	private static List<String> match(String prefix, boolean wholeSyllable) {
		TreeSet<String> found = new TreeSet<>();
		for (String syllable : dictionary().keySet()) {
			String code = syllable;
			if (panel == IM_SOFT_INPUT_PANEL_DIGITAL) {
				StringBuilder digits = new StringBuilder();
				for (char letter : syllable.toCharArray())
					digits.append(KEYPAD_DIGITS.charAt(letter - 'a'));
				code = digits.toString();
			}
			if (wholeSyllable ? code.equals(prefix) : code.startsWith(prefix))
				found.add(syllable.substring(0, prefix.length()));
		}
		return new ArrayList<>(found);
	}

	/** The first item of each page: items fit while the sum of x * length + y stays in width. */
	private static List<Integer> pages(List<String> items, int window) {
		int[] param = candParam[window];
		List<Integer> starts = new ArrayList<>();
		int used = 0;
		for (int i = 0; i < items.size(); i++) {
			int width = param[0] * items.get(i).length() + param[1];
			if (i == 0 || used + width > param[2]) {
				starts.add(i);
				used = 0;
			}
			used += width;
		}
		return starts;
	}

	private static List<String> shown(List<String> items, int window) {
		List<Integer> starts = pages(items, window);
		if (starts.isEmpty())
			return items;
		int from = starts.get(page[window]);
		return items.subList(from, page[window] + 1 < starts.size() ? starts.get(page[window] + 1)
				: items.size());
	}

	private static void show(IMCand cand, List<String> items, int window) {
		int pages = pages(items, window).size();
		cand.candBuffer = String.join(" ", shown(items, window));
		cand.flag = (items.isEmpty() ? 0 : IM_CONTEXT_FLAG_VISIABLE)
				| (page[window] > 0 ? IM_CONTEXT_FLAG_CAND_PRIOR_PAGEMARK : 0)
				| (page[window] < pages - 1 ? IM_CONTEXT_FLAG_CAND_SUCCEED_PAGEMARK : 0);
	}

	private static TreeMap<String, StringBuilder> dictionary() {
		if (dictionary == null) {
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
			TreeMap<String, StringBuilder> built = new TreeMap<>();
			for (char c = '\u4e00'; c <= '\u9fa5'; c++) {
				String[] readings;
				try {
					readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					throw new IllegalStateException(e);
				}
				if (readings == null)
					continue;
				for (String reading : new TreeSet<>(Arrays.asList(readings)))
					if (reading.matches("[a-z]+"))
						built.computeIfAbsent(reading, r -> new StringBuilder()).append(c);
			}
			dictionary = built;
		}
		return dictionary;
	}
}
