/*
 * Carries one saved back-stack entry across a Parcel: its position, kind, name, arguments,
 * optional launch intent, saved state, and three texts, each paired with a string resource id. The
 * Parcel constructor reads fields in the same order writeToParcel writes them, because a Parcel
 * holds no field names. CREATOR sends unmarshalling to that constructor. resolveText picks
 * resource text over literal text.
 */
package backstack;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;
import app.util.SupportUtils;

public final class SavedBackStackEntry implements Parcelable {

    public SavedBackStackEntry() {
    }

    /**
     * Adding, removing or reordering a field here without the same change in writeToParcel shifts
     * every later read.
     */
    public SavedBackStackEntry(Parcel parcel, SupportUtils defaultConstructorMarker) {
        this.index = parcel.readInt();
        this.type = parcel.readInt();
        this.title = ParcelCreator.readCharSequence(CREATOR, parcel);
        this.titleRes = parcel.readInt();
        this.subtitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.subtitleRes = parcel.readInt();
        this.shortTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.shortTitleRes = parcel.readInt();
        this.name = parcel.readString();
        // Bundles are read with this class's loader so that Parcelable values inside them can be
        // recreated.
        this.args = parcel.readBundle(SavedBackStackEntry.class.getClassLoader());
        // A 1 or 0 flag comes before the intent, so a null intent costs only the flag.
        int hasIntent = parcel.readInt();
        Intent intentValue;
        if (hasIntent != 0) {
            intentValue = Intent.CREATOR.createFromParcel(parcel);
        } else {
            intentValue = null;
        }

        this.intent = intentValue;
        this.savedState = parcel.readBundle(SavedBackStackEntry.class.getClassLoader());
    }

    /**
     * -1 marks an entry whose position has not been set yet.
     */
    public int index = -1;
    public String name;
    public Bundle args;
    public CharSequence title;
    public int titleRes;
    public CharSequence subtitle;
    public int subtitleRes;
    public CharSequence shortTitle;
    public int shortTitleRes;
    public Intent intent;
    public Bundle savedState;
    public int type;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeInt(index);
        parcel.writeInt(type);
        TextUtils.writeToParcel(title, parcel, flags);
        parcel.writeInt(titleRes);
        TextUtils.writeToParcel(subtitle, parcel, flags);
        parcel.writeInt(subtitleRes);
        TextUtils.writeToParcel(shortTitle, parcel, flags);
        parcel.writeInt(shortTitleRes);
        parcel.writeString(name);
        parcel.writeBundle(args);
        if (intent != null) {
            parcel.writeInt(1);
            intent.writeToParcel(parcel, flags);
        } else {
            parcel.writeInt(0);
        }

        parcel.writeBundle(savedState);
    }

    /**
     * A nonzero resource id wins over the literal. For res 0 the given value is returned as is,
     * and for any other id the text is loaded from resources.
     */
    public final CharSequence resolveText(Resources resources, int res, CharSequence value) {
        return res != 0 ? resources.getText(res) : value;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final class ParcelCreator implements Parcelable.Creator {
        public ParcelCreator(SupportUtils defaultConstructorMarker) {
        }

        /**
         * Reads one CharSequence written by TextUtils.writeToParcel and does not consult the
         * creator argument.
         */
        public static final CharSequence readCharSequence(ParcelCreator creator, Parcel parcel) {
            return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        }

        @Override
        public Object createFromParcel(Parcel source) {
            Intrinsics.checkNotNullParameter(source, "source");
            return new SavedBackStackEntry(source, null);
        }

        @Override
        public Object[] newArray(int size) {
            return new SavedBackStackEntry[size];
        }
    }

    public static final ParcelCreator CREATOR = new ParcelCreator(null);

}
