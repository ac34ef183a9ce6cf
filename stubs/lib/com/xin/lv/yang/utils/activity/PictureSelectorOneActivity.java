// Stand-in for the utility library com.xin.lv.yang.utils: picks one of the device's images (its path in Intent.EXTRA_RETURN_RESULT).
package com.xin.lv.yang.utils.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class PictureSelectorOneActivity extends PictureSelectorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sure.setVisibility(View.GONE);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            setResult(RESULT_OK, new Intent().putExtra(Intent.EXTRA_RETURN_RESULT, paths.get(position)));
            finish();
        });
    }
}
