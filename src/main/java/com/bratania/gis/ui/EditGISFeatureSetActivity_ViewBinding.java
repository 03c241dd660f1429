/*
 * Connects the views of an inflated feature-set editing layout to an EditGISFeatureSetActivity.
 * The constructor looks up each view by resource id, casts the ones the activity keeps into its
 * fields, and gives the clickable ones debouncing listeners that call the activity's handler
 * methods. Each view that gets a listener is also kept in a field of this object. unbind reads
 * those fields to detach the listeners, so it only has work to do after the constructor has run.
 * unbind touches only these kept views and leaves the activity's own fields as they are.
 */
package com.bratania.gis.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

/**
 * Implementing Unbinder lets the owner detach every click listener set here with the single unbind
 * call.
 */
public class EditGISFeatureSetActivity_ViewBinding implements Unbinder {
    /**
     * Each of these fields keeps a view that got a click listener in the constructor; unbind
     * clears that listener and sets the field to null, so a later unbind skips it.
     */
    private View expand1View;
    private View expand2View;
    private View featListHeaderView;
    private View compatPointView;
    private View compatPlineView;
    private View compatPgonView;
    private View compatArcView;
    private View compatCircleView;
    private View addButtonView;
    private View editButtonView;
    private View deleteButtonView;
    private View moveUpButtonView;
    private View moveDownButtonView;
    private View cloneButtonView;
    private View backButtonView;
    private View cancelButtonView;
    private View okButtonView;

    /**
     * findRequiredView throws when the id is not in the given view tree, and castView throws when
     * the found view is not of the expected class; the quoted text names the field or method for
     * that error message. Lookups run in order, so a missing view stops binding part way, with the
     * earlier fields and listeners already set.
     */
    public EditGISFeatureSetActivity_ViewBinding(final EditGISFeatureSetActivity target, View view) {
        // Target fields are assigned directly, so the activity must declare them non-private for
        // this class in the same package to reach them.
        target.llTopPanel = Utils.castView(Utils.findRequiredView(view, R.id.top_panel, "field 'llTopPanel'"), R.id.top_panel, "field 'llTopPanel'", LinearLayout.class);
        // The description names both a field and a method because this one view is stored in the
        // target and also forwards its clicks.
        View button1 = Utils.findRequiredView(view, R.id.btn_expand1, "field 'ibExpand1' and method 'OnBtnExpand1Click'");
        target.ibExpand1 = Utils.castView(button1, R.id.btn_expand1, "field 'ibExpand1'", ImageButton.class);
        this.expand1View = button1;
        // A DebouncingOnClickListener drops clicks that come right after one it has passed on, so
        // a fast double tap reaches the handler once.
        button1.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnExpand1Click();
            }
        });
        // The second expand button calls the same handler as the first, so either one toggles the
        // same state in the target.
        View button2 = Utils.findRequiredView(view, R.id.btn_expand2, "field 'ibExpand2' and method 'OnBtnExpand1Click'");
        target.ibExpand2 = Utils.castView(button2, R.id.btn_expand2, "field 'ibExpand2'", ImageButton.class);
        this.expand2View = button2;
        button2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnExpand1Click();
            }
        });
        // The name and description fields use the app's own EditText_new class, so the layout must
        // declare these ids with that class or castView fails.
        target.etName = Utils.castView(Utils.findRequiredView(view, R.id.et_name, "field 'etName'"), R.id.et_name, "field 'etName'", EditText_new.class);
        target.etDescr = Utils.castView(Utils.findRequiredView(view, R.id.et_descr, "field 'etDescr'"), R.id.et_descr, "field 'etDescr'", EditText_new.class);
        // These check boxes are only stored in the target; no listener is set on them here, so
        // unbind has nothing to clear for them.
        target.cbAutoFillFromLast = Utils.castView(Utils.findRequiredView(view, R.id.opt_autofillfromlast, "field 'cbAutoFillFromLast'"), R.id.opt_autofillfromlast, "field 'cbAutoFillFromLast'", CheckBox.class);
        target.cbCompatGeomPoint = Utils.castView(Utils.findRequiredView(view, R.id.cb_compat_geom_point, "field 'cbCompatGeomPoint'"), R.id.cb_compat_geom_point, "field 'cbCompatGeomPoint'", CheckBox.class);
        target.cbCompatGeomPline = Utils.castView(Utils.findRequiredView(view, R.id.cb_compat_geom_pline, "field 'cbCompatGeomPline'"), R.id.cb_compat_geom_pline, "field 'cbCompatGeomPline'", CheckBox.class);
        target.cbCompatGeomPgon = Utils.castView(Utils.findRequiredView(view, R.id.cb_compat_geom_pgon, "field 'cbCompatGeomPgon'"), R.id.cb_compat_geom_pgon, "field 'cbCompatGeomPgon'", CheckBox.class);
        target.cbCompatGeomArc = Utils.castView(Utils.findRequiredView(view, R.id.cb_compat_geom_arc, "field 'cbCompatGeomArc'"), R.id.cb_compat_geom_arc, "field 'cbCompatGeomArc'", CheckBox.class);
        target.cbCompatGeomCircle = Utils.castView(Utils.findRequiredView(view, R.id.cb_compat_geom_circle, "field 'cbCompatGeomCircle'"), R.id.cb_compat_geom_circle, "field 'cbCompatGeomCircle'", CheckBox.class);
        target.lvFields = Utils.castView(Utils.findRequiredView(view, R.id.listview_fields, "field 'lvFields'"), R.id.listview_fields, "field 'lvFields'", ListView.class);
        // The header row is bound only for its click, and the target keeps no field for it, so
        // this binding holds the one reference that unbind needs.
        View button3 = Utils.findRequiredView(view, R.id.ll_featlist_header, "method 'OnClickFeatListheader'");
       featListHeaderView = button3;
        button3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnClickFeatListheader();
            }
        });
        // Each geometry icon forwards its click to its own handler, separate from the check box of
        // the same geometry bound above.
        View button4 = Utils.findRequiredView(view, R.id.iv_compat_geom_point, "method 'OnIVCompatGeomPointClick'");
        this.compatPointView = button4;
        button4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnIVCompatGeomPointClick();
            }
        });
        View button5 = Utils.findRequiredView(view, R.id.iv_compat_geom_pline, "method 'OnIVCompatGeomPlineClick'");
        this.compatPlineView = button5;
        button5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnIVCompatGeomPlineClick();
            }
        });
        View button6 = Utils.findRequiredView(view, R.id.iv_compat_geom_pgon, "method 'OnIVCompatGeomPgonClick'");
        this.compatPgonView = button6;
        button6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnIVCompatGeomPgonClick();
            }
        });
        View button7 = Utils.findRequiredView(view, R.id.iv_compat_geom_arc, "method 'OnIVCompatGeomArcClick'");
        this.compatArcView = button7;
        button7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnIVCompatGeomArcClick();
            }
        });
        View button8 = Utils.findRequiredView(view, R.id.iv_compat_geom_circle, "method 'OnIVCompatGeomCircleClick'");
        this.compatCircleView = button8;
        button8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnIVCompatGeomCircleClick();
            }
        });
        // From here on, each button is bound for its click only, with no target field, and its
        // handler takes no arguments, so the clicked view is not passed on.
        View button9 = Utils.findRequiredView(view, R.id.button_add, "method 'OnBtnAddClick'");
        this.addButtonView = button9;
        button9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnAddClick();
            }
        });
        View button10 = Utils.findRequiredView(view, R.id.button_edit, "method 'OnBtnEditClick'");
        this.editButtonView = button10;
        button10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnEditClick();
            }
        });
        View button11 = Utils.findRequiredView(view, R.id.button_delete, "method 'OnBtnDeleteClick'");
        this.deleteButtonView = button11;
        button11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnDeleteClick();
            }
        });
        View button12 = Utils.findRequiredView(view, R.id.button_moveup, "method 'OnBtnMoveUp'");
        this.moveUpButtonView = button12;
        button12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnMoveUp();
            }
        });
        View button13 = Utils.findRequiredView(view, R.id.button_movedown, "method 'OnBtnMoveDown'");
        this.moveDownButtonView = button13;
        button13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnMoveDown();
            }
        });
        View button14 = Utils.findRequiredView(view, R.id.button_clone, "method 'OnBtnClone'");
        this.cloneButtonView = button14;
        button14.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnClone();
            }
        });
        View button15 = Utils.findRequiredView(view, R.id.button_back, "method 'OnBtnBackClick'");
        this.backButtonView = button15;
        button15.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnBackClick();
            }
        });
        View button16 = Utils.findRequiredView(view, R.id.button_cancel, "method 'OnBtnCancelClick'");
        this.cancelButtonView = button16;
        button16.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnCancelClick();
            }
        });
        // OK is the last lookup, so when its listener is set, every other required view has
        // already been found.
        View button17 = Utils.findRequiredView(view, R.id.button_ok, "method 'OnBtnOkClicked'");
        this.okButtonView = button17;
        button17.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.OnBtnOkClicked();
            }
        });
    }

    /**
     * Each kept view is checked for null first, so a second call to unbind finds only nulls and
     * does nothing.
     */
    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (expand1View != null) {
            expand1View.setOnClickListener(null);
            expand1View = null;
        }
        if (expand2View != null) {
            expand2View.setOnClickListener(null);
            expand2View = null;
        }
        if (featListHeaderView != null) {
            featListHeaderView.setOnClickListener(null);
            featListHeaderView = null;
        }
        if (compatPointView != null) {
            compatPointView.setOnClickListener(null);
            compatPointView = null;
        }
        if (compatPlineView != null) {
            compatPlineView.setOnClickListener(null);
            compatPlineView = null;
        }
        if (compatPgonView != null) {
            compatPgonView.setOnClickListener(null);
            compatPgonView = null;
        }
        if (compatArcView != null) {
            compatArcView.setOnClickListener(null);
            compatArcView = null;
        }
        if (compatCircleView != null) {
            compatCircleView.setOnClickListener(null);
            compatCircleView = null;
        }
        if (addButtonView != null) {
            addButtonView.setOnClickListener(null);
            addButtonView = null;
        }
        if (editButtonView != null) {
            editButtonView.setOnClickListener(null);
            editButtonView = null;
        }
        if (deleteButtonView != null) {
            deleteButtonView.setOnClickListener(null);
            deleteButtonView = null;
        }
        if (moveUpButtonView != null) {
            moveUpButtonView.setOnClickListener(null);
            moveUpButtonView = null;
        }
        if (moveDownButtonView != null) {
            moveDownButtonView.setOnClickListener(null);
            moveDownButtonView = null;
        }
        if (cloneButtonView != null) {
            cloneButtonView.setOnClickListener(null);
            cloneButtonView = null;
        }
        if (backButtonView != null) {
            backButtonView.setOnClickListener(null);
            backButtonView = null;
        }
        if (cancelButtonView != null) {
            cancelButtonView.setOnClickListener(null);
            cancelButtonView = null;
        }
        if (okButtonView != null) {
            okButtonView.setOnClickListener(null);
            okButtonView = null;
        }
    }
}
