/*
 * Adds a search box to the navigation-bar screen whose delete button shows only while the box
 * holds text, clears the box when tapped, and turns into a loading animation between startSearch
 * and stopSearch. initSearchBar must run after the layout is set and before the other methods,
 * which use the views it binds.
 */
package com.torneza.wuyitong.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.torneza.wuyitong.R;

public class SearchBarActivity extends NavigationBarActivity implements TextWatcher {

    protected EditText editSearch; 			  // 搜索框
    protected ImageButton btnDelete;          // 删除搜索框

    protected void initSearchBar() {
        editSearch = (EditText) findViewById(R.id.edit_search);
        btnDelete = (ImageButton) findViewById(R.id.btn_delete_search_txt);
        // Since this activity is the listener, each edit reaches onTextChanged, which sets the
        // delete button's visibility.
        editSearch.addTextChangedListener(this);
    }
    
    public void startSearch(){
        btnDelete.setImageResource(R.drawable.searching);
        startLoadingAnimation(btnDelete);
    }
    
    public void stopSearch(){
        btnDelete.setImageResource(R.drawable.btn_icon_delete);
        stopLoadingAnimation(btnDelete);
    }

    // 以下函数为TextWacher的方法,用于设置搜索框是否显示
    @Override
    public void afterTextChanged(Editable edit) { }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (charSequence != null && charSequence.length() > 0) {
            btnDelete.setVisibility(View.VISIBLE);
        } else {
            btnDelete.setVisibility(View.GONE);
        }
    }

    /**
     * 删除搜索框中的字符
     */
    public void on_delete_click(View view){
        // Clearing fires onTextChanged with empty text, which hides the button.
        editSearch.setText("");
    }

}
