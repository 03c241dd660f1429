package com.bratania.calibration.fragment;

import android.widget.Toast;

import com.bratania.cube.config.AntennaConfig;
import com.bratania.cube.v5.R;
import gnss.solution.SessionHandle;
import gnss.solution.SolutionManager;

class CorrectDeclinationTask implements Runnable {

    final InclineCalibrationFragment fragment;

    CorrectDeclinationTask(InclineCalibrationFragment fragment){
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AntennaConfig.getInstance().setDefaultHeight(fragment.antennaSettings.getDefaultHeight());
        AntennaConfig.getInstance().setMeasureType(fragment.antennaSettings.getMeasureType());
        fragment.antennaSettings.save();

        //计算校准参数
        double vecSize = AntennaConfig.getInstance().getAntennaHeight();
        if (vecSize >= 0) {
            SessionHandle solution = SolutionManager.getSharedInstance();
            try {
                ((SolutionManager) solution).lockWithTrace("MagneticDeclinationFragment.OnClickCorrect()");
                fragment.computeCalibration(vecSize);

            } catch (Exception ex) {
                ex.printStackTrace();
            }

            finally {
                ((SolutionManager) solution).traceLock.release("MagneticDeclinationFragment.OnClickCorrect()");
            }

        } else {
            //数据失效
            Toast.makeText(fragment.getActivity(), R.string.toast_antenna_value_error, Toast.LENGTH_SHORT).show();
        }
    }

}
