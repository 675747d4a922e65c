package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Header of a pull-to-refresh list. It holds the labels for the pull, release and refreshing
 * phases, the last-updated text and the loading image.
 */
public interface LoadingLayout {

	/**
	 * Set the pull label to be displayed to the user when they can pull
	 * 
	 * @param pullLabel
	 *            - CharSequence to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the refreshing label to be displayed to the user when the content is
	 * refreshing
	 * 
	 * @param refreshingLabel
	 *            - CharSequence to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the release label to be displayed to the user when they have pulled
	 * past the threshold
	 * 
	 * @param releaseLabel
	 *            - CharSequence to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the last updated label
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Set Loading Drawable
	 * @param drawable The Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);
}
