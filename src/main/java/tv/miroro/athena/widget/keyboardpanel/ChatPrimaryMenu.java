/*
 * Chat input bar that switches between a text field and a hold-to-talk voice area and forwards
 * user actions to one PrimaryMenuListener. A text watcher swaps the send button and the call
 * button whenever the trimmed text turns empty or non-empty; in send-only mode the send button
 * stays visible and is enabled or disabled instead. Tapping the avatar first checks the room and
 * adornment conditions, then audio and storage permissions, and only then shows voice input.
 * Typing a single '@' reports its on-screen x position, and pasted text is re-parsed for emoji.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.Manifest;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.richtext.RichText;
import com.miroro.zues.widget.edittext.PastedEditText;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.miroro.zues.widget.sweetalert.SweetAlertDialog;
import com.yanzhenjie.permission.checker.DoubleChecker;
import com.yanzhenjie.permission.checker.PermissionChecker;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

import tv.miroro.athena.R;
import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.hermes.EmojiParser;

public class ChatPrimaryMenu extends LinearLayout  implements View.OnClickListener{

    private Context context;

    private FrescoThumbnailView voiceAvatar;
    private ImageView keyboardButton;
    private TextView voiceInput;
    private PastedEditText inputEdit;
    private ImageView emojiButton;
    private ImageView callButton;
    private TextView sendButton;

    private PrimaryMenuListener listener;
    /**
     * When true, the voice, keyboard and call controls stay hidden and the send button is toggled
     * by enabled state rather than visibility; set through setSendOnly.
     */
    private boolean sendOnly;
    private PermissionChecker permissionChecker = new DoubleChecker();

    // 1 = keyboard, 2 = emoji
    private int inputMode = 1;

    public ChatPrimaryMenu(Context context) {
        this(context, null);
    }
    public ChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.im_chat_primary_menu, this, true);

        voiceAvatar = findViewById(R.id.iv_btn_voice);
        // The avatar is loaded only when session user info exists; otherwise no image is
        // requested.
        if (ChatSessionManager.getUserInfo() != null) {
            voiceAvatar.loadImage(ChatSessionManager.getUserInfo().avatar, R.drawable.default_avatar);
        }
        keyboardButton = findViewById(R.id.iv_btn_keyboard);
        voiceInput = findViewById(R.id.tv_voice_input);
        inputEdit = findViewById(R.id.et_text_input);
        inputEdit.setOnPasteListener(new PastedEditText.OnPasteListener() {
            @Override
            public void onPaste() {
                // Runs after the paste lands: the whole field is trimmed and re-parsed so emoji
                // codes become images sized to the text, and setTextKeepState keeps the selection
                // state.
                String text = inputEdit.getText().toString().trim();
                RichText emojiText = EmojiParser.getInstance()
                        .parse(context, text, (int) inputEdit.getTextSize(), null);
                inputEdit.setTextKeepState(emojiText);
            }
        });
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The IME send key reuses the send button's click path, and only for non-blank
                // text; returning false leaves the action unconsumed.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    if(v.getText().toString().trim().length() > 0) {
                       onClick(sendButton);
                    }
                }

                return false;
            }
        });
        emojiButton = findViewById(R.id.iv_btn_emoji);
        callButton = findViewById(R.id.iv_btn_call);
        sendButton = findViewById(R.id.tv_btn_send);


        voiceAvatar.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // count == 1 means exactly one character was inserted at start, so this fires when
                // a single '@' is typed, not when longer text containing '@' is pasted.
                if(count == 1){
                    if(s.subSequence(start, start + 1).toString().equals("@")){
                        if(listener != null){
                            // x is the field's left edge on screen plus its left padding plus the
                            // width of the text through the '@'; e.g. a field at x 40 with 12 px
                            // padding and 100 px of text gives 152.
                            float tw = inputEdit.getPaint().measureText(s.subSequence(0, start + 1).toString());
                            int[] location = new int[2];
                            inputEdit.getLocationOnScreen(location);
                            int x = (int) (location[0] + inputEdit.getPaddingLeft() + tw);
                            listener.onAtInput(s, start, x);
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty, e.g. two spaces hide send and show call,
                // or in send-only mode disable send.
                if (s.toString().trim().length() == 0) {
                    if (sendOnly) {
                        sendButton.setEnabled(false);
                    } else {
                        sendButton.setVisibility(GONE);
                        callButton.setVisibility(VISIBLE);
                    }
                } else {
                    if (sendOnly) {
                        sendButton.setEnabled(true);
                    } else {
                        sendButton.setVisibility(VISIBLE);
                        callButton.setVisibility(GONE);
                    }
                }
            }
        });
        voiceInput.setOnTouchListener(this::dispatchTouch);
    }

    /**
     * Voice-area touches are consumed only when a listener exists and returns true from
     * onVoiceTouch; otherwise the view's default handling continues.
     */
    private boolean dispatchTouch(View view, MotionEvent motionEvent) {
        if (listener != null && listener.onVoiceTouch(view, motionEvent)) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The checks run in order and each can stop the flow: inside a party room a toast is
        // shown, and when hasAdorn returns false the tap does nothing.
        if (id == R.id.iv_btn_voice) {
            if (ChatManager.getCallback().isInPartyRoom()) {
                ToastUtils.showRes(context, R.string.im_can_not_send_voice_toast);
                return;
            }
            if (!ChatManager.getCallback().hasAdorn(context)) {
                return;
            }
            // With all three permissions already held, voice input shows at once; otherwise the
            // request below does the same from onGranted.
            if (this.permissionChecker.hasPermission(this.context, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                showVoiceInput();
                if (listener != null)
                    listener.onVoiceClick();
            } else {
                AndPermission.with(getContext())
                    .permission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .rationale(new Rationale() {
                        @Override
                        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                            List<String> permissionNames = Permission.transformText(context, permissions);
                            String message = context.getString(R.string.im_permissions_rationale, TextUtils.join("\n", permissionNames));
                            final SweetAlertDialog dialog = new SweetAlertDialog(ChatPrimaryMenu.this.context);
                            dialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dialog.dismiss();
                                    executor.cancel();
                                }
                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    dialog.dismiss();
                                    executor.execute();
                                }
                            }).setCancelText(ChatPrimaryMenu.this.context.getString(R.string.im_cancel)).setConfirmText(ChatPrimaryMenu.this.context.getString(R.string.im_permissions_continue)).setContentText(message).setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    }).onGranted(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            ChatPrimaryMenu.this.showVoiceInput();
                            if (listener != null) {
                                listener.onVoiceClick();
                            }
                        }
                    }).onDenied(new Action() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // On denial the input stays in its current mode and only a toast
                            // explains the need for audio access.
                            ToastUtils.showRes(context, R.string.im_permissions_audio);
                        }
                    }).start();
            }
        } else if (id == R.id.iv_btn_keyboard) {
            showKeyboardInput();
            if (listener != null)
                listener.onKeyboardClick();
        } else if (id == R.id.tv_btn_send) {
            // Without a listener the tap is ignored and the text kept; with one, the trimmed text
            // is handed over and the field cleared, which makes the text watcher swap send back to
            // call.
            if (listener != null) {
                String text = inputEdit.getText().toString().trim();
                listener.onSendText(text);
                inputEdit.setText("");
            }
        } else if (id == R.id.iv_btn_call) {
            listener.onCallClick();
        }
    }

    /**
     * Hides the text field, emoji and send buttons; outside send-only mode the avatar gives way to
     * the keyboard button that leads back. The call button is left as it was.
     */
    public void showVoiceInput() {
        if (!sendOnly) {
            voiceAvatar.setVisibility(GONE);
            keyboardButton.setVisibility(VISIBLE);
        }
        inputEdit.setVisibility(GONE);
        voiceInput.setVisibility(VISIBLE);
        emojiButton.setVisibility(GONE);
        sendButton.setVisibility(GONE);
    }

    public void showKeyboardInput() {

        if (!sendOnly) {
            voiceAvatar.setVisibility(VISIBLE);
            keyboardButton.setVisibility(GONE);
        }

        inputEdit.setVisibility(VISIBLE);
        voiceInput.setVisibility(GONE);
        emojiButton.setVisibility(VISIBLE);
        emojiButton.setImageResource(R.drawable.icon_emoji);
        inputMode = 1;

        // Send is made visible first so send-only mode always shows it; the branches then repeat
        // the text watcher's choice for the current text, since switching modes fires no text
        // change.
        sendButton.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(inputEdit.getText().toString().trim())) {
            if (sendOnly) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setVisibility(GONE);
                callButton.setVisibility(VISIBLE);
            }
        } else {
            if (sendOnly) {
                sendButton.setEnabled(true);
            } else {
                sendButton.setVisibility(VISIBLE);
                callButton.setVisibility(GONE);
            }
        }
        // Focus returns to the text field.
        inputEdit.requestFocus();
    }

    public int getInputMode() {
        return inputMode;
    }

    /**
     * Any value other than 1 is stored as 2 and shows the highlighted emoji icon.
     */
    public void setInputMode(int pInputMode) {
        if (pInputMode == 1) {
            emojiButton.setImageResource(R.drawable.icon_emoji);
            inputMode = 1;
        } else {
            emojiButton.setImageResource(R.drawable.icon_emoji_enabled);
            inputMode = 2;
        }
    }

    public EditText getInputEdit(){
        return inputEdit;
    }

    public View getEmojiButton(){
        return emojiButton;
    }

    /**
     * Attach a listener to this menu
     */
    public void setListener(PrimaryMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Turning send-only on hides the avatar, keyboard and call buttons and shows send; turning it
     * off shows call and hides send, leaving the avatar and keyboard buttons as they are.
     */
    public void setSendOnly(boolean only) {
        this.sendOnly = only;

        if (only){
            voiceAvatar.setVisibility(GONE);
            keyboardButton.setVisibility(GONE);
            callButton.setVisibility(GONE);
            sendButton.setVisibility(VISIBLE);
        } else {
            callButton.setVisibility(VISIBLE);
            sendButton.setVisibility(GONE);
        }
    }

    /**
     * onVoiceTouch's return value decides whether a voice touch is consumed, and onAtInput gets
     * the text, the index of the '@' and its screen x.
     */
    public interface PrimaryMenuListener {
        void onSendText(String message);

        boolean onVoiceTouch(View v, MotionEvent event);

        void onVoiceClick();

        void onKeyboardClick();

        void onCallClick();

        void onAtInput(CharSequence s, int start, int x);
    }

}
