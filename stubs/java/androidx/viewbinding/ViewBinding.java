/*
 * Stand-in for androidx view binding (androidx.databinding:viewbinding), which no registry here
 * serves: the interface that the generated-style binding classes implement.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
