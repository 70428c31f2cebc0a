// Stand-in for androidx.appcompat.widget.TintTypedArray (appcompat, served only as an AAR): called members only.
package androidx.appcompat.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.content.res.AppCompatResources;

/** A TypedArray wrapper whose color lists are loaded through AppCompatResources. */
public class TintTypedArray {
    private final Context mContext;
    private final TypedArray mWrapped;

    private TintTypedArray(Context context, TypedArray array) {
        mContext = context;
        mWrapped = array;
    }

    public static TintTypedArray obtainStyledAttributes(Context context, AttributeSet set, int[] attrs) {
        return new TintTypedArray(context, context.obtainStyledAttributes(set, attrs));
    }

    public TypedArray getWrappedTypeArray() {
        return mWrapped;
    }

    public ColorStateList getColorStateList(int index) {
        if (mWrapped.hasValue(index)) {
            int resourceId = mWrapped.getResourceId(index, 0);
            if (resourceId != 0) {
                ColorStateList value = AppCompatResources.getColorStateList(mContext, resourceId);
                if (value != null) {
                    return value;
                }
            }
        }
        return mWrapped.getColorStateList(index);
    }
}
