/*
 * Shows a document outline as an indented, collapsible RecyclerView list and filters it by title.
 * The constructor builds an OutlineNode tree from the outline elements on a background scheduler
 * and flattens it depth-first into allNodes. It then hides the descendants of elements not marked
 * expanded, and on the main thread passes the visible list and the hidden-node map to the base
 * adapter. Filtering also runs off the main thread. It keeps each matching node plus copies of its
 * ancestors, and restoreExpandedState brings back the full list. During a search, expand toggles
 * are ignored, and an atomic flag lets only one toggle run until its icon animation ends.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.R;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.ActionType;
import com.pspdfkit.annotations.actions.GoToAction;
import com.pspdfkit.document.OutlineElement;
import com.pspdfkit.framework.utilities.ViewUtils;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class OutlineAdapter extends ExpandableItemAdapter {
    /**
     * Every node of the outline in depth-first pre-order, appended by addNodeRecursive; the source
     * list for filtering and for restoreExpandedState.
     */
    private ArrayList<OutlineNode> allNodes;
    private Disposable searchDisposable;
    /**
     * Set once filterNodes runs and cleared by restoreExpandedState; while true, expand clicks do
     * nothing and bound expand icons are not clickable.
     */
    private boolean searching = false;
    private int defaultColor;
    private final OnItemClickListener clickListener;
    private final RecyclerView recyclerView;
    private final OnResultsListener resultsListener;
    private final OnSearchDoneListener searchDoneListener;
    /**
     * Set by compareAndSet in onExpandClicked and cleared only when the rotation animation ends,
     * so toggles cannot overlap.
     */
    private final AtomicBoolean expandInProgress;
    private final LayoutInflater inflater;
    /**
     * Zero leaves the expand icon untinted; it is read when a view holder is created, so a later
     * change affects only new holders.
     */
    private int iconTint = 0;
    /**
     * Horizontal padding per depth level, 16dp converted to pixels.
     */
    private final int indentWidth;
    private boolean usePageLabels;

    public interface OnItemClickListener {
        void onItemClick(OutlineElement outlineElement);
    }

    public interface OnResultsListener {
        void onResultsChanged(boolean isEmpty);
    }

    public interface OnSearchDoneListener {
        void onComplete();
    }

    /**
     * The constructor builds the whole subtree recursively, each child at depth + 1 with this node
     * as parent.
     */
    static class OutlineNode implements ExpandableItemAdapter.Item {
        private List<OutlineNode> children;
        int depth;
        final OutlineElement element;
        private OutlineNode parent;
        /**
         * Nonzero marks the node as collapsed; buildVisibleItems stores the number of descendants
         * it hid under the node, filterNodes the number of direct children.
         */
        private int visibleChildCount;

        private OutlineNode(OutlineElement outlineElement, int i, OutlineNode parentNode) {
            this.element = outlineElement;
            this.depth = i;
            this.children = new ArrayList(outlineElement.getChildren().size());
            this.parent = parentNode;
            for (OutlineElement outlineElement2 : this.element.getChildren()) {
                this.children.add(new OutlineNode(outlineElement2, this.depth + 1, this));
            }
        }

        /**
         * Equality covers depth, element and, recursively, the whole parent chain, so a copy from
         * the copy constructor equals its source; addWithParents and the removal in
         * buildVisibleItems rely on this.
         */
        @Override
        public boolean equals(Object object) {
            boolean z = true;
            if (this == object) {
                return true;
            }
            if (!(object instanceof OutlineNode)) {
                return false;
            }
            OutlineNode outlineNode = (OutlineNode) object;
            if (this.depth == outlineNode.depth && this.element.equals(outlineNode.element)) {
                OutlineNode parentNode = this.parent;
                if (parentNode != null) {
                    z = parentNode.equals(outlineNode.parent);
                } else if (outlineNode.parent != null) {
                    z = false;
                }
            } else {
                z = false;
            }
            return z;
        }

        @Override
        public int hashCode() {
            // Mirrors equals with depth, element hash and the recursive parent hash, so equal
            // nodes hash alike in the hidden-node map.
            int hashCode = ((this.depth * 31) + this.element.hashCode()) * 31;
            OutlineNode parentNode = this.parent;
            return hashCode + (parentNode != null ? parentNode.hashCode() : 0);
        }

        /**
         * Copy used for filter results: it shares the children list and parent but starts with a
         * count of 0, so changing its count leaves the node in allNodes untouched.
         */
        private OutlineNode(OutlineNode node) {
            this.element = node.element;
            this.depth = node.depth;
            this.children = node.children;
            this.parent = node.parent;
            this.visibleChildCount = 0;
        }

        public boolean isCollapsed() {
            return this.visibleChildCount > 0;
        }

        public List<OutlineNode> getChildren() {
            return this.children;
        }

        public void setVisibleChildCount(int i) {
            this.visibleChildCount = i;
        }
    }

    public static class OutlineViewHolder extends RecyclerView.ViewHolder {
        View rowView;
        TextView titleView;
        TextView pageLabelView;
        ImageView expandIcon;

        /**
         * i is the tint color; zero keeps the drawable as inflated. The background is set to fully
         * transparent.
         */
        OutlineViewHolder(View view, int i) {
            super(view);
            this.rowView = view;
            this.titleView = (TextView) view.findViewById(R.id.pspdf__outline_text);
            this.pageLabelView = (TextView) view.findViewById(R.id.pspdf__outline_page_number);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.pspdf__outline_bookmark_item_container);
            this.expandIcon = (ImageView) view.findViewById(R.id.pspdf__outline_expand_group);
            this.expandIcon.setBackgroundColor(0);
            if (i != 0) {
                ImageView imageView = this.expandIcon;
                imageView.setImageDrawable(ViewUtils.tintDrawable(imageView.getDrawable(), i));
            }
        }
    }

    public OutlineAdapter(Context context, List<OutlineElement> list, RecyclerView recyclerView, OnItemClickListener onItemClickListener, OnResultsListener onResultsListener, OnSearchDoneListener onSearchDoneListener, String str) {
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
        this.indentWidth = ViewUtils.dipToPx(context, 16);
        this.recyclerView = recyclerView;
        this.clickListener = onItemClickListener;
        this.resultsListener = onResultsListener;
        this.searchDoneListener = onSearchDoneListener;
        this.expandInProgress = new AtomicBoolean(false);
        this.allNodes = new ArrayList();
        loadOutline(list, str);
    }

    private void loadOutline(List<OutlineElement> list, String str) {
        // Builds the tree on the default scheduler and delivers the result to onOutlineLoaded on
        // the main thread, together with the initial query str.
        Single.fromCallable(() -> buildVisibleItems(list)).subscribeOn(SchedulerFactory.getSchedulers().getDefaultScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(pair -> onOutlineLoaded(str, pair));
    }

    /**
     * Flattens the outline into a list and hides the descendants of every element that is not expanded.
     * The second value maps each collapsed node to its hidden descendants.
     */
    private Pair<ArrayList<OutlineNode>, HashMap<OutlineNode, List<OutlineNode>>> buildVisibleItems(List<OutlineElement> list) throws Exception {
        ArrayList<OutlineNode> arrayList = new ArrayList<>();
        HashMap<OutlineNode, List<OutlineNode>> hashMap = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            OutlineNode rootNode = new OutlineNode(list.get(i), 0, null);
            addNodeRecursive(rootNode, arrayList);
        }
        // Walks allNodes from the end so deeper nodes are handled before their ancestors. For A
        // (not expanded) with children B (not expanded, child C) and D: B hides [C] and becomes
        // collapsed; A then hides B and D without descending into B, so C stays listed only under
        // B and only A remains visible.
        for (int size = this.allNodes.size() - 1; size >= 0; size--) {
            OutlineNode node = this.allNodes.get(size);
            if (!node.element.isExpanded() && node.getChildren() != null && !node.getChildren().isEmpty()) {
                ArrayList hiddenNodes = new ArrayList();
                ArrayList pending = new ArrayList();
                for (int size2 = node.getChildren().size() - 1; size2 >= 0; size2--) {
                    pending.add(node.getChildren().get(size2));
                }
                int hiddenCount = 0;
                // Children were pushed in reverse, so descendants are popped in document order.
                while (!pending.isEmpty()) {
                    OutlineNode descendant = (OutlineNode) pending.remove(pending.size() - 1);
                    hiddenNodes.add(descendant);
                    hiddenCount++;
                    // An already collapsed descendant keeps its own hidden nodes; only expanded
                    // descendants are descended into.
                    if (!(descendant.getChildren() == null || descendant.getChildren().isEmpty() || descendant.isCollapsed())) {
                        for (int size3 = descendant.getChildren().size() - 1; size3 >= 0; size3--) {
                            pending.add(descendant.getChildren().get(size3));
                        }
                    }
                    // Relies on OutlineNode.equals and drops the first equal entry from the
                    // visible list.
                    arrayList.remove(descendant);
                }
                hashMap.put(node, hiddenNodes);
                node.setVisibleChildCount(hiddenCount);
            }
        }
        return new Pair<>(arrayList, hashMap);
    }

    private void onOutlineLoaded(String str, Pair pair) throws Exception {
        // The collapsed layout is applied only for an empty initial query. The done listener fires
        // once filtering has been started, before an asynchronous search delivers its results.
        if (str.isEmpty()) {
            setCollapsedItems((Collection) pair.first, (HashMap) pair.second);
        }
        filter(str);
        this.searchDoneListener.onComplete();
    }

    private void onItemClicked(View view, View view2) {
        // The position is looked up at click time because holders are recycled; -1 means the row
        // is no longer laid out.
        int childLayoutPosition = this.recyclerView.getChildLayoutPosition(view);
        if (childLayoutPosition != -1 && isValidPosition(childLayoutPosition)) {
            this.clickListener.onItemClick(((OutlineNode) getItem(childLayoutPosition)).element);
        }
    }

    private void onExpandClicked(View view, View view2) {
        if (!this.searching && this.expandInProgress.compareAndSet(false, true)) {
            toggleGroup(this.recyclerView.getChildLayoutPosition(view));
            // The icon turns 180 degrees over 150 ms, from wherever it currently stands.
            ViewCompat.animate(view2).setDuration(150).rotation(view2.getRotation() == 180.0f ? 0.0f : 180.0f).withEndAction(() -> onExpandAnimationEnd(view, view2));
        }
    }

    private void onExpandAnimationEnd(View view, View view2) {
        int childLayoutPosition = this.recyclerView.getChildLayoutPosition(view);
        // Sets the icon from the real collapsed state after the toggle, 180 degrees when collapsed
        // and 0 otherwise; the flag is cleared whatever the position is.
        if (childLayoutPosition > 0 && childLayoutPosition < getItemCount()) {
            view2.setRotation(((OutlineNode) getItem(childLayoutPosition)).isCollapsed() ? 180.0f : 0.0f);
        }
        this.expandInProgress.set(false);
    }

    /**
     * Pre-order: a node precedes all its descendants in both lists, which buildVisibleItems and
     * filterNodes depend on.
     */
    private void addNodeRecursive(OutlineNode node, ArrayList<OutlineNode> arrayList) {
        this.allNodes.add(node);
        arrayList.add(node);
        for (OutlineNode child : node.getChildren()) {
            addNodeRecursive(child, arrayList);
        }
    }

    private OutlineViewHolder bindItem(RecyclerView.ViewHolder viewHolder, OutlineNode node) {
        OutlineViewHolder outlineViewHolder = (OutlineViewHolder) viewHolder;
        outlineViewHolder.titleView.setText(node.element.getTitle());
        outlineViewHolder.pageLabelView.setText(node.element.getPageLabel());
        TextView titleView = outlineViewHolder.titleView;
        // An element color equal to -16777216 falls back to defaultColor; the page label follows
        // the same rule.
        titleView.setTextColor(node.element.getColor() != -16777216 ? node.element.getColor() : this.defaultColor);
        titleView.setTypeface(null, node.element.getStyle());
        Action action = node.element.getAction();
        // Only a GoTo action gets a page label; any other or missing action hides it with GONE.
        if (action == null || action.getType() != ActionType.GOTO) {
            outlineViewHolder.pageLabelView.setVisibility(8);
        } else {
            outlineViewHolder.pageLabelView.setVisibility(0);
            TextView pageLabelView = outlineViewHolder.pageLabelView;
            OutlineElement outlineElement = node.element;
            Action action2 = outlineElement.getAction();
            // Uses the element's page label when usePageLabels is on and the label is not null,
            // otherwise the one-based page number, e.g. page index 4 shows 5.
            pageLabelView.setText((action2 == null || action2.getType() != ActionType.GOTO) ? null : (outlineElement.getPageLabel() == null || !usePageLabels) ? String.valueOf(((GoToAction) action2).getPageIndex() + 1) : outlineElement.getPageLabel());
            pageLabelView.setTextColor(node.element.getColor() != -16777216 ? node.element.getColor() : this.defaultColor);
        }
        int i = node.depth;
        if (i == 0) {
            outlineViewHolder.rowView.setPadding(0, 0, 0, 0);
        } else {
            // Depth 2 pads the row by twice indentWidth, 32dp.
            outlineViewHolder.rowView.setPadding(this.indentWidth * i, 0, 0, 0);
        }
        return outlineViewHolder;
    }

    public void setDefaultColor(int i) {
        this.defaultColor = i;
    }

    public void setUsePageLabels(boolean z) {
        this.usePageLabels = z;
    }

    public void setIconTint(int i) {
        this.iconTint = i;
    }

    @Override
    public int getItemViewType(int i) {
        // Type 0 is an expandable row (collapsed or with children), type 1 a leaf. RecyclerView
        // pools holders by type, so the INVISIBLE icon of a leaf never reaches a type 0 row.
        return (((OutlineNode) getItem(i)).isCollapsed() || ((OutlineNode) getItem(i)).getChildren().size() != 0) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == 0) {
            OutlineNode node = (OutlineNode) getItem(i);
            OutlineViewHolder boundHolder = bindItem(viewHolder, node);
            boundHolder.expandIcon.setClickable(!this.searching);
            if (node.isCollapsed()) {
                boundHolder.expandIcon.setRotation(180.0f);
            } else {
                boundHolder.expandIcon.setRotation(0.0f);
            }
        } else if (itemViewType == 1) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            bindItem(viewHolder, (OutlineNode) getItem(i)).expandIcon.setVisibility(4);
        } else {
            throw new IllegalStateException("unknown viewType");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0 || i == 1) {
            // Both types share one layout; the click lambdas capture the row view so its position
            // is resolved when clicked.
            View inflate = this.inflater.inflate(R.layout.pspdf__outline_pager_outline_list_item, viewGroup, false);
            OutlineViewHolder outlineViewHolder = new OutlineViewHolder(inflate, this.iconTint);
            inflate.findViewById(R.id.pspdf__outline_expand_group).setOnClickListener(clicked -> onExpandClicked(inflate, clicked));
            inflate.setOnClickListener(clicked -> onItemClicked(inflate, clicked));
            return outlineViewHolder;
        }
        throw new IllegalStateException("unknown viewType");
    }

    private void addWithParents(OutlineNode node, ArrayList<OutlineNode> arrayList) {
        if (node != null) {
            // Recursing to the root first inserts ancestors before descendants. An ancestor
            // already present, found through equals, has its count reset to 0 so it shows
            // expanded; otherwise an expanded copy is added.
            addWithParents(node.parent, arrayList);
            int indexOf = arrayList.indexOf(node);
            if (indexOf == -1) {
                arrayList.add(new OutlineNode(node));
            } else {
                arrayList.get(indexOf).visibleChildCount = 0;
            }
        }
    }

    private ArrayList filterNodes(String str) throws Exception {
        this.searching = true;
        ArrayList<OutlineNode> arrayList = new ArrayList<>();
        for (OutlineNode node : this.allNodes) {
            String title = node.element.getTitle();
            boolean matches = false;
            if (title != null) {
                int length = str.length();
                // An empty query matches every node with a non-null title. A title shorter than
                // the query never enters the loop, so it never matches. For query "ap" and title
                // "Chapter", the scan starts at index 5 and matches at index 2.
                if (length != 0) {
                    // Case-insensitive substring search, checking the first character before comparing the region.
                    char lowerCase = Character.toLowerCase(str.charAt(0));
                    char upperCase = Character.toUpperCase(str.charAt(0));
                    for (int length2 = title.length() - length; length2 >= 0; length2--) {
                        char charAt = title.charAt(length2);
                        if ((charAt == lowerCase || charAt == upperCase) && title.regionMatches(true, length2, str, 0, length)) {
                            matches = true;
                            break;
                        }
                    }
                } else {
                    matches = true;
                }
            }
            if (matches) {
                // Because allNodes is pre-order, a node that matched earlier and is an ancestor of
                // a later match is found and expanded instead of being added twice.
                addWithParents(node.parent, arrayList);
                OutlineNode match = new OutlineNode(node);
                if (!(match.children == null || match.children.isEmpty())) {
                    // A matching node with children starts collapsed, its count set to its number
                    // of direct children.
                    match.visibleChildCount = match.children.size();
                }
                arrayList.add(match);
            }
        }
        return arrayList;
    }

    private void applyFilterResults(ArrayList arrayList) throws Exception {
        clear();
        setItems(arrayList);
        this.resultsListener.onResultsChanged(arrayList.isEmpty());
    }

    public void filter(String str) {
        // Disposing the previous search first lets only the latest query's results reach
        // applyFilterResults. An empty query only reports non-empty results and leaves the items
        // as they are.
        FrameworkHelpers.disposeIfActive(this.searchDisposable);
        if (str.isEmpty()) {
            this.resultsListener.onResultsChanged(false);
            return;
        }
        this.searchDisposable = Single.fromCallable(() -> filterNodes(str)).subscribeOn(SchedulerFactory.getSchedulers().getScheduler(10)).observeOn(AndroidSchedulers.mainThread()).subscribe(list -> applyFilterResults(list));
    }

    public void restoreExpandedState(List<Integer> list) {
        // Ends search mode and shows the full node list again before restoreExpandedGroups applies
        // the given list.
        this.searching = false;
        this.resultsListener.onResultsChanged(false);
        clear();
        setItems(this.allNodes);
        restoreExpandedGroups(list, false);
    }
}
