/*
 * Media library list whose only change is a fixed string returned from getTitle.
 */
package unnamed;

public class USBMedialibListFragment extends MedialibListFragment {
    @Override
    public String getTitle() {
        return "USBMedialibListFragment";
    }
}
