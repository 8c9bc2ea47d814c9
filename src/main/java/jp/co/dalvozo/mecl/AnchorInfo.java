/*
 * Holds an anchor target with a page number and offset read from the first two array elements.
 */
package jp.co.dalvozo.mecl;

public class AnchorInfo {

	private String target;
	private int pageNo;
	private int offset;
	public AnchorInfo(String target, int[] sizePosIndices){
			this.target = target;
			pageNo= sizePosIndices[0];
			offset= sizePosIndices[1];
	}
	public String getTarget(){
		return target;
	}
	public int getPageNo(){
		return pageNo;
	}
}
