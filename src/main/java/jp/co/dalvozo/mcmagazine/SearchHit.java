/*
 * A pair of MeCL text positions built by PageRenderer.findSearchResults; of the inherited
 * IntTriple fields, only start and end are set and read here.
 */
package jp.co.dalvozo.mcmagazine;

import jp.co.dalvozo.mecl.IntTriple;

/**
 * One full-text hit of the MeCL engine: the text positions where it starts and ends.
 */
class SearchHit extends IntTriple {

	SearchHit(int start, int end) {
		this.start = start;
		this.end = end;
	}

	int getStart() {
		return start;
	}

	int getEnd() {
		return end;
	}
}
