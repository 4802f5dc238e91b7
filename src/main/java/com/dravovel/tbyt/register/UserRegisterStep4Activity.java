/*
 * Final registration step. It reads the phone and profile values that earlier steps put in the
 * Intent, checks the nickname and password typed here, and posts everything in one request.
 * UserRegisterParseUtil judges the server reply. On success the account is saved through
 * LoginActivity.saveLogin and control returns to the page held in the static registerFrom, which
 * is cleared after use. On any failure the wait dialog is closed, a message is shown, and the page
 * stays open so the user can correct the input and submit again.
 */
package com.dravovel.tbyt.register;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.mycloudbox.LoginActivity;
import com.dravovel.tbyt.mycloudbox.MyCloudBoxMainActivity;
import com.dravovel.tbyt.util.DialogShow;
import com.dravovel.tbyt.util.DialogUtils;
import com.dravovel.tbyt.util.StringUtils;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 注册第四步   昵称和密码，提交注册信息，成功后即为登录状态
 */
public class UserRegisterStep4Activity extends CActivity implements View.OnClickListener {

    /**
     * 注册入口页面（登录页或我的云盒），注册成功后回到该页面并关闭注册的各步
     */
    public static Class<?> registerFrom;

    private EditText reg_name;
    private EditText reg_password;

    /**
     * These are null when the earlier step did not put that extra.
     */
    private String phone;
    private String name;
    private String sex;
    private String birth;
    private String addr;

    @Override
    protected void InitView() {
    }

    @Override
    protected void LoadFram() {
        setContentView(R.layout.register_layout4);
        phone = getIntent().getStringExtra("phone");
        name = getIntent().getStringExtra("name");
        sex = getIntent().getStringExtra("sex");
        birth = getIntent().getStringExtra("birth");
        addr = getIntent().getStringExtra("addr");

        ((TextView) findViewById(R.id.reg4_title)).setText("注册4/4");
        findViewById(R.id.reg4_back_img).setOnClickListener(this);
        findViewById(R.id.reg_step4_but).setOnClickListener(this);
        reg_name = (EditText) findViewById(R.id.reg4_name);
        reg_password = (EditText) findViewById(R.id.reg4_password);
    }

    @Override
    protected void setId() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reg4_back_img:
                this.finish();
                break;
            case R.id.reg_step4_but:
                sendUserInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 提交注册信息
     */
    public void sendUserInfo() {
        // Lengths count UTF-16 chars, as String.length does, and the text is not trimmed: "a"
        // fails the 2-16 nickname check, but " a" with a leading space passes.
        String nickName = reg_name.getText().toString();
        final String password = reg_password.getText().toString();
        // 昵称长度为2-16字符（与个人信息页相同）
        if (nickName.length() < 2 || nickName.length() > 16) {
            DialogShow.showMessage(this, "昵称长度为2-16个字符");
            return;
        }
        // The empty check runs before the length check so a blank field gets its own message;
        // after that a length of 6-16 is required, e.g. 5 chars is rejected and 16 accepted.
        if (StringUtils.isEmpty(password)) {
            DialogShow.showMessage(this, "请输入密码！");
            return;
        }
        if (password.length() < 6 || password.length() > 16) {
            DialogShow.showMessage(this, "密码长度为6-16个字符");
            return;
        }

        String url = HttpClentLinkNet.getInstants().getRegUserInfoURL();
        AjaxParams params = new AjaxParams();
        params.put("phone", phone);
        params.put("password", password);
        params.put("nickName", nickName);
        params.put("name", name);
        // 跳过第三步时性别为空，按未填写处理
        params.put("sex", StringUtils.isEmpty(sex) ? "-1" : sex);
        params.put("birthday", birth);
        params.put("address", addr);
        // businessType is chosen by the build's Constants.APP_NAME; both codes are sent as given.
        if (Constants.APP_NAME.equals("tb")) {
            params.put("businessType", "32");
        } else {
            params.put("businessType", "6");
        }

        // Only one wait dialog is kept; if one is already showing it is reused.
        if (!DialogUtils.isShowWaitDialog()) {
            DialogUtils.showWaitDialog(this, "注册中...", 10000L);
        }
        // password is final so the callback can hand the same value to registerSuccess for saving.
        HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack() {
            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
            }

            @Override
            public void onSuccess(Object o) {
                LogUtils.i("-------注册--------" + o);
                String jsonstr = String.valueOf(o);
                // 成功时解析方法保存登录用户并关闭等待框
                if (UserRegisterParseUtil.parseSaveUserInfoResult(jsonstr)) {
                    registerSuccess(password);
                } else {
                    if (DialogUtils.isShowWaitDialog()) {
                        DialogUtils.dismissDialog();
                    }
                    // On a failed reply the server's des text is shown when present; unparsable
                    // JSON or a missing des falls back to the generic message.
                    String des = "";
                    try {
                        des = new JSONObject(jsonstr).optString("des");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    DialogShow.showMessage(UserRegisterStep4Activity.this,
                            StringUtils.isNotEmpty(des) ? des : "注册失败，请重试");
                }
                super.onSuccess(o);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On a network or HTTP failure the generic message is shown; the typed fields are
                // kept so submit can be tapped again.
                if (DialogUtils.isShowWaitDialog()) {
                    DialogUtils.dismissDialog();
                }
                DialogShow.showMessage(UserRegisterStep4Activity.this, "注册失败，请重试");
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 注册成功：与登录页一样保存账号，回到注册入口页面
     */
    private void registerSuccess(String password) {
        // Uses the phone from Constants.userMode when it is set and non-empty, otherwise the phone
        // passed from the earlier steps, so the saved login follows the stored account when there
        // is one.
        String loginPhone = phone;
        if (Constants.userMode != null && StringUtils.isNotEmpty(Constants.userMode.getPhone())) {
            loginPhone = Constants.userMode.getPhone();
        }
        LoginActivity.saveLogin(this, loginPhone, password, true);
        Toast.makeText(this, "注册成功", Toast.LENGTH_SHORT).show();

        // With no recorded entry page it returns to MyCloudBoxMainActivity; registerFrom is
        // cleared so a later registration cannot reuse a stale page.
        Class<?> from = registerFrom != null ? registerFrom : MyCloudBoxMainActivity.class;
        registerFrom = null;
        // CLEAR_TOP关闭入口页面之上的注册各步
        Intent intent = new Intent(this, from);
        // With SINGLE_TOP, an entry page still in the task receives this Intent, with
        // isRegisterSuc, in onNewIntent instead of being recreated.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("isRegisterSuc", true);
        startActivity(intent);
        finish();
    }
}
