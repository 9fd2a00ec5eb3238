/*
 * Gathers stateless static wrappers, each making one Android framework call (a cast, a
 * constructor, or reading or writing a property) and returning its result directly. Nothing is
 * shared between methods, so they can be called in any order.
 */
package androidx.activity

import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.RenderNode
import android.view.WindowManager
import android.view.inspector.InspectionCompanion
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher

object ComponentDialogExternalSyntheticApiModelOutline0 {
    @JvmStatic
    fun castToOnBackInvokedCallback(obj: Any?): OnBackInvokedCallback? {
        // The nullable cast lets null pass through as null, but a non-null object that does not
        // implement the callback interface throws ClassCastException.
        return obj as OnBackInvokedCallback?
    }

    @JvmStatic
    fun createBlendModeColorFilter(color: Int, mode: BlendMode): BlendModeColorFilter {
        return BlendModeColorFilter(color, mode)
    }

    @JvmStatic
    fun createRenderNode(displayName: String?): RenderNode {
        return RenderNode(displayName)
    }

    @JvmStatic
    fun createUninitializedPropertyMapException(): InspectionCompanion.UninitializedPropertyMapException {
        return InspectionCompanion.UninitializedPropertyMapException()
    }

    @JvmStatic
    fun ensureLoaded() {}

    @JvmStatic
    fun getOnBackInvokedDispatcher(componentDialog: ComponentDialog): OnBackInvokedDispatcher {
        return componentDialog.onBackInvokedDispatcher
    }

    @JvmStatic
    fun setLayoutInDisplayCutoutMode(layoutParams: WindowManager.LayoutParams, layoutInDisplayCutoutMode: Int) {
        // The write changes only this params object; a window sees it only once these params are
        // applied to it.
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode
    }
}
