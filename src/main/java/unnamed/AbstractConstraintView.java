/*
 * Abstract ConstraintLayout base that also implements ViewContract and exposes DEFAULT_STATE as
 * zero.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class AbstractConstraintView extends ConstraintLayout implements ViewContract {

    public static final int DEFAULT_STATE = 0;
    protected AbstractConstraintView(){
        super(null);
    }

}
