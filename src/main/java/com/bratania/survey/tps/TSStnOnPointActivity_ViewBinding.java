/*
 * Connects TSStnOnPointActivity to its layout. It looks up the pager and both buttons by id,
 * stores them in the activity's fields, and gives the two buttons and the exit button click
 * listeners that call the matching activity methods. findRequiredView and castView throw an
 * exception when a view is missing or of the wrong type. unbind detaches those listeners and drops
 * this object's references.
 */
package com.bratania.survey.tps;

import android.view.View;
import android.widget.Button;

import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class TSStnOnPointActivity_ViewBinding implements Unbinder
{
    private TSStnOnPointActivity target;

    /**
     * The three view fields exist only so unbind can remove the listeners later.
     */
    private View btn1View;

    private View btn2View;

    private View exitView;

    public TSStnOnPointActivity_ViewBinding(TSStnOnPointActivity target, View source)
    {
        this.target = target;

        target.mViewPager = Utils.castView(Utils.findRequiredView(source, R.id.view_pager, "field 'mViewPager'"), R.id.view_pager, "field 'mViewPager'", ViewPager2.class);
        View view = Utils.findRequiredView(source, R.id.button_1, "field 'mBtn1' and method 'OnBtn1Clicked'");
        target.mBtn1 = Utils.castView(view, R.id.button_1, "field 'mBtn1'", Button.class);
        btn1View = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has moved past
        // the first, so a double tap runs OnBtn1Clicked once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtn1Clicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_2, "field 'mBtn2' and method 'OnBtn2Clicked'");
        target.mBtn2 = Utils.castView(view, R.id.button_2, "field 'mBtn2'", Button.class);
        btn2View = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtn2Clicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_exit, "method 'OnBtnExitClicked'");
        exitView = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.OnBtnExitClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // Removes the click listeners set in the constructor.
        if (btn1View != null) {
            btn1View.setOnClickListener(null);
            btn1View = null;
        }
        if (btn2View != null) {
            btn2View.setOnClickListener(null);
            btn2View = null;
        }
        if (exitView != null) {
            exitView.setOnClickListener(null);
            exitView = null;
        }
        // The activity's own view fields are not cleared; a second unbind finds everything null
        // and does nothing.
        target = null;
    }
}
