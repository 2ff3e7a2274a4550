/*
 * RecyclerView adapter over a snapshot of the ErrorLogger log. While attached to a list it listens
 * for log changes; each change re-reads the snapshot on the main thread, redraws every row and
 * scrolls to the last entry.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the ErrorLogger log; new entries show while the adapter is attached to its list.
 */
public class LogAdapter extends RecyclerView.Adapter<LogAdapter.Holder> implements ErrorLogger.LogListener {
    private final LinearLayoutManager layoutManager;
    private final Context context;
    /**
     * Bound to the main looper so that list updates run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The first snapshot is taken at construction; attaching to a list refreshes it.
     */
    private List<ErrorLogger.LogItem> items = ErrorLogger.getLog();

    public LogAdapter(LinearLayoutManager layoutManager, Context context) {
        this.layoutManager = layoutManager;
        this.context = context;
    }

    public void scrollToBottom() {
        if (getItemCount() > 0) {
            // Scrolls to the last position; for example, 5 entries scroll to position 4. An empty
            // list does not scroll.
            layoutManager.scrollToPosition(getItemCount() - 1);
        }
    }

    @Override
    public void onLogChanged() {
        // The log changes on any thread; the list is refreshed on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                items = ErrorLogger.getLog();
                notifyDataSetChanged();
                scrollToBottom();
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        ErrorLogger.addLogListener(this);
        // Picks up any entries added between construction and attaching.
        onLogChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // After detaching no new changes are heard, but updates already posted still run.
        ErrorLogger.removeLogListener(this);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One row type: a plain TextView for each entry.
        return new Holder(new TextView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ((TextView) holder.itemView).setText(items.get(position).getText(context));
    }

    @Override
    public int getItemCount() {
        // Row count and binding read the same snapshot, so positions always match what was last
        // announced to the list.
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}
