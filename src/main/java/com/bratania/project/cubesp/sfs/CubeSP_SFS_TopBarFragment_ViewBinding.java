/*
 * Binder that fills the top bar's view fields from the inflated layout and routes clicks on the
 * project title and the optional menu views to onMenuButton. Required views make findRequiredView
 * throw if they are missing, while the optional ones are looked up with findViewById and wired
 * only when present. Each listener is a DebouncingOnClickListener, which ignores further clicks
 * arriving in quick succession.
 */
package com.bratania.project.cubesp.sfs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bratania.cube.v5.R;

public class CubeSP_SFS_TopBarFragment_ViewBinding implements Unbinder {
  /**
   * Each field keeps the view that got a listener, or stays null when that optional view is
   * absent.
   */
  private View prjTitleView;
  private View callMenuView;
  private View menuButtonView;
  private View toolbarTitleView;
  private View toolbarButtonView;
  private View sfsTitleView;

  public CubeSP_SFS_TopBarFragment_ViewBinding(final CubeSP_SFS_TopBarFragment target,
      View source) {

    // castView fails, with the field description in its message, when the view has a different
    // class than the field's type.
    target.mCustomWizardHeader = Utils.castView(Utils.findRequiredView(source,
        R.id.wizardheader_sp_sfs2, "field 'mCustomWizardHeader'"),
        R.id.wizardheader_sp_sfs2, "field 'mCustomWizardHeader'", CubeSP_SFS_CustomWizardHeader.class);
    target.mCustomWizardSubstep = Utils.castView(Utils.findRequiredView(source,
        R.id.wizardheader_sp_sfssubstep2, "field 'mCustomWizardSubstep'"),
        R.id.wizardheader_sp_sfssubstep2, "field 'mCustomWizardSubstep'", CubeSP_SFS_CustomWizardSubstep.class);
    target.mLL_TitleStep = Utils.findRequiredView(source, R.id.ll_titlestep, "field 'mLL_TitleStep'");
    target.mTV_TitleStep = Utils.castView(Utils.findRequiredView(source, R.id.tv_titlestep, "field 'mTV_TitleStep'"),
        R.id.tv_titlestep, "field 'mTV_TitleStep'", TextView.class);
    target.mIV_IconStep = Utils.castView(Utils.findRequiredView(source, R.id.iv_titlestep, "field 'mIV_IconStep'"),
        R.id.iv_titlestep, "field 'mIV_IconStep'", ImageView.class);
    // The project title is required here, so a layout without it fails at bind time, even though
    // updateTopBar still checks it for null.
    View view = Utils.findRequiredView(source, R.id.tv_sfs_prj_title, "field 'tvPrjTitle'");
    target.tvPrjTitle = Utils.castView(view, R.id.tv_sfs_prj_title, "field 'tvPrjTitle'", TextView.class);
    prjTitleView = view;
    // Tapping the title opens the same popup as the menu button.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMenuButton();
      }
    });

    // Not required: a layout without this id simply gets no listener.
    view = source.findViewById(R.id.sfs_call_menu);
    if (view != null) {
      callMenuView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMenuButton();
        }
      });
    }
    view = source.findViewById(R.id.menu_button);
    if (view != null) {
      menuButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMenuButton();
        }
      });
    }
    view = source.findViewById(R.id.toolbar_title);
    if (view != null) {
      toolbarTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMenuButton();
        }
      });
    }
    view = source.findViewById(R.id.toolbar_button);
    if (view != null) {
      toolbarButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMenuButton();
        }
      });
    }
    view = source.findViewById(R.id._sfs_title);
    if (view != null) {
      sfsTitleView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onMenuButton();
        }
      });
    }
  }

  @Override
  public void unbind() {
  }
}
