// Stand-in for com.google.android.material.resources.MaterialAttributes (Material Components, an AAR):
// called members only.
package com.google.android.material.resources;

import android.content.Context;
import android.util.TypedValue;

public final class MaterialAttributes {
    private MaterialAttributes() {
    }

    /** Resolves the attribute in the context's theme; throws when the theme does not set it. */
    public static TypedValue resolveTypedValueOrThrow(Context context, int attributeResId, String errorMessageComponent) {
        TypedValue typedValue = new TypedValue();
        if (!context.getTheme().resolveAttribute(attributeResId, typedValue, true)) {
            throw new IllegalArgumentException(errorMessageComponent + " needs the theme attribute "
                    + context.getResources().getResourceName(attributeResId) + " to be set");
        }
        return typedValue;
    }
}
