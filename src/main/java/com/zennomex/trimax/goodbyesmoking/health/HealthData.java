/*
 * Immutable pair of a milestone's length in milliseconds and its description.
 */
package com.zennomex.trimax.goodbyesmoking.health;

class HealthData {
    public final long time;
    public final String text;

    public HealthData(long time, String text) {
        this.time = time;
        this.text = text;
    }
}
