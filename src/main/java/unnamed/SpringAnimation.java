package unnamed;

import java.util.ArrayList;

public abstract class SpringAnimation {
    public long mLastFrameTime;
    public float mValue;
    public float mVelocity;
    public float mMinValue = -Float.MAX_VALUE;
    public float mMaxValue = Float.MAX_VALUE;
    public float mPendingPosition = Float.MAX_VALUE;
    public boolean mEndRequested;
    public boolean mRunning;
    public boolean mStartValueIsSet;
    public SpringForce mSpring;
    public final ArrayList mEndListeners = new ArrayList();

    public abstract void setPropertyValue(float value);
}
