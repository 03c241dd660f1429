/*
 * Shows and edits the point name, point code and antenna or target height for a survey acquisition
 * bar, keeping name and code in the RecordPointSharedData singleton. Clicks on the labels start
 * query activities with request codes 100, 101 and 102. onActivityResult writes the returned
 * values to the shared data, refreshes the matching label and reports the change through
 * SurveyAcqBarListener. The listener is looked up from the host activity under
 * "listener_AcqBarForSurvey" when the fragment attaches and is cleared when it detaches. The
 * height shown comes from AntennaConfig for GPS devices and from TsConfig for TPS devices, chosen
 * again at each refresh.
 */
package com.bratania.survey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bratania.base.UnitUtils;
import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.config.SurveyDeviceType;
import com.bratania.cube.config.TsConfig;
import com.bratania.cube.v5.R;
import com.bratania.survey.fragment.AcqBarManager;
import com.bratania.survey.record.PointRecordBase;
import com.bratania.survey.record.RecordModeRegistry;
import com.bratania.survey.record.RecordPointSharedData;
import com.bratania.survey.record.RecordStrategyRegistry;
import com.bratania.survey.record.RecordTargetResolver;
import com.bratania.survey.record.SurveyRecorder;

import app.activity.AppHelper;
import app.activity.BaseFragment;
import app.activity.License;
import app.activity.LicenseState;
import events2.ScaleRange;
import device.SurveyDeviceManager;
import text.StringFormat;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 采点点号，编码，天线高(基类)
 */
public class BaseAcqBarSurveyFragment extends BaseFragment implements View.OnClickListener
{
    /**
     * Callback resolved from the host activity by ensureListener. It is null before attach and
     * after onDetach, and notifyListener resolves it again while it is null.
     */
    private SurveyAcqBarListener listener;

    /**
     * Protected, so instances come from subclasses such as AcqBarSurveyFragment.
     */
    protected BaseAcqBarSurveyFragment()
    {
    }

    /**
     * 按钮点击事件接口
     */
    public interface SurveyAcqBarListener
    {
        /**
         * 按钮点击动作回调
         *
         * @param action 动作类型
         * @param param  附加参数
         */
        void onAcqBarAction2(SurveyAcqBarAction action, Bundle param);
    }

    /**
     * 按钮点击动作类型
     */
    public enum SurveyAcqBarAction
    {
        itNone,                         //无动作，保留
        itZoneClick,                    //区域单击
        itAntHeightChanged,             //天线高变更
        itPointNameChanged,             //点名变更
        itPointCodeChanged,             //编码变更
        itPointAltitude
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Resolving here lets notifyListener work before the view exists. The lookup throws if the
        // activity is not an AcqBarManager.ValueSource.
        ensureListener();
    }

    protected void ensureListener()
    {
        // Resolves only while the field is null; onDetach resets it, so the next attach looks the
        // host up again.
        if (listener == null)
        {
            final FragmentActivity activity = this.getActivity();
            Object source;
            if (activity instanceof AcqBarManager.ValueSource)
            {
                source = ((AcqBarManager.ValueSource) activity).lookup("listener_AcqBarForSurvey");
                // The object registered under this key must implement SurveyAcqBarListener, or
                // this cast throws ClassCastException. A null lookup result leaves listener null,
                // and the lookup is tried again on the next call.
                listener = (SurveyAcqBarListener) source;
            }
            else
            {
                throw new RuntimeException(activity.toString() +
                                           " must implement AcqBarInstaller.AcqBarInstallerSupport interface!");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_acqbarforsurvey, container, false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Dropping the reference stops later notifications from reaching the activity the fragment
        // was attached to.
        listener = null;
    }

    /**
     * EventBus delivers this on the main thread, so updateAntennaHeight can set the label text
     * directly. The event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScaleRange event)
    {
        // 更新天线高显示
        updateAntennaHeight();
    }

    /**
     * 保存点名称和编码到记录数据中
     */
    public void savePointLabels()
    {
        // Copies the label texts back into shared data, the reverse of updatePointName and
        // updatePointCode. Without a view there is nothing to read, so nothing changes.
        View mView = getView();
        if (mView == null)
        {
            return;
        }

        TextView tv = (TextView) mView.findViewById(R.id.acqptinfo_ptname_lbl);
        if (tv != null)
        {
            String originName = tv.getText().toString();
            if (originName == null)
            {
                originName = "";
            }
            // Uses setPointNameRaw, unlike onActivityResult, which calls setPointName with the
            // allow-existing flag.
            RecordPointSharedData.getInstance().setPointNameRaw(originName);
        }

        String originCode;
        boolean pointCodeIsId = false;
        tv = (TextView) mView.findViewById(R.id.acqptinfo_ptcode_lbl);
        if (tv != null)
        {
            originCode = tv.getText().toString();
            // A non-null TAG_CODEMODE tag is set by updatePointCode when the resolver is in index
            // mode. Reading it here stores the code as an index again, so code and mode round-trip
            // through the label.
            Object tag = tv.getTag(R.id.TAG_CODEMODE);
            pointCodeIsId = (tag != null);
            if (originCode == null)
            {
                originCode = "";
                pointCodeIsId = true;
            }
            RecordTargetResolver cache = RecordPointSharedData.getInstance().getLayerCache();
            cache.setTarget(originCode, pointCodeIsId);
        }
    }

    //region 内层

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Repeated here because the lookup at attach may have left the listener null.
        ensureListener();

        View mView = getView();

        //点编号编辑
        mView.findViewById(R.id.acqptinfo_ptname_lbl2).setOnClickListener(this);
        // The name label and its companion both open the point name query through onClick; the
        // code labels below likewise open the code query.
        mView.findViewById(R.id.acqptinfo_ptname_lbl).setOnClickListener(this);

        //编码编辑
        mView.findViewById(R.id.acqptinfo_ptcode_lbl2).setOnClickListener(this);
        mView.findViewById(R.id.acqptinfo_ptcode_lbl).setOnClickListener(this);
        // The height box is optional in the layout. Its three views are wired only when the box
        // exists, and onClick sends all three to the height screens.
        if (mView.findViewById(R.id.acqptinfo_hant_box) != null)
        {
            mView.findViewById(R.id.acqptinfo_hant_box).setOnClickListener(this);
            mView.findViewById(R.id.acqptinfo_hant_lbl).setOnClickListener(this);
            mView.findViewById(R.id.acqptinfo_hint_imgview).setOnClickListener(this);
        }
        //刷新记录数据并更新界面
        applyRecordMode(true);

        // 点名标签自动获取焦点
        if (License.isLimited())
        {
            // Auto-focus needs all of these: a limited licence, a configuration that reports a
            // keyboard, an active work mode with ordinal 1, and both the root view and the name
            // label visible.
            final Context context = getContext();
            boolean autoSoftInput =
                context != null && context.getResources().getConfiguration().keyboard != Configuration.KEYBOARD_NOKEYS;
            if (autoSoftInput && WorkModeManager.getInstance().getActiveMode().ordinal() == 1)
            {
                final View viewRoot = getView();
                if (viewRoot != null && viewRoot.getVisibility() == View.VISIBLE)
                {
                    View v = viewRoot.findViewById(R.id.acqptinfo_ptname_lbl);
                    if (v != null && v.getVisibility() == View.VISIBLE)
                    {
                        if (!v.hasFocus())
                        {
                            // Posting with a 100 ms delay moves the focus request to a later
                            // main-thread message instead of running it inside onViewCreated.
                            // FocusRequestTask receives this fragment and the label.
                            v.postDelayed(new FocusRequestTask(this, v), 100);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the shared data and the labels unchanged.
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }

        switch (requestCode)
        {
            // Point name result from openPointNameQuery. The allow-existing flag comes back with
            // the name and is stored with it.
            case 100:
            {
                String pointName = data.getStringExtra("str_point_name");
                boolean pointNameExists = data.getBooleanExtra("bol_allowexistingptname", false);
                synchronized (this)
                {
                    // Shared data is written under this fragment's lock, the same lock that
                    // applyRecordMode and updateAntennaHeight take.
                    RecordPointSharedData.getInstance().setPointName(pointName, pointNameExists);
                }
                // The label is refreshed first, so it already shows the new name when the listener
                // runs.
                updatePointName();
                notifyListener(SurveyAcqBarAction.itPointNameChanged, null);
                break;
            }
            // Point code result. onPointCodeResult is public, so a code bundle can also be applied
            // without an activity result.
            case 101:
            {
                if (data != null)
                {
                    Bundle extra = data.getExtras();
                    if (extra != null)
                    {
                        onPointCodeResult(extra);
                    }
                }
                break;
            }
            // No extras are read here; updateAntennaHeight reloads the height from AntennaConfig
            // or TsConfig before the box is redrawn and the listener is told.
            case 102:
            {
                updateAntennaHeight();
                //刷新天线高的显示
                invalidateView(R.id.acqptinfo_hant_box);
                //通知监听器天线高已变更
                notifyListener(SurveyAcqBarAction.itAntHeightChanged, null);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        RecordTargetResolver resolver;
        // Views not matched by any case, including other views a subclass registers with this
        // listener, are reported as itZoneClick with their id under "zoneid".
        switch (v.getId())
        {
            case R.id.acqptinfo_ptname_lbl2:
            case R.id.acqptinfo_ptname_lbl:
            {
                openPointNameQuery();
                break;
            }
            case R.id.acqptinfo_ptcode_lbl2:
            case R.id.acqptinfo_ptcode_lbl:
            {
                // The current code and its index flag are passed so the query screen starts from
                // them. The same keys come back in the result that onPointCodeResult reads.
                intent = new Intent(getActivity(), QueryPointCodeActivity.class);
                resolver = RecordPointSharedData.getInstance().getLayerCache();
                intent.putExtra("str_point_code", resolver.getTargetName());
                intent.putExtra("bln_point_code_is_id", resolver.isByIndex());
                startActivityForResult(intent, 101);
                break;
            }
            case R.id.acqptinfo_hint_imgview:
            case R.id.acqptinfo_hant_lbl:
            case R.id.acqptinfo_hant_box:
            {
                // State 2 opens the GPS antenna height screen and state 3 the total station target
                // height screen. Any other state opens nothing, so the click has no effect.
                switch (LicenseState.currentState())
                {
                    case 2:
                    {
                        // 天线高设置
                        intent = new Intent(getActivity(), GPSQueryAntHeightActivity.class);
                        startActivityForResult(intent, 102);
                        break;
                    }
                    case 3:
                    {
                        // 棱镜目标高设置
                        intent = new Intent(getActivity(), TSQueryTargetHeightActivity.class);
                        startActivityForResult(intent, 102);
                        break;
                    }
                    default:
                    {
                        // 不适合打开设置
                        break;
                    }
                }
                break;
            }
            default:
            {
                Bundle arg = new Bundle();
                arg.putInt("zoneid", v.getId());
                notifyListener(SurveyAcqBarAction.itZoneClick, arg);
                break;
            }
        }
    }

    /**
     * 打开点编号编辑页面
     */
    public void openPointNameQuery()
    {
        SurveyDeviceType devType = SurveyDeviceManager.getInstance().getDeviceType();
        // Renaming is refused only for a GPS device in survey mode whose current record strategy
        // is in continuous mode with a status other than 1. In that case a message goes to the
        // activity and no screen opens.
        if (devType == SurveyDeviceType.GPS &&
            WorkModeManager.getInstance().getActiveMode() == WorkMode.WORK_MODE_SURVEY)
        {
            PointRecordBase base = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
            if (base.getRecordMode() == PointRecordMode.POINT_RECORD_MODE_CONTINUUM)
            {
                if (base.getStatus() == 1)
                {
                    // 允许编号
                }
                else
                {
                    // 连续采点模式, 不允许编号
                    sendActivityCommand(R.string.msg_stopautosurveyingtochangethepointname, false);
                    return;
                }
            }
        }
        Intent intent = new Intent(getActivity(), QueryPointNameActivity.class);
        String value = RecordPointSharedData.getInstance().getPointName();
        intent.putExtra("str_point_name", value);
        // A TPS device lets the query screen accept a name that already exists; GPS devices do
        // not.
        boolean allowExisting = (devType == SurveyDeviceType.TPS);
        intent.putExtra("bol_allowexistingptname", allowExisting);
        startActivityForResult(intent, 100);
    }

    public void onPointCodeResult(Bundle data)
    {
        String targetName = data.getString("str_point_code");
        // A missing flag defaults to true, so the code is then treated as an index.
        boolean targetIsId = data.getBoolean("bln_point_code_is_id", true);
        synchronized (this)
        {
            RecordTargetResolver cache = RecordPointSharedData.getInstance().getLayerCache();
            cache.setTarget(targetName, targetIsId);
        }
        // The label is updated from the resolver before the listener is told of the new code.
        updatePointCode();
        notifyListener(SurveyAcqBarAction.itPointCodeChanged, null);
    }

    public void updateAntennaHeight()
    {
        View mView = this.getView();
        if (mView == null)
        {
            return;
        }

        //天线高度项
        TextView tv = (TextView) mView.findViewById(R.id.acqptinfo_hant_lbl);
        if (tv != null)
        {
            // Stays 0.0 when the device type is neither GPS nor TPS.
            double height = 0.0;
            synchronized (this)
            {
                SurveyDeviceType devType = SurveyDeviceManager.getInstance().getDeviceType();
                switch (devType)
                {
                    case GPS:
                    {
                        height = AntennaConfig.getInstance().getDefaultHeight();
                        break;
                    }
                    case TPS:
                    {
                        height = TsConfig.getInstance().getMeasuredHeight();
                        break;
                    }
                }
            }
            // Three decimals in Locale.ENGLISH keep a dot as the decimal separator whatever the
            // device locale. For example, a display length of 1.8 shows as 1.800.
            tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                                     UnitUtils.toDisplayLength(height)));
        }
    }

    /**
     * With flag true, the current GPS strategy is reloaded or the TPS recorder's status is
     * refreshed before the labels are redrawn; with false, only the labels are redrawn. The redraw
     * is posted to the main thread, so this can be called from any thread.
     */
    public void applyRecordMode(boolean flag)
    {
        synchronized (this)
        {
            final SurveyDeviceType devType = SurveyDeviceManager.getInstance().getDeviceType();
            switch (devType)
            {
                case GPS:
                {
                    PointRecordBase base = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
                    if (flag)
                    {
                        base.reload();
                    }
                    break;
                }
                case TPS:
                {
                    SurveyRecorder rec = RecordModeRegistry.getCurrentRecorder();
                    if (flag)
                    {
                        rec.refreshStatus();
                    }
                    break;
                }
            }
        }
        // Posted after the lock is released. The three updates then read the shared data and
        // config on the main thread.
        AppHelper.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                updatePointName();
                updatePointCode();
                updateAntennaHeight();
            }
        });
    }

    /**
     * 更新点编码label, 内容为当前编码
     */
    public void updatePointCode()
    {
        View mView = getView();
        if (mView == null)
        {
            return;
        }

        // The layout must contain acqptinfo_ptcode_lbl; the lookup result is used without a null
        // check.
        TextView tv = (TextView) mView.findViewById(R.id.acqptinfo_ptcode_lbl);
        RecordTargetResolver resolver = RecordPointSharedData.getInstance().getLayerCache();
        tv.setText(resolver.getTargetName());
        // Index mode is marked with a non-null tag and code mode with null; savePointLabels reads
        // this back.
        tv.setTag(R.id.TAG_CODEMODE, resolver.isByIndex() ? "*dummy*" : null);
    }

    /**
     * 更新点名label, 内容为当前点名
     */
    public void updatePointName()
    {
        View mView = getView();
        if (mView == null)
        {
            return;
        }

        // The layout must contain acqptinfo_ptname_lbl; the lookup result is used without a null
        // check.
        TextView tv = (TextView) mView.findViewById(R.id.acqptinfo_ptname_lbl);
        tv.setText(RecordPointSharedData.getInstance().getPointName());
    }

    /**
     * 递归invalidate,该方法递归能调用所有view的invalidate
     */
    private void invalidateRecursive(ViewGroup parent)
    {
        // Walks depth-first. Only leaf views are invalidated; nested groups are descended into
        // rather than invalidated themselves.
        int count = parent.getChildCount();
        for (int i = 0; i < count; ++i)
        {
            final View child = parent.getChildAt(i);
            if (child instanceof ViewGroup)
            {
                invalidateRecursive((ViewGroup) child);
            }
            else
            {
                child.invalidate();
            }
        }
    }

    /**
     * 根据ID，重绘此view。 <br>
     *
     * @param viewId 要重绘此view的ID
     */
    public synchronized void invalidateView(final int viewId)
    {
        final View root = this.getView();
        if (root == null)
        {
            return;
        }
        // The cast requires the fragment's root view to be a ViewGroup.
        ViewGroup parent = (ViewGroup) root;

        View target = parent.findViewById(viewId);
        if (target != null)
        {
            // When the target is a group, the whole fragment root is walked, not just the target.
            // A leaf target is invalidated alone.
            if (target instanceof ViewGroup)
            {
                invalidateRecursive(parent);
            }
            else
            {
                target.invalidate();
            }
        }
    }

    /**
     * 通知事件监听器
     *
     * @param action 动作类型
     * @param arg    附加参数
     */
    public void notifyListener(final SurveyAcqBarAction action, final Bundle arg)
    {
        // Re-resolves the listener if it is still null.
        ensureListener();
        // The local copy keeps the null check and the call on the same reference.
        SurveyAcqBarListener store = listener;
        if (store != null)
        {
            // Exceptions from the listener are printed and swallowed, so callers such as
            // onActivityResult and onClick carry on.
            try
            {
                store.onAcqBarAction2(action, arg);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    //endregion
}
