package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 * Base for an action mode. Subclasses supply title, subtitle, custom view and menu handling. Only
 * the tag and the title-optional flag are stored here, and both are returned exactly as set.
 */
public abstract class ActionModeBase {

    /**
     * These are public fields, so they can also be changed without the setters, which add no
     * checks.
     */
    public Object tag;
    public boolean titleOptional;

    /**
     * Set a tag object associated with this action mode.
     *
     * @param tag Tag to associate with this action mode
     *
     * @see #getTag()
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Retrieve the tag object associated with this action mode.
     *
     * @return Tag associated with this action mode
     *
     * @see #setTag(Object)
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Set the action mode's title string.
     *
     * @param title The title to set
     */
    public abstract void setTitle(CharSequence title);

    /**
     * Set the action mode's subtitle string.
     *
     * @param subtitle The subtitle to set
     */
    public abstract void setSubtitle(CharSequence subtitle);

    /**
     * Retrieve the current title of the action mode.
     */
    public abstract CharSequence getTitle();

    /**
     * Retrieve the current subtitle of the action mode.
     */
    public abstract CharSequence getSubtitle();

    /**
     * Set the action mode's title to a string resource.
     *
     * @param resId String resource ID for the new title
     */
    public abstract void setTitleResource(int resId);

    /**
     * Set the action mode's subtitle to a string resource.
     *
     * @param resId String resource ID for the new subtitle
     */
    public abstract void setSubtitleResource(int resId);

    /**
     * Set a custom view for this action mode.
     *
     * @param view Custom view to present in this action mode
     *
     * @see #getCustomView()
     */
    public abstract void setCustomView(View view);

    /**
     * Invalidate the action mode.
     */
    public abstract void invalidate();

    /**
     * Finish and close this action mode.
     */
    public abstract void finishActionMode();

    /**
     * Returns the current custom view for this mode.
     *
     * @see #setCustomView(View)
     */
    public abstract View getCustomView();

    /**
     * @return a MenuInflater that can be used to inflate menu items
     */
    public abstract MenuInflater getMenuInflater();

    /**
     * @return true if this mode's custom view may receive user focus
     */
    public abstract boolean isUiFocusable();

    /**
     * The menu this mode's items live in. The mode and a Menu are both passed to the callback's
     * create and prepare methods.
     */
    public abstract Menu getMenu();

    /**
     * Returns whether the title is marked as optional.
     */
    public boolean isTitleOptional() {
        return titleOptional;
    }

    /**
     * Marks the title as optional or not.
     *
     * @param titleOptional true if the title is optional
     */
    public void setTitleOptional(boolean titleOptional) {
        this.titleOptional = titleOptional;
    }

    /**
     * Lifecycle hooks for a mode. Each method receives the mode itself, so one callback object can
     * serve several modes and tell them apart, for example by tag.
     */
    public interface ActionModeCallback
    {
        public boolean onCreateActionMode(ActionModeBase mode, Menu menu);
        public boolean onPrepareActionMode(ActionModeBase mode, Menu menu);
        public boolean onActionItemClicked(ActionModeBase mode, MenuItem item);
        public void onDestroyActionMode(ActionModeBase mode);
    }
}
