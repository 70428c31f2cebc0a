// Stand-in for androidx.window.core.Version (androidx.window, served only as an AAR): called members only.
// The real constructor is not public; AppUtils.parseVersion builds it directly.
package androidx.window.core;

public final class Version {
    private final int major;
    private final int minor;
    private final int patch;
    private final String description;

    public Version(int major, int minor, int patch, String description) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.description = description;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getPatch() {
        return patch;
    }

    public String getDescription() {
        return description;
    }
}
