// Stand-in for the support library's RecyclerView: a LinearLayout (vertical unless the layout
// says otherwise) that holds one view holder per adapter item and passes touches to its
// OnItemTouchListeners.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends LinearLayout {

    private final List<OnItemTouchListener> touchListeners = new ArrayList<>();
    private OnItemTouchListener activeTouchListener;
    private Adapter<?> adapter;

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null
                || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    /** Replaces the children with one bound holder per item of the adapter. */
    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.detach();
        }
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.attach(this);
        }
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        touchListeners.add(listener);
    }

    /** The child whose bounds contain the point, or null. */
    public View findChildViewUnder(float x, float y) {
        for (int index = getChildCount() - 1; index >= 0; index--) {
            View child = getChildAt(index);
            float left = child.getLeft() + child.getTranslationX();
            float top = child.getTop() + child.getTranslationY();
            if (x >= left && x <= left + child.getWidth() && y >= top && y <= top + child.getHeight()) {
                return child;
            }
        }
        return null;
    }

    /** The item position of a child, or -1. */
    public int getChildPosition(View child) {
        return indexOfChild(child);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activeTouchListener = null;
        }
        return offerToListeners(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (activeTouchListener != null) {
            activeTouchListener.onTouchEvent(this, event);
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                activeTouchListener = null;
            }
            return true;
        }
        // When no child took the gesture, later events come here without passing through
        // onInterceptTouchEvent, so the listeners are offered them here.
        if (action != MotionEvent.ACTION_DOWN && offerToListeners(event)) {
            return true;
        }
        return !touchListeners.isEmpty() || super.onTouchEvent(event);
    }

    private boolean offerToListeners(MotionEvent event) {
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            if (listener.onInterceptTouchEvent(this, event)) {
                activeTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : new ArrayList<>(touchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /** Creates and binds the views for the items; the holders are kept and rebound on change. */
    public abstract static class Adapter<VH extends ViewHolder> {

        private final List<VH> holders = new ArrayList<>();
        private RecyclerView host;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /** Rebinds every item, adding or removing holders when the item count changed. */
        public final void notifyDataSetChanged() {
            if (host == null) {
                return;
            }
            int count = getItemCount();
            while (holders.size() > count) {
                host.removeView(holders.remove(holders.size() - 1).itemView);
            }
            while (holders.size() < count) {
                VH holder = onCreateViewHolder(host, 0);
                holders.add(holder);
                host.addView(holder.itemView);
            }
            for (int position = 0; position < count; position++) {
                onBindViewHolder(holders.get(position), position);
            }
        }

        void attach(RecyclerView recyclerView) {
            host = recyclerView;
            holders.clear();
            notifyDataSetChanged();
        }

        void detach() {
            host = null;
            holders.clear();
        }
    }

    /** Holds the view of one item. */
    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    /** Sees the touch events of the RecyclerView before its children do. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }
}
