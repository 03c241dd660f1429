/*
 * Shows the current code library as pages of twelve buttons, in up to four rows of three, and
 * reports a pressed code to the host listener. refreshPanel returns to page 0, shows the rows the
 * item count needs and labels the buttons. The page buttons move pageIndex and relabel. A missing
 * or empty library hides the panel and reports PanelHidden.
 */
package com.bratania.survey;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bratania.cube.v5.R;
import com.bratania.project.CodeItem;
import com.bratania.project.CodeLibrary;
import com.bratania.project.CodeLibraryManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.RefreshEvent;

public class fragment_fastcoding extends Fragment {

    public enum PanelEvent { PanelHidden, PanelShown, CodeBtnClicked }

    public interface OnFragmentInteractionListener {
        void onPanelEvent(PanelEvent panelEvent, Bundle bundle);
    }

    /**
     * Rows top to bottom; refreshPanel shows the first ones and hides the rest.
     */
    private static final int[] rowIds = new int[] {
            R.id.layout_fastcoding_r1,
            R.id.layout_fastcoding_r2,
            R.id.layout_fastcoding_r3,
            R.id.layout_fastcoding_r4
    };

    /**
     * Array order is each button's position on a page, and its length is the page size.
     */
    private static final int[] buttonIds = new int[] {
            R.id.btn_fastcode_1,
            R.id.btn_fastcode_2,
            R.id.btn_fastcode_3,
            R.id.btn_fastcode_4,
            R.id.btn_fastcode_5,
            R.id.btn_fastcode_6,
            R.id.btn_fastcode_7,
            R.id.btn_fastcode_8,
            R.id.btn_fastcode_9,
            R.id.btn_fastcode_10,
            R.id.btn_fastcode_11,
            R.id.btn_fastcode_12
    };

    /**
     * private fields.
     */

    private OnFragmentInteractionListener listener;

    /**
     * Zero-based; the page buttons can push it out of range until refreshCodeButtons wraps it.
     */
    private int pageIndex = 0;

    /**
     * Bind View control.
     */

    @BindView(R.id.layout_fastcoding_r1)
    LinearLayout llRow1;

    @BindView(R.id.layout_fastcoding_r2)
    LinearLayout llRow2;

    @BindView(R.id.layout_fastcoding_r3)
    LinearLayout llRow3;


    /**
     * Labels each button with the item at its page position; slots past the end or with a null
     * item get empty text and are disabled. An empty library leaves the old labels.
     */
    private void refreshCodeButtons() {
        final View view = getView();
        if (view == null) return;
        final CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
        if (library == null) return;
        int count = library.getItemCount();
        // Ceiling division: 25 items give (25 + 11) / 12 = 3 pages. A negative index jumps to the
        // last page, and one at or past pageCount jumps to the first.
        if (count > 0) {
            // 页数
            final int pageCount = (count + buttonIds.length - 1) / buttonIds.length;
            // 页索引越界
            if (pageIndex < 0)
                pageIndex = pageCount - 1;
            else if (pageIndex >= pageCount)
                pageIndex = 0;
            // 刷新按钮
            for (int i = 0; i < buttonIds.length; i++) {
                final Button button = view.findViewById(buttonIds[i]);
                if (button == null) continue;
                // Page 2, position 0 gives item 24, the only labeled slot there when there are 25
                // items.
                final int order = pageIndex * buttonIds.length + i;
                String s = "";
                if (order < count) {
                    final CodeItem item = library.getItem(order);
                    if (item != null) s = item.codeName;
                }
                button.setText(s);
                // The click handler relies on this enabled state.
                button.setEnabled(!s.isEmpty());
                button.setClickable(!s.isEmpty());
            }
        }
    }

    /**
     * Click handlers.
     */

    @OnClick
    void OnFastCodeBtnClickedX(View v) {
        if (v == null || !v.isEnabled()) return;
        final int id = v.getId();
        final CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
        if (library == null) return;
        final int count = library.getItemCount();
        if (count <= 0) return;
        int index = -1;
        // Maps the id back to a page position; an unknown id stops here.
        for (int i = 0; i < buttonIds.length; i++) {
            if (id == buttonIds[i]) {
                index = i;
                break;
            }
        }
        if (index == -1) return;
        // Same formula as the labels, so the item sent matches the text shown.
        index = pageIndex * buttonIds.length + index;
        if (index < count) do {
            final CodeItem item = library.getItem(index);
            if (item == null) break;
            final Bundle bundle = new Bundle();
            // The host receives the item's id, with a second entry set to true marking it as an
            // id.
            bundle.putString("str_point_code", item.codeId);
            bundle.putBoolean("bln_point_code_is_id", true);
            final PanelEvent panelEvent = PanelEvent.CodeBtnClicked;
            if (listener != null)
                listener.onPanelEvent(panelEvent, bundle);
        } while (false);
    }

    @OnClick
    void OnBtnPrevCodePage() {
        // Both page buttons change the index unchecked and let refreshCodeButtons wrap it.
        pageIndex--;
        refreshCodeButtons();
    }

    @OnClick
    void OnBtnNextCodePage() {
        pageIndex++;
        refreshCodeButtons();
    }

    /**
     * Event handlers.
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshEvent event) {
        // Only refreshes while the fragment is added to its activity.
        if (isAdded()) refreshPanel();
    }

    /**
     * Fragment implements.
     */

    public fragment_fastcoding() {
    }

    /**
     * Always resets to page 0 and needs the view to exist.
     */
    public void refreshPanel() {
        pageIndex = 0;
        final View view = getView();
        if (view == null) return;
        final CodeLibrary library = CodeLibraryManager.getInstance().getCurrentLibrary();
        boolean bHide = true;
        do {
            if (library == null) break;
            int count = library.getItemCount();
            if (count <= 0) break;
            // 显示按钮行（每行三个按钮，向上取整）
            count += 3;
            final int rows = Math.min((count - 1) / 3, rowIds.length);
            for (int i = 0; i < rowIds.length; i++) {
                final LinearLayout layout = view.findViewById(rowIds[i]);
                if (layout == null) continue;
                layout.setVisibility(i < rows ? View.VISIBLE : View.GONE);
            }
            // Posts a relayout to the main thread after row visibility changes.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    view.requestLayout();
                }
            });
            // 按钮文字
            refreshCodeButtons();
            bHide = false;
        } while (false);
        // Only the empty case touches panel visibility; a filled panel is not made visible again
        // here.
        if (bHide) {
            // 隐藏此面板
            view.setVisibility(View.GONE);
            final PanelEvent panelEvent = PanelEvent.PanelHidden;
            if (listener != null)
                listener.onPanelEvent(panelEvent, null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener makes attachment throw.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        // Paired with unregister in onDetach, so events arrive only while attached.
        org.greenrobot.eventbus.EventBus.getDefault().register(this); // 支持事件
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_fastcoding, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDetach() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDetach();
        // Cleared so later clicks report to no host.
        listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the panel once the view exists, as refreshPanel needs it.
        refreshPanel();
    }
}
