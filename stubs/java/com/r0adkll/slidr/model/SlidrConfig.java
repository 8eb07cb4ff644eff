// Stand-in for Slidr's SlidrConfig and its Builder (stubs/, not the real library).
package com.r0adkll.slidr.model;

/**
 * Keeps the builder's values but has no getters, and this stub's Slidr.attach ignores it, so they
 * change nothing.
 */
public final class SlidrConfig {

    private final boolean edge;
    private final float edgeSize;
    private final float sensitivity;
    private final float velocityThreshold;

    private SlidrConfig(Builder builder) {
        edge = builder.edge;
        edgeSize = builder.edgeSize;
        sensitivity = builder.sensitivity;
        velocityThreshold = builder.velocityThreshold;
    }

    public static final class Builder {

        private boolean edge;
        private float edgeSize = 0.18f;
        private float sensitivity = 1f;
        private float velocityThreshold = 5f;

        public Builder edge(boolean edge) {
            this.edge = edge;
            return this;
        }

        public Builder edgeSize(float edgeSize) {
            this.edgeSize = edgeSize;
            return this;
        }

        public Builder sensitivity(float sensitivity) {
            this.sensitivity = sensitivity;
            return this;
        }

        public Builder velocityThreshold(float velocityThreshold) {
            this.velocityThreshold = velocityThreshold;
            return this;
        }

        public SlidrConfig build() {
            return new SlidrConfig(this);
        }
    }
}
