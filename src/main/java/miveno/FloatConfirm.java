package miveno;

import android.content.Context;
import android.widget.RelativeLayout;

import com.bratania.cube.v5.R;

/**
 * Class that extends from FloatMessage to ask for confirmation (OK or Cancel)
 */
@SuppressWarnings("unused")
public class FloatConfirm extends FloatMessage {
    /** CONSTRUCTOR */
    public FloatConfirm(Context context, FloatListener listener) {
        super(context, listener);
    }

    /**
     * Allow subclass classes to override this method to customize the float message
     * @return This object for chained calls
     */
    @Override
    protected FloatMessage inflateLayout(RelativeLayout parentLayout){
        // Only the layout differs. Clicks on buttonOK and buttonCancel are handled by
        // FloatMessage.onClick.
        inflate2(parentLayout, R.layout.float_confirm);
        return this;
    }
}
