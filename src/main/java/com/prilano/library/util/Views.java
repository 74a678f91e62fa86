package com.prilano.library.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Static helpers for bitmaps, view lookup and view state.
 */
public final class Views
{
    /**
     * Creates a {@link Bitmap} object from a view.
     * @param view from which to use for Bitmap data
     * @return Bitmap data from view
     */
    public static Bitmap createBitmapFromView(final View view)
    {
        if (view == null)
        {
            return null;
        }
        // The copy is made before the cache is destroyed, so the returned bitmap outlives it.
        // Returns null when the view is null or yields no drawing cache, and the cache is
        // destroyed only when one was produced.
        view.buildDrawingCache();
        final Bitmap source = view.getDrawingCache();
        Bitmap bitmap = null;
        if(source != null)
        {
            bitmap = source.copy(Bitmap.Config.ARGB_8888, false);
            view.destroyDrawingCache();
        }
        return bitmap;
    }

    /**
     * Returns a blurred copy of the given bitmap using RenderScript.
     *
     * @param context used to create the RenderScript
     * @param source bitmap to blur
     * @param radius blur radius
     * @return blurred copy of the source
     */
    public static Bitmap blurBitmap(final Context context, final Bitmap source, final int radius)
    {
        // A mutable copy receives the blur result, so source is left unchanged.
        final Bitmap bitmap = source.copy(source.getConfig(), true);
        final RenderScript rs = RenderScript.create(context);
        final Allocation input = Allocation.createFromBitmap(rs, source, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        final Allocation output = Allocation.createTyped(rs, input.getType());
        // Element.U8_4 expects 4 bytes per pixel, such as ARGB_8888. setRadius accepts values
        // above 0 up to 25.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(radius);
        script.setInput(input);
        script.forEach(output);
        output.copyTo(bitmap);
        // Frees the RenderScript context with the allocations and script made on it.
        rs.destroy();
        return bitmap;
    }

    /**
     * Swaps the locations of two views.
     *
     * @param viewA is the subject view to swap
     * @param viewB is the subject view to swap
     *
     * @return always false
     */
    public static boolean swapViews(final View viewA, final View viewB)
    {
        if(viewA == null || viewB == null)
        {
            return false;
        }

        //check if both views share the same parent
        final ViewParent parentA = viewA.getParent();
        final ViewParent parentB = viewA.getParent();

        // Only children of a ViewGroup can be reordered.
        if(parentA == null || !(parentA instanceof ViewGroup))
        {
            return false;
        }

        //convenience reference to use ViewParent as ViewGroup
        final ViewGroup parent = (ViewGroup)parentA;

        if(parent.getChildCount() <= 1 || parentA != parentB)
        {
            return false;
        }

        int indexA = -1;
        int indexB = -1;
        final int count = parent.getChildCount();
        for(int i = 0; i < count; i++)
        {
            final View child = parent.getChildAt(i);
            if(viewA == child)
            {
                indexA = i;
            }
            else if(viewB == child)
            {
                indexB = i;
            }
        }

        // Both views must be direct children of the parent.
        if(indexA == -1 || indexB == -1 || indexA == indexB)
        {
            return false;
        }

        if(indexA < indexB)
        {
            parent.removeView(viewB);
            parent.addView(viewB, indexA);
            parent.removeView(viewA);
            parent.addView(viewA, indexB);
        }
        else
        {
            parent.removeView(viewA);
            parent.addView(viewA, indexB);
            parent.removeView(viewB);
            parent.addView(viewB, indexA);
        }

        return false;
    }

    /**
     * Enables/disables the given group and all descendants.
     *
     * @param enabled new value
     * @param group to apply
     */
    public static void enableViews(final boolean enabled, final ViewGroup group)
    {
        // Only descendants are changed; the group's own enabled state is left as is.
        if (group == null)
        {
            return;
        }
        for (int i = 0; i < group.getChildCount(); i++)
        {
            final View child = group.getChildAt(i);
            if (child != null)
            {
                child.setEnabled(enabled);
                if (child instanceof ViewGroup)
                {
                    enableViews(enabled, (ViewGroup) child);
                }
            }
        }
    }

    /**
     * Searches through view hierarchy starting with the given root
     *
     * @param parent root View to begin the search
     * @param id identifier provided by caller
     * @return first matching view or null
     */
    public static View findViewById(final ViewGroup parent, final int id)
    {
        //check and short circuit invalid arguments
        if (parent == null || id < 1)
        {
            // Ids below 1 are rejected, which covers View.NO_ID (-1).
            return null;
        }

        //recursive search algorithm using ViewGroup and View ids
        View result = null;
        // Depth-first search: each child's own id is checked before its subtree, and earlier
        // siblings' subtrees are searched before later siblings. The parent itself is never
        // tested.
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View child = parent.getChildAt(i);
            if (child != null)
            {
                //return if first child matches target id
                if (child.getId() == id)
                {
                    return child;
                }

                //recurse into children views
                if (child instanceof ViewGroup)
                {
                    result = findViewById((ViewGroup) child, id);
                    if (result != null)
                    {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Searches through view hierarchy starting with the given root
     *
     * @param parent root View to begin the search
     * @param clazz Class type of view searched
     * @return first matching view or null
     */
    public static View findViewByClass(final ViewGroup parent, final Class clazz)
    {
        //check and short circuit invalid arguments
        if (parent == null || clazz == null)
        {
            return null;
        }

        //recursive search algorithm using ViewGroup and View classes
        View result = null;
        // Uses exact class equality, so subclasses of clazz do not match. The parent itself is
        // never tested.
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View child = parent.getChildAt(i);
            if (child != null)
            {
                //return if child matches target class
                if (child.getClass().equals(clazz))
                {
                    return child;
                }

                //recurse into children views
                if (child instanceof ViewGroup)
                {
                    result = findViewByClass((ViewGroup) child, clazz);
                    if (result != null)
                    {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Searches through view hierarchy starting with the given root
     *
     * @param parent root View to begin the search
     * @param tag tag of the view searched
     * @return first matching view or null
     */
    public static View findViewByTag(final ViewGroup parent, final Object tag)
    {
        //check and short circuit invalid arguments
        if (parent == null || tag == null)
        {
            return null;
        }

        //recursive search algorithm using ViewGroup and View tags
        View result = null;
        // Compares with tag.equals, so the match follows the tag's own equals. The parent itself
        // is never tested.
        for (int i = 0; i < parent.getChildCount(); i++)
        {
            final View child = parent.getChildAt(i);
            if (child != null)
            {
                //return if child matches target tag
                if (tag.equals(child.getTag()))
                {
                    return child;
                }

                //recurse into children views
                if (child instanceof ViewGroup)
                {
                    result = findViewByTag((ViewGroup) child, tag);
                    if (result != null)
                    {
                        return result;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Searches ListView to locate rendered View for index if it is currently visible
     *
     * @param position adapter position to locate
     *
     * @param listView to locate data
     * @return result View or null
     */
    public static View findViewByAdapterPosition(final int position, final ListView listView)
    {
        if (listView != null)
        {
            // Converts an adapter position to a child index. Example: first visible 10, 1 header,
            // position 12 gives index 12 - (10 - 1) = 3.
            final int index = position - (listView.getFirstVisiblePosition() - listView.getHeaderViewsCount());
            if (index > -1 && index < listView.getChildCount())
            {
                return listView.getChildAt(index);
            }
        }
        return null;
    }

    /**
     * Returns the width and height of text contained in a TextView
     *
     * @param view to measure
     * @return Point with x actual width, y actual height;
     */
    public static Point measureTextView(final TextView view)
    {
        if (view == null)
        {
            return null;
        }
        // The text is measured as one run, so line wrapping is ignored. Width is the advance from
        // measureText, while height is the tight ink bounds of the glyphs.
        final String text = view.getText().toString();
        final Rect bounds = new Rect();
        final Paint paint = view.getPaint();
        paint.getTextBounds(text, 0, text.length(), bounds);
        final int height = bounds.height();
        final int width = (int) paint.measureText(text);
        return new Point(width, height);
    }
}
