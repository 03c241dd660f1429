/*
 * Teltanex acquisition bar that keeps the point name, code, code-mode flag and antenna height in
 * its own fields and copies them into the labels. refreshPoint fills those fields under the
 * fragment lock. Outside triangle mode it reads them from WorkModeManager's current point; in
 * triangle mode it reads the name from RecordPointSharedData. It then refreshes the height and
 * runs updateLabels on the main thread. updateLabels also shows the previous and next points from
 * WorkModeManager. The listener is looked up from the host activity under
 * "listener_AcqBarForTeltanex" when the fragment attaches and cleared when it detaches.
 */
package com.bratania.survey;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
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
import com.bratania.survey.record.SurveyRecorder;

import app.activity.AppHelper;
import app.gnss2.AntennaHeight;
import events2.ScaleRange;
import device.SurveyDeviceManager;
import text.StringFormat;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Teltanex acquisition bar. It shows the point name, code, antenna height, and the previous and
 * next teltanex points. Subclasses supply the title.
 */
public abstract class BaseAcqBarTeltanexFragment extends ClickableFragment
{
    /**
     * Set in onAttach and cleared in onDetach; protected so subclasses can reach it.
     */
    protected TeltanexAcqBarListener acqBarListener;

    /**
     * 按钮点击动作类型
     */
    public enum TeltanexAcqBarAction
    {
        itNone,                     //无动作，保留
        itZoneClick,                //区域单击
        itAntHeightChanged,         //天线高变更
        itPointNameChanged,         //点名变更
        itPointCodeChanged,         //编码变更
        itInvalidateGraphics        // 刷新图形窗口
    }

    /**
     * 按钮点击事件接口
     */
    public interface TeltanexAcqBarListener
    {
        /**
         * 按钮点击动作回调
         * @param action 动作类型
         * @param arg 参数
         */
        void onAcqBarAction(TeltanexAcqBarAction action, Bundle arg);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // In triangle mode the recorder state is synced before the name is read; other modes
        // ignore the flag.
        WorkMode mode = WorkModeManager.getInstance().getActiveMode();
        if (mode == WorkMode.WORK_MODE_TRIANGLE)
        {
            //三角高程模式
            refreshPoint(true);
        }
        else
        {
            refreshPoint(false);
        }
        updateLabels();
    }

    /**
     * 在子类中实现，返回标题
     */
    public abstract String getTitle();

    /**
     * 刷新点信息
     * @param syncRecordData 三角高程模式下，true 时先刷新当前记录器状态
     */
    public void refreshPoint(boolean syncRecordData)
    {
        // The lock is the fragment itself, shared with updateAntennaHeight and invalidateView, so
        // the field writes here do not interleave with those methods.
        synchronized (this)
        {
            //region 内层

            //根据工作模式获取点名信息
            WorkModeManager mgr = WorkModeManager.getInstance();
            WorkMode mode = mgr.getActiveMode();
            if (mode != WorkMode.WORK_MODE_TRIANGLE)
            {
                // getCurrentPoint fills pair[0] with the name and pair[1] with the code. It
                // returns true when a current point exists.
                String[] pair = {"", ""};
                if (WorkModeManager.getInstance().getCurrentPoint(pair))
                {
                    pointName = pair[0];
                    pointCode = pair[1];
                    codeModeFlag = true;
                }
                else if (mode != WorkMode.WORK_MODE_TELTANEX_LINE)
                {
                    // With no current point, modes other than line teltanex start numbering at "1"
                    // with an empty code.
                    pointName = "1";
                    pointCode = "";
                    codeModeFlag = true;
                }
                else
                {
                    // Line teltanex with no current point shows placeholders and turns code mode
                    // off.
                    pointName = "- - -";
                    pointCode = "- - -";
                    codeModeFlag = false;
                }
            }
            else
            {
                // In triangle mode only pointName is refreshed; pointCode and codeModeFlag keep
                // their previous values.
                SurveyDeviceType type = SurveyDeviceManager.getInstance().getDeviceType();
                switch (type)
                {
                    case GPS:
                    {
                        PointRecordBase base = RecordStrategyRegistry.getInstance2().getCurrentStrategy();
                        if (syncRecordData)
                        {
                            // For GPS the strategy is reset here, whereas
                            // BaseAcqBarSurveyFragment.applyRecordMode reloads it.
                            base.reset();
                        }
                        pointName = RecordPointSharedData.getInstance().getPointName();
                        break;
                    }
                    case TPS:
                    {
                        SurveyRecorder recorder = RecordModeRegistry.getCurrentRecorder();
                        if (syncRecordData)
                        {
                            recorder.refreshStatus();
                        }
                        pointName = RecordPointSharedData.getInstance().getPointName();
                        break;
                    }
                }
            }
            //endregion
        }

        // Called after the block; updateAntennaHeight takes the same fragment lock itself.
        updateAntennaHeight();//更新天线高
        // Labels are set on the main thread: directly when already on it, otherwise posted. Either
        // way, exceptions are printed and swallowed.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            try
            {
                updateLabels();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AppHelper.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        updateLabels();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Looked up only while the field is null. A null lookup result leaves it null, and
        // notifyAcqBar then sends nothing.
        if (acqBarListener == null)
        {
            FragmentActivity activity = getActivity();
            if (activity instanceof AcqBarManager.ValueSource)
            {
                // The object registered as "listener_AcqBarForTeltanex" must implement
                // TeltanexAcqBarListener, or this cast throws.
                acqBarListener =
                    (TeltanexAcqBarListener) ((AcqBarManager.ValueSource) activity).lookup("listener_AcqBarForTeltanex");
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
        // Inflates the stakeout layout. Views missing from it are skipped, because each label
        // updater checks its lookup for null.
        return inflater.inflate(R.layout.fragment_acqbarforstakeout, container, false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        acqBarListener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ScaleRange event)
    {
        // The field is refreshed first and the label is then set from it.
        updateAntennaHeight();
        updateAntennaHeightLabel();
    }

    /**
     * 更新label数据,在主线程中调用。
     */
    public void updateLabels()
    {
        //region 内层
        //点名、编码、天线高
        updatePointNameLabel();
        updatePointCodeLabel();
        updateAntennaHeightLabel();

        View mView = getView();
        if (mView != null)
        {
            // 上一个点/下一个点
            TextView tv = null;

            tv = mView.findViewById(R.id.tv_stkout_prevptname);
            if (tv != null)
            {
                // getPrevPoint fills the name into pair[0] and the code into pair[1]. An empty
                // code shows as "- - -"; for example, name P3 with no code shows "P3" above "( - -
                // - )".
                String[] pair = {"", ""};
                WorkModeManager.getInstance().getPrevPoint(pair);
                if (pair[1].isEmpty())
                {
                    pair[1] = "- - -";
                }
                // Locale.ENGLISH keeps the formatting independent of the device locale.
                tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s\n( %s )", pair[0], pair[1]));
            }

            tv = mView.findViewById(R.id.tv_stkout_nextptname);
            if (tv != null)
            {
                String[] pair = {"", ""};
                // Same filling and format as the previous point.
                WorkModeManager.getInstance().getNextPoint(pair);
                if (pair[1].isEmpty())
                {
                    pair[1] = "- - -";
                }
                tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%s\n( %s )", pair[0], pair[1]));
            }
        }
        //endregion
    }

    /**
     * 更新天线高label数据, 从成员变量更新
     */
    public void updateAntennaHeightLabel()
    {
        View mView = getView();
        if (mView == null)
        {
            return;
        }

        TextView tv;
        tv = mView.findViewById(R.id.acqptinfo_hant_lbl);
        if (tv != null)
        {
            // Reads the antennaHeight field, so updateAntennaHeight must run first for the label
            // to show a current value.
            tv.setText(StringFormat.formatWithLocale(Locale.ENGLISH, "%.3f",
                                                     UnitUtils.toDisplayLength(antennaHeight)));
        }
    }

    /**
     * 更新编码label, 从成员变量更新
     */
    public void updatePointCodeLabel()
    {
        View mView = getView();
        if (mView == null)
        {
            return;
        }

        TextView tv;
        // Writes to the edit view ids, not the lbl ids the survey bar uses.
        tv = mView.findViewById(R.id.acqptinfo_ptcode_edit);
        if (tv != null)
        {
            tv.setText(pointCode);
            // A non-null tag marks code mode (codeModeFlag true); false clears the tag.
            tv.setTag(R.id.TAG_CODEMODE, codeModeFlag ? "*dummy*" : null);
        }
    }

    /**
     * 更新点名label, 从成员变量更新
     */
    public void updatePointNameLabel()
    {
        View mView = getView();
        if (mView == null)
        {
            return;
        }

        TextView ptname = mView.findViewById(R.id.acqptinfo_ptname_edit);
        if (ptname != null)
        {
            ptname.setText(pointName);
        }
    }

    /**
     * 更新天线高
     *  如果是GPS模式，读取天线高
     *  如果是TPS模式，读取棱镜高
     */
    public synchronized void updateAntennaHeight()
    {
        // Holds the fragment lock that refreshPoint also uses. A device type other than GPS or TPS
        // leaves antennaHeight unchanged.
        SurveyDeviceType type = SurveyDeviceManager.getInstance().getDeviceType();
        switch (type)
        {
            case GPS:
            {
                //天线高度
                AntennaHeight ant = AntennaConfig.getInstance();//天线高度管理器
                // A null AntennaConfig instance gives a height of 0.
                if (ant != null)
                {
                    antennaHeight = ant.getDefaultHeight();//默认天线高
                }
                else
                {
                    antennaHeight = 0;
                }
                break;
            }
            case TPS:
            {
                //棱镜高
                double ant = TsConfig.getInstance().getMeasuredHeight();
                antennaHeight = ant;
                break;
            }
        }
    }

    //region 内层

    ////region 变量
    /**
     * 点编号
     */
    protected String pointName;

    /**
     * 编码
     */
    protected String pointCode;

    /**
     * 天线高
     */
    protected double antennaHeight;

    /**
     * 编码组件当前状态，true为编号 false为编码
     */
    protected boolean codeModeFlag = true;


    ////endregion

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
    public void notifyAcqBar(final TeltanexAcqBarAction action, final Bundle arg)
    {
        // Nothing is sent while no listener is attached. Unlike the survey bar's notifyListener,
        // exceptions from the listener reach the caller.
        if (acqBarListener != null)
        {
            acqBarListener.onAcqBarAction(action, arg);
        }
    }
    //endregion
}
