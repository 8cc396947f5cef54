/*
 * Holds one candidate list as a string plus a flag word; clear() empties both and always returns
 * true.
 */
package zta4.serverII;

public class IMCand implements IMFlag
{
	public long flag;
	public String candBuffer;
	public IMCand()
	{
		flag = 0;
		candBuffer = new String();
	}
	public void setFlag(long flag){ this.flag = flag; }
	public void setCandBuffer(String candBuffer){ this.candBuffer = candBuffer; }
	public boolean clear()
	{
		flag =  0;
		candBuffer = "";
		return true;
	}
}
