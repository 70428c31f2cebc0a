// Stand-in for androidx.emoji2.text.MetadataRepo (emoji2, an AAR): the type only; no font is loaded here.
package androidx.emoji2.text;

public final class MetadataRepo {
    private MetadataRepo() {
    }
}
