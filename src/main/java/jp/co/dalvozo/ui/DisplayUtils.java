/*
 * Static display helpers: they convert between points, pixels and density-scaled sizes, round with
 * fixed-point arithmetic, scale rectangles and test them for overlap, look up CSS color names,
 * build FrameLayout placement parameters and show simple AlertDialogs. Device metrics live in two
 * static fields that initDensity fills from the Context's DisplayMetrics. Until initDensity runs,
 * pointsToPixels maps one point to one pixel, and scaleByDensity returns non-negative input
 * unchanged. roundToInt does the rounding for scaleRatio, pointsToPixels, scaleRectWithOffset and
 * initDensity, so changing it shifts every derived size. The color table is built on the first
 * parseCssColor call and reused afterwards.
 */
package jp.co.dalvozo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import java.util.HashMap;

public class DisplayUtils {

    /**
     * Translucent ARGB overlay colors: alpha 0x80 (128 of 255) is about half opacity, 0x7f is just
     * under half, and 0x20 (32) is barely visible.
     */
    public static final int orangeOverlay = Color.argb(0x80, 0xff, 0x80, 0x00);
    public static final int blackOverlay = Color.argb(0x80, 0x00, 0x00, 0x00);
    public static final int faintBlue = Color.argb(0x20, 0x3f, 0x7f, 0xff);
    public static final int blueOverlay = Color.argb(0x7f, 0x3f, 0x7f, 0xff);

    /**
     * Density as a percentage, e.g. 150 for density 1.5, read by scaleByDensity; it stays 100
     * until initDensity runs.
     */
    private static int densityScale = 100;
    /**
     * Mean of the horizontal and vertical dots per inch; with the default of 72, pointsToPixels
     * maps one point to one pixel.
     */
    private static float dpi = 72.0f;

    /**
     * Map from lowercase color name to Integer ARGB value; it is null until the first
     * parseCssColor call fills it.
     */
    private static HashMap namedColors = null;

    public static float getDpi() {
        return dpi;
    }

    /**
     * The ratio is multiplied by 1000, rounded with roundToInt and divided back, which keeps three
     * decimals: 300 to 450 gives 1500 and then 1.5, and 3 to 1 gives 333.33, then 333, then 0.333.
     */
    public static float scaleRatio(float oldSize, float newSize) {
        return roundToInt(newSize / oldSize * 1000) / 1000.0f;
    }

    /**
     * Treats a point as 1/72 inch: 36 pt at dpi 320 is half an inch, so 160 px; the result is
     * rounded half away from zero.
     */
    public static int pointsToPixels(float points) {
        return roundToInt(points / 72.0f * dpi);
    }

    /**
     * Gives the index of the cell of width cellSize that holds position pos, measured from
     * zeroPos. The int cast truncates toward zero, so sums between -cellSize and 0 also give 0.
     * Example: zeroPos 5, pos 27, cellSize 10 gives 32 / 10 = 3.2, so 3.
     */
    public static int cellIndex(float zeroPos, int pos, float cellSize) {
        return (int) ((zeroPos + pos) / cellSize);
    }

    /**
     * Rounds half away from zero through a fixed-point value in 1/1024 steps: 2.5 becomes 2560,
     * adding the bias 512 gives 3072, and 3072 / 1024 is 3. For -2.5, -2560 minus 512 gives -3072,
     * so -3. For 2.4, the value 2457 plus 512 is 2969, which divides to 2. The input times 1024
     * must fit in an int, so magnitudes must stay below about two million.
     */
    public static int roundToInt(float aValue) {
        final int factor = 1024;
        int fixedPoint = (int) (aValue * factor);
        final int bias = factor >> 1;
        return
            (aValue >= 0) ?
            (fixedPoint + bias) / factor :
            (fixedPoint - bias) / factor;
    }


    /**
     * Applies the densityScale percentage and adds 50 before the integer division to round: at
     * 150, input 10 gives 1550 / 100 = 15, and input 3 gives 500 / 100 = 5 (4.5 rounded up). The
     * division truncates toward zero, so negative input rounds differently: -1 at 100 gives -50 /
     * 100 = 0.
     */
    public static int scaleByDensity(int unscaled) {
        return (densityScale * unscaled + 50) / 100;
    }

    /**
     * Resolves a CSS color name, falling back to Color.parseColor.
     */
    public static int parseCssColor(String color) {
        // Names are stored in lowercase and HashMap lookup is case-sensitive, so a name in any
        // other case misses the table and falls through to Color.parseColor. Several names are put
        // twice with identical values, and the later put wins, so editing one of them means
        // changing both entries.
        if (namedColors == null) {
            namedColors = new HashMap();
            // Transparent is stored as white with zero alpha.
            namedColors.put("transparent", Color.argb(0, 255, 255, 255));
            namedColors.put("black", Color.argb(255, 0, 0, 0));
            namedColors.put("silver", Color.argb(255, 192, 192, 192));
            namedColors.put("gray", Color.argb(255, 128, 128, 128));
            namedColors.put("white", Color.argb(255, 255, 255, 255));
            namedColors.put("maroon", Color.argb(255, 128, 0, 0));
            namedColors.put("red", Color.argb(255, 255, 0, 0));
            namedColors.put("purple", Color.argb(255, 128, 0, 128));
            namedColors.put("fuchsia", Color.argb(255, 255, 0, 255));
            namedColors.put("green", Color.argb(255, 0, 128, 0));
            namedColors.put("lime", Color.argb(255, 0, 255, 0));
            namedColors.put("olive", Color.argb(255, 128, 128, 0));
            namedColors.put("yellow", Color.argb(255, 255, 255, 0));
            namedColors.put("navy", Color.argb(255, 0, 0, 128));
            namedColors.put("blue", Color.argb(255, 0, 0, 255));
            namedColors.put("teal", Color.argb(255, 0, 128, 128));
            namedColors.put("aqua", Color.argb(255, 0, 255, 255));
            namedColors.put("aliceblue", Color.argb(255, 240, 248, 255));
            namedColors.put("antiquewhite", Color.argb(255, 250, 235, 215));
            namedColors.put("aqua", Color.argb(255, 0, 255, 255));
            namedColors.put("aquamarine", Color.argb(255, 127, 255, 212));
            namedColors.put("azure", Color.argb(255, 240, 255, 255));
            namedColors.put("beige", Color.argb(255, 245, 245, 220));
            namedColors.put("bisque", Color.argb(255, 255, 228, 196));
            namedColors.put("black", Color.argb(255, 0, 0, 0));
            namedColors.put("blanchedalmond", Color.argb(255, 255, 235, 205));
            namedColors.put("blue", Color.argb(255, 0, 0, 255));
            namedColors.put("blueviolet", Color.argb(255, 138, 43, 226));
            namedColors.put("brown", Color.argb(255, 165, 42, 42));
            namedColors.put("burlywood", Color.argb(255, 222, 184, 135));
            namedColors.put("cadetblue", Color.argb(255, 95, 158, 160));
            namedColors.put("chartreuse", Color.argb(255, 127, 255, 0));
            namedColors.put("chocolate", Color.argb(255, 210, 105, 30));
            namedColors.put("coral", Color.argb(255, 255, 127, 80));
            namedColors.put("cornflowerblue", Color.argb(255, 100, 149, 237));
            namedColors.put("cornsilk", Color.argb(255, 255, 248, 220));
            namedColors.put("crimson", Color.argb(255, 220, 20, 60));
            namedColors.put("cyan", Color.argb(255, 0, 255, 255));
            namedColors.put("darkblue", Color.argb(255, 0, 0, 139));
            namedColors.put("darkcyan", Color.argb(255, 0, 139, 139));
            namedColors.put("darkgoldenrod", Color.argb(255, 184, 134, 11));
            namedColors.put("darkgray", Color.argb(255, 169, 169, 169));
            namedColors.put("darkgreen", Color.argb(255, 0, 100, 0));
            namedColors.put("darkgrey", Color.argb(255, 169, 169, 169));
            namedColors.put("darkkhaki", Color.argb(255, 189, 183, 107));
            namedColors.put("darkmagenta", Color.argb(255, 139, 0, 139));
            namedColors.put("darkolivegreen", Color.argb(255, 85, 107, 47));
            namedColors.put("darkorange", Color.argb(255, 255, 140, 0));
            namedColors.put("darkorchid", Color.argb(255, 153, 50, 204));
            namedColors.put("darkred", Color.argb(255, 139, 0, 0));
            namedColors.put("darksalmon", Color.argb(255, 233, 150, 122));
            namedColors.put("darkseagreen", Color.argb(255, 143, 188, 143));
            namedColors.put("darkslateblue", Color.argb(255, 72, 61, 139));
            namedColors.put("darkslategray", Color.argb(255, 47, 79, 79));
            namedColors.put("darkslategrey", Color.argb(255, 47, 79, 79));
            namedColors.put("darkturquoise", Color.argb(255, 0, 206, 209));
            namedColors.put("darkviolet", Color.argb(255, 148, 0, 211));
            namedColors.put("deeppink", Color.argb(255, 255, 20, 147));
            namedColors.put("deepskyblue", Color.argb(255, 0, 191, 255));
            namedColors.put("dimgray", Color.argb(255, 105, 105, 105));
            namedColors.put("dimgrey", Color.argb(255, 105, 105, 105));
            namedColors.put("dodgerblue", Color.argb(255, 30, 144, 255));
            namedColors.put("firebrick", Color.argb(255, 178, 34, 34));
            namedColors.put("floralwhite", Color.argb(255, 255, 250, 240));
            namedColors.put("forestgreen", Color.argb(255, 34, 139, 34));
            namedColors.put("fuchsia", Color.argb(255, 255, 0, 255));
            namedColors.put("gainsboro", Color.argb(255, 220, 220, 220));
            namedColors.put("ghostwhite", Color.argb(255, 248, 248, 255));
            namedColors.put("gold", Color.argb(255, 255, 215, 0));
            namedColors.put("goldenrod", Color.argb(255, 218, 165, 32));
            namedColors.put("gray", Color.argb(255, 128, 128, 128));
            namedColors.put("green", Color.argb(255, 0, 128, 0));
            namedColors.put("greenyellow", Color.argb(255, 173, 255, 47));
            namedColors.put("grey", Color.argb(255, 128, 128, 128));
            namedColors.put("honeydew", Color.argb(255, 240, 255, 240));
            namedColors.put("hotpink", Color.argb(255, 255, 105, 180));
            namedColors.put("indianred", Color.argb(255, 205, 92, 92));
            namedColors.put("indigo", Color.argb(255, 75, 0, 130));
            namedColors.put("ivory", Color.argb(255, 255, 255, 240));
            namedColors.put("khaki", Color.argb(255, 240, 230, 140));
            namedColors.put("lavender", Color.argb(255, 230, 230, 250));
            namedColors.put("lavenderblush", Color.argb(255, 255, 240, 245));
            namedColors.put("lawngreen", Color.argb(255, 124, 252, 0));
            namedColors.put("lemonchiffon", Color.argb(255, 255, 250, 205));
            namedColors.put("lightblue", Color.argb(255, 173, 216, 230));
            namedColors.put("lightcoral", Color.argb(255, 240, 128, 128));
            namedColors.put("lightcyan", Color.argb(255, 224, 255, 255));
            namedColors.put("lightgoldenrodyellow", Color.argb(255, 250, 250, 210));
            namedColors.put("lightgray", Color.argb(255, 211, 211, 211));
            namedColors.put("lightgreen", Color.argb(255, 144, 238, 144));
            namedColors.put("lightgrey", Color.argb(255, 211, 211, 211));
            namedColors.put("lightpink", Color.argb(255, 255, 182, 193));
            namedColors.put("lightsalmon", Color.argb(255, 255, 160, 122));
            namedColors.put("lightseagreen", Color.argb(255, 32, 178, 170));
            namedColors.put("lightskyblue", Color.argb(255, 135, 206, 250));
            namedColors.put("lightslategray", Color.argb(255, 119, 136, 153));
            namedColors.put("lightslategrey", Color.argb(255, 119, 136, 153));
            namedColors.put("lightsteelblue", Color.argb(255, 176, 196, 222));
            namedColors.put("lightyellow", Color.argb(255, 255, 255, 224));
            namedColors.put("lime", Color.argb(255, 0, 255, 0));
            namedColors.put("limegreen", Color.argb(255, 50, 205, 50));
            namedColors.put("linen", Color.argb(255, 250, 240, 230));
            namedColors.put("magenta", Color.argb(255, 255, 0, 255));
            namedColors.put("maroon", Color.argb(255, 128, 0, 0));
            namedColors.put("mediumaquamarine", Color.argb(255, 102, 205, 170));
            namedColors.put("mediumblue", Color.argb(255, 0, 0, 205));
            namedColors.put("mediumorchid", Color.argb(255, 186, 85, 211));
            namedColors.put("mediumpurple", Color.argb(255, 147, 112, 219));
            namedColors.put("mediumseagreen", Color.argb(255, 60, 179, 113));
            namedColors.put("mediumslateblue", Color.argb(255, 123, 104, 238));
            namedColors.put("mediumspringgreen", Color.argb(255, 0, 250, 154));
            namedColors.put("mediumturquoise", Color.argb(255, 72, 209, 204));
            namedColors.put("mediumvioletred", Color.argb(255, 199, 21, 133));
            namedColors.put("midnightblue", Color.argb(255, 25, 25, 112));
            namedColors.put("mintcream", Color.argb(255, 245, 255, 250));
            namedColors.put("mistyrose", Color.argb(255, 255, 228, 225));
            namedColors.put("moccasin", Color.argb(255, 255, 228, 181));
            namedColors.put("navajowhite", Color.argb(255, 255, 222, 173));
            namedColors.put("navy", Color.argb(255, 0, 0, 128));
            namedColors.put("oldlace", Color.argb(255, 253, 245, 230));
            namedColors.put("olive", Color.argb(255, 128, 128, 0));
            namedColors.put("olivedrab", Color.argb(255, 107, 142, 35));
            namedColors.put("orange", Color.argb(255, 255, 165, 0));
            namedColors.put("orangered", Color.argb(255, 255, 69, 0));
            namedColors.put("orchid", Color.argb(255, 218, 112, 214));
            namedColors.put("palegoldenrod", Color.argb(255, 238, 232, 170));
            namedColors.put("palegreen", Color.argb(255, 152, 251, 152));
            namedColors.put("paleturquoise", Color.argb(255, 175, 238, 238));
            namedColors.put("palevioletred", Color.argb(255, 219, 112, 147));
            namedColors.put("papayawhip", Color.argb(255, 255, 239, 213));
            namedColors.put("peachpuff", Color.argb(255, 255, 218, 185));
            namedColors.put("peru", Color.argb(255, 205, 133, 63));
            namedColors.put("pink", Color.argb(255, 255, 192, 203));
            namedColors.put("plum", Color.argb(255, 221, 160, 221));
            namedColors.put("powderblue", Color.argb(255, 176, 224, 230));
            namedColors.put("purple", Color.argb(255, 128, 0, 128));
            namedColors.put("red", Color.argb(255, 255, 0, 0));
            namedColors.put("rosybrown", Color.argb(255, 188, 143, 143));
            namedColors.put("royalblue", Color.argb(255, 65, 105, 225));
            namedColors.put("saddlebrown", Color.argb(255, 139, 69, 19));
            namedColors.put("salmon", Color.argb(255, 250, 128, 114));
            namedColors.put("sandybrown", Color.argb(255, 244, 164, 96));
            namedColors.put("seagreen", Color.argb(255, 46, 139, 87));
            namedColors.put("seashell", Color.argb(255, 255, 245, 238));
            namedColors.put("sienna", Color.argb(255, 160, 82, 45));
            namedColors.put("silver", Color.argb(255, 192, 192, 192));
            namedColors.put("skyblue", Color.argb(255, 135, 206, 235));
            namedColors.put("slateblue", Color.argb(255, 106, 90, 205));
            namedColors.put("slategray", Color.argb(255, 112, 128, 144));
            namedColors.put("slategrey", Color.argb(255, 112, 128, 144));
            namedColors.put("snow", Color.argb(255, 255, 250, 250));
            namedColors.put("springgreen", Color.argb(255, 0, 255, 127));
            namedColors.put("steelblue", Color.argb(255, 70, 130, 180));
            namedColors.put("tan", Color.argb(255, 210, 180, 140));
            namedColors.put("teal", Color.argb(255, 0, 128, 128));
            namedColors.put("thistle", Color.argb(255, 216, 191, 216));
            namedColors.put("tomato", Color.argb(255, 255, 99, 71));
            namedColors.put("turquoise", Color.argb(255, 64, 224, 208));
            namedColors.put("violet", Color.argb(255, 238, 130, 238));
            namedColors.put("wheat", Color.argb(255, 245, 222, 179));
            namedColors.put("white", Color.argb(255, 255, 255, 255));
            namedColors.put("whitesmoke", Color.argb(255, 245, 245, 245));
            namedColors.put("yellow", Color.argb(255, 255, 255, 0));
            namedColors.put("yellowgreen", Color.argb(255, 154, 205, 50));
        }
        // The raw map holds the Integer values that put autoboxed, hence the cast.
        Integer cval = (Integer) namedColors.get(color);
        if (cval != null) {
            return cval.intValue();
        } else {
            // Names not in the table, and strings such as "#rrggbb", are handed to
            // Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
            return Color.parseColor(color);
        }
    }

    public static Rect scaleRect(final Rect original, final float scale) {
        return scaleRectWithOffset(original, scale, 0, 0);
    }

    /**
     * Each edge is scaled and rounded on its own, then the result is shifted by (-x, -y), so x and
     * y give the origin of the target area in scaled units. Example: left 10 at scale 1.5 becomes
     * 15, and with x 5 ends at 10. Because the edges round separately, the width can differ by one
     * from the rounded scaled width: edges 1 and 2 at scale 1.5 become 2 and 3, width 1, while 1.5
     * rounds to 2.
     */
    public static Rect scaleRectWithOffset(final Rect original, final float scale, int x, int y) {
        Rect rect =  new Rect(roundToInt(original.left * scale),
                            roundToInt(original.top * scale),
                            roundToInt(original.right * scale),
                            roundToInt(original.bottom * scale));
        rect.offset(-x, -y);
        return rect;
    }

    /**
     * The margins place the child at (left, top) from the FrameLayout's top-left corner. Width and
     * height are passed through unchanged, so pixel sizes and the MATCH_PARENT or WRAP_CONTENT
     * constants both work.
     */
    public static FrameLayout.LayoutParams createTopLeftParams(int left, int top, int width, int height) {
        final FrameLayout.LayoutParams result = new FrameLayout.LayoutParams(width, height);
        result.gravity = Gravity.TOP | Gravity.LEFT;
        result.leftMargin = left;
        result.topMargin = top;
        return result;
    }

    /**
     * Must run before getDpi, pointsToPixels and scaleByDensity reflect the device; e.g. density
     * 2.0 sets densityScale to 200.
     */
    public static void initDensity(Context ctx){
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        densityScale = roundToInt(dm.density * 100);

        // xdpi and ydpi are copied so the fallback below can replace them without changing
        // DisplayMetrics.
        float[] fdpi = {dm.xdpi, dm.ydpi};
        // For every model except the one named here, xdpi is compared with densityDpi. For
        // example, xdpi 160 against densityDpi 320 gives a ratio of 0.5, which lies outside the
        // 0.7 to 1.3 band, so both axes become 320. The excluded model keeps its raw values. Only
        // xdpi is tested, so an unusual ydpi passes through whenever xdpi is in range.
        if(! android.os.Build.MODEL.equals("SC-01C")) {
            // fall back to densityDpi when the reported xdpi is implausible
            float ratio = fdpi[0] / dm.densityDpi;
            if (ratio <= 0.7f || 1.3f <= ratio) {
                fdpi[0] = fdpi[1] = dm.densityDpi;
            }
        }

        // Averages the two axes, e.g. 300 and 310 give 305.
        dpi = (fdpi[0] + fdpi[1]) / 2.0f;
    }

    /**
     * Because the dialog is not cancelable, a back press or a touch outside does not close it; the
     * single button, labelled by the string resource positiveText, is the only way out.
     */
    public static void showPositiveDialog(Context context, String message, int positiveText,
            DialogInterface.OnClickListener yesListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message);
        alert.setCancelable(false);
        alert.setPositiveButton(positiveText, yesListener);
        alert.create().show();
    }

    /**
     * The No button cancels the dialog through CancelOnClickListener, and the dialog keeps the
     * default cancelable setting, so a back press also cancels it.
     */
    public static void showYesNoDialogWithCancel(Context context, String message,
            final DialogInterface.OnClickListener yesListener) {
        showYesNoDialog(context, message, yesListener, new CancelOnClickListener());
    }

    /**
     * Uses the platform's own yes and no labels; unlike showPositiveDialog, this dialog is left
     * cancelable.
     */
    public static void showYesNoDialog(Context context, String message,
            DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setMessage(message);
        alert.setPositiveButton(android.R.string.yes, yesListener);
        alert.setNegativeButton(android.R.string.no, noListener);
        alert.create().show();
    }

    /**
     * Edges are compared inclusively, so rectangles that share only an edge or a corner count as
     * intersecting: r1.right 10 and r2.left 10 pass both x tests. Android's Rect.intersects uses
     * strict comparisons, so the two are not interchangeable.
     */
    public static boolean intersects(Rect r1, Rect r2) {
        return ((r1.left <= r2.right) && (r1.right >= r2.left) &&
                (r1.top <= r2.bottom) && (r1.bottom >= r2.top));
    }

    public static String nullToEmpty(String text) {
        return (text == null) ? "" : text;
    }
}
