package jp.co.dalvozo.mcmagazine;

class DownloadCompleteListener implements DownloadListener {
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
	public void onDownloadFinished(String identifier, int totalCount, int completedCount) {
		boolean needsReload = false;
		// Only a callback with completedCount 0 marks tiles visible; other counts are ignored.
		if (completedCount == 0) {
			// ダウンロードが完了したタイルを表示対象にする
			if (owner.tileSet != null) {
				Block[] blocks = owner.tileSet.getBlocks();
				// The labelled break stops at the first tile whose label equals identifier, across
				// all blocks; later duplicates stay hidden.
				tiles: if (blocks != null) {
					for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
						Tile[] tiles = blocks[blockIndex].getTiles();
						if (tiles == null) {
							continue;
						}

						for (int tileIndex = 0; tileIndex < tiles.length; tileIndex++) {
							Tile tile = tiles[tileIndex];
							// identifier must not be null, since equals is called on it.
							if (identifier.equals(tile.getLabel())) {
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
