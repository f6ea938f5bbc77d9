/*
 * Lists the QQ groups passed in by start, followed by two fixed rows for the official WeChat
 * account and the Weibo page. Two null placeholders are appended to a copy of the list so the
 * adapter has positions for those rows. bindItem and onItemClick both decide the row kind from its
 * position relative to getItemCount, so the fixed rows must stay last. Tapping a group row asks
 * KasUtil to join that group using its key.
 */
package com.miroro.oasis.ui.activity.personalcenter;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.UserProfileCenterResponse;
import com.miroro.oasis.ui.base.BaseActivity;
import com.miroro.oasis.utils.KasUtil;
import com.miroro.zues.utils.ToastUtils;
import com.miroro.zues.widget.adapterview.recyclerview.adapter.CommonRecyclerViewAdapter;

import java.util.ArrayList;

public class ContactUsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private CommonRecyclerViewAdapter<UserProfileCenterResponse.TencentQQGroup> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_contact_us;
    }

    @Override
    protected void initViews() {
        // Without the extra the method returns early: the RecyclerView is never set up and adapter
        // stays null.
        ArrayList<UserProfileCenterResponse.TencentQQGroup> qqGroupList = getIntent().getParcelableArrayListExtra("qq_group_list");

        if (qqGroupList == null) {
            return;
        } else {
            // Copying keeps the caller's list from gaining the nulls. For example, 3 groups give 5
            // items: positions 0 to 2 are groups, position 3 is Weibo and position 4 is WeChat.
            qqGroupList = new ArrayList<>(qqGroupList);
            qqGroupList.add(null);
            qqGroupList.add(null);
        }
        recyclerView = findViewById(R.id.rv_contact_us);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // bindItem reads the adapter field, which is assigned before any row is bound. Taps go to
        // this activity's onItemClick.
        adapter = new CommonRecyclerViewAdapter<UserProfileCenterResponse.TencentQQGroup>(qqGroupList, R.layout.item_contact_us, this::onItemClick) {
            @Override
            public void bindItem(ViewHolder viewHolder, UserProfileCenterResponse.TencentQQGroup qqGroup) {
                // The position is checked before qqGroup is read, because the items at the last
                // two positions are null.
                if (viewHolder.getAdapterPosition() == adapter.getItemCount() - 1) {
                    viewHolder.setVisible(false, R.id.tv_qq_group_des);
                    viewHolder.setText(R.id.tv_qq_group_name, "官方公众号");
                    viewHolder.setText(R.id.tv_qq_group_id, "");
                    viewHolder.setImageResource(R.id.iv_icon, R.drawable.ic_contact_us_wechat);
                } else if (viewHolder.getAdapterPosition() == adapter.getItemCount() - 2) {
                    viewHolder.setVisible(false, R.id.tv_qq_group_des);
                    viewHolder.setText(R.id.tv_qq_group_name, "官方微博");
                    viewHolder.setText(R.id.tv_qq_group_id, "");
                    viewHolder.setImageResource(R.id.iv_icon, R.drawable.ic_contact_us_weibo);
                } else {
                    // Group rows turn the description back on, because a recycled holder may come
                    // from a fixed row where it was hidden.
                    viewHolder.setVisible(true, R.id.tv_qq_group_des);
                    viewHolder.setText(R.id.tv_qq_group_name, qqGroup.getName());
                    viewHolder.setText(R.id.tv_qq_group_des, qqGroup.getDesc());
                    viewHolder.setText(R.id.tv_qq_group_id, String.valueOf(qqGroup.getGroupId()));
                    viewHolder.setImageResource(R.id.iv_icon, R.drawable.ic_contact_us_qq);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Uses the same position rules as bindItem, so the two null items are never dereferenced here.
     */
    private void onItemClick(View view, int itemPosition) {

        if (itemPosition == adapter.getItemCount() - 1) {
            // 官方公众号
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // The account name is copied before the app is opened, so the copy happens even when
            // the app is missing.
            cmb.setPrimaryClip(ClipData.newPlainText(null, "示例官方号"));
            ToastUtils.show(this, "公众号已复制");
            openWechat();
        } else if (itemPosition == adapter.getItemCount() - 2) {
            // 官方微博
            openWeibo();
        } else {
            KasUtil.joinQQGroup(this, adapter.getItem(itemPosition).getGroupKey());
        }
    }

    private void openWechat() {
        try {
            // Starts the launcher activity of package com.tencent.mm directly. If the app is
            // missing, startActivity throws ActivityNotFoundException and a toast is shown
            // instead.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, "检查到您手机没有安装微信，请安装后使用该功能");
        }
    }

    private void openWeibo() {
        try {
            Intent it = new Intent("android.intent.action.VIEW");
            it.addCategory("android.intent.category.DEFAULT");
            it.addCategory("android.intent.category.BROWSABLE");
            Uri uri = Uri.parse("sinaweibo://userinfo?uid=1234567890");
            it.setData(uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(this, "检查到您手机没有安装微博，请安装后使用该功能");
        }
    }

    @Override
    public void initData() {

    }

    /**
     * The list travels as a parcelable extra, so TencentQQGroup must be Parcelable. initViews
     * reads it back under the same key.
     */
    public static void start(Context context, ArrayList<UserProfileCenterResponse.TencentQQGroup> qqGroupList) {
        Intent intent = new Intent(context, ContactUsActivity.class);
        intent.putParcelableArrayListExtra("qq_group_list", qqGroupList);

        context.startActivity(intent);
    }
}
