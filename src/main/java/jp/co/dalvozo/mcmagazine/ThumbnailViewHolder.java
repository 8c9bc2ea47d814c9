/*
 * Keeps one grid row's two page images and label, so recycled rows skip repeated view lookups.
 */
package jp.co.dalvozo.mcmagazine;

import android.widget.ImageView;
import android.widget.TextView;

public class ThumbnailViewHolder
{
	final ThumbnailGridActivity activity;

	ImageView leftImage;
	ImageView rightImage;
	TextView label;

	public ThumbnailViewHolder(final ThumbnailGridActivity activity)
	{
		this.activity = activity;
	}
}
