package jp.co.dalvozo.mcmagazine;

import java.util.ArrayList;

interface ListingCallback {
    public void onStart();

    public boolean onEntry(String path, ArrayList<String> files,
        boolean recursive);
}
