/*
 * Static, stateless helpers for date formatting, map sizing, a numeric series, argument checks and
 * Kotlin-to-Java class lookup, plus two weighted sums over a sample table. Both sums walk the
 * table the same way: a position advances by a fixed stride, each sample read there is multiplied
 * by successive envelope entries starting at start, and the envelope index moves by step.
 */
package app.util;

import kotlin.jvm.internal.ClassReference;
import kotlin.jvm.internal.Intrinsics;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import kotlin.reflect.KClass;

public class SupportUtils {
    
    /**
     * Styles follow the DateFormat codes 0 to 3 (FULL, LONG, MEDIUM, SHORT), and any other value
     * throws. Example: (2, 3) yields "MMM d, yyyy h:mm a". The locale is always US.
     */
    public static DateFormat createDateFormat(int dateStyle, int timeStyle) {
        StringBuilder message;
        String datePattern;
        if (dateStyle != 0) {
            if (dateStyle != 1) {
                if (dateStyle != 2) {
                    if (dateStyle != 3) {
                        message = new StringBuilder();
                        message.append("Unknown DateFormat style: ");
                        message.append(dateStyle);
                        throw new IllegalArgumentException(message.toString());
                    }

                    datePattern = "M/d/yy";
                } else {
                    datePattern = "MMM d, yyyy";
                }
            } else {
                datePattern = "MMMM d, yyyy";
            }
        } else {
            datePattern = "EEEE, MMMM d, yyyy";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(datePattern);
        builder.append(" ");
        datePattern = builder.toString();
        String timePattern;
        // Time styles 0 and 1 share one pattern, which ends in a zone field.
        if (timeStyle != 0 && timeStyle != 1) {
            if (timeStyle != 2) {
                if (timeStyle != 3) {
                    message = new StringBuilder();
                    message.append("Unknown DateFormat style: ");
                    message.append(timeStyle);
                    throw new IllegalArgumentException(message.toString());
                }

                timePattern = "h:mm a";
            } else {
                timePattern = "h:mm:ss a";
            }
        } else {
            timePattern = "h:mm:ss a z";
        }

        builder = new StringBuilder();
        builder.append(datePattern);
        builder.append(timePattern);
        timePattern = builder.toString();
        return new SimpleDateFormat(timePattern, Locale.US);
    }

    /**
     * Returns a capacity that holds expectedSize entries under a 0.75 load factor. For example, 6
     * gives (int)(6 / 0.75 + 1) = 9. Sizes below 3 just add one, sizes of 2^30 and above give
     * Integer.MAX_VALUE, and negative values come back unchanged.
     */
    public static final int growCapacity(int expectedSize) {
        if (expectedSize >= 0) {
            expectedSize = expectedSize < 3 ? expectedSize + 1 : (expectedSize < 1073741824 ? (int)((float)expectedSize / 0.75F + 1.0F) : Integer.MAX_VALUE);
        }

        return expectedSize;
    }

    // Power series of the modified Bessel function I0, summed until the terms become negligible.
    public static double besselI0(double x) {
        double sum = 1.0D;
        double term = 1.0D;
        double half = x / 2.0D;
        int k = 1;

        // Each term is the previous one times (x/2/k)^2, and x is reused to hold the candidate
        // sum. For x = 0 the first term is 0, so 1.0 is returned at once.
        while(true) {
            double previous = term;
            int next = k + 1;
            term = half / k;
            term = previous * (term * term);
            x = sum + term;
            if (term >= 1.0E-21D * x) {
                sum = x;
                k = next;
            } else {
                return x;
            }
        }
    }
    /**
     * Throws IllegalArgumentException without a message when the condition is false.
     */
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Non-primitive classes are returned as they are; primitives go through a switch on the name's
     * hash code, confirmed by equals, to their wrapper class. The cast assumes the KClass is a
     * ClassReference.
     */
    public static final <T> Class<T> toJavaObjectType(KClass<T> classifier) {
        Intrinsics.checkNotNullParameter(classifier, "$this$javaObjectType");
        Class javaClass = ((ClassReference) classifier).getJClass();
        if (!javaClass.isPrimitive()) {
            return javaClass;
        } else {
            String name = javaClass.getName();
            if (name != null) {
                switch(name.hashCode()) {
                    case 3039496:
                        if (name.equals("byte")) {
                            javaClass = Byte.class;
                            return javaClass;
                        }
                        break;
                    case 3052374:
                        if (name.equals("char")) {
                            javaClass = Character.class;
                            return javaClass;
                        }
                        break;
                    case 3327612:
                        if (name.equals("long")) {
                            javaClass = Long.class;
                            return javaClass;
                        }
                        break;
                    case 3625364:
                        if (name.equals("void")) {
                            javaClass = Void.class;
                            return javaClass;
                        }
                        break;
                    case 64711720:
                        if (name.equals("boolean")) {
                            javaClass = Boolean.class;
                            return javaClass;
                        }
                        break;
                    case 97526364:
                        if (name.equals("float")) {
                            javaClass = Float.class;
                            return javaClass;
                        }
                        break;
                    case 104431:
                        if (name.equals("int")) {
                            javaClass = Integer.class;
                            return javaClass;
                        }
                        break;
                    case 109413500:
                        if (name.equals("short")) {
                            javaClass = Short.class;
                            return javaClass;
                        }
                        break;
                    case -1325958191:
                        if (name.equals("double")) {
                            javaClass = Double.class;
                            return javaClass;
                        }
                }
            }

            return javaClass;
        }
    }
    /**
     * Starts at offset * stride and stops once the integer part reaches length. With step 1 the
     * bound drops by one, and a zero offset begins one stride in. Example: offset 0.5, stride 2,
     * length 5 and step 1 read indices 1 and 3. Interpolation adds the slope times the fractional
     * part of the position to each sample.
     */
    public static float sumInterpolated(float[] wave, float[] slopes, int length, boolean interpolate, float[] envelope, int start, double offset, int step, double stride) {
        double position = offset * stride;
        if (step == 1) {
            length--;

            if (offset == 0.0) {
                position += stride;
            }
        }

        float amplitude = 0.0f;
        if (interpolate) {
            while ((int) position < length) {
                int index = (int) position;
                float fraction = (float) (position - Math.floor(position));
                float sample = slopes[index] * fraction + wave[index];
                amplitude = amplitude + sample * envelope[start];
                position += stride;
                start += step;
            }
        } else {
            while ((int) position < length) {
                int i = (int) position;
                float sample = wave[i];
                amplitude = amplitude + sample * envelope[start];
                position += stride;
                start += step;
            }
        }
        return amplitude;
    }

    // Same sum with positions scaled by 4096 per step.
    public static float sumFixedPoint(float[] wave, float[] slopes, int length, boolean interpolate, float[] envelope, int start, double offset, int step) {
        // The stride is a whole 4096, so the fractional part is computed once from offset * 4096
        // and reused for every sample. Example: offset 0.25 starts at 1024 with fraction 0, then
        // reads 5120, 9216 and so on while below length.
        double stride = offset * 4096.0;
        int index = (int) stride;
        double fraction = interpolate ? (stride - Math.floor(stride)) : 0.0;
        if (step == 1) {
            length--;

            if (stride == 0.0) {
                index += 4096;
            }
        }

        float amplitude = 0.0f;
        int position = index;
        // In this loop index reads the table while position bounds the loop; both start equal and
        // advance by 4096 together.
        if (interpolate) {
            while (position < length) {
                float sample = (float) (wave[index] + fraction * slopes[index]);
                index += 4096;

                amplitude = amplitude + sample * envelope[start];

                position += 4096;
                start += step;
            }
        } else {
            while (position < length) {
                amplitude = amplitude + wave[position] * envelope[start];
                position += 4096;
                start += step;
            }
        }
        return amplitude;
    }
}
