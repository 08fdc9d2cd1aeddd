package com.ixrorio.hsp.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorio.hsp.ui.ContentViewContainer;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.AppUtil;

/** The title bar (title and close) shown over screens that ask for "_topbarShow". */
public class TopBarView extends ContentViewContainer {

    protected final TextView mTitle;
    protected final Button mCloseButton;

    public TopBarView(HSPUiUri uri) {
        super(uri);
        Context context = ResourceUtil.getActivity() != null ? ResourceUtil.getActivity() : ResourceUtil.getContext();
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(Color.DKGRAY);
        mTitle = new TextView(context);
        mTitle.setTag("topbar_title");
        mTitle.setTextColor(Color.WHITE);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        mCloseButton = new Button(context);
        mCloseButton.setTag("topbar_close");
        mCloseButton.setText("X");
        bar.addView(mCloseButton);
        // "_topbarCloseShow=false": the screen can only be left by its own page or by Back
        mCloseButton.setVisibility("false".equals(uri.getParameter("_topbarCloseShow")) ? View.GONE : View.VISIBLE);
        setView(bar);
    }

    /** Titles the bar for the screen under it (its "title", else the app's name); close closes it. */
    public void bind(final ContentViewContainer screen) {
        String title = screen.getUri().getParameter("title");
        mTitle.setText(title != null ? title : AppUtil.getDefaultAppName(ResourceUtil.getContext()));
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                screen.closeView();
            }
        });
    }
}
