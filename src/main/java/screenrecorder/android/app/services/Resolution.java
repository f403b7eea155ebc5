/*
 * Immutable width and height pair for the video size, compared and hashed by both values. Example:
 * 1920 by 1080 hashes to 1920*31 + 1080 = 60600.
 */
package screenrecorder.android.app.services;

public final class Resolution {
    private final int width;
    private final int height;

    /**
     * No check is made on the values, so zero or negative sizes are stored as given.
     */
    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Resolution) {
                Resolution that = (Resolution) other;
                if (this.width == that.width && this.height == that.height) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    public int hashCode() {
        int widthHash = Integer.hashCode(this.width);
        return widthHash * 31 + Integer.hashCode(this.height);
    }

    public String toString() {
        return "Resolution(width=" + this.width + ", height=" + this.height + ")";
    }
}
