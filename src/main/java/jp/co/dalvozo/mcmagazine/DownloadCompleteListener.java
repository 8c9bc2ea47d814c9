package jp.co.dalvozo.mcmagazine;

class DownloadCompleteListener implements SearchListener {
	final PageView owner;

	/**
	 * ダウンロード完了のコールバックを処理するクラスのインスタンスを生成します。
	 * @param view ページビュー
	 */
	DownloadCompleteListener(PageView view) {
		super();

		owner = view;
	}

	@Override
	public void onDownloadFinished(String name, int priority, int result) {
		boolean needsReload = false;
		// Only a callback with result 0 marks tiles visible; other results are ignored.
		if (result == 0) {
			// ダウンロードが完了したタイルを表示対象にする
			if (owner.tileSet != null) {
				Block[] blocks = owner.tileSet.getBlocks();
				// The labelled break stops at the first tile whose label equals name, across
				// all blocks; later duplicates stay hidden.
				tiles: if (blocks != null) {
					for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
						Tile[] tiles = blocks[blockIndex].getTiles();
						if (tiles == null) {
							continue;
						}

						for (int tileIndex = 0; tileIndex < tiles.length; tileIndex++) {
							Tile tile = tiles[tileIndex];
							// name must not be null, since equals is called on it.
							if (name.equals(tile.getLabel())) {
								tile.setVisible(true);
								needsReload = true;
								break tiles;
							}
						}
					}
				}
			}
			if (needsReload) {
				owner.reloadPending = false;
				owner.startLoad();
			}
		}
	}
}
