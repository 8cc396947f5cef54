/*
 * Bundles two candidate holders, one composition holder and an int result. clear() calls each
 * holder's own clear() and zeroes the result, so the objects are reset in place rather than
 * replaced.
 */
package zta4.serverII;

public class IMContext
{
	public int ret;
	public IMCand cand1;
	public IMCand cand2;
	public IMComp comp;
	
	public IMContext()
	{
		cand1 = new IMCand();
		cand2 = new IMCand();
		comp = new IMComp();
	}
	/**
	 * The setters swap in a different object, so a later clear() resets whichever object is held
	 * at that time.
	 */
	public void setCand1( IMCand cand ){ cand1 = cand; }
	public void setCand2( IMCand cand ){ cand2 = cand; }
	public void setComp( IMComp comp ){ this.comp = comp; }
	public void setRet( int ret ){ this.ret = ret; }
	public boolean clear()
	{
		cand1.clear();
		cand2.clear();
		comp.clear();
		ret = 0;
		return true;
	}
}
