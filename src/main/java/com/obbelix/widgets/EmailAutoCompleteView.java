/*
 * Suggests full email addresses in a dropdown while the user types. The adapter supplies its own
 * Filter. performFiltering runs on a worker thread and builds a new list of name plus domain from
 * the fixed DOMAINS. publishResults runs on the UI thread and replaces the adapter's items with
 * that list. A threshold of 1 starts filtering from the first typed character.
 */
package com.obbelix.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮箱输入框：输入"@"后，按已输入的部分提示常用邮箱域名。例："abc@q"提示"abc@qq.com"。
 */
public class EmailAutoCompleteView extends AutoCompleteTextView {

    private static final String[] DOMAINS = {"qq.com", "163.com", "126.com", "sina.com", "sohu.com",
            "139.com", "yeah.net", "foxmail.com", "gmail.com", "hotmail.com", "outlook.com", "yahoo.com"};

    public EmailAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreshold(1);
        setAdapter(new EmailAdapter(context));
    }

    private static class EmailAdapter extends ArrayAdapter<String> {

        private final Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<String> list = new ArrayList<>();
                String text = constraint == null ? "" : constraint.toString();
                int at = text.indexOf('@');
                // Suggestions start once there is a name and an "@", and only while no second "@"
                // is typed.
                if (at > 0 && at == text.lastIndexOf('@')) {
                    // The name keeps its '@', so 'abc@Q' splits into 'abc@' and 'q'; only the
                    // domain part is lowercased.
                    String name = text.substring(0, at + 1);
                    String typed = text.substring(at + 1).toLowerCase();
                    for (String domain : DOMAINS) {
                        // A domain typed out in full is not offered again; with nothing after '@',
                        // every domain is offered.
                        if (domain.startsWith(typed) && !domain.equals(typed)) {
                            list.add(name + domain);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = list;
                results.count = list.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Switching auto-notify off keeps clear and addAll from each notifying, so the
                // dropdown gets one change notice.
                setNotifyOnChange(false);
                clear();
                addAll((List<String>) results.values);
                notifyDataSetChanged();
            }
        };

        EmailAdapter(Context context) {
            super(context, android.R.layout.simple_dropdown_item_1line);
        }

        @Override
        public Filter getFilter() {
            return filter;
        }
    }
}
