package com.belvoro.changli;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.ApplicationConfig;
import com.gartetor.school.SaveLoginInfo;
import com.gartetor.ui.LoginActivity;

/** The personal center: who is signed in (or a sign-in button) and the unread counts. */
public class MineFragment extends Fragment {

	private TextView tvAccount;
	private Button btnLogin;
	private TextView tvMessageCenter;
	private TextView tvFeedback;

	public static MineFragment getInstance() {
		MineFragment fragment = new MineFragment();
		Bundle bundle = new Bundle();
		bundle.putString("tag", "personal_center");
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		tvAccount = new TextView(getActivity());
		btnLogin = new Button(getActivity());
		btnLogin.setText(R.string.login_button);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				if (ApplicationConfig.LoginAction != null) {
					i.setAction(ApplicationConfig.LoginAction);
				} else {
					i.setClass(getActivity(), LoginActivity.class);
				}
				getActivity().startActivityForResult(i, ChangliMainActivity.REQUEST_CODE_LOGIN);
			}
		});
		tvMessageCenter = new TextView(getActivity());
		tvFeedback = new TextView(getActivity());
		layout.addView(tvAccount);
		layout.addView(btnLogin);
		layout.addView(tvMessageCenter);
		layout.addView(tvFeedback);
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the host also calls onResume itself, maybe before the view is made
		if (tvAccount == null) {
			return;
		}
		showAccount();
		MsgLoader.MsgLoadListener listener = new MsgLoader.MsgLoadListener() {

			@Override
			public void loadMsgFinished(int unReadCount) {
				showAccount();
			}
		};
		MsgLoader.loadMessageCenterUnReadMsg(getActivity(), listener);
		MsgLoader.loadFeedbackUnReadMsg(getActivity(), listener);
	}

	private void showAccount() {
		// a load may end after the fragment has left
		if (getActivity() == null) {
			return;
		}
		boolean signedIn = SaveLoginInfo.getMode(getActivity()) != SaveLoginInfo.UNLOGIN;
		tvAccount.setVisibility(signedIn ? View.VISIBLE : View.GONE);
		btnLogin.setVisibility(signedIn ? View.GONE : View.VISIBLE);
		tvAccount.setText(getString(R.string.mine_account, SaveLoginInfo.getName(getActivity()),
				SaveLoginInfo.getUsername(getActivity())));
		tvMessageCenter.setText(getString(R.string.mine_message_center_unread,
				SaveLoginInfo.getMessageCenterUnReadCount(getActivity())));
		tvFeedback.setText(getString(R.string.mine_feedback_unread, SaveLoginInfo.getFeedbackUnReadCount(getActivity())));
	}
}
