package jp.co.dalvozo.mcmagazine;

/**
 * Each event carries the selected words: a search in the issue, a web search or a dictionary
 * look-up.
 */
interface StatusListener {
    public void onWebSearch(String words);

    public void onSearchWords(String words);

    public void onDictionaryLookup(String words);
}
