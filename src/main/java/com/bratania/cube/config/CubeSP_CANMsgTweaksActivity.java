/*
 * Lets the user adjust two CAN packet layouts, each on its own ViewPager2 page. A packet-type
 * spinner picks the page, and a reference-direction spinner supplies the code that the shown page
 * is loaded with. Swiping is off, so pages change only through setCurrentItem, as in selectPage,
 * and each page change reloads the newly shown fragment with the current direction code. OK runs
 * refreshFragments for the selected packet type and then saves the shared ServiceSettings
 * singleton. Cancel and Back write nothing, and a "readonly" intent extra blocks saving.
 */
package com.bratania.cube.config;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.survey2.ServiceSettings;
import app.gnss.cube.RoadDataHolder;

import com.bratania.base.GeoBaseActivity;
import com.bratania.base.widget.GeoDropDownSpinner;
import com.bratania.cube.v5.R;

/**
 * Hosts the two teltanex packet pages in a ViewPager2. OK saves the page contents and the
 * settings. Cancel and Back leave without saving.
 */
public class CubeSP_CANMsgTweaksActivity extends GeoBaseActivity {
    @BindView(R.id.view_pager)
    ViewPager2 mViewPager;

    @BindView(R.id.spn_packettype)
    GeoDropDownSpinner spnPacketType;
    @BindView(R.id.spn_refdir)
    GeoDropDownSpinner spnRefDir;
    /**
     * Both page fragments are built once in onCreate and returned by the adapter, so these fields
     * are the very objects the pager shows.
     */
    CubeSP_PacketTweaks_Teltanex1_Fragment teltanexFragment;
    TeltanexTweaksFragment teltanex2Fragment;
    public static final int DEFAULT_VALUE = 0;

    /**
     * Set from the "readonly" intent extra in onCreate; when true, OnOkClicked refuses to save.
     */
    private boolean readOnly = false;
    private final ServiceSettings settings = ServiceSettings.getInstance();

    /**
     * Runs the commit step of page 0, page 1, or both when tab is -1, skipping any fragment the
     * pager has not added yet, and always returns true; e.g. OK with the 0x7F/127 item selected
     * passes tab 1, so only the second page commits.
     */
    private boolean refreshFragments(int tab, int init_value) {

        //Salva teltanex1
        if (tab == -1 || tab == 0) {

            if (teltanexFragment.isAdded()) {

                teltanexFragment.saveSignChanges();
            }
        }

        if (tab == -1 || tab == 1) {

            if (teltanex2Fragment.isAdded()) {

                teltanex2Fragment.setMessageOnGUI();
            }
        }

        return true;
    }

    private ViewPager2.OnPageChangeCallback viewPagerListener = new ViewPager2.OnPageChangeCallback() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageSelected(int position) {

            // Each case reloads the shown page with the ref-dir spinner's current code, e.g. page
            // 1 gets setMessage(1, code), again only once the fragment is added.
            int tb = mViewPager.getCurrentItem();

            switch (tb) {

                case 0: {

                    if (teltanexFragment.isAdded()) {

                        teltanexFragment.loadSignChanges(tb, spnRefDir.getSelectedCodeInt());
                    }
                }
                break;
                case 1: {

                    if (teltanex2Fragment.isAdded()) {

                        teltanex2Fragment.setMessage(tb, spnRefDir.getSelectedCodeInt());
                    }
                }
                break;
            }
        }
    };

    @OnClick
    void OnBackClicked() {

        // cancel everything and just go out
        OnCancelClicked();
    }

    @OnClick
    void OnCancelClicked() {

        // Leave and don't save, close activity
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @OnClick
    void OnOkClicked() {

        // Read-only mode shows a toast and keeps the activity open with nothing saved.
        if (readOnly) {

            showToastResource(R.string.msg_cannotdo_readonlyaccess, 0, false);
            return;
        }

        // The packet-type code doubles as the page index (0 or 1, as added in onCreate), so only
        // that page commits before the settings are saved.
        if (refreshFragments(spnPacketType.getSelectedCodeInt(), spnRefDir.getSelectedCodeInt())) {

            settings.save();

            showToastResource(R.string.restarttheapp, 0, false);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cubesp_canmsgtweaks);
        ButterKnife.bind(this, getWindow().getDecorView());

        // These must exist before the adapter, whose createFragment hands out these fields rather
        // than new instances.
        CubeSP_PacketTweaks_Teltanex1_Fragment fk1 = new CubeSP_PacketTweaks_Teltanex1_Fragment();
        fk1.setArguments(new Bundle());
        teltanexFragment = fk1;

        TeltanexTweaksFragment fk2 = new TeltanexTweaksFragment();
        fk2.setArguments(new Bundle());
        teltanex2Fragment = fk2;

        // Positions 0 and 1 map to the two prebuilt fragments and any other position yields null;
        // getItemCount keeps the pager to those two.
        FragmentStateAdapter adapter = new FragmentStateAdapter(this) {

            @Override
            public Fragment createFragment(int position) {

                Fragment fragment = null;

                switch (position) {

                    case 0: {
                        fragment = teltanexFragment;
                    }
                    break;

                    case 1: {
                        fragment = teltanex2Fragment;
                    }
                    break;
                }

                return fragment;
            }

            @Override
            public int getItemCount() {
                return 2;
            }

        };

        mViewPager.setAdapter(adapter);
        // With swiping off, the visible page moves only when code calls setCurrentItem.
        mViewPager.setUserInputEnabled(false);
        mViewPager.registerOnPageChangeCallback(viewPagerListener);

        // A missing extra means editable; when set, the header gains a read-only suffix on a new
        // line.
        readOnly = getIntent().getBooleanExtra("readonly", false);

        if (readOnly) {
            setTextOrButtonText(R.id.header_text_view, readText(R.id.header_text_view) + "\n(" + getString(R.string.readonly) + ")");
        }

        spnPacketType.addIntItem("0x7D/125 : Teltanex movements 2D + speed", 0);
        spnPacketType.addIntItem("0x7F/127 : Teltanex movements Z + GPS info", 1);

        spnPacketType.setListener(new PacketTypeSpinnerListener(this));

        //RefDir
        spnRefDir.addIntItem(RoadDataHolder.RoadMode.rdNone.getName(), RoadDataHolder.RoadMode.rdNone.getCode());
        spnRefDir.addIntItem(RoadDataHolder.RoadMode.rdAB.getName(), RoadDataHolder.RoadMode.rdAB.getCode());
        spnRefDir.addIntItem(RoadDataHolder.RoadMode.rdBA.getName(), RoadDataHolder.RoadMode.rdBA.getCode());
        spnRefDir.addIntItem(RoadDataHolder.RoadMode.rtRalveLixMovDir.getName(), RoadDataHolder.RoadMode.rtRalveLixMovDir.getCode());

        // The ref-dir item codes come from RoadMode.getCode(), and the selected one is what
        // onPageSelected passes to the shown page.
        spnRefDir.setListener(new RefDirSpinnerListener(this));
    }

    /**
     * Optionally commits the pages first, then smooth-scrolls to tab and loads tab 0, tab 1, or
     * both for -1 with init_value, only for added fragments. The null check covers a call made
     * before onCreate has bound the views.
     */
    static void selectPage(CubeSP_CANMsgTweaksActivity callingActivity, boolean refreshFragment, int tab, int init_value) {

        // refresh fragments?
        if (refreshFragment) {
            callingActivity.refreshFragments(tab, init_value);
        }

        ViewPager2 mViewPager = callingActivity.mViewPager;

        if (mViewPager != null) {

            mViewPager.setCurrentItem(tab, true);

            // tab -1 updates both pages
            if ((tab == -1 || tab == 0) && callingActivity.teltanexFragment.isAdded()) {

                callingActivity.teltanexFragment.loadSignChanges(tab, init_value);
            }
            if ((tab == -1 || tab == 1) && callingActivity.teltanex2Fragment.isAdded()) {

                callingActivity.teltanex2Fragment.setMessage(tab, init_value);
            }
        }
    }
}
