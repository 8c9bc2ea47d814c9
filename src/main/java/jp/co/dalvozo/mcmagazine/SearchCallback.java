package jp.co.dalvozo.mcmagazine;

/**
 * 検索コールバック
 *
 */
class SearchCallback implements DownloadListener {
	/** オーナービュー */
	final PageViewer owner;
	
	/**
	 * コンストラクタ
	 *
	 * @param owner オーナービュー
	 */
	SearchCallback(PageViewer owner) {
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.co.dalvozo.mcmagazine.DownloadListener#onDownloadFinished(java.lang.String, int, int)
	 */
	public void onDownloadFinished(String label, int offset, int status) {
		boolean tilesFound = false;
		
		// Only status 0 is handled; any other status changes nothing.
		if (status == 0) {
			if (owner.tileLevels != null) {
				Block[] blocks = owner.tileLevels.getBlocks();
				if (blocks != null) {
					for (int i = 0; i < blocks.length; i++) {
						Tile[] tiles = blocks[i].getTiles();
						if (tiles != null) {
							for (int i2 = 0; i2 < tiles.length; i2++) {
								Tile tile = tiles[i2];
								// Only the first tile with a matching label, across all blocks, is
								// made visible. A null label throws here once a tile is reached.
								if (label.equals(tile.getLabel())) {
									tile.setVisible(true);
									tilesFound = true;
									break;
								}
							}
						}
						if (tilesFound)
							break;
					}
				}
			}
			
			if (tilesFound) {
				// Clears the suspension that a failed load set, so that loading resumes.
				owner.suspended = false;
				owner.requestTileLoad();
			}
		}
	}
}
