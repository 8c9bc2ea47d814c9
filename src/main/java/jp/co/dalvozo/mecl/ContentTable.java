/*
 * Builds a read-only snapshot of one sheet's layout from counts and codes the caller passes in,
 * then fills each object list by asking the engine to write flat int records into a buffer and
 * slicing the records into Line, Box, ArgbColor, Page, BitmapItem and NameEntry objects. Nothing
 * is loaded unless the error code is 0. The constructor fills pages, then lines, glyphs, blocks,
 * links and names. Getters return counts, codes and items by index.
 */
package jp.co.dalvozo.mecl;

public class ContentTable
{
	/**
	 * Kept for upload and also handed to every Page and BitmapItem built here.
	 */
	private MeCL		engine = null;
	private int			sheetNo = -1;
	private int			startTextNo = -1;
	private int			endTextNo = -1;
	private int			fourth_code = -1;
	private int			fifth_code = -1;
	private int			flags = 0;
	/**
	 * nline comes from params and stays set even when the engine read fails and lines stays null,
	 * so getLineCount can be nonzero while getLine returns null.
	 */
	private Line		[]lines;
	private int			nline;
	private Box			[]glyphs;
	private int			nglyph;
	private ArgbColor	[]blocks;
	private int			nblock;
	private Page		[]pages;
	private int			npage;
	private BitmapItem	[]links;
	private int			nlink;
	private NameEntry	[]nameEntries;
	private int			nameCount;
	private String		strings[];
	private int			errCode;
	
	public int getSheetNo()
	{
		return sheetNo;
	}
	
	/**
	 * In a table built with a nonzero error code the count is 0, so every index gives null; so does
	 * a table whose read did not return 0.
	 */
	public Line getLine(int index)
	{
		if (index < nline && lines != null) {
			return lines[index];
		} else {
			return null;
		}
	}
	
	/**
	 * Passes the caller's handles straight to the engine; this table keeps no record of the
	 * upload.
	 */
	public void upload(int[] image_handles)
	{
		engine.rasterizeChar(1, image_handles, null, false);
	}
	
	public int getStartTextNo()
	{
		return startTextNo;
	}
	
	/**
	 * Same rule as getLine: index at or past nglyph, or glyphs never built, gives null.
	 */
	public Box getGlyph(int index)
	{
		if (index < nglyph && glyphs != null) {
			return glyphs[index];
		} else {
			return null;
		}
	}
	
	public int getEndTextNo()
	{
		return endTextNo;
	}
	
	public Page getPage(int index)
	{
		if (index < npage && pages != null) {
			return pages[index];
		} else {
			return null;
		}
	}
	
	public int getLineCount()
	{
		return nline;
	}
	
	public BitmapItem getLink(int index)
	{
		if (index < nlink && links != null) {
			return links[index];
		} else {
			return null;
		}
	}
	
	public int getGlyphCount()
	{
		return nglyph;
	}
	
	public int getPageCount()
	{
		return npage;
	}
	
	public int getLinkCount()
	{
		return nlink;
	}
	
	/**
	 * params is read from index 1 to 12, and index 0 is not used here. With a nonzero error code
	 * every count stays 0 and every code stays -1.
	 */
	public ContentTable(MeCL engine, int[] params, int errCode)
	{
		this.engine = engine;
		this.errCode = errCode;
		int result;
		
		// the tables are only loaded with error code 0
		if (this.errCode != 0)
			return;
		
		// Indexes 1 to 6 are the six counts in the order lines, glyphs, blocks, pages, links,
		// names; 7 to 12 are the sheet, text range, two codes and flags.
		nline   = params[1];
		nglyph  = params[2];
		nblock  = params[3];
		npage   = params[4];
		nlink   = params[5];
		nameCount = params[6];
		sheetNo     = params[7];
		startTextNo = params[8];
		endTextNo   = params[9];
		fourth_code = params[10];
		fifth_code  = params[11];
		flags       = params[12];
		
		// Each section sizes its buffer as count times that record's width, e.g. 3 pages give 3 *
		// 14 = 42 ints; a nonzero engine result skips the build, so that array stays null.
		if (npage != 0) {
			int[] page_params = new int[npage * 14];
			if (page_params != null) {
				result = engine.createWPageInfo(page_params);
				if (result == 0) {
					buildPages(page_params);
				}
			}
		}
	    // Line records are 7 ints wide, matching recordSize in buildLines.
	    if (nline != 0) {
	        int[] line_params = new int[nline * 7];
	        if (line_params != null) {
	            result = engine.createLineInfo(1, line_params);
	            if (result == 0) {
	                buildLines(line_params);
	            }
	        }
	    }
	    if (nglyph != 0) {
	        int[] glyph_params = new int[nglyph * 8];
	        if (glyph_params != null) {
	            result = engine.createRectInfo(1, glyph_params);
	            if (result == 0) {
	                buildGlyphs(glyph_params);
	            }
	        }
	    }
	    if (nblock != 0) {
	        int[] block_params = new int[nblock * 7];
	        if (block_params != null) {
	            result = engine.createBgInfo(1, block_params);
	            if (result == 0) {
	                buildBlocks(block_params);
	            }
	        }
	    }
	    // Link records hold only 4 geometry ints; each file name is fetched separately in
	    // buildLinks.
	    if (nlink != 0) {
	        int[] link_params = new int[nlink * 4];
	        if (link_params != null) {
	            result = engine.createGaijiInfo(1, link_params);
	            if (result == 0) {
	                buildLinks(link_params);
	            }
	        }
	    }
	    // One int per name entry; the two strings come from the engine by index in buildNames.
	    if (nameCount != 0) {
	        int[] name_params = new int[nameCount * 1];
	        if (name_params != null) {
	            result = engine.createImgInfo(name_params);
	            if (result == 0) {
	                buildNames(name_params);
	            }
	        }
	    }
	}
	
	private boolean buildLines(int[] array)
	{
		final int recordSize = 7;
		
		if (array == null) {
			lines = null;
			return true;
		} else if (nline == 0) {
			lines = null;
			return true;
		}
		lines = new Line[nline];
		if (lines == null) {
			return false;
		}
		
		// x advances by the record width, and the record's fields follow it in order.
		for (int i = 0, x = 0; i < nline; i++, x += recordSize) {
			int line_info = array[x];
			int line_top = array[x + 1];
			int line_left = array[x + 2];
			int line_width = array[x + 3];
			int line_height = array[x + 4];
			int ascent = array[x + 5];
			int descent = array[x + 6];
			lines[i] = new Line(line_info, line_top, line_left, line_width, line_height, ascent, descent);
			if (lines[i] == null) {
				return false;
			}
		}
		return true;
	}
	
	private boolean buildGlyphs(int[] array)
	{
		final int recordSize = 8;
		
		// Cleared before the checks, so a null buffer or zero count leaves no stale table behind.
		glyphs = null;
		if (array == null) {
			return true;
		} else if (nglyph == 0) {
			return true;
		}
		glyphs = new Box[nglyph];
		if (glyphs == null) {
			return false;
		}
		
		// With 8 ints per record, glyph 2 starts at array[16] and its source ends at array[23].
		for (int i = 0, x = 0; i < nglyph; i++, x+= recordSize) {
			int glyph_page_number = array[x];
			int glyph_line_number = array[x + 1];
			int glyph_attribute = array[x + 2];
			int glyph_top = array[x + 3];
			int glyph_left = array[x + 4];
			int glyph_width = array[x + 5];
			int glyph_height = array[x + 6];
			int glyph_source = array[x + 7];
			glyphs[i] = new Box(glyph_page_number, glyph_line_number, glyph_attribute, glyph_top, glyph_left, glyph_width, glyph_height, glyph_source);
			if (glyphs[i] == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Blocks read left before top, the reverse of the order used for lines and glyphs.
	 */
	private boolean buildBlocks(int[] array)
	{
		final int recordSize = 7;
		
		blocks = null;
		if (array == null) {
			return true;
		} else
		if (nblock == 0) {
			return true;
		}
		blocks = new ArgbColor[nblock];
		if (blocks == null) {
			return false;
		}
		
		for (int i = 0, x = 0; i < nblock; i++, x += recordSize) {
			// Block records begin with a page number, so a block carries its page index rather
			// than being stored per page.
			int block_page_number = array[x];
			int block_left = array[x + 1];
			int block_top = array[x + 2];
			int block_width = array[x + 3];
			int block_height = array[x + 4];
			int block_color = array[x + 5];
			int block_target = array[x + 6];
			blocks[i] = new ArgbColor(block_page_number, block_left, block_top, block_width, block_height, block_color, block_target);
			if (blocks[i] == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each page takes 14 ints plus two file names the engine looks up by the same page index i.
	 */
	private boolean buildPages(int[] array)
	{
		// Pages are built only with error code 0; any other code returns false and leaves the table
		// untouched.
		if (this.errCode != 0) {
			return false;
		}
		final int recordSize = 14;
		
		pages = null;
		if (array == null) {
			return true;
		} else
		if (npage == 0) {
			return true;
		}
		pages = new Page[npage];
		if (pages == null) {
			return false;
		}
		
		for (int i = 0, x = 0; i < npage; i++, x += recordSize) {
			int page_top = array[x];
			int page_left = array[x + 1];
			int page_width = array[x + 2];
			int page_height = array[x + 3];
			int page_flags = array[x + 4];
			int page_attribute = array[x + 5];
			int page_target = array[x + 6];
			int page_target_line = array[x + 7];
			int page_block_total = array[x + 8];
			int page_top_line = array[x + 9];
			int page_top_line_total = array[x + 10];
			int page_line_total = array[x + 11];
			int page_glyph_total = array[x + 12];
			int page_block_pic_total = array[x + 13];
			// File names are fetched by loop index, so page i of the array must match page i in
			// the engine.
			String page_link_filename = engine.getWPageFileName(i);
			String page_block_filename = engine.getWPageFileName2(i);
			pages[i] = new Page(engine, page_top, page_left, page_width, page_height, page_flags, page_attribute,
					page_target, page_target_line, page_block_total, page_top_line, page_top_line_total, page_line_total,
					page_glyph_total, page_block_pic_total, page_link_filename, page_block_filename );
			if (pages[i] == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns false only for a nonzero error code or a null element; a null buffer or zero count
	 * returns true with links null.
	 */
	private boolean buildLinks(int[] array)
	{
		if (this.errCode != 0) {
			return false;
		}
		final int recordSize = 4;
		
		links = null;
		if (array == null) {
			return true;
		}
		if (nlink == 0) {
			return true;
		}
		links = new BitmapItem[nlink];
		if (links == null) {
			return false;
		}
		for (int i = 0, x = 0; i < nlink; i++, x += recordSize) {
			// The name is looked up by index with -1 as the second argument, before the record's
			// geometry is read.
			String link_filename = engine.getGaijiFileName(i, -1);
			int link_top = array[x];
			int link_left = array[x + 1];
			int link_width = array[x + 2];
			int link_height = array[x + 3];
			links[i] = new BitmapItem( engine, link_top, link_left, link_width, link_height, link_filename );
			if (links[i] == null) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Each entry pairs its one int with a caption string and a file name both fetched from the
	 * engine by index i.
	 */
	private boolean buildNames(int[] array)
	{
		if (this.errCode != 0) {
			return false;
		}
		final int recordSize = 1;
		nameEntries = null;
		if (array == null) {
			return true;
		}
		if (nameCount == 0) {
			return true;
		}
		nameEntries = new NameEntry[nameCount];
		if (nameEntries == null) {
			return false;
		}
		for (int i = 0, x = 0; i < nameCount; i++, x += recordSize) {
			String anchor = engine.getCapString(i);
			String link_filename = engine.getImgFileName(i);
			nameEntries[i] = new NameEntry(array[x], anchor, link_filename);
			if (nameEntries[i] == null) {
				return false;
			}
		}
		return true;
	}
	
}
