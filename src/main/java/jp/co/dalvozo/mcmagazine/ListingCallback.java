package jp.co.dalvozo.mcmagazine;

import java.util.ArrayList;

interface ListingCallback {
    public void onStart();

    /**
     * Raw ArrayList: its elements are untyped, so implementations must cast them.
     */
    public boolean onEntry(String path, ArrayList files,
        boolean recursive);
}
