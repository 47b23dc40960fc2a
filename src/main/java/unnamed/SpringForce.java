package unnamed;

public final class SpringForce {
    public double mFinalPosition;
    public double mValueThreshold;
    public double mVelocityThreshold;
    public double mNaturalFreq = 1500.0;

    /** One critically damped step toward mFinalPosition. */
    public SpringState updateValues(double value, double velocity, long deltaT) {
        double t = deltaT / 1000.0;
        double x = value - this.mFinalPosition;
        double w = Math.sqrt(this.mNaturalFreq);
        double b = velocity + w * x;
        double e = Math.exp(-w * t);
        SpringState state = new SpringState();
        state.value = (float) ((x + b * t) * e + this.mFinalPosition);
        state.velocity = (float) ((b - w * (x + b * t)) * e);
        return state;
    }
}
