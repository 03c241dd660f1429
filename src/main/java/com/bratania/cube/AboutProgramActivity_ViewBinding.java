/*
 * Connects AboutProgramActivity's fields and click handlers to views in its inflated layout. The
 * constructor looks up the title and top image by id, casts them and assigns them to the
 * activity's fields. It then finds five clickable views and gives each a ClickListener that
 * forwards the click to one handler method on the activity. The found views are kept in fields of
 * this binding object.
 */
package com.bratania.cube;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;


import binding.ClickListener;
import binding.ViewFinder;

public class AboutProgramActivity_ViewBinding implements Unbinder {
    /**
     * Each of these fields holds a view that received a click listener in the constructor.
     */
    private View logoView;
    private View checkUpdatesView;
    private View updInfoView;
    private View actInfoView;
    private View backView;

    @Override
    public void unbind() {
    }

    /**
     * target is the activity being bound, and source is the root view the lookups search, here the
     * window's decor view passed in onCreate.
     */
    public AboutProgramActivity_ViewBinding(final AboutProgramActivity target, View source) {
        // Both ids must resolve in the inflated layout.
        target.tvTitle = ViewFinder.castView(ViewFinder.findView(source, com.bratania.cube.v5.R.id.title, "field 'tvTitle'"), com.bratania.cube.v5.R.id.title, "field 'tvTitle'", TextView.class);
        target.ivCubeTop = ViewFinder.castView(ViewFinder.findView(source, com.bratania.cube.v5.R.id.imageView1, "field 'ivCubeTop'"), com.bratania.cube.v5.R.id.imageView1, "field 'ivCubeTop'", ImageView.class);
        // The description string only names the member being bound; it is passed to ViewFinder
        // together with the id.
        View view = ViewFinder.findView(source, com.bratania.cube.v5.R.id.imageViewLogoBratania, "method 'OnImageViewLogoBrataniaClicked'");
        this.logoView = view;
        // doClick is the ClickListener hook; each anonymous listener calls exactly one handler on
        // the captured target.
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnImageViewLogoBrataniaClicked();
            }
        });
        View view2 = ViewFinder.findView(source, com.bratania.cube.v5.R.id.btn_chkforupdates, "method 'OnVersionLayoutClicked'");
        this.checkUpdatesView = view2;
        view2.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnVersionLayoutClicked();
            }
        });
        View keyView = ViewFinder.findView(source, com.bratania.cube.v5.R.id.btn_updinfo, "method 'OnUpdInfoLayoutClicked'");
        this.updInfoView = keyView;
        keyView.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnUpdInfoLayoutClicked();
            }
        });
        // btn_actinfo gets a listener even though onCreate hides it for trial licences; a view set
        // to GONE receives no clicks.
        View view4 = ViewFinder.findView(source, com.bratania.cube.v5.R.id.btn_actinfo, "method 'OnClickActivationInfoClicked'");
        this.actInfoView = view4;
        view4.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnClickActivationInfoClicked();
            }
        });
        // The back button finishes the activity through OnBtnBackClicked.
        View view5 = ViewFinder.findView(source, com.bratania.cube.v5.R.id.button_back, "method 'OnBtnBackClicked'");
        this.backView = view5;
        view5.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBtnBackClicked();
            }
        });
    }
}
