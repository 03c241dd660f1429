/*
 * Does all its work in the constructor: groupMode is fetched with findRequiredViewAsType, which is
 * given the expected type, while each button is fetched with plain findViewById and wired only
 * when found. One local view variable is reused for all five buttons, each getting a ClickListener
 * whose doClick calls the matching method on the target.
 */
package com.bratania.device.activity.gps;

import android.view.View;

import butterknife.Unbinder;

import binding.ClickListener;
import binding.ViewFinder;

import com.bratania.base.widget.RelativeRadioGroup;
import com.bratania.cube.v5.R;

/**
 * The binding ButterKnife.bind looks up for GPSDeviceConnectActivity: the connection-mode group,
 * and the screen's buttons routed to its @OnClick methods (connect, debug, exit, quick connect,
 * set/search). The buttons are @Optional: a layout without one of them leaves it unbound.
 */
public class GPSDeviceConnectActivity_ViewBinding implements Unbinder {

  public GPSDeviceConnectActivity_ViewBinding(final GPSDeviceConnectActivity target, View source) {
    // Unlike the buttons, groupMode goes through findRequiredViewAsType, which is given the
    // field's name and the RelativeRadioGroup type.
    target.groupMode = ViewFinder.findRequiredViewAsType(source, R.id.groupMode, "field 'groupMode'", RelativeRadioGroup.class);
    View view = source.findViewById(R.id.button_connect);
    // The null check lets a layout leave out this button; it then gets no listener and no error
    // occurs.
    if (view != null) {
      view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnConnectClicked();
        }
      });
    }
    view = source.findViewById(R.id.btn_debug);
    if (view != null) {
      view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnDebugClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_exit);
    if (view != null) {
      view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnExitClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_connect_q);
    if (view != null) {
      view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnQuickConnectClicked();
        }
      });
    }
    view = source.findViewById(R.id.button_set);
    if (view != null) {
      view.setOnClickListener(new ClickListener() {
        @Override
        public void doClick(View p0) {
          target.OnBtnSetClicked();
        }
      });
    }
  }

  @Override
  public void unbind() {
  }
}
