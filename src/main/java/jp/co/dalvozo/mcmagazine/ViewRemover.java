/*
 * Removes host's indicator view from host and clears the indicator field.
 */
package jp.co.dalvozo.mcmagazine;

class ViewRemover implements Runnable {

	final LocalPageView host;
	
	ViewRemover(LocalPageView host) {
		this.host = host;
	}
	
	public void run() {
		host.removeView(host.indicator);
		host.indicator = null;
	}
};
