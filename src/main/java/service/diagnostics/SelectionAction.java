/*
 * Two selection choices that Gson serializes under the names given in their annotations.
 */
package service.diagnostics;

import com.google.gson.annotations.SerializedName;

public enum SelectionAction {
    @SerializedName("acceptSelected")
    ACCEPT_SELECTED,

    @SerializedName("rejectSelected")
    REJECT_SELECTED
}
