package jp.co.dalvozo.mcmagazine;

import java.util.ArrayList;

interface FloatWindowListener {
    public void onWindowTap();

    public boolean onPagesLoaded(String bookId, ArrayList<String> pageIds,
        boolean changePage);
}
