/*
 * Intent wrapper in which every extra getter and setter it overrides catches any Throwable from
 * the matching Intent call and does not let it escape. Getters then fall back to the caller's
 * default for primitive types, or to null for object and array types. Setters return this, so a
 * chain of puts keeps going even when a value was not stored. Nothing is logged, so a failure
 * leaves no trace beyond the fallback value. Intent methods not overridden here, such as getExtras
 * or hasExtra, are not guarded.
 */
package com.tencent.tmf.startuptrace.api;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

class SafeIntent extends Intent {

    /**
     * Uses Intent's copy constructor, so puts made through this object change the copy and not o.
     */
    public SafeIntent(Intent o) {
        super(o);
    }

    /**
     * Any Throwable, Errors included, is swallowed; getBooleanExtra("x", true) yields true when
     * the read fails, just as it does for a missing key.
     */
    @Override
    public boolean getBooleanExtra(String name, boolean defaultValue) {
        try {
            // Reading one key can unparcel the whole extras Bundle, so a failure here may come
            // from a different entry than name.
            return super.getBooleanExtra(name, defaultValue);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    @Override
    public byte getByteExtra(String name, byte defaultValue) {
        try {
            // A key that holds another type does not reach this catch, because Bundle itself logs
            // the mismatch and returns defaultValue.
            return super.getByteExtra(name, defaultValue);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    @Override
    public short getShortExtra(String name, short defaultValue) {
        try {
            return super.getShortExtra(name, defaultValue);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    @Override
    public char getCharExtra(String name, char defaultValue) {
        try {
            return super.getCharExtra(name, defaultValue);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    /**
     * Example: getIntExtra("count", -1) on an intent whose extras fail to unparcel returns -1, so
     * callers cannot tell a failed read from an absent key.
     */
    @Override
    public int getIntExtra(String name, int defaultValue) {
        try {
            return super.getIntExtra(name, defaultValue);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    @Override
    public long getLongExtra(String name, long defaultValue) {
        try {
            return super.getLongExtra(name, defaultValue);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    @Override
    public float getFloatExtra(String name, float defaultValue) {
        try {
            return super.getFloatExtra(name, defaultValue);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    @Override
    public double getDoubleExtra(String name, double defaultValue) {
        try {
            return super.getDoubleExtra(name, defaultValue);
        } catch (Throwable th) {
        }
        return defaultValue;
    }

    /**
     * Object getters have no default parameter, so a failure returns null, the same as an absent
     * key or a stored null.
     */
    @Override
    public String getStringExtra(String name) {
        try {
            return super.getStringExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * A String stored under name also comes back here, since String is a CharSequence.
     */
    @Override
    public CharSequence getCharSequenceExtra(String name) {
        try {
            return super.getCharSequenceExtra(name);
        } catch (Throwable th) {
        }

        return null;
    }

    /**
     * T is erased, so a stored Parcelable of the wrong class throws ClassCastException at the
     * caller's assignment, outside this try.
     */
    @Override
    public <T extends Parcelable> T getParcelableExtra(String name) {
        try {
            return super.getParcelableExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public Parcelable[] getParcelableArrayExtra(String name) {
        try {
            return super.getParcelableArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Element types are not checked inside the call, so a wrong element class surfaces only when
     * the caller reads an element.
     */
    @Override
    public <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(String name) {
        try {
            return super.getParcelableArrayListExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Unparceling a Serializable extra needs its class to be loadable in this process; if reading
     * throws for any reason, null is returned.
     */
    @Override
    public Serializable getSerializableExtra(String name) {
        try {
            return super.getSerializableExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public ArrayList<Integer> getIntegerArrayListExtra(String name) {
        try {
            return super.getIntegerArrayListExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public ArrayList<String> getStringArrayListExtra(String name) {
        try {
            return super.getStringArrayListExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Each array getter below returns a stored empty array as length 0, while a failure and a
     * missing key both give null.
     */
    @Override
    public boolean[] getBooleanArrayExtra(String name) {
        try {
            return super.getBooleanArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public byte[] getByteArrayExtra(String name) {
        try {
            return super.getByteArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public short[] getShortArrayExtra(String name) {
        try {
            return super.getShortArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public char[] getCharArrayExtra(String name) {
        try {
            return super.getCharArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public int[] getIntArrayExtra(String name) {
        try {
            return super.getIntArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public long[] getLongArrayExtra(String name) {
        try {
            return super.getLongArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public float[] getFloatArrayExtra(String name) {
        try {
            return super.getFloatArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public double[] getDoubleArrayExtra(String name) {
        try {
            return super.getDoubleArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    @Override
    public String[] getStringArrayExtra(String name) {
        try {
            return super.getStringArrayExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }

    /**
     * Intent.putExtra already returns this for chaining, so a chain behaves the same whether or
     * not the put threw; on failure the value is simply not stored.
     */
    @Override
    public Intent putExtra(String name, boolean value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, byte value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, char value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, short value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    /**
     * Example: putExtra("a", 1).putExtra("b", 2) still reaches the second put even if the first
     * one threw.
     */
    @Override
    public Intent putExtra(String name, int value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, long value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, float value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, double value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, String value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, CharSequence value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    /**
     * The Bundle holds the Parcelable by reference and writes it to a Parcel only when the intent
     * is sent, so errors from its writeToParcel are not caught here.
     */
    @Override
    public Intent putExtra(String name, Parcelable value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, Parcelable[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putParcelableArrayListExtra(String name, ArrayList<? extends Parcelable> value) {
        try {
            return super.putParcelableArrayListExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putIntegerArrayListExtra(String name, ArrayList<Integer> value) {
        try {
            return super.putIntegerArrayListExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putStringArrayListExtra(String name, ArrayList<String> value) {
        try {
            return super.putStringArrayListExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    /**
     * As with Parcelable, serialization happens when the intent is sent, not in this call.
     */
    @Override
    public Intent putExtra(String name, Serializable value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, boolean[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, byte[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, short[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, char[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, int[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, long[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, float[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, double[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    @Override
    public Intent putExtra(String name, String[] value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    /**
     * Stores the Bundle as one nested value under name, unlike putExtras below, which merges the
     * entries into the top-level extras.
     */
    @Override
    public Intent putExtra(String name, Bundle value) {
        try {
            return super.putExtra(name, value);
        } catch (Throwable th) {
        }
        return this;
    }

    /**
     * Merges every key of bundle into the extras, overwriting keys that already exist; if the
     * merge throws, this is returned without rethrowing.
     */
    @Override
    public Intent putExtras(Bundle bundle) {
        try {
            return super.putExtras(bundle);
        } catch (Throwable th) {
        }
        return this;
    }

    /**
     * Returns null on failure, the same as for a missing key or a key whose value is not a Bundle.
     */
    @Override
    public Bundle getBundleExtra(String name) {
        try {
            return super.getBundleExtra(name);
        } catch (Throwable th) {
        }
        return null;
    }
}
