/*
 * Keeps app settings and the signed-in user's data in one private SharedPreferences file. A lazily
 * built singleton copies many keys into fields once, in loadFromPrefs, and serves them from
 * memory. Setters update the field and the file together, while other accessors skip the cache and
 * read or write the file on each call. Several setters take an optional Editor so a caller can
 * stage related changes and write them in one commitEditor call, as saveUserInfo and logout do.
 * User info is stored as JSON and mirrored into the router's KeyValueStore for components that
 * read the token, uid and profile fields from there.
 */
package com.miroro.oasis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.miroro.oasis.ConfigManager;
import com.miroro.oasis.bean.H5PopupDialogList;
import com.miroro.oasis.bean.NativeNoticeList;
import com.miroro.oasis.bean.UserProfileCenterResponse;
import com.miroro.oasis.constants.GetLocationInfo;
import com.miroro.oasis.constants.MyUserInfo;
import com.miroro.oasis.session.LoginManager;
import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import tv.miroro.basis.router.Router;
import tv.miroro.basis.router.facade.business.KeyValueStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Holds one shared instance whose fields cache some values of the "com_jalvebex_vplayer_prefs"
 * file. Other getters here read that file on every call instead.
 */
public class AppPrefs {

	/**
	 * Set once by getInstance; every caller that goes through it shares the cached fields below.
	 */
	private static AppPrefs          instance;
	private int                     loginType;
	private String                  localeIcon;
	private String                  locale;
	/**
	 * Starts as the empty string, but loadFromPrefs replaces it with null when the file has no
	 * "deviceds" key.
	 */
	public  String              deviceDs = "";
	public  String              noAdsProductId;
	public int                    guideVersion;
	public String             csBi;
	public String             csDou;


	//h5弹窗存储变量
	private H5PopupDialogList h5PopupDialogRecords = null;


	private NativeNoticeList nativeNoticeRecords = null;

	private boolean          gameAudioEffectOpen; //游戏音效
	private boolean          voiceChangeOpen; //开启变声
	private int              voiceChangeType; //变声类型
	private boolean          adolescentMode;  //青少年模式
	private boolean noviceGuideSlideCardDone; //新用户引导：点击我滑卡片
	private boolean noviceGuideSayHiDone; //新用户引导：打招呼
	private boolean noviceGuideMatchGameDone; //新用户引导：匹配游戏

	private boolean guideHomepageDone;//首页引导页面是否已经显示
	private int  soundEffectResourceVersion; //声音特效模板资源版本
	private boolean firstRecordTipShown; //是否首次录制显示过提示

	/**
	 * -1 matches the read default in loadFromPrefs, so the value is -1 both when nothing was saved
	 * and when loading is skipped.
	 */
	private int userAgreementAndLawSelectState = -1; //是否勾选同意协议和法律条款

	private String adolescentModelShowDate; //青少年模式提示显示日期


	/**
	 * Does not read the file; an instance built directly keeps the initial field values, and only
	 * getInstance calls loadFromPrefs.
	 */
	public AppPrefs() {
		LogUtils.info("SP_Manager", "Construct Shared preference");
	}

	/**
	 * Synchronized so two threads cannot both see null and each build and load an instance. If the
	 * application is not yet available on the first call, loadFromPrefs returns early and later
	 * calls never retry, so the fields keep their initial values.
	 */
	public static synchronized AppPrefs getInstance() {
		if (instance == null) {
			instance = new AppPrefs();
			instance.loadFromPrefs();
		}
		return instance;
	}

	/**
	 * Reads the file on each call instead of caching; "rc" is returned when the key was never
	 * written.
	 */
	public String getServerType() {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		return sharedPre.getString("server_type", "rc");
	}

	public void setServerType(String type) {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("server_type", type);
		// commit writes synchronously, so the new type is on disk before this returns; its boolean
		// result is ignored.
		editor.commit();
	}

	public String getCsBi() {
		return csBi;
	}

	/**
	 * With a null editor the change is written at once via apply. With a caller's editor it is
	 * only staged and reaches the file when that editor is committed. A null value removes the
	 * key, so the next load falls back to the "0" default.
	 */
	public void setCsBi(String csBi, SharedPreferences.Editor editor) {
		this.csBi = csBi;
		if (null == editor) {
			SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
			editor = sharedPre.edit();
			if (csBi != null) {
				editor.putString("cs_bi", this.csBi);
			} else {
				editor.remove("cs_bi");
			}
			editor.apply();
		} else {
			if (csBi != null) {
				editor.putString("cs_bi", this.csBi);
			} else {
				editor.remove("cs_bi");
			}
		}
	}

	public String getCsDou() {
		return csDou;
	}

	/**
	 * Same staging rules as setCsBi, applied to the "cs_dou" key.
	 */
	public void setCsDou(String csDou, SharedPreferences.Editor editor) {
		this.csDou = csDou;
		if (null == editor) {
			SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
			editor = sharedPre.edit();
			if (csDou != null) {
				editor.putString("cs_dou", this.csDou);
			} else {
				editor.remove("cs_dou");
			}
			editor.apply();
		} else {
			if (csDou != null) {
				editor.putString("cs_dou", this.csDou);
			} else {
				editor.remove("cs_dou");
			}
		}
	}

	/**
	 * Editor.putString treats a null value as a removal, so a null icon clears the key; with a
	 * caller's editor nothing is written until that editor is committed.
	 */
	public void setLocaleIcon(String localeIcon, SharedPreferences.Editor editor) {
		this.localeIcon = localeIcon;
		if (null == editor) {
			SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
			editor = sharedPre.edit();
			editor.putString("locale_icon", localeIcon);
			editor.apply();
		} else {
			editor.putString("locale_icon", localeIcon);
		}
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale, SharedPreferences.Editor editor) {
		this.locale = locale;
		if (null == editor) {
			SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
			editor = sharedPre.edit();
			editor.putString("locale", locale);
			editor.apply();
		} else {
			editor.putString("locale", locale);
		}
	}

	public int getLoginType() {
		return loginType;
	}

	/**
	 * The field changes immediately even if the caller's editor is never committed, so memory and
	 * file can differ until commit.
	 */
	public void setLoginType(int loginType, SharedPreferences.Editor editor) {
		this.loginType = loginType;
		if (null == editor) {
			SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
			editor = sharedPre.edit();
			editor.putInt("logintype", loginType);
			editor.apply();
		} else {
			editor.putInt("logintype", loginType);
		}
	}

	/**
	 * Null removes the "noAdsProductId" key; otherwise the same staging rules as setCsBi apply.
	 */
	public void setNoAdsProductId(String noAdsProductId, SharedPreferences.Editor editor) {
		this.noAdsProductId = noAdsProductId;
		if (null == editor) {
			SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
			editor = sharedPre.edit();
			if (noAdsProductId != null) {
				editor.putString("noAdsProductId", noAdsProductId);
			} else {
				editor.remove("noAdsProductId");
			}
			editor.apply();
		} else {
			if (noAdsProductId != null) {
				editor.putString("noAdsProductId", noAdsProductId);
			} else {
				editor.remove("noAdsProductId");
			}
		}
	}

	/**
	 * Runs once, from getInstance. Reading "user_info" here also pushes the stored user into
	 * LoginManager, so login state is restored when the singleton is first built.
	 */
	private void loadFromPrefs() {
		// Without an application context no file can be opened, and every field then keeps its
		// initializer.
		if (ConfigManager.getApplication() == null) {
			return;
		}

		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		loginType = sharedPre.getInt("logintype", 0);
		guideVersion = sharedPre.getInt("guide_version", 0);
		deviceDs = sharedPre.getString("deviceds", null);
		locale = sharedPre.getString("locale", null);
		localeIcon = sharedPre.getString("locale_icon", null);
		noAdsProductId = sharedPre.getString("noAdsProductId",null);

		// Unlike the other strings, these two default to "0" rather than null when never saved.
		csBi = sharedPre.getString("cs_bi", "0");
		csDou = sharedPre.getString("cs_dou", "0");

		LoginManager.getInstance().setUserInfo(JsonUtils.fromJson(sharedPre.getString("user_info", ""), MyUserInfo.class));

		this.lastCaptchaSendMillis = sharedPre.getLong("PRE_KEY_LAST_SEND_CATCHA_MILLS", 0);

		// Both record lists are parsed from JSON, with the empty string as the read default.
		h5PopupDialogRecords = JsonUtils.fromJson(sharedPre.getString("h5_popup_dialog_records",""),H5PopupDialogList.class);
		nativeNoticeRecords = JsonUtils.fromJson(sharedPre.getString("native_notice_records",""),NativeNoticeList.class);


		gameAudioEffectOpen = sharedPre.getBoolean("game_audio_effect_open", true);
		voiceChangeOpen = sharedPre.getBoolean("voice_change_open", false);
		voiceChangeType = sharedPre.getInt("voice_change_type", 1);
		adolescentModelShowDate = sharedPre.getString("adolescent_model_show_date", "");
		adolescentMode = sharedPre.getBoolean("adolescent_mode", false);
		noviceGuideSlideCardDone = sharedPre.getBoolean("novice_guide_step_slide_card_done", false);
		noviceGuideSayHiDone = sharedPre.getBoolean("novice_guide_step_say_hi_done", false);
		noviceGuideMatchGameDone = sharedPre.getBoolean("novice_guide_step_match_game_done", false);
		guideHomepageDone = sharedPre.getBoolean("guide_homepage_done", false);
		// The getter returns -1 until a version has been saved.
		soundEffectResourceVersion = sharedPre.getInt("sound_effect_resource_version", -1);
		firstRecordTipShown = sharedPre.getBoolean("FIRST_RECORD_TIP_SHOWN", false);

		userAgreementAndLawSelectState = sharedPre.getInt("user_agreement_and_law_select_state", -1);

	}

	/**
	 * Applies an editor that has no pending changes and returns 0 in every case.
	 */
	public int flush() {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.apply();
		return 0;
	}

	/**
	 * Parses "user_info" afresh on each call rather than using a cached field; when the key is
	 * absent, the empty string is passed to JsonUtils.fromJson.
	 */
	public MyUserInfo getUserInfo() {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		return JsonUtils.fromJson(sharedPre.getString("user_info", ""), MyUserInfo.class);
	}

	public void setDeviceDs(String deviceDs) {
		// Null-like input returns early, so an id already held in the field and the file is not
		// overwritten by an empty value.
		if (AppUtils.isNullOrNullString(deviceDs)) {
			return;
		}
		this.deviceDs = deviceDs;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("deviceds", deviceDs);
		editor.apply();
	}

	/**
	 * Returns a fresh editor for batching: pass it to the editor-taking setters, then finish with
	 * commitEditor.
	 */
	public SharedPreferences.Editor newEditor() {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		return sharedPre.edit();
	}

	public void commitEditor(SharedPreferences.Editor editor) {
		if (null != editor) {
			// Synchronous write. A null editor is ignored.
			editor.commit();
		}
	}

	/**
	 * Order matters. saveUserInfo(null, editor) removes "user_info" and applies the editor, so
	 * syncUserInfoToRouter then reads the missing entry. The login-type reset is staged afterwards
	 * and written by commitEditor.
	 */
	public void logout() {
		SharedPreferences.Editor editor = newEditor();
		// 退出登录时清除本地用户信息
		saveUserInfo(null, editor);
		setLoginType(0, editor);

		commitEditor(editor);

		// The router store is cleared key by key, including "use_gamemate", which
		// syncUserInfoToRouter never writes. If the store component is absent, these keys are left
		// as they are.
		KeyValueStore store = Router.getInstance().getComponent(KeyValueStore.class);
		if (store != null){
			store.remove("token");
			store.remove("uid");
			store.remove("mHeadiconUrl");
			store.remove("mUsername");
			store.remove("mVerifyName");
			store.remove("mGender");
			store.remove("use_gamemate");
		}
	}

	private boolean reservedFlagOne = false;
	private boolean reservedFlagTwo = false;

	/**
	 * Read from the file on each call; setUserProfileCenter stores it as JSON produced by
	 * JsonUtils.toJson2.
	 */
	public UserProfileCenterResponse getUserProfileCenter() {
		SharedPreferences sharedPreferences = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		return JsonUtils.fromJsonSafe(sharedPreferences.getString("user_profile_center", ""), UserProfileCenterResponse.class);
	}

	public void setUserProfileCenter(UserProfileCenterResponse userProfileCenter) {
		// A null response is ignored, so the stored profile cannot be cleared through this method.
		if (userProfileCenter == null) {
			return;
		}
		SharedPreferences.Editor editor = newEditor();
		if (editor != null) {
			editor.putString("user_profile_center", JsonUtils.toJson2(userProfileCenter));
		}
		commitEditor(editor);
	}

	/**
	 * Null input is ignored here, while the two-argument overload treats null as a removal. The
	 * user goes to LoginManager first; then locale, locale icon and ad product id are staged on
	 * one editor. The inner saveUserInfo applies what was staged so far, and the login type staged
	 * after it is written by commitEditor.
	 */
	public void saveUserInfo(MyUserInfo myInfo) {
		if (myInfo == null) {
			return;
		}
		LoginManager.getInstance().setUserInfo(myInfo);
		SharedPreferences.Editor editor = newEditor();
		setLocale(myInfo.mLocale, editor);
		setLocaleIcon(myInfo.mLocaleIcon, editor);
		setNoAdsProductId(myInfo.mNoAdsProductId, editor);
		saveUserInfo(myInfo, editor);
		setLoginType(myInfo.mLoginType, editor);
		commitEditor(editor);
	}

	/**
	 * A null editor makes this a no-op. It calls apply itself, which also flushes anything the
	 * caller staged earlier on the same editor, because syncUserInfoToRouter reads "user_info"
	 * back from the file and needs the new value in place.
	 */
	public void saveUserInfo(MyUserInfo myInfo, SharedPreferences.Editor editor) {
		if (editor == null) {
			return;
		}
		if (myInfo == null) {
			editor.remove("user_info");
		} else {
			editor.putString("user_info", JsonUtils.toJson(myInfo));
		}
		editor.apply();
		syncUserInfoToRouter();
	}

	/**
	 * Reads "user_info" from the file instead of taking a parameter, so it reflects the last
	 * applied write. Nothing is pushed when the store is missing or no user is stored. mVerifyName
	 * receives the nickname, and the gender number is stored as text, e.g. 1 becomes "1".
	 */
	public void syncUserInfoToRouter(){
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		MyUserInfo myUserInfo = JsonUtils.fromJson(sharedPre.getString("user_info", ""), MyUserInfo.class);

		KeyValueStore store = Router.getInstance().getComponent(KeyValueStore.class);
		if(store != null && myUserInfo != null){
			store.putString("token", myUserInfo.mToken);
			store.putString("uid", myUserInfo.mUserID);
			store.putString("mHeadiconUrl", myUserInfo.mAvatar);
			store.putString("mUsername", myUserInfo.mNickname);
			store.putString("mVerifyName", myUserInfo.mNickname);
			store.putString("mGender", String.valueOf(myUserInfo.mGender));
		}
	}

	/**
	 * Stores any value under a caller-chosen key in the same file, so such keys must not clash
	 * with the fixed keys used elsewhere in this class.
	 */
	public void putObject(String key, Object object) {
		SharedPreferences sharedPreferences = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(baos);
			// Uses Java serialization, so the object graph must be Serializable. Otherwise
			// writeObject throws an IOException subclass, the catch logs it, and nothing is
			// stored.
			oos.writeObject(object);

			// Base64 turns the serialized bytes into text that putString can hold; DEFAULT inserts
			// line breaks, which the decode in getObject accepts.
			String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, objectVal);
			editor.apply();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				if (oos != null) {
					oos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns null when the key is absent or when reading fails with one of the caught exceptions.
	 * The cast to T is unchecked, so a wrong type only fails where the caller assigns the result.
	 */
	public <T> T getObject(String key) {
		SharedPreferences sharedPreferences = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);

		if (sharedPreferences.contains(key)) {
			String objectVal = sharedPreferences.getString(key, null);
			byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bais);
				Object obj = ois.readObject();
				return (T) obj;
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					bais.close();
					if (ois != null) {
						ois.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}


	/**
	 * Opens the file through the given context rather than ConfigManager's application. The cached
	 * field is updated as well.
	 */
	public  void setGuideVersion(Context context,int guideVersion) {
		this.guideVersion = guideVersion;
		SharedPreferences sharedPre = context.getSharedPreferences("com_jalvebex_vplayer_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt("guide_version", guideVersion);
		editor.apply();
	}

	public boolean isBackground() {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs",Context.MODE_PRIVATE);
		// Defaults to true, so the app counts as in the background until setBackground(false) has
		// been stored.
		return sharedPre.getBoolean("background", true);
	}

	public  void setBackground(boolean isBackground) {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("background", isBackground);
		editor.apply();
	}

	public boolean isWaitingWelcomeFinish() {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs",Context.MODE_PRIVATE);
		// The key spelling "waitingwelcomfinish" must stay as it is to keep reading values already
		// stored.
		return sharedPre.getBoolean("waitingwelcomfinish", false);
	}

	public  void setWaitingWelcomeFinish(boolean bValue) {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("waitingwelcomfinish", bValue);
		editor.apply();
	}

	public String getLastToken() {
		SharedPreferences sp = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		return sp.getString("pre_key_last_token", "");
	}

	public void setLastToken(String lastToken) {
		SharedPreferences sp = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("pre_key_last_token", lastToken);
		editor.apply();
	}

	/**
	 * A null argument writes nothing.
	 */
	public void saveLocationInfo(GetLocationInfo locationInfo) {
		if (null == locationInfo) {
			return;
		}
		SharedPreferences sp = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The code is stored on every call, but the location fields only when it equals 200. For
		// example, code 500 updates loc_code and leaves the previous country, city and coordinates
		// in place.
		editor.putInt("loc_code", locationInfo.code);
		if (locationInfo.code == 200) {
			editor.putInt("loc_type", locationInfo.locType);
			editor.putInt("loc_where", locationInfo.locWhere);
			editor.putString("loc_countryName", locationInfo.countryName);
			// Coordinates are stored as strings via String.valueOf, so readers must parse them
			// back.
			editor.putString("loc_lontitude", String.valueOf(locationInfo.lontitude));
			editor.putString("loc_latitude", String.valueOf(locationInfo.latitude));
			editor.putString("loc_countryCode", locationInfo.countryCode);
			editor.putString("loc_cityName", locationInfo.city);
		}
		editor.apply();
	}

	public void setUserAgreement(int iAgree) {
		SharedPreferences sp = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("user_agreement", iAgree);
		// commit makes the choice durable before returning, unlike the apply calls used by most
		// setters.
		editor.commit();
	}

	public void setEmulator(boolean bEmulator) {
		SharedPreferences sp = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_emulator", bEmulator);
		editor.apply();
	}

	public void setRegisterTourist(boolean bTourist) {
		SharedPreferences sp = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("is_register_tourist", bTourist);
		editor.apply();
	}

	/**
	 * Filled from "PRE_KEY_LAST_SEND_CATCHA_MILLS" in loadFromPrefs; it stays 0 when nothing was
	 * stored.
	 */
	private long       lastCaptchaSendMillis;// 最后一次发送验证码的时间

	public boolean isGameAudioEffectOpen() {
		return gameAudioEffectOpen;
	}

	/**
	 * Updates the cached field first, so isGameAudioEffectOpen reflects the change at once, while
	 * apply writes the file in the background.
	 */
	public void setGameAudioEffectOpen(boolean gameAudioEffectOpen) {
		this.gameAudioEffectOpen = gameAudioEffectOpen;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("game_audio_effect_open", gameAudioEffectOpen);
		editor.apply();
	}

	public boolean isVoiceChangeOpen() {
		return voiceChangeOpen;
	}

	public void setVoiceChangeOpen(boolean voiceChangeOpen) {
		this.voiceChangeOpen = voiceChangeOpen;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("voice_change_open", voiceChangeOpen);
		editor.apply();
	}

	/**
	 * Returns 1 until a type has been saved, per the default in loadFromPrefs.
	 */
	public int getVoiceChangeType() {
		return voiceChangeType;
	}

	public void setVoiceChangeType(int voiceChangeType) {
		this.voiceChangeType = voiceChangeType;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt("voice_change_type", voiceChangeType);
		editor.apply();
	}

	/**
	 * The empty string, not null, when never saved.
	 */
	public String getAdolescentModelShowDate() {
		return adolescentModelShowDate;
	}

	public void setAdolescentModelShowDate(String adolescentModelShowDate) {
		this.adolescentModelShowDate = adolescentModelShowDate;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("adolescent_model_show_date", adolescentModelShowDate);
		editor.apply();
	}

	public boolean isAdolescentMode() {
		return adolescentMode;
	}

	public void setAdolescentMode(boolean adolescentMode) {
		this.adolescentMode = adolescentMode;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("adolescent_mode", adolescentMode);
		editor.apply();
	}

	public boolean isNoviceGuideSlideCardDone() {
		return noviceGuideSlideCardDone;
	}

	public void setNoviceGuideSlideCardDone(boolean noviceGuideSlideCardDone) {
		this.noviceGuideSlideCardDone = noviceGuideSlideCardDone;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("novice_guide_step_slide_card_done", noviceGuideSlideCardDone);
		editor.apply();
	}

	public boolean isNoviceGuideMatchGameDone() {
		return noviceGuideMatchGameDone;
	}

	public void setNoviceGuideMatchGameDone(boolean noviceGuideMatchGameDone) {
		this.noviceGuideMatchGameDone = noviceGuideMatchGameDone;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("novice_guide_step_match_game_done", noviceGuideMatchGameDone);
		editor.apply();
	}

	public boolean isGuideHomepageDone() {
		return guideHomepageDone;
	}

	public void setGuideHomepageDone(boolean guideHomepageDone) {
		this.guideHomepageDone = guideHomepageDone;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("guide_homepage_done", guideHomepageDone);
		editor.apply();
	}

	public int getSoundEffectResourceVersion() {
		return soundEffectResourceVersion;
	}

	public void setSoundEffectResourceVersion(int soundEffectResourceVersion) {
		this.soundEffectResourceVersion = soundEffectResourceVersion;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt("sound_effect_resource_version", soundEffectResourceVersion);
		editor.apply();
	}

	/**
	 * Read from the file on each call, defaulting to "91"; setP2aServerType writes it with commit.
	 */
	public String getP2aServerType() {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		return sharedPre.getString("p2a_server_type", "91");
	}

	public void setP2aServerType(String type) {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("p2a_server_type", type);
		editor.commit();
	}

	/**
	 * Not cached, so a change takes effect on the next call without reloading the singleton.
	 */
	public boolean isDumpPcmOpened() {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		return sharedPre.getBoolean("dump_pcm_opened", false);
	}

	public void setDumpPcmOpened(boolean isOpened) {
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("dump_pcm_opened", isOpened);
		editor.apply();
	}

	public boolean isFirstRecordTipShown() {
		return firstRecordTipShown;
	}

	public void setFirstRecordTipShown(boolean firstRecordTipShown) {
		this.firstRecordTipShown = firstRecordTipShown;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putBoolean("FIRST_RECORD_TIP_SHOWN", firstRecordTipShown);
		editor.apply();
	}

	public int getUserAgreementAndLawSelectState() {
		return userAgreementAndLawSelectState;
	}

	public void setUserAgreementAndLawSelectState(int userAgreementAndLawSelectState) {
		this.userAgreementAndLawSelectState = userAgreementAndLawSelectState;
		SharedPreferences sharedPre = ConfigManager.getApplication().getSharedPreferences("com_jalvebex_vplayer_prefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt("user_agreement_and_law_select_state", userAgreementAndLawSelectState);
		editor.apply();
	}
}
