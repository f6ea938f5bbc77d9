/*
 * Base layout for one gift panel item. It keeps the gift, its index, a tag, the content and panel
 * views, a selected flag and a panel listener for subclasses to fill and use. The data and status
 * methods here do nothing and isSendable returns false, so subclasses override them. getPanelView,
 * getGift and getIndex only return the stored fields.
 */
package com.miroro.oasis.widget.gifts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.miroro.oasis.bean.GiftBeans.GeneralGift;
import com.miroro.oasis.bean.GiftBeans.GiftPanelStatus;

import java.util.ArrayList;
import java.util.List;

public class BaseGiftView extends RelativeLayout {
    protected GeneralGift gift = null;
    /**
     * Stays -1 until a subclass assigns a position.
     */
    protected int index = -1;

    protected Object tag = null;
    protected View contentView;
    protected View panelView;
    public boolean selected = false;
    protected GiftPanelListener panelListener;      //礼物面板监听


    public BaseGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public BaseGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Drops the content view and tag once the view leaves the window, so this item no longer holds
     * them after detachment.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        contentView = null;
        tag = null;
    }

    public void setPanelListener(GiftPanelListener listener){
        this.panelListener = listener;
    }

    public void setGifts(ArrayList<GeneralGift> giftList, String uid, int index){
    }
    public void setGiftList(List<GeneralGift> giftList, String uid, int index) {
    }
    public void updateStatus(GiftPanelStatus status) {
    }
    /**
     * Default is false, so a plain base view never reports a gift as sendable.
     */
    public boolean isSendable(){
        return false;
    }
    public View getPanelView(){
        return this.panelView;
    }
    public GeneralGift getGift(){
        return this.gift;
    }
    public int getIndex(){
        return this.index;
    }
    /**
     * Callbacks from the gift panel, held in the panelListener field.
     */
    public interface GiftPanelListener
    {
        public abstract void onItemClick(View view, Object gift, int position, String tabName);
        public abstract void onTabLoaded(int tabIndex);
        public abstract void onTabEmpty(int tabIndex);
    }
}
