/*
 * Placeholder page describing an emoji set, picked by an integer type from arguments. A static
 * table maps types 1 and 2 to a preview image, title and description. onCreate reads the type and
 * an optional config, and onViewCreated fills the views. A button click passes the config to
 * listener when one is set.
 */
package tv.miroro.hermes.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.miroro.hermes.EmptySetListener;
import tv.miroro.hermes.R;
import tv.miroro.hermes.model.EmojiConfig;

public class EmptySetFragment extends Fragment implements View.OnClickListener {

    private static class EmptyInfo {
        int imageRes;
        int titleRes;
        int descRes;
    }


    /**
     * Keyed by type. For types other than 1 or 2, the views stay as the layout defines them.
     */
    public static final SparseArray<EmptyInfo> pages = new SparseArray<>(2);
    private int type = 1;

    static {
        EmptyInfo emptyInfo1 = new EmptyInfo();
        emptyInfo1.imageRes = R.drawable.cs1_preview;
        emptyInfo1.titleRes = R.string.hermes_emoji_01_title;
        emptyInfo1.descRes = R.string.hermes_emoji_01_desc;

        pages.put(1, emptyInfo1);

        EmptyInfo emptyInfo2 = new EmptyInfo();
        emptyInfo2.imageRes = R.drawable.cs2_preview;
        emptyInfo2.titleRes = R.string.hermes_emoji_02_title;
        emptyInfo2.descRes = R.string.hermes_emoji_02_desc;

        pages.put(2, emptyInfo2);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Arguments must be set before creation, since they are read without a null check. The
        // type defaults to 1.
        type = bundle.getInt("type", 1);
        config = bundle.getParcelable("config");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hermes_emoji_empty, container, false);
    }

    private EmojiConfig config;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ImageView iconImage = (ImageView) view.findViewById(R.id.iv_emoji_kind_icon);
        TextView nameText = (TextView) view.findViewById(R.id.tv_emoji_kind_name);
        TextView descText = (TextView) view.findViewById(R.id.tv_emoji_kind_desc);
        TextView gotoBtn = (TextView) view.findViewById(R.id.tv_goto_loyal_fans);
        gotoBtn.setOnClickListener(this);

        EmptyInfo emptyInfo = pages.get(type);
        if (emptyInfo != null) {
            iconImage.setImageResource(emptyInfo.imageRes);
            nameText.setText(emptyInfo.titleRes);
            descText.setText(emptyInfo.descRes);
        }

        // The button label comes from the config title, or from the default open string when no
        // config was passed.
        gotoBtn.setText(config != null ? config.title : getContext().getString(R.string.hermes_open_emoji));
    }

    private EmptySetListener listener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_goto_loyal_fans) {
            if (listener != null) {
                // config may be null here when none was passed in arguments.
                listener.onOpenClicked(config);
            }
        }
    }
}
