/*
 * Hosts one fragment under a title bar, chosen by the intent's "type" extra. Type 1 sets the
 * country-code title and adds an ImSelectCountryCodeFragment; any other value leaves both the
 * title text and the content area as they are. The back icon finishes the activity with
 * RESULT_CANCELED.
 */
package tv.miroro.athena.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import tv.miroro.athena.R;
import tv.miroro.athena.ui.base.IMBaseActivity;
import tv.miroro.athena.ui.fragment.ImSelectCountryCodeFragment;

/**
 * 带标题的使用fragment的activity
 */

public class SingleWithTitleActivity extends IMBaseActivity {
    private int type;//启动类型
    private String name;
    private TextView pageTitleView;

    @Override
    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which matches no type, so nothing is added.
            type = intent.getIntExtra("type", -1);
            name = intent.getStringExtra("name");
        }
        setContentView(R.layout.im_activity_single_with_title);
        findViewById(R.id.im_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the result before finish reports a cancellation to a caller that started
                // this activity for a result.
                SingleWithTitleActivity.this.setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });

        pageTitleView = (TextView) findViewById(R.id.im_tittle_name);
    }

    @Override
    public void initEvents() {
        if (type == 1) {
            pageTitleView.setText(R.string.im_str_select_county_code);
        }

        Fragment fragment = null;
        if (type == 1) {
            fragment = createFragment();
        }
        // The null check covers every type other than 1.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.im_content, fragment).commit();
        }
    }

    private Fragment createFragment() {


        return ImSelectCountryCodeFragment.newInstance();
    }
}
