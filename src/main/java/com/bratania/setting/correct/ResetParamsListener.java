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
        // Zeros d, e and f on the object returned by getCorrectParams. a, b and c keep their
        // values.
        RotationMatrix correctParams = BaseChangeConfig.getInstance().getCorrectParams();
        correctParams.d = 0.0d;
        correctParams.e = 0.0d;
        correctParams.f = 0.0d;
        dialogInterface.dismiss();
    }
}
