/*
 * Contract for a title bar: title text or resource, a search hint, visibility switches for the bar
 * and its search, tip and sort parts, and click listeners for the sort and tip buttons.
 */
package unnamed;

import android.view.View;

/**
 * 可排序标题栏 View 接口
 */

public interface SortableToolbarView {
    void setTitle(String title);

    void setTitleResId(int resId);

    void setHint(String hint);

    void setSearchVisible(boolean visible);

    void setTipVisible(boolean visible);

    void setSortVisible(boolean visible);

    void setSortButtonOnClickListen(View.OnClickListener onClickListener);

    void setTipButtonOnClickListen(View.OnClickListener onClickListener);

    void setVisible(boolean visible);
}
