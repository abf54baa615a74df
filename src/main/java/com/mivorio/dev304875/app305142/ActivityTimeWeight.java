/*
 * Immutable value pairing an activity's component name with a time and a weight, with equality and
 * hashing over all three fields so it can be a hash key or set member. The String constructor
 * parses a flattened component name and hands off to the ComponentName constructor. Both
 * constructors store their arguments unchanged.
 */
package com.mivorio.dev304875.app305142;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityTimeWeight {

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (this.getClass() != obj.getClass()) {
            return false;
        }
        ActivityTimeWeight other = (ActivityTimeWeight) obj;
        if (this.activity == null) {
            if (other.activity != null) {
                return false;
            }
        } else if (!this.activity.equals(other.activity)) {
            return false;
        }
        if (this.time != other.time) {
            return false;
        }
        // Comparing the float bit patterns rather than using == makes NaN equal to itself and
        // tells 0.0f apart from -0.0f. This matches hashCode, which hashes the same bits.
        if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (this.activity != null) {
            hashCode = this.activity.hashCode();
        }
        final int prime = 31;
        // Starts from the activity hash, or 0 when activity is null, then folds in time (high half
        // XORed into low) and the weight bits. Example: null activity, time 0, weight 0f gives ((0
        // + 31) * 31 + 0) * 31 + 0 = 29791.
        hashCode = ((hashCode + prime)
                * prime + (int) (time ^ (time >>> 32)))
                * prime + Float.floatToIntBits(weight);
        return hashCode;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        builder.append("; activity:").append(activity);
        builder.append("; time:").append(time);
        // new BigDecimal(float) prints the exact binary value, so a weight of 0.1f shows as
        // 0.100000001490116119384765625 rather than 0.1.
        builder.append("; weight:").append(new BigDecimal(weight));
        builder.append("]");
        return builder.toString();
    }

    public ActivityTimeWeight(String activity, long time, float weight) {
        // unflattenFromString returns null for a string with no '/' separator, which leaves
        // activity null. equals and hashCode both allow that.
        this(ComponentName.unflattenFromString(activity), time, weight);
    }

    public ActivityTimeWeight(ComponentName activity, long time, float weight) {
        this.activity = activity;
        this.time = time;
        this.weight = weight;
    }

    public final ComponentName activity;

    public final long time;

    public final float weight;

}
