/*
 * Background thread that builds the bitmap for the owner's current load stage, then posts
 * PostLoadTask to the owner so the result is applied or deferred. Stage 2 decodes visible tiles or
 * composes a spread from tileNames, stage 1 composes one from imageNames, and stage 0 loads
 * nothing. A null result or zero decoded tiles sets suspended.
 */
package jp.co.dalvozo.mcmagazine;

/**
 * ビットマップ読み込みスレッド
 *
 */
class LoadThread extends Thread {
	/** オーナービュー */
	final PageViewer owner;
	
	/**
	 * コンストラクタ
	 * 
	 * @param owner オーナービュー
	 */
	LoadThread(PageViewer owner) {
		super();
		
		this.owner = owner;
	}
	
	/*
	 * (非 Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		if (owner.computeLoadStage() != 0) {
			// The stage is read again under PageViewer.lock because it may change between the
			// unlocked check and taking the lock.
			synchronized (PageViewer.lock) {
				final int stage = owner.computeLoadStage();
				
				if (!owner.released) {
					if (stage == 2) {
						if (owner.xmlRequested) {
							final int decodedTiles = (owner.tileLevels != null) 
								? owner.decodeVisibleTiles() : 0;

							// デコードされたビットマップがないか、デコードされたビットマップの数が 0 なら、今後の読み込みを抑止する。
							if (owner.tileBitmap == null || decodedTiles == 0)
								owner.suspended = true;
						} else {
							// The old bitmap is released and cleared before composing, so a failed
							// compose leaves the field null.
							owner.recycleIfUnused(owner.tileBitmap);
							owner.tileBitmap = null;
							
							try {
								owner.tileBitmap = MagazineLibrary
										.getInstance().composeSpread(owner.tileNames, 1.0f);
							} catch (OutOfMemoryError e) {
								if (owner.memoryListener != null)
									owner.memoryListener.onLowMemory();
							}
							
							// 今回の読み込みに失敗していたら、今後の読み込みを抑止する。
							if (owner.tileBitmap == null)
								owner.suspended = true;
						}
					} else if (stage == 1) {
						owner.recycleIfUnused(owner.fallbackBitmap);
						owner.fallbackBitmap = null;
						
						try {
							owner.fallbackBitmap = MagazineLibrary
									.getInstance().composeSpread(owner.imageNames, 1.0f);
						} catch (OutOfMemoryError e) {
							if (owner.memoryListener != null)
								owner.memoryListener.onLowMemory();
						}
						
						// 今回の読み込みに失敗していたら、今後の読み込みを抑止する。
						if (owner.fallbackBitmap == null)
							owner.suspended = true;
					}
				}
			}
		}
		
		owner.post(new PostLoadTask(this));
	}
}
