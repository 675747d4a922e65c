/*
 * Builds a popup list, half the display wide, offering three quality levels and highlighting the
 * current one. On a tap it stores the chosen level in a static string and closes itself. Because
 * quality is static, every instance shares it, and callers read the choice from
 * QualityPopupWindow.quality after dismissal.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.minelix.dms500.mpc.Mpdp;

import java.util.ArrayList;
import java.util.List;

public class QualityPopupWindow extends PopupWindow {

	public static String quality = "";
	public int selectedIndex = 0;

	public QualityPopupWindow(final Context context,String qualityStr) {
		super(context);
		SettingsHelper.init(context);
		Mpdp.getMpdp(context);
		SettingsStore.getInstance(context);
		// Must run before the adapter is made, since it sets the selectedIndex that the adapter
		// highlights.
		setQuality(qualityStr);
		View view = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.popup_quality_layout, null);
		ListView listView = (ListView) view.findViewById(R.id.popup_listview);
		 List<String> itemArray = new ArrayList<String>();
		 List<MenuItem2> items = new ArrayList<>();
		 itemArray.add("Low");
		 itemArray.add("Medium");
		 itemArray.add("High");
		LevelAdapter adapter = new LevelAdapter(context, itemArray);
		adapter.setSelectedIndex(selectedIndex);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The labels shown are Low, Medium and High, but the stored values are low, middle
				// and high. Any other position keeps the old value and still dismisses.
				switch (position) {
				case 0:
					quality = "low";
					break;
				case 1:
					quality = "middle";
					break;
				case 2:
					quality = "high";
					break;
				}
				dismiss();
			}
		});

		setContentView(view);
		setWidth(((WindowManager)context.getSystemService(
	             Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2 );
		// 设置弹出窗口的高
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗口可获取焦点
		setFocusable(true);
		// 设置弹出窗口可触摸外面取消
		setOutsideTouchable(true);
		// 设置背景
		setBackgroundDrawable(new BitmapDrawable());
	}

	public void setQuality(String qualityStr) {
		// qualityStr must not be null, because equals is called on it. A string other than the
		// three known values is stored as it is but leaves selectedIndex unchanged, which is 0 for
		// a new window.
		quality = qualityStr;
		if (quality.equals("low")) {
			selectedIndex = 0;
		} else if (quality.equals("middle")) {
			selectedIndex = 1;
		} else if (quality.equals("high")) {
			selectedIndex = 2;
		}
	}

}
