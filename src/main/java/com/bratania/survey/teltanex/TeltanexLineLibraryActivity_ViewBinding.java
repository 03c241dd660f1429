/*
 * Connects ten clickable views of the line library screen to handler methods on the activity that
 * take no arguments. The constructor looks up each view by id in source through ViewFinder and
 * keeps it in a field. It then sets a ClickListener whose doClick calls the matching handler.
 * unbind later clears every listener and field, so the constructor must run first, and unbind can
 * run only once because it reads the fields it nulls.
 */
package com.bratania.survey.teltanex;

import android.view.View;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import com.bratania.cube.v5.R;

/**
 * Connects the buttons of the teltanex line library screen to their handler methods on the
 * activity. It holds each view so that unbind can detach it.
 */
public class TeltanexLineLibraryActivity_ViewBinding implements Unbinder {
    /**
     * source is the root view searched for each id. The quoted text passed with each id names the
     * handler method. Each handler is called without the clicked view.
     */
    public TeltanexLineLibraryActivity_ViewBinding(final TeltanexLineLibraryActivity activity, View source) {
        View view = ViewFinder.findRequiredView(source, R.id.button1, "method 'OnBtnAddClick'");
        this.button1View = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnAddClick();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.button2, "method 'OnBtnEditClick'");
        this.button2View = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnEditClick();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.button3, "method 'OnBtnDeleteClick'");
        this.button3View = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnDeleteClick();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.button4, "method 'OnBtn4Click'");
        this.button4View = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtn4Click();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.button5, "method 'OnBtnTeltanexClick'");
        this.button5View = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnTeltanexClick();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.button6, "method 'OnBtnImportClick'");
        this.button6View = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnImportClick();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.button7, "method 'OnBtnExportClick'");
        this.button7View = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnExportClick();
            }
        });

        // The button_back and button8 views call two separate back handlers.
        view = ViewFinder.findRequiredView(source, R.id.button_back, "method 'OnBtnBack1Click'");
        this.buttonBackView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnBack1Click();
            }
        });

        view = ViewFinder.findRequiredView(source, R.id.button8, "method 'OnBtnBack2Click'");
        this.button8View = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnBack2Click();
            }
        });

        // The CAD line-selection button is bound last, and unbind clears it last as well.
        view = ViewFinder.findRequiredView(source, R.id.btn_linesel_from_cad, "method 'OnBtnSelLineFromCAD'");
        this.btnLineselFromCadView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                activity.OnBtnSelLineFromCAD();
            }
        });
    }

    @Override
    public void unbind() {
        // Each listener is cleared before its field is nulled. This drops the ClickListener, which
        // holds the activity, so the detached view no longer refers to the activity.
        button1View.setOnClickListener(null);
        button1View = null;
        button2View.setOnClickListener(null);
        button2View = null;
        button3View.setOnClickListener(null);
        button3View = null;
        button4View.setOnClickListener(null);
        button4View = null;
        button5View.setOnClickListener(null);
        button5View = null;
        button6View.setOnClickListener(null);
        button6View = null;
        button7View.setOnClickListener(null);
        button7View = null;
        buttonBackView.setOnClickListener(null);
        buttonBackView = null;
        button8View.setOnClickListener(null);
        button8View = null;
        btnLineselFromCadView.setOnClickListener(null);
        btnLineselFromCadView = null;
    }

    /**
     * View references kept from the constructor so that unbind can clear each listener; all of
     * them are null after unbind.
     */
    private View button1View;
    private View button2View;
    private View button3View;
    private View button4View;
    private View button5View;
    private View button6View;
    private View button7View;
    private View buttonBackView;
    private View button8View;
    private View btnLineselFromCadView;
}
