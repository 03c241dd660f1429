/*
 * An Android screen for viewing and editing twenty byte-sized settings on a device reached through
 * CommConnection, in five groups of four: a max and a min speed for each of a plus and a less
 * direction. onCreate binds the widgets, maps each pair of step buttons to its field and fills the
 * fields from the connection's latest status values. The read action sends a dump command, drops
 * the cached status packets, and polls inside a LongOpDialog until all five are present again or
 * the user cancels. The apply action checks every field in a dry run, then sends each group as two
 * CAN packets. The volatile cancelRequested flag is shared between the dialog callbacks and the
 * polling loop.
 */
package com.bratania.cube.config;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.base.ActivityWithTopDeviceBar;
import com.bratania.base.LongOpDialog;
import com.bratania.base.UnitUtils;
import com.bratania.base.custom.EditText_new;
import com.bratania.cube.v5.R;

import java.util.HashMap;
import java.util.Locale;

import beltabex.CommConnection;
import app.can.CanPacket;
import app.gnss.cube.DumpMode;
import app.gnss.cube.StatusFlags;
import com.bratania.survey.cubesp.CubeSpSender;
import text.StringFormat;

/**
 * Implements LongOpDialog.CancelListener so that a cancel in the progress dialog reaches onCancel2
 * and ends the polling loop.
 */
public class CubeSP_EditHydraulicFlows extends ActivityWithTopDeviceBar implements LongOpDialog.CancelListener
{
    /**
     * Twenty fields, four per group. ButterKnife fills them in onCreate, so they are null until
     * then.
     */
    @BindView(R.id.cubesp_xplus_max)
    EditText_new edXPlusMax;
    @BindView(R.id.cubesp_xplus_minspeed)
    EditText_new edXPlusMinSpeed;
    @BindView(R.id.cubesp_xless_max)
    EditText_new edXLessMax;
    @BindView(R.id.cubesp_xless_minspeed)
    EditText_new edXLessMinSpeed;

    @BindView(R.id.cubesp_yplus_max)
    EditText_new edYPlusMax;
    @BindView(R.id.cubesp_yplus_minspeed)
    EditText_new edYPlusMinSpeed;
    @BindView(R.id.cubesp_yless_max)
    EditText_new edYLessMax;
    @BindView(R.id.cubesp_yless_minspeed)
    EditText_new edYLessMinSpeed;

    @BindView(R.id.cubesp_tplus_max)
    EditText_new edTPlusMax;
    @BindView(R.id.cubesp_tplus_minspeed)
    EditText_new edTPlusMinSpeed;
    @BindView(R.id.cubesp_tless_max)
    EditText_new edTLessMax;
    @BindView(R.id.cubesp_tless_minspeed)
    EditText_new edTLessMinSpeed;

    @BindView(R.id.cubesp_lplus_max)
    EditText_new edLPlusMax;
    @BindView(R.id.cubesp_lplus_minspeed)
    EditText_new edLPlusMinSpeed;
    @BindView(R.id.cubesp_lless_max)
    EditText_new edLLessMax;
    @BindView(R.id.cubesp_lless_minspeed)
    EditText_new edLLessMinSpeed;

    /**
     * The U group pairs the plus-side U fields with the less-side D fields. All four are loaded
     * from getFlowsU and written with the same packet.
     */
    @BindView(R.id.cubesp_uplus_max)
    EditText_new edUPlusMax;
    @BindView(R.id.cubesp_uplus_minspeed)
    EditText_new edUPlusMinSpeed;
    @BindView(R.id.cubesp_dless_max)
    EditText_new edDLessMax;
    @BindView(R.id.cubesp_dless_minspeed)
    EditText_new edDLessMinSpeed;

    /**
     * Each ID selects one field group in loadValuesFromDevice and validateAndWrite and is waited
     * for by isPollComplete. Index i pairs with writePacketIds[i]; for example 138 at index 2 is
     * written as 137.
     */
    private final long[] readPacketIds = {
            133L,
            135L,
            138L,
            142L,
            148L
    };
    // Write packet IDs, in the same order as readPacketIds
    private final long[] writePacketIds = {
            132L,
            134L,
            137L,
            141L,
            146L
    };

    /**
     * Set from the "readonly" intent extra, which defaults to true, so a caller that passes no
     * extra gets a screen whose Apply is refused.
     */
    private boolean readOnly2 = false;
    /**
     * Written by onCancel2 and onStart and read in the polling loop of run(). Volatile makes each
     * write visible to that loop even when it runs on another thread.
     */
    private volatile boolean cancelRequested = false;
    /**
     * Map a decrement or increment button's view ID to the ID of the field it steps. They are
     * filled from fieldIdTable in onCreate and read by onClick.
     */
    HashMap<Integer, Integer> decButtonFields = new HashMap<>();
    HashMap<Integer, Integer> incButtonFields = new HashMap<>();


    // ---------------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------------

    private void loadValuesFromDevice()
    {
        // Shows one group per read ID from the connection's current status. When that status is
        // not valid, the four fields are blanked, so no earlier value stays on screen.
        CommConnection commConn = CommConnection.getInstance();
        for (long packetId : readPacketIds)
        {
            switch ((int)packetId)
            {
                case 133:
                {
                    StatusFlags sf = commConn.getFlowsX(1);
                    if (sf.valid)
                    {
                        edXPlusMax.setText(String.valueOf(sf.firstValue));
                        edXPlusMinSpeed.setText(String.valueOf(sf.secondValue));
                        edXLessMax.setText(String.valueOf(sf.thirdValue));
                        edXLessMinSpeed.setText(String.valueOf(sf.fourthValue));
                    } else
                    {
                        edXPlusMax.setText("");
                        edXPlusMinSpeed.setText("");
                        edXLessMax.setText("");
                        edXLessMinSpeed.setText("");
                    }
                    break;
                }

                case 135:
                {
                    StatusFlags sf = commConn.getFlowsY(1);
                    if (sf.valid)
                    {
                        edYPlusMax.setText(String.valueOf(sf.firstValue));
                        edYPlusMinSpeed.setText(String.valueOf(sf.secondValue));
                        edYLessMax.setText(String.valueOf(sf.thirdValue));
                        edYLessMinSpeed.setText(String.valueOf(sf.fourthValue));
                    } else
                    {
                        edYPlusMax.setText("");
                        edYPlusMinSpeed.setText("");
                        edYLessMax.setText("");
                        edYLessMinSpeed.setText("");
                    }
                    break;
                }

                case 138:
                {
                    StatusFlags sf = commConn.getFlowsT(1);
                    if (sf.valid)
                    {
                        edTPlusMax.setText(String.valueOf(sf.firstValue));
                        edTPlusMinSpeed.setText(String.valueOf(sf.secondValue));
                        edTLessMax.setText(String.valueOf(sf.thirdValue));
                        edTLessMinSpeed.setText(String.valueOf(sf.fourthValue));
                    } else
                    {
                        edTPlusMax.setText("");
                        edTPlusMinSpeed.setText("");
                        edTLessMax.setText("");
                        edTLessMinSpeed.setText("");
                    }
                    break;
                }

                case 142:
                {
                    StatusFlags sf = commConn.getFlowsL(1);
                    if (sf.valid)
                    {
                        edLPlusMax.setText(String.valueOf(sf.firstValue));
                        edLPlusMinSpeed.setText(String.valueOf(sf.secondValue));
                        edLLessMax.setText(String.valueOf(sf.thirdValue));
                        edLLessMinSpeed.setText(String.valueOf(sf.fourthValue));
                    } else
                    {
                        edLPlusMax.setText("");
                        edLPlusMinSpeed.setText("");
                        edLLessMax.setText("");
                        edLLessMinSpeed.setText("");
                    }
                    break;
                }

                case 148:
                {
                    StatusFlags sf = commConn.getFlowsU(1);
                    if (sf.valid)
                    {
                        edUPlusMax.setText(String.valueOf(sf.firstValue));
                        edUPlusMinSpeed.setText(String.valueOf(sf.secondValue));
                        edDLessMax.setText(String.valueOf(sf.thirdValue));
                        edDLessMinSpeed.setText(String.valueOf(sf.fourthValue));
                    } else
                    {
                        edUPlusMax.setText("");
                        edUPlusMinSpeed.setText("");
                        edDLessMax.setText("");
                        edDLessMinSpeed.setText("");
                    }
                    break;
                }
            }
            // Drops the cached copy of this packet, using the same {6}/{0} arguments that
            // isPollComplete uses to find it, so a later poll waits for a newly received packet.
            commConn.clearPackets(new long[]{packetId}, new short[]{6}, new short[]{0});
        }
    }

    /**
     * Returns true only when findPacket finds each of the five read IDs. It stops at the first
     * missing one. It is called repeatedly from the progress callback's run loop.
     */
    static boolean isPollComplete(CubeSP_EditHydraulicFlows thisActivity)
    {
        boolean result = true;
        for (long pktId : thisActivity.readPacketIds)
        {
            boolean valid = (CommConnection.getInstance().findPacket(pktId, false, new short[]{6}, new short[]{0}) != null);
            if (!valid)
            {
                result = false;
                break;
            }
        }
        return result;
    }


    //
    // Validates all the form fields. If a field contains an invalid value, or the configuration
    // could not be sent, shows an error and returns false; otherwise returns true.
    //
    // With dryRun=true only the validation is done. With dryRun=false the configuration messages
    // are also sent to the device.
    //
    protected boolean validateAndWrite(boolean dryRun)
    {
        String invalidFieldName;
        String errorText = "";
        // errorText keeps only the first error, because the loop breaks once it is set. With
        // dryRun false, groups before a failing one have already been sent.
        for (long pktId : readPacketIds)
        {
            EditText_new edPlusMax = null;
            EditText_new edPlusMinSpeed = null;
            EditText_new edLessMax = null;
            EditText_new edLessMinSpeed = null;

            // Depending on the packet ID, our source widgets are different
            switch ((int)pktId)
            {
                case 133:
                    edPlusMax = edXPlusMax;
                    edPlusMinSpeed = edXPlusMinSpeed;
                    edLessMax = edXLessMax;
                    edLessMinSpeed = edXLessMinSpeed;
                    break;

                case 135:
                    edPlusMax = edYPlusMax;
                    edPlusMinSpeed = edYPlusMinSpeed;
                    edLessMax = edYLessMax;
                    edLessMinSpeed = edYLessMinSpeed;
                    break;

                case 138:
                    edPlusMax = edTPlusMax;
                    edPlusMinSpeed = edTPlusMinSpeed;
                    edLessMax = edTLessMax;
                    edLessMinSpeed = edTLessMinSpeed;
                    break;

                case 142:
                    edPlusMax = edLPlusMax;
                    edPlusMinSpeed = edLPlusMinSpeed;
                    edLessMax = edLLessMax;
                    edLessMinSpeed = edLLessMinSpeed;
                    break;

                case 148:
                    edPlusMax = edUPlusMax;
                    edPlusMinSpeed = edUPlusMinSpeed;
                    edLessMax = edDLessMax;
                    edLessMinSpeed = edDLessMinSpeed;
                    break;
            }

            // Reached only when a read ID has no case above.
            if ((edPlusMax == null) || (edPlusMinSpeed == null) || (edLessMax == null) || (edLessMinSpeed == null))
            {
                errorText = "Internal error: missing field assignment!";
            } else
            {
                // A result of -1 is treated as invalid. The accepted range 0..255 lets each value
                // fit one payload byte; for example 200 is cast to byte -56, which keeps the bit
                // pattern 0xC8.
                int plusMax = UnitUtils.parseEditTextInt(edPlusMax, 0, 255, -1);
                int plusMinSpeed = UnitUtils.parseEditTextInt(edPlusMinSpeed, 0, 255, -1);
                int lessMax = UnitUtils.parseEditTextInt(edLessMax, 0, 255, -1);
                int lessMinSpeed = UnitUtils.parseEditTextInt(edLessMinSpeed, 0, 255, -1);

                // Only the first invalid field of the group is reported, checked in the order plus
                // max, plus min speed, less max, less min speed.
                if (plusMax == -1)
                {
                    // The name shown is the text of the view whose ID getLabelFor returns for this
                    // field.
                    invalidFieldName = readText(edPlusMax.getLabelFor());
                } else if (plusMinSpeed == -1)
                {
                    invalidFieldName = readText(edPlusMinSpeed.getLabelFor());
                } else if (lessMax == -1)
                {
                    invalidFieldName = readText(edLessMax.getLabelFor());
                } else if (lessMinSpeed == -1)
                {
                    invalidFieldName = readText(edLessMinSpeed.getLabelFor());
                } else
                {
                    invalidFieldName = "";
                }

                if (!invalidFieldName.isEmpty())
                {
                    // The message template from msg_invalidfieldvalue is filled with the field
                    // name, formatted with Locale.ENGLISH.
                    errorText = StringFormat.formatWithLocale(Locale.ENGLISH, getString(R.string.msg_invalidfieldvalue), invalidFieldName);
                } else if (!dryRun)
                {
                    // Look up the write packet ID matching the read packet ID
                    long outPacketId = -1;
                    // Finds the index of pktId in readPacketIds and takes the same index in
                    // writePacketIds; for example 142 at index 3 gives 141. The length check keeps
                    // that index inside writePacketIds. If no match is found, outPacketId stays -1
                    // and the else branch logs it.
                    for (int i = 0; i < readPacketIds.length; i++)
                    {
                        if (readPacketIds.length == writePacketIds.length)
                        {
                            if (readPacketIds[i] == pktId)
                            {
                                outPacketId = writePacketIds[i];
                                break;
                            }
                        }
                    }

                    boolean writeOk = false;
                    if (outPacketId >= 0)
                    {
                        CommConnection.getInstance();
                        // Both packets carry the same four values, two zero bytes and a final 1.
                        // They differ only in the seventh byte, 0 in the first packet and 1 in the
                        // second.
                        CanPacket msg0 = new CanPacket(1, outPacketId);
                        msg0.setPayload(
                                (byte)plusMax,
                                (byte)plusMinSpeed,
                                (byte)lessMax,
                                (byte)lessMinSpeed,
                                (byte)0,
                                (byte)0,
                                (byte)0,   // reset message byte 7
                                (byte)1
                        );
                        CanPacket msg1 = new CanPacket(1, outPacketId);
                        msg1.setPayload(
                                (byte)plusMax,
                                (byte)plusMinSpeed,
                                (byte)lessMax,
                                (byte)lessMinSpeed,
                                (byte)0,
                                (byte)0,
                                (byte)1,   // set message byte 7
                                (byte)1
                        );

                        // Both sends run in order even if the first fails. The group counts as
                        // written only when both return true.
                        boolean result0 = CubeSpSender.sendMessage(false, msg0);
                        boolean result1 = CubeSpSender.sendMessage(false, msg1);
                        writeOk = (result0 && result1);
                    } else
                    {
                        Log.d("CubeSP_EditHydraulicFlows", "Unhandled packet ID " + pktId);
                    }

                    // Reached when no write ID was found or when either send failed. Both cases
                    // show the same I/O problem message.
                    if (!writeOk)
                    {
                        errorText = getString(R.string.cubesp_ioproblem);
                    }
                }
            }
            if (!errorText.isEmpty()) break;
        }

        // Only the first error is shown. The caller gets false and, in OnBtnApplyClicked, the
        // screen stays open.
        if (!errorText.isEmpty())
        {
            showToastText(errorText, false);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Adds step to the number in the field and writes back the rounded result; for example "5.4"
     * stepped by 1 gives 6.4, shown as "6". No range is enforced here, so a value below 0 or above
     * 255 is caught only by validation on Apply.
     */
    private static void stepFieldValue(EditText_new field, double step)
    {
        try
        {
            double value = Double.parseDouble(field.getTextString()) + step;
            // The result is always a whole number; for example, "5" stepped by 1 becomes "6".
            field.setText(String.valueOf(Math.round(value)));
        } catch (Exception e)
        {
            // leave the field unchanged if its text is not a number
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Overrides
    // ---------------------------------------------------------------------------------------------

    // From ActivityWithTopDeviceBar
    @Override
    protected void initContent()
    {
        // Delegates to the cancel handler, which sets RESULT_CANCELED and finishes the activity.
        OnBtnCancelClicked();
    }


    // From LongOpDialog.CancelListener
    @Override
    public void onCancel2()
    {
        // Only raises the flag; the polling loop in run() checks it on its next pass.
        cancelRequested = true;
    }


    // From View.OnClickListener
    @Override
    public void onClick(View v)
    {
        // A click is looked up in both maps, and each map that knows the view ID steps its own
        // field by 1 or -1.
        Integer decFldId = decButtonFields.get(v.getId());
        Integer incFldId = incButtonFields.get(v.getId());

        if (incFldId != null)
        {
            // The field is found by its view ID at click time rather than from the bound members.
            EditText_new targetField = findViewById(incFldId);
            stepFieldValue(targetField, 1);
        }

        if (decFldId != null)
        {
            EditText_new targetField = findViewById(decFldId);
            stepFieldValue(targetField, -1);
        }
    }


    // From Activity
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // These base-class settings are assigned before super.onCreate so they are already set
        // when the base setup runs.
        layoutResId = R.layout.activity_cubesp_edithydraulicflows;
        readOnly = false;
        showPopup = true;

        super.onCreate(savedInstanceState);

        // Binding uses the decor view, so the bound widgets must already be in the window by this
        // point.
        ButterKnife.bind(this, getWindow().getDecorView());
        readOnly2 = getIntent().getBooleanExtra("readonly", true);
        // In read-only mode the header gets a second line naming that mode; Apply checks readOnly2
        // again.
        if (readOnly2)
        {
            setTextOrButtonText(R.id.header_text_view,
                    readText(R.id.header_text_view) + "\n(" + getString(R.string.readonly) + ")");
        }

        // For each row of fieldIdTable, column 0 is the decrement button, column 1 the target
        // field and column 2 the increment button. Both buttons are registered so their clicks
        // reach onClick.
        for (int i = 0; i < fieldIdTable.length; i++)
        {
            decButtonFields.put(fieldIdTable[i][0], fieldIdTable[i][1]);
            incButtonFields.put(fieldIdTable[i][2], fieldIdTable[i][1]);
            bindClickListener(fieldIdTable[i][0]);
            bindClickListener(fieldIdTable[i][2]);
        }

        // The first fill uses whatever status the connection already holds; no dump command is
        // sent here.
        loadValuesFromDevice();
    }


    // ---------------------------------------------------------------------------------------------
    // OnClick handlers
    // ---------------------------------------------------------------------------------------------

    @OnClick
    void OnBtnCancelClicked()
    {
        // Used by cancel, back and initContent alike: the caller gets RESULT_CANCELED with no
        // data.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnBtnBackClicked()
    {
        OnBtnCancelClicked();
    }

    @OnClick
    void OnReadFromECUClicked()
    {
        // Asks the device to report its current values. If the command cannot be sent, the user
        // sees the I/O message and nothing is cleared or polled.
        if (!CubeSpSender.sendCommand(false, DumpMode.DumpCurrValues))
        {
            showToastResource(R.string.cubesp_ioproblem, 0, false);
            return;
        }

        // Clears all five cached packets first, so isPollComplete only succeeds once each has been
        // received again.
        CommConnection.getInstance().clearPackets(readPacketIds, new short[]{6}, new short[]{0});
        loadValuesFromDevice();

        LongOpDialog.ProgressCallback progressCb = new LongOpDialog.ProgressCallback()
        {
            @Override
            public void run()
            {
                // Loops without pausing until all five packets are present or a cancel is
                // requested.
                boolean done = false;
                while (!cancelRequested && !done)
                {
                    done = isPollComplete(CubeSP_EditHydraulicFlows.this);
                }
            }

            @Override
            public void onComplete()
            {
                // Stops the dump mode and reloads the fields whether the poll finished or was
                // cancelled. The toast then tells the user which of the two happened.
                CubeSpSender.sendCommand(false, DumpMode.None);
                loadValuesFromDevice();
                if (cancelRequested)
                    showToastResource(R.string.msg_operationcancelled, 0, false);
                else
                    showToastResource(R.string.msg_operationcompleted, 0, false);
            }

            @Override
            public void onStart()
            {
                // Clears any earlier cancel so that it does not end this poll at once.
                cancelRequested = false;
            }

            @Override
            public void onError()
            {
            }
        };

        // Shows the wait dialog that drives the callback: onStart, then run, then onComplete.
        LongOpDialog.showMessage(this, getString(R.string.longop_waitdlg_wait), progressCb, true, true);
    }

    @OnClick
    void OnBtnApplyClicked()
    {
        // Refuses to write in read-only mode and leaves the screen open.
        if (readOnly2)
        {
            showToastResource(R.string.msg_cannotdo_readonlyaccess, 0, false);
            return;
        }
        // The dry run checks every group before anything is sent, so a bad field in a later group
        // stops the write at the start. The second call checks again and sends. Only when every
        // group is sent does the screen close with RESULT_OK.
        if (validateAndWrite(true))
        {
            if (validateAndWrite(false))
            {
                setResult(RESULT_OK);
                finish();
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------

    private static final int[][] fieldIdTable = {
            // decrement, target, increment
            {R.id.cubesp_xplus_max_dec, R.id.cubesp_xplus_max, R.id.cubesp_xplus_max_inc},
            {R.id.cubesp_xplus_minspeed_dec, R.id.cubesp_xplus_minspeed, R.id.cubesp_xplus_minspeed_inc},
            {R.id.cubesp_xless_max_dec, R.id.cubesp_xless_max, R.id.cubesp_xless_max_inc},
            {R.id.cubesp_xless_minspeed_dec, R.id.cubesp_xless_minspeed, R.id.cubesp_xless_minspeed_inc},
            {R.id.cubesp_yplus_max_dec, R.id.cubesp_yplus_max, R.id.cubesp_yplus_max_inc},
            {R.id.cubesp_yplus_minspeed_dec, R.id.cubesp_yplus_minspeed, R.id.cubesp_yplus_minspeed_inc},
            {R.id.cubesp_yless_max_dec, R.id.cubesp_yless_max, R.id.cubesp_yless_max_inc},
            {R.id.cubesp_yless_minspeed_dec, R.id.cubesp_yless_minspeed, R.id.cubesp_yless_minspeed_inc},
            {R.id.cubesp_lplus_max_dec, R.id.cubesp_lplus_max, R.id.cubesp_lplus_max_inc},
            {R.id.cubesp_lplus_minspeed_dec, R.id.cubesp_lplus_minspeed, R.id.cubesp_lplus_minspeed_inc},
            {R.id.cubesp_lless_max_dec, R.id.cubesp_lless_max, R.id.cubesp_lless_max_inc},
            {R.id.cubesp_lless_minspeed_dec, R.id.cubesp_lless_minspeed, R.id.cubesp_lless_minspeed_inc},
            {R.id.cubesp_tplus_max_dec, R.id.cubesp_tplus_max, R.id.cubesp_tplus_max_inc},
            {R.id.cubesp_tplus_minspeed_dec, R.id.cubesp_tplus_minspeed, R.id.cubesp_tplus_minspeed_inc},
            {R.id.cubesp_tless_max_dec, R.id.cubesp_tless_max, R.id.cubesp_tless_max_inc},
            {R.id.cubesp_tless_minspeed_dec, R.id.cubesp_tless_minspeed, R.id.cubesp_tless_minspeed_inc},
            {R.id.cubesp_uplus_max_dec, R.id.cubesp_uplus_max, R.id.cubesp_uplus_max_inc},
            {R.id.cubesp_uplus_minspeed_dec, R.id.cubesp_uplus_minspeed, R.id.cubesp_uplus_minspeed_inc},
            {R.id.cubesp_dless_max_dec, R.id.cubesp_dless_max, R.id.cubesp_dless_max_inc},
            {R.id.cubesp_dless_minspeed_dec, R.id.cubesp_dless_minspeed, R.id.cubesp_dless_minspeed_inc},
    };
}
