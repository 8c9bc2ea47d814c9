package jp.co.dalvozo.mcmagazine;

import jp.co.dalvozo.mecl.AnchorInfo;

/**
 * Receives an anchor with a page number and a hyperlink flag, and returns a boolean.
 */
interface DecodeCallback {
    public boolean accept(AnchorInfo anchor, int page, boolean hyperlink);
}
