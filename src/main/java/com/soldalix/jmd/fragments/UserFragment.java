/*
 * Builds the account screen: five rows from the same item layout, each given its own icon and
 * label, plus a logout row and a version label, all looked up through the host activity once it
 * exists. One click listener routes the rows. The data and loan rows open their screens only when
 * UserUtil reports a login and otherwise open the phone login screen, while the FAQ and about rows
 * open WebActivity with a URL built by UrlHelp. Logout sends a request through the inherited
 * controller, and handleMessage takes the reply, hides the progress dialog and shows the returned
 * text. The logout row's visibility is set from the login state on each resume and after a
 * successful logout.
 */
package com.soldalix.jmd.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldalix.jmd.R;
import com.soldalix.jmd.base.BaseFragment;
import com.soldalix.jmd.controllercenter.ControllerProtocol;
import com.soldalix.jmd.net.UrlHelp;
import com.soldalix.jmd.ui.loan.LoanListActivity;
import com.soldalix.jmd.ui.login.PhoneActivity;
import com.soldalix.jmd.ui.login.UserDataActivity;
import com.soldalix.jmd.ui.main.ServiceActivity;
import com.soldalix.jmd.ui.main.WebActivity;
import com.soldalix.jmd.util.AppUtil;
import com.soldalix.jmd.util.UserUtil;

/**
 * Description: 我的
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

    /** 用户资料 */
    private View v_userdata;
    /** 我的借款 */
    private View v_userloan;
    /** 常见问题 */
    private View v_problem;
    /** 在线客服 */
    private View v_service;
    /** 关于我们 */
    private View v_aboultus;
    /** 退出 */
    private View llt_exit;

    /** 版本号 */
    private TextView tv_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActive() {
        super.onActive();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent; the rows are later found through the activity in initContent
        // rather than through this returned view.
        return inflater.inflate(R.layout.fragment_user, null);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the inflated rows can be found by id; initContent must come
        // before any click or resume reaches the fields it assigns.
        initCommon();
        initContent();
    }

    private void initCommon() {
    }

    private void initContent() {
        // Each row uses the same item layout, so its icon and text children are found by the
        // shared ids imgv_iconleft and tv_msg inside that row, not in the whole activity.
        v_userdata = activity.findViewById(R.id.v_userdata);
        ((ImageView) v_userdata.findViewById(R.id.imgv_iconleft)).setImageResource(R.drawable.img_u_userdata);
        ((TextView) v_userdata.findViewById(R.id.tv_msg)).setText(resources.getText(R.string.userdata));
        v_userdata.setOnClickListener(this);

        v_userloan = activity.findViewById(R.id.v_userloan);
        ((ImageView) v_userloan.findViewById(R.id.imgv_iconleft)).setImageResource(R.drawable.img_u_userloan);
        ((TextView) v_userloan.findViewById(R.id.tv_msg)).setText(resources.getText(R.string.userloan));
        v_userloan.setOnClickListener(this);

        v_problem = activity.findViewById(R.id.v_problem);
        ((ImageView) v_problem.findViewById(R.id.imgv_iconleft)).setImageResource(R.drawable.img_u_problem);
        ((TextView) v_problem.findViewById(R.id.tv_msg)).setText(resources.getText(R.string.problem));
        v_problem.setOnClickListener(this);

        v_service = activity.findViewById(R.id.v_service);
        ((ImageView) v_service.findViewById(R.id.imgv_iconleft)).setImageResource(R.drawable.img_u_service);
        ((TextView) v_service.findViewById(R.id.tv_msg)).setText(resources.getText(R.string.service));
        v_service.setOnClickListener(this);

        v_aboultus = activity.findViewById(R.id.v_aboultus);
        ((ImageView) v_aboultus.findViewById(R.id.imgv_iconleft)).setImageResource(R.drawable.img_u_aboultus);
        ((TextView) v_aboultus.findViewById(R.id.tv_msg)).setText(resources.getText(R.string.about_us));
        v_aboultus.setOnClickListener(this);

        // The logout row only gets a listener here; showExit sets its visibility.
        llt_exit = activity.findViewById(R.id.llt_exit);
        llt_exit.setOnClickListener(this);

        tv_version = (TextView) activity.findViewById(R.id.tv_version);
        // Prefixes the version string from AppUtil with a version label.
        tv_version.setText("版本号：" + AppUtil.getAppVersion(activity));
    }

    /**
     * INVISIBLE hides the logout row but keeps its space in the layout, unlike GONE.
     */
    private void showExit() {
        if (UserUtil.isLogin()) {
            llt_exit.setVisibility(View.VISIBLE);
        } else {
            llt_exit.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume, so coming back from the login screen updates the logout
        // row.
        showExit();
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through to default and do nothing.
        switch (v.getId()) {
            case R.id.v_userdata:
                if (UserUtil.isLogin()) {
                    Intent intentUserData = new Intent(activity, UserDataActivity.class);
                    // With CLEAR_TOP, activities above an existing instance of the target in the
                    // task are closed instead of stacking a new copy on top.
                    intentUserData.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intentUserData);
                } else {
                    // Without a login, this row opens the phone login screen instead of the user
                    // data screen.
                    Intent intentLoginPhone = new Intent(activity, PhoneActivity.class);
                    intentLoginPhone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intentLoginPhone);
                }
                break;
            case R.id.v_userloan:
                if (UserUtil.isLogin()) {
                    Intent intentUserLoan = new Intent(activity, LoanListActivity.class);
                    intentUserLoan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intentUserLoan);
                } else {
                    // Same login fallback as the user data row.
                    Intent intentLoginPhone = new Intent(activity, PhoneActivity.class);
                    intentLoginPhone.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intentLoginPhone);
                }
                break;
            case R.id.v_problem:
                // FAQ path joined onto the base URL by UrlHelp; the row's label becomes the page
                // title.
                String problem_url = UrlHelp.addBaseUrl(UrlHelp.URL_V1_FAQ);
                WebActivity.startActivity(activity, resources.getString(R.string.problem), problem_url);
                break;
            case R.id.v_service:
                Intent intentService = new Intent(activity, ServiceActivity.class);
                intentService.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentService);
                break;
            case R.id.v_aboultus:
                String aboultus_url = UrlHelp.addBaseUrl(UrlHelp.URL_V1_ABOUT);
                WebActivity.startActivity(activity, resources.getString(R.string.about_us), aboultus_url);
                break;
            case R.id.llt_exit:
                exit();
                break;
            default:
                break;
        }
    }

    private void exit() {
        // The dialog stays up until handleMessage receives the C_USER_V1_EXIT reply and hides it.
        activity.showProgressDialog("");
        // Sends the exit command to the user controller with no payload; the reply is handled in
        // handleMessage under arg1 C_USER_V1_EXIT.
        controller.sendMessageByParm(ControllerProtocol.CONTROLLER_USER, ControllerProtocol.C_USER_V1_EXIT, null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // arg1 carries the protocol command, arg2 the outcome with 0 taken as success, and obj the
        // text to show.
        switch (msg.arg1) {
            case ControllerProtocol.C_USER_V1_EXIT:
                if (msg.arg2 == 0) {
                    // Only on success is the logout row checked again, so it hides if UserUtil no
                    // longer reports a login.
                    showExit();
                    activity.hideProgressDialog();
                    // Adding to an empty string turns a null obj into the text null instead of
                    // throwing.
                    Toast.makeText(activity, "" + msg.obj, Toast.LENGTH_SHORT).show();
                } else {
                    activity.hideProgressDialog();
                    Toast.makeText(activity, "" + msg.obj, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
