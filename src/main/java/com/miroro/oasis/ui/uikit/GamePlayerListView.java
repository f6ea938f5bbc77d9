/*
 * Shows six equal-width seat cells in a horizontal row, binds each cell from a player list, and
 * animates avatar sizes as seats are selected, confirmed, deselected or cleared. setPlayers copies
 * the list, and refreshSeats rebinds every cell and rebuilds the uid-to-seat map that
 * updateMicByUid uses. The selectedSeats and transitioningSeats sets are shared state. bindSeat
 * reads them to choose the cover border, the animator callbacks write them, and updateMic reads
 * them to decide whether to shrink the mic effect. Each animator maps a 0..1 value over 250 ms to
 * a pixel delta of up to growDistance, which growSeat or shrinkSeat applies. An optional listener
 * hooks in before binding, after binding and on clicks.
 */
package com.miroro.oasis.ui.uikit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miroro.oasis.R;
import com.miroro.oasis.bean.GameBeans.BaseGamePlayer;
import com.miroro.oasis.bean.User;
import com.miroro.oasis.ui.fragment.game.BaseGameFragment;
import com.miroro.zues.widget.fresco.FrescoThumbnailView;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GamePlayerListView extends LinearLayout {

    /*-------------------- Init --------------------*/
    private int avatarNormalSize;
    /**
     * Pixel sizes converted from dp in initViews. The selected avatar and cover are each 6 dp
     * larger than normal, which equals growDistance, so a full grow from normal ends at the
     * selected size and a full shrink from selected ends at normal.
     */
    private int avatarSelectedSize;

    private int coverNormalSize;
    private int coverSelectedSize;
    private int growDistance;

    /**
     * Mic effect sizes. effectIdleSize is applied when the effect stops on a seat that is not
     * selected. frameSize is applied when a select or confirm animation ends.
     */
    private int effectIdleSize;
    private int frameSize;

    private List<BaseGamePlayer> players = new ArrayList<>();

    /**
     * Child indices whose select or confirm animation has ended. selectSeat keeps at most one
     * entry, while confirmSeat can add more.
     */
    private Set<Integer> selectedSeats = new HashSet<>();
    /**
     * Maps a uid to its child index. Only uids above zero are stored, and the map is rebuilt on
     * every refreshSeats.
     */
    private LongSparseArray<Integer> uidToSeatIndex = new LongSparseArray<>();

    private GamePlayerSeatListener seatListener;

    private SVGAParser svgaParser;
    /**
     * Filled in asynchronously by the parse in initPlayers. While it is null, updateMic cannot
     * start the free-mic effect.
     */
    private SVGAVideoEntity freeMicEntity;


    public GamePlayerListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every constructor funnels into this one, so initViews runs exactly once per instance.
        initViews();
    }

    public GamePlayerListView(Context context) {
        this(context, null);
    }

    public GamePlayerListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops any running animator before detaching, so its update callbacks stop resizing views
        // in this layout.
        cancelAnimations();
        super.onDetachedFromWindow();
    }

    private void initViews() {
        // dp to px conversion. For example, at density 3.0 the normal avatar is 105 px, the
        // selected avatar 123 px and growDistance 18 px.
        avatarNormalSize = (int)(35 * getContext().getResources().getDisplayMetrics().density);
        avatarSelectedSize = (int)(41 * getContext().getResources().getDisplayMetrics().density);

        coverNormalSize = (int)(37 * getContext().getResources().getDisplayMetrics().density);
        coverSelectedSize = (int)(43 * getContext().getResources().getDisplayMetrics().density);
        growDistance = (int)(6 * getContext().getResources().getDisplayMetrics().density);

        effectIdleSize = (int)(49 * getContext().getResources().getDisplayMetrics().density);
        frameSize = (int)(55 * getContext().getResources().getDisplayMetrics().density);

        svgaParser = new SVGAParser(getContext());

        // Turns off clipping so that content drawn outside a child's bounds is not cut off.
        setClipChildren(false);
        setOrientation(HORIZONTAL);
        // Each cell has width 0 and weight 1, so the six cells share the row equally. They are
        // inflated with no parent, so the params set here are the ones used.
        for (int i = 0; i < 6; i++) {
            LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_game_player_list, null);
            v.setLayoutParams(lp);
            addView(v);
        }
        // initPlayers must run before refreshSeats, because bindSeat reads players.get(i) for each
        // child.
        initPlayers();
        refreshSeats();
    }

    private void initPlayers() {
        // The parse completes later. On error, freeMicEntity stays null and no free-mic effect is
        // ever started.
        svgaParser.parse("svga/game_player_free_mic.svga", new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                freeMicEntity = videoItem;
            }

            @Override
            public void onError() {

            }
        });
        // Fills the row with placeholders numbered 1 to 6 with uid -1, so every cell first renders
        // as an empty seat.
        for (int i = 0; i < 6; i++) {
            BaseGamePlayer player = new BaseGamePlayer();
            player.setOrder(i + 1);
            User user = new User();
            user.setUid(-1);
            player.setUser(user);
            players.add(player);
        }
    }

    private void refreshSeats() {
        // Cleared first so that uids from a previous list no longer resolve to a seat.
        uidToSeatIndex.clear();
        for (int i = 0; i < players.size(); i++) {
            long uid = players.get(i).getUser().getUid();
            if (uid > 0) {
                uidToSeatIndex.put(uid, i);
            }
            // Only the first six players have a child. A seventh player's uid is still mapped, to
            // index 6, but getChildAt returns null there, so nothing is bound and updateMic
            // returns early.
            View item = getChildAt(i);
            if (item != null) {
                bindSeat(item, i);
            }
        }
    }

    /**
     * Copies the given elements into the existing list. If fewer than six are passed, only that
     * many cells are rebound.
     */
    public void setPlayers(List<? extends BaseGamePlayer> players) {
        this.players.clear();
        this.players.addAll(players);
        refreshSeats();
    }


    /**
     * Caches one cell's subviews. It is stored as the cell's tag on first bind, and the animation
     * and mic methods read it back through getTag, so those methods find no holder for a cell that
     * was never bound.
     */
    public class SeatViewHolder {
        View itemView;

        FrescoThumbnailView avatarView;
        View avatarCover;
        ImageView seatNumberView;
        TextView nameView;
        ImageView genderView;
        TextView tipView;
        SVGAImageView micView;

        public SeatViewHolder(View itemView) {
            this.itemView = itemView;
            avatarView = itemView.findViewById(R.id.fiv_game_player_avatar);
            avatarCover = itemView.findViewById(R.id.v_game_player_avatar_cover);
            seatNumberView = itemView.findViewById(R.id.iv_game_player_avatar_seat);
            nameView = itemView.findViewById(R.id.tv_game_player_name);
            genderView = itemView.findViewById(R.id.iv_game_player_gender);
            tipView = itemView.findViewById(R.id.tv_game_player_tip);
            micView = itemView.findViewById(R.id.svga_game_player_free_mic);
        }
    }

    private void bindSeat(final View itemView, final int i) {
        final BaseGamePlayer player = players.get(i);
        final SeatViewHolder holder;
        if (itemView.getTag() == null) {
            holder = new SeatViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (SeatViewHolder) itemView.getTag();
        }

        if (seatListener != null) {
            // Runs before the default binding, so any change the listener makes to the same views
            // here is overwritten below. onSeatBound runs last and can override the defaults.
            seatListener.onSeatPreBind(i, player, holder);
        }

        holder.seatNumberView.setImageResource(BaseGameFragment.getSeatIconRes(player.getOrder()));
        if (player.getUser() != null && player.getUser().getUid() > 0) {
            holder.avatarView.setVisibility(VISIBLE);
            // Gender 1 selects the female placeholder avatar and any other value selects the male
            // one.
            holder.avatarView.loadImage(player.getUser().getAvatar(), player.getUser().getGender() == 1 ? R.drawable.default_avatar_female : R.drawable.default_avatar_male);
            // Transitioning seats count as selected here, so a rebind in the middle of an
            // animation keeps the selection border.
            if (selectedSeats.contains(i) || transitioningSeats.contains(i)) {
                holder.avatarCover.setBackgroundResource(R.drawable.bg_game_player_select_border);
            } else {
                holder.avatarCover.setBackgroundResource(R.drawable.ic_game_player_avatar_not_empty_cover);
            }
            holder.nameView.setVisibility(VISIBLE);
            holder.nameView.setText(player.getUser().getNickname());
            holder.genderView.setVisibility(VISIBLE);
            // Gender 0 shows the male icon and every other value shows the female icon.
            holder.genderView.setImageResource(player.getUser().getGender() == 0 ? R.drawable.ic_game_player_male : R.drawable.ic_game_player_female);
        } else {
            // INVISIBLE rather than GONE keeps the empty seat's space, so the cells keep their
            // size and position.
            holder.avatarView.setVisibility(INVISIBLE);
            holder.avatarCover.setBackgroundResource(R.drawable.ic_game_player_avatar_empty_cover);
            holder.nameView.setVisibility(INVISIBLE);
            holder.genderView.setVisibility(INVISIBLE);
        }
        // Recreated on every bind, so a click reports the index and player from the latest bind.
        holder.itemView.setOnClickListener(v -> onSeatClicked(i,player,holder,v));

        if (seatListener != null) {
            seatListener.onSeatBound(i, player, holder);
        }
    }
    private void onSeatClicked(int i, BaseGamePlayer player,
                               SeatViewHolder holder, View view) {
        if (seatListener != null) {
            seatListener.onSeatClicked(i, player, holder);
        }
    }

    // 选择动画
    private Set<Integer> transitioningSeats = new HashSet<>();
    /**
     * Kept in fields so that cancelAnimations can stop them. Only selectSeat and clearSelection
     * call it before starting a new animation.
     */
    private ValueAnimator selectAnimator;
    private ValueAnimator clearAnimator;
    private ValueAnimator confirmAnimator;
    private ValueAnimator deselectAnimator;

    /**
     * Single selection. Shrinks every currently selected seat while growing index. It returns for
     * a negative or already selected index, and index must have a child, because getChildAt(index)
     * is dereferenced directly.
     */
    public void selectSeat(final int index) {
        if (index < 0 || selectedSeats.contains(index)) {
            return;
        }
        // Cancelling a running select animator still runs its onAnimationEnd, which sets
        // selectedSeats to that animator's index. That is why the selected holders are gathered
        // only after this call.
        cancelAnimations();
        final Set<SeatViewHolder> deselectHolders = new HashSet<>();
        for (Integer i : selectedSeats) {
            if (i != null && i >= 0) {
                deselectHolders.add((SeatViewHolder)getChildAt(i).getTag());
            }
        }
        final SeatViewHolder holder = (SeatViewHolder)getChildAt(index).getTag();
        // A null holder means the cell was never bound.
        if (holder == null) {
            return;
        }
        selectAnimator = ValueAnimator.ofFloat(0, 1);
        selectAnimator.setDuration(250);
        selectAnimator.setInterpolator(new DecelerateInterpolator());
        selectAnimator.addUpdateListener(animator -> applySelectProgress(deselectHolders,holder,animator));
        selectAnimator.addListener(new AnimatorListenerAdapter() {
            // One flag per animation, set in onAnimationCancel, which Android calls before
            // onAnimationEnd.
            boolean canceled = false;
            @Override
            public void onAnimationStart(Animator animation) {
                for (SeatViewHolder h : deselectHolders) {
                    h.avatarCover.setBackgroundResource(R.drawable.ic_game_player_avatar_not_empty_cover);
                }
                // Marks the seat as transitioning, so a rebind during the grow shows the border.
                transitioningSeats.add(index);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs on cancel too, so the border and the frameSize mic view are applied even
                // when the grow was cut short.
                holder.avatarCover.setBackgroundResource(R.drawable.bg_game_player_select_border);
                ViewGroup.LayoutParams lp = holder.micView.getLayoutParams();
                lp.width = frameSize;
                lp.height = frameSize;
                holder.micView.setLayoutParams(lp);
                // On cancel the transitioning entries stay. For example, clearSelection during
                // select(2) leaves seat 2 in both sets, so it is part of the shrink and both sets
                // are emptied at its end.
                if (!canceled) {
                    // Drops the previously selected seats while selectedSeats still holds them,
                    // before it is replaced.
                    transitioningSeats.removeAll(selectedSeats);
                    transitioningSeats.remove(index);
                }
                selectedSeats.clear();
                selectedSeats.add(index);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }
        });
        selectAnimator.start();
    }
    /**
     * Turns the eased 0..1 value into a pixel delta. With growDistance 18 and progress 0.5 the
     * delta is 9, so the new seat is normal+9 and each old seat is selected−9.
     */
    private void applySelectProgress(Set deselectHolders,SeatViewHolder holder,ValueAnimator animation){
        float progress = (float)animation.getAnimatedValue();
        int progressSize = (int)(growDistance * progress);
        for (Object o : deselectHolders) {
            shrinkSeat((SeatViewHolder)o, progressSize);
        }
        growSeat(holder, progressSize);
    }

    /**
     * Adds index to the selection without shrinking other seats and without cancelling running
     * animators, so several seats can end up selected.
     */
    public void confirmSeat(final int index) {
        if (index < 0 || selectedSeats.contains(index)) {
            return;
        }
        final SeatViewHolder holder = (SeatViewHolder)getChildAt(index).getTag();
        if (holder == null) {
            return;
        }
        confirmAnimator = ValueAnimator.ofFloat(0, 1);
        confirmAnimator.setDuration(250);
        confirmAnimator.setInterpolator(new DecelerateInterpolator());
        confirmAnimator.addUpdateListener(animation -> applyConfirmProgress(holder,animation));
        confirmAnimator.addListener(new AnimatorListenerAdapter() {
            boolean canceled = false;
            @Override
            public void onAnimationStart(Animator animation) {
                transitioningSeats.add(index);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                holder.avatarCover.setBackgroundResource(R.drawable.bg_game_player_select_border);
                ViewGroup.LayoutParams lp = holder.micView.getLayoutParams();
                lp.width = frameSize;
                lp.height = frameSize;
                holder.micView.setLayoutParams(lp);
                // Added even when cancelled, while the transitioning entry is kept in that case.
                selectedSeats.add(index);
                if (!canceled) {
                    transitioningSeats.remove(index);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }
        });
        confirmAnimator.start();
    }
    private void applyConfirmProgress(SeatViewHolder holder,ValueAnimator animation){
        float progress = (float)animation.getAnimatedValue();
        int progressSize = (int)(growDistance * progress);
        growSeat(holder, progressSize);
    }
    /**
     * Shrinks one selected seat. The index leaves selectedSeats only when the animation ends, so
     * selectSeat or confirmSeat on the same index is rejected until then.
     */
    public void deselectSeat(final int index) {
        if (index < 0 || !selectedSeats.contains(index)) {
            return;
        }
        final SeatViewHolder holder = (SeatViewHolder)getChildAt(index).getTag();
        if (holder == null) {
            return;
        }
        deselectAnimator = ValueAnimator.ofFloat(0, 1);
        deselectAnimator.setDuration(250);
        deselectAnimator.setInterpolator(new DecelerateInterpolator());
        deselectAnimator.addUpdateListener(animation -> applyDeselectProgress(holder,animation));
        // No cancel flag here. onAnimationEnd also runs after a cancel, so the seat is removed
        // either way.
        deselectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                holder.avatarCover.setBackgroundResource(R.drawable.ic_game_player_avatar_not_empty_cover);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                selectedSeats.remove(index);
            }
        });
        deselectAnimator.start();
    }
    private void applyDeselectProgress(SeatViewHolder holder,ValueAnimator animation){
        float progress = (float)animation.getAnimatedValue();
        int progressSize = (int)(growDistance * progress);
        shrinkSeat(holder, progressSize);
    }

    /**
     * Shrinks every selected or transitioning seat and empties both sets at the end. With nothing
     * selected it still runs and simply clears the sets.
     */
    public void clearSelection() {
        cancelAnimations();
        final Set<SeatViewHolder> shrinkHolders = new HashSet<>();
        for (Integer i : selectedSeats) {
            if (i != null && i >= 0) {
                shrinkHolders.add((SeatViewHolder)getChildAt(i).getTag());
            }
        }
        for (Integer i : transitioningSeats) {
            if (i != null && i >= 0) {
                shrinkHolders.add((SeatViewHolder)getChildAt(i).getTag());
            }
        }
        clearAnimator = ValueAnimator.ofFloat(0, 1);
        clearAnimator.setDuration(250);
        clearAnimator.setInterpolator(new DecelerateInterpolator());
        clearAnimator.addUpdateListener(animation -> applyClearProgress(shrinkHolders,animation));
        clearAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                for (SeatViewHolder h : shrinkHolders) {
                    h.avatarCover.setBackgroundResource(R.drawable.ic_game_player_avatar_not_empty_cover);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                selectedSeats.clear();
                transitioningSeats.clear();
            }
        });
        clearAnimator.start();
    }
    private void applyClearProgress(Set shrinkHolders,ValueAnimator animation){
        float progress = (float)animation.getAnimatedValue();
        int progressSize = (int)(growDistance * progress);
        for (Object h : shrinkHolders) {
            shrinkSeat((SeatViewHolder)h, progressSize);
        }
    }

    /**
     * The size is normal plus the delta, so delta 0 gives the normal size and delta growDistance
     * gives the selected size.
     */
    private void growSeat(SeatViewHolder holder, int progressSize) {
        if (holder == null) {
            return;
        }
        // The same params object is mutated and passed back, because setLayoutParams is what
        // requests the new layout.
        ViewGroup.LayoutParams lp = holder.avatarView.getLayoutParams();

        lp.width = avatarNormalSize + progressSize;
        lp.height = avatarNormalSize + progressSize;
        holder.avatarView.setLayoutParams(lp);

        lp = holder.avatarCover.getLayoutParams();
        lp.width = coverNormalSize + progressSize;
        lp.height = coverNormalSize + progressSize;
        holder.avatarCover.setLayoutParams(lp);
    }

    /**
     * Counterpart of growSeat, going from the selected size down. It also stops a running mic
     * effect and resets it to the idle size.
     */
    private void shrinkSeat(SeatViewHolder holder, int progressSize) {
        if (holder == null) {
            return;
        }
        ViewGroup.LayoutParams lp = holder.avatarView.getLayoutParams();

        lp.width = avatarSelectedSize - progressSize;
        lp.height = avatarSelectedSize - progressSize;
        holder.avatarView.setLayoutParams(lp);

        lp = holder.avatarCover.getLayoutParams();
        lp.width = coverSelectedSize - progressSize;
        lp.height = coverSelectedSize - progressSize;
        holder.avatarCover.setLayoutParams(lp);

        if (holder.micView.isAnimating()) {
            holder.micView.stopAnimation();
            lp = holder.micView.getLayoutParams();
            lp.width = effectIdleSize;
            lp.height = effectIdleSize;
            holder.micView.setLayoutParams(lp);
        }
    }

    /**
     * Nulls only the animators that were still running. cancel() calls their cancel and end
     * listeners synchronously, before the next animation starts.
     */
    private void cancelAnimations() {
        if (selectAnimator != null && selectAnimator.isRunning()) {
            selectAnimator.cancel();
            selectAnimator = null;
        }
        if (clearAnimator != null && clearAnimator.isRunning()) {
            clearAnimator.cancel();
            clearAnimator = null;
        }
        if (confirmAnimator != null && confirmAnimator.isRunning()) {
            confirmAnimator.cancel();
            confirmAnimator = null;
        }
        if (deselectAnimator != null && deselectAnimator.isRunning()) {
            deselectAnimator.cancel();
            deselectAnimator = null;
        }
    }

    /**
     * Resolves the seat through the map built in refreshSeats. An unknown uid, or one at or below
     * zero, is ignored.
     */
    public void updateMicByUid(long uid, int mic) {
        final Integer seatIndex = uidToSeatIndex.get(uid);
        if (seatIndex != null) {
            updateMic(seatIndex, mic);
        }
    }

    /**
     * Leaves the host's seat untouched. Empty seats get state 0, and uids missing from micStates
     * default to 0, which stops their effect.
     */
    public void updateMicStates(long hostUid, LongSparseArray<Integer> micStates) {
        if (micStates == null) {
            return;
        }
        for (int i = 0; i < players.size(); i++) {
            User user = players.get(i).getUser();
            if (user.getUid() != hostUid) {
                int state = user.getUid() <= 0 ? 0 : micStates.get(user.getUid(), 0);
                updateMic(i, state);
            }
        }
    }

    /**
     * A state above 1 starts the free-mic effect and 0 or 1 stops it. For example, 2 starts it
     * once the entity is loaded, and 1 stops a running one.
     */
    private void updateMic(int seatIndex, int state) {
        final SeatViewHolder holder = getChildAt(seatIndex) == null ? null : (SeatViewHolder)getChildAt(seatIndex).getTag();
        if (holder == null) {
            return;
        }

        if (state > 1) {
            // Skipped while the effect is already running, so repeated updates do not restart it.
            if (!holder.micView.isAnimating() && freeMicEntity != null) {
                // The drawable is created once per mic view and reused on later starts.
                if (!(holder.micView.getDrawable() instanceof SVGADrawable)) {
                    SVGADrawable drawable = new SVGADrawable(freeMicEntity);
                    holder.micView.setImageDrawable(drawable);
                }
                holder.micView.startAnimation();
            }
        } else {
            if (holder.micView.isAnimating()) {
                holder.micView.stopAnimation();
                final ViewGroup.LayoutParams lp = holder.micView.getLayoutParams();
                // Selected and transitioning seats keep the frameSize effect. Other seats are
                // shrunk to the idle size, but only when they are larger than it.
                if (!selectedSeats.contains(seatIndex) && !transitioningSeats.contains(seatIndex)) {
                    if (lp.width > effectIdleSize) {
                        lp.width = effectIdleSize;
                        lp.height = effectIdleSize;
                        holder.micView.setLayoutParams(lp);
                    }
                }
            }
        }
    }

    /**
     * Returns the centre of the matching avatar relative to this view, or (-1,-1) for a negative
     * uid, no match, or no holder. For example, an avatar 105 px wide at screen (300,900) inside
     * this view at (0,850) gives (352,102).
     */
    public PointF getSeatLocation(long uid) {
        PointF result = new PointF(-1, -1);
        if (players != null && uid >= 0) {
            for (int i = 0; i < players.size(); i++) {
                BaseGamePlayer player = players.get(i);
                if (player.getUser().getUid() == uid) {
                    SeatViewHolder holder = getChildAt(i) == null ? null : (SeatViewHolder)getChildAt(i).getTag();
                    if (holder != null) {
                        int[] resultLocation = new int[2];
                        holder.avatarView.getLocationOnScreen(resultLocation);
                        int[] thisLocation = new int[2];
                        getLocationOnScreen(thisLocation);
                        // Uses measured sizes, so before the first measure the half-width and
                        // half-height terms are 0 and the result is the avatar's top-left corner.
                        result.x = resultLocation[0] - thisLocation[0] + holder.avatarView.getMeasuredWidth() / 2;
                        result.y = resultLocation[1] - thisLocation[1] + holder.avatarView.getMeasuredHeight() / 2;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Hooks run only on bind, and the constructor's first bind has no listener, so set this before
     * calling setPlayers.
     */
    public void setSeatListener(GamePlayerSeatListener seatListener) {
        this.seatListener = seatListener;
    }

    /**
     * onSeatPreBind runs before the default binding, onSeatBound after it, and onSeatClicked on a
     * tap of the cell.
     */
    public interface GamePlayerSeatListener {
        void onSeatClicked(int index, BaseGamePlayer player, SeatViewHolder holder);
        void onSeatPreBind(int index, BaseGamePlayer player, SeatViewHolder holder);
        void onSeatBound(int index, BaseGamePlayer player, SeatViewHolder holder);
    }

}
