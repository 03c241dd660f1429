/*
 * Wires FTPManagerActivity to its layout. The constructor looks up each view by id under source
 * and stores it, cast to the right type, into the activity's fields. It also attaches click
 * listeners that forward presses of the start/stop and cancel buttons to the activity's handlers.
 * The two button views are kept so that unbind can detach their listeners and drop the references;
 * the activity's view fields are not cleared there.
 */
package com.bratania.ftpserver;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import binding.ClickListener;
import binding.ViewFinder;

public class FTPManagerActivity_ViewBinding implements Unbinder
{
    private View startStopButton;
    private View cancelButton;

    /**
     * Each view field of target is assigned the view found by its id under source, cast to the
     * field's declared type.
     */
    public FTPManagerActivity_ViewBinding(final FTPManagerActivity target, View source)
    {
        target.etDeviceName = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edittext_devicename, "field 'etDeviceName'"), R.id.edittext_devicename,
                "field 'etDeviceName'", EditText_new.class);
        target.etUser = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edittext_ftpUser, "field 'etUser'"), R.id.edittext_ftpUser,
                "field 'etUser'", EditText_new.class);
        target.etPassword = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edittext_ftpPassword, "field 'etPassword'"), R.id.edittext_ftpPassword,
                "field 'etPassword'", EditText_new.class);
        target.etPort = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.edittext_ftpPort, "field 'etPort'"), R.id.edittext_ftpPort,
                "field 'etPort'", EditText_new.class);
        target.tvStatus = ViewFinder.castView(ViewFinder.findRequiredView(source, R.id.serviceStatus, "field 'tvStatus'"), R.id.serviceStatus,
                "field 'tvStatus'", TextView.class);

        startStopButton = ViewFinder.findRequiredView(source, R.id.activity_button_startstopftp, "method 'onBtnStartStopFTPClicked'");
        // The listener calls back into target, so it keeps a reference to the activity until
        // unbind removes it.
        startStopButton.setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onBtnStartStopFTPClicked();
            }
        });

        cancelButton = ViewFinder.findRequiredView(source, R.id.button_cancel, "method 'onBtnCancelClicked'");
        cancelButton.setOnClickListener(new ClickListener()
        {
            @Override
            public void doClick(View view)
            {
                target.onBtnCancelClicked();
            }
        });
    }

    @Override
    public void unbind()
    {
        // Removing the listeners stops later clicks from reaching the activity; unbind can run
        // only once, since a second call would dereference the nulled fields.
        startStopButton.setOnClickListener(null);
        startStopButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
