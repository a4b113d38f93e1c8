package brirorio.helpermax.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Server address field that offers the addresses used before, most recent first.
 */
public class HistoryEdit extends AutoCompleteTextView {
    private static final String PREFS_NAME = "server_address_history";
    private static final String KEY_HISTORY = "history";
    /** 历史记录之间的分隔符（地址中不会出现） */
    private static final String SEPARATOR = "\n";
    private static final int MAX_HISTORY = 5;

    public HistoryEdit(Context context) {
        this(context, null);
    }

    public HistoryEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        updateAdapter(loadHistory());
    }

    /** 把地址记为最近一次使用 */
    public void saveServerAddress(String address) {
        if (TextUtils.isEmpty(address) || address.contains(SEPARATOR)) {
            return;
        }
        List<String> history = loadHistory();
        history.remove(address);
        history.add(0, address);
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        getPrefs().edit().putString(KEY_HISTORY, TextUtils.join(SEPARATOR, history)).apply();
        updateAdapter(history);
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private List<String> loadHistory() {
        List<String> history = new ArrayList<>();
        String saved = getPrefs().getString(KEY_HISTORY, "");
        if (!TextUtils.isEmpty(saved)) {
            for (String item : saved.split(SEPARATOR)) {
                if (!item.isEmpty()) {
                    history.add(item);
                }
            }
        }
        return history;
    }

    private void updateAdapter(List<String> history) {
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, history));
    }
}
