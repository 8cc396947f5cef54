/*
 * Holds composition state: text being composed, committed text, a caret position and a flag word.
 * setPresentType writes the caret field, and clear() resets all four and returns true.
 */
package zta4.serverII;

public class IMComp implements IMFlag
{
	public long dwPresentCaret;
	public long flag;
	public String	szCompBuffer,
					szCommitBuffer;
	public IMComp()
	{
		dwPresentCaret = 0;
		flag = 0;
		szCompBuffer = new String();
		szCommitBuffer = new String();
	}
	public void setFlag(long flag){ this.flag = flag; }
	public void setPresentType(long dwPresentCaret){this.dwPresentCaret = dwPresentCaret; }
	public boolean clear()
	{
		szCompBuffer = "";
		szCommitBuffer = "";
		dwPresentCaret = 0;
		flag = 0;
		return true;
	}
}
