/*
 * Shows and edits the signed-in user's profile and sends changes to the server. InitView binds the
 * widgets, then getMyInfo posts the stored phone and password to the login URL, stores the
 * returned UserMode in Constants.userMode and lets setMyInfo fill the form from it. The fields
 * hold the last loaded or typed values, and commitData reads the form back into them before
 * posting. Checkbox pairs and triples are kept exclusive by hand in onClick. The grade spinner is
 * rebuilt whenever a school-roll box is chosen.
 */
package com.dravovel.tbyt.mymsg;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravovel.tbyt.R;
import com.dravovel.tbyt.common.CActivity;
import com.dravovel.tbyt.constant.Constants;
import com.dravovel.tbyt.http.HttpClentLinkNet;
import com.dravovel.tbyt.log.LogUtils;
import com.dravovel.tbyt.mycloudbox.UserMode;
import com.dravovel.tbyt.util.DialogShow;
import com.dravovel.tbyt.util.SharePreferenceDataUtil;
import com.dravovel.tbyt.util.StringUtils;
import com.dravovel.tbyt.util.UIUtils;
import com.dravovel.tbyt.view.SettingTopView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgEditActivity extends CActivity implements View.OnClickListener {

	/**
	 * Used as radio groups: msg_teacher/msg_other pick identity "0"/"1", msg_man/msg_woman pick
	 * sex 0/1, and msg_xiaox/msg_chuz/msg_gaoz pick the school roll and the grade list.
	 */
	private CheckBox msg_teacher, msg_other, msg_xiaox, msg_chuz, msg_gaoz, msg_man, msg_woman;
	private EditText msg_e_nick_name, msg_e_name, msg_e_school, msg_e_class, msg_e_addr;
	/**
	 * Holds the profile values between loading and submitting; phone is only ever set in setMyInfo
	 * and is sent back unchanged.
	 */
	private String nickName, name, birth, addr, identity, schoolName, schoolRoll, schoolGrade, schoolClass, phone;
	private TextView msg_e_date;
	private ImageView commit;
	/**
	 * 0 for msg_man and 1 for msg_woman; if neither box is checked, the previous value is kept and
	 * sent.
	 */
	private int sex;
	private View rootView;
	private Spinner gradeSpinner;
	private ArrayAdapter<String> spAdapter;
	/**
	 * Grade labels from string-array resources, one array per school roll, used as spinner data.
	 */
	private String[] xiaoxue, chuzhong, gaozhong;
	private LinearLayout ll_scholl_infos;
	private SettingTopView topView;
	
	@Override
	protected void LoadFram() {
		// Inflated without a parent and kept in rootView, which then becomes the content view.
		rootView = View.inflate(context, R.layout.mymsg_edit_layout, null);
		setContentView(rootView);
	}

	@Override
	protected void InitView() {
		msg_teacher = (CheckBox) findViewById(R.id.msg_teacher);
		msg_other = (CheckBox) findViewById(R.id.msg_other);
		msg_xiaox = (CheckBox) findViewById(R.id.msg_xiaox);
		msg_chuz = (CheckBox) findViewById(R.id.msg_chuz);
		msg_gaoz = (CheckBox) findViewById(R.id.msg_gaoz);
		msg_man = (CheckBox) findViewById(R.id.msg_man);
		msg_woman = (CheckBox) findViewById(R.id.msg_woman);
		msg_e_school = (EditText) findViewById(R.id.msg_school_name);
		msg_e_class = (EditText) findViewById(R.id.msg_class_name);
		commit = (ImageView) findViewById(R.id.msg_commit);
		msg_e_addr = (EditText) findViewById(R.id.msg_e_addr);
		msg_e_date = (TextView) findViewById(R.id.msg_e_date);
		msg_e_name = (EditText) findViewById(R.id.msg_e_name);
		msg_e_nick_name = (EditText) findViewById(R.id.msg_e_name1);
		
		msg_teacher.setOnClickListener(this);
		msg_other.setOnClickListener(this);
		msg_xiaox.setOnClickListener(this);
		msg_chuz.setOnClickListener(this);
		msg_gaoz.setOnClickListener(this);
		msg_man.setOnClickListener(this);
		msg_woman.setOnClickListener(this);
		commit.setOnClickListener(this);
		msg_e_date.setOnClickListener(this);
		
		ll_scholl_infos = (LinearLayout) findViewById(R.id.ll_scholl_infos);
		gradeSpinner = (Spinner) findViewById(R.id.msg_grade_spinner);

		xiaoxue = getResources().getStringArray(R.array.xiaoxue);
		chuzhong = getResources().getStringArray(R.array.chuzhong);
		gaozhong = getResources().getStringArray(R.array.gaozhong);
		
		topView = (SettingTopView) findViewById(R.id.msg_e_top_view);
		topView.setTitleStr("我的听宝");
		// -1 is passed as the refresh flag, and onRefresh below does nothing.
		topView.setRefreshFlag(-1);
		topView.setCallBack(new SettingTopView.SetCallBack() {
			
			@Override
			public void onRefresh() {
				
			}
			
			@Override
			public void onBackClick() {
				MyMsgEditActivity.this.finish();
				// Runs right after finish() so this exit slide replaces the default close
				// animation.
				MyMsgEditActivity.this.overridePendingTransition(0, R.anim.new_push_right_out);
			}
		});
		
		// Starts the network load last, after every widget used by setMyInfo has been looked up.
		getMyInfo();
	}

	/**
	 * Sets a new adapter on each call, so switching school roll drops the old list and its
	 * selection. The listener keeps schoolGrade equal to the trimmed label at the chosen position,
	 * so it changes whenever the spinner selection changes, including through setSelection in
	 * setMyInfo.
	 */
	private void handleSelectSpinner(final String[] datas) {
		spAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, datas);
		spAdapter.setDropDownViewResource(R.layout.spinner_item);
		gradeSpinner.setAdapter(spAdapter);
		gradeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Casts the row view to TextView, which holds for the simple_spinner_item layout
				// given to the adapter.
				TextView textView = (TextView) view;
				textView.setTextSize(15);
				textView.setGravity(Gravity.LEFT);
				schoolGrade = datas[position].trim();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	@Override
	protected void setId() {

	}

	/**
	 * Builds the birth date from the picker's own fields as yyyy-MM-dd with zero-padded month and
	 * day. The picker month is zero-based, so +1 is applied: March 5, 2010 gives "2010-03-05". The
	 * result is written to both the label and birth.
	 */
	DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			StringBuffer sb = new StringBuffer();
			view.setMaxDate(new Date().getTime());
			sb.append(String.format("%d-%02d-%02d", view.getYear(), view.getMonth() + 1, view.getDayOfMonth()));

			msg_e_date.setText(sb);
			birth = sb.toString();

		}
	};

	/**
	 * Opens the picker on today, or on the date in birth when it is set. birth must then be
	 * "yyyy-MM-dd" with numeric parts. For example "2010-03-05" gives year 2010, month 2
	 * (zero-based, hence the -1) and day 5. Any other shape throws while parsing.
	 */
	public Dialog showSetDate() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		if (StringUtils.isNotEmpty(birth)) {
			String[] strArr = birth.split("-");
			year = Integer.valueOf(strArr[0]);
			month = Integer.valueOf(strArr[1]) - 1;
			day = Integer.valueOf(strArr[2]);
		}
		return new DatePickerDialog(this, onDateSetListener, year, month, day);
	}

	/**
	 * Each toggle checks the tapped box and unchecks its partners, so exactly one of a group stays
	 * checked after a tap, even when tapping an already checked box.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.msg_teacher:
			msg_teacher.setChecked(true);
			msg_other.setChecked(false);
			ll_scholl_infos.setVisibility(View.VISIBLE);
			// Choosing the msg_teacher identity also submits the whole form at once through
			// commitData1, which neither closes the screen nor shows the server message.
			commitData1();
			break;
		case R.id.msg_other:
			msg_other.setChecked(true);
			msg_teacher.setChecked(false);

			// For msg_other the school section is hidden; commitData later sends empty school
			// fields for this identity.
			ll_scholl_infos.setVisibility(View.GONE);
			break;
		case R.id.msg_man:
			msg_man.setChecked(true);
			msg_woman.setChecked(false);
			break;
		case R.id.msg_woman:
			msg_woman.setChecked(true);
			msg_man.setChecked(false);
			break;
		case R.id.msg_e_date:
			Dialog dialog = showSetDate();
			// showSetDate always returns a DatePickerDialog, so this cast holds; the max date
			// keeps future days out of the picker.
			DatePicker datePicker=((DatePickerDialog)dialog).getDatePicker();
			
			datePicker.setMaxDate(new Date().getTime());
			
			dialog.setTitle("");
			dialog.show();
			break;
		case R.id.msg_xiaox:
			msg_xiaox.setChecked(true);
			msg_chuz.setChecked(false);
			msg_gaoz.setChecked(false);
			handleSelectSpinner(xiaoxue);
			break;
		case R.id.msg_chuz:
			msg_chuz.setChecked(true);
			msg_xiaox.setChecked(false);
			msg_gaoz.setChecked(false);
			handleSelectSpinner(chuzhong);
			break;
		case R.id.msg_gaoz:
			msg_gaoz.setChecked(true);
			msg_xiaox.setChecked(false);
			msg_chuz.setChecked(false);
			handleSelectSpinner(gaozhong);
			break;
		case R.id.msg_commit:
			commitData();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交资料
	 */
	public void commitData() {
		// Checks run in order and stop at the first failure: the nickname must be 2 to 16
		// characters, so "ab" passes and "a" or a 17-character name is rejected, and the address
		// must be at most 100 characters. Only then are the parameters built and posted.
		String url = HttpClentLinkNet.getInstants().getMyMsgInfoCommitURL();
		AjaxParams params = new AjaxParams();

		nickName = msg_e_nick_name.getText().toString();

		int length = nickName.length();
		if (length < 2 || length > 16) {// 昵称长度为2-16字符
			DialogShow.showMessage(this, "昵称长度为2-16个字符");
			return;
		}

		if (msg_e_name.getText() != null) {
			name = msg_e_name.getText().toString();
		}
		if (msg_man.isChecked()) {
			sex = 0;
		} else if (msg_woman.isChecked()) {
			sex = 1;
		}

		// Birthday is taken from the label text, so it stays whatever setMyInfo or the date picker
		// last put there.
		birth = msg_e_date.getText().toString();
		addr = msg_e_addr.getText().toString();

		if (addr.length() > 100) {
			DialogShow.showMessage(this, "地址长度不能超过100个字符");
			return;
		}

		if (msg_teacher.isChecked()) {
			identity = "0";
		} else if (msg_other.isChecked()) {
			identity = "1";
		}

		// If no roll box is checked, schoolRoll keeps its earlier value, which may be the one
		// loaded from the server.
		if (msg_xiaox.isChecked()) {
			schoolRoll = "小学";
		} else if (msg_chuz.isChecked()) {
			schoolRoll = "初中";
		} else if (msg_gaoz.isChecked()) {
			schoolRoll = "高中";
		}

		schoolName = msg_e_school.getText().toString().trim();

		schoolClass = msg_e_class.getText().toString().trim();

		params.put("nickName", nickName);
		// Reads the icon from the current global user, so Constants.userMode must already be set
		// when this runs.
		params.put("icon", Constants.userMode.getIcon());
		params.put("name", name);
		params.put("sex", sex + "");
		params.put("birthday", birth);
		params.put("address", addr);
		params.put("phone", phone);
		// School fields are sent only for the msg_teacher identity; for msg_other they go out as
		// empty strings, and with neither checked no identity or school keys are added.
		if (msg_teacher.isChecked()) {
			params.put("identity", "0");
			params.put("schoolRoll", schoolRoll);
			params.put("schoolName", schoolName);
			params.put("schoolGrade", schoolGrade);
			params.put("schoolClass", schoolClass);
		} else if (msg_other.isChecked()) {
			params.put("identity", "1");
			params.put("schoolRoll", "");
			params.put("schoolName", "");
			params.put("schoolGrade", "");
			params.put("schoolClass", "");
		}

		LogUtils.i("-------params--" + params.getParamString());

		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				LogUtils.i("-------onSuccess------" + t.toString());

				try {
					JSONObject obj = new JSONObject(t.toString());
					String rt = obj.getString("rt");
					String con = obj.getString("con");
					String des = obj.getString("des");
					// A reply with rt "1" carries a JSON list in con; its first entry replaces the
					// global user before the screen closes. The des message is shown as a toast
					// whatever rt is.
					if ("1".equals(rt)) {
						Constants.userMode = ((List<UserMode>) new Gson().fromJson(con, new TypeToken<List<UserMode>>() {
						}.getType())).get(0);
						Constants.isLogin = true;
						finish();
					}
					UIUtils.showToast(des);

				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(t);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				LogUtils.i("-------onFailure------" + errorNo + strMsg);
				UIUtils.showToast("修改失败，请重试！");
				super.onFailure(t, errorNo, strMsg);
			}
		});

	}
	
	/**
	 * Builds and posts the same request as commitData with the same checks. On rt "1" it only
	 * refreshes the global user and does not close the screen or show a toast, and it has no
	 * failure handler of its own.
	 */
	public void commitData1() {
		String url = HttpClentLinkNet.getInstants().getMyMsgInfoCommitURL();
		AjaxParams params = new AjaxParams();

		nickName = msg_e_nick_name.getText().toString();

		int length = nickName.length();
		if (length < 2 || length > 16) {// 昵称长度为2-16字符
			DialogShow.showMessage(this, "昵称长度为2-16个字符");
			return;
		}

		if (msg_e_name.getText() != null) {
			name = msg_e_name.getText().toString();
		}
		if (msg_man.isChecked()) {
			sex = 0;
		} else if (msg_woman.isChecked()) {
			sex = 1;
		}

		birth = msg_e_date.getText().toString();
		addr = msg_e_addr.getText().toString();

		if (addr.length() > 100) {
			DialogShow.showMessage(this, "地址长度不能超过100个字符");
			return;
		}

		if (msg_teacher.isChecked()) {
			identity = "0";
		} else if (msg_other.isChecked()) {
			identity = "1";
		}

		if (msg_xiaox.isChecked()) {
			schoolRoll = "小学";
		} else if (msg_chuz.isChecked()) {
			schoolRoll = "初中";
		} else if (msg_gaoz.isChecked()) {
			schoolRoll = "高中";
		}

		schoolName = msg_e_school.getText().toString().trim();

		schoolClass = msg_e_class.getText().toString().trim();

		params.put("nickName", nickName);
		params.put("icon", Constants.userMode.getIcon());
		params.put("name", name);
		params.put("sex", sex + "");
		params.put("birthday", birth);
		params.put("address", addr);
		params.put("phone", phone);
		if (msg_teacher.isChecked()) {
			params.put("identity", "0");
			params.put("schoolRoll", schoolRoll);
			params.put("schoolName", schoolName);
			params.put("schoolGrade", schoolGrade);
			params.put("schoolClass", schoolClass);
		} else if (msg_other.isChecked()) {
			params.put("identity", "1");
			params.put("schoolRoll", "");
			params.put("schoolName", "");
			params.put("schoolGrade", "");
			params.put("schoolClass", "");
		}

		LogUtils.i("-------params--" + params.getParamString());

		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				LogUtils.i("-------onSuccess------" + t.toString());

				try {
					JSONObject obj = new JSONObject(t.toString());
					String rt = obj.getString("rt");
					String con = obj.getString("con");
					// Reading des still makes the JSONException path run when the key is missing,
					// so the user is not updated in that case.
					obj.getString("des");
					if ("1".equals(rt)) {
						Constants.userMode = ((List<UserMode>) new Gson().fromJson(con, new TypeToken<List<UserMode>>() {
						}.getType())).get(0);
						Constants.isLogin = true;
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
				}

				super.onSuccess(t);
			}
		});
	}

	/**
	 * Loads the profile by repeating the login call with the phone and password kept in shared
	 * preferences. On rt "1" the first element of the con list becomes Constants.userMode and the
	 * form is filled; empty replies, other rt values and failures leave the form as laid out.
	 */
	private void getMyInfo() {
		final String mPhone = SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "loginphone");
		final String password = SharePreferenceDataUtil.getSharedStringData(getApplicationContext(), "loginpassword");
		String url = HttpClentLinkNet.getInstants().getLoginUrl();
		AjaxParams params = new AjaxParams();
		params.put("phone", mPhone);
		params.put("password", password);

		LogUtils.i("---------获取个人资料--->phone " + mPhone);

		HttpClentLinkNet.getInstants().sendReqFinalHttp_Post(url, params, new AjaxCallBack<String>() {
			private JSONObject cp;

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				LogUtils.i("---------获取个人资料---> " + t);
				if (!StringUtils.isEmpty(t)) {

					try {
						cp = new JSONObject(t);
						String ret = cp.getString("rt");
						String msgStr = cp.getString("con");
						if ("1".equals(ret)) {
							UserMode myModel = ((List<UserMode>) new Gson().fromJson(msgStr, new TypeToken<List<UserMode>>() {
							}.getType())).get(0);
							Constants.userMode = myModel;
							Constants.isLogin = true;

							setMyInfo();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}

	private void setMyInfo() {

		// The phone and school fields are trimmed without null checks, so the loaded user must
		// carry non-null values for them.
		phone = Constants.userMode.getPhone().trim();

		name = Constants.userMode.getName();
		nickName = Constants.userMode.getNickName();
		sex = Constants.userMode.getSex();
		birth = Constants.userMode.getBirthday();
		addr = Constants.userMode.getAddress();
		identity = Constants.userMode.getIdentity();

		schoolName = Constants.userMode.getSchoolName().trim();
		schoolRoll = Constants.userMode.getSchoolRoll().trim();
		schoolGrade = Constants.userMode.getSchoolGrade().trim();
		schoolClass = Constants.userMode.getSchoolClass().trim();

		// identity "1" hides the school section; "0" shows it, checks the matching roll box and
		// builds its grade list before the school fields are filled.
		if (identity.equals("1")) {
			msg_other.setChecked(true);
			msg_teacher.setChecked(false);

			ll_scholl_infos.setVisibility(View.GONE);
		} else if (identity.equals("0")) {
			ll_scholl_infos.setVisibility(View.VISIBLE);
			msg_teacher.setChecked(true);
			msg_other.setChecked(false);

			if (schoolRoll.equals("小学")) {
				msg_xiaox.setChecked(true);
				msg_chuz.setChecked(false);
				msg_gaoz.setChecked(false);
				handleSelectSpinner(xiaoxue);
			}
			if (schoolRoll.equals("初中")) {
				msg_chuz.setChecked(true);
				msg_xiaox.setChecked(false);
				msg_gaoz.setChecked(false);
				handleSelectSpinner(chuzhong);
			}
			if (schoolRoll.equals("高中")) {
				msg_gaoz.setChecked(true);
				msg_xiaox.setChecked(false);
				msg_chuz.setChecked(false);
				handleSelectSpinner(gaozhong);

			}
			msg_e_school.setText(schoolName);
			msg_e_class.setText(schoolClass);

			// Maps a grade label to its spinner index, for example "三年级" to index 2. The spinner
			// then reports that item back through handleSelectSpinner's listener. Labels not in
			// this chain leave the selection as set by the adapter.
			if ("一年级".equals(schoolGrade)) {
				gradeSpinner.setSelection(0);
			} else if ("二年级".equals(schoolGrade)) {
				gradeSpinner.setSelection(1);
			} else if ("三年级".equals(schoolGrade)) {
				gradeSpinner.setSelection(2);
			} else if ("四年级".equals(schoolGrade)) {
				gradeSpinner.setSelection(3);
			} else if ("五年级".equals(schoolGrade)) {
				gradeSpinner.setSelection(4);
			} else if ("六年级".equals(schoolGrade)) {
				gradeSpinner.setSelection(5);
			}
		}

		if (!StringUtils.isEmpty(name)) {
			msg_e_name.setText(name);
		}

		if (!StringUtils.isEmpty(nickName)) {
			msg_e_nick_name.setText(nickName);
		}

		// Cuts a time part off the server birthday, so "2010-03-05 00:00:00" becomes "2010-03-05",
		// the form showSetDate can parse.
		if (StringUtils.isNotEmpty(birth) && birth.contains(" ")) {
			birth = birth.substring(0, birth.indexOf(" "));
		}

		if (!StringUtils.isEmpty(birth)) {
			msg_e_date.setText(birth);
		}
		// Any sex other than 0 or 1 leaves both boxes as they are.
		if (sex == 0) {
			msg_man.setChecked(true);
			msg_woman.setChecked(false);
		} else if (sex == 1) {
			msg_woman.setChecked(true);
			msg_man.setChecked(false);
		}
		msg_e_addr.setText(addr);
	}

}
