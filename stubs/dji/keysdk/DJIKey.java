// Stand-in for the aircraft SDK: names one value of a component; equal when kind and name are.
package dji.keysdk;

public abstract class DJIKey {
    private final String paramKey;

    protected DJIKey(String paramKey) {
        this.paramKey = paramKey;
    }

    public String getParamKey() {
        return paramKey;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((DJIKey) o).paramKey.equals(paramKey);
    }

    @Override
    public int hashCode() {
        return paramKey.hashCode();
    }
}
