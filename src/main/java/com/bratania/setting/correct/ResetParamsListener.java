package com.bratania.setting.correct;

import android.content.DialogInterface;

import com.bratania.cube.config.BaseChangeConfig;
import com.bratania.cube.config.RotationMatrix;

class ResetParamsListener implements DialogInterface.OnClickListener {
    final CorrectForBasePointActivity activity;

    ResetParamsListener(CorrectForBasePointActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Zeros the grid shift on the object returned by getCorrectParams. The latitude, longitude
        // and altitude shifts keep their values.
        RotationMatrix correctParams = BaseChangeConfig.getInstance().getCorrectParams();
        correctParams.dx = 0.0d;
        correctParams.dy = 0.0d;
        correctParams.dh = 0.0d;
        dialogInterface.dismiss();
    }
}
