/*
 * Holds one text appearance from the configuration. The size is stored in base-design units and
 * converted to pixels on every getTextSize call, using the BaseDesign that setBaseDesign attaches.
 * The typeface is either given directly or loaded lazily from its path through Configuration. The
 * colour, stroke and shadow values come back exactly as stored.
 */
package im.getsocial.sdk.core.configuration;

import android.graphics.Typeface;

import im.getsocial.sdk.core.GetSocial;

/**
 * A font, size and colour, with an optional stroke and shadow. The size is scaled with the base
 * design that the style was committed with; a font given by path is loaded when first asked for.
 */
public class TextStyle {
    private Typeface typeface;
    private String typefacePath;
    private float textSize;
    private int textColor;
    private int textStrokeColor;
    private float textStrokeSize;
    private float textShadowXOffset;
    private float textShadowYOffset;
    /**
     * Null until setBaseDesign is called.
     */
    private Configuration.BaseDesign baseDesign;

    public TextStyle(Typeface typeface, float textSize, int textColor, int textStrokeColor, float textStrokeSize, float textShadowXOffset, float textShadowYOffset) {
        this.typeface = typeface;
        this.textSize = textSize;
        this.textColor = textColor;
        this.textStrokeColor = textStrokeColor;
        this.textStrokeSize = textStrokeSize;
        this.textShadowXOffset = textShadowXOffset;
        this.textShadowYOffset = textShadowYOffset;
    }

    public TextStyle(String typefacePath, float textSize, int textColor, int textStrokeColor, float textStrokeSize, float textShadowXOffset, float textShadowYOffset) {
        // The cast selects the Typeface constructor; a bare null would match both constructors and
        // not compile.
        this((Typeface) null, textSize, textColor, textStrokeColor, textStrokeSize, textShadowXOffset, textShadowYOffset);
        this.typefacePath = typefacePath;
    }

    void setBaseDesign(Configuration.BaseDesign baseDesign) {
        this.baseDesign = baseDesign;
    }

    public Typeface getTypeface() {
        // A loaded typeface is kept in the field, while a null result is looked up again on the
        // next call.
        if (typeface == null && typefacePath != null) {
            typeface = GetSocial.getConfiguration().getTypeface(typefacePath);
        }
        return typeface;
    }

    /**
     * The size in pixels.
     */
    public float getTextSize() {
        Configuration configuration = GetSocial.getConfiguration();
        // Computed on every call instead of being cached.
        return configuration.scaleTextSize(configuration.new Dimension(textSize, baseDesign));
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextStrokeColor() {
        return textStrokeColor;
    }

    public float getTextStrokeSize() {
        return textStrokeSize;
    }

    public float getTextShadowXOffset() {
        return textShadowXOffset;
    }

    public float getTextShadowYOffset() {
        return textShadowYOffset;
    }
}
