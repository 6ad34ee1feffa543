/*
 * Wraps a base activity's network requests with a modal loading dialog and wires up a navigation
 * bar. post can show the dialog, and both onResponse and processRequestError hide it before
 * passing the result on. init must run after the layout is set: setLoading checks the
 * loadingIndicator field that only init assigns, so before init the dialog never appears.
 */
package com.torneza.wuyitong.activity;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.network.AbstractApi;

public class NavigationBarActivity extends BaseActivity {
    /**
     * Created once on first show and reused for every later request.
     */
    private Dialog loadingDlg;
    protected Button left, right;
    protected TextView title;
    protected ProgressBar loadingIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 用来处理请求中出现错误的处理，需要显示，或者关闭loading
     */
    @Override
    protected void processRequestError(int errorCode, int requestCode, String msg) {
        // The dialog is closed before the parent handles the error, so a failed request never
        // leaves it open.
        setLoading(false);
        super.processRequestError(errorCode,requestCode,msg);
    }

    /**
     * 异步发出post请求
     *
     * @param req
     * @param isShow 是否显示loading对话框
     */

    protected void post(AbstractApi.GsonRequest req, boolean isShow) {
        // When isShow is false the request is still sent, just without the dialog.
        if (isShow) {
            setLoading(true);
        }
        super.post(req);
    }

    /**
     * 请求返回后的回调
     *
     * @param result
     * @param requestCode
     */
    @Override
    protected void onResponse(Object result, int requestCode) {
        // Closed here as well as on error, so each finished request hides the dialog either way.
        setLoading(false);
        super.onResponse(result,requestCode);
    }

    /**
     * 是否显示正在加载信息等待的控件
     *
     * @param loading
     */
    protected void setLoading(boolean loading) {
        // 如果模板中有这个控件，则显示或者关闭加载对话框
        if ((loadingIndicator) != null) {
            // loadingIndicator is the gate: it stays null until init runs, so calls made earlier
            // change nothing.
            if (loading) {
                setLoadingDialog(true, null);
            } else {
                if (loadingDlg != null) {
                    View card = loadingDlg.findViewById(R.id.loading_card);
                    // The card's animation is stopped before dismissing, so it does not keep
                    // running on a hidden view.
                    if (card != null) {
                        card.clearAnimation();
                    }
                    loadingDlg.dismiss();
                }
            }
        }
    }

    /**
     * 有加载的时候，用于加载dialog
     *
     * @param visible
     * @param text
     */
    protected void setLoadingDialog(boolean visible, String text) {
        if (visible) {
            if (loadingDlg == null) {
                loadingDlg = new Dialog(this);
                loadingDlg.setContentView(R.layout.loading_dlg);
                // Not cancelable, so a back press cannot close it; only a response or an error
                // does.
                loadingDlg.setCancelable(false);
                // An empty drawable replaces the default window background, so only the layout's
                // card is visible.
                loadingDlg.getWindow().setBackgroundDrawable(new BitmapDrawable());
            }
            // actually show dialog & run animation
            loadingDlg.show();

            View card = loadingDlg.findViewById(R.id.loading_card);
            if (card != null) {
                // The animation is reloaded and restarted on every show, including reuse of the
                // same dialog.
                Animation anim = AnimationUtils.loadAnimation(this, R.anim.loading_card);
                card.startAnimation(anim);
            }
        } else {
            // Unlike setLoading(false), this path dismisses without clearing the card's animation.
            if (loadingDlg != null) {
                loadingDlg.dismiss();
            }
        }
    }

    /**
     * 初始化loading,title等菜单栏
     */
    protected void init() {
        title = (TextView) findViewById(R.id.navi_title);
        left = (Button) findViewById(R.id.navi_left);
        right = (Button) findViewById(R.id.navi_right);
        loadingIndicator = (ProgressBar) id(R.id.toolbar_loading_indicator);
        // The toolbar indicator stays hidden; it only marks that loading is available, and the
        // dialog shows progress instead.
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置导航栏的标题
     *
     * @param text
     */
    protected void setTitle(String text) {
        // Needs init to have run first, or title is null.
        title.setText(text);
    }

    /**
     * 点击导航条的右边按钮
     *
     * @param v
     */
    public void on_right_click(View v) {
        app.home();
    }

    /**
     * 点击导航条的左边按钮
     *
     * @param v
     */
    public void on_left_click(View v) {
        back();
    }

    /**
     * 点击回退,然后关闭当前activity
     */
    @Override
    public void finish() {
        // Overridden to call back() instead of the platform's finish.
        back();
    }

}
