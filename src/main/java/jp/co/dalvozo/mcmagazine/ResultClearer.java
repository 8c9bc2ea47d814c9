/*
 * Sets owner.view.task to null on any result, success or error code.
 */
package jp.co.dalvozo.mcmagazine;

class ResultClearer implements ResultListener {
	
	final PageLoader owner;

	ResultClearer(PageLoader owner) {
		this.owner = owner;
	}

	public void onResult(Integer result) {
		owner.view.task = null;
	}
}
