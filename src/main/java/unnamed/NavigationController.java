/*
 * Declares the navigation actions that screens call on their host: going back or home, and opening
 * pages by layout or name. It also covers adding and removing streaming items, tab and menu
 * control, a timed loading indicator, refresh, and back-press listeners.
 */
package unnamed;

public interface NavigationController {
	public void goBack();
	public void openPage(int layoutId, int labelId);
	public void openPageWithTitle(int layoutId, String title, int labelId);
	public void openPageByName(String name, int labelId);
	public void openItem(BaseStreamingFragment fragment);
	public void addOnBackPressedListener(BackPressListener listener);
	public void closeMenu();
	public void selectTab(int i);
	public void showLoading(String msg, int timeout);
	public void hideWaitWindow();
	public void removeItem(BaseStreamingFragment fragment);
	public void addItem(BaseStreamingFragment fragment);
	public void showHome();
	public void refresh();
	public void removeOnBackPressedListener(BackPressListener listener);
}
