package jp.co.dalvozo.mecl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileNotFoundException;
import java.security.InvalidKeyException;

/**
 * Process-wide singleton around a single MeCL engine. Until initialize creates the engine, and
 * again after close, most methods return -1, 0, "", null or do nothing. Settings also stays null
 * until then, so updateConfig relies on initialize having run first, and openFile calls it only
 * while the engine is there.
 */
public class MeCLController{
	private MeCL meCL = null;
	private Settings settings = null;
	private TextConfig config = null;
	private Direction renderDir = null;
	private Direction lastDir = null;
	private static MeCLController instance;

	private MeCLController() {
		this.config = new TextConfig();
		this.renderDir = new Direction();
		this.lastDir = new Direction();
	}

	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized MeCLController getInstance() {
		if (instance == null) {
			instance = new MeCLController();
		}
		return instance;
	}

	/**
	 * TextConfigを現在の表記設定にする。
	 * @param config 新しい表記設定
	 */
	private void applyConfig(TextConfig config) {
		// Both snapshots take columnGap and rubyOffset from Settings here. renderDir is refreshed
		// only here; later calls compare against it.
		this.config = config;
		syncRenderDir();
		syncLastDir();
	}

	/**
	 * 文書に新しい設定を適用する。
	 * @param newConfig 新しいConfig
	 * @return 再レイアウトが必要ならfalse
	 */
	private boolean updateConfig(TextConfig newConfig) {
		// Only a font family change asks the engine for override values. conf[0] goes to columnGap
		// and conf[1] to rubyOffset. The config field is not replaced here, so the comparison is
		// always made against the config given to applyConfig.
		boolean success = true;
		if (!newConfig.getFontFamily().equals(config.getFontFamily())) {
			int[] conf = meCL.getViewerOverrideValue(newConfig.getFontFamily(),
					newConfig.getFontFile());
			if (lastDir.getDirection() != conf[0]) {
				settings.setColumnGap(conf[0]);
				success = false;
			}
			if (lastDir.getRuby() != conf[1]) {
				settings.setRubyOffset(conf[1]);
				success = false;
			}
			// Refreshed after any change so that the next call compares against the values just
			// written.
			syncLastDir();
		} else {
			// Same family: restores the values captured at applyConfig if Settings has drifted
			// from them.
			if (lastDir.getDirection() != renderDir.getDirection()) {
				settings.setColumnGap(renderDir.getDirection());
				success = false;
			}
			if (lastDir.getRuby() != renderDir.getRuby()) {
				settings.setRubyOffset(renderDir.getRuby());
				success = false;
			}
			syncLastDir();
		}
		return success;
	}

	/**
	 * 表示領域のサイズを更新する
	 */
	private void updateAreaSize(int width, int height) {
		// Forwards the area size to the engine. Before initialize this does nothing.
		if(!this.isReady()){
			return;
		}
		meCL.updateAreaSize(width, height);
	}

	private boolean isReady() {
		return meCL != null;
	}

	private void syncSettings() {
		if (isReady()) {
			this.meCL.setBookform(this.settings);
		}
	}

	private void syncRenderDir() {
		renderDir.setDirection(settings.getColumnGap());
		renderDir.setRuby(settings.getRubyOffset());
	}

	private void syncLastDir() {
		lastDir.setDirection(settings.getColumnGap());
		lastDir.setRuby(settings.getRubyOffset());
	}

	/**
	 * レイアウトの確認
	 */
	public int queryLayout(int minWidth, int minHeight, int maxWidth, int maxHeight, int offset, int[] size){
		int result = -1;

		if(!this.isReady()){
			return -1;
		}

		result = meCL.sizeThatFits(minWidth, minHeight, maxWidth, maxHeight, offset, size);

		return result;
	}

	/**
	 * フォントファイルのデコード
	 */
	public int decodeFontFile(String fontFile, String outPath, int offset) {
		return MeCL.decodeFileToFile(fontFile, outPath, offset);

	}

	/**
	 * 全文検索を行う
	 */
	public int searchFullText(String searchStr, int[] options, int[] positions) {
		int ret = 0;
		if(!this.isReady()){
			return ret;
		}
		ret = meCL.searchFullText(searchStr, options, positions);
		return ret;
	}

	/**
	 * 対象のコンテンツの文字列の位置指定で
	 * 文字列を切り出す
	 */
	public String getText(int pos_begin, int pos_end){
		if(!this.isReady()){
			return "";
		}
		return meCL.getTextRangeStr(pos_begin, pos_end - pos_begin);
	}

	/**
	 * フォントサイズを指定して、
	 * テキストの文字サイズを調整する
	 * @param font_size
	 */
	public void setFontSize(int font_size){
		if(!this.isReady()){
			return;
		}
		// Multiplied by 10 before conversion: 13 becomes 130 and then 45861. syncSettings then
		// resends the whole settings array, not just the font size.
		settings.setFontSize(font_size*10);
		syncSettings();
	}

	/**
	 * ライン情報の描画
	 */
	public void drawLines(Canvas canvas, ContentTable content){
		// Stops at the first null line; a new Paint is created for every line.
		for(int i = 0; i< content.getLineCount(); i++){
			if(content.getLine(i)==null){
				break;
			}
			if(content.getLine(i)==null){
				break;
			}
			Paint paint = new Paint();
			paint.setColor(content.getLine(i).getColor());

			canvas.drawLine(content.getLine(i).getStartX(), content.getLine(i).getStartY(), content.getLine(i).getEndX(), content.getLine(i).getEndY(), paint);
		}
	}

	/**
	 * コンテンツの読み込み
	 *
	 * @param pathName
	 * @return 失敗でfalse 返す
	 */
	public boolean loadFile(String pathName){
		boolean flg = false;
		if(!this.isReady()){
			return false;
		}

		// コンテンツの読み込み
		try {
			// Only FileNotFoundException is turned into false; any other exception propagates to
			// the caller.
			meCL.setTargetContent(pathName);
			flg = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return flg;
	}

	/**
	 * @throws InvalidKeyException
	 * @return 成功でtrue返す
	 */
	public boolean initialize(String pathPrefix, int pageWidth, int pageHeight, int direction, int dpi, TextConfig config) throws InvalidKeyException {
		boolean ret = false;

		// 組体の定義値を呼び出す
		try {
			// Order matters. Settings reads its values from the constructed engine, initDocument
			// runs, then syncSettings writes them back. applyConfig comes last because the
			// snapshots read Settings. If an exception is caught after the constructor has run,
			// meCL is cleared again, so isReady reports false as false is returned.
			meCL = new MeCL(pathPrefix, null, pageWidth, pageHeight, direction, dpi,
					null, config.getFontFamily(), config.getFontFile(),
					config.getFontStyle(), config.getTextLanguage(), config.getDictionary(),
					config.getPathPrefix());
			settings = new Settings(meCL);
			meCL.initializeDoc(pageWidth, pageHeight, direction);
			syncSettings();
			applyConfig(config);

			ret=true;

		} catch (IllegalStateException e) {
			e.printStackTrace();
			meCL = null;
		}

		return ret;
	}

	/**
	 * コンテンツのオープン
	 *
	 * @param path コンテンツのパス
	 * @return true
	 */
	public boolean openFile(String path, int canvas_width, int canvas_height, TextConfig config){

		// Settings are pushed only when updateConfig changed them, and always before the content
		// is loaded and the area size is set; without an engine all three do nothing. The loadFile
		// result is not checked, so this returns true either way.
		if (this.isReady() && !updateConfig(config)) {
			syncSettings();
		}

		loadFile(path);
		updateAreaSize(canvas_width, canvas_height);

		return true;
	}
	/**
	 * 暗号化されたファイルの内容を取得する
	 *
	 * @return ファイルの内容
	 */
	public byte[] readEncryptedFile(String filePath, int cryptMode){
		return MeCL.getEncryptFileBytes(filePath, cryptMode);
	}

	/**
	 * テキストのレクトを取得
	 */
	public Rect[] getCharRects(int startX, int startY, int endX ,int endY, String[] text, int[] positions){
		Rect[] rects = null;
		if(!this.isReady()){
			return rects;
		}
		return meCL.getDisplayRange(startX, startY, endX ,endY, text, positions);
	}

	/**
	 * フォント名をUidの形式に変換する
	 */
	public String encodeMCMagazineUID(String moaId){
		return MeCL.encodeMCMagazineUID(moaId);

	}

	/**
	 * 文字情報の取得
	 *
	 * @return AnchorInfo
	 */
	public AnchorInfo getCharInfo(int sheetNo, int anchorIndex){
		if(!this.isReady()){
			return null;
		}
		return this.meCL.getAnchorInfo(sheetNo, anchorIndex);
	}

	/**
	 * 対象文書に対する組版番号を指定
	 * その番号における情報の抽出
	 */
	public ContentTable getLayout(int sheetNo){
		ContentTable page = null;
		if(!this.isReady()){
			return page;
		}
		try {
			// An IllegalStateException from the engine yields null, the same result as before
			// initialize.
			page = meCL.compositionBySheetNo(sheetNo);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * 再描画の実行
	 */
	public void redraw(){
		// Resends a fixed 100 x 100 area size.
		updateAreaSize(100 , 100);
	}

	/**
	 * RectInfoの描画
	 */
	public void drawRects(Canvas canvas, ContentTable content){
		for(int i = 0; i< content.getGlyphCount(); i++){
			if(content.getGlyph(i)==null){
				break;
			}
			if(content.getGlyph(i)==null){
				break;
			}
			Paint paint = new Paint();
			paint.setColor(content.getGlyph(i).getColor());
			paint.setStyle(Paint.Style.STROKE);

			canvas.drawRect(content.getGlyph(i).getLeft(), content.getGlyph(i).getTop(), content.getGlyph(i).getRight(), content.getGlyph(i).getBottom(), paint);
		}
	}

	/**
	 * 描画ページ情報を取得する。
	 * @param pageNo ページ番号
	 * @return ページ情報
	 */
	public ContentTable getPage(int pageNo){
		ContentTable page = null;
		if(!this.isReady()){
			return page;
		}

		try {
			page = meCL.compositionByTextNo(pageNo);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return page;
	}

	/**
	 * テキストコンテンツの削除
	 */
	public void close(){
		if(!this.isReady()){
			return;
		}
		// 組版情報の開放
		meCL.release();

		// メモリの開放
		MeCL.finalizeClass();
		meCL = null;

	}

	/**
	 * レイアウト情報の描画
	 */
	public void drawDebugLayout(Canvas canvas, ContentTable data){
		// Page bounds are drawn in blue with the default fill style. Lines reuse the same Paint
		// with only the color changed. Each box resets the Paint first, so the stroke style never
		// carries over to the line drawing.
		for(int i = 0; i< data.getPageCount(); i++){
			if(data.getPage(i)==null){
				break;
			}
			if(data.getPage(i)==null){
				break;
			}
			Paint paint = new Paint();
			paint.setColor(Color.BLUE);
			canvas.drawRect(
						data.getPage(i).getBounds().left ,
						data.getPage(i).getBounds().top ,
						data.getPage(i).getBounds().left + data.getPage(i).getBounds().width(),
						data.getPage(i).getBounds().top + data.getPage(i).getBounds().height(),
						paint);
			for(int j = 0; j< data.getPage(i).getLineCount(); j++){
				if(data.getPage(i).getLine(j)==null){
					break;
				}
				if(data.getPage(i).getLine(j)==null){
					break;
				}
				paint.setColor(data.getPage(i).getLine(j).getColor());
				canvas.drawLine(data.getPage(i).getLine(j).getStartX(),data.getPage(i).getLine(j).getStartY(),data.getPage(i).getLine(j).getEndX(),data.getPage(i).getLine(j).getEndY(),paint);
			}
			for(int j = 0; j< data.getPage(i).getBoxCount(); j++){
				if(data.getPage(i).getBox(j)==null){
					break;
				}
				if(data.getPage(i).getBox(j)==null){
					break;
				}
				paint.reset();
				paint.setColor(data.getPage(i).getBox(j).getColor());
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(data.getPage(i).getBox(j).getLeft(), data.getPage(i).getBox(j).getTop(), data.getPage(i).getBox(j).getRight(), data.getPage(i).getBox(j).getBottom(), paint);

			}
		}
	}

	/**
	 * ページ数の取得
	 */
	public int getPageCount(){
		int page_count = 0;
		if(!this.isReady()){
			return page_count;
		}
		page_count = meCL.getSheetCount();
		return page_count;
	}

	/**
	 * Each image is scaled from its full source size into its bounds, and the bitmap is recycled
	 * right after drawing. An item without image data, or whose data does not decode, is drawn as a
	 * red outline instead.
	 */
	public void drawImages(Canvas canvas, ContentTable data){
		for(int i = 0; i< data.getLinkCount(); i++){
			if(data.getLink(i)==null){
				break;
			}
			if(data.getLink(i)==null){
				break;
			}
			BitmapItem bitmap = data.getLink(i);
			Rect rect = bitmap.getBounds();
			byte[] bytes = bitmap.getImageData();
			Bitmap src = (bytes != null) ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;

			if (src != null) {
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				canvas.drawBitmap(
						src,
						new Rect(0, 0, src.getWidth(), src.getHeight()), rect, paint);
				src.recycle();
			} else {
				Paint paint = new Paint();
				paint.setColor(Color.RED);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(rect, paint);
			}
		}
	}

	/**
	 * Returns columnGap as of the last snapshot, not the live value held in Settings.
	 */
	public int getDirection() {
		return lastDir.getDirection();
	}
}
