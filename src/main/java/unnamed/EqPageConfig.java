/*
 * Gives BaseListFragment the equalizer page's fragment layout, list view id and list item layout,
 * and leaves the class abstract.
 */
package unnamed;

public abstract class EqPageConfig extends BaseListFragment {

    @Override
    public int getItemLayoutId() {
        return R.layout.layout_eq_page_list_item;
    }

    @Override
    public int getListViewId() {
        return R.id.lv_list_eq_page;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_eq_page;
    }

}
