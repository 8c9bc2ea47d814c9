package jp.co.dalvozo.mcmagazine;

/**
 * 検索コールバック
 *
 */
class SearchCallback implements SearchListener {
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
	 * @see jp.co.dalvozo.mcmagazine.SearchListener#onDownloadFinished(java.lang.String, int, int)
	 */
	public void onDownloadFinished(String name, int priority, int result) {
		boolean tilesFound = false;
		
		// Only result 0 is handled; any other result changes nothing.
		if (result == 0) {
			if (owner.tileLevels != null) {
				Block[] blocks = owner.tileLevels.getBlocks();
				if (blocks != null) {
					for (int blockIndex = 0; blockIndex < blocks.length; blockIndex++) {
						Tile[] tiles = blocks[blockIndex].getTiles();
						if (tiles != null) {
							for (int tileIndex = 0; tileIndex < tiles.length; tileIndex++) {
								Tile tile = tiles[tileIndex];
								// Only the first tile with a matching label, across all blocks, is
								// made visible. A null name throws here once a tile is reached.
								if (name.equals(tile.getLabel())) {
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
