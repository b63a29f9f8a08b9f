package lanteren.tacz_x_guns_lights_addon.api.light;

/**
 * Lightweight color descriptor. Pure data — no Minecraft / client dependencies.
 * <p>
 * Internal representation — 0xRRGGBB in an {@code int}. Utility methods provide
 * hex-string parsing and fast access to channels.
 */
public final class LightColor {

    public static final LightColor WHITE  = new LightColor(0xFFFFFF);
    public static final LightColor ORANGE = new LightColor(0xFFA040);
    public static final LightColor RED    = new LightColor(0xFF4040);
    public static final LightColor BLUE   = new LightColor(0x4080FF);
    public static final LightColor GREEN  = new LightColor(0x40FF40);
    public static final LightColor YELLOW = new LightColor(0xFFFF40);

    private final int rgb;

    public LightColor(int rgb) {
        // Masking drops any high byte, so 0xFF123456 is stored as 0x123456 and equals a colour
        // built from 0x123456.
        this.rgb = rgb & 0xFFFFFF;
    }

    /** Packed 0xRRGGBB. */
    public int rgb() {
        return rgb;
    }

    public int red()   { return (rgb >> 16) & 0xFF; }
    public int green() { return (rgb >> 8)  & 0xFF; }
    public int blue()  { return  rgb        & 0xFF; }

    /**
     * Parse {@code "#RRGGBB"} or {@code "0xRRGGBB"} or {@code "RRGGBB"}.
     * Invalid string — {@link #WHITE}.
     */
    public static LightColor fromHex(String hex) {
        if (hex == null) return WHITE;
        String s = hex.trim();
        if (s.isEmpty()) return WHITE;
        if (s.startsWith("#")) {
            s = s.substring(1);
        } else if (s.length() >= 2 && s.charAt(0) == '0' && (s.charAt(1) == 'x' || s.charAt(1) == 'X')) {
            s = s.substring(2);
        }
        // Exactly six digits are required after the prefix. "FFF" or an eight-digit string falls
        // back to WHITE.
        if (s.length() != 6) return WHITE;
        try {
            int v = Integer.parseInt(s, 16);
            return new LightColor(v);
        } catch (NumberFormatException e) {
            return WHITE;
        }
    }

    @Override
    public String toString() {
        return String.format("LightColor[#%06X]", rgb);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LightColor other)) return false;
        return rgb == other.rgb;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use only the masked rgb.
        return rgb;
    }
}
