/*
 * Item decoration that puts one fixed gap on a single chosen side of every RecyclerView item.
 */
package ui2;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private int top = 0;
    private int left = 0;
    private int right = 0;
    private int bottom = 0;

    /**
     * Only the four listed gravity strings set a side; any other string leaves all offsets at 0,
     * so no spacing is added.
     */
    public SpacingDecoration(String gravity, int spacing) {
        switch (gravity) {
            case "top_decoration":
                this.top = spacing;
                break;
            case "left_decoration":
                this.left = spacing;
                break;
            case "right_decoration":
                this.right = spacing;
                break;
            case "bottom_decoration":
                this.bottom = spacing;
                break;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The superclass result is then overwritten on all four sides, so each item gets exactly
        // these offsets.
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = top;
        outRect.left = left;
        outRect.right = right;
        outRect.bottom = bottom;
    }
}
