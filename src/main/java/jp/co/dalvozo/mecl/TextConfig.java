/*
 * Six String settings, each defaulting to empty, that MeCLController passes to the MeCL
 * constructor; updateConfig compares font families with equals, so a null font family there
 * throws.
 */
package jp.co.dalvozo.mecl;

public class TextConfig implements Cloneable {
	private String fontFamily = "";
	private String fontFile = "";
	private String fontStyle = "";
	private String textLanguage = "";
	private String dictionary = "";
	private String pathPrefix = "";

	public String getFontFamily() {
		return fontFamily;
	}
	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}
	public String getFontFile() {
		return fontFile;
	}
	public void setFontFile(String fontFile) {
		this.fontFile = fontFile;
	}
	public String getFontStyle() {
		return fontStyle;
	}
	public void setFontStyle(String fontStyle) {
		this.fontStyle = fontStyle;
	}
	public String getTextLanguage() {
		return textLanguage;
	}
	public void setTextLanguage(String textLanguage) {
		this.textLanguage = textLanguage;
	}
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException ex) {
			throw new InternalError(ex.toString());
		}
	}
	public String getDictionary() {
		return dictionary;
	}
	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
	}

	public String getPathPrefix() {
		return pathPrefix;
	}
	public void setPathPrefix(String pathPrefix) {
		this.pathPrefix = pathPrefix;
	}
}
