/*
 * Wizard step that creates a new project from a typed name and then moves the wizard on. In free
 * layout the name is used as typed; otherwise a temporary name with a ~tmp suffix is created.
 * After a successful creation it sets up project files, saves configuration, selects the Default
 * coordinate system and starts a conversion. The conversion's callback chooses the next wizard
 * step and hides the keyboard. On failure a message is sent to the activity instead.
 */
package com.bratania.project.cubesp.sfs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util2.ConditionalTask;

import com.bratania.base.custom.EditText_new;
import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.v5.R;
import com.bratania.project.CoordinateSystemManager;
import com.bratania.project.ProjectManager;
import com.bratania.project.cubesp.sfs.WizardStepBuilder.WizardStep;
import com.bratania.project.data.CoordinateConversionType;

public class CubeSP_SFS_CreateProjectFragment extends BaseSfsFragment {
    /**
     * Bound in onCreateView; every read of the name goes through getTextString.
     */
    @BindView(R.id.editText_ProjectName)
    protected EditText_new mTextPrjName;
    /**
     * Must run after onCreateView has bound mTextPrjName.
     */
    public void createProject() {
        String prjName = mTextPrjName.getTextString();
        // 非自由布局时使用临时工程名
        if (this.host != null && ((CubeSP_SFS_MainActivity) this.host).isFreeLayout()) {
            // The check casts host to the SFS main activity, so a non-null host of any other type
            // throws.
            prjName = mTextPrjName.getTextString();
        } else {
            // e.g. Site1 becomes Site1~tmp when the host is missing or not in free layout.
            prjName = mTextPrjName.getTextString() + "~tmp";
        }

        ProjectManager manager = ProjectManager.getInstance();

        // The empty check uses the typed text, so a bare ~tmp name is never created; createProject
        // is called only when a name was typed.
        if (!mTextPrjName.getTextString().isEmpty()
                && manager.createProject(prjName, CoordinateConversionType.LocalCoordinateConversion, "", "", "", "20210512")) {
            // Files are initialised and the configuration is saved only after creation succeeds.
            manager.initProjectFiles();
            BaseChangeConfig.getInstance().save();
            CoordinateSystemManager.getInstance().setCoordinateSystemName("Default");

            activityHost.getBaseActivity();
            // createCallback runs when the conversion finishes, which is what advances the wizard.
            CoordinateSystemManager.getInstance().startConversion(this.getContext(), null, 0, 100, false, createCallback);
        } else {
            if (mTextPrjName.getTextString().isEmpty()) {
                this.sendActivityCommand(R.string.sfs_toast_typeprjname, false);
            } else {
                // Any other failure of createProject is reported as an existing project.
                this.sendActivityCommand(R.string.toast_project_exist, false);
            }
        }

    }

    /**
     * Completion step for the coordinate conversion started in createProject.
     */
    final ConditionalTask createCallback = new ConditionalTask() {
        // Returning true asks ConditionalTask to run run2 on a thread.
        @Override
        public boolean shouldRunOnThread() {
            return true;
        }

        @Override
        public void run2() {
            // The same free-layout test as createProject: free layout goes to the screw step,
            // while any other case, including a missing host, goes to import selection.
            if ((CubeSP_SFS_CreateProjectFragment.this.host == null) || !((CubeSP_SFS_MainActivity) CubeSP_SFS_CreateProjectFragment.this.host).isFreeLayout()) {
                CubeSP_SFS_CreateProjectFragment.this.activityHost.setState(WizardStep.FR_IMPORT_SELECT);
            } else {
                CubeSP_SFS_CreateProjectFragment.this.activityHost.setState(WizardStep.FR_SCREW);
            }
            //让虚拟键盘消失
            hideKeyboard();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = this.getArguments();
    }

    /**
     * A temporary coordinate system is applied before the layout is inflated and bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        applyTemporaryCoordinateSystem();
        View v = inflater.inflate(R.layout.cubesp_sfs_fragment_create_project, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onResume() {
        // The soft keyboard is forced open and the name field is focused each time the fragment
        // resumes.
        InputMethodManager imm = (InputMethodManager) activityHost.getBaseActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        mTextPrjName.requestFocus();

        super.onResume();
    }

    /**
     * Returns true for every back press, whether or not it was canceled.
     */
    @Override
    public boolean consumeBack(boolean canceled) {
        return true;
    }
}
