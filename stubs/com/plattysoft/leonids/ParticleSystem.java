// Stand-in for the particle effects library (not served here): it keeps the calls the app makes
// and draws nothing.
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.animation.Interpolator;

public class ParticleSystem {
    public ParticleSystem(Activity activity, int maxParticles, int drawableResId, long timeToLive) {
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        return this;
    }

    public ParticleSystem setSpeedRange(float minSpeed, float maxSpeed) {
        return this;
    }

    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        return this;
    }

    public ParticleSystem setFadeOut(long milliseconds, Interpolator interpolator) {
        return this;
    }

    /**
     * Ignores emitter; the library bursts from its center.
     */
    public void oneShot(View emitter, int particleCount, Interpolator interpolator) {
    }
}
