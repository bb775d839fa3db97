// Stand-in for the Paper API type com.destroystokyo.paper.profile.ProfileProperty.
package com.destroystokyo.paper.profile;

import java.util.Objects;

public final class ProfileProperty {
    private final String name;
    private final String value;
    private final String signature;

    public ProfileProperty(String name, String value) { this(name, value, null); }
    public ProfileProperty(String name, String value, String signature) {
        this.name = Objects.requireNonNull(name, "ProfileProperty name can not be null");
        this.value = Objects.requireNonNull(value, "ProfileProperty value can not be null");
        this.signature = signature;
    }

    /**
     * Only the value has a getter in this stub, while Paper's class also offers getName,
     * getSignature and isSigned.
     */
    public String getValue() { return value; }

    @Override public boolean equals(Object o) {
        return o instanceof ProfileProperty p && name.equals(p.name) && value.equals(p.value) && Objects.equals(signature, p.signature);
    }
    @Override public int hashCode() { return Objects.hash(name, value, signature); }
}
