/*
 * Lets the user view and edit the profile held by the application object, then save it to the
 * server. initData copies the profile into the views once the layout is bound. The picker handlers
 * open SelectActivity with request codes 1, 2 and 3, and onActivityResult writes each choice back
 * to the profile and its view. The sex and student-status handlers change the profile and then
 * redraw their radio-style icons. on_save_vcard sends the whole profile through the inherited
 * post(), and onResponse or processRequestError reports the outcome and clears the loading state.
 */
package com.torneza.wuyitong.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torneza.wuyitong.R;
import com.torneza.wuyitong.app.App;
import com.torneza.wuyitong.model.UserVCard;
import com.torneza.wuyitong.network.AbstractApi;
import com.torneza.wuyitong.network.Api;
import com.torneza.wuyitong.util.Crypt;
import com.torneza.wuyitong.util.Settings;

/**
 * 个人信息编辑界面
 */
public class MyVCardActivity extends NavigationBarActivity {
    private TextView vCardName;
    private TextView vCardPhone;
    private Button vCardSchool;
    private Button vCardCity;
    private Button vCardJoinYear;
    private boolean isGrauded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_vcard);
        super.init();
        setTitle("我的资料");

        vCardName = (TextView)id(R.id.vcard_name);
        vCardCity = (Button)id(R.id.vcard_city);
        vCardSchool = (Button)id(R.id.vcard_school);
        vCardJoinYear = (Button)id(R.id.vcard_join_year);
        vCardPhone = (TextView)id(R.id.vcard_phone);

        // Runs after the views are looked up, so every v() and id() call in initData finds its
        // widget.
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Edits go straight onto the object returned by app.getUserVCard(), so a later save sends
        // them even if the screen was rebuilt. Each request code here must match the one passed to
        // next() by the picker handlers.
        UserVCard vcard = app.getUserVCard();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // With RESULT_OK the picker must return its choice as the "data" string extra.
                    String school = data.getStringExtra("data");
                    vcard.setSchool(school);
                    v(R.id.vcard_school, school);
                    break;
                case 2:
                    String hometown = data.getStringExtra("data");
                    vcard.setHometown(hometown);
                    v(R.id.vcard_city, hometown);
                    break;
                case 3:
                    String joinYear = data.getStringExtra("data");
                    // The returned year must be a decimal integer string, for example "2013",
                    // because the profile stores the grade as an int.
                    vcard.setGrade(Integer.parseInt(joinYear));
                    v(R.id.vcard_join_year, joinYear);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Request code 2 is handled as the hometown branch in onActivityResult; school uses 1 and join
     * year uses 3.
     */
    public void on_select_hometown(View v) {
        Intent i = new Intent(this, SelectActivity.class);
        i.putExtra("type", SelectActivity.SELECT_TYPE_HOME_TOWN);
        next(i, 2);
    }

    public void on_select_school(View v) {
        Intent i = new Intent(this, SelectActivity.class);
        i.putExtra("type", SelectActivity.SELECT_TYPE_SCHOOL);
        next(i, 1);
    }

    public void on_select_join_year(View v) {
        Intent i = new Intent(this, SelectActivity.class);
        i.putExtra("type", SelectActivity.SELECT_TYPE_YEAR);
        next(i, 3);
    }

    // 更新性别视图
    private void updateSexView() {
        UserVCard vcard = app.getUserVCard();
        TextView boy = (TextView)id(R.id.vcard_sex_boy);
        TextView girl = (TextView)id(R.id.vcard_sex_girl);
        // Sex 1 checks the boy icon; any other value, including 0, checks the girl icon.
        if (vcard.getSex() == 1) {
            boy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
            girl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
        } else {
            boy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
            girl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
        }
    }

    // 选中女生性别
    public void on_select_sex_girl(View v) {
        UserVCard vcard = app.getUserVCard();
        // Sex is stored as 2 for girl and 1 for boy, which matches the test in updateSexView.
        vcard.setSex(2);
        updateSexView();
    }

    // 选中男生性别
    public void on_select_sex_boy(View v) {
        UserVCard vcard = app.getUserVCard();
        vcard.setSex(1);
        updateSexView();
    }

    // 选中在校学生身份
    public void on_select_in_school(View v) {
        UserVCard vcard = app.getUserVCard();
        // Identity 1 means in-school and 2 means non-student; updateInSchool and initData test
        // these same values.
        vcard.setIdentity(1);
        updateInSchool();
    }

    // 选中非学生
    public void on_select_no_in_school(View v) {
        UserVCard vcard = app.getUserVCard();
        vcard.setIdentity(2);
        updateInSchool();
    }

    private void updateInSchool() {
        UserVCard vcard = app.getUserVCard();
        TextView school = (TextView)id(R.id.vcard_in_school);
        TextView noSchool = (TextView)id(R.id.vcard_no_in_school);
        // The school button is enabled and refilled only for identity 1. The stored school is
        // shown only if it is not null.
        if(vcard.getIdentity()==1){
            school.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
            noSchool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
            enable(R.id.vcard_school, true);
            String txtSchool = vcard.getSchool();
            if(txtSchool!=null){
                v(R.id.vcard_school,txtSchool);
            }
        }else{
            // Non-students get a disabled, blank school button. The profile's school value is left
            // untouched, so on_save_vcard still sends it.
            enable(R.id.vcard_school, false);
            v(R.id.vcard_school,"");
            noSchool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
            school.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
        }
    }

    @Override
    protected void onResponse(Object data, int requestCode) {
        setLoading(false);
        // Only request code 7 produces a dialog. A null or non-UserVCard result counts as failure,
        // which includes the null data that processApi passes when the raw result was null.
        if (requestCode == 7) {
            if (data != null && (data instanceof UserVCard)) {
                msg("提示", "更新个人信息成功！");
            } else {
                msg("提示", "更新个人信息失败！");
            }
        }
    }

    @Override
    protected void processRequestError(int errorCode, int requestCode, String msg) {
        // Overrides the base toasts with one generic dialog for every error code and clears the
        // spinner set by on_save_vcard.
        setLoading(false);
        msg("提示", "系统出错");
    }

    public void on_save_vcard(View v) {
        UserVCard vcard = app.getUserVCard();
        String token = vcard.getToken();
        String phone = vcard.getPhone();
        String pwd = v(R.id.vcard_password);
        String password = new Settings(this).getString("u_pwd",null);
        // A typed password is trimmed and MD5-hashed, so " abc " is sent as md5("abc"). A blank
        // field, or one ending in that fixed suffix, keeps the hash stored under "u_pwd".
        if (pwd != null && !pwd.trim().equals("") && !pwd.endsWith("+2-4-6")) {
            password = Crypt.md5(pwd.trim());
        }
        // The save is refused when there is neither a typed nor a stored password, and no request
        // is sent.
        if (password == null || password.trim().equals("")) {
            msg("提示", "请输入密码");
            return;
        }

        String hometown = vcard.getHometown();
        int identity = vcard.getIdentity();
        String school = vcard.getSchool();
        // The int grade is sent as text, for example 2013 becomes "2013".
        String grade = String.valueOf(vcard.getGrade());
        int sex= vcard.getSex();

        // The request is posted asynchronously, and the spinner is turned on right after. The
        // reply comes back later through the main-thread handler, so the order of these two steps
        // is safe.
        AbstractApi.GsonRequest req = Api.saveUserVCard(token, phone, password, hometown, identity, school, grade, sex);
        post(req);
        setLoading(true);
    }

    // 初始化用户资料信息
    private void initData() {
        App app = (App)getApplication();
        UserVCard vcard = app.getUserVCard();
        // With no profile, all views keep their layout defaults.
        if(vcard!=null){
            //姓名
            v(R.id.vcard_name, vcard.getName());

            //家乡
            v(R.id.vcard_city, vcard.getHometown());

            // 大学生身份
            TextView school = (TextView)id(R.id.vcard_in_school);
            TextView noSchool = (TextView)id(R.id.vcard_no_in_school);
            // Identity 1 checks the in-school icon, and every other value checks the non-student
            // icon.
            if(vcard.getIdentity()==1){
                school.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
                noSchool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
            }else{
                noSchool.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
                school.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
            }

            // 学校
            if(vcard.getIdentity()==2){
                // The school text is blanked only for identity exactly 2, so identity 0 still
                // shows the stored school.
                v(R.id.vcard_school, "");
            }else{
                v(R.id.vcard_school, vcard.getSchool());
            }

            // 入学年份
            v(R.id.vcard_join_year, String.valueOf(vcard.getGrade()));

            // 手机号码
            v(R.id.vcard_phone, vcard.getPhone());

            // 性别
            TextView boy = (TextView)id(R.id.vcard_sex_boy);
            TextView girl = (TextView)id(R.id.vcard_sex_girl);
            // Uses the same rule as updateSexView: 1 is boy, everything else shows girl.
            if(vcard.getSex()==1){
                boy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
                girl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
            }else{
                girl.setCompoundDrawablesWithIntrinsicBounds(R.drawable.radio_checked, 0, 0, 0);
                boy.setCompoundDrawablesWithIntrinsicBounds(R.drawable.raido_uncheckd, 0, 0, 0);
            }
        }
    }
}
