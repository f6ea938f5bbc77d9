/*
 * Builds a developer/test panel that shows the logged-in user, switches the API and PTA server
 * settings, toggles PCM dumping, creates or joins rooms, and opens the login, avatar and reward
 * screens. initViews reads AppPrefs and LoginManager to label its buttons, then wires each click
 * to a private handler. The two server pickers share the single dialog field, so only one picker
 * can be open at a time, and choosing an entry writes the value to AppPrefs. The fragment
 * registers with EventBus at setup and refreshes the user line when an Envelope with code 0
 * arrives.
 */
package com.miroro.oasis.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GameBeans.BaseGameInfo;
import com.miroro.oasis.event.Envelope;
import com.miroro.oasis.myhttp.HttpCallback;
import com.miroro.oasis.myhttp.MyHttpManager;
import com.miroro.oasis.session.LoginManager;
import com.miroro.oasis.ui.activity.game.GameActivity;
import com.miroro.oasis.ui.activity.login.LoginActivity;
import com.miroro.oasis.ui.activity.profile.AvatarCenterActivity;
import com.miroro.oasis.ui.activity.profile.SetAvatarActivity;
import com.miroro.oasis.ui.base.BaseFragment;
import com.miroro.oasis.ui.dialog.NoviceRewardDialog;
import com.miroro.oasis.utils.AppPrefs;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.oasis.widget.SwitchTextButton;
import com.miroro.zues.bus.EventBus;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.DensityUtils;
import com.miroro.zues.utils.JsonUtils;

import org.json.JSONObject;

import tv.miroro.basis.rxjava.annotation.Subscribe;

public class ShopFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * The one open server-picker dialog, or null when none is open; both showEnvDialog and
	 * showPtaEnvDialog check it so a second picker cannot stack on the first.
	 */
	private Dialog dialog;

	/**
	 * Dismisses any open picker and clears the field when the view is torn down, so the dialog
	 * does not outlive the views it was built from and a rebuilt view can open a picker again.
	 */
	@Override public void onDestroyView() {
		super.onDestroyView();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Writes the switch state straight to AppPrefs; buttonView is not used.
	 */
	private static void onDumpPcmChecked (SwitchTextButton buttonView, boolean isChecked) {
		AppPrefs.getInstance().setDumpPcmOpened(isChecked);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_shop;
	}

	@Override
	protected void initViews() {
		// Registration comes before updateUserInfo, so onMessageEvent can refresh the user line
		// from here on.
		EventBus.register(this);
		updateUserInfo();
		// serverType is read once here and captured by the click lambda, so the picker preselects
		// the value stored when the view was built.
		String serverType = AppPrefs.getInstance().getServerType();
		Button btnEnv = (Button)findView(R.id.btn_changeEnv);
		String text = btnEnv.getText()+"当前环境："+serverType;
		btnEnv.setText(text);
		btnEnv.setOnClickListener(v -> onEnvChangeClick(serverType, v));

		Button ptaEnv = (Button)findView(R.id.btn_changePTAEnv);
		String ptaServerType = AppPrefs.getInstance().getP2aServerType();
		text = "当前PTA环境："+ptaServerType;
		ptaEnv.setText(text);
		ptaEnv.setOnClickListener(v -> onPtaChangeClick(ptaServerType, v));

		SwitchTextButton dumpPcmButton = (SwitchTextButton)findView(R.id.sb_dump_agora_pcm);
		dumpPcmButton.setChecked(AppPrefs.getInstance().isDumpPcmOpened());
		dumpPcmButton.setOnCheckedChangeListener((buttonView, isChecked) -> onDumpPcmChecked(buttonView, isChecked));

		findView(R.id.btn_pay).setOnClickListener(v -> requestPayRoom(v));

		findView(R.id.btn_game_music).setOnClickListener(v -> requestMusicRoom(v));

		findView(R.id.btn_addroom).setOnClickListener(v -> joinRoomFromInput(v));

		findView(R.id.btn_addroom_music).setOnClickListener(v -> joinMusicRoomFromInput(v));

		findView(R.id.btn_register).setOnClickListener(v-> openAvatarCenter(v));

		Button loginBut = (Button)findView(R.id.btn_login);
		// A login stage of -3 relabels the button, and handleLoginClick branches on the same
		// check.
		if (LoginManager.getInstance().getLoginStage() == -3) {
			loginBut.setText("Logout");
		}

		findView(R.id.btn_login).setOnClickListener(v-> handleLoginClick(v));

		findView(R.id.btn_country_region).setOnClickListener(v-> openSetAvatar(v));

		findView(R.id.btn_share).setOnClickListener(v-> showNoviceReward(v));
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
	}

	private void onEnvChangeClick(String serverType, View view) {
		showEnvDialog(serverType);
	}

	private void onPtaChangeClick(String serverType, View view) {
		showPtaEnvDialog(serverType);
	}

	/**
	 * Requests room type 2; requestMusicRoom is the same call with type 1, its own button and the
	 * same event code. onFinish and onError do nothing, so a failed request leaves the button text
	 * unchanged.
	 */
	private void requestPayRoom (View view) {
		MyHttpManager.getInstance().createRoom(2, "张三的房间", "http://xxx", new HttpCallback() {
			@Override
			public void onSuccess(String message, JSONObject data) {
				// The room payload is the JSON string under "data" in the response body, parsed
				// into BaseGameInfo before its room id is shown and posted.
				BaseGameInfo baseGameInfo = JsonUtils.fromJson(data.optString("data"), BaseGameInfo.class);
				((Button)findView(R.id.btn_pay)).setText("RoomId="+baseGameInfo.getRoom().getRoomId());

				// 创建房间参数回调
				EventBus.post(new Envelope(10000, Long.valueOf(baseGameInfo.getRoom().getRoomId())));
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onError(int errorCode, String errorMessage) {

			}
		});
	}

	private void requestMusicRoom (View view) {
		MyHttpManager.getInstance().createRoom(1, "张三的房间", "http://xxx", new HttpCallback() {
			@Override
			public void onSuccess(String message, JSONObject data) {
				BaseGameInfo baseGameInfo = JsonUtils.fromJson(data.optString("data"), BaseGameInfo.class);
				((Button)findView(R.id.btn_game_music)).setText("RoomId="+baseGameInfo.getRoom().getRoomId());

				// 创建房间参数回调
				EventBus.post(new Envelope(10000, Long.valueOf(baseGameInfo.getRoom().getRoomId())));
			}

			@Override
			public void onFinish() {

			}

			@Override
			public void onError(int errorCode, String errorMessage) {

			}
		});
	}

	/**
	 * Parses with Integer.valueOf, so empty or non-numeric text, or an id outside the int range,
	 * is ignored even though the result is a long.
	 */
	private void joinRoomFromInput (View view) {
		EditText roomIdET = (EditText)findView(R.id.et_roomid);
		long roomId;
		try {
			roomId = Integer.valueOf(roomIdET.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		GameActivity.joinRoom(getActivity(), roomId);
	}

	/**
	 * Same as joinRoomFromInput: it reads the same et_roomid field and calls the same
	 * GameActivity.joinRoom.
	 */
	private void joinMusicRoomFromInput (View view) {
		EditText roomIdET = (EditText)findView(R.id.et_roomid);
		long roomId;
		try {
			roomId = Integer.valueOf(roomIdET.getText().toString());
		} catch (NumberFormatException e) {
			return;
		}
		GameActivity.joinRoom(getActivity(), roomId);
	}

	/**
	 * Opens the avatar center with request code 0; onActivityResult only calls the superclass, so
	 * the result is not used here.
	 */
	private void openAvatarCenter(View view) {
		Intent intent = new Intent(context, AvatarCenterActivity.class);
		intent.putExtra("avatar_novice_type", 1);
		intent.putExtra("avatar_action_type", 0);
		startActivityForResult(intent, 0);
	}

	private void handleLoginClick(View view) {
		// With stage -3 it posts Envelope(1, true) instead of opening LoginActivity; the
		// subscriber to code 1 is not in this class.
		if (LoginManager.getInstance().getLoginStage() == -3) {
			EventBus.post(new Envelope(1, true));
		} else
			startActivity(new Intent(getActivity(), LoginActivity.class));
	}

	private void openSetAvatar (View view) {
		SetAvatarActivity.start(getContext());
	}

	private void showNoviceReward (View view) {
		NoviceRewardDialog.showReward(getFragmentManager(), 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateUserInfo() {
		TextView tvUserID = (TextView)findView(R.id.tv_userid);
		String userId = LoginManager.getInstance().getUserInfo().mUserID;
		// A null or "null" user id counts as not logged in, so stale placeholder ids do not print
		// as a real account.
		if (AppUtils.isNullOrNullString(userId))
			tvUserID.setText("用户未登录");
		else
			tvUserID.setText("账户："+LoginManager.getInstance().getUserInfo().mUsername+",用户ID:"+userId);
	}

	private void showEnvDialog(String serverType) {
		// Returns early while any picker is open, either this one or the PTA one, since both share
		// the dialog field.
		if (dialog != null) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_radio_list, null);
		((RadioButton)view.findViewById(R.id.cb_sd)).setText("http(114)");
		((RadioButton)view.findViewById(R.id.cb_hd)).setText("https(vserver)");
		((RadioButton)view.findViewById(R.id.cb_shd)).setText("RC");

		RadioGroup rg = (RadioGroup)view.findViewById(R.id.rg_defi);
		rg.setTag(serverType);
		// Preselects the radio button that matches the stored value; any other value leaves none
		// checked.
		if (serverType.equals("http")) {
			rg.check(R.id.cb_sd);
		} else if (serverType.equals("https")) {
			rg.check(R.id.cb_hd);
		} else if (serverType.equals("rc")) {
			rg.check(R.id.cb_shd);
		}

		View button = view.findViewById(R.id.cb_sd);
		// Each button's tag holds the value to store, and its click handler reads the tag rather
		// than the label text.
		button.setTag("http");
		button.setOnClickListener(v -> onEnvHttpClick(v));
		button = view.findViewById(R.id.cb_hd);
		button.setTag("https");
		button.setOnClickListener(v -> onEnvHttpsClick(v));
		button = view.findViewById(R.id.cb_shd);
		button.setTag("rc");
		button.setOnClickListener(v -> onEnvRcClick(v));
		dialog = new Dialog(context, R.style.game_alert_dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		dialog.setCanceledOnTouchOutside(true);
		// The dismiss listener clears the field on every dismissal, including taps outside, which
		// reopens the guard in showEnvDialog and showPtaEnvDialog.
		dialog.setOnDismissListener(d -> dialog = null);
		Point screenSize = DensityUtils.getScreenSize(context);
		// Width is two-thirds of the screen width, e.g. 1080 px gives 720 px; height is three
		// title heights, e.g. 48 px gives 144 px.
		int width = (int) (screenSize.x / 1.5);
		int height = getResources().getDimensionPixelSize(R.dimen.game_aboutgame_title_height) * 3;
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));

		if (!dialog.isShowing()) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	/**
	 * Stores the tag of the tapped button ("http", "https" or "rc") as the server type, then calls
	 * KasUtil.restartApp; the https and rc handlers do the same with their own tags.
	 */
	private void onEnvHttpClick(View view) {
		String type = (String)view.getTag();
		AppPrefs.getInstance().setServerType(type);
		KasUtil.restartApp(getContext());
	}

	private void onEnvHttpsClick(View view) {
		String type = (String)view.getTag();
		AppPrefs.getInstance().setServerType(type);
		KasUtil.restartApp(getContext());
	}

	private void onEnvRcClick(View view) {
		String type = (String)view.getTag();
		AppPrefs.getInstance().setServerType(type);
		KasUtil.restartApp(getContext());
	}

	/**
	 * Mirrors showEnvDialog with the three PTA values, but its handlers store the value through
	 * setP2aServerType.
	 */
	private void showPtaEnvDialog(String serverType) {
		if (dialog != null) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_radio_list, null);
		((RadioButton)view.findViewById(R.id.cb_sd)).setText("xiangxin");
		((RadioButton)view.findViewById(R.id.cb_hd)).setText("kgame");
		((RadioButton)view.findViewById(R.id.cb_shd)).setText("91");

		RadioGroup rg = (RadioGroup)view.findViewById(R.id.rg_defi);
		rg.setTag(serverType);
		if (serverType.equals("xiangxin")) {
			rg.check(R.id.cb_sd);
		} else if (serverType.equals("kgame")) {
			rg.check(R.id.cb_hd);
		} else if (serverType.equals("91")) {
			rg.check(R.id.cb_shd);
		}

		View button = view.findViewById(R.id.cb_sd);
		button.setTag("xiangxin");
		button.setOnClickListener(v -> onPtaXiangxinClick(v));
		button = view.findViewById(R.id.cb_hd);
		button.setTag("kgame");
		button.setOnClickListener(v -> onPtaKgameClick(v));
		button = view.findViewById(R.id.cb_shd);
		button.setTag("91");
		button.setOnClickListener(v -> onPta91Click(v));
		dialog = new Dialog(context, R.style.game_alert_dialog);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnDismissListener(d -> dialog = null);
		Point screenSize = DensityUtils.getScreenSize(context);
		int width = (int) (screenSize.x / 1.5);
		int height = getResources().getDimensionPixelSize(R.dimen.game_aboutgame_title_height) * 3;
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, height));

		if (!dialog.isShowing()) {
			dialog.show();
		} else {
			dialog.dismiss();
		}
	}

	private void onPtaXiangxinClick(View view) {
		String type = (String)view.getTag();
		AppPrefs.getInstance().setP2aServerType(type);
		// Dismissing triggers the dismiss listener, which sets dialog back to null, before the
		// host activity is finished.
		dialog.dismiss();
		getActivity().finish();
	}

	private void onPtaKgameClick(View view) {
		String type = (String)view.getTag();
		AppPrefs.getInstance().setP2aServerType(type);
		dialog.dismiss();
		getActivity().finish();
	}

	private void onPta91Click(View view) {
		String type = (String)view.getTag();
		AppPrefs.getInstance().setP2aServerType(type);
		dialog.dismiss();
		getActivity().finish();
	}

	@Subscribe
	public void onMessageEvent(Envelope event) {
		if (event.code == 0) {
			updateUserInfo();
		}
	}
}
