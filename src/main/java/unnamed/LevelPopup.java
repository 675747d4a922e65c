package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.minelix.dms500.mpc.Mpdp;

import java.util.ArrayList;
import java.util.List;

/**
 * Pick-one list popup, half the screen wide, laid out like SleepTimerPopup. A tapped row is
 * handed to onItemPicked and the popup closes.
 */
public abstract class LevelPopup extends PopupWindow {

    public Mpdp mpdp;
    public SettingsHelper settings;
    public List<String> items = new ArrayList<>();
    public LevelAdapter adapter;

    @SuppressWarnings("deprecation")
    public LevelPopup(Context context) {
        super(context);
        mpdp = Mpdp.getMpdp(context);
        settings = SettingsHelper.getInstance(context);

        View view = LayoutInflater.from(context).inflate(R.layout.leavel_list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new LevelAdapter(context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                onItemPicked(position);
                dismiss();
            }
        });

        setContentView(view);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        setWidth(wm.getDefaultDisplay().getWidth() / 2);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A non-null background lets outside touches and back dismiss the popup.
        setBackgroundDrawable(new BitmapDrawable());
    }

    /**
     * Replaces the rows and checks the row at selected (-1 for none).
     */
    public void setItems(List<String> rows, int selected) {
        items.clear();
        items.addAll(rows);
        adapter.setSelectedIndex(selected);
    }

    public int getItemCount() {
        return items.size();
    }

    public abstract void onItemPicked(int position);
}
