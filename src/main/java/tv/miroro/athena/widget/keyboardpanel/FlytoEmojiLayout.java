/*
 * Shows an emoji picker panel with a horizontal row of category tabs above a five-column grid of
 * items, filled once from a pocket-list request that setup starts. Tapping a free or owned item
 * downloads its resources and asks the bridge to render a preview, plus a GIF for action types,
 * into external storage, then passes the paths to the SendCallback. An unowned paid item first
 * goes through a confirmation dialog and a purchase request, and a successful purchase goes on to
 * the same download path. The callbacks share emojis, selectedCategory and the downloading flag,
 * and that flag allows only one download and render at a time while the loading view shows.
 */
package tv.miroro.athena.widget.keyboardpanel;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miroro.zues.utils.AppUtils;
import com.miroro.zues.utils.JsonUtils;
import com.miroro.zues.utils.LogUtils;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.jalrirel.vplayer.UnityBridge;
import com.jalvebex.unity3d.unity.Model.Enum.AnimType;
import com.jalvebex.unity3d.unity.Model.Enum.BSGeneratorMode;
import com.jalvebex.unity3d.unity.Model.Massage.CreateAnimationGIFMsgBack;
import com.jalvebex.unity3d.unity.UnityBridgeTool;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.miroro.athena.ChatManager;
import tv.miroro.athena.ChatSessionManager;
import tv.miroro.athena.R;
import tv.miroro.athena.im2.ImApi;
import tv.miroro.athena.common.ActivityNavigator;
import tv.miroro.athena.model.Bean.FlytoEmojiCategory;
import tv.miroro.athena.model.Bean.FlytoEmojiItem;
import tv.miroro.athena.model.Bean.FlytoEmojis;
import tv.miroro.athena.ui.dialog.OptionTipsDialog;
import tv.miroro.basis.router.facade.callback.ApiActionCallback;
import tv.miroro.basis.router.facade.callback.ApiCallback;

public class FlytoEmojiLayout extends LinearLayout {

    /**
     * Receives the item id, the rendered preview path and the GIF path; for items that are not
     * action types, both paths point to the same preview file.
     */
    public interface SendCallback {
        void onSend(int id, String localPicPath, String localGifPath);
    }

    /**
     * Kept from the constructor; the purchase dialogs can only be shown when this is a
     * FragmentActivity, since they need its support fragment manager.
     */
    private Context context;

    /**
     * Null until the list request succeeds with a parsable "data" string; the click handlers index
     * into it, so they rely on the list having loaded.
     */
    private FlytoEmojis emojis;
    /**
     * Index into emojis.getPockets() of the category whose items fill the grid; it starts at 0 to
     * match the first pocket that loadEmojis marks selected.
     */
    private int selectedCategory = 0;

    private CommonRecyclerViewAdapter<FlytoEmojiCategory> categoryAdapter;
    private RecyclerView categoryRecycler;

    private CommonRecyclerViewAdapter<FlytoEmojiItem> itemAdapter;
    private RecyclerView itemRecycler;

    private RelativeLayout loadingView;

    private SendCallback sendCallback;

    /**
     * Read once at construction and stays null if no user info exists then; it is passed to the
     * bridge render call as the role to animate.
     */
    private String roleId;

    public FlytoEmojiLayout(Context context) {this(context, null);}

    /**
     * Inflating with attachToRoot true places the layout's children inside this view, so the
     * findViewById calls in setup can find them.
     */
    public FlytoEmojiLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.im_emoji_menu, this, true);
        this.context = context;
        if (ChatSessionManager.getUserInfo() != null) {
            roleId = ChatSessionManager.getUserInfo().uid;
        }
    }

    /**
     * Must be called after construction and before any tap, because it creates the adapters and
     * views that the click handlers and loadEmojis use. It ends by requesting the list, so each
     * call re-creates both adapters and fetches the data again.
     */
    public void setup(FragmentManager fragmentManager, SendCallback callback) {
        sendCallback = callback;
        loadingView = (RelativeLayout) findViewById(R.id.rl_loading);
        categoryRecycler = (RecyclerView) findViewById(R.id.emoji_tabs);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CommonRecyclerViewAdapter<FlytoEmojiCategory>(R.layout.im_emoji_category,
                (view, position) -> onCategoryClick(view, position)) {
            @Override
            public void bindItem(ViewHolder holder, FlytoEmojiCategory item) {
                FrescoThumbnailView ivSelected = holder.getView(R.id.iv_selector);
                // INVISIBLE keeps the selector's space, so a tab keeps the same size when the
                // selection moves away from it.
                if (item.isSelected()) {
                    ivSelected.setVisibility(View.VISIBLE);
                } else {
                    ivSelected.setVisibility(View.INVISIBLE);
                }
                FrescoThumbnailView thumbnailView = holder.getView(R.id.iv_emoji_type_icon);
                thumbnailView.loadImage(item.getIcon(), R.drawable.icon_emoji);
            }
        };
        categoryRecycler.setAdapter(categoryAdapter);

        itemRecycler = (RecyclerView) findViewById(R.id.emoji_viewPager);
        itemRecycler.setLayoutManager(new GridLayoutManager(getContext(), 5));
        itemAdapter = new CommonRecyclerViewAdapter<FlytoEmojiItem>(R.layout.im_emoji_item,
                (view, position) -> onItemClick(view, position)) {
            @Override
            public void bindItem(ViewHolder holder, FlytoEmojiItem item) {
                FrescoThumbnailView presentIcon = holder.getView(R.id.fiv_select_option_icon);
                presentIcon.loadImage(item.getThumbnail(), R.drawable.default_emoji_icon);
                TextView presentName = holder.getView(R.id.tv_select_option_name);
                presentName.setText(item.getName());
                TextView tvPrice = holder.getView(R.id.tv_select_option_price);
                // Items with a price of 0 or less are shown like owned ones, with the owned badge
                // and no price. A paid item shows a price only while it is unowned, with the
                // currency icon chosen by value: 0 uses the bi icon and 1 uses the dou icon.
                if (item.getPrice() > 0) {
                    if (item.isOwned()) {
                        holder.setVisible(true, R.id.iv_select_option_owned);
                        tvPrice.setVisibility(View.GONE);
                    } else {
                        holder.setVisible(false, R.id.iv_select_option_owned);
                        tvPrice.setVisibility(View.VISIBLE);
                        tvPrice.setText(String.valueOf(item.getPrice()));

                        if (item.getCurrency() == 0) {
                            tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_3d_avatar_large_bi, 0);
                        } else if (item.getCurrency() == 1) {
                            tvPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_3d_avatar_large_dou, 0);
                        }
                    }
                } else {
                    holder.setVisible(true, R.id.iv_select_option_owned);
                    tvPrice.setVisibility(View.GONE);
                }

                FrescoThumbnailView ivCornerMark = holder.getView(R.id.fiv_select_option_corner_tag);
                // The corner mark is loaded only when the string is non-empty, and 0 is passed as
                // the placeholder.
                if (TextUtils.isEmpty(item.getCornerMark())) {
                    ivCornerMark.setVisibility(GONE);
                } else {
                    ivCornerMark.setVisibility(VISIBLE);
                    ivCornerMark.loadImage(item.getCornerMark(), 0);
                }
            }
        };
        itemRecycler.setAdapter(itemAdapter);

        loadEmojis();
    }

    private void onCategoryClick(View view, int position) {
        // Tapping the tab that is already selected does nothing, which avoids refreshing both
        // adapters for no change.
        if (selectedCategory == position) {
            return;
        }
        selectCategory(position);
    }

    private void onItemClick(View view, int position) {
        // The position indexes the items of selectedCategory, which is the same list
        // selectCategory last gave itemAdapter, so grid positions and list indexes match.
        FlytoEmojiItem item = emojis.getPockets().get(selectedCategory).getItems().get(position);
        if (item.getPrice() <= 0) {
            downloadAndGenerate(item);
            return;
        }
        if (item.isOwned()) {
            downloadAndGenerate(item);
            return;
        }
        // A paid, unowned item tapped from a context that is not a FragmentActivity is ignored,
        // because no dialog can be shown there.
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        // Only CURRENCY_BI gets the bi wording; any other currency value falls to the dou branch.
        // The message is built from parts, for example part1 + price + part2 + name + part3, so a
        // price of 30 appears between the first two strings.
        if (item.getCurrency() == FlytoEmojiItem.CURRENCY_BI) {
            String message = context.getResources().getString(R.string.im_emoji_purchase_tip_part1) + item.getPrice()
                    + context.getResources().getString(R.string.im_emoji_purchase_tip_part2_bi)
                    + item.getName() + context.getResources().getString(R.string.im_emoji_purchase_tip_part3);
            OptionTipsDialog.show(((FragmentActivity)context).getSupportFragmentManager(),
                    message,
                    context.getResources().getString(R.string.im_purchase),
                    context.getResources().getString(R.string.im_cancel),
                    new OptionTipsDialog.OptionTipsListener() {
                        @Override
                        public void onYes() {
                            purchaseItem(item);
                        }

                        @Override
                        public void onNo() {

                        }
                    });
        } else {
            String message = context.getResources().getString(R.string.im_emoji_purchase_tip_part1) + item.getPrice()
                    + context.getResources().getString(R.string.im_emoji_purchase_tip_part2_dou)
                    + item.getName() + context.getResources().getString(R.string.im_emoji_purchase_tip_part3);
            OptionTipsDialog.show(((FragmentActivity)context).getSupportFragmentManager(),
                    message,
                    context.getResources().getString(R.string.im_purchase),
                    context.getResources().getString(R.string.im_cancel),
                    new OptionTipsDialog.OptionTipsListener() {
                        @Override
                        public void onYes() {
                            purchaseItem(item);
                        }

                        @Override
                        public void onNo() {

                        }
                    });
        }
    }

    /**
     * Marks exactly the tapped category selected and clears every other one, so only one tab shows
     * the selector, then swaps that category's items into the grid. The position must be a valid
     * index into getPockets().
     */
    private void selectCategory(int position) {
        List<FlytoEmojiCategory> categories = emojis.getPockets();
        for (int i = 0; i < categories.size(); i++) {
            FlytoEmojiCategory category = categories.get(i);
            if (i == position) {
                category.setSelected(true);
            } else {
                category.setSelected(false);
            }
        }
        selectedCategory = position;
        categoryAdapter.notifyDataSetChanged();
        itemAdapter.setData(emojis.getPockets().get(selectedCategory).getItems());
        itemAdapter.notifyDataSetChanged();
    }

    /**
     * On failure, code 3 offers the recharge page and code 4 offers the page for getting dou,
     * while any other code is only logged. On success, the new coin and point balances from "data"
     * are stored in emojis, the item becomes owned, and it is sent right away through
     * downloadAndGenerate.
     */
    private void purchaseItem(FlytoEmojiItem item) {
        ImApi.purchasePocket(item.getId(), new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable Throwable th) {
                LogUtils.error("FlytoEmojiLayout", "error code=" + code + ",msg=" + msg);
                if (code == 3) {
                    OptionTipsDialog.show(((FragmentActivity)context).getSupportFragmentManager(),
                            context.getResources().getString(R.string.im_emoji_no_enough_bi),
                            context.getResources().getString(R.string.im_to_recharge),
                            context.getResources().getString(R.string.im_cancel),
                            new OptionTipsDialog.OptionTipsListener() {
                                @Override
                                public void onYes() {
                                    ActivityNavigator.openPurchaseH5(context);
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                } else if (code == 4) {
                    OptionTipsDialog.show(((FragmentActivity)context).getSupportFragmentManager(),
                            context.getResources().getString(R.string.im_emoji_no_enough_dou),
                            context.getResources().getString(R.string.im_to_get_dou),
                            context.getResources().getString(R.string.im_cancel),
                            new OptionTipsDialog.OptionTipsListener() {
                                @Override
                                public void onYes() {
                                    ActivityNavigator.openPointH5(context);
                                }

                                @Override
                                public void onNo() {

                                }
                            });
                }
            }

            @Override
            public void onSuccess(JSONObject resultObj) {
                try {
                    JSONObject dataObj = resultObj.getJSONObject("data");
                    // Returning here skips everything below, so the item stays unowned and nothing
                    // is sent.
                    if (dataObj == null) {
                        //购买失败？
                        ToastUtils.show(context, context.getResources().getString(R.string.im_purchase_failed));
                        return;
                    }
                    int coin = dataObj.getInt("coin");
                    int point = dataObj.getInt("point");
                    emojis.setCoin(coin);
                    emojis.setPoint(point);

                    LogUtils.error("FlytoEmojiLayout", "newest coin=" + coin + ",point=" + point);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is also reached after a JSONException, because the catch above only prints
                // it, so the item is marked owned even when the balances could not be read.
                item.setOwned(true);
                if (itemAdapter != null) {
                    itemAdapter.notifyDataSetChanged();
                }
                ToastUtils.show(context, context.getResources().getString(R.string.im_purchase_success));
                downloadAndGenerate(item);
            }
        });
    }

    /**
     * Set by setLoading(true) and cleared by setLoading(false), which sendEmoji also calls; while
     * it is true, further item taps are dropped at the top of downloadAndGenerate.
     */
    private boolean downloading;

    /**
     * Work runs in stages: the resource download, then a directory check, then the bridge render,
     * then parsing the render result, and finally sending. The download failure, the directory
     * failure, the render failure, the empty-path branches and sendEmoji all clear the loading
     * state, so the panel accepts taps again.
     */
    private void downloadAndGenerate(FlytoEmojiItem item) {
        if (downloading) {
            return;
        }
        setLoading(true);
        ApiActionCallback callback = new ApiActionCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable Throwable th) {
                setLoading(false);
            }

            @Override
            public void onSuccess() {
                LogUtils.debug("FlytoEmojiLayout", "pocket res downloaded");
                // Rendered files go under flyto/im/pocket on external storage, and the directory
                // is created the first time it is needed.
                String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/flyto/im/pocket";
                File rootFile = new File(rootPath);

                if (!rootFile.exists()) {
                    if (!rootFile.mkdirs()) {
                        LogUtils.error("FlytoEmojiLayout", "record emoji, creating file directory failed");
                        setLoading(false);
                        return;
                    }
                }

                // The current time in milliseconds is used as the output name, so renders started
                // in different milliseconds get different file names.
                String cacheFileName = System.currentTimeMillis() + "";

                AnimType animType = UnityBridgeTool.getAnimType(item.getExtraConfig().getType());
                // One-element arrays let the lambda below store paths, because a lambda can only
                // capture effectively final locals.
                String[] emojiLocalPath = new String[1];
                String[] emojiGifLocalPath = new String[1];
                // The item's type and resource id are converted by UnityBridgeTool before the
                // call; rootPath and cacheFileName say where to write the output. The result comes
                // back as a JSON string that is parsed into CreateAnimationGIFMsgBack.
                UnityBridge.Ins().CreateAnimationGIFWhenRoleIsShow(roleId, BSGeneratorMode.XiangxinFacedrive, animType,

                        UnityBridgeTool.parseResourceId(item.getExtraConfig().getResourceId()), 750, 750, rootPath, cacheFileName,  result -> {
                            CreateAnimationGIFMsgBack bsMsgResultBack = JsonUtils.fromJsonSafe(result, CreateAnimationGIFMsgBack.class);
                            if (!bsMsgResultBack.success) {
                                setLoading(false);
                                // The loading state is cleared for any failed render, but the
                                // failure toast appears only when hasAdorn returns true for this
                                // context.
                                if (ChatManager.getCallback().hasAdorn(context)) {
                                    ToastUtils.showRes(getContext(), R.string.im_emoji_create_failed);
                                }
                                return;
                            }
                            // An action type needs both previewPath and gifPath, and stops if
                            // either is missing; any other type needs only the preview, which it
                            // sends as both paths.
                            if (animType == AnimType.Action) {
                                //动作类型
                                emojiLocalPath[0] = bsMsgResultBack.previewPath;
                                emojiGifLocalPath[0] = bsMsgResultBack.gifPath;

                                if (AppUtils.isNullOrNullString(emojiLocalPath[0])
                                        || AppUtils.isNullOrNullString(emojiGifLocalPath[0])) {
                                    setLoading(false);
                                    return;
                                }
                                sendEmoji(item.getId(), emojiLocalPath[0], emojiGifLocalPath[0]);
                            } else {
                                //表情类型
                                emojiLocalPath[0] = bsMsgResultBack.previewPath;
                                if (AppUtils.isNullOrNullString(emojiLocalPath[0])) {
                                    setLoading(false);
                                    return;
                                }
                                sendEmoji(item.getId(), emojiLocalPath[0], emojiLocalPath[0]);
                            }
                        });
            }
        };

        // Downloads the item's material to its configured relative path; the callback above runs
        // when the download finishes or fails.
        ChatManager.getCallback().downloadPocketRes(item.getMaterial(), item.getExtraConfig().getRelativePath(), callback);
    }

    /**
     * Sets the flag and the loading overlay together, so the overlay is visible exactly while taps
     * are being blocked.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            downloading = true;
            loadingView.setVisibility(VISIBLE);
        } else {
            downloading = false;
            loadingView.setVisibility(INVISIBLE);
        }
    }


    private void sendEmoji(int emojiId, String localPicPath, String localGifPath) {
        // Loading is cleared before the callback is notified, so the panel is ready for another
        // tap by the time the callback runs.
        setLoading(false);
        if (sendCallback != null) {
            sendCallback.onSend(emojiId, localPicPath, localGifPath);
        }
    }

    /**
     * Fills both adapters from the "data" string of the response. A null or "null" string, a
     * failed parse or an empty pocket list leaves the panel empty, and a request failure shows the
     * server's message in a toast. emojis is assigned before the pocket check, so an empty parsed
     * result still replaces the field.
     */
    private void loadEmojis() {
        ImApi.getPocketChatList(new ApiCallback<JSONObject>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(int code, @Nullable String msg, @Nullable Throwable th) {
                LogUtils.error("FlytoEmojiLayout", "error code=" + code + ",msg=" + msg);
                ToastUtils.show(context, msg);
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String jsonStr = jsonObject.getString("data");
                    if (AppUtils.isNullOrNullString(jsonStr)) {
                        return;
                    }
                    emojis = JsonUtils.fromJsonSafe(jsonStr, FlytoEmojis.class);
                    if (emojis == null) {
                        return;
                    }
                    if (emojis.getPockets() == null || emojis.getPockets().isEmpty()) {
                        return;
                    }
                    if (categoryAdapter != null) {
                        List<FlytoEmojiCategory> categories = emojis.getPockets();
                        // At least one pocket exists here. The first one starts selected,
                        // matching selectedCategory's initial 0.
                        categories.get(0).setSelected(true);
                        categoryAdapter.setData(categories);
                    }

                    if (itemAdapter != null) {
                        // The grid starts with the first pocket's items, which matches both the
                        // selected first tab and the initial selectedCategory of 0.
                        itemAdapter.setData(emojis.getPockets().get(0).getItems());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
