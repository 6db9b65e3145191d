package com.garnenix.membersapp.userActivities.userHealthActivities;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.garnenix.membersapp.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-line rows (title, detail) of the health and profile lists, in the health_row layout.
 */
public final class HealthRows {

    private HealthRows() {
    }

    public static Map<String, String> row(String title, String detail) {
        Map<String, String> row = new HashMap<>();
        row.put("title", title);
        row.put("detail", detail);
        return row;
    }

    public static SimpleAdapter adapter(Context context, List<Map<String, String>> rows) {
        return new SimpleAdapter(context, rows, R.layout.health_row, new String[]{"title", "detail"}, new int[]{R.id.row_title, R.id.row_detail});
    }

    /** The string under key, or "" when the object has none. */
    public static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
