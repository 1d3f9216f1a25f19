/*
 * RecyclerView adapter that shows colour swatches and highlights one selected position.
 * createColorViewHolder inflates each row and bindItem fills it. The selected row is enlarged
 * along the current orientation, locked colours get a dimmed lock icon, and EnhancedColor entries
 * get a name or abbreviation label. setSelectedPosition changes the selection and refreshes every
 * row. selectColor only moves the index and leaves the refresh to the caller. Orientation starts
 * as vertical, and setOrientation does not rebind rows by itself.
 */
package com.belberio.miniequalizer.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.models.Color;
import com.belberio.miniequalizer.models.ColorManager;
import com.belberio.miniequalizer.models.EnhancedColor;
import com.nineoldandroids.view.ViewHelper;

import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    protected List<Color> colors;
    /**
     * Index into colors. The constructor does not check its range; an out-of-range value
     * highlights no row, and getSelectedColor then throws from List.get.
     */
    protected int selectedPosition;

    /**
     * Pixel sizes read once from dimension resources. The selected row uses expandedSize and every
     * other row uses normalSize, along one axis only.
     */
    protected final int normalSize;
    protected final int expandedSize;

    protected Orientation orientation;

    public ColorAdapter(Context context, List<Color> colors, int selectedPosition) {
        this.colors = colors;
        this.selectedPosition = selectedPosition;
        this.normalSize = context.getResources().getDimensionPixelSize(R.dimen.row_color_size_normal);
        this.expandedSize = context.getResources().getDimensionPixelSize(R.dimen.row_color_size_expanded);

        this.orientation = Orientation.VERTICAL;
    }

    @Override
    public int getItemCount() {
        return this.colors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createColorViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder colorViewHolder, int i) {
        bindItem(colorViewHolder, i);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void bindItem(ColorViewHolder viewHolder, int position) {
        Color color = colors.get(position);
        viewHolder.container.setBackgroundColor(color.getValue());

        // set selected
        viewHolder.background.setSelected(position == selectedPosition);

        // set the size of the container
        ViewGroup.LayoutParams layoutParams = viewHolder.container.getLayoutParams();
        // Only the axis that matches the orientation is resized. The other dimension keeps its
        // current value, including on a recycled row.
        if (orientation == Orientation.VERTICAL) {
            layoutParams.height = selectedPosition == position ? expandedSize : normalSize;
        } else {
            layoutParams.width = selectedPosition == position ? expandedSize : normalSize;
        }

        // set lock image
        if (!ColorManager.getInstance(viewHolder.container.getContext())
                .isColorEditable(color)) {
            viewHolder.lockIcon.setVisibility(View.VISIBLE);
            // Alpha is set on every bind, so a recycled row always shows the lock dimmed to 60%.
            ViewHelper.setAlpha(viewHolder.lockIcon, 0.6f);
        } else {
            viewHolder.lockIcon.setVisibility(View.INVISIBLE);
        }

        // set color text
        if (color instanceof EnhancedColor) {
            EnhancedColor enhColor = (EnhancedColor) color;
            // Vertical lists show the full name and horizontal lists the shorter abbreviation. The
            // selected row is bold at 16 sp, the others normal at 14 sp.
            int textId = orientation == Orientation.VERTICAL ? enhColor.getNameResourceId() : enhColor.getAbbreviationResourceId();
            int style = selectedPosition == position ? Typeface.BOLD : Typeface.NORMAL;
            int textSize = selectedPosition == position ? 16 : 14;

            viewHolder.nameText.setText(textId);
            viewHolder.nameText.setTextColor(enhColor.getAccentuatedValue());
            viewHolder.nameText.setVisibility(View.VISIBLE);
            viewHolder.nameText.setTypeface(null, style);
            viewHolder.nameText.setTextSize(textSize);
        } else {
            viewHolder.nameText.setVisibility(View.INVISIBLE);
        }

        // set the new params
        viewHolder.container.setLayoutParams(layoutParams);
    }

    /**
     * Matching uses equals through contains and indexOf, so with duplicates the first equal entry
     * is selected. No rows are rebound here.
     */
    public boolean selectColor(Color color) {
        if (!colors.contains(color)) {
            return false;
        }

        this.selectedPosition = colors.indexOf(color);
        return true;
    }

    public ColorViewHolder createColorViewHolder(ViewGroup viewGroup, int viewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_color, viewGroup, false);

        return new ColorViewHolder(view);
    }

    public Color getColor(int position) {
        return this.colors.get(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Positions off the list throw. Returns false without a refresh when the position is already
     * selected; otherwise rebinds every row.
     */
    public boolean setSelectedPosition(int position) {
        if (position < 0 || position >= colors.size()) {
            throw new IllegalArgumentException("Unsupported position -> " + position);
        }

        if (position == selectedPosition) return false;

        selectedPosition = position;
        notifyDataSetChanged();

        return true;
    }

    public Color getSelectedColor() {
        return getColor(selectedPosition);
    }

    /**
     * container is the inflated row itself. The other views are found by id inside the row_color
     * layout.
     */
    public static class ColorViewHolder extends RecyclerView.ViewHolder {

        public View container;
        public View background;
        public TextView nameText;
        public View lockIcon;

        public ColorViewHolder(View itemView) {
            super(itemView);
            container = itemView;
            background = itemView.findViewById(R.id.row_color_background);
            lockIcon = itemView.findViewById(R.id.row_color_lock);
            nameText = itemView.findViewById(R.id.row_color_name);
        }
    }

    public enum Orientation {

        VERTICAL,
        HORIZONTAL;
    }

}
