/*
 * Two raw-resource IDs, both assigned in the static block.
 */
package jp.co.dalvozo.mcmagazine;

public final class RawRes {
	public static final int bp_help;
	public static final int mrsw_help;

	static {
		bp_help = 0x7f050000;
		mrsw_help = 0x7f050001;
	}
}
