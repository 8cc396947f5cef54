/*
 * Integer constants shared by the input-method classes: event-type bits, window types, key codes
 * grouped by the window that receives them, keyboard panel and layout ids, input-method ids and
 * context flag bits. IMCand and IMComp implement this interface, so they can use these names
 * without qualifying them. Key codes from different groups reuse the same numbers, for example 53
 * is both IM_VK_SELECT and IM_COMP_LK_LEFT, so a code only has meaning together with the group it
 * is read against. Window types 0 to 3 are plain ordinals rather than bits, and the input-method
 * ids 1, 2, 10 and 20 are not contiguous.
 */
package zta4.serverII;

public interface IMFlag
{
	
/**
 * Event types are single bits, so they can be OR'd into one mask and tested with &: IM_EVENT_KEY |
 * IM_EVENT_SELECT is 0x5, and 0x5 & IM_EVENT_DELETE is 0.
 */
public static final int
	IM_EVENT_KEY									= 0x1,
	IM_EVENT_DELETE 								= 0x2,
	IM_EVENT_SELECT									= 0x4;

// window type
public static final int
	IM_WINDOW_TYPE_IDLE								= 0,
	IM_WINDOW_TYPE_COMP								= 1,
	IM_WINDOW_TYPE_CAND1							= 2,
	IM_WINDOW_TYPE_CAND2							= 3;					

// virtual key in windows
// when display digital keyboard panel , the reaction of keyboard
// when display qwerty keyboard panel , the reaction of keyboard
public static final int
	IM_VK_0											= 1,	 
	IM_VK_1											= 2,
	IM_VK_2											= 3,
	IM_VK_3											= 4,  
	IM_VK_4											= 5,   
	IM_VK_5											= 6,   
	IM_VK_6											= 7,  
	IM_VK_7											= 8,   
	IM_VK_8											= 9,   
	IM_VK_9											= 10,   
	IM_VK_A											= 11,    
	IM_VK_B											= 12,
	IM_VK_C											= 13,
	IM_VK_D											= 14,
	IM_VK_E											= 15,
	IM_VK_F											= 16,  
	IM_VK_G											= 17, 
	IM_VK_H											= 18, 
	IM_VK_I											= 19,
	IM_VK_J											= 20,
	IM_VK_K											= 21,
	IM_VK_L											= 22,
	IM_VK_M											= 23,
	IM_VK_N											= 24,
	IM_VK_O											= 25,
	IM_VK_P											= 26,
	IM_VK_Q											= 27,
	IM_VK_R											= 28,
	IM_VK_S											= 29,
	IM_VK_T											= 30,
	IM_VK_U											= 31,
	IM_VK_V											= 32,
	IM_VK_W											= 33,
	IM_VK_X											= 34,
	IM_VK_Y											= 35,
	IM_VK_Z											= 36,
	IM_VK_SELECT									= 53,
	IM_VK_LEFT										= 54,
	IM_VK_UP										= 55,
	IM_VK_RIGHT										= 56,
	IM_VK_DOWN										= 57,
	IM_VK_RETURN									= 58,
	IM_VK_BACKSPACE									= 59,
	IM_VK_SPLIT										= 62;
	
// virtual key in Pre-IME
public static final int
	IM_IDLE_LK_SYMBOL								= 52;

// virtual key in Composition window
public static final int
	IM_COMP_LK_LEFT									= 53,
	IM_COMP_LK_UP									= 54,
	IM_COMP_LK_RIGHT								= 55,
	IM_COMP_LK_DOWN									= 56,
	IM_COMP_LK_SELECT								= 57,
	IM_COMP_LK_BACKSPACE							= 58,
	IM_COMP_LK_DELETE								= 59,
	IM_COMP_LK_SPLIT								= 60,
	IM_COMP_LK_SUBMIT								= 61,
	IM_COMP_LK_ACTIVE_CAND1							= 62,
	IM_COMP_LK_ACTIVE_CAND2							= 63;

// virtual key in Candidate window 1
public static final int	
	IM_CAND1_LK_PREV_PAGE							= 75,
	IM_CAND1_LK_NEXT_PAGE							= 76,
	IM_CAND1_LK_PREV_ITEM							= 77,
	IM_CAND1_LK_NEXT_ITEM							= 78,
	IM_CAND1_LK_SELECT								= 79,
	IM_CAND1_LK_SUBMIT								= 80,
	IM_CAND1_LK_BACKSPACE							= 81,
	IM_CAND1_LK_DELETE								= 82,
	IM_CAND1_LK_ACTIVE_COMP							= 83,
	IM_CAND1_LK_ACTIVE_CAND2								= 84;

// virtual key in Candidate window 2
public static final int	
	IM_CAND2_LK_PREV_PAGE							= 94,
	IM_CAND2_LK_NEXT_PAGE							= 95,
	IM_CAND2_LK_PREV_ITEM							= 96,
	IM_CAND2_LK_NEXT_ITEM							= 97,						
	IM_CAND2_LK_SELECT								= 98,
	IM_CAND2_LK_BACKSPACE							= 99,
	IM_CAND2_LK_DELETE								= 100,
	IM_CAND2_LK_ACTIVE_COMP							= 101,
	IM_CAND2_LK_ACTIVE_CAND1							= 102;

// windows keyboard panel
public static final int	
	IM_KEYBOARD_PANEL_DIGITAL							= 0,
	IM_KEYBOARD_PANEL_QWERTY								= 2;

// windows keyboard layout
public static final int	
	IM_SOFT_INPUT_PANEL_DIGITAL									= 3,
	IM_SOFT_INPUT_PANEL_QWERTY								= 4;
/**
 * IM_LK codes run 1 to 11 for the digits 0 to 10, so the letters start at 12: IM_LK_A is 12 where
 * IM_VK_A is 11, and each letter here is one above its IM_VK counterpart, up to IM_LK_Z at 37.
 */
public static final int
	IM_LK_0												= 1,	 
	IM_LK_1												= 2,
	IM_LK_2												= 3,
	IM_LK_3												= 4,  
	IM_LK_4												= 5,   
	IM_LK_5												= 6,   
	IM_LK_6												= 7,  
	IM_LK_7												= 8,   
	IM_LK_8												= 9,   
	IM_LK_9												= 10,   
	IM_LK_10											= 11,
	IM_LK_A												= 12,    
	IM_LK_B												= 13,
	IM_LK_C												= 14,
	IM_LK_D												= 15,
	IM_LK_E												= 16,
	IM_LK_F												= 17,  
	IM_LK_G												= 18, 
	IM_LK_H												= 19, 
	IM_LK_I												= 20,
	IM_LK_J												= 21,
	IM_LK_K												= 22,
	IM_LK_L												= 23,
	IM_LK_M												= 24,
	IM_LK_N												= 25,
	IM_LK_O												= 26,
	IM_LK_P												= 27,
	IM_LK_Q												= 28,
	IM_LK_R												= 29,
	IM_LK_S												= 30,
	IM_LK_T												= 31,
	IM_LK_U												= 32,
	IM_LK_V												= 33,
	IM_LK_W												= 34,
	IM_LK_X												= 35,
	IM_LK_Y												= 36,
	IM_LK_Z												= 37;

// input method 
public static final int	
	IM_ABC											= 20,
	IM_PINYIN											= 1,
	IM_STROKE											= 2,
	IM_ENGLISH								= 10;

/**
 * Context flags are bit masks combined with OR, and the value 4 is not assigned, so ACTIVE starts
 * at bit 3. For example IM_CONTEXT_FLAG_CAND_LABEL | IM_CONTEXT_FLAG_ACTIVE gives 9, and 9 &
 * IM_CONTEXT_FLAG_VISIABLE is 0.
 */
public static final int	
	IM_CONTEXT_FLAG_CAND_LABEL							= 1,
	IM_CONTEXT_FLAG_CAND_HOTSPOT						= 2,
	IM_CONTEXT_FLAG_ACTIVE								= 1 << 3,
	IM_CONTEXT_FLAG_VISIABLE							= 1 << 4,
	IM_CONTEXT_FLAG_CAND_PRIOR_PAGEMARK 				= 1 << 5,
	IM_CONTEXT_FLAG_CAND_SUCCEED_PAGEMARK 				= 1 << 6;
}
